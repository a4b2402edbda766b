/*
 * Per-day sleep record: two times, durations for sleep, awake, light and deep phases and their
 * total, a wake count, and detail, group and status identifiers. The no-argument constructor
 * zeroes the two times and sets detailId, groupId, startTime1 and status to -1, while the
 * durations stay 0.0 and days stays null. The two printers differ in units: toString truncates
 * durations to whole minutes, and toStringWeekMonth prints them unrounded with an hours label.
 */
package cn.selnorex.pedometer.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SleepDataCache {
    public int id;

    public long startTime0;
    public long endTime0;
    public int detailId;
    public int groupId;
    public long startTime1;
    public int status = -1;

    public double sleepDuration;//总入睡时间
    public double awakeDuration;//总清醒时间

    public String days; // 存day

    public double lightDuration;//浅睡时间
    public double deepDuration;//深睡时间

    public double totalDuration;//总共时间
    public int awakeCount = 0; // 唤醒次数

    public SleepDataCache()
    {
        startTime0  = 0;
        endTime0 = 0;
        detailId = -1;
        groupId = -1;
        startTime1 = -1;
        status = -1;
        awakeCount = 0;

    }
    /**
     * The doubles are positional, so callers must pass them in this order.
     */
    public SleepDataCache(int id, long startTime0, long endTime0, double sleep, double awake, double light, double deep,double total,String day,int detailId, int groupId, long startTime1, int status, int awakeCount) {
        this.id = id;
        this.startTime0 = startTime0;
        this.endTime0 = endTime0;
        this.sleepDuration = sleep;
        this.awakeDuration = awake;
        this.lightDuration = light;
        this.deepDuration = deep;
        this.totalDuration = total;
        this.days = day;
        this.detailId = detailId;
        this.groupId = groupId;
        this.startTime1 = startTime1;
        this.status = status;
        this.awakeCount = awakeCount;

    }

    @Override
    public String toString() {
        // A fresh formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe;
        // it uses the default time zone, so startTime0 = 0 prints 1970-01-01 00:00:00 only in UTC.
        SimpleDateFormat sfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The (int) casts truncate toward zero, so 7.9 minutes prints as 7分.
        return "SleepDataCache{" +
                "服务器ID=" + id +
                ", startTime0=" + sfm.format(new Date(startTime0)) +
                ", endTime0=" + sfm.format(new Date(endTime0)) +
                ", 入睡=" + (int)sleepDuration +"分"+
                ", 清醒=" + (int)awakeDuration +"分"+
                ", 浅睡=" + (int)lightDuration +"分"+
                ", 深睡=" + (int)deepDuration+"分" +
                ", 总共时间=" + (int)totalDuration+"分" +
                ", 日期='" + days + '\'' +
                ", 详情Id=" + detailId +
                ", 组Id=" + groupId +
                ", 时间=" + startTime1 +
                ", 状态=" + status +
                ", 唤醒次数=" + awakeCount +
                '}';
    }

    /**
     * Same layout as toString but durations print as full doubles followed by 时, e.g. 7.5 prints
     * 7.5时; startTime1 stays a raw number in both.
     */
    public String toStringWeekMonth() {
        SimpleDateFormat sfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return "SleepDataCache{" +
                "服务器ID=" + id +
                ", startTime0=" + sfm.format(new Date(startTime0)) +
                ", endTime0=" + sfm.format(new Date(endTime0)) +
                ", 入睡=" + sleepDuration +"时"+
                ", 清醒=" + awakeDuration +"时"+
                ", 浅睡=" + lightDuration +"时"+
                ", 深睡=" + deepDuration+"时" +
                ", 总共时间=" + totalDuration+"时" +
                ", 日期='" + days + '\'' +
                ", 详情Id=" + detailId +
                ", 组Id=" + groupId +
                ", 时间=" + startTime1 +
                ", 状态=" + status +
                ", 唤醒次数=" + awakeCount +
                '}';
    }

}
