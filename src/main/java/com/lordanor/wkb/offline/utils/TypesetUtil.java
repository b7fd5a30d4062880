package com.lordanor.wkb.offline.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public class TypesetUtil {


    private int DEFAULT_PADDING = 5;

    private float fontweight, fontsize;

    private int color;

    private TypesetUtil() {
    }

    /**
     * The layout is narrowed by twice the padding and the canvas shifted by it, keeping equal
     * margins on both sides. Lines are spaced at 1.5 times their height.
     */
    private void drawText(Canvas canvas, TextPaint textPaint, String text, int width) {
        StaticLayout layout = new StaticLayout(text, textPaint,
                width - DEFAULT_PADDING * 2, Layout.Alignment.ALIGN_NORMAL, 1.5F, 0.0F, false);
        canvas.translate(DEFAULT_PADDING, DEFAULT_PADDING);
        layout.draw(canvas);
    }

    /**
     * The holder class delays creating the instance until the first getInstance call.
     */
    private static class SyncUtilsHolder {
        private static final TypesetUtil INSTANCE = new TypesetUtil();
    }

    public static final TypesetUtil getInstance() {
        return SyncUtilsHolder.INSTANCE;
    }

    /**
     * Returns a new paint on each call, using the colour, size and weight set by config. A value
     * config has not set (still 0) falls back to the fixed default: 26 px, bold, a fixed brown.
     * The weight is read like a CSS font-weight: bold at 700 or more, else normal.
     */
    private TextPaint getPaint() {
        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.DEV_KERN_TEXT_FLAG);
        textPaint.setTextSize(fontsize > 0 ? fontsize : 26);
        Typeface typeface = fontweight == 0 || fontweight >= 700 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
        textPaint.setTypeface(typeface);
        textPaint.setColor(color != 0 ? color : Color.argb(0xFF, 0x5E, 0x26, 0x12));
        return textPaint;
    }

    private int[] getSize(int length){

        return null;
    }

    public void config(int color, float fontsize, float fontweight){
        this.color = color;
        this.fontsize = fontsize;
        this.fontweight = fontweight;
    }

    public Bitmap printToBitmap(String text) {
        getSize(text.length());
        // Null text throws NullPointerException before any bitmap is made.
        TextPaint textPaint = getPaint();
        int width = (int) Math.ceil(textPaint.measureText(text)) + DEFAULT_PADDING * 2;
        Bitmap mBitmap = Bitmap.createBitmap(width,
                Math.max(50, (int) Math.ceil(textPaint.getFontSpacing()) + DEFAULT_PADDING * 2), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        drawText(canvas, textPaint, text, width);
        return mBitmap;
    }


}
