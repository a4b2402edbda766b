package apps.utils;

import java.util.Calendar;

/**
 * Day bounds in epoch seconds.
 */
public class TimesrUtils {

    /** Day number of epoch seconds: seconds / 86400. */
    public static long getUnixDate(long epochSeconds) {
        return epochSeconds / 86400L;
    }

    /** Epoch seconds at local 00:00:00 of the calendar's day. */
    public static int getTimesMorning(Calendar calendar) {
        return (int) (startOfDay(calendar).getTimeInMillis() / 1000L);
    }

    /** Epoch seconds at local 23:59:59 of the calendar's day. */
    public static int getTimesLastSec(Calendar calendar) {
        return getTimesNight(calendar) - 1;
    }

    /** Epoch seconds at the next day's local 00:00:00. */
    public static int getTimesNight(Calendar calendar) {
        Calendar cal = startOfDay(calendar);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return (int) (cal.getTimeInMillis() / 1000L);
    }

    private static Calendar startOfDay(Calendar calendar) {
        Calendar cal = (Calendar) calendar.clone();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }
}
