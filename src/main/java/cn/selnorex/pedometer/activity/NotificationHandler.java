/*
 * Applies the device's answer to a notification-settings change in NotificationActivity, but only
 * while mIsBind is set. Code 12839 accepts the change: it ends the sync state on screen and saves
 * the switch flags chosen by the static curSynType to the "setting" preferences. Type 1001 also
 * shows a success dialog. Code 12838 rejects the change: it ends the sync state and flips the
 * changed switch back while needHandler is held false. Both paths act once per request, by
 * matching arg1 to Randomcode and then setting isAlreadyReturn.
 */
package cn.selnorex.pedometer.activity;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import apps.utils.ConfigHelper;
import apps.utils.Logger;

import cn.l11.selnorex.pedometer.activity.R;

/**
 * Built with the implicit no-argument Handler constructor, it runs on the constructing thread's
 * Looper; the view calls here depend on that being the UI thread.
 */
class NotificationHandler extends Handler {

    final NotificationActivity activity;

    public void handleMessage(Message message) {
        // Messages that arrive while mIsBind is false are dropped without any state change.
        if (activity.mIsBind) {

            // The default label is listed first, but it still catches only codes that have no case
            // of their own.
            switch (message.what)
            {
            default:
                break;
                case 12839:
                    // device confirmed the settings: persist them
                    activity.isResultFlag = true;
                    activity.isSynUpload = true;
                    Logger.e("NotificationActivity", "msg.arg1=" + message.arg1);
                    Logger.e("NotificationActivity", "Randomcode" + activity.Randomcode);
                    Logger.e("NotificationActivity", "isAlreadyReturn" + activity.isAlreadyReturn);
                    // A reply counts only if its arg1 echoes the activity's current Randomcode and
                    // no reply has been handled yet; for example, Randomcode 7 with arg1 5 is
                    // ignored.
                    if (message.arg1 == activity.Randomcode && !activity.isAlreadyReturn)
                    {
                        // The Bluetooth service is closed only if it exists; a null service is
                        // skipped.
                        if (activity.mBluetoothLeService != null)
                        {
                            activity.mBluetoothLeService.close();
                        }
                        // Setting isAlreadyReturn here sends any later reply with the same code to
                        // the return in the else branch.
                        activity.isAlreadyReturn = true;
                        activity.IsSyning = false;
                        activity.isSynTimeFormatSuccess = true;
                        activity.closeProgressDiag();
                        activity.tv_save.setVisibility(View.VISIBLE);
                        activity.showProgressBar.setVisibility(View.GONE);
                        // conut is reset to 0 on success only; the rejection path leaves it as it
                        // is.
                        activity.conut = 0;
                        // leafs is cleared only for TX_81 and VIBE devices.
                        if (activity.deviceType.equals("TX_81") || activity.deviceType.equals("VIBE"))
                        {
                            activity.leafs.clear();
                        }
                        Logger.e("NotificationActivity", "curSynType=" + NotificationActivity.curSynType);
                        // curSynType is a static field, so its value is shared across every
                        // NotificationActivity instance.
                        switch (NotificationActivity.curSynType)
                        {
                        default:
                            return;

                        // Type 0 handles the all switch.
                        case 0: 
                            // is_all_on becomes true only when all seven single flags are true.
                            // Otherwise it keeps its previous value, unlike the 1001 path, which
                            // can also set it false.
                            if (activity.is_call_on && activity.is_miscall_on && activity.is_sms_on && activity.is_email_on && activity.is_soc_on && activity.is_cal_on && activity.is_antilost_on)
                            {
                                activity.is_all_on = true;
                                Logger.i("", "noti_all_btn=----------------");
                                activity.noti_all_btn.setChecked(activity.is_all_on);
                            }
                            // All eight switch flags are written to the "setting" preferences, not
                            // just the all flag.
                            ConfigHelper.setSharePref(activity, "setting", "NOTI_ALLSW_ITEM_KEY", activity.is_all_on);
                            ConfigHelper.setSharePref(activity, "setting", "NOTI_CALLSW_ITEM_KEY", activity.is_call_on);
                            ConfigHelper.setSharePref(activity, "setting", "NOTI_MISCALLSW_ITEM_KEY", activity.is_miscall_on);
                            ConfigHelper.setSharePref(activity, "setting", "NOTI_SMSSW_ITEM_KEY", activity.is_sms_on);
                            ConfigHelper.setSharePref(activity, "setting", "NOTI_EMAILSW_ITEM_KEY", activity.is_email_on);
                            ConfigHelper.setSharePref(activity, "setting", "NOTI_SOCSW_ITEM_KEY", activity.is_soc_on);
                            ConfigHelper.setSharePref(activity, "setting", "NOTI_CALSW_ITEM_KEY", activity.is_cal_on);
                            ConfigHelper.setSharePref(activity, "setting", "NOTI_ANTILOST_SW_ITEM_KEY", activity.is_antilost_on);
                            Logger.i("", "noti_all_btn=----------------");
                            // Each single button is then set to match the all button; for example,
                            // an unchecked all button turns every single button off.
                            activity.noti_call_btn.setChecked(activity.noti_all_btn.isChecked());
                            activity.noti_missed_btn.setChecked(activity.noti_all_btn.isChecked());
                            activity.noti_sms_btn.setChecked(activity.noti_all_btn.isChecked());
                            activity.noti_email_btn.setChecked(activity.noti_all_btn.isChecked());
                            activity.noti_soc_btn.setChecked(activity.noti_all_btn.isChecked());
                            activity.noti_cal_btn.setChecked(activity.noti_all_btn.isChecked());
                            activity.noti_anti_btn.setChecked(activity.noti_all_btn.isChecked());
                            return;

                        // Types 1 to 7 each save only the flag for their own switch and return
                        // without a dialog.
                        case 1:
                            ConfigHelper.setSharePref(activity, "setting", "NOTI_CALLSW_ITEM_KEY", activity.is_call_on);
                            return;

                        case 2:
                            ConfigHelper.setSharePref(activity, "setting", "NOTI_MISCALLSW_ITEM_KEY", activity.is_miscall_on);
                            return;

                        case 3:
                            ConfigHelper.setSharePref(activity, "setting", "NOTI_SMSSW_ITEM_KEY", activity.is_sms_on);
                            return;

                        case 4:
                            ConfigHelper.setSharePref(activity, "setting", "NOTI_EMAILSW_ITEM_KEY", activity.is_email_on);
                            return;

                        case 5:
                            ConfigHelper.setSharePref(activity, "setting", "NOTI_SOCSW_ITEM_KEY", activity.is_soc_on);
                            return;

                        case 6:
                            ConfigHelper.setSharePref(activity, "setting", "NOTI_CALSW_ITEM_KEY", activity.is_cal_on);
                            return;

                        case 7:
                            ConfigHelper.setSharePref(activity, "setting", "NOTI_ANTILOST_SW_ITEM_KEY", activity.is_antilost_on);
                            return;

                        // Type 1001 leaves the switch and goes on to the full save and success
                        // dialog below.
                        case 1001: 
                            Logger.e("NotificationActivity", "+++1001");
                            break;
                        }
                        // Here is_all_on is recomputed both ways: all seven true gives true, and
                        // one false, such as is_sms_on, gives false.
                        if (activity.is_call_on && activity.is_miscall_on && activity.is_sms_on && activity.is_email_on && activity.is_soc_on && activity.is_cal_on && activity.is_antilost_on)
                        {
                            activity.is_all_on = true;
                        } else
                        {
                            activity.is_all_on = false;
                        }
                        Logger.d("NotificationActivity", "getNOtiBytes  original data :" + activity.is_call_on + activity.is_miscall_on + activity.is_sms_on + activity.is_email_on + activity.is_soc_on + activity.is_cal_on + activity.is_antilost_on);
                        // The progress dialog is closed a second time before the success dialog is
                        // built.
                        activity.closeProgressDiag();
                        // A new builder is stored on the activity each time; its OK button is
                        // given a null listener.
                        activity.builder = new AlertDialog.Builder(activity);
                        activity.builder.setIcon(R.drawable.ic_launcher);
                        activity.builder.setTitle(com.tencent.bugly.crashreport.R.string.app_name);
                        activity.builder.setMessage(R.string.success);
                        activity.builder.setPositiveButton(activity.getString(android.R.string.ok), null);
                        activity.builder.show();
                        // Flags are saved after the dialog is shown, using the is_all_on just
                        // recomputed.
                        ConfigHelper.setSharePref(activity, "setting", "NOTI_ALLSW_ITEM_KEY", activity.is_all_on);
                        ConfigHelper.setSharePref(activity, "setting", "NOTI_CALLSW_ITEM_KEY", activity.is_call_on);
                        ConfigHelper.setSharePref(activity, "setting", "NOTI_MISCALLSW_ITEM_KEY", activity.is_miscall_on);
                        ConfigHelper.setSharePref(activity, "setting", "NOTI_SMSSW_ITEM_KEY", activity.is_sms_on);
                        ConfigHelper.setSharePref(activity, "setting", "NOTI_EMAILSW_ITEM_KEY", activity.is_email_on);
                        ConfigHelper.setSharePref(activity, "setting", "NOTI_SOCSW_ITEM_KEY", activity.is_soc_on);
                        ConfigHelper.setSharePref(activity, "setting", "NOTI_CALSW_ITEM_KEY", activity.is_cal_on);
                        ConfigHelper.setSharePref(activity, "setting", "NOTI_ANTILOST_SW_ITEM_KEY", activity.is_antilost_on);
                        // setNotificationShow runs last, after every flag is saved.
                        activity.setNotificationShow();
                        return;
                    } else
                    {
                        // Replies for another Randomcode, or replies after one was handled, end
                        // here having set only the two flags above.
                        return;
                    }

                case 12838: 
                    // device rejected the settings: revert the switches without triggering their listeners
                    activity.isResultFlag = true;
                    activity.isSynUpload = true;
                    // The same Randomcode match and once-only check as the success path guard the
                    // revert.
                    if (message.arg1 != activity.Randomcode || activity.isAlreadyReturn)
                    {
                        return;
                    }
                    activity.isAlreadyReturn = true;
                    activity.IsSyning = false;
                    // isSynTimeFormatSuccess is set false here, the reverse of the success path.
                    activity.isSynTimeFormatSuccess = false;
                    activity.closeProgressDiag();
                    activity.tv_save.setVisibility(View.VISIBLE);
                    activity.showProgressBar.setVisibility(View.GONE);
                    // Types outside 0 to 7, 1001 included, stop after the sync state is reset,
                    // with no switch flipped.
                    switch (NotificationActivity.curSynType)
                    {
                    default:
                        return;

                    case 0:
                        // needHandler is false only during each programmatic setChecked and is set
                        // back to true right after it.
                        activity.needHandler = false;
                        Logger.i("", "noti_all_btn=----------------");
                        // The all switch flips back; the single switches and their flags return
                        // to the states stored when the device last took them.
                        activity.noti_all_btn.setChecked(!activity.noti_all_btn.isChecked());
                        // setNotificationShow runs while needHandler is still false.
                        activity.setNotificationShow();
                        activity.needHandler = true;
                        return;

                    // Types 1 to 6 each flip back only their own switch.
                    case 1:
                        activity.needHandler = false;
                        activity.noti_call_btn.setChecked(!activity.noti_call_btn.isChecked());
                        activity.needHandler = true;
                        return;

                    case 2:
                        activity.needHandler = false;
                        activity.noti_missed_btn.setChecked(!activity.noti_missed_btn.isChecked());
                        activity.needHandler = true;
                        return;

                    case 3:
                        activity.needHandler = false;
                        activity.noti_sms_btn.setChecked(!activity.noti_sms_btn.isChecked());
                        activity.needHandler = true;
                        return;

                    case 4:
                        activity.needHandler = false;
                        activity.noti_email_btn.setChecked(!activity.noti_email_btn.isChecked());
                        activity.needHandler = true;
                        return;

                    case 5:
                        activity.needHandler = false;
                        activity.noti_soc_btn.setChecked(!activity.noti_soc_btn.isChecked());
                        activity.needHandler = true;
                        return;

                    case 6:
                        activity.needHandler = false;
                        activity.noti_cal_btn.setChecked(!activity.noti_cal_btn.isChecked());
                        activity.needHandler = true;
                        return;

                    // Type 7 breaks out to the shared tail below, which flips noti_anti_btn.
                    case 7:
                        break;
                    }
                    activity.needHandler = false;
                    activity.noti_anti_btn.setChecked(!activity.noti_anti_btn.isChecked());
                    activity.needHandler = true;
                    return;
            }
        }
    }

    NotificationHandler(NotificationActivity notificationactivity) {
        activity = notificationactivity;
    }
}
