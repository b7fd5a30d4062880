/*
 * Measures the real display and caches its size, density, a notch offset and a navigation bar
 * height in a lazily created singleton. The getters return only cached values, so they read 0
 * until measure has run and stay stale after rotation until it runs again.
 */
package com.lordanor.wkb.ui6.edit;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;

import com.lordanor.wkb.util.ScreenUtils2;

public class ScreenInfo {
    private int width;
    private int height;
    private int densityDpi;
    private int notchHeight;
    private int navBarHeight;

    private ScreenInfo() {
    }

    public static final ScreenInfo getInstance() {
        return Holder.INSTANCE;
    }

    public int getDensityDpi() {
        return densityDpi;
    }

    /**
     * The base view must already be laid out, because its on-screen position and height feed the
     * notch and navigation bar values.
     */
    public void measure(Activity activity, View base) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        Point realPoint = new Point();
        display.getRealMetrics(dm);
        display.getRealSize(realPoint);
        densityDpi = dm.densityDpi;
        width = realPoint.x;
        height = realPoint.y;
        Log.d("######", "screen size: " + width + ", " + height);

        // 先不管英寸了
        ScreenUtils2.getScreenInches(activity);

        int[] position = new int[2];
        base.getLocationOnScreen(position);
        Log.d("######", "base view position: " + position[0] + ", " + position[1]);

        // The screen counts as landscape when width exceeds height; then the base view's left
        // offset is taken as the notch, otherwise its top offset.
        notchHeight = (width > height) ? position[0] : position[1];
        Log.d("######", "notchHeight: " + notchHeight);

        // In portrait, with a real height of 2340 and a base view at y 80 that is 2130 tall, the
        // notch is 80 and the bar is 2340 - 80 - 2130 = 130; in landscape the notch is not
        // subtracted.
        navBarHeight = (width > height) ? realPoint.y : realPoint.y - notchHeight;
        navBarHeight -= base.getHeight();
        Log.d("######", "navBarHeight: " + navBarHeight);
    }

    public int getNavBarHeight() {
        return navBarHeight;
    }

    public int getNotchHeight() {
        return notchHeight;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    private static class Holder {
        private static final ScreenInfo INSTANCE = new ScreenInfo();
    }
}
