/*
 * Main-thread handler for SetUpDeviceL38iActivity. -200 reports that the watch refused the unbind
 * or did not answer it. 4820, 4821 and 4822 are the server's answers from
 * SetUpDeviceActivity.unbindOnServer, and 200 follows 4820 from the same worker thread. 4820 wipes
 * the stored watch settings, goals and upgrade flags and shuts the BLE link. The following 200
 * then dismisses the progress dialog and opens SelectDeviceActivity. It reads and writes the
 * activity's loginProgressDialog, builder, intent and mBluetoothLeService fields.
 */
package cn.selnorex.pedometer.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import apps.utils.ConfigHelper;
import apps.utils.PublicData;

import cn.selnorex.pedometer.protocol.BluetoothUtil;

/**
 * Handles setup and unbind replies; -200 and 200 answer a setting request, 4820 to 4822 answer
 * unbinding.
 */
class SetUpDeviceL38iActivityHandler extends Handler
{

    SetUpDeviceL38iActivityHandler(SetUpDeviceL38iActivity activity)
    {
        // Handler() takes the creating thread's looper; the activity creates this handler on the
        // main thread.
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch(msg.what)
        {
        // Posted by onFaild or watchSilent; no server call happened, so the watch stays bound and
        // the dialog must be dismissed here.
        case -200:
            if(activity.loginProgressDialog != null)
                activity.loginProgressDialog.dismiss();
            activity.builder = new android.app.AlertDialog.Builder(activity);
            activity.builder.setTitle(cn.l11.selnorex.pedometer.activity.R.string.tips);
            activity.builder.setMessage(cn.l11.selnorex.pedometer.activity.R.string.setting_failed);
            activity.builder.setPositiveButton(activity.getString(android.R.string.ok), null);
            activity.builder.show();
            break;
        // On success the user picks a device again, and this screen finishes.
        case 200:
            // Reached only after 4820 has run, because both come from one worker through this
            // handler.
            if(activity.loginProgressDialog != null)
                activity.loginProgressDialog.dismiss();
            // Kept in the activity's intent field.
            activity.intent = new Intent(activity, SelectDeviceActivity.class);
            activity.startActivity(activity.intent);
            // finish removes this screen, so Back from the model list does not return to a watch
            // that is no longer bound.
            activity.finish();
            break;
        // Unbinding succeeded: reset stored device settings and goals to defaults
        case 4820:
            // The service connection is closed before stored state is reset, and shut fully with
            // real_close at the end.
            if(activity.mBluetoothLeService != null)
                activity.mBluetoothLeService.close();
            // Only PublicData's flag is cleared here; BluetoothLeService.isBindedBefore is not
            // touched in this case.
            PublicData.BindingPedometer = false;
            // Clears the binding, battery, firmware versions and every notification and sleep
            // switch, so a new device starts with nothing enabled.
            ConfigHelper.setSharePref(activity, "setting", PublicData.CURRENT_BIND_ID_ITEM, "");
            ConfigHelper.setSharePref(activity, "setting", "BATTERY_ITEM_KEY", 0);
            ConfigHelper.setSharePref(activity, "setting", "AUTO_SYNC_KEY", false);
            ConfigHelper.setSharePref(activity, "setting", "NORDIC_VER_MAJOR_ITEM", 0);
            ConfigHelper.setSharePref(activity, "setting", "NORDIC_VER_MINOR_ITEM", 0);
            ConfigHelper.setSharePref(activity, "setting", "MAC_KEY", "");
            ConfigHelper.setSharePref(activity, "setting", "NOTI_ALLSW_ITEM_KEY", false);
            ConfigHelper.setSharePref(activity, "setting", "NOTI_CALLSW_ITEM_KEY", false);
            ConfigHelper.setSharePref(activity, "setting", "NOTI_MISCALLSW_ITEM_KEY", false);
            ConfigHelper.setSharePref(activity, "setting", "NOTI_SMSSW_ITEM_KEY", false);
            ConfigHelper.setSharePref(activity, "setting", "NOTI_EMAILSW_ITEM_KEY", false);
            ConfigHelper.setSharePref(activity, "setting", "NOTI_SOCSW_ITEM_KEY", false);
            ConfigHelper.setSharePref(activity, "setting", "NOTI_CALSW_ITEM_KEY", false);
            ConfigHelper.setSharePref(activity, "setting", "NOTI_ANTILOST_SW_ITEM_KEY", false);
            ConfigHelper.setSharePref(activity, "setting", "AUTOSLEEP_SW_ITEM_KEY", false);
            ConfigHelper.setSharePref(activity, "setting", "AUTOSLEEP_KEY", false);
            ConfigHelper.setSharePref(activity, "setting", "QUICK_VIEW_KEY", false);
            ConfigHelper.setSharePref(activity, "setting", "IS_SYNC_SLEEP_DATA", false);
            // Daily goals reset to 7000 steps, distance 5, 350 calories and 8 sleep; they are
            // written through PublicData.appContext2 rather than the activity.
            ConfigHelper.setSharePref(PublicData.appContext2, "setting", "total_target_steps_key", 7000);
            ConfigHelper.setSharePref(PublicData.appContext2, "setting", "total_target_distance_key", 5);
            ConfigHelper.setSharePref(PublicData.appContext2, "setting", "total_target_calories_key", 350);
            ConfigHelper.setSharePref(PublicData.appContext2, "setting", "total_target_sleep_key", 8);
            // Cleared so no upgrade flagged for the old device carries over to the next one.
            PublicData.nordicUpVersion = false;
            PublicData.resMapUpVersion = false;
            PublicData.heartrateUpVersion = false;
            PublicData.kl17UpVersion = false;
            PublicData.touchUpVersion = false;
            // Disconnect comes before endBroadcast, and both before the service's real_close.
            BluetoothUtil.getInstance().disConnect();
            BluetoothUtil.getInstance().endBroadcast();
            // Unlike the other cases, a successful unbind shows no dialog and does not finish the
            // activity.
            if(activity.mBluetoothLeService != null)
                activity.mBluetoothLeService.real_close();
            break;
        // By this point the watch has already accepted the unbind, since the server is asked only
        // after BindStart succeeds; only the link is closed and an alert shown.
        case 4821:
            if(activity.mBluetoothLeService != null)
                activity.mBluetoothLeService.close();
            // Unlike 4822, this show is not guarded and can throw if the activity is gone.
            activity.builder = new android.app.AlertDialog.Builder(activity);
            activity.builder.setTitle(cn.l11.selnorex.pedometer.activity.R.string.tips);
            activity.builder.setMessage(cn.l11.selnorex.pedometer.activity.R.string.setting_failed);
            activity.builder.setPositiveButton(activity.getString(android.R.string.ok), null);
            activity.builder.show();
            break;
        case 4822:
            // The link is closed just as in 4821; the alert carries the network-error text.
            if(activity.mBluetoothLeService != null)
                activity.mBluetoothLeService.close();
            activity.builder = new android.app.AlertDialog.Builder(activity);
            activity.builder.setTitle(cn.l11.selnorex.pedometer.activity.R.string.tips);
            activity.builder.setMessage(cn.l11.selnorex.pedometer.activity.R.string.NetWorkError);
            activity.builder.setPositiveButton(activity.getString(android.R.string.ok), null);
            // Any exception from showing the dialog is swallowed, so this case never throws.
            try
            {
                activity.builder.show();
            }
            catch(Exception e)
            {
                // The dialog may fail to show once the activity is gone
            }
            break;
        default:
            break;
        }
    }

    final SetUpDeviceL38iActivity activity;
}
