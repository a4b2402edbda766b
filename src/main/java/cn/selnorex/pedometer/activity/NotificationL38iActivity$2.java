package cn.selnorex.pedometer.activity;

/**
 * Runnable whose only work is closing the activity's progress dialog.
 */
class NotificationL38iActivity$2
    implements Runnable
{

    NotificationL38iActivity$2(NotificationL38iActivity activity)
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
