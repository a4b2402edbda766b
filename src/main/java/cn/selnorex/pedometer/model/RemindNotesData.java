/*
 * Mutable holder of one reminder with its type, text, time, weekdays and on state. RemindSetting
 * builds these from the watch's records, and toString prints every field for logs.
 */
package cn.selnorex.pedometer.model;

/**
 * A reminder; remind_id -1 is a new one. remind_week is 7 chars "0"/"1", index 0 Sunday ... 6 Monday.
 */
public class RemindNotesData {
    public int remind_id;
    public int remind_type;
    public String remind_text;
    public int remind_time_hours;
    public int remind_time_minutes;
    /**
     * RemindSetting fills this from the weekday byte, with bit n at index n.
     */
    public String remind_week;
    public int remind_set_ok;

    public RemindNotesData(int remind_id, int remind_type, String remind_text, int remind_time_hours, int remind_time_minutes, String remind_week, int remind_set_ok) {
        this.remind_id = remind_id;
        this.remind_type = remind_type;
        this.remind_text = remind_text;
        this.remind_time_hours = remind_time_hours;
        this.remind_time_minutes = remind_time_minutes;
        this.remind_week = remind_week;
        this.remind_set_ok = remind_set_ok;
    }

    @Override
    public String toString() {
        // The time is printed unpadded, so 8:05 shows as 8:5.
        return "RemindNotesData[" + remind_id + "," + remind_type + "," + remind_text + "," + remind_time_hours + ":" + remind_time_minutes + "," + remind_week + "," + remind_set_ok + "]";
    }
}
