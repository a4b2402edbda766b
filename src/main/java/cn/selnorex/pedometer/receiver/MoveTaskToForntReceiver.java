/*
 * Brings the app to the foreground when it receives a broadcast whose action is this class's full
 * name. It scans up to 100 running tasks for one whose top activity belongs to a hard-coded
 * package and moves that task to the front. If no task matches, or the lookup throws any
 * exception, it starts MainActivity instead.
 */
package cn.selnorex.pedometer.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.selnorex.pedometer.activity.MainActivity;

import java.util.List;

public class MoveTaskToForntReceiver extends BroadcastReceiver {
    private static final String action = MoveTaskToForntReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(action)) {
            try {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(100);
                for (ActivityManager.RunningTaskInfo rti : runningTaskInfos) {
                    if (rti.topActivity.getPackageName().equals("cn.technaxx.selnorex.pedometer.l38i")) {
                        //moveTaskToFront 这个方法可以实现Task从后台切换到前台
                        activityManager.moveTaskToFront(rti.id, 0);
                        return;
                    }
                }
                openMainActivity(context);
            } catch (Exception e) {
                openMainActivity(context);
            }

        }
    }

    private void openMainActivity(Context context) {
        Intent mainIntent = new Intent();
        mainIntent.setClass(context, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver's
        // Context rather than from an Activity.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainIntent);
    }
}
