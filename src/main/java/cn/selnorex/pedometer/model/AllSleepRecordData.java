/*
 * Mutable holder pairing a day's whole sleep hours with the label shown for it.
 */
package cn.selnorex.pedometer.model;

/**
 * A day's sleep hours with its label.
 */
public class AllSleepRecordData {
    public int hours;
    public String weekLabel;

    public AllSleepRecordData(int hours, String weekLabel) {
        this.hours = hours;
        this.weekLabel = weekLabel;
    }
}
