/*
 * Edits three heart-rate settings of the watch on top of WatchSettingsActivity. showStored fills
 * the inputs from preferences, with defaults of 180 and 10 and the auto flag; showWatch fills them
 * from GlobalVar; store writes the inputs back to preferences. When each runs is up to the base
 * class. On open, a HeartAstrictSetting built with 1 and a zero byte is sent, and Save sends one
 * built with 3 and the three input values.
 */
package cn.selnorex.pedometer.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.protocol.AboutSetting.HeartAstrictSetting;
import cn.selnorex.pedometer.protocol.GlobalVar;

/**
 * The watch's heart-rate limit, measuring interval (minutes) and automatic measuring (0x5D).
 */
public class HeartRateActivity extends WatchSettingsActivity {
    private EditText et_heart_limit, et_heart_interval;
    private CompoundButton cb_heart_auto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heart_rate);
        et_heart_limit = findViewById(R.id.et_heart_limit);
        et_heart_interval = findViewById(R.id.et_heart_interval);
        cb_heart_auto = findViewById(R.id.cb_heart_auto);
        // The stored values show first, before anything comes back from the watch.
        showStored();
        findViewById(R.id.tv_save).setOnClickListener(v -> {
            try {
                // The byte cast keeps only the low 8 bits, so 200 is sent as the bit pattern 0xC8,
                // which is -56 as a signed byte.
                send(new HeartAstrictSetting(this, 3, (byte) value(et_heart_limit), (byte) value(et_heart_interval),
                        (byte) (cb_heart_auto.isChecked() ? 1 : 0)), new HeartRateCloseProgressRunnable(this));
            } catch (NumberFormatException e) {
                // When an input cannot be read as a number, nothing is sent and only the failure
                // dialog shows.
                dialog(R.string.setting_failed);
            }
        });
        // Both sends pass a HeartRateCloseProgressRunnable, which calls CloseProgressDiag.
        send(new HeartAstrictSetting(this, 1, (byte) 0), new HeartRateCloseProgressRunnable(this));
    }

    @Override
    void showStored() {
        show(number("HEART_RATE_LIMIT_KEY", 180), number("HEART_RATE_INTERVAL_KEY", 10), flag("HEART_RATE_AUTO_KEY"));
    }

    @Override
    void showWatch() {
        // Any non-zero autoHeart checks the box.
        show(GlobalVar.topHeart, GlobalVar.insertingHeart, GlobalVar.autoHeart != 0);
    }

    @Override
    void store() {
        put("HEART_RATE_LIMIT_KEY", value(et_heart_limit));
        put("HEART_RATE_INTERVAL_KEY", value(et_heart_interval));
        put("HEART_RATE_AUTO_KEY", cb_heart_auto.isChecked());
    }

    private void show(int limit, int interval, boolean auto) {
        et_heart_limit.setText(String.valueOf(limit));
        et_heart_interval.setText(String.valueOf(interval));
        cb_heart_auto.setChecked(auto);
    }
}
