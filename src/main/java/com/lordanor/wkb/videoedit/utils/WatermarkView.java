/*
 * Movable, resizable watermark overlay: an image (type 1) or a text line (type 2) becomes a
 * bitmap, is tinted for colour and opacity, and is mapped by a matrix into the on-screen bounds
 * rectangle. Touches drag the bounds or resize them from a square handle at the bottom-right
 * corner, and lifting the finger clamps them so the centre stays inside the view. Setting a
 * watermark defers its first placement by 50 ms; getPosition reports the result as fractions of
 * the view size.
 */
package com.lordanor.wkb.videoedit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lordanor.wkb.util.BitmapUtils2;

public class WatermarkView extends View {

    private int type;

    private int opacity = 255;

    private int color;

    private String text;

    private float lastX;

    private float lastY;

    /**
     * Size the bounds had at scale 1; the matrix scales by bounds size over these.
     */
    private float baseWidth;
    private float baseHeight;

    /**
     * Untinted source, so each retint starts from it instead of compounding earlier tints.
     */
    private Bitmap originalBitmap;

    private Bitmap watermarkBitmap;

    private boolean dragging;

    private Paint borderPaint = DrawUtils.createPaint(Color.parseColor("#41BE56"), 0, Paint.Style.STROKE);

    private Matrix matrix = new Matrix();

    /**
     * 60 px square centred on the bounds' bottom-right corner, rebuilt whenever bounds change.
     */
    private RectF handleRect = new RectF(0, 0, 0, 0);

    private RectF bounds = new RectF(0, 0, 0, 0);


    public WatermarkView(Context context) {
        this(context, null);
    }

