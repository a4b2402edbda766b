package apps.utils;

import android.content.Context;

/**
 * Unit conversion, birth date fields and the synced-range bookkeeping.
 */
public class CommonUtil {
    private static final double KM_PER_MILE = 1.609344;

    public static double Mile2KM(double mile) {
        return mile * KM_PER_MILE;
    }

    public static double KM2Mile(double km) {
        return km / KM_PER_MILE;
    }

    /** Year of a "yyyy-MM-dd" birth date; 0 if unreadable. */
    public static int getIntYear(String birthDate) {
        return datePart(birthDate, 0);
    }

    /** Month of a "yyyy-MM-dd" birth date, 0 = January as on the birthday wheel; 0 if unreadable. */
    public static int getIntMonth(String birthDate) {
        return Math.max(0, datePart(birthDate, 1) - 1);
    }

    /** Day of a "yyyy-MM-dd" birth date; 0 if unreadable. */
    public static int getIntDay(String birthDate) {
        return datePart(birthDate, 2);
    }

    private static int datePart(String date, int index) {
        try {
            return Integer.parseInt(date.trim().split("-")[index].trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Stores the range of downloaded sleep days (day numbers) and makes its first day current.
     */
    public static void setSynSleepDateToLocal(Context context, long beginDay, long endDay, long serverCurDate) {
        ConfigHelper.setSharePref(context, "setting", "BEGIN_SYNSLEEPDATE", (int) beginDay);
        ConfigHelper.setSharePref(context, "setting", "END_SYNSLEEPDATE", (int) endDay);
        PublicData.synSleep_date_begin = beginDay;
    }

    /**
     * Reloads the first downloaded sleep day from the prefs (stored as Integer).
     */
    public static void refreshCacheRegion(Context context) {
        PublicData.synSleep_date_begin = day(context, "BEGIN_SYNSLEEPDATE");
    }

    private static long day(Context context, String key) {
        Object value = ConfigHelper.getSharePref(context, "setting", key, ConfigHelper.DATA_INT);
        return value == null ? 0 : Math.max(0, (Integer) value);
    }
}
