/*
 * Small static helpers: blank checks, durations as clock text, current-time stamps in the device's
 * locale and zone, unique names and joining.
 */
package app.math;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * String, time-text and file-name helpers.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        // Whitespace-only text counts as empty, as does null.
        return s == null || s.trim().length() == 0;
    }

    /**
     * Milliseconds as "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String formatTime(long millis) {
        return formatDuration(millis);
    }

    /**
     * Milliseconds as "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String formatDuration(long millis) {
        // Worked example: 3725000 ms is 3725 s, so h 1, m 2, s 5 gives "01:02:05"; 90500 ms drops
        // the leftover half second and gives "01:30".
        long seconds = millis / 1000;
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    public static String formatNow(String pattern) {
        // Uses the default locale and time zone, so the text follows the device's settings.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    public static String getCurrentTime() {
        return formatNow("yyyy-MM-dd HH:mm:ss");
    }

    public static String getCurrentDate() {
        return formatNow("yyyy-MM-dd");
    }

    public static String currentDate() {
        return formatNow("yyyy-MM-dd HH:mm");
    }

    /**
     * A time stamp usable as a file name, e.g. "20240131_142501".
     */
    public static String createFileName() {
        return formatNow("yyyyMMdd_HHmmss");
    }

    public static String newFileName() {
        // The suffix from System.nanoTime() separates names made within the same second.
        return createFileName() + "_" + (System.nanoTime() % 1000);
    }

    public static String generateName() {
        // A random UUID without its dashes: 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getSplashImageName() {
        return "splash.gnp";
    }

    public static String join(Object[] items, String separator) {
        StringBuilder sb = new StringBuilder();
        // Null items print as "null"; an empty array gives an empty string.
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(items[i]);
        }
        return sb.toString();
    }

    /**
     * Null when the text does not parse.
     */
    public static Date parseDate(String text, SimpleDateFormat format) {
        try {
            // The given format is used as is, so its pattern, lenience and zone decide what
            // parses.
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
