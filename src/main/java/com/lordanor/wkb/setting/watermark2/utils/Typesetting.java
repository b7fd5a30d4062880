/*
 * Lays out text one character per cell and renders it to a bitmap. measuring splits the text into
 * lines on newlines and sizes each cell from the character's advance and a shared line height. It
 * records one Format per character and grows the total width and height as it goes. print then
 * draws those Formats with the same Paint and text size, so measuring must run first.
 */
package com.lordanor.wkb.setting.watermark2.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public class Typesetting {
    private List<Format> formats;
    private float width, height;
    private float lineWidth = 4;

    private Paint paint = new Paint();

    public Typesetting() {
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(lineWidth);
        paint.setFakeBoldText(true);
    }

    /**
     * Line height is the widest single-character advance in the whole text, newlines included,
     * times 1.25; every row uses it.
     */
    private float getHeight(String text) {
        String items[] = text.split("");
        float height = 0;
        for (int i = 0; i < items.length; i++) {
            float advance = paint.measureText(items[i]);
            if (!(height > advance)) {
                height = advance;
            }
        }
        return height * 1.25f;
    }

    public void measuring(String text, float fontSize) {
        formats = new ArrayList<>();
        paint.setTextSize(fontSize);
        String texts[] = text.split("\n");
        float lineHeight = getHeight(text);
        float yOffset = 0;
        width = 0;
        height = 0;
        for (int i = 0; i < texts.length; i++) {
            String items[] = texts[i].split("");
            // Lines that split into fewer than two elements add no row and no height, and element
            // 0 is never laid out.
            if (items.length > 1) {
                float xOffset = 0;
                for (int j = 1; j < items.length; j++) {
                    float advance = paint.measureText(items[j]);
                    // Half of |ascent + descent|, added to the cell's vertical centre below,
                    // centres the glyph on its row.
                    float baseline = Math.abs(paint.ascent() + paint.descent()) / 2;
                    // The cell is 1.25 advances wide and the glyph starts an eighth in: advance 40
                    // gives a cell 50 wide with the glyph 5 in.
                    float x = xOffset + advance * 0.125f;
                    // record calculated Format
                    Format format = new Format();
                    format.rectF.left = xOffset;
                    format.rectF.top = yOffset;
                    format.rectF.right = xOffset += advance * 1.25f;
                    format.rectF.bottom = yOffset + lineHeight;
                    format.text = items[j];
                    format.row = i + 1;
                    format.column = j;
                    format.x = x;
                    format.y = yOffset + lineHeight / 2 + baseline;
                    formats.add(format);
                    // parent measure
                    width = !(width > xOffset) ? xOffset : width;
                }
                yOffset += lineHeight;
                height = !(height > yOffset) ? yOffset : height;
            }
        }
    }

    /**
     * Needs at least one laid-out row, since a zero width or height makes createBitmap throw; the
     * border is inset by half the stroke width because strokes are centred on the rectangle's
     * edge.
     */
    public Bitmap print(int color, boolean border) {
        paint.setColor(color);
        Bitmap bitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Format format : formats) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(format.text, format.x, format.y, paint);
            if (border) {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(lineWidth / 2, lineWidth / 2, width - lineWidth / 2, height - lineWidth / 2, paint);
            }
        }
        return bitmap;
    }
}
