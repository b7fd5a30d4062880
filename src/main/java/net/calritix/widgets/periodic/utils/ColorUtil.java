/*
 * Holds the app's palettes as index-paired arrays: color[i] is the background for category
 * colorTips[i], and textColor[i] is the text color for state textColorTips[i]. Periodic picks
 * entries by index, so reordering either array changes which elements get which color.
 */
package net.calritix.widgets.periodic.utils;

import android.graphics.Color;

public class ColorUtil {

    public static final int[] color={
            Color.rgb(253,159,159),//碱金属
            Color.rgb(254,189,95),//碱土金属
            Color.rgb(255,191,162),//镧系元素
            Color.rgb(254,222,189),//锕系元素
            Color.rgb(255,230,95),//过渡元素
            Color.rgb(124,254,133),//主族金属
            Color.rgb(64,224,208),//非金属
            Color.rgb(184,184,254),//卤素
            Color.rgb(254,159,253)};//惰性气体

    public static final String[] colorTips={"碱金属","碱土金属","镧系元素","锕系元素","过渡元素","主族金属","非金属","卤素","惰性气体"};


    public static final int[] textColor={Color.rgb(255,59,47),Color.BLACK,Color.rgb(30,144,255),Color.rgb(191,62,255),Color.rgb(95,95,95)};
    public static final String[] textColorTips={"气体","固体","液体","合成元素","未知元素"};



}
