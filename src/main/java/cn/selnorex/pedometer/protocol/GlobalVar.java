/*
 * Static fields shared by the reply parsers and the screens. A parser writes what it decodes, for
 * example DeviceVersion the version strings and RecordDownload subclasses the record lists. A
 * screen's showWatch reads them after the reply. Values remain until a later reply overwrites
 * them.
 */
package cn.selnorex.pedometer.protocol;

import java.util.ArrayList;
import java.util.List;

import cn.selnorex.pedometer.model.RemindNotesData;
import cn.selnorex.pedometer.model.SleepData;
import cn.selnorex.pedometer.model.SportsData;
import cn.selnorex.pedometer.model.WorkoutsData;

/**
 * Values the watch's replies were parsed into.
 */
public class GlobalVar {
    // goals and unit
    public static int stepGoalsValue, calorieGoalsValue, distanceGoalsValue, sleepGoalsValue;
    public static int unit;

    // switch bitmap (0x90)
    public static boolean antiLostSwitch, autoSyncSwitch, sleepSwitch, sleepStateSwitch, incomePhoneSwitch,
            missPhoneSwitch, smsSwitch, socialSwitch, mailSwitch, calendarSwitch, sedentarySwitch,
            lowPowerSwitch, secondRemindSwitch, ringSwitch, quickViewSwitch;

    // downloads
    public static List<Integer> indexsResendCommand = new ArrayList<Integer>();
    /**
     * Counts the watch reports in the first frame of a MODE_ALL download.
     */
    public static int sportCount, sleepCount, remindCount;
    /**
     * Cleared at the start of each MODE_ALL download, then added to per record.
     */
    public static List<SportsData> sportsDatas = new ArrayList<SportsData>();
    public static List<SleepData> sleepDatas = new ArrayList<SleepData>();
    public static List<RemindNotesData> remindNotesDatas = new ArrayList<RemindNotesData>();
    public static List<WorkoutsData> workoutsDatas = new ArrayList<WorkoutsData>();

    // heart rate limit, interval, auto
    public static int topHeart, insertingHeart, autoHeart;

    // inactivity reminder (minutes since midnight; week 7 chars "0"/"1")
    public static long stepsInactivity;
    public static int startInactivity, endInactivity, intervalInactivity;
    public static boolean onInactivity;
    public static String weekInactivity = "0000000";

    // display formats
    public static int dateFormat, timeFormat, batteryFormat, lunarFormat, screenFormat, heartRateFormat, userNameFormat;
    /**
     * Read by VibrationActivity.showWatch.
     */
    public static int vibration;
    public static int deviceDisplayStep, deviceDisplayCalorie, deviceDisplayDistance, deviceDisplaySleep, deviceDisplayStepTime;
    public static String binUid = "";

    // auto sleep window
    public static int enterSleepHour, enterSleepMin, quitSleepHour, quitSleepMin, remindSleepCycle;

    // versions (DeviceVersion)
    public static String softVersion, fontVersion, allVersion, heartVersion, nodicVersion, touchVersion, kl17Version;
}
