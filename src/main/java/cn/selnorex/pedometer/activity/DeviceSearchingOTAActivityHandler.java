/*
 * Interprets the numeric bind-flow codes for the OTA search screen and changes the activity's
 * fields, preferences, database and dialogs in place. The cases for success (2819), refusals
 * (2820, 2821), firmware-check continuation (2839), timeouts (2823, 2824) and the fallback follow
 * the base handler, with three differences: 2819 always writes is_cent_kilometers_key as false,
 * 2824 acts without the randomCode and step guard and null-checks the adapter, and the 2820 dialog
 * buttons use separate listener classes. Every message carries its result in what, the attempt
 * code in arg1 and, for failures, a String log text in obj.
 */
package cn.selnorex.pedometer.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import apps.utils.ConfigHelper;
import apps.utils.DialogUtil;
import apps.utils.Logger;
import apps.utils.PublicData;

import cn.selnorex.pedometer.service.BluetoothLeService;
import cn.l11.selnorex.pedometer.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Handles bind-flow results by message code. It updates the activity's flags, dialogs and display
 * status.
 */
class DeviceSearchingOTAActivityHandler extends Handler
{
    /**
     * Typed as the OTA subclass, so the static bind flags are reached through
     * DeviceSearchingOTAActivity, and these are the same fields as the base screen's.
     */
    final DeviceSearchingOTAActivity activity;

    /**
     * Takes the typed OTA activity, which creates this handler in its newHandler override.
     */
    DeviceSearchingOTAActivityHandler(DeviceSearchingOTAActivity activity)
    {
        this.activity = activity;
    }

