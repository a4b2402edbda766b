/*
 * One sleep record: its index on the watch, the sleep type and the time stamp. GetSleepData.record
 * builds them, reading the type unsigned.
 */
package cn.selnorex.pedometer.model;

/**
 * One sleep state change from the watch. equals stays identity: DataService finds records with indexOf.
 */
public class SleepData {
    public int sleep_id;
    public int sleep_type;
    public long sleep_time_stamp;

    /**
     * Fields are stored as given, with no checks.
     */
    public SleepData(int sleep_id, int sleep_type, long sleep_time_stamp) {
        this.sleep_id = sleep_id;
        this.sleep_type = sleep_type;
        this.sleep_time_stamp = sleep_time_stamp;
    }

    @Override
    public String toString() {
        return "SleepData[" + sleep_id + "," + sleep_type + "," + sleep_time_stamp + "]";
    }
}
