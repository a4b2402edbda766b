/*
 * Start and end of one span, held as longs and printed by toString for logs.
 */
package cn.selnorex.pedometer.model;

/**
 * One span of a sleep state.
 */
public class SleepTime {
    public long startTime;
    public long endTime;

    public SleepTime(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        return "SleepTime[" + startTime + "," + endTime + "]";
    }
}
