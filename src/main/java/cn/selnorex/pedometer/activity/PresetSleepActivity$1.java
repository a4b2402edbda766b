package cn.selnorex.pedometer.activity;

/**
 * Runnable whose only work is closing the activity's progress dialog.
 */
class PresetSleepActivity$1
    implements Runnable
{

    PresetSleepActivity$1(PresetSleepActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.CloseProgressDiag();
    }

    final PresetSleepActivity activity;
}
