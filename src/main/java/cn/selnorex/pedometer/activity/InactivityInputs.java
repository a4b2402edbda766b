/*
 * Connects the inactivity reminder's inputs in a given activity's layout to the numbers callers
 * keep. show writes every value in. interval, start, end and weeks read them back and throw
 * NumberFormatException on text that is not a number. setEnabled turns all the inputs on or off
 * together.
 */
package cn.selnorex.pedometer.activity;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.l11.selnorex.pedometer.activity.R;

/**
 * The inactivity reminder's inputs (layout inactivity_inputs), on AlertActivity and
 * AdvancedActivity: switch, interval in minutes, start and end as "HH:mm" (kept as minutes since
 * midnight) and the days, bit 6 Monday .. bit 0 Sunday.
 */
final class InactivityInputs {
    final CompoundButton sw;
    private final EditText interval, start, end;
    private final ViewGroup days;

    InactivityInputs(Activity activity) {
        sw = activity.findViewById(R.id.cbx_inactivitysw);
        interval = activity.findViewById(R.id.et_inactivity_interval);
        start = activity.findViewById(R.id.et_inactivity_start);
        end = activity.findViewById(R.id.et_inactivity_end);
        // days needs at least seven CompoundButton children, Monday first, because show, weeks and
        // setEnabled use the first seven.
        days = activity.findViewById(R.id.ll_inactivity_days);
    }

    void show(boolean on, int minutes, int startMinute, int endMinute, int weeks) {
        sw.setChecked(on);
        interval.setText(String.valueOf(minutes));
        // 510 minutes shows as 08:30, since 510 / 60 = 8 and 510 % 60 = 30.
        start.setText(String.format("%02d:%02d", startMinute / 60, startMinute % 60));
        end.setText(String.format("%02d:%02d", endMinute / 60, endMinute % 60));
        for (int i = 0; i < 7; i++) {
            ((CompoundButton) days.getChildAt(i)).setChecked((weeks & (0x40 >> i)) != 0);
        }
    }

    int interval() {
        return Integer.parseInt(interval.getText().toString().trim());
    }

    int start() {
        return minutes(start);
    }

    int end() {
        return minutes(end);
    }

    int weeks() {
        int weeks = 0;
        for (int i = 0; i < 7; i++) {
            if (((CompoundButton) days.getChildAt(i)).isChecked()) {
                // This is the reverse of show, so a weeks value using only bits 0 to 6 comes back
                // unchanged. Only child 1 checked gives 0x20.
                weeks |= 0x40 >> i;
            }
        }
        return weeks;
    }

    void setEnabled(boolean enabled) {
        sw.setEnabled(enabled);
        interval.setEnabled(enabled);
        start.setEnabled(enabled);
        end.setEnabled(enabled);
        for (int i = 0; i < 7; i++) {
            days.getChildAt(i).setEnabled(enabled);
        }
    }

    private static int minutes(EditText hhmm) {
        String[] parts = hhmm.getText().toString().trim().split(":");
        // The minutes part is optional: "8" reads as 480 and "08:30" as 510. Values are not
        // checked against a day's range, so "25:99" gives 1599.
        return Integer.parseInt(parts[0]) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
    }
}
