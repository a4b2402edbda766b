/*
 * Edits the watch's seven single notification switches plus an all switch that is checked exactly
 * when every single is. Opening the screen shows the stored values and sends a SwitchSetting
 * request with 1. tv_save packs the singles together with GlobalVar's other switches into two
 * bytes and sends them under a fresh Randomcode. The WatchSettingsActivity callbacks then either
 * show the stored or watch values, or post 12839 or 12838 to the handler. On 12839 the handler
 * saves the switches; on 12838 it restores the stored ones.
 */
package cn.selnorex.pedometer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Random;

import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.protocol.AboutState.SwitchSetting;
import cn.selnorex.pedometer.protocol.GlobalVar;

/**
 * The notification switches of a TX_81 / VIBE watch, part of its switch bitmap (0x90); tv_save
 * sends them with the watch's other switches as it gave them. The answer reaches
 * NotificationL38iActivityHandler as 12839 (taken) or 12838 (refused).
 */
public class NotificationL38iActivity extends WatchSettingsActivity {
    private static final String[] KEYS = {"NOTI_CALLSW_ITEM_KEY", "NOTI_MISCALLSW_ITEM_KEY", "NOTI_SMSSW_ITEM_KEY",
            "NOTI_EMAILSW_ITEM_KEY", "NOTI_SOCSW_ITEM_KEY", "NOTI_CALSW_ITEM_KEY", "NOTI_ANTILOST_SW_ITEM_KEY"};

    /**
     * Drawn anew by each sync; the handler drops any reply whose arg1 differs from it.
     */
    int Randomcode;
    TextView tv_save;
    View showProgressBar;
    private CompoundButton noti_all_btn;
    /** call, missed call, SMS, email, social, calendar, anti-lost */
    private CompoundButton[] singles;
    private final NotificationL38iActivityHandler mHandler = new NotificationL38iActivityHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        tv_save = findViewById(R.id.tv_save);
        showProgressBar = findViewById(R.id.showProgressBar);
        noti_all_btn = findViewById(R.id.noti_all_btn);
        singles = new CompoundButton[]{findViewById(R.id.noti_call_btn), findViewById(R.id.noti_missed_btn),
                findViewById(R.id.noti_sms_btn), findViewById(R.id.noti_email_btn), findViewById(R.id.noti_soc_btn),
                findViewById(R.id.noti_cal_btn), findViewById(R.id.noti_anti_btn)};
        setNotificationShow();
        // These are click listeners, not change listeners, so the programmatic setChecked calls
        // here and in setAllBtn do not trigger each other.
        noti_all_btn.setOnClickListener(v -> {
            for (CompoundButton single : singles) {
                single.setChecked(noti_all_btn.isChecked());
            }
        });
        for (CompoundButton single : singles) {
            // After a single is clicked, the all switch follows it: it stays checked only while
            // every single is checked.
            single.setOnClickListener(v -> setAllBtn());
        }
        tv_save.setOnClickListener(v -> sync());
        send(new SwitchSetting(this, 1, 0), new NotificationL38iCloseProgressRunnable(this));
    }

    /** The switches as stored. */
    void setNotificationShow() {
        for (int i = 0; i < singles.length; i++) {
            singles[i].setChecked(flag(KEYS[i]));
        }
        setAllBtn();
    }

    void setAllBtn() {
        boolean all = true;
        for (CompoundButton single : singles) {
            all &= single.isChecked();
        }
        noti_all_btn.setChecked(all);
    }

    /** Stores the switches; withAll also NOTI_ALLSW_ITEM_KEY. */
    void saveNotification(boolean withAll) {
        // all starts true and is ANDed with each switch, so the master key is true only when all
        // seven are on.
        boolean all = true;
        for (int i = 0; i < singles.length; i++) {
            put(KEYS[i], singles[i].isChecked());
            all &= singles[i].isChecked();
        }
        if (withAll) {
            put("NOTI_ALLSW_ITEM_KEY", all);
        }
    }

    void closeProgressDiag() {
        endProgress();
        tv_save.setVisibility(View.VISIBLE);
        showProgressBar.setVisibility(View.GONE);
    }

    private void sync() {
        Randomcode = new Random().nextInt();
        tv_save.setVisibility(View.GONE);
        showProgressBar.setVisibility(View.VISIBLE);
        boolean[] on = new boolean[singles.length];
        for (int i = 0; i < on.length; i++) {
            on[i] = singles[i].isChecked();
        }
        // on[] is in KEYS order (0 call, 1 missed, 2 SMS, 3 email, 4 social, 5 calendar, 6
        // anti-lost), and bits puts its first argument in bit 0. In b0, anti-lost is bit 0, call
        // bit 4, missed bit 5, SMS bit 6 and social bit 7. For example, only call and SMS on, with
        // GlobalVar's switches off, gives 0x50.
        int b0 = bits(on[6], GlobalVar.autoSyncSwitch, GlobalVar.sleepSwitch, GlobalVar.sleepStateSwitch, on[0], on[1], on[2], on[4]);
        // In b1, email is bit 0 and calendar bit 1, followed by the sedentary, low-power,
        // second-remind, ring and quick-view switches in bits 2 to 6. Only email on gives 1.
        int b1 = bits(on[3], on[5], GlobalVar.sedentarySwitch, GlobalVar.lowPowerSwitch, GlobalVar.secondRemindSwitch,
                GlobalVar.ringSwitch, GlobalVar.quickViewSwitch);
        // The (byte) casts keep the low eight bits, so a b0 of 0x90 goes out as the byte -112 with
        // the same bits.
        send(new SwitchSetting(this, 3, (byte) 0, (byte) b0, (byte) b1), new NotificationL38iCloseProgressRunnable(this));
    }

    /** Bit i of the result is flag i. */
    private static int bits(boolean... flags) {
        int bits = 0;
        for (int i = 0; i < flags.length; i++) {
            // Flag i becomes bit i: bits(true, false, true) gives 1 | 4 = 5.
            bits |= flags[i] ? 1 << i : 0;
        }
        return bits;
    }

    @Override
    void showStored() {
        setNotificationShow();
    }

    @Override
    void showWatch() {
        // GlobalVar holds the switches the watch last reported, listed here in the same order as
        // singles.
        boolean[] on = {GlobalVar.incomePhoneSwitch, GlobalVar.missPhoneSwitch, GlobalVar.smsSwitch, GlobalVar.mailSwitch,
                GlobalVar.socialSwitch, GlobalVar.calendarSwitch, GlobalVar.antiLostSwitch};
        for (int i = 0; i < singles.length; i++) {
            singles[i].setChecked(on[i]);
        }
        setAllBtn();
    }

    @Override
    void changed() {
        // This only posts the message; the handler closes the progress and saves, provided
        // Randomcode still matches.
        mHandler.obtainMessage(12839, Randomcode, 0).sendToTarget();
    }

    @Override
    void refused() {
        // The progress is closed here; the handler then restores the stored switches and shows the
        // failure dialog.
        closeProgressDiag();
        mHandler.obtainMessage(12838, Randomcode, 0).sendToTarget();
    }
}
