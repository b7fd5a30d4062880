/*
 * Shows a bitmap inside a fixed 300×300 buffer and scales that buffer to the view's layout size
 * when drawing. setBitmap must come first, because it creates the paint, buffer, canvas and rects
 * that setSize, drawHandles, resizeBy and onDraw use. When showHandles is set, drawHandles adds an
 * outline box and seven square handles, and a drag from the bottom-right corner resizes the view
 * as a square, notifying resizeListener on lift.
 */
package net.calritix.vvview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class ROWTag extends View {

    /**
     * source is the caller's bitmap; buffer is the 300×300 composite that onDraw scales from
     * srcRect into dstRect.
     */
    private Bitmap source, buffer;
    private Canvas bufferCanvas;
    private Rect srcRect, dstRect;
    private Paint paint;
    private boolean showHandles, touchEnabled = true;
    private float lastX, lastY;
    /**
     * Zone returned by hitTestZone at the last touch-down, -1 before any; only zone 2 resizes.
     */
    private int dragMode = -1;
    public ResizeListener resizeListener;

    public ROWTag(Context context) {
        this(context, null);
    }

    public ROWTag(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Returns the touched corner: 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left, -1 none
    private int hitTestZone(float x, float y) {
        // Handle size is an eighth of the layout width but never under 42 px: width 240 gives 42,
        // width 400 gives 50. Corners are checked in order, and the first match wins.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
        float w = lp.width;
        float h = lp.height;
        float handleSize = w / 8;
        if (handleSize < 42) {
            handleSize = 42;
        }
        if (x < handleSize && y < handleSize) {
            return 0;
        } else if (w - x < handleSize && y < handleSize) {
            return 1;
        } else if (w - x < handleSize && h - y < handleSize) {
            return 2;
        } else if (x < handleSize && h - y < handleSize) {
            return 3;
        } else {
            return -1;
        }
    }

    private void drawHandles(int width, int height, int handleSize) {
        // Clearing first removes the handles of an earlier draw once showHandles has turned off.
        buffer.eraseColor(Color.TRANSPARENT);
        // Both calls in this class pass 300, 300 and 30, giving a 10 px stroke, a box from 15 to
        // 285 and the source inset to 33..267 inside the buffer.
        paint.setStrokeWidth(handleSize / 3);
        paint.setStyle(Paint.Style.STROKE);
        Rect src = new Rect(0, 0, source.getWidth(), source.getHeight());
        Rect dst = new Rect(handleSize + 3, handleSize + 3, width - handleSize - 3, height - handleSize - 3);
        bufferCanvas.drawBitmap(source, src, dst, paint);

        if (showHandles) {
            Rect box = new Rect(handleSize / 2, handleSize / 2, width - handleSize / 2, height - handleSize / 2);
            bufferCanvas.drawRect(box, paint);
            // Style stays FILL afterwards; the next call sets it back to STROKE before drawing.
            paint.setStyle(Paint.Style.FILL);
            Rect handle = new Rect(0, 0, handleSize, handleSize);
            bufferCanvas.drawRect(handle, paint);
            handle = new Rect(width / 2 - handleSize / 2, 0, width / 2 + handleSize / 2, handleSize);
            bufferCanvas.drawRect(handle, paint);
            handle = new Rect(width - handleSize, 0, width, handleSize);
            bufferCanvas.drawRect(handle, paint);
            handle = new Rect(0, height / 2 - handleSize / 2, handleSize, height / 2 + handleSize / 2);
            bufferCanvas.drawRect(handle, paint);
            handle = new Rect(width - handleSize, height / 2 - handleSize / 2, width, height / 2 + handleSize / 2);
            bufferCanvas.drawRect(handle, paint);
            handle = new Rect(0, height - handleSize, handleSize, height);
            bufferCanvas.drawRect(handle, paint);
            handle = new Rect(width - handleSize, height - handleSize, width, height);
            bufferCanvas.drawRect(handle, paint);
        }
        invalidate();
    }

    private void resizeBy(float dX, float dY) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
        float w = lp.width;
        float h = lp.height;
        // Only the bottom-right zone changes size; width follows dX and height copies it, so dY is
        // ignored and the view stays square.
        if (dragMode == 2) {
            w += dX;
            h = w;
        }
        // A step is dropped whole when its result would reach 100 or below while shrinking, or 500
        // or above while growing: from 105, a dX of -10 gives 95 and leaves the width at 105, so
        // dragged widths stay strictly between 100 and 500.
        if (w <= 100 && dX < 0) {
            return;
        }
        if (w >= 500 && dX > 0) {
            return;
        }
        lp.width = (int) w;
        lp.height = (int) h;
        setLayoutParams(lp);
        // dstRect must follow the new size because onDraw scales the buffer into it.
        dstRect.right = lp.width;
        dstRect.bottom = lp.height;
    }

    public void setSize(int width, int height, boolean canShowHandles) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        setLayoutParams(lp);
        dstRect.right = width;
        dstRect.bottom = height;
        // The buffer is repainted only when handle visibility changes; a size change alone just
        // rescales the existing buffer.
        if (showHandles != canShowHandles) {
            showHandles = canShowHandles;
            drawHandles(300, 300, 30);
        } else {
            invalidate();
        }
    }

    public void setBitmap(Bitmap sourceBitmap, int width, int height, boolean canShowHandles) {
        showHandles = canShowHandles;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        setLayoutParams(lp);
        source = sourceBitmap;
        paint = new Paint();
        paint.setColor(Color.parseColor("#10A0FA"));
        buffer = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(buffer);
        srcRect = new Rect(0, 0, buffer.getWidth(), buffer.getHeight());
        dstRect = new Rect(0, 0, width, height);
        drawHandles(300, 300, 30);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (buffer != null) {
            canvas.drawBitmap(buffer, srcRect, dstRect, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (showHandles && touchEnabled) {
            float x = event.getX(0);
            float y = event.getY(0);
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = x;
                    lastY = y;
                    dragMode = hitTestZone(x, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    resizeBy(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    if (resizeListener != null && dragMode == 2) {
                        resizeListener.onResizeEnd();
                    }
                    break;
            }
            // The gesture is consumed only when its touch-down hit zone 2, so after any other
            // touch-down this view stops receiving the rest of that gesture.
            return dragMode == 2;
        }
        return false;
    }

    public void setOnResizeListener(ResizeListener listener) {
        this.resizeListener = listener;
    }

    public interface ResizeListener {
        void onResizeEnd();
    }
}
