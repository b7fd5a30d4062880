/*
 * A transparent view that draws full-height vertical lines: blue ones at each cut point and one
 * red one at a mark, each at value × width ÷ total. Callers set the total with setTotal, then call
 * drawPoints, which rebuilds both paths and invalidates so that onDraw strokes them.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

public class VideoCutPoint extends View {
    public static final String TAG = "VideoCutPoint";

    private Path pointsPath;
    private Paint pointsPaint;
    private Path markPath;
    private Paint markPaint;

    public VideoCutPoint(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0);
        init();
    }

    private void init() {
        pointsPath = new Path();
        pointsPaint = new Paint();
        pointsPaint.setColor(Color.BLUE);
        pointsPaint.setStrokeWidth(6);
        pointsPaint.setStyle(Paint.Style.STROKE);
        pointsPaint.setAlpha(255);
        markPath = new Path();
        markPaint = new Paint();
        markPaint.setColor(Color.RED);
        markPaint.setStrokeWidth(6);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setAlpha(255);
    }

    /**
     * Scale for point and mark values; set it before drawPoints.
     */
    private int mTotal;

    public void setTotal(int max) {
        mTotal = max;
    }

    public void drawPoints(List<Integer> points, int mark) {
        // Resetting both paths clears the previous call's lines, so only the latest set is drawn.
        pointsPath.reset();
        markPath.reset();
        // Uses the laid-out size, so before layout every line has zero length at x 0.
        float w = getWidth();
        float h = getHeight();
        for (int point : points) {
            // For example, point 30, width 600 and total 120 give 18000 / 120 = 150 pixels.
            float x = point * w;
            pointsPath.moveTo(x / mTotal, 0);
            pointsPath.lineTo(x / mTotal, h);
        }
        float x = mark * w;
        markPath.moveTo(x / mTotal, 0);
        markPath.lineTo(x / mTotal, h);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (pointsPath != null && markPath != null) {
            canvas.drawPath(pointsPath, pointsPaint);
            canvas.drawPath(markPath, markPaint);
        }
    }
}
