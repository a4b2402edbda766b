/*
 * Watch-face screen of seven toggles, the first seven children of ll_face_formats. Save packs the
 * toggles into bytes and sends them as one change, while open sends a query whose answer fills the
 * toggles from GlobalVar. The base class runs the send and answer cycle and calls back showWatch,
 * store or showStored.
 */
package cn.selnorex.pedometer.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.protocol.AboutSetting.TimeOrder;
import cn.selnorex.pedometer.protocol.GlobalVar;

/**
 * What the watch's face shows (0x05): date, time, battery, lunar date, screen, heart rate, user
 * name, each on or off; stored as bits 0-6 of WATCH_FACE_KEY.
 */
public class WachFaceActivity extends WatchSettingsActivity {
    private ViewGroup ll_face_formats;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_face);
        ll_face_formats = findViewById(R.id.ll_face_formats);
        showStored();
        findViewById(R.id.tv_save).setOnClickListener(v -> {
            // Eight bytes go out but only seven toggles exist, so f[7] is always 0.
            byte[] f = new byte[8];
            for (int i = 0; i < 7; i++) {
                f[i] = (byte) (format(i).isChecked() ? 1 : 0);
            }
            send(new TimeOrder(this, 8, f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7]), new WachFaceCloseProgressRunnable(this));
        });
        send(new TimeOrder(this, 1, 0), new WachFaceCloseProgressRunnable(this));
    }

    /**
     * Called by WachFaceCloseProgressRunnable when the no-answer timeout fires. endProgress then
     * restores the toggles from prefs.
     */
    void closeProgressDiag() {
        endProgress();
    }

    @Override
    void showStored() {
        int bits = number("WATCH_FACE_KEY", 0);
        for (int i = 0; i < 7; i++) {
            // Example: stored bits 5 (binary 101) checks the date and battery toggles and clears
            // the other five.
            format(i).setChecked((bits & 1 << i) != 0);
        }
    }

    @Override
    void showWatch() {
        int[] f = {GlobalVar.dateFormat, GlobalVar.timeFormat, GlobalVar.batteryFormat, GlobalVar.lunarFormat,
                GlobalVar.screenFormat, GlobalVar.heartRateFormat, GlobalVar.userNameFormat};
        for (int i = 0; i < 7; i++) {
            // A nonzero GlobalVar value means the toggle is on; the array order must match the
            // children's order.
            format(i).setChecked(f[i] != 0);
        }
    }

    @Override
    void store() {
        int bits = 0;
        for (int i = 0; i < 7; i++) {
            // Example: only time and heart rate checked gives 2 + 32 = 34.
            bits |= format(i).isChecked() ? 1 << i : 0;
        }
        put("WATCH_FACE_KEY", bits);
    }

    /**
     * Assumes the layout's first seven children are the toggles, in order. Another view type there
     * makes the cast throw ClassCastException.
     */
    private CompoundButton format(int i) {
        return (CompoundButton) ll_face_formats.getChildAt(i);
    }
}
