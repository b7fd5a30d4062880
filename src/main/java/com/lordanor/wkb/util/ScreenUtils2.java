/*
 * Converts between dp, sp and pixels, and reports screen size, all from DisplayMetrics. The
 * conversion helpers use the application context from BaseApplication; the size queries take a
 * Context or Activity. getDeviceType builds on getScreenInches to choose a label.
 */
package com.lordanor.wkb.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;

public class ScreenUtils2 {

    /**
     * dip转换px
     */
    public static float dipToPx(float dip) {
        // Returns an unrounded float, unlike dpToPx, which rounds to an int.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, BaseApplication.context().getResources().getDisplayMetrics());
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static String getDeviceType(Activity activity){
       // Only a diagonal strictly greater than 7 inches counts as a pad; exactly 7.0 gets the
       // cellphone string.
       return activity.getString(getScreenInches(activity) > 7 ? R.string.pad : R.string.cellphone);
    }

    public static double getScreenInches(Activity activity) {
        //屏幕测量
        Point point = new Point();
        // getRealSize includes the system bars, so the whole display is measured, not just the app
        // window.
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Pixels divided by dots per inch gives inches on each axis. For example, 1080 px at 400
        // xdpi is 2.7 in and 1920 px at 400 ydpi is 4.8 in, so the diagonal is sqrt(7.29 + 23.04),
        // about 5.5 in.
        double x = Math.pow(point.x / dm.xdpi, 2);
        double y = Math.pow(point.y / dm.ydpi, 2);
        double diagonal = Math.sqrt(x + y);
        return diagonal;
    }

    public static int dpToPx(float dp) {
        float scale = BaseApplication.context().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest int. For example, 11 dp
        // at density 1.5 is 16.5, which becomes 17.
        return (int) (dp * scale + 0.5f);
    }

    public static Point getScreenSize(Context context) {
        // Uses resource metrics, which can be smaller than getRealSize because they leave out the
        // system bars.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        return new Point(w, h);
    }

    public static int pxToDp(float pxValue) {
        final float scale = BaseApplication.context().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int pxToSp(float pxValue) {
        // Divides by scaledDensity, which includes the user's font scale, so the result follows
        // the text size setting.
        final float fontScale = BaseApplication.context().getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

}
