/*
 * Time helpers that turn timestamps and durations into display text. formatDateStr2Desc parses a
 * "yyyy-MM-dd HH:mm:ss" string and picks a relative phrase from app string resources, built on
 * getOffectDay, getOffectHour and getOffectMinutes; each of these derives its difference from the
 * one above it, so all three count calendar boundaries rather than elapsed time. When no relative
 * phrase applies, it falls back to getStringByFormat and then to the raw string. The remaining
 * methods format millisecond or minute durations with a Formatter in the default locale.
 */
package com.lordanor.wkb.offline.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class TimeUtils {
    /**
     * 一天的毫秒数
     */
    public final static long ONE_DAY_MILLISECONDS = 24 * 60 * 60 * 1000;

    /**
     * Public, non-final pattern strings for callers to pass as the format argument of the methods
     * below.
     */
    public static String dateFormatHMS = "HH:mm:ss";
    public static String dateFormatMS = "mm:ss";

    public static String dateFormatYMDHMS = "yyyy-MM-dd HH:mm:ss";
    public static String dateFormatHM = "HH:mm";
    public static String dateFormatYMDHM = "yyyy/MM/dd HH:mm";
    public static String dateFormatHALFYMD = "yy/MM/dd";
    public static String dateFormatYMDHMSLog = "yyyyMMddHHmmss";
    public static String dateFormatYMDHMSprit = "yyyy/MM/dd HH:mm:ss";

    /**
     * SimpleDateFormat is not thread-safe, so each thread that calls toDate gets its own parser
     * with the fixed pattern.
     */
    @SuppressLint("SimpleDateFormat")
    private static final ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    /**
     * 格式化时间字符串
     */
    public static String formatDateStr2Desc(String dateStr, String format) {
        // A new parser per call, with the same pattern toDate uses, so both parse dateStr the same
        // way.
        DateFormat df1 = new SimpleDateFormat(TimeUtils.dateFormatYMDHMS);
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        try {
            calendar2.setTime(df1.parse(dateStr));
            calendar1.setTime(new Date());
            // 获取相差多少天
            int offectDay = TimeUtils.getOffectDay(calendar1.getTimeInMillis(), calendar2.getTimeInMillis());
            if (offectDay == 0) {
                // 获取相差多少小时
                int offectHour = TimeUtils.getOffectHour(calendar1.getTimeInMillis(), calendar2.getTimeInMillis());
                if (offectHour > 0) {
                    return String.format(BaseApplication.context().getString(R.string.hours_before), offectHour);
                } else if (offectHour < 0) {
                    return String.format(BaseApplication.context().getString(R.string.after_hours), Math.abs(offectHour));
                } else if (offectHour == 0) {
                    // 获取相差多少分钟
                    int offectMinutes = TimeUtils.getOffectMinutes(calendar1.getTimeInMillis(), calendar2.getTimeInMillis());
                    if (offectMinutes > 0) {
                        return String.format(BaseApplication.context().getString(R.string.minutes_before), offectMinutes);
                    } else if (offectMinutes < 0) {
                        return String.format(BaseApplication.context().getString(R.string.minutes_after), Math.abs(offectMinutes));
                    } else {
                        return BaseApplication.context().getString(R.string.just_now);
                    }
                }
            } else if (offectDay > 0) {
                if (offectDay == 1) {
                    return BaseApplication.context().getString(R.string.yestoday);
                } else if (offectDay == 2) {
                    return BaseApplication.context().getString(R.string.the_day_before_yestoday);
                }
            } else if (offectDay < 0) {
                if (offectDay == -1) {
                    return BaseApplication.context().getString(R.string.tomorrow);
                } else if (offectDay == -2) {
                    return BaseApplication.context().getString(R.string.the_day_after_tomorrow);
                } else {
                    return String.format(BaseApplication.context().getString(R.string.days_after), Math.abs(offectDay));
                }
            }

            // 格式化输出
            String formatDateStr = getStringByFormat(dateStr,
                    format);
            if (!TextUtils.isEmpty(formatDateStr)) {
                return formatDateStr;
            }

        } catch (Exception e) {
        }
        return dateStr;
    }

    /**
     * 将时间（分钟）转化为时分
     */
    public static String formatMinuteToHours(long minute) {
        // Holds the minutes left after whole hours, e.g. 135 gives hour 2 and 15, so "2小时15分";
        // below 60 only the minutes part is printed.
        long second = minute % 60;
        long hour = minute / 60;
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        String value;
        if (hour > 0) {
            value = formatter.format("%d小时%d分", hour, second).toString();
        } else {
            value = formatter.format("%d分", second).toString();
        }
        return value;
    }

    /**
     * 将时间长度格式化为00:00:00
     */
    public static String formatTime(long millSeconds) {
        // Zero, negative and values of a full day or more all give "00:00".
        if (millSeconds > 0 && millSeconds < ONE_DAY_MILLISECONDS) {
            long totalSeconds = millSeconds / 1000;
            long second = totalSeconds % 60;
            long minute = (totalSeconds / 60) % 60;
            long hour = totalSeconds / 3600;

            StringBuilder formatBuilder = new StringBuilder();
            Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
            String value;
            // 3725000 ms is 3725 s, giving "1:02:05"; 65000 ms has no hours and gives "01:05" with
            // two-digit minutes.
            if (hour > 0) {
                value = formatter.format("%d:%02d:%02d", hour, minute, second).toString();
            } else {
                value = formatter.format("%02d:%02d", minute, second).toString();
            }

            return value;
        } else {
            return "00:00";
        }
    }

    /**
     * 格式化毫秒数，转化为天、时、分
     */
    public static String formatTimeToDayHourMinute(long millSeconds) {
        long totalSeconds = millSeconds / 1000;
        long second = totalSeconds % 60;
        long minute = (totalSeconds / 60) % 60;
        long hour = totalSeconds / 3600;
        // Whole days, used only in the first branch together with the hours left over.
        long day = hour / 24;

        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        String value;
        // Strictly greater, so exactly 24 hours prints "24小时"; 90000000 ms is 25 hours and prints
        // "1天1小时". Under one hour only whole minutes are shown, so 59 s gives "0分".
        if (hour > 24) {
            value = formatter.format("%d天%d小时", day, hour % 24).toString();
        } else if (hour > 0) {
            value = formatter.format("%d小时", hour).toString();
        } else {
            value = formatter.format("%d分", minute).toString();
        }

        return value;
    }

    /**
     * 将时间格式化成小时、分
     */
    public static String formatTimeToHours(long millSeconds) {
        long totalSeconds = millSeconds / 1000;
        long second = totalSeconds % 60;
        long minute = (totalSeconds / 60) % 60;
        long hour = totalSeconds / 3600;

        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        String value;
        if (hour > 0) {
            value = formatter.format("%d小时%d分", hour, minute, second).toString();
        } else {
            value = formatter.format("%d分", minute, second).toString();
        }

        return value;
    }

    /**
     * 相差天数
     */
    public static int getOffectDay(long millis1, long millis2) {
        // Calendar-day difference, millis1 minus millis2, in the default time zone. Across year
        // boundaries the lengths of the earlier years are added: day 2 against day 365 of a 365-day prior
        // year gives 2 - 365 + 365 = 2.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(millis1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(millis2);

        int year1 = calendar1.get(Calendar.YEAR);
        int year2 = calendar2.get(Calendar.YEAR);

        int day1 = calendar1.get(Calendar.DAY_OF_YEAR);
        int day2 = calendar2.get(Calendar.DAY_OF_YEAR);

        // At most one of the loops runs: the one for the earlier of the two years.
        int offect = day1 - day2;
        for (int y = year2; y < year1; y++) {
            calendar2.set(y, Calendar.JANUARY, 1);
            offect += calendar2.getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        for (int y = year1; y < year2; y++) {
            calendar1.set(y, Calendar.JANUARY, 1);
            offect -= calendar1.getActualMaximum(Calendar.DAY_OF_YEAR);
        }

        return offect;
    }

    /**
     * 相差小时
     */
    public static int getOffectHour(long millis1, long millis2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(millis1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(millis2);

        int hour1 = calendar1.get(Calendar.HOUR_OF_DAY);
        int hour2 = calendar2.get(Calendar.HOUR_OF_DAY);

        // Builds on the calendar-day difference, e.g. 23:00 yesterday against 01:00 today gives 1
        // - 23 + 1 * 24 = 2.
        int dayOffect = getOffectDay(millis1, millis2);
        int hourOffect = hour1 - hour2 + dayOffect * 24;
        return hourOffect;
    }

    /**
     * 相差分钟
     */
    public static int getOffectMinutes(long millis1, long millis2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(millis1);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(millis2);

        int minute1 = calendar1.get(Calendar.MINUTE);
        int minute2 = calendar2.get(Calendar.MINUTE);

        // Builds on the hour difference, e.g. 10:05 against 09:58 gives 5 - 58 + 1 * 60 = 7.
        int hourOffect = getOffectHour(millis1, millis2);
        int minuteOffect = minute1 - minute2 + hourOffect * 60;

        return minuteOffect;
    }

    /**
     * 根据格式输出字符串
     */
    public static String getStringByFormat(long millis, String format) {
        String result = null;
        SimpleDateFormat dateFormat = null;
        try {
            // An invalid pattern makes the constructor throw; the exception is printed and null is
            // returned.
            dateFormat = new SimpleDateFormat(format);
            result = dateFormat.format(millis);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 根据格式输出字符串
     */
    public static String getStringByFormat(String dateStr,
                                           String format) {
        // If dateStr does not match "yyyy-MM-dd HH:mm:ss", toDate returns null and getTime throws
        // NullPointerException, which formatDateStr2Desc catches.
        return getStringByFormat(toDate(dateStr).getTime(), format);
    }

    public static Date toDate(String datetime) {
        try {
            // Returns null on a ParseException.
            return dateFormater.get().parse(datetime);
        } catch (ParseException e) {
            return null;
        }
    }
}
