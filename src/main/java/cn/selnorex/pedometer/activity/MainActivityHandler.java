/*
 * Dispatches MainActivity's messages by what code, updating its views, fields and stored
 * preferences for the auto-sleep timer, sync progress, firmware update, binding status and
 * leaderboard requests. The two sleep-on paths set beginTime, store it under
 * BEGIN_SLEEP_TIME_STAMP and replace sleepTimer with a one-second Timer. That Timer's task
 * recomputes pastTime and posts a label update back through activity.mHandler. The activity's
 * runnables for the sleep time and the leaderboard query are started on new threads, while view
 * changes stay in handleMessage.
 */
package cn.selnorex.pedometer.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.HTagUtils;
import apps.utils.Logger;
import apps.utils.PublicData;

import cn.selnorex.pedometer.protocol.BluetoothUtil;
import cn.l11.selnorex.pedometer.activity.R;

import java.util.Timer;

/**
 * The implicit super() binds this handler to the Looper of the thread that constructs it; the view
 * calls below depend on that being the UI thread.
 */
class MainActivityHandler extends Handler {

    final MainActivity activity;

    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what)
        {
        case 100:
            // auto sleep switched off
            activity.tgbt_sleep.setChecked(false);
            activity.setSharePref("AUTOSLEEP_SW_ITEM_KEY", activity.tgbt_sleep.isChecked());
            activity.tv_sleeptime.setVisibility(View.GONE);
            // A stored 0 means no sleep session is running. MSG_SLEEP_ON reads 0 as "start now".
            activity.setSharePref("BEGIN_SLEEP_TIME_STAMP", 0L);
            break;

        case MainActivity.MSG_SLEEP_ON:
            // auto sleep switched on, resume from the stored start time if there is one
            activity.tgbt_sleep.setChecked(true);
            activity.setSharePref("AUTOSLEEP_SW_ITEM_KEY", activity.tgbt_sleep.isChecked());
            activity.tv_sleeptime.setVisibility(View.GONE);
            // Resumes from the stored start if one exists. Otherwise it starts now and saves that
            // start, so a later MSG_SLEEP_ON resumes from it.
            activity.beginTime = (Long) activity.getSharePref("BEGIN_SLEEP_TIME_STAMP", ConfigHelper.DATA_LONG);
            Logger.i("MainActivity", "==>>beginTime: " + activity.beginTime);
            if (activity.beginTime == 0L)
            {
                activity.beginTime = System.currentTimeMillis();
            }
            activity.setSharePref("BEGIN_SLEEP_TIME_STAMP", activity.beginTime);
            // Cancelling the old Timer first keeps a single task ticking; two tasks would both
            // overwrite pastTime and post label updates.
            if (activity.sleepTimer != null)
            {
                activity.sleepTimer.cancel();
                activity.sleepTimer = null;
            }
            activity.sleepTimer = new Timer();
            // Starts at once and repeats every 1000 ms; each tick shows hours and minutes worked
            // out arithmetically.
            activity.sleepTimer.schedule(new SleepHoursMinutesTask(this), 0L, 1000L);
            break;

        case MainActivity.MSG_SYNC_FAILED:
        case MainActivity.MSG_SYNC_END:
        case MainActivity.MSG_NO_WATCH:
            // Failure, end and no-watch all close the sync the same way on screen: the progress
            // bar is hidden and the animation stopped.
            activity.showProgressBar.setVisibility(View.GONE);
            activity.syncAnimation.stop();
            break;

        case 1111:
            // Dismisses the progress dialog only if one exists, then opens the firmware update
            // screen for a result under code 5555.
            if (activity.progressDialog != null)
            {
                activity.progressDialog.dismiss();
            }
            Intent intent = new Intent(activity.mContext, DfuUpdateFirmware.class);
            activity.startActivityForResult(intent, 5555);
            break;

        case 2222:
            activity.remindFlag = PublicData.remindFlag;
            // The device check runs only when the copied flag is "1" and Bluetooth is reported on;
            // showUpdateAvailable runs in every case.
            if (activity.remindFlag.equals("1") && BluetoothUtil.getInstance().getBlueTooth())
            {
                activity.checkUpDevice(true);
            }
            activity.showUpdateAvailable();
            break;

        case MainActivity.MSG_BOUND_STATUS:
            // arg1 carries the bound status value from the sender.
            activity.showBoundStatus(message.arg1);
            break;

        case MainActivity.MSG_SLEEP_DATA_OK:
        case MainActivity.MSG_GOALS_OK:
            Logger.i("test_sync", "syning finish++++++++++reFreshViewValus()");
            Logger.i("MainActivity", "--->mHandler(): what = GETSERVER_SLEEPDATAOK");
            activity.reFreshViewValus();
            break;

        case MainActivity.MSG_SLEEP_TOGGLED:
            (new Thread(activity.SetSleepTimeRunnable)).start();
            boolean isSleepOn = (Boolean) activity.getSharePref("AUTOSLEEP_SW_ITEM_KEY", ConfigHelper.DATA_BOOLEAN);
            if (isSleepOn)
            {
                activity.tv_sleeptime.setVisibility(View.GONE);
                // Unlike MSG_SLEEP_ON, a toggle always restarts from now instead of resuming a
                // stored start, and its ticks use SleepElapsedTask's formatting.
                activity.beginTime = System.currentTimeMillis();
                activity.setSharePref("BEGIN_SLEEP_TIME_STAMP", activity.beginTime);
                Logger.i("MainActivity", "==>>beginTime: " + activity.beginTime);
                if (activity.sleepTimer != null)
                {
                    activity.sleepTimer.cancel();
                    activity.sleepTimer = null;
                }
                activity.sleepTimer = new Timer();
                activity.sleepTimer.schedule(new SleepElapsedTask(this), 0L, 1000L);
                break;
            }
            // Switch off: the label is hidden and the stored start is cleared to 0.
            activity.tv_sleeptime.setVisibility(View.GONE);
            activity.setSharePref("BEGIN_SLEEP_TIME_STAMP", 0L);
            break;

        case MainActivity.MSG_SLEEP_SAVE_FAILED:
        case MainActivity.MSG_SLEEP_NO_WATCH:
            // On a failed save or a missing watch, the stored value is the opposite of the
            // switch's shown state; the switch itself is not changed here.
            activity.setSharePref("AUTOSLEEP_SW_ITEM_KEY", !activity.tgbt_sleep.isChecked());
            break;

        case MainActivity.MSG_SLEEP_SAVED:
            // A saved setting stores the switch state as it is shown.
            activity.setSharePref("AUTOSLEEP_SW_ITEM_KEY", activity.tgbt_sleep.isChecked());
            break;

        case MainActivity.MSG_QUERY_LEADERBOARD:
            Logger.e("MainActivity", "---SEND_QUERY_LEADERBOARD---");
            // The leaderboard query runs on a new thread, off the handler's thread.
            new Thread(activity.queryLeaderBoardRunnable).start();
            break;

        case MainActivity.MSG_SYNC_DONE:
            Logger.i("MainActivity", "--------同步完了.....++reFreshViewValus()");
            activity.reFreshViewValus();
            Logger.i("MainActivity", "--------同步完了......");
            // Clearing isSynningSportData after the refresh marks the sport-data sync as no longer
            // running.
            PublicData.isSynningSportData = false;
            // Device setup opens only for TX_81 or VIBE devices, and only when both IsReSet and
            // BindingPedometer are set.
            if ((activity.deviceType.equals("TX_81") || activity.deviceType.equals("VIBE")) && PublicData.IsReSet && PublicData.BindingPedometer)
            {
                Intent setUpIntent = new Intent(activity, SetUpDeviceL38iActivity.class);
                activity.startActivity(setUpIntent);
            }
            break;

        case MainActivity.MSG_ASK_BIND:
            activity.askBindOrNot();
            break;

        case MainActivity.MSG_START_SYNC:
            Logger.e("MainActivity", "---去同步---");
            HTagUtils.e("准备启动同步");
            // Sync starts only with a network connection. Otherwise a short toast reports the
            // error.
            if (activity.httputil.isNetworkConnected())
            {
                activity.startSyncService();
                break;
            }
            Toast.makeText(activity, activity.getString(R.string.NetWorkError), Toast.LENGTH_SHORT).show();
            break;

        // Unknown codes are ignored.
        default:
            break;
        }
    }

    MainActivityHandler(MainActivity mainactivity) {
        activity = mainactivity;
    }
}
