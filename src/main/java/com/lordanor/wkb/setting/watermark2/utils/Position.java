/*
 * Converts a watermark box between pixels and fractions of width and height; in the fractional
 * form right and bottom hold the box's width and height, not its edges.
 */
package com.lordanor.wkb.setting.watermark2.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

public class Position {
    public int ratio;
    public int width, height;
    public RectF rectF;
    public Matrix matrix;

    public void absolute(RectF rectF) {
        float left = width * rectF.left;
        float top = height * rectF.top;
        // With width 1000, left 0.1 and right 0.3 give pixels 100 to 400.
        float right = width * rectF.right + left;
        float bottom = height * rectF.bottom + top;
        this.rectF = new RectF(left, top, right, bottom);
    }

    public RectF relatively() {
        float left = rectF.left / width;
        float top = rectF.top / height;
        float right = rectF.width() / width;
        float bottom = rectF.height() / height;
        return new RectF(left, top, right, bottom);
    }
}
