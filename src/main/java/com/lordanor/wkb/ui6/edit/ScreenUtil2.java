/*
 * Static helpers for display sizes and for moving the canvas by one screen height. getRealSize
 * includes the system bars, while getSize leaves them out.
 */
package com.lordanor.wkb.ui6.edit;

import android.app.Activity;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;

import wkb.core2.export.Wkb;

public class ScreenUtil2 {

    /**
     * 获取真实尺寸（包括虚拟按键栏）
     */
    public static Point getRealSize(Activity act){
        Display display = act.getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getRealMetrics(displayMetrics);

        Point point = new Point();
        display.getRealSize(point);
        return point;
    }

    public static void moveToBlank() {
        float scale = Wkb.getScale(); // 放大时按放大后的高度移动
        float height = Wkb.getScreenHeight();

        // Moves up by one screen height, multiplied by the scale when zoomed in; for example,
        // height 1000 at scale 2 moves by -2000.
        Wkb.moveToBalnk(0, (scale > 1 ? (-height*scale) : -height));
    }

    /**
     * 获取不包括虚拟按键的宽高 = 手机寸屏幕尺寸
     */
    public static Point getSize(Activity act){
        Display display = act.getWindowManager().getDefaultDisplay();

        Point point = new Point();
        display.getSize(point);
        return point;
    }
}
