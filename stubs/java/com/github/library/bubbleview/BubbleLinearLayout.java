// Stand-in for BubbleView's BubbleLinearLayout (com.github.library.bubbleview, not on Maven
// Central): a LinearLayout drawn as a rounded bubble with an arrow on its top edge, at the
// arrow position the caller sets.
package com.github.library.bubbleview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

public class BubbleLinearLayout extends LinearLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float arrowSize;
    private final float radius;
    private float arrowPosition;

    public BubbleLinearLayout(Context context) {
        this(context, null);
    }

    public BubbleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setColor(0xFFFFFFFF);
        arrowSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        radius = arrowSize;
        setPadding(getPaddingLeft(), getPaddingTop() + (int) arrowSize, getPaddingRight(), getPaddingBottom());
    }

    /** Distance of the arrow's centre from the bubble's left edge, in px. */
    public void setArrowPosition(float position) {
        arrowPosition = position;
    }

    /** Redraws the bubble after the arrow position changed. */
    public void refreshBubble() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float x = Math.max(radius + arrowSize, Math.min(w - radius - arrowSize, arrowPosition));
        path.reset();
        path.addRoundRect(new RectF(0, arrowSize, w, h), radius, radius, Path.Direction.CW);
        path.moveTo(x - arrowSize, arrowSize);
        path.lineTo(x, 0);
        path.lineTo(x + arrowSize, arrowSize);
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