    /**
     * This overrides Handler.handleMessage even without the annotation, so a changed signature
     * would quietly stop all message handling.
     */
    public void handleMessage(Message msg)
    {
        Logger.i("DeviceSearchingActivity", "===>>msg.what = " + msg.what);
        // Every message, including the default failure branch, is dropped while mIsBind is false.
        if (activity.mIsBind)
        {
            // The case order has no effect on the result. Each case ends in break or return, so
            // none falls through into the next.
            switch (msg.what)
            {
            case 2823:
                // TX_81 and VIBE switch to display status 2 on every 2823 message, even when the
                // code below does not match.
                if (PublicData.selectDeviceName.equals("TX_81") || PublicData.selectDeviceName.equals("VIBE"))
                {
                    activity.isShow = true;
                    activity.Set_DisplayStatus(2);
                }
                // Acts only when arg1 equals randomCode, no result has been returned yet and the
                // flow is on bind step 2. Stale or repeated replies fall through.
                if (activity.randomCode == msg.arg1 && !activity.AlreadyReturn && activity.curBindStep == 2)
                {
                    activity.Needresponse = false;
                    activity.mScanning = false;
                    // The scan is stopped with the same callback object the activity holds. Here
                    // the adapter is used without the null check that 2824 makes.
                    activity.mBluetoothAdapter.stopLeScan(activity.mLeScanCallback);
                    activity.closeProgressDiag();
                    // Once a device has been found, the display is left as it is. Otherwise it
                    // shows status 2.
                    if (activity.IsFindDevice)
                        break;
                    activity.Set_DisplayStatus(2);
                    activity.IsFindDevice = false;
                    // return and break end handling the same way, because nothing follows the
                    // switch.
                    return;
                }
                break;
            case 2840:
                Logger.i("DeviceSearchingActivity", "ContinueBindingL38i");
                // Moves the screen to display status 3 and leaves every bind flag as it is.
                activity.closeProgressDiag();
                activity.Set_DisplayStatus(3);
                break;
            // Bind succeeded: store the new device and reset per-device state.
            case 2819:
                // isBindedBefore is static on the service and stays true after this.
                BluetoothLeService.isBindedBefore = true;
                // The firmware version upload runs on its own thread, except for TX_81, VIBE and
                // LITE.
                if (!PublicData.selectDeviceName.equals("TX_81") && !PublicData.selectDeviceName.equals("VIBE") && !PublicData.selectDeviceName.equals("LITE"))
                    new Thread(activity.UploadFwVerRunnable).start();
                // mBinding is a static field inherited from DeviceSearchingActivity, so clearing
                // it here also clears it for the base screen.
                DeviceSearchingOTAActivity.mBinding = false;
                // AlreadyReturn stops later 2823 replies from changing the screen.
                activity.AlreadyReturn = true;
                activity.mScanning = false;
                Logger.i("DeviceSearchingActivity", "bindok......................");
                activity.closeProgressDiag();
                Logger.w("DeviceSearchingActivity", "--address" + activity.mDeviceAddress);
                // The first-binding flag turns on and the server-delete flag goes back to the
                // string "0".
                ConfigHelper.setSharePref(activity, "setting", "FIRST_BINDING_KEY", true);
                ConfigHelper.setSharePref(activity, "setting", "LOCAL_DEL_SERVER_FLAG", "0");
                // Daily totals start at zero for the newly bound device.
                ConfigHelper.setSharePref(activity, "setting", "cur_steps_total", 0);
                ConfigHelper.setSharePref(activity, "setting", "cur_calories_total", 0);
                ConfigHelper.setSharePref(activity, "setting", "cur_dis_total", 0.0F);
                ConfigHelper.setSharePref(activity, "setting", "cur_sporttime_total", 0);
                // MAC_KEY and the bind-id item now name the new watch. mDeviceAddress and Sn must
                // already be set.
                ConfigHelper.setSharePref(activity, "setting", "MAC_KEY", activity.mDeviceAddress);
                ConfigHelper.setSharePref(activity, "setting", PublicData.CURRENT_BIND_ID_ITEM, activity.Sn);
                ConfigHelper.setSharePref(activity, "setting", "HEART_RATE_FREQUENCY_HINT", false);
                ConfigHelper.setSharePref(activity, "setting", "SLEEP_RATE_FREQUENCY_HINT", false);
                PublicData.BindingPedometer = true;
                // The static name is copied before it is written, so bindDeviceName and
                // CURRENT_BIND_DEVICE_ITEM match.
                PublicData.bindDeviceName = PublicData.selectDeviceName;
                ConfigHelper.setSharePref(activity, "setting", "CURRENT_BIND_DEVICE_ITEM", PublicData.bindDeviceName);
                // Start and end are the same yyyy-MM-dd string, so only today's sports cache is
                // removed.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String curDay = sdf.format(Calendar.getInstance().getTime());
                activity.dbService.delSportsCacheData(curDay, curDay);
                Logger.d("DeviceSearchingActivity", "bind  delete today data :" + curDay);
                // With IsFindDevice true, a later step-2 timeout would leave the display
                // unchanged.
                activity.IsFindDevice = true;
                // TX_81 and VIBE keep their remind notes table.
                if (!PublicData.selectDeviceName.equals("TX_81") && !PublicData.selectDeviceName.equals("VIBE"))
                    activity.dbService.deleteRemindNotesTableData();
                // clearAllCacheData runs for every device type, after the device-specific delete
                // above.
                activity.dbService.clearAllCacheData();
                // Unlike the base handler, this key is written false no matter what weightVal_unit
                // holds.
                ConfigHelper.setSharePref(activity, "setting", "is_cent_kilometers_key", false);
                // The daily temp values are zeroed. Distance and sleep are floats, the others
                // ints.
                ConfigHelper.setSharePref(activity, "setting", "TEMP_DAYSTEP", 0);
                ConfigHelper.setSharePref(activity, "setting", "TEMP_DAYDIS", 0.0F);
                ConfigHelper.setSharePref(activity, "setting", "TEMP_DAYCAL", 0);
                ConfigHelper.setSharePref(activity, "setting", "TEMP_DAYMINS", 0);
                ConfigHelper.setSharePref(activity, "setting", "TEMP_DAYSLEEP", 0.0F);
                activity.DisMissH1 = true;
                // Only "LITE WWW" also sets the device time. Both branches show status 1 and stop
                // waiting for a response.
                if (PublicData.selectDeviceName.equals("LITE WWW"))
                {
                    activity.Set_DisplayStatus(1);
                    activity.Needresponse = false;
                    activity.initDeviceTime();
                } else
                {
                    activity.Set_DisplayStatus(1);
                    activity.Needresponse = false;
                }
                // LITE devices default to the 12-hour time format.
                if (PublicData.selectDeviceName.equals("LITE"))
                    ConfigHelper.setSharePref(activity, "setting", "time_format_key", "12");
                // All notification and auto-sleep switches start off after a fresh bind.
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
                // Default goals: 7000 steps, distance 5, 350 calories, sleep 8.
                ConfigHelper.setSharePref(activity, "setting", "total_target_steps_key", 7000);
                ConfigHelper.setSharePref(activity, "setting", "total_target_distance_key", 5);
                ConfigHelper.setSharePref(activity, "setting", "total_target_calories_key", 350);
                ConfigHelper.setSharePref(activity, "setting", "total_target_sleep_key", 8);
                // UNIT_KEY is read only for the log line. With DATA_STRING the result is cast to
                // String.
                String unit_key = (String)ConfigHelper.getSharePref(activity, "setting", "UNIT_KEY", ConfigHelper.DATA_STRING);
                Logger.e("DeviceSearchingActivity", "\u7ED1\u5B9A\u6210\u529F\u524D,\u672C\u5730\u8BBE\u7F6E\u7684\u5355\u4F4Dunit:" + unit_key);
                // The server upload comes last, after every local reset has been written.
                activity.uploadInfoToServer();
                break;
            case 2839:
                Logger.i("DeviceSearchingActivity", "Continue Bind......................");
                int serverFWMainVer = 0;
                int serverFWsubVer = 0;
                // The server version is split on dots. With fewer than two parts, both numbers
                // stay 0. For example, "1.12" gives main 1 and sub 12.
                String verlist[] = activity.serverFWVer.split("\\.");
                if (verlist != null && verlist.length > 1)
                {
                    // serverFWVer must be non-null, and a non-numeric part such as "1.x" throws
                    // NumberFormatException out of handleMessage.
                    serverFWMainVer = Integer.parseInt(verlist[0].trim());
                    serverFWsubVer = Integer.parseInt(verlist[1].trim());
                }
                activity.is_showupdatefirm = false;
                // The server firmware counts as newer when its main version is higher, or its sub
                // version is higher and its main version is not lower.
                if ((DeviceSearchingOTAActivity.firmWareMainVersion < serverFWMainVer || DeviceSearchingOTAActivity.firmWareSubVersion < serverFWsubVer && DeviceSearchingOTAActivity.firmWareMainVersion <= serverFWMainVer) && activity.is_showupdatefirm)
                {
                    Logger.d("DeviceSearchingActivity", "now show  update Page..");
                    activity.is_showupdatefirm = false;
                    return;
                }
                activity.CanContinueBind = true;
                activity.orderType = 2;
                activity.isNeedConnect = true;
                activity.NotReConnect = false;
                // The connection is attempted only while the service is bound. The flags above are
                // set either way.
                if (activity.mBluetoothLeService != null)
                {
                    BluetoothLeService.NeedSynTime = false;
                    // Needresponse goes true just before connect, so the reply to this reconnect
                    // is awaited. NeedSynTime and SendTimeOut are static service flags set for the
                    // same call.
                    activity.Needresponse = true;
                    BluetoothLeService.SendTimeOut = true;
                    activity.mBluetoothLeService.connect(activity.mDeviceAddress, activity, true);
                    Logger.w("DeviceSearchingActivity", "--address" + activity.mDeviceAddress);
                }
                break;
            // Already-bound reply: close the service connection, end the bind flow and show
            // ZefitAlreadyBind with the serial.
            case 2820:
                // The service is closed only when a reference is held. The flags below are cleared
                // either way.
                if (activity.mBluetoothLeService != null)
                    activity.mBluetoothLeService.close();
                DeviceSearchingOTAActivity.mBinding = false;
                activity.AlreadyReturn = true;
                activity.Needresponse = false;
                // msg.obj must be a String here, or the cast throws before the dialog appears.
                Logger.d("DeviceSearchingActivity", (String)msg.obj);
                activity.DisMissH1 = true;
                activity.closeProgressDiag();
                // The dialog offers Cancel or contacting support by mail.
                AlertDialog.Builder ad = new AlertDialog.Builder(activity);
                ad.setMessage(activity.getString(R.string.ZefitAlreadyBind) + activity.Sn);
                // Both listener classes receive this handler, not the activity.
                ad.setNegativeButton(android.R.string.cancel, new AlreadyBoundCancelClickListener(this));
                ad.setPositiveButton(R.string.contactsupport, new ContactSupportClickListener(this));
                ad.setTitle(activity.getString(com.tencent.bugly.crashreport.R.string.app_name));
                ad.setIcon(R.drawable.ic_launcher);
                ad.show();
                // The display falls back to status 2 once the dialog is showing.
                activity.Set_DisplayStatus(2);
                activity.IsFindDevice = false;
                break;
            // Rejected bind: end the flow and show the NotAllowSameTypeBind message.
            case 2821:
                // The teardown matches 2820: close, clear mBinding and set AlreadyReturn.
                if (activity.mBluetoothLeService != null)
                    activity.mBluetoothLeService.close();
                DeviceSearchingOTAActivity.mBinding = false;
                activity.AlreadyReturn = true;
                activity.closeProgressDiag();
                activity.Needresponse = false;
                // Unlike 2820, DisMissH1 is not set and no support button is offered.
                DialogUtil.commonDialog(activity, activity.getString(com.tencent.bugly.crashreport.R.string.app_name), activity.getString(R.string.NotAllowSameTypeBind));
                activity.Set_DisplayStatus(2);
                activity.IsFindDevice = false;
                break;

            // The null checks let this run even when scanning was never set up.
            case 2824:
                // Unlike 2823, there is no randomCode, AlreadyReturn or step check, so any 2824
                // that arrives while mIsBind is true stops the scan, even after a bind has
                // finished.
                activity.Needresponse = false;
                activity.mScanning = false;
                if (activity.mBluetoothAdapter != null && activity.mLeScanCallback != null)
                    activity.mBluetoothAdapter.stopLeScan(activity.mLeScanCallback);
                activity.closeProgressDiag();
                break;
            case 2016052401:
                // Only closes the progress dialog and returns the display to status 2. The bind
                // flags are untouched.
                activity.closeProgressDiag();
                activity.Set_DisplayStatus(2);
                break;
            // Any other code ends the bind as a server failure. VIBE and TX_81 ignore it.
            default:
                if (PublicData.selectDeviceName.equals("VIBE") || PublicData.selectDeviceName.equals("TX_81"))
                    break;
                // The service is closed before the failure dialog and disconnected after it. Both
                // calls are skipped without a service.
                if (activity.mBluetoothLeService != null)
                    activity.mBluetoothLeService.close();
                DeviceSearchingOTAActivity.mBinding = false;
                activity.AlreadyReturn = true;
                activity.Needresponse = false;
                activity.closeProgressDiag();
                // msg.obj must be a String, or the cast throws and the dialog never shows.
                Logger.d("DeviceSearchingActivity", (String)msg.obj);
                DialogUtil.commonDialog(activity, activity.getString(com.tencent.bugly.crashreport.R.string.app_name), "Server not respond");
                if (activity.mBluetoothLeService != null)
                    activity.mBluetoothLeService.disconnect();
                activity.Set_DisplayStatus(2);
                activity.IsFindDevice = false;
                break;
            }
        }
    }
}
