package cn.selnorex.pedometer.activity;

/**
 * Runnable whose only work is closing the activity's progress dialog.
 */
class WachFaceActivity$1
    implements Runnable
{

    WachFaceActivity$1(WachFaceActivity activity)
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
