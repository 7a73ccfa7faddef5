package com.solnevex.wccomic.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** Today as yyyy-MM-dd. */
    public static String today() {
        return daysAgo(0);
    }

    public static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - days * DAY));
    }

    public static boolean isDifferentDay(String day1, String day2) {
        return !day1.equals(day2);
    }

    /** Now as yyyy-MM-dd HH:mm:ss (sorts as text in time order). */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Once a day: false on the first call of a day (which marks the day), true on later calls.
     */
    public static boolean isInTimeLimit() {
        String today = today();
        if (today.equals(PrefUtil.getString("time_limit_day"))) {
            return true;
        }
        PrefUtil.put("time_limit_day", today);
        return false;
    }

    /** Whole days, rounded up, from now until the given time in milliseconds. */
    public static int getRemainDays(long endMillis) {
        return (int) ((endMillis - System.currentTimeMillis() + DAY - 1) / DAY);
    }

    /** The local time (HH:mm) at which the next day starts in the given time zone, e.g. "GMT+8". */
    public static String getRefreshTime(String zone) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(zone));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        return new SimpleDateFormat("HH:mm", Locale.US).format(calendar.getTime());
    }
}
