/*
 * Turns result messages for the advanced-settings screen into screen, preference and dialog
 * updates. Each handled code either saves the values the activity holds (time format, push
 * toggles, brightness, sleep times, inactivity reminder) into the "setting" preferences and shows
 * a success dialog, or restores the screen's state and shows a failure dialog. Most cases close
 * the Bluetooth LE service, clear IsSyning and set isAlreadyReturn. Many failure codes carry a
 * request code in arg1 and act only when it equals the activity's Randomcode and no result was
 * handled yet. No message is handled while the activity's mIsBind is false.
 */
package cn.selnorex.pedometer.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import apps.utils.ConfigHelper;
import apps.utils.Logger;
import apps.utils.PublicData;

import cn.selnorex.pedometer.service.BluetoothLeService;

class AdvancedActivityHandler extends Handler {
	/**
	 * Activity whose package-visible fields every case reads and writes directly.
	 */
	final AdvancedActivity activity;

	AdvancedActivityHandler(AdvancedActivity advancedactivity) {
		// The no-argument Handler constructor binds to the looper of the thread that builds this
		// object, so handleMessage runs on that thread.
		super();
		this.activity = advancedactivity;
	}

	/**
	 * While mIsBind is false, every code is dropped, including the unbind (0) and disconnect (666)
	 * codes.
	 */
	public void handleMessage(Message message) {
		if (activity.mIsBind) {
			Logger.d(AdvancedActivity.TAG, "msg.what:" + message.what);
			switch (message.what) {
			// Builds the time-format key from is24H, isShowDate and isShowBattery. For example,
			// 24-hour with date and battery shown stores "24_d_b", and 12-hour with no date stores
			// "12".
			case 4641:
				activity.isSynPushData = false;
				if (!activity.isShowDate) {
					if (activity.is24H) {
						ConfigHelper.setSharePref(activity, "setting",
								"time_format_key", "24");
					} else {
						ConfigHelper.setSharePref(activity, "setting",
								"time_format_key", "12");
					}
				} else {
					if (activity.is24H) {
						if (activity.isShowBattery)
							ConfigHelper.setSharePref(activity, "setting",
									"time_format_key", "24_d_b");
						else
							ConfigHelper.setSharePref(activity, "setting",
									"time_format_key", "24_d");
					} else if (activity.isShowBattery)
						ConfigHelper.setSharePref(activity, "setting",
								"time_format_key", "12_d_b");
					else
						ConfigHelper.setSharePref(activity, "setting",
								"time_format_key", "12_d");
					// The date type is saved only when the date is shown. A hidden date leaves the
					// earlier DATE_TYPE_ITEM_KEY value in place.
					ConfigHelper.setSharePref(activity, "setting",
							"DATE_TYPE_ITEM_KEY", activity.showdateType);
				}
				// Closing the service ends the exchange. The null check skips the close when no
				// service reference is held.
				if (activity.mBluetoothLeService != null)
					activity.mBluetoothLeService.close();
				// isAlreadyReturn marks that a result has been handled, so later arg1-guarded
				// failure messages are ignored.
				activity.isAlreadyReturn = true;
				activity.IsSyning = false;
				activity.isSynTimeFormatSuccess = true;
				activity.closeProgressDiag();
				// One builder is reused across every case, so each case sets its own title,
				// message and button before show().
				if (activity.builder == null)
					activity.builder = new android.app.AlertDialog.Builder(
							activity);
				activity.builder
						.setIcon(activity.getResources().getDrawable(
								cn.l11.selnorex.pedometer.activity.R.drawable.ic_launcher));
				activity.builder
						.setTitle(com.tencent.bugly.crashreport.R.string.app_name);
				activity.builder
						.setMessage(cn.l11.selnorex.pedometer.activity.R.string.success);
				activity.builder.setPositiveButton(
						activity.getString(android.R.string.ok), null);
				activity.builder.show();
				break;

			// Failure counterpart of 4641. Nothing is written to preferences,
			// isSynTimeFormatSuccess becomes false, and initTimeFormat() runs after the dialog is
			// shown.
			case 4642:
				activity.isSynPushData = false;
				if (activity.mBluetoothLeService != null)
					activity.mBluetoothLeService.close();
				activity.isAlreadyReturn = true;
				activity.IsSyning = false;
				activity.isSynTimeFormatSuccess = false;
				activity.closeProgressDiag();
				if (activity.builder == null)
					activity.builder = new android.app.AlertDialog.Builder(
							activity);
				activity.builder
						.setIcon(activity.getResources().getDrawable(
								cn.l11.selnorex.pedometer.activity.R.drawable.ic_launcher));
				activity.builder
						.setTitle(com.tencent.bugly.crashreport.R.string.app_name);
				activity.builder
						.setMessage(cn.l11.selnorex.pedometer.activity.R.string.setting_failed);
				activity.builder.setPositiveButton(
						activity.getString(android.R.string.ok), null);
				activity.builder.show();
				activity.initTimeFormat();
				break;

			// gpush_type chooses the toggle. A value of 1 saves the call toggle's state as
			// is_call_push, and any other value saves the SMS toggle as is_sms_push.
			case 4644:
				activity.isSynPushData = false;
				if (activity.gpush_type == 1) {
					activity.is_callpush = activity.tog_callpush.isChecked();
					ConfigHelper.setSharePref(activity, "setting",
							"is_call_push", activity.is_callpush);
				} else {
					activity.is_smspush = activity.tog_smspush.isChecked();
					ConfigHelper.setSharePref(activity, "setting",
							"is_sms_push", activity.is_smspush);
				}
				if (activity.mBluetoothLeService != null)
					activity.mBluetoothLeService.close();
				activity.isAlreadyReturn = true;
				activity.IsSyning = false;
				activity.isSynTimeFormatSuccess = true;
				activity.closeProgressDiag();
				if (activity.builder == null)
					activity.builder = new android.app.AlertDialog.Builder(
							activity);
				activity.builder
						.setIcon(activity.getResources().getDrawable(
								cn.l11.selnorex.pedometer.activity.R.drawable.ic_launcher));
				activity.builder
						.setTitle(com.tencent.bugly.crashreport.R.string.app_name);
				activity.builder
						.setMessage(cn.l11.selnorex.pedometer.activity.R.string.success);
				activity.builder.setPositiveButton(
						activity.getString(android.R.string.ok), null);
				activity.builder.show();
				break;

			// Inverts the toggle chosen by gpush_type and writes no preference, so the stored push
			// setting keeps its earlier value.
			case 4645:
				activity.isSynPushData = false;
				if (activity.gpush_type == 1)
					activity.tog_callpush
							.setChecked(!activity.tog_callpush.isChecked());
				else
					activity.tog_smspush
							.setChecked(!activity.tog_smspush.isChecked());
				if (activity.mBluetoothLeService != null)
					activity.mBluetoothLeService.close();
				activity.isAlreadyReturn = true;
				activity.IsSyning = false;
				activity.isSynTimeFormatSuccess = false;
				activity.closeProgressDiag();
				if (activity.builder == null)
					activity.builder = new android.app.AlertDialog.Builder(
							activity);
				activity.builder
						.setIcon(activity.getResources().getDrawable(
								cn.l11.selnorex.pedometer.activity.R.drawable.ic_launcher));
				activity.builder
						.setTitle(com.tencent.bugly.crashreport.R.string.app_name);
				activity.builder
						.setMessage(cn.l11.selnorex.pedometer.activity.R.string.setting_failed);
				activity.builder.setPositiveButton(
						activity.getString(android.R.string.ok), null);
				activity.builder.show();
				break;

			// brinessValue is a static field on AdvancedActivity, so the value applied and stored
			// is whatever was last assigned there, not something carried in the message.
			case 4648:
				activity.isSynPushData = false;
				if (activity.mBluetoothLeService != null)
					activity.mBluetoothLeService.close();
				activity.isAlreadyReturn = true;
				activity.IsSyning = false;
				activity.isSynTimeFormatSuccess = true;
				activity.setBrightnessStaus(AdvancedActivity.brinessValue);
				ConfigHelper
						.setSharePref(activity, "setting",
								"BRIGHTNESS_ITEM_KEY",
								AdvancedActivity.brinessValue);
				activity.closeProgressDiag();
				if (activity.builder == null)
					activity.builder = new android.app.AlertDialog.Builder(
							activity);
				activity.builder
						.setIcon(activity.getResources().getDrawable(
								cn.l11.selnorex.pedometer.activity.R.drawable.ic_launcher));
				activity.builder
						.setTitle(com.tencent.bugly.crashreport.R.string.app_name);
				activity.builder
						.setMessage(cn.l11.selnorex.pedometer.activity.R.string.success);
				activity.builder.setPositiveButton(
						activity.getString(android.R.string.ok), null);
				activity.builder.show();
				break;

			// Saves the sleep times and the auto-sleep switch. Unlike the other success cases,
			// this one leaves the progress dialog open and shows no dialog.
			case 4649:
				activity.isSynPushData = false;
				if (activity.mBluetoothLeService != null)
					activity.mBluetoothLeService.close();
				activity.isAlreadyReturn = true;
				activity.IsSyning = false;
				activity.isSynTimeFormatSuccess = true;
				// Hours come from the static 24-hour fields and minutes from the matching static
				// minute fields. The same four values are then stored below.
				activity.setTvAwakeTime(AdvancedActivity.sleep_24_awakeTimeH,
						AdvancedActivity.sleep_awakeTimeM,
						AdvancedActivity.sleep_24_bedTimeH,
						AdvancedActivity.sleep_bedTimeM);
				ConfigHelper.setSharePref(activity, "setting",
						"SLEEP_AWAKETIMEH_KEY",
						AdvancedActivity.sleep_24_awakeTimeH);
				ConfigHelper.setSharePref(activity, "setting",
						"SLEEP_AWAKETIMEM_KEY",
						AdvancedActivity.sleep_awakeTimeM);
				ConfigHelper.setSharePref(activity, "setting",
						"SLEEP_BEDTIMEH_KEY",
						AdvancedActivity.sleep_24_bedTimeH);
				ConfigHelper.setSharePref(activity, "setting",
						"SLEEP_BEDTIMEM_KEY", AdvancedActivity.sleep_bedTimeM);
				ConfigHelper.setSharePref(activity, "setting",
						"AUTOSLEEP_SW_ITEM_KEY",
						activity.cbxSleepSW.isChecked());
				break;

			// Both codes share this failure path. When arg1 differs from Randomcode, or a result
			// was already handled, the message falls straight to break.
			case 4661:
			case 4662:
				if (message.arg1 == activity.Randomcode
						&& !activity.isAlreadyReturn) {
					if (activity.mBluetoothLeService != null)
						activity.mBluetoothLeService.close();
					activity.IsSyning = false;
					activity.isAlreadyReturn = true;
					activity.closeProgressDiag();
					if (activity.builder == null)
						activity.builder = new android.app.AlertDialog.Builder(
								activity);
					// This case sets no icon, so the dialog shows whatever icon an earlier case
					// left on the shared builder.
					activity.builder
							.setTitle(cn.l11.selnorex.pedometer.activity.R.string.tips);
					activity.builder
							.setMessage(cn.l11.selnorex.pedometer.activity.R.string.setting_failed);
					activity.builder.setPositiveButton(
							activity.getString(android.R.string.ok), null);
					activity.builder.show();
				}
				break;

			// Saves all five inactivity-reminder values without checking arg1 and without closing
			// the Bluetooth service. It then sets tv_save to the edit label and calls
			// setClickAble(false).
			case 4663:
				activity.isAlreadyReturn = true;
				activity.IsSyning = false;
				ConfigHelper.setSharePref(activity, "setting",
						"INACTIVITY_SW_KEY",
						activity.cbx_inactivitysw.isChecked());
				ConfigHelper.setSharePref(activity, "setting",
						"INACTIVITY_INTERVAL_KEY",
						activity.inactivity_interval);
				ConfigHelper.setSharePref(activity, "setting",
						"INACTIVITY_START_KEY",
						activity.inactivity_start);
				ConfigHelper.setSharePref(activity, "setting",
						"INACTIVITY_END_KEY",
						activity.inactivity_end);
				ConfigHelper.setSharePref(activity, "setting",
						"INACTIVITY_WEEKS_KEY",
						activity.inactivity_weeks);
				activity.closeProgressDiag();
				if (activity.builder == null)
					activity.builder = new android.app.AlertDialog.Builder(
							activity);
				activity.builder
						.setTitle(cn.l11.selnorex.pedometer.activity.R.string.tips);
				activity.builder
						.setMessage(cn.l11.selnorex.pedometer.activity.R.string.success);
				activity.builder.setPositiveButton(
						activity.getString(android.R.string.ok), null);
				activity.builder.show();
				activity.tv_save.setText(activity.getResources().getString(
						cn.l11.selnorex.pedometer.activity.R.string.edit));
				activity.setClickAble(false);
				break;

			case 4657:
				if (message.arg1 == activity.Randomcode
						&& !activity.isAlreadyReturn) {
					if (activity.mBluetoothLeService != null)
						activity.mBluetoothLeService.close();
					activity.IsSyning = false;
					activity.isAlreadyReturn = true;
					// Stores the opposite of the checkbox, then sets the switch from that
					// stored value.
					ConfigHelper.setSharePref(activity, "setting",
							"AUTOSLEEP_SW_ITEM_KEY",
							!activity.cbxSleepSW.isChecked());
					// Reading the value back ties the switch to the stored preference. For
					// example, a checked box stores false, and setAutoSleepSw then receives false.
					activity.setAutoSleepSw((Boolean) ConfigHelper.getSharePref(
							activity, "setting", "AUTOSLEEP_SW_ITEM_KEY",
							ConfigHelper.DATA_BOOLEAN));
					activity.closeProgressDiag();
					if (activity.builder == null)
						activity.builder = new android.app.AlertDialog.Builder(
								activity);
					activity.builder
							.setIcon(activity.getResources().getDrawable(
									cn.l11.selnorex.pedometer.activity.R.drawable.ic_launcher));
					activity.builder
							.setTitle(com.tencent.bugly.crashreport.R.string.app_name);
					activity.builder
							.setMessage(cn.l11.selnorex.pedometer.activity.R.string.setting_failed);
					activity.builder.setPositiveButton(
							activity.getString(android.R.string.ok), null);
					activity.builder.show();
				}
				break;

			// Same handling as 4657 under a different code.
			case 4659:
				if (message.arg1 == activity.Randomcode
						&& !activity.isAlreadyReturn) {
					if (activity.mBluetoothLeService != null)
						activity.mBluetoothLeService.close();
					activity.IsSyning = false;
					activity.isAlreadyReturn = true;
					ConfigHelper.setSharePref(activity, "setting",
							"AUTOSLEEP_SW_ITEM_KEY",
							!activity.cbxSleepSW.isChecked());
					activity.setAutoSleepSw((Boolean) ConfigHelper.getSharePref(
							activity, "setting", "AUTOSLEEP_SW_ITEM_KEY",
							ConfigHelper.DATA_BOOLEAN));
					activity.closeProgressDiag();
					if (activity.builder == null)
						activity.builder = new android.app.AlertDialog.Builder(
								activity);
					activity.builder
							.setIcon(activity.getResources().getDrawable(
									cn.l11.selnorex.pedometer.activity.R.drawable.ic_launcher));
					activity.builder
							.setTitle(com.tencent.bugly.crashreport.R.string.app_name);
					activity.builder
							.setMessage(cn.l11.selnorex.pedometer.activity.R.string.setting_failed);
					activity.builder.setPositiveButton(
							activity.getString(android.R.string.ok), null);
					activity.builder.show();
				}
				break;
			// Guarded version of 4645. Unlike most guarded cases, it leaves isAlreadyReturn
			// unchanged, so another matching message runs this path again.
			case 4646:
				if (message.arg1 == activity.Randomcode
						&& !activity.isAlreadyReturn) {
					activity.isSynPushData = false;
					if (activity.gpush_type == 1) {
						activity.tog_callpush
								.setChecked(activity.tog_callpush.isChecked() ? false
										: true);
					} else {
						activity.tog_smspush
								.setChecked(activity.tog_smspush.isChecked() ? false
										: true);
					}
					if (activity.mBluetoothLeService != null)
						activity.mBluetoothLeService.close();
					activity.IsSyning = false;
					activity.isSynTimeFormatSuccess = false;
					activity.closeProgressDiag();
					if (activity.builder == null)
						activity.builder = new android.app.AlertDialog.Builder(
								activity);
					activity.builder
							.setIcon(activity.getResources().getDrawable(
									cn.l11.selnorex.pedometer.activity.R.drawable.ic_launcher));
					activity.builder
							.setTitle(com.tencent.bugly.crashreport.R.string.app_name);
					activity.builder
							.setMessage(cn.l11.selnorex.pedometer.activity.R.string.setting_failed);
					activity.builder.setPositiveButton(
							activity.getString(android.R.string.ok), null);
					activity.builder.show();
				}
				break;

			// Guarded counterpart of 4642. It also leaves isAlreadyReturn unchanged and calls
			// initTimeFormat() after showing the dialog.
			case 4643:
				if (message.arg1 == activity.Randomcode
						&& !activity.isAlreadyReturn) {
					activity.isSynPushData = false;
					if (activity.mBluetoothLeService != null)
						activity.mBluetoothLeService.close();
					activity.IsSyning = false;
					activity.isSynTimeFormatSuccess = false;
					activity.closeProgressDiag();
					if (activity.builder == null)
						activity.builder = new android.app.AlertDialog.Builder(
								activity);
					activity.builder
							.setIcon(activity.getResources().getDrawable(
									cn.l11.selnorex.pedometer.activity.R.drawable.ic_launcher));
					activity.builder
							.setTitle(com.tencent.bugly.crashreport.R.string.app_name);
					activity.builder
							.setMessage(cn.l11.selnorex.pedometer.activity.R.string.setting_failed);
					activity.builder.setPositiveButton(
							activity.getString(android.R.string.ok), null);
					activity.builder.show();
					activity.initTimeFormat();
				}
				break;

			// Disconnects rather than closes the service. The reference is used with no null
			// check, so it must be set whenever this code arrives.
			case 666:
				activity.mBluetoothLeService.disconnect();
				break;

			// Reports failure as a long toast instead of a dialog and changes no sync flags.
			case 1:
				activity.closeProgressDiag();
				Toast.makeText(
						activity,
						activity.getResources().getString(
								cn.l11.selnorex.pedometer.activity.R.string.setting_failed),
						Toast.LENGTH_LONG).show();
				break;

			// Clears the stored binding: the bind id and MAC become empty strings, both version
			// numbers become 0, and the two static binding flags become false. It then opens
			// SelectDeviceActivity and finishes this screen.
			case 0:
				activity.closeProgressDiag();
				PublicData.BindingPedometer = false;
				BluetoothLeService.isBindedBefore = false;
				ConfigHelper.setSharePref(activity, "setting",
						PublicData.CURRENT_BIND_ID_ITEM, "");
				ConfigHelper.setSharePref(activity, "setting",
						"CURRENT_VER_MAJOR_ITEM",
						0);
				ConfigHelper.setSharePref(activity, "setting",
						"CURRENT_VER_MINOR_ITEM",
						0);
				ConfigHelper.setSharePref(activity, "setting", "MAC_KEY", "");
				Toast.makeText(
						activity,
						activity.getResources().getString(
								cn.l11.selnorex.pedometer.activity.R.string.success),
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent(activity,
						SelectDeviceActivity.class);
				activity.startActivity(intent);
				activity.finish();
				break;

			// Java matches case labels by value, so this default placed mid-switch still lets 4673
			// and 4674 reach their own cases. Unlisted codes do nothing.
			default:
				break;

			// Guarded failure that, unlike the others, leaves the Bluetooth service open and
			// IsSyning unchanged.
			case 4673:
				if (message.arg1 == activity.Randomcode
						&& !activity.isAlreadyReturn) {
					activity.isAlreadyReturn = true;
					activity.isSynTimeFormatSuccess = false;
					activity.closeProgressDiag();
					if (activity.builder == null)
						activity.builder = new android.app.AlertDialog.Builder(
								activity);
					// Passes the icon as a resource id rather than a loaded drawable; the builder
					// accepts either form.
					activity.builder
							.setIcon(cn.l11.selnorex.pedometer.activity.R.drawable.ic_launcher);
					activity.builder
							.setTitle(com.tencent.bugly.crashreport.R.string.app_name);
					activity.builder
							.setMessage(cn.l11.selnorex.pedometer.activity.R.string.setting_failed);
					activity.builder.setPositiveButton(
							activity.getString(android.R.string.ok), null);
					activity.builder.show();
				}
				break;

			// Guarded success that closes the service but leaves IsSyning unchanged and writes no
			// preferences.
			case 4674:
				if (message.arg1 == activity.Randomcode
						&& !activity.isAlreadyReturn) {
					if (activity.mBluetoothLeService != null)
						activity.mBluetoothLeService.close();
					activity.isAlreadyReturn = true;
					activity.isSynTimeFormatSuccess = true;
					activity.closeProgressDiag();
					if (activity.builder == null)
						activity.builder = new android.app.AlertDialog.Builder(
								activity);
					activity.builder
							.setIcon(cn.l11.selnorex.pedometer.activity.R.drawable.ic_launcher);
					activity.builder
							.setTitle(com.tencent.bugly.crashreport.R.string.app_name);
					activity.builder
							.setMessage(cn.l11.selnorex.pedometer.activity.R.string.success);
					activity.builder.setPositiveButton(
							activity.getString(android.R.string.ok), null);
					activity.builder.show();
				}
				break;
			}
		}
	}
}
