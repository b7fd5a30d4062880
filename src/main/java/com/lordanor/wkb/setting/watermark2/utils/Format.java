/*
 * Holds one laid-out character: its cell box, text, row, column and draw origin.
 */
package com.lordanor.wkb.setting.watermark2.utils;

import android.graphics.RectF;

public class Format {
    public RectF rectF = new RectF();
    public String text;
    public int column;
    public int row;
    public float x, y;
}
