package com.lordanor.wkb.offline.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;

/**
 * Full-ring sibling of HalfCircleProgressView: a grey ring with a progress arc over it, starting
 * at the top and running clockwise. Reads the same CircleProgressView attributes (radius, ring
 * colour, stroke width; attribute 3, the sweep, defaults to the whole circle).
 */
public class CircleProgressView extends View {
    private int fullRingColor = ContextCompat.getColor(BaseApplication.context(), R.color.f4f4f4);
    private Paint ringPaint;
    private Paint fullRingPaint;
    private int strokeWidth;
    private int ringColor;
    private int swipeAngle;
    private float fraction;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CircleProgressView, 0, 0);
        strokeWidth = (int) typedArray.getDimension(2, 15);
        ringColor = typedArray.getColor(1,
                ContextCompat.getColor(BaseApplication.context(), R.color.theme2_green));
        swipeAngle = typedArray.getInt(3, 360);
        typedArray.recycle();

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);

        fullRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fullRingPaint.setColor(fullRingColor);
        fullRingPaint.setStyle(Paint.Style.STROKE);
        fullRingPaint.setStrokeWidth(strokeWidth);
    }

    /**
     * Shows progress out of total. total is taken as at least minTotal, so an empty class
     * (total 0) shows an empty ring. Progress above total fills the ring.
     */
    public void setProgress(int progress, int total, int minTotal) {
        int max = Math.max(total, minTotal);
        fraction = max <= 0 ? 0 : Math.min(1f, Math.max(0, progress) / (float) max);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float half = (size - strokeWidth) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        RectF oval = new RectF(cx - half, cy - half, cx + half, cy + half);
        canvas.drawArc(oval, -90, swipeAngle, false, fullRingPaint);
        canvas.drawArc(oval, -90, fraction * swipeAngle, false, ringPaint);
    }
}
