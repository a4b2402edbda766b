package cn.selnorex.pedometer.activity;

/**
 * Posted task that closes the activity's progress dialog when run.
 */
class HeartRateActivity$1 implements Runnable
{
    final HeartRateActivity activity;

    HeartRateActivity$1(HeartRateActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.CloseProgressDiag();
    }
}
