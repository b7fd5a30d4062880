/*
 * Draws a list of positioned characters onto a canvas, each with its own size and color. Every
 * character is shifted by the offset last stored through translate.
 */
package net.calritix.widgets.anthology.typesetting;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.List;

import net.calritix.widgets.anthology.model.Granada;

/**
 * 绘制排版后的文字
 */
public class Painter {
    private Paint paint;
    private float deltaX;
    private float deltaY;

    public Painter() {
        this.paint = new Paint();
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);

        paint.setShadowLayer(2, 1, 1, Color.WHITE);
    }

    /**
     * 重置画布上的坐标
     */
    public void translate(float dX, float dY) {
        // Replaces the previous offset rather than adding to it, and the offset holds for every
        // later draw call.
        this.deltaX = dX;
        this.deltaY = dY;
    }

    public void draw(Canvas canvas, List<Granada> granadas) {
        for (Granada granada : granadas) {
            paint.setTextSize(granada.textSize);
            paint.setColor(granada.color);
            // x and y are the baseline origin passed straight to drawText, so the offset moves the
            // whole layout without redoing it.
            canvas.drawText(granada.text, granada.x + deltaX, granada.y + deltaY, paint);
        }
    }

}
