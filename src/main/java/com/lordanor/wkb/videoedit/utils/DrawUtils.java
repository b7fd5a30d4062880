/*
 * Static drawing helpers for the video-editing screens: pixel conversion, paint setup, bitmap
 * tinting, rendering one line of text into its own bitmap, and mm:ss time labels. createTextBitmap
 * builds its paint through createPaint. The two time formatters differ only in that one rounds to
 * the nearest second first.
 */
package com.lordanor.wkb.videoedit.utils;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.lordanor.wkb.util.ScreenUtils2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class DrawUtils {

    public static float absDiff(float a, float b) {
        return Math.abs(a - b);
    }

    /**
     * Uses the system display density and rounds to nearest: 10 dp at density 2.75 gives 27.5 +
     * 0.5, truncated to 28 px.
     */
    public static int dpToPx(float dp) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Draws the source into a new ARGB_8888 bitmap of the same size, or returns null for a missing
     * or recycled source. SRC_IN keeps each pixel's alpha but replaces its colour, so white skips
     * the filter and keeps the original colours; opacity (0–255) is applied through the paint
     * alpha either way.
     */
    public static Bitmap tintBitmap(Bitmap bitmap, int color, int opacity) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        if (color != Color.WHITE) {
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
        paint.setAlpha(opacity);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        return result;
    }

    /**
     * Font size follows the canvas width: at 700 px the font is 50 and padding 4, so a 3-character
     * text gets a 165 x 58 bitmap. The baseline offset plus half the height centres the glyphs
     * vertically.
     */
    public static Bitmap createTextBitmap(String text, int canvasWidth, int color) {
        int fontSize = canvasWidth / 14;
        int padding = fontSize / 12;

        Paint paint = createPaint(color, 10, Paint.Style.FILL);
        paint.setTextSize(fontSize);
        paint.setTextAlign(Paint.Align.CENTER);
        int width = text.length() * (fontSize + padding + 1);
        int height = padding * 2 + fontSize;

        Paint.FontMetrics fm = paint.getFontMetrics();
        float baseline = (fm.bottom - fm.top) / 2.0f - fm.bottom;

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawText(text, width / 2, baseline + height / 2, paint);
        return result;
    }

    public static Paint createPaint(int color, int strokeWidth, Paint.Style style) {
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(style);
        paint.setTextSize(ScreenUtils2.dpToPx(8.0f));
        return paint;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatTime(long millis) {
        Calendar ca = Calendar.getInstance();
        ca.setTimeInMillis(millis);
        SimpleDateFormat sdfTime = new SimpleDateFormat("mm:ss");
        sdfTime.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdfTime.format(ca.getTime());
    }

    public static String formatTimeRounded(long millis) {
        Calendar ca = Calendar.getInstance();
        // Rounds half up to the nearest second: 1,499 ms gives 00:01, 1,500 ms gives 00:02.
        long mm = millis % 1000;
        millis = (mm < 500) ? (millis - mm) : (millis + (1000 - mm));
        ca.setTimeInMillis(millis);
        SimpleDateFormat sdfTime = new SimpleDateFormat("mm:ss");
        sdfTime.setTimeZone(TimeZone.getTimeZone("GMT"));
        return sdfTime.format(ca.getTime());
    }

}
