/*
 * Builds the watermark bitmap from either a picture or text and hands each result to a
 * WatermarkUpdateListener. backupBitmap holds the source before it is rotated or faded. Each
 * update method stores its setting, and when a source exists, getWatermark derives a fresh bitmap
 * that is rotated by angle, tinted to the opacity and scaled down if it is wider than 500. The
 * listener must be set before any update that renders.
 */
package com.lordanor.wkb.setting.watermark2.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;

import com.lordanor.wkb.util.BitmapUtils2;
import com.lordanor.wkb.videoedit.utils.DrawUtils;

public class WatermarkUtil {
    public static final int TYPE_NULL = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_TEXT = 2;

    private boolean drawBorder;
    private int color;
    private String currentText;
    /**
     * Source bitmap owned here and recycled before it is replaced; getWatermark only reads it.
     */
    private Bitmap backupBitmap;

    private int type = TYPE_NULL;
    private int fontSize = 36;
    private int angle;
    private int opacity = 255;
    private int trans;

    private Typesetting typesetting = new Typesetting();
    private WatermarkUpdateListener watermarkUpdateListener;

    /**
     * Hash of the last picture passed in, so passing the same one again skips rescaling; set to 0
     * once text takes over.
     */
    private int currentHashCode;

    /**
     * The update calls run after recycle, so with no source they only store values; updateText("")
     * changes nothing because empty text is ignored, and color is kept as it was.
     */
    public void reset() {
        type = TYPE_NULL;
        recycle();
        currentText = "";
        currentHashCode = 0;
        updateText("");
        updateFontSize(36);
        updateTrans(0);
        updateAngle(0);
    }

    public void updateBitmap(Bitmap bitmap) {
        if (bitmap == null || backupBitmap == bitmap) {
            return;
        }
        if (currentHashCode == bitmap.hashCode()) {
            return;
        }
        currentHashCode = bitmap.hashCode();
        currentText = "";
        recycle();
        type = TYPE_IMAGE;

        int watermarkWidthLimit = 500;
        int watermarkHeightLimit = 500;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Fits the picture within 500 by 500 and keeps its shape: 1000x600 becomes 500x300, and
        // 400x800 becomes 250x500.
        if (w > watermarkWidthLimit) {
            h = (int) ((float) h * (float) watermarkWidthLimit / (float) w);
            w = watermarkWidthLimit;
        }

        if (h > watermarkHeightLimit) {
            w = (int) ((float) w * (float) watermarkHeightLimit / (float) h);
            h = watermarkHeightLimit;
        }

        backupBitmap = BitmapUtils2.scaleBitmapToSize(bitmap, w, h);

        watermarkUpdateListener.updateImage(getWatermark());
    }

    public void updateText(String text) {
        // Empty or unchanged text is ignored, which keeps reset from rendering.
        if (!TextUtils.isEmpty(text) && !text.equals(currentText)) {
            currentText = text;
            currentHashCode = 0;
            type = TYPE_TEXT;
            text2Bitmap();
            watermarkUpdateListener.updateImage(getWatermark());
        }
    }

    public void setWatermarkUpdateListener(WatermarkUpdateListener watermarkUpdateListener) {
        this.watermarkUpdateListener = watermarkUpdateListener;
    }

    public interface WatermarkUpdateListener {
        void updateImage(Bitmap watermarkBitmap);
    }

    public void updateFontSize(int fontSize) {
        // Without a source the size is only stored; for a picture it is stored but nothing is
        // redrawn.
        if (this.fontSize == fontSize || backupBitmap == null) {
            this.fontSize = fontSize;
            return;
        }
        this.fontSize = fontSize;
        if (type == TYPE_TEXT) {
            text2Bitmap();
            watermarkUpdateListener.updateImage(getWatermark());
        }
    }

    public void updateTrans(int trans) {
        if (this.trans == trans || backupBitmap == null) {
            this.trans = trans;
            // Opacity is the inverse of trans, so trans 55 gives opacity 205; unlike colour and
            // font size, this also re-renders for pictures.
            opacity = 255 - this.trans;
            return;
        }
        this.trans = trans;
        opacity = 255 - this.trans;
        watermarkUpdateListener.updateImage(getWatermark());
    }

