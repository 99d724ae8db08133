/*
 * Turns a Date into a Chinese relative label for message lists. The label is one of: just now, N
 * minutes ago, today or yesterday with the time, or a full date. The minute buckets use the raw
 * millisecond difference. The today and yesterday checks compare calendar year and day-of-year in
 * the default time zone.
 */
package com.pelnevex.kdzj4android.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期显示
 */
public class DateUtil {

    /** 消息时间：刚刚、N分钟前、今天 HH:mm、昨天 HH:mm，更早为 yyyy-MM-dd HH:mm */
    public static String getTimeStr(Date date) {
        // A future date gives a negative diff, so it skips both elapsed-time branches and falls
        // through to the calendar checks. Example: a diff of 150000 ms gives 150000 / 60000 = 2,
        // so the label is "2分钟前".
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff >= 0 && diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff >= 0 && diff < 60 * 60 * 1000L) {
            return (diff / (60 * 1000L)) + "分钟前";
        }
        Calendar today = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTime(date);
        String hourMinute = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        if (isSameDay(today, time)) {
            return "今天 " + hourMinute;
        }
        // Calendar.add rolls across year boundaries, so on 1 January this compares against 31
        // December of the previous year.
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (isSameDay(today, time)) {
            return "昨天 " + hourMinute;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    /**
     * Both year and day-of-year must match, because day-of-year alone would also match the same
     * date in another year.
     */
    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
