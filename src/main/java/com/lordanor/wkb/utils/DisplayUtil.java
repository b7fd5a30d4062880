package com.lordanor.wkb.utils;

import android.app.Activity;

import com.lordanor.wkb.util.ScreenUtils2;

/**
 * Sizes under the names the older screens use (see util.ScreenUtils2).
 */
public class DisplayUtil {

    /** dp to px. */
    public static int applyDimension(float dp) {
        return ScreenUtils2.dpToPx(dp);
    }

    public static int dip2px(float dp) {
        return ScreenUtils2.dpToPx(dp);
    }

    public static int px2dip(float px) {
        return ScreenUtils2.pxToDp(px);
    }

    /** Screen diagonal in inches. */
    public static double getScreenSizeOfDevice(Activity activity) {
        return ScreenUtils2.getScreenInches(activity);
    }

    public static String getDeviceType(Activity activity) {
        return ScreenUtils2.getDeviceType(activity);
    }
}
