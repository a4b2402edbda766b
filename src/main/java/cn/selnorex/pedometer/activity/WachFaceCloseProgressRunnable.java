package cn.selnorex.pedometer.activity;

/**
 * Runnable whose only work is closing the activity's progress dialog.
 */
class WachFaceCloseProgressRunnable
    implements Runnable
{

    /**
     * Built by WachFaceActivity for each send and posted with a delay. If no answer came, it calls
     * closeProgressDiag to roll the screen back.
     */
    WachFaceCloseProgressRunnable(WachFaceActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.closeProgressDiag();
    }

    final WachFaceActivity activity;
}
