/*
 * Formats dates as fixed, zero-padded text and parses that text back. It adds days or minutes in
 * the device's default time zone, and it counts or shifts whole days in UTC so that a
 * daylight-saving change cannot leave a difference off by an hour. Every formatter uses
 * Locale.CHINA.
 */
package com.selderix.yundainside.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具类。扫描时间等文本统一用 "yyyy-MM-dd HH:mm:ss"(补零)，按文本比较时可以正确排序。
 * SimpleDateFormat 不是线程安全的，所以每次调用都新建。
 */
public class DateUtil {

    public static final String PATTERN_DATETIME = "yyyy-MM-dd HH:mm:ss";
    public static final String PATTERN_DATETIME_MINUTE = "yyyy-MM-dd HH:mm";
    public static final String PATTERN_DATE = "yyyy-MM-dd";

    /**
     * One day in milliseconds, held as a long so that multiplying it by an int day count cannot
     * overflow.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** 按格式格式化日期 */
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public static String format(Date date) {
        return format(date, PATTERN_DATETIME);
    }

    /**
     * Same result as format(date, pattern).
     */
    public static String formatDateByFormat(Date date, String pattern) {
        return format(date, pattern);
    }

    /** "yyyy-MM-dd HH:mm:ss"，扫描时间、绑定时间等 */
    public static String getDateTime(Date date) {
        return format(date, PATTERN_DATETIME);
    }

    /** "yyyy-MM-dd HH:mm"，查询时间段按钮的初始值，与时间选择器的格式一致 */
    public static String getDateTime1(Date date) {
        return format(date, PATTERN_DATETIME_MINUTE);
    }

    /** "yyyy-MM-dd" */
    public static String formatDate(Date date) {
        return format(date, PATTERN_DATE);
    }

    /** 今天，"yyyy-MM-dd" */
    public static String getYMD() {
        return formatDate(new Date());
    }

    /**
     * 两个 "yyyy-MM-dd" 日期相差的天数 date1 - date2，例如 ("2019-07-28","2019-07-24") 为 4。
     * 带时间的文本只取日期部分；空或无法解析时返回 0。
     */
    public static int diffDate(String date1, String date2) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(PATTERN_DATE, Locale.CHINA);
            // Both dates are read as UTC midnight, so the gap is an exact multiple of a day; in
            // local time a daylight-saving change could make it 23 hours and truncate it to one
            // day less.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            long t1 = sdf.parse(date1.trim()).getTime();
            long t2 = sdf.parse(date2.trim()).getTime();
            // Division truncates toward zero, and an earlier date1 gives a negative count; for
            // example, dates three days apart in that order give -3.
            return (int) ((t1 - t2) / DAY_MILLIS);
        } catch (Exception e) {
            return 0;
        }
    }

    /** date 往前推 day 天 */
    public static Date diffDate(Date date, int day) {
        return addDate(date, -day);
    }

    /** date 往后加 day 天 */
    public static Date addDate(Date date, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar rolls over months and years, so adding 1 to the last day of a month gives the
        // first day of the next.
        calendar.add(Calendar.DAY_OF_MONTH, day);
        return calendar.getTime();
    }

    /** date 往后加 minute 分钟 */
    public static Date addMinute(Date date, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    /**
     * 解析 "yyyy-MM-dd HH:mm:ss"、"yyyy-MM-dd HH:mm" 或 "yyyy-MM-dd"，都不符合时返回 null。
     */
    public static Date parseDate(String date) {
        if (date == null) {
            return null;
        }
        String text = date.trim();
        String[] patterns = {PATTERN_DATETIME, PATTERN_DATETIME_MINUTE, PATTERN_DATE};
        for (String pattern : patterns) {
            // The text length picks the pattern: 19 characters for a date with seconds, 16 for
            // minutes, and 10 for a date alone.
            if (text.length() != pattern.length()) {
                continue;
            }
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
                // Non-lenient parsing rejects out-of-range fields, such as month 13, instead of
                // rolling them into the next year.
                sdf.setLenient(false);
                return sdf.parse(text);
            } catch (ParseException e) {
                // 试下一个格式
            }
        }
        return null;
    }

    /** "yyyy-MM-dd HH:mm:ss" 对应的毫秒数；无法解析时返回 0 */
    public static long getLong(String dateTime) {
        Date date = parseDate(dateTime);
        // Goes through parseDate, so the minute and date-only forms are accepted as well.
        return date == null ? 0 : date.getTime();
    }

    public static long getMillis(Date date) {
        return date.getTime();
    }

    /** baseDay("yyyy-MM-dd") 加 dayOffset 天后的日期，"yyyy-MM-dd" */
    public static String getDateBy(String baseDay, int dayOffset) {
        SimpleDateFormat sdf = new SimpleDateFormat(PATTERN_DATE, Locale.CHINA);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            long base = sdf.parse(baseDay.trim()).getTime();
            // The int offset is multiplied as a long, and in UTC no daylight-saving hour shifts
            // the result; unreadable text gives an empty string.
            return sdf.format(new Date(base + dayOffset * DAY_MILLIS));
        } catch (ParseException e) {
            return "";
        }
    }
}
