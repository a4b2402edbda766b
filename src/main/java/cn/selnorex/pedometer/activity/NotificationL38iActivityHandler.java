/*
 * Handles the two results of the switch request, which the activity posts with its Randomcode in
 * arg1. On failure it reloads the stored switches and shows setting_failed. On success it marks
 * the request answered, closes the progress, stores the switches together with the master key, and
 * shows success. Other what values are ignored.
 */
package cn.selnorex.pedometer.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * Main-thread handler for notification-setting replies; a reply counts only when arg1 matches the
 * activity's Randomcode.
 */
class NotificationL38iActivityHandler extends Handler
{

    NotificationL38iActivityHandler(NotificationL38iActivity activity)
    {
        super();
        // The handler keeps this activity for its whole life and reads and writes its fields
        // directly.
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch(msg.what)
        {
        // Setting the notifications failed
        case 12838:
            // A failure reply from an older or other request carries a different code and is
            // ignored.
            if(msg.arg1 == activity.Randomcode)
            {
                // Only the failure path calls setNotificationShow before showing the dialog.
                activity.setNotificationShow();
                activity.builder = new android.app.AlertDialog.Builder(activity);
                activity.builder.setIcon(cn.l11.selnorex.pedometer.activity.R.drawable.ic_launcher);
                activity.builder.setTitle(com.tencent.bugly.crashreport.R.string.app_name);
                activity.builder.setMessage(cn.l11.selnorex.pedometer.activity.R.string.setting_failed);
                activity.builder.setPositiveButton(activity.getString(android.R.string.ok), null);
                activity.builder.show();
            }
            break;
        // Setting the notifications succeeded
        case 12839:
            // A stale success reply must not mark the request as answered or save the settings.
            if(msg.arg1 != activity.Randomcode) break;
            // isAlreadyReturn and builder are not declared in NotificationL38iActivity itself;
            // setting the flag marks this request as answered.
            activity.isAlreadyReturn = true;
            activity.closeProgressDiag();
            // true also stores NOTI_ALLSW_ITEM_KEY as the AND of the seven singles.
            activity.saveNotification(true);
            // Recomputes the all switch from the singles that were just saved.
            activity.setAllBtn();
            // The save button comes back in place of the spinner.
            activity.tv_save.setVisibility(View.VISIBLE);
            activity.showProgressBar.setVisibility(View.GONE);
            activity.builder = new android.app.AlertDialog.Builder(activity);
            activity.builder.setIcon(cn.l11.selnorex.pedometer.activity.R.drawable.ic_launcher);
            activity.builder.setTitle(com.tencent.bugly.crashreport.R.string.app_name);
            activity.builder.setMessage(cn.l11.selnorex.pedometer.activity.R.string.success);
            activity.builder.setPositiveButton(activity.getString(android.R.string.ok), null);
            activity.builder.show();
            break;
        default:
            break;
        }
    }

    final NotificationL38iActivity activity;
}
