/*
 * Shows and sends the older band's eight notification switches. Each is_*_on flag mirrors one
 * button, and a real change to a switch sends the bitmap of switches 1 to 7 through
 * OlderBandActivity.send; the save button sends the same bitmap as type 1001. The band's answer
 * arrives in answered, which cancels the 10 s noAnswer timeout and posts 12839 or 12838 with the
 * request's Randomcode to NotificationHandler. A timeout posts 12838 through CloseProgressDiag.
 * needHandler is cleared while the stored values load, so loading sends nothing.
 */
package cn.selnorex.pedometer.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import apps.utils.ConfigHelper;
import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.service.BluetoothLeService;

/**
 * The older bands' notification switches (all, call, missed call, SMS, email, social, calendar,
 * anti-lost). A switch the user turns goes to the band at once (curSynType 0 all, 1-7 one);
 * tv_save sends them all (1001). NotificationHandler stores or turns back on the answer;
 * CloseProgressRunnable ends a sync that got none.
 */
public class NotificationActivity extends OlderBandActivity {
    /**
     * Stored keys in switch order: index i belongs to buttons[i] and to type i in setOn and isOn,
     * with 0 the all switch.
     */
    private static final String[] KEYS = {"NOTI_ALLSW_ITEM_KEY", "NOTI_CALLSW_ITEM_KEY", "NOTI_MISCALLSW_ITEM_KEY",
            "NOTI_SMSSW_ITEM_KEY", "NOTI_EMAILSW_ITEM_KEY", "NOTI_SOCSW_ITEM_KEY", "NOTI_CALSW_ITEM_KEY", "NOTI_ANTILOST_SW_ITEM_KEY"};

    /**
     * The type of the last sync: 0 to 7 for a switch, or 1001 for the save button. It is static,
     * so it outlives this screen.
     */
    static int curSynType;

    /**
     * needHandler gates switched: while it is false, a turned button neither spreads the all
     * switch nor starts a sync.
     */
    boolean isResultFlag, isSynUpload, isSynTimeFormatSuccess, needHandler = true;
    boolean is_all_on, is_call_on, is_miscall_on, is_sms_on, is_email_on, is_soc_on, is_cal_on, is_antilost_on;
    int conut;
    String deviceType;
    List leafs = new ArrayList();
    AlertDialog.Builder builder;
    TextView tv_save;
    View showProgressBar;
    CompoundButton noti_all_btn, noti_call_btn, noti_missed_btn, noti_sms_btn, noti_email_btn, noti_soc_btn, noti_cal_btn, noti_anti_btn;
    private CompoundButton[] buttons;
    private final NotificationHandler mHandler = new NotificationHandler(this);
    private final CloseProgressRunnable noAnswer = new CloseProgressRunnable(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        deviceType = (String) ConfigHelper.getSharePref(this, "setting", "CURRENT_BIND_DEVICE_ITEM", ConfigHelper.DATA_STRING);
        tv_save = findViewById(R.id.tv_save);
        showProgressBar = findViewById(R.id.showProgressBar);
        buttons = new CompoundButton[]{noti_all_btn = findViewById(R.id.noti_all_btn), noti_call_btn = findViewById(R.id.noti_call_btn),
                noti_missed_btn = findViewById(R.id.noti_missed_btn), noti_sms_btn = findViewById(R.id.noti_sms_btn),
                noti_email_btn = findViewById(R.id.noti_email_btn), noti_soc_btn = findViewById(R.id.noti_soc_btn),
                noti_cal_btn = findViewById(R.id.noti_cal_btn), noti_anti_btn = findViewById(R.id.noti_anti_btn)};
        setNotificationShow();
        for (int i = 0; i < buttons.length; i++) {
            final int type = i;
            // type is a fresh copy of i on each pass, so each listener keeps its own index.
            buttons[i].setOnCheckedChangeListener((button, on) -> switched(type, on));
        }
        tv_save.setOnClickListener(v -> sync(1001));
    }

    /** The switches as stored. */
    void setNotificationShow() {
        // setChecked fires the listener only on a real change, and with needHandler false switched
        // only records the flag. The setOn call below also covers buttons whose check did not
        // change.
        needHandler = false;
        for (int i = 0; i < buttons.length; i++) {
            boolean on = (Boolean) ConfigHelper.getSharePref(this, "setting", KEYS[i], ConfigHelper.DATA_BOOLEAN);
            buttons[i].setChecked(on);
            setOn(i, on);
        }
        needHandler = true;
    }

    /** The sync got no answer: turned back as on a refusal. */
    void CloseProgressDiag() {
        closeProgressDiag();
        if (!isAlreadyReturn) {
            mHandler.obtainMessage(12838, Randomcode, 0).sendToTarget();
        }
    }

    /** A switch turned; the handler's own turns (needHandler false) and no-change sets send nothing. */
    private void switched(int type, boolean on) {
        // Turning the all switch sets flags 1 to 7 to the same value before the send, so the
        // bitmap carries the change.
        if (type == 0 && needHandler) {
            for (int i = 1; i < buttons.length; i++) {
                setOn(i, on);
            }
        }
        // setOn returns the old flag, so a sync follows only an actual change: turning call on
        // while is_call_on is already true sends nothing.
        if (setOn(type, on) != on && needHandler) {
            sync(type);
        }
    }

    private void sync(int type) {
        curSynType = type;
        tv_save.setVisibility(View.GONE);
        showProgressBar.setVisibility(View.VISIBLE);
        int bits = 0;
        // Switch i sets bit i-1, and the all switch is not sent. Call and SMS on with the rest off
        // gives 1 | 4 = 5; all seven on gives 127.
        for (int i = 1; i < buttons.length; i++) {
            bits |= isOn(i) ? 1 << (i - 1) : 0;
        }
        send(BluetoothLeService.SET_NOTIFICATIONS, bits);
        // noAnswer runs after NO_ANSWER_MS (10 s) unless answered removes it first.
        mHandler.postDelayed(noAnswer, NO_ANSWER_MS);
    }

    @Override
    void answered(int rc) {
        // The timeout is removed first, so it does not also run for a request that got this
        // answer.
        mHandler.removeCallbacks(noAnswer);
        mHandler.obtainMessage(rc == 0 ? 12839 : 12838, Randomcode, 0).sendToTarget();
    }

    private boolean isOn(int type) {
        // Built on each call from the current fields, so it is a snapshot in type order.
        boolean[] on = {is_all_on, is_call_on, is_miscall_on, is_sms_on, is_email_on, is_soc_on, is_cal_on, is_antilost_on};
        return on[type];
    }

    /** Sets the switch's flag; returns its former value. */
    private boolean setOn(int type, boolean on) {
        boolean was = isOn(type);
        switch (type) {
            case 0: is_all_on = on; break;
            case 1: is_call_on = on; break;
            case 2: is_miscall_on = on; break;
            case 3: is_sms_on = on; break;
            case 4: is_email_on = on; break;
            case 5: is_soc_on = on; break;
            case 6: is_cal_on = on; break;
            // default takes type 7, the anti-lost switch; any other type outside 0 to 6 also lands
            // here.
            default: is_antilost_on = on;
        }
        return was;
    }
}
