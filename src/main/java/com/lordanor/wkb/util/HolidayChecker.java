package com.lordanor.wkb.util;

import android.app.Activity;
import android.content.Intent;

import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.mirage.Holiday;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * On a holiday the board shows that holiday's greeting card once: New Year's Day, Labour Day,
 * Children's Day, Teachers' Day and National Day (cards 0 to 4 of Holiday).
 */
public class HolidayChecker {
    private static final String[] HOLIDAYS = {"01-01", "05-01", "06-01", "09-10", "10-01"};

    public void checkHoliday(Activity activity) {
        Date now = new Date(System.currentTimeMillis());
        String today = new SimpleDateFormat("MM-dd", Locale.US).format(now);
        for (int i = 0; i < HOLIDAYS.length; i++) {
            if (HOLIDAYS[i].equals(today)) {
                String shown = new SimpleDateFormat("yyyy", Locale.US).format(now) + "-" + today;
                if (!shown.equals(BaseApplication.get("HOLIDAY_SHOWN", ""))) {
                    BaseApplication.set("HOLIDAY_SHOWN", shown);
                    Intent intent = new Intent(activity, Holiday.class);
                    intent.putExtra("holiday", i);
                    activity.startActivity(intent);
                }
                return;
            }
        }
    }
}
