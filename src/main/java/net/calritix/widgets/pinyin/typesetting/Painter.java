/*
 * Draws a list of pinyin cells onto a canvas: for each cell it strokes its guide lines, then
 * writes its text, shifting every coordinate by the offset last set with translate. The line and
 * text paints are reused and reconfigured for each cell.
 */
package net.calritix.widgets.pinyin.typesetting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.List;

import net.calritix.widgets.pinyin.model.Granada;

/**
 * 拼音格子绘制器
 * <p/>
 */
public class Painter {
    public static final int SELECTED_COLOR = Color.parseColor("#ff3b2f");

    /** 线条画笔 */
    private Paint linePaint;
    private Paint textPaint;
    /** 平移量 */
    private float deltaX, deltaY;

    public Painter(Context context) {
        linePaint = new Paint();
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setShadowLayer(2, 1, 1, Color.WHITE);

        textPaint = new Paint();
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setStrokeWidth(1);
        textPaint.setStyle(Paint.Style.FILL);
        // The text paint uses an italic font loaded from the app's assets.
        textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/PoppinsMediumItalic-REKE.otf"));
        textPaint.setShadowLayer(2, 1, 1, Color.WHITE);
    }

    public void draw(Canvas canvas, List<Granada> granadas) {
        for (Granada granada : granadas) {
            // DrawLine
            linePaint.setStrokeWidth(granada.lineWidth);
            // Points are read in pairs, each pair one segment, and pair n takes lineColor[n], so a
            // cell needs an even point count and at most four pairs.
            for (int i = 0; i < granada.points.size(); i = i + 2) {
                linePaint.setColor(granada.lineColor[i / 2]);
                canvas.drawLine(granada.points.get(i).x + deltaX
                        , granada.points.get(i).y + deltaY
                        , granada.points.get(i + 1).x + deltaX
                        , granada.points.get(i + 1).y + deltaY
                        , linePaint);
            }
            // Text
            textPaint.setTextSize(granada.textSize);
            textPaint.setColor(granada.textColor);
            // Selected cells are drawn in SELECTED_COLOR instead of their own text color.
            textPaint.setColor(granada.selected ? SELECTED_COLOR : granada.textColor);
            canvas.drawText(granada.text, granada.textX + deltaX, granada.textY + deltaY, textPaint);
        }
    }

    /**
     * Stored offsets only take effect on the next draw call.
     */
    public void translate(float deltaX, float deltaY) {
        this.deltaX = deltaX;
        this.deltaY = deltaY;
    }
}
