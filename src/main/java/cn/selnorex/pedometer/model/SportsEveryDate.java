/*
 * Day totals holder with no constructor; every field starts at zero.
 */
package cn.selnorex.pedometer.model;

/**
 * One day's totals; date_time_stamp in ms.
 */
public class SportsEveryDate {
    public long date_time_stamp;
    public int date_steps;
    public int date_cal;
}
