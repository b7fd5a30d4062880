package app.editbar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * "#AARRGGBB", as Color.parseColor reads it back.
     */
    public static String colorToHex(int color) {
        return String.format("#%08X", color);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * The current time in milliseconds, as text.
     */
    public static String currentTimeString() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String formatTimeAgo(String time) {
        String result = formatTimeAgo(time, "yyyy-MM-dd HH:mm:ss");
        return result != null && result.equals(time) ? formatTimeAgo(time, "yyyy-MM-dd HH:mm") : result;
    }

    /**
     * "刚刚", "N分钟前", "N小时前" or "N天前" for times up to a week back; older, future or unparsable
     * times come back unchanged.
     */
    public static String formatTimeAgo(String time, String pattern) {
        if (isBlank(time)) {
            return time;
        }
        Date date;
        try {
            date = new SimpleDateFormat(pattern, Locale.US).parse(time);
        } catch (ParseException e) {
            return time;
        }
        long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
        if (seconds < 0 || seconds >= 7 * 24 * 3600) {
            return time;
        }
        if (seconds < 60) {
            return "刚刚";
        }
        if (seconds < 3600) {
            return seconds / 60 + "分钟前";
        }
        if (seconds < 24 * 3600) {
            return seconds / 3600 + "小时前";
        }
        return seconds / (24 * 3600) + "天前";
    }
}
