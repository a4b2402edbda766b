/*
 * Relays each notification the device posts or removes to this app as a broadcast limited to its
 * own package, with the posting app's package name in the "event" extra. From KitKat Watch on, the
 * shown map remembers, per notification key, the title, text and post time last relayed. A post
 * equal to the remembered one is dropped, and a removal forgets the key so that a later identical
 * post is relayed again. Older releases relay every post unfiltered.
 */
package cn.selnorex.pedometer.service;

import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.HashMap;
import java.util.Map;

import cn.selnorex.pedometer.model.NotificatuinPushModel;

/**
 * The source of app notifications for the push service: each notification an app posts is
 * broadcast inside the app as com.selnorex.new_notification_l28h, each one removed as
 * com.selnorex.del_notification_l28h, with the posting package in the extra "event". The push
 * service counts one message per post, so group summaries and re-posts with unchanged title, text
 * and time are not broadcast.
 */
public class NotificationMonitorService extends NotificationListenerService {
    /**
     * Keyed by StatusBarNotification key; an entry stays until that notification is removed, and
     * group summaries never enter it.
     */
    private final Map<String, NotificatuinPushModel> shown = new HashMap<>();

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) { // no keys, extras or group flags to tell re-posts apart
            broadcast("com.selnorex.new_notification_l28h", sbn);
            return;
        }
        Notification n = sbn.getNotification();
        // String.valueOf turns a missing title or text into the string "null", so two posts that
        // both lack a title still compare equal on that field.
        NotificatuinPushModel model = new NotificatuinPushModel(
                String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)),
                String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)), String.valueOf(n.when));
        // The summary test comes first and short-circuits, so a summary is never stored. Otherwise
        // put stores the new model before the comparison and returns the previous one, which is
        // null on a key's first post, so that post is relayed.
        if ((n.flags & Notification.FLAG_GROUP_SUMMARY) != 0 || model.equals(shown.put(sbn.getKey(), model))) {
            return;
        }
        broadcast("com.selnorex.new_notification_l28h", sbn);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            shown.remove(sbn.getKey());
        }
        broadcast("com.selnorex.del_notification_l28h", sbn);
    }

    private void broadcast(String action, StatusBarNotification sbn) {
        // setPackage keeps the broadcast inside this app; receivers elsewhere never see which
        // packages post.
        sendBroadcast(new Intent(action).putExtra("event", sbn.getPackageName()).setPackage(getPackageName()));
    }
}
