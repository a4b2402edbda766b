/*
 * Given to send with each switch request. run goes through closeProgressDiag, which also puts the
 * save button back in place of the spinner.
 */
package cn.selnorex.pedometer.activity;

/**
 * Runnable whose only work is closing the activity's progress dialog.
 */
class NotificationL38iCloseProgressRunnable
    implements Runnable
{

    NotificationL38iCloseProgressRunnable(NotificationL38iActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.closeProgressDiag();
    }

    final NotificationL38iActivity activity;
}