    public void updateColor(int color) {
        if (this.color == color || backupBitmap == null) {
            this.color = color;
            return;
        }
        this.color = color;
        if (type == TYPE_TEXT) {
            text2Bitmap();
            watermarkUpdateListener.updateImage(getWatermark());
        }
    }

    public void updateAngle(int angle) {
        if (this.angle == angle || backupBitmap == null) {
            this.angle = angle;
            return;
        }
        this.angle = angle;
        watermarkUpdateListener.updateImage(getWatermark());
    }

    public int getAngle() {
        return angle;
    }

    public int getType() {
        return type;
    }

    public int getTrans() {
        return trans;
    }

    public String getText() {
        return currentText;
    }

    public int getColor() {
        return color;
    }

    public int getFontSize() {
        return fontSize;
    }

    private void text2Bitmap() {
        recycle();
        typesetting.measuring(currentText, fontSize);
        backupBitmap = typesetting.print(color, drawBorder);
    }

    private Bitmap getWatermark() {
        if (backupBitmap == null || backupBitmap.isRecycled()) {
            return null;
        }
        try {
            // Works on a copy so backupBitmap stays the source; the copy can be backupBitmap
            // itself, which is why rotateBitmap checks before recycling.
            Bitmap watermark = Bitmap.createBitmap(backupBitmap);
            if (angle != 0 && watermark != null && !watermark.isRecycled()) {
                watermark = rotateBitmap(watermark, angle);
                Log.d("######", "angle: " + watermark.isRecycled());
            }
            if (opacity != 255 && watermark != null && !watermark.isRecycled()) {
                // Pictures are faded with white as the tint, and text with its own colour.
                if (type == TYPE_IMAGE) {
                    watermark = DrawUtils.tintBitmap(watermark, 0xFFFFFFFF, opacity);
                    Log.d("######", "opacity: " + watermark.isRecycled());
                } else {
                    watermark = DrawUtils.tintBitmap(watermark, color, opacity);
                }
            }
            watermark = scaleBitmap(watermark, 500, 500);
            return watermark;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only bitmaps wider than maxWidth are scaled, and the factor shrinks further if the height
     * still exceeds maxHeight. 1000x1400 into 500x500: 0.5 gives 500x700, then 500/700 makes about
     * 0.357 overall.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, float maxWidth, float maxHeight) {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        if (w > maxWidth) {
            float scale = 1;
            if (w > maxWidth) {
                scale = maxWidth / w;
            }
            h = h * scale;
            float adjuster = 1;
            if (h > maxHeight) {
                adjuster = maxHeight / h;
            }
            scale = scale * adjuster;
            bitmap = BitmapUtils2.scaleBitmap(bitmap, scale);
        }
        return bitmap;
    }

    private Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Redraws the input into a fresh ARGB_8888 bitmap, so the rotation starts from a mutable
        // copy with alpha.
        Bitmap afterBm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(afterBm);
        Paint mPaint = new Paint();
        canvas.drawBitmap(bitmap, 0, 0, mPaint);

        Matrix matrix = new Matrix();
        matrix.setRotate(angle);
        // createBitmap with a matrix sizes the result to the rotated bounds; it may return afterBm
        // itself, in which case nothing is recycled.
        Bitmap rotateBitmap = Bitmap.createBitmap(afterBm, 0, 0, w, h, matrix, false);
        if (rotateBitmap.equals(afterBm)) {
            return rotateBitmap;
        }
        // The input is recycled only when it is not the stored source.
        if (!bitmap.equals(backupBitmap)) {
            bitmap.recycle();
        }
        afterBm.recycle();

        return rotateBitmap;
    }

    /**
     * Clearing the reference lets getWatermark and the update guards see that no source exists.
     */
    private void recycle() {
        if (backupBitmap == null) {
            return;
        }
        try {
            backupBitmap.recycle();
            backupBitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
