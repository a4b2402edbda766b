/*
 * Posted with a delay by send. If the watch has not answered by then, CloseProgressDiag ends the
 * progress and puts the stored value back.
 */
package cn.selnorex.pedometer.activity;

/**
 * Runnable whose only work is closing the activity's progress dialog.
 */
class VibrationCloseProgressRunnable
    implements Runnable
{

    VibrationCloseProgressRunnable(VibrationActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.CloseProgressDiag();
    }

    final VibrationActivity activity;
}
