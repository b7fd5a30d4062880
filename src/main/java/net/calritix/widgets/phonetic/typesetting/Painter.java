/*
 * Renders laid-out cells onto a canvas, sending letter cells (type 5) to the ruled-line routine
 * and every other cell to the symbol-chart routine. Two shared paints are reconfigured per cell,
 * so a setting left by one cell carries into the next unless that branch sets it again. Every
 * coordinate is shifted by the offset last passed to translate. The asset font loaded in the
 * constructor reaches text only through useDefaultTypeface.
 */
package net.calritix.widgets.phonetic.typesetting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.List;

import net.calritix.widgets.phonetic.model.Granada;

public class Painter {

    private Paint linePaint;
    private Paint textPaint;
    private Typeface typeface;
    /**
     * Offset added to every x and y at draw time; it stays zero until translate is called.
     */
    private float deltaX, deltaY;

    public static final int SELECTED_COLOR = Color.parseColor("#ff3b2f"); // 被选中的颜色

    public Painter(Context context) {
        linePaint = new Paint();
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setAntiAlias(true);
        linePaint.setDither(true);
        linePaint.setStyle(Paint.Style.STROKE);
        // Puts a white shadow, blurred by 2 and offset one pixel right and down, under every line
        // and shape.
        linePaint.setShadowLayer(2, 1, 1, Color.WHITE);

        textPaint = new Paint();
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setStrokeWidth(1f);
        textPaint.setStyle(Paint.Style.FILL);

        // Loaded once per Painter, and applied only when useDefaultTypeface(false) is called.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/PoppinsMediumItalic-REKE.otf");
    }

    public void draw(Canvas canvas, List<Granada> granadas) {

        for (Granada granada : granadas) {
            // Any type other than 5 goes to drawPhonetic, which draws nothing for types it has no
            // case for.
            if (granada.type == 5) {
                drawAlphabet(canvas, granada);
            } else {
                drawPhonetic(canvas, granada);
            }
        }
    }

    /**
     * 绘制国际音标
     */
    private void drawPhonetic(Canvas canvas, Granada granada) {
        switch (granada.type) {
            case 1:
                // Title column: a filled rounded box, then the title as two lines centred one text
                // size above and below textY.
                linePaint.setColor(granada.lineColor[0]);
                linePaint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(granada.rectF.left + deltaX, granada.rectF.top + deltaY,
                        granada.rectF.right + deltaX, granada.rectF.bottom + deltaY,
                        granada.radius, granada.radius, linePaint);
                textPaint.setTypeface(Typeface.DEFAULT);
                textPaint.setColor(granada.textColor);
                textPaint.setTextSize(granada.textSize);
                // Precondition: the text contains an underscore, otherwise strings[1] throws.
                String[] strings = granada.text.split("_");
                canvas.drawText(strings[0], granada.textX + deltaX, granada.textY + deltaY - granada.textSize, textPaint);
                canvas.drawText(strings[1], granada.textX + deltaX, granada.textY + deltaY + granada.textSize, textPaint);
                break;
            case 2:
                // Category label: a filled rectangle plus a circle of half its height centred on
                // its left edge, which gives the label a rounded left end.
                linePaint.setColor(granada.lineColor[0]);
                linePaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(granada.rectF.left + deltaX, granada.rectF.top + deltaY,
                        granada.rectF.right + deltaX, granada.rectF.bottom + deltaY, linePaint);
                canvas.drawCircle(granada.rectF.left + deltaX, granada.rectF.top + deltaY + granada.rectF.height() / 2,
                        granada.rectF.height() / 2, linePaint);
                textPaint.setTypeface(Typeface.DEFAULT);
                textPaint.setColor(granada.textColor);
                textPaint.setTextSize(granada.textSize);
                canvas.drawText(granada.text, granada.textX + deltaX, granada.textY + deltaY, textPaint);
                break;
            case 3:
                // Single symbol: the background is filled first and the outline is stroked over it
                // with the same geometry, so the fill does not cover the border.
                linePaint.setColor(granada.bgColor);
                linePaint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(granada.rectF.left + deltaX, granada.rectF.top + deltaY,
                        granada.rectF.right + deltaX, granada.rectF.bottom + deltaY,
                        granada.radius, granada.radius, linePaint);
                linePaint.setColor(granada.lineColor[0]);
                linePaint.setStyle(Paint.Style.STROKE);
                linePaint.setStrokeWidth(granada.lineWidth);
                canvas.drawRoundRect(granada.rectF.left + deltaX, granada.rectF.top + deltaY,
                        granada.rectF.right + deltaX, granada.rectF.bottom + deltaY,
                        granada.radius, granada.radius, linePaint);
                textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                // The selected flag is set by Phonetic.selectText.
                textPaint.setColor(granada.selected ? SELECTED_COLOR : granada.textColor);
                textPaint.setTextSize(granada.textSize);
                canvas.drawText(granada.text, granada.textX + deltaX, granada.textY + deltaY, textPaint);
                break;
        }
    }

    /**
     * 绘制字母表
     */
    private void drawAlphabet(Canvas canvas, Granada granada) {

        linePaint.setStrokeWidth(granada.lineWidth);
        // Pair n (i/2) takes lineColor[n]; with four colours, at most eight points can be drawn.
        for (int i = 0; i < granada.points.size(); i+=2) {
            linePaint.setColor(granada.lineColor[i / 2]);
            canvas.drawLine(granada.points.get(i).x + deltaX, granada.points.get(i).y + deltaY,
                    granada.points.get(i+1).x + deltaX, granada.points.get(i+1).y + deltaY, linePaint);
        }
        textPaint.setTextSize(granada.textSize);
        textPaint.setColor(granada.textColor);
        textPaint.setColor(granada.selected ? SELECTED_COLOR : granada.textColor);
        canvas.drawText(granada.text, granada.textX + deltaX, granada.textY + deltaY, textPaint);
    }

    public void translate(float x, float y) {
        // Stores the offset for later draw calls; it replaces the previous offset rather than
        // adding to it.
        this.deltaX = x;
        this.deltaY = y;
    }

    public void useDefaultTypeface(boolean defaultTypeface) {
        // drawPhonetic resets the typeface for every cell, so this choice only affects
        // drawAlphabet text.
        textPaint.setTypeface(defaultTypeface ? Typeface.DEFAULT : typeface);
    }
}
