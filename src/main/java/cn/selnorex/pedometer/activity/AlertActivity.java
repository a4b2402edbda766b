package cn.selnorex.pedometer.activity;

import android.os.Bundle;

import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.protocol.AboutSetting.Inactivity;
import cn.selnorex.pedometer.protocol.GlobalVar;
import cn.selnorex.pedometer.protocol.ParseUtil;

/**
 * The watch's sedentary (inactivity) reminder: switch, interval, hours and days (0x5E); the step
 * threshold is sent back as the watch gave it.
 */
public class AlertActivity extends WatchSettingsActivity {
    private InactivityInputs inactivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        inactivity = new InactivityInputs(this);
        showStored();
        findViewById(R.id.tv_save).setOnClickListener(v -> {
            try {
                int start = inactivity.start(), end = inactivity.end();
                byte alertOn = (byte) ((inactivity.sw.isChecked() ? 0x80 : 0) | inactivity.weeks());
                send(new Inactivity(this, 8, alertOn, inactivity.interval(), start / 60, start % 60, end / 60, end % 60,
                        ParseUtil.intToByteArray((int) GlobalVar.stepsInactivity, 2)), new AlertActivityRunner(this));
            } catch (NumberFormatException e) {
                dialog(R.string.setting_failed);
            }
        });
        send(new Inactivity(this, 1, 0), new AlertActivityRunner(this));
    }

    @Override
    void showStored() {
        inactivity.show(flag("INACTIVITY_SW_KEY"), number("INACTIVITY_INTERVAL_KEY", 60), number("INACTIVITY_START_KEY", 9 * 60),
                number("INACTIVITY_END_KEY", 18 * 60), number("INACTIVITY_WEEKS_KEY", 0x7C));
    }

    @Override
    void showWatch() {
        inactivity.show(GlobalVar.onInactivity, GlobalVar.intervalInactivity, GlobalVar.startInactivity,
                GlobalVar.endInactivity, Integer.parseInt(GlobalVar.weekInactivity, 2));
    }

    @Override
    void store() {
        put("INACTIVITY_SW_KEY", inactivity.sw.isChecked());
        put("INACTIVITY_INTERVAL_KEY", inactivity.interval());
        put("INACTIVITY_START_KEY", inactivity.start());
        put("INACTIVITY_END_KEY", inactivity.end());
        put("INACTIVITY_WEEKS_KEY", inactivity.weeks());
    }
}
