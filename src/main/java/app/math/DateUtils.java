package app.math;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * VIP end times arrive as "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtils {

    private static final long WEEK = 7L * 24 * 3600 * 1000;

    private static Date parse(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(time);
            } catch (ParseException e2) {
                return null;
            }
        }
    }

    /**
     * The date part, "yyyy-MM-dd"; text that does not parse comes back unchanged.
     */
    public static String formatDate(String time) {
        Date date = parse(time);
        return date == null ? time : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * 1 when the time is more than a week ahead, 3 when it is ahead by a week or less, 2 when it
     * has passed or does not parse.
     */
    public static int compareWithNow(String time) {
        Date date = parse(time);
        if (date == null) {
            return 2;
        }
        long left = date.getTime() - System.currentTimeMillis();
        if (left <= 0) {
            return 2;
        }
        return left > WEEK ? 1 : 3;
    }
}
