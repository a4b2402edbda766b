/*
 * Turns the numeric bind-flow results posted to the search screen's Handler into changes to the
 * activity's fields, preferences, database and dialogs. handleMessage reads msg.what and writes
 * straight into the activity's package-visible fields (mBinding, AlreadyReturn, Needresponse,
 * IsFindDevice, the display status), which is the only state it shares with the screen. Success
 * (2819) wipes the previous device's cached data and settings, stores the new MAC and serial, and
 * ends with uploadInfoToServer. Refusals (2820, 2821) and unknown codes close the BLE service,
 * mark the attempt as answered and return the screen to display status 2. Timeouts (2823, 2824)
 * act only when arg1 matches the activity's randomCode for the current bind step, and 2839
 * reconnects with order type 2 after the firmware version check.
 */
package cn.selnorex.pedometer.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
  * Handler that carries the outcome of each binding step back to the activity. It dispatches on
  * msg.what and reads the activity's fields directly.
  */
 class DeviceSearchingActivityHandler extends Handler {
	
	/**
	 * Keeps the activity for the handler's whole lifetime. Every branch dereferences its fields
	 * without checks (dbService, mBluetoothAdapter, serverFWVer), so these must be set before any
	 * message is posted.
	 */
	DeviceSearchingActivityHandler(DeviceSearchingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		Logger.i("DeviceSearchingActivity", "===>>msg.what = " + msg.what);
		// Messages that arrive after the activity has left binding mode are dropped, so late
		// replies cannot reset state or open dialogs.
		if (!activity.mIsBind)
			return;
		// msg.what carries the result code. arg1 carries the attempt's random code for the timeout
		// messages, and obj is cast to String in the 2820 and default branches.
		switch (msg.what) {
		case 2819:
		{
			// Binding succeeded: reset local state for the new device
			BluetoothLeService.isBindedBefore = true;
			// The firmware version upload runs off the UI thread. It is skipped for TX_81, VIBE
			// and LITE.
			if (!PublicData.selectDeviceName.equals("TX_81") && !PublicData.selectDeviceName.equals("VIBE") && !PublicData.selectDeviceName.equals("LITE"))
				(new Thread(activity.UploadFwVerRunnable)).start();
			// mBinding is static on DeviceSearchingActivity, so clearing it here also clears it
			// for the OTA subclass, which shares the same field.
			DeviceSearchingActivity.mBinding = false;
			// Once AlreadyReturn is true, the 2823 and 2824 guards no longer match, so a late
			// timeout for this attempt changes nothing.
			activity.AlreadyReturn = true;
			activity.mScanning = false;
			Logger.i("DeviceSearchingActivity", "bindok......................");
			activity.closeProgressDiag();
			Logger.w("DeviceSearchingActivity", "--address" + activity.mDeviceAddress);
			// The first-binding flag turns on, the server-delete flag goes back to the string "0",
			// and the current totals are zeroed, so numbers from the previous device do not carry
			// over.
			ConfigHelper.setSharePref(activity, "setting", "FIRST_BINDING_KEY", true);
			ConfigHelper.setSharePref(activity, "setting", "LOCAL_DEL_SERVER_FLAG", "0");
			ConfigHelper.setSharePref(activity, "setting", "cur_steps_total", 0);
			ConfigHelper.setSharePref(activity, "setting", "cur_calories_total", 0);
			ConfigHelper.setSharePref(activity, "setting", "cur_dis_total", 0.0F);
			ConfigHelper.setSharePref(activity, "setting", "cur_sporttime_total", 0);
			// MAC_KEY and the bind-id item now name the new watch. mDeviceAddress and Sn must
			// already hold its address and serial at this point.
			ConfigHelper.setSharePref(activity, "setting", "MAC_KEY", activity.mDeviceAddress);
			ConfigHelper.setSharePref(activity, "setting", PublicData.CURRENT_BIND_ID_ITEM, activity.Sn);
			ConfigHelper.setSharePref(activity, "setting", "HEART_RATE_FREQUENCY_HINT", false);
			ConfigHelper.setSharePref(activity, "setting", "SLEEP_RATE_FREQUENCY_HINT", false);
			PublicData.BindingPedometer = true;
			// The static name is copied first, so bindDeviceName and CURRENT_BIND_DEVICE_ITEM hold
			// the same value.
			PublicData.bindDeviceName = PublicData.selectDeviceName;
			ConfigHelper.setSharePref(activity, "setting", "CURRENT_BIND_DEVICE_ITEM", PublicData.bindDeviceName);
			// The same yyyy-MM-dd day is passed as both start and end, so only today's cached
			// sport rows are deleted. The day comes from the device's default calendar.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String curDay = sdf.format(Calendar.getInstance().getTime());
			activity.dbService.delSportsCacheData(curDay, curDay);
			Logger.d("DeviceSearchingActivity", "bind  delete today data :" + curDay);
			// With IsFindDevice true, a later step-2 timeout would leave the display as it is,
			// even apart from the AlreadyReturn guard.
			activity.IsFindDevice = true;
			// Reminder notes are kept for TX_81 and VIBE and cleared for every other device, LITE
			// included.
			if (!PublicData.selectDeviceName.equals("TX_81") && !PublicData.selectDeviceName.equals("VIBE"))
				activity.dbService.deleteRemindNotesTableData();
			// clearAllCacheData runs for every device type, after the device-specific remind-notes
			// delete above.
			activity.dbService.clearAllCacheData();
			// Set true only when weightVal_unit is 0.
			ConfigHelper.setSharePref(activity, "setting", "is_cent_kilometers_key", PublicData.weightVal_unit == 0);
			// The daily temp values are zeroed alongside the totals. Distance and sleep are
			// written as floats and the rest as ints.
			ConfigHelper.setSharePref(activity, "setting", "TEMP_DAYSTEP", 0);
			ConfigHelper.setSharePref(activity, "setting", "TEMP_DAYDIS", 0.0F);
			ConfigHelper.setSharePref(activity, "setting", "TEMP_DAYCAL", 0);
			ConfigHelper.setSharePref(activity, "setting", "TEMP_DAYMINS", 0);
			ConfigHelper.setSharePref(activity, "setting", "TEMP_DAYSLEEP", 0.0F);
			activity.DisMissH1 = true;
			// Both branches set the same display state. Only "LITE WWW" also initialises the
			// device time.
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
			// Only the exact name "LITE" matches here. "LITE WWW" keeps its current time format.
			if (PublicData.selectDeviceName.equals("LITE"))
				ConfigHelper.setSharePref(activity, "setting", "time_format_key", "12");
			// Every notification switch, the anti-lost switch and both auto-sleep keys start off
			// after a new bind.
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
			// Default goals after a new bind: 7000 steps, distance 5, 350 calories, sleep 8.
			ConfigHelper.setSharePref(activity, "setting", "total_target_steps_key", 7000);
			ConfigHelper.setSharePref(activity, "setting", "total_target_distance_key", 5);
			ConfigHelper.setSharePref(activity, "setting", "total_target_calories_key", 350);
			ConfigHelper.setSharePref(activity, "setting", "total_target_sleep_key", 8);
			// UNIT_KEY is read only for the log line below. With ConfigHelper.DATA_STRING the
			// result is cast to String.
			String unit_key = (String)ConfigHelper.getSharePref(activity, "setting", "UNIT_KEY", ConfigHelper.DATA_STRING);
			Logger.e("DeviceSearchingActivity", "\u7ed1\u5b9a\u6210\u529f\u524d,\u672c\u5730\u8bbe\u7f6e\u7684\u5355\u4f4dunit:" + unit_key);
			// The upload runs last, after every local preference has been reset for the new
			// device.
			activity.uploadInfoToServer();
			break;
		}
		// The device is already bound elsewhere. The BLE service is closed before the dialog, and
		// the dialog message ends with Sn.
		case 2820:
		{
			// close is called only when a service reference is held. The rest of the teardown runs
			// either way.
			if (activity.mBluetoothLeService != null)
				activity.mBluetoothLeService.close();
			DeviceSearchingActivity.mBinding = false;
			activity.AlreadyReturn = true;
			activity.Needresponse = false;
			// msg.obj must be a String here, or the cast throws before the dialog is shown.
			Logger.d("DeviceSearchingActivity", (String)msg.obj);
			activity.DisMissH1 = true;
			activity.closeProgressDiag();
			// The dialog is built on the activity, so the activity must still be showing. Cancel
			// only dismisses it.
			AlertDialog.Builder ad = new AlertDialog.Builder(activity);
			ad.setMessage(activity.getString(R.string.ZefitAlreadyBind) + activity.Sn);
			ad.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which)
				{
				}

			});
			ad.setPositiveButton(R.string.contactsupport, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which)
				{
					// The support button opens a mail chooser with the app name in the subject and
					// the serial in the body.
					Uri uri = Uri.parse("mailto:help@vendor.example");
					Intent intent = new Intent("android.intent.action.SENDTO", uri);
					intent.putExtra("android.intent.extra.SUBJECT", "[" + activity.getString(com.tencent.bugly.crashreport.R.string.app_name) + " Android APP]Help request");
					// The body carries "DN:" followed by Sn so the request names the device.
					intent.putExtra("android.intent.extra.TEXT", "DN:" + activity.Sn);
					activity.startActivity(Intent.createChooser(intent, "Choose Email Client"));
				}

			});
			ad.setTitle(activity.getString(com.tencent.bugly.crashreport.R.string.app_name));
			ad.setIcon(R.drawable.ic_launcher);
			ad.show();
			// Display status 2 is also the state that 2821, 2823, 2016052401 and the default
			// branch set.
			activity.Set_DisplayStatus(2);
			activity.IsFindDevice = false;
			break;
		}
		// A device of the same type is already bound, so this one is refused.
		case 2821:
		{
			// Same teardown as 2820, except that DisMissH1 is left unchanged and the dialog offers
			// no support option.
			if (activity.mBluetoothLeService != null)
				activity.mBluetoothLeService.close();
			DeviceSearchingActivity.mBinding = false;
			activity.AlreadyReturn = true;
			activity.closeProgressDiag();
			activity.Needresponse = false;
			DialogUtil.commonDialog(activity, activity.getString(com.tencent.bugly.crashreport.R.string.app_name), activity.getString(R.string.NotAllowSameTypeBind));
			activity.Set_DisplayStatus(2);
			activity.IsFindDevice = false;
			break;
		}
		// For TX_81 and VIBE, the display switches to state 2 even when the timeout guard below
		// does not match.
		case 2823:
			if (PublicData.selectDeviceName.equals("TX_81") || PublicData.selectDeviceName.equals("VIBE"))
			{
				activity.isShow = true;
				activity.Set_DisplayStatus(2);
			}
			// Acts only for the current attempt. arg1 must match randomCode, no result may have
			// been returned yet, and the activity must be at bind step 2. Timeouts from earlier
			// attempts are ignored this way.
			if (activity.randomCode == msg.arg1 && !activity.AlreadyReturn && activity.curBindStep == 2)
			{
				activity.Needresponse = false;
				activity.mScanning = false;
				// The scan is stopped with the activity's own callback object, which Android's
				// stopLeScan needs to match the running scan.
				activity.mBluetoothAdapter.stopLeScan(activity.mLeScanCallback);
				activity.closeProgressDiag();
				if (!activity.IsFindDevice)
				{
					activity.Set_DisplayStatus(2);
					activity.IsFindDevice = false;
				}
			}
			break;
		case 2824:
			// Same guard as the step-2 timeout, but for bind step 1.
			if (activity.randomCode == msg.arg1 && !activity.AlreadyReturn && activity.curBindStep == 1)
			{
				// Unlike step 2, nothing changes on the display. Only the scan and the progress
				// dialog stop.
				activity.Needresponse = false;
				activity.mScanning = false;
				activity.mBluetoothAdapter.stopLeScan(activity.mLeScanCallback);
				activity.closeProgressDiag();
			}
			break;
		case 2839:
		{
			Logger.i("DeviceSearchingActivity", "Continue Bind......................");
			int serverFWMainVer = 0;
			int serverFWsubVer = 0;
			// The server version is split on a literal dot, so serverFWVer must be non-null. For
			// example, "1.23" gives main 1 and sub 23. With fewer than two parts, both stay 0. A
			// non-numeric part throws NumberFormatException.
			String verlist[] = activity.serverFWVer.split("\\.");
			if (verlist != null && verlist.length > 1)
			{
				serverFWMainVer = Integer.parseInt(verlist[0].trim());
				serverFWsubVer = Integer.parseInt(verlist[1].trim());
			}
			activity.is_showupdatefirm = false;
			// Passes when the device version is at least the server version (2.0 against 1.5
			// passes, 1.3 against 1.5 fails), or when is_showupdatefirm is false.
			if (DeviceSearchingActivity.firmWareMainVersion >= serverFWMainVer
					&& (DeviceSearchingActivity.firmWareSubVersion >= serverFWsubVer
					|| DeviceSearchingActivity.firmWareMainVersion > serverFWMainVer)
					|| !activity.is_showupdatefirm)
			{
				// These continue-bind flags are set whether or not a service is held. Only the
				// connect itself needs mBluetoothLeService.
				activity.CanContinueBind = true;
				activity.orderType = 2;
				activity.isNeedConnect = true;
				activity.NotReConnect = false;
				if (activity.mBluetoothLeService != null)
				{
					// NeedSynTime and SendTimeOut are static service flags. They are set before
					// connect so that the new connection starts with them.
					BluetoothLeService.NeedSynTime = false;
					// Needresponse is set before connect so that the reply to this order-type-2
					// reconnect is awaited.
					activity.Needresponse = true;
					BluetoothLeService.SendTimeOut = true;
					activity.mBluetoothLeService.connect(activity.mDeviceAddress, activity, true);
					Logger.w("DeviceSearchingActivity", "--address" + activity.mDeviceAddress);
				}
				// This break leaves the switch, so the update-page log below runs only when the
				// version check fails.
				break;
			}
			Logger.d("DeviceSearchingActivity", "now show  update Page..");
			activity.is_showupdatefirm = false;
			break;
		}
		case 2840:
			// Moves the screen to display status 3 without touching any bind flags.
			Logger.i("DeviceSearchingActivity", "ContinueBindingL38i");
			activity.closeProgressDiag();
			activity.Set_DisplayStatus(3);
			break;
		// Only closes the progress dialog and returns the display to state 2.
		case 2016052401:
			activity.closeProgressDiag();
			activity.Set_DisplayStatus(2);
			break;
		default:
			// Any unlisted code is treated as no server response. TX_81 and VIBE ignore it.
			if (PublicData.selectDeviceName.equals("VIBE") || PublicData.selectDeviceName.equals("TX_81"))
				break;
			// The service is closed before the dialog and disconnected after it. Both calls are
			// skipped when no service is held.
			if (activity.mBluetoothLeService != null)
				activity.mBluetoothLeService.close();
			DeviceSearchingActivity.mBinding = false;
			activity.AlreadyReturn = true;
			activity.Needresponse = false;
			activity.closeProgressDiag();
			// msg.obj must be a String here, or the cast throws.
			Logger.d("DeviceSearchingActivity", (String)msg.obj);
			DialogUtil.commonDialog(activity, activity.getString(com.tencent.bugly.crashreport.R.string.app_name), "Server not respond");
			if (activity.mBluetoothLeService != null)
				activity.mBluetoothLeService.disconnect();
			activity.Set_DisplayStatus(2);
			activity.IsFindDevice = false;
			break;
		}
	}
	
	/**
	 * Final and set once in the constructor. The handler holds a strong reference to the activity
	 * for as long as the handler lives.
	 */
	final DeviceSearchingActivity activity;
}