    public WatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fits the ratio into the current size, centred: in 1000 x 1000, 16:9 gives 1000 x 562, while
     * 9:16 overflows the height and gives 562 x 1000.
     */
    public void setAspectRatio(int ratioWidth, int ratioHeight) {
        int width = this.getWidth();
        int height = this.getHeight();
        int newHeight = (int) (width * (float) ratioHeight / ratioWidth);
        if (newHeight > height) {
            width = (int) (height * (float) ratioWidth / ratioHeight);
        } else {
            height = newHeight;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
    }

    private void clampBounds() {
        float width = bounds.width();
        float height = bounds.height();

        // Left may range over [-w/2, viewWidth - w/2] and top likewise: in a 1000 px wide view, a
        // 200 px wide watermark may have left from -100 to 900.
        float left = -bounds.width() / 2;
        float right = this.getWidth() - bounds.width() / 2;
        float top = -bounds.height() / 2;
        float bottom = this.getHeight() - bounds.height() / 2;
        if (bounds.left < left) {
            bounds.left = left;
            bounds.right = bounds.left + width;
        }
        if (bounds.left > right) {
            bounds.left = right;
            bounds.right = bounds.left + width;
        }
        if (bounds.top < top) {
            bounds.top = top;
            bounds.bottom = bounds.top + height;
        }
        if (bounds.top > bottom) {
            bounds.top = bottom;
            bounds.bottom = bounds.top + height;
        }
        handleRect = new RectF(bounds.right - 30, bounds.bottom - 30, bounds.right + 30, bounds.bottom + 30);

        matrix.setScale(bounds.width() / baseWidth, bounds.height() / baseHeight, 0, 0);
        matrix.postTranslate(bounds.left, bounds.top);
        invalidate();
    }

    private void moveBounds(float offsetX, float offsetY) {
        bounds.left += offsetX;
        bounds.right += offsetX;
        bounds.top += offsetY;
        bounds.bottom += offsetY;
        handleRect = new RectF(bounds.right - 30, bounds.bottom - 30, bounds.right + 30, bounds.bottom + 30);
        matrix.setScale(bounds.width() / baseWidth, bounds.height() / baseHeight, 0, 0);
        matrix.postTranslate(bounds.left, bounds.top);
        invalidate();
    }

    private void scheduleReset() {
        // After 50 ms, places the current bitmap at natural size in the top-right corner and makes
        // that size the new base, restarting scale at 1; clampBounds then rebuilds the matrix with
        // the new base.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                bounds = new RectF(getWidth() - watermarkBitmap.getWidth(), 0, getWidth(), watermarkBitmap.getHeight());
                handleRect = new RectF(bounds.right - 30, bounds.bottom - 30, bounds.right + 30, bounds.bottom + 30);

                matrix.setScale(bounds.width() / baseWidth, bounds.height() / baseHeight, 0, 0);
                matrix.postTranslate(bounds.left, bounds.top);

                baseWidth = bounds.width();
                baseHeight = bounds.height();
                clampBounds();
            }
        }, 50);
    }

    private void resizeBounds(float offsetX, float offsetY) {
        bounds.right += offsetX;
        // Only the horizontal offset counts; height follows the base aspect, so with base 200 x
        // 100 a 30 px drag right adds 30 to width and 15 to height, with left and top fixed.
        bounds.bottom += offsetX * baseHeight / baseWidth;
        handleRect = new RectF(bounds.right - 30, bounds.bottom - 30, bounds.right + 30, bounds.bottom + 30);
        Log.d("######", "right: " + bounds.right);
        matrix.setScale(bounds.width() / baseWidth, bounds.height() / baseHeight, 0, 0);
        matrix.postTranslate(bounds.left, bounds.top);
        invalidate();
    }

    public int getColor() {
        return color;
    }

    /**
     * Left and top become fractions of the view size, width and height fractions fill right and
     * bottom: in 1000 x 500, bounds (100, 50, 300, 150) give (0.1, 0.1, 0.2, 0.2).
     */
    public RectF getPosition() {
        float width = this.getWidth();
        float height = this.getHeight();
        float px = bounds.left;
        float py = bounds.top;
        float rx = bounds.width() / width;
        float ry = bounds.height() / height;
        return new RectF(px / width, py / height, rx, ry);
    }

    public PointF getSize() {
        return new PointF(bounds.width(), bounds.height());
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public Bitmap getWatermark() {
        return watermarkBitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (watermarkBitmap != null) {
            canvas.drawBitmap(watermarkBitmap, matrix, borderPaint);
            canvas.drawRect(bounds, borderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                dragging = false;
                clampBounds();
                break;

            // A down on the handle starts a resize; otherwise moves drag only while the finger is
            // inside the bounds.
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                dragging = false;
                if (handleRect.contains(x, y)) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float offsetX = x - lastX;
                float offsetY = y - lastY;
                if (dragging) {
                    resizeBounds(offsetX, offsetY);
                } else if (bounds.contains(x, y)) {
                    moveBounds(offsetX, offsetY);
                }
                // Offsets stay relative to the previous event even when nothing moved.
                lastX = x;
                lastY = y;
                break;
        }
        // Returning true for every event keeps the moves and the up arriving after a down.
        return true;
    }

    public void setColor(int color) {
        this.color = color;
        // Only text watermarks take the colour; image watermarks keep their own.
        if (originalBitmap != null && type == 2) {
            watermarkBitmap = Bitmap.createBitmap(originalBitmap);
            watermarkBitmap = DrawUtils.tintBitmap(watermarkBitmap, color, opacity);
            invalidate();
        }
    }

    public void setOpacity(int opac) {
        // The argument is transparency: 0 gives alpha 255, 255 gives 0. Image watermarks pass
        // white, so only alpha changes.
        opacity = 255 - opac;
        if (originalBitmap != null) {
            watermarkBitmap = Bitmap.createBitmap(originalBitmap);
            watermarkBitmap = DrawUtils.tintBitmap(watermarkBitmap, type == 1 ? Color.WHITE : color, opacity);
            invalidate();
        }
    }

    private void recycleWatermark() {
        if (watermarkBitmap == null) {
            return;
        }
        try {
            watermarkBitmap.recycle();
            watermarkBitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setWatermark(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        recycleWatermark();
        text = "";
        type = 1;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Fits inside a 500 px box keeping aspect: 1000 x 400 becomes 500 x 200, 300 x 900 becomes
        // 166 x 500.
        if (width > 500) { // scale size
            height = (int) (500 * height / (float) width);
            width = 500;
        }
        if (height > 500) {
            width = (int) (500 * width / (float) height);
            height = 500;
        }
        bitmap = BitmapUtils2.scaleBitmapToSize(bitmap, width, height);
        watermarkBitmap = Bitmap.createBitmap(bitmap);
        originalBitmap = Bitmap.createBitmap(bitmap);

        scheduleReset();

        invalidate();

        // Passing 255 minus opacity leaves opacity unchanged but applies it to the new bitmap,
        // before the delayed reset sizes the bounds from it.
        setOpacity(255 - opacity);
    }

    public void setWatermark(String text) {
        recycleWatermark();
        this.text = text;
        type = 2;
        // Bitmap size follows the view width; the text takes the current colour.
        watermarkBitmap = DrawUtils.createTextBitmap(text, this.getWidth(), color);
        originalBitmap = Bitmap.createBitmap(watermarkBitmap);

        scheduleReset();

        invalidate();

        setOpacity(255 - opacity);
    }
}
