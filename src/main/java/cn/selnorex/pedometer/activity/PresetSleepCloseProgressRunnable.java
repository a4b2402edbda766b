/*
 * Given to send with each sleep request. run calls CloseProgressDiag, which PresetSleepActivity
 * inherits from WatchSettingsActivity.
 */
package cn.selnorex.pedometer.activity;

/**
 * Runnable whose only work is closing the activity's progress dialog.
 */
class PresetSleepCloseProgressRunnable
    implements Runnable
{

    PresetSleepCloseProgressRunnable(PresetSleepActivity activity)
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
