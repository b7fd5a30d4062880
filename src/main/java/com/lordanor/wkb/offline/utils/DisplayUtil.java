package com.lordanor.wkb.offline.utils;

import android.app.Activity;

import com.lordanor.wkb.util.ScreenUtils2;

import wkb.core2.export.Wkb;

public class DisplayUtil {

    /**
     * 设置列数的方法
     *
     * @param activity
     * @param size     列宽
     * @return 列数
     */
    public static int getGridLayout(Activity activity, int size) {
        // Column count is the screen width divided by the column width, truncated toward zero.
        int width = Wkb.getScreenWidth() ;//获取屏幕宽度
        float picSize = ScreenUtils2.dpToPx(size) ;
        double inches = ScreenUtils2.getScreenInches(activity);  //获取屏幕尺寸
        // On screens of 7 inches or less the size argument is ignored and a fixed 120dp column is
        // used. For example, if 120dp is 360px on a 1080px-wide screen, this gives 3 columns.
        if (inches <= 7) { //设置为屏幕尺寸 <=7时，使用该列宽
            picSize = ScreenUtils2.dpToPx(120.0F);
        }
        return (int) (width / picSize); //列数=屏幕宽度/列宽
    }

}
