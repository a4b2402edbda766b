/*
 * Screen for the watch's vibration strength, shown on one seek bar. On open it fills the bar from
 * the stored pref and then asks the watch for its own value. Save sends the bar's progress. The
 * base class then calls showWatch, store or showStored, depending on how the watch answers.
 */
package cn.selnorex.pedometer.activity;

import android.os.Bundle;
import android.widget.SeekBar;

import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.protocol.AboutSetting.VibrationIntensionSetting;
import cn.selnorex.pedometer.protocol.GlobalVar;

/**
 * The watch's vibration strength (0x10).
 */
public class VibrationActivity extends WatchSettingsActivity {
    private SeekBar sb_vibration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vibration);
        sb_vibration = findViewById(R.id.sb_vibration);
        showStored();
        findViewById(R.id.tv_save).setOnClickListener(
                v -> send(new VibrationIntensionSetting(this, 1, sb_vibration.getProgress()), new VibrationCloseProgressRunnable(this)));
        // This send runs on every open and fetches the watch's own value. Its answer lands in
        // showWatch; if none comes before the timeout, the stored value stays.
        send(new VibrationIntensionSetting(this, 1, (byte) 0), new VibrationCloseProgressRunnable(this));
    }

    @Override
    void showStored() {
        sb_vibration.setProgress(number("VIBRATION_KEY", 0));
    }

    @Override
    void showWatch() {
        sb_vibration.setProgress(GlobalVar.vibration);
    }

    @Override
    void store() {
        put("VIBRATION_KEY", sb_vibration.getProgress());
    }
}
