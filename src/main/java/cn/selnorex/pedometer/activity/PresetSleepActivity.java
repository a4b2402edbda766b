/*
 * Edits the watch's bed time, awake time and sleep remind cycle through two 24-hour pickers and a
 * number field. On open it shows the stored values and sends an AutoSleep request with 1.
 * showWatch and showStored, the WatchSettingsActivity overrides, both fill the same fields through
 * show, and store saves them. Save sends AutoSleep with 5 and the five values as bytes.
 */
package cn.selnorex.pedometer.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TimePicker;

import cn.l11.selnorex.pedometer.activity.R;
import cn.selnorex.pedometer.protocol.AboutSportSleep.AutoSleep;
import cn.selnorex.pedometer.protocol.GlobalVar;

/**
 * The watch's sleep window (bed and awake time) and its sleep remind cycle (0x58).
 */
public class PresetSleepActivity extends WatchSettingsActivity {
    private TimePicker tp_bed, tp_awake;
    private EditText et_sleep_cycle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preset_sleep);
        tp_bed = findViewById(R.id.tp_bed);
        tp_awake = findViewById(R.id.tp_awake);
        et_sleep_cycle = findViewById(R.id.et_sleep_cycle);
        tp_bed.setIs24HourView(true);
        tp_awake.setIs24HourView(true);
        showStored();
        findViewById(R.id.tv_save).setOnClickListener(v -> {
            try {
                // Picker hours and minutes fit in a byte. The cycle is cast too, so 200 would go
                // out as -56, keeping the same low eight bits.
                send(new AutoSleep(this, 5, tp_bed.getCurrentHour().byteValue(), tp_bed.getCurrentMinute().byteValue(),
                        tp_awake.getCurrentHour().byteValue(), tp_awake.getCurrentMinute().byteValue(),
                        (byte) value(et_sleep_cycle)), new PresetSleepCloseProgressRunnable(this));
            } catch (NumberFormatException e) {
                // If the cycle is not a number, value throws NumberFormatException before send is
                // reached, so nothing is sent and setting_failed is shown.
                dialog(R.string.setting_failed);
            }
        });
        send(new AutoSleep(this, 1, 0), new PresetSleepCloseProgressRunnable(this));
    }

    @Override
    void showStored() {
        // The defaults passed to number are a 22:00 bed time, a 07:00 awake time and a cycle of 0.
        show(number("SLEEP_BEDTIMEH_KEY", 22), number("SLEEP_BEDTIMEM_KEY", 0), number("SLEEP_AWAKETIMEH_KEY", 7),
                number("SLEEP_AWAKETIMEM_KEY", 0), number("SLEEP_REMIND_CYCLE_KEY", 0));
    }

    @Override
    void showWatch() {
        show(GlobalVar.enterSleepHour, GlobalVar.enterSleepMin, GlobalVar.quitSleepHour, GlobalVar.quitSleepMin,
                GlobalVar.remindSleepCycle);
    }

    @Override
    void store() {
        // Saves what the fields show, under the same keys that showStored reads.
        put("SLEEP_BEDTIMEH_KEY", tp_bed.getCurrentHour());
        put("SLEEP_BEDTIMEM_KEY", tp_bed.getCurrentMinute());
        put("SLEEP_AWAKETIMEH_KEY", tp_awake.getCurrentHour());
        put("SLEEP_AWAKETIMEM_KEY", tp_awake.getCurrentMinute());
        put("SLEEP_REMIND_CYCLE_KEY", value(et_sleep_cycle));
    }

    /**
     * Shared by showStored and showWatch, so both fill the fields the same way.
     */
    private void show(int bedH, int bedM, int awakeH, int awakeM, int cycle) {
        tp_bed.setCurrentHour(bedH);
        tp_bed.setCurrentMinute(bedM);
        tp_awake.setCurrentHour(awakeH);
        tp_awake.setCurrentMinute(awakeM);
        et_sleep_cycle.setText(String.valueOf(cycle));
    }
}
