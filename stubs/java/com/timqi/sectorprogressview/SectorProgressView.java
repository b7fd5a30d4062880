// Stand-in for SectorProgressView (com.timqi.sectorprogressview, a customised fork; not on Maven
// Central): a grey disc on which each sector is filled in proportion to its progress.
package com.timqi.sectorprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SectorProgressView extends View implements SectorProgress {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float[] percents = new float[1];

    public SectorProgressView(Context context) {
        this(context, null);
    }

    public SectorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(0xFFEEEEEE);
        fgPaint.setColor(0xFFA5DC86);
    }

    @Override
    public void setSectorCount(int sectors) {
        percents = new float[Math.max(1, sectors)];
        invalidate();
    }

    @Override
    public void setSectorProgress(int sectorIndex, float percent) {
        if (sectorIndex < 0 || sectorIndex >= percents.length) return;
        percents[sectorIndex] = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        oval.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + size, getPaddingTop() + size);
        canvas.drawArc(oval, 0, 360, true, bgPaint);
        float step = 360f / percents.length;
        for (int i = 0; i < percents.length; i++) {
            if (percents[i] > 0) canvas.drawArc(oval, -90 + i * step, step * percents[i] / 100f, true, fgPaint);
        }
    }
}
