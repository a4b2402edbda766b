/*
 * Holds the HeartRateActivity it was made for and, when run, calls that activity's
 * CloseProgressDiag. HeartRateActivity passes one with every setting it sends.
 */
package cn.selnorex.pedometer.activity;

/**
 * Posted task that closes the activity's progress dialog when run.
 */
class HeartRateCloseProgressRunnable implements Runnable
{
    final HeartRateActivity activity;

    HeartRateCloseProgressRunnable(HeartRateActivity activity)
    {
        this.activity = activity;
    }

    public void run()
    {
        activity.CloseProgressDiag();
    }
}
