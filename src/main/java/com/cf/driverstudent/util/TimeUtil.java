package com.cf.driverstudent.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * How long ago time was, read with pattern: "刚刚" under a minute (or in the future), then
     * "N分钟前", "N小时前", "N天前" under 30 days, and from 30 days on the date as yyyy-MM-dd.
     * Null or unparseable input is returned as it is.
     */
    public static String getCutDown(String time, String pattern) {
        if (time == null || pattern == null) {
            return time;
        }
        Date date;
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            date = format.parse(time);
        } catch (ParseException e) {
            return time;
        } catch (IllegalArgumentException e) {
            return time;
        }
        long diff = System.currentTimeMillis() - date.getTime();
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 30 * DAY) {
            return diff / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
