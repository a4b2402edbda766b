/*
 * Mutable holder pairing one day's step total with its chart label.
 */
package cn.selnorex.pedometer.model;

/**
 * A day's steps with its label ("M/dd").
 */
public class AllRecordData {
    public int steps;
    public String dateLabel;

    public AllRecordData(int steps, String dateLabel) {
        this.steps = steps;
        this.dateLabel = dateLabel;
    }
}
