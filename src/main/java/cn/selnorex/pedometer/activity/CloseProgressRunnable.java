/*
 * Runnable wrapper that calls NotificationActivity's CloseProgressDiag, so closing the progress
 * dialog can be posted or scheduled.
 */
package cn.selnorex.pedometer.activity;

class CloseProgressRunnable implements Runnable {

    final NotificationActivity activity;

    public void run() {
        activity.CloseProgressDiag();
    }

    CloseProgressRunnable(NotificationActivity notificationactivity) {
        activity = notificationactivity;
    }
}
