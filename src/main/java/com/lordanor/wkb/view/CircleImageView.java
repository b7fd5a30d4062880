/*
 * Paints a circle in the background colour, then clips the canvas to the same circle before the
 * ImageView draws its drawable, so the picture appears round.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView cut to the largest circle that fits it, on an optional circle background colour.
 */
public class CircleImageView extends ImageView {

    private final Path circle = new Path();
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default colour is transparent, so no background circle shows until one is set.
        backgroundPaint.setColor(Color.TRANSPARENT);
    }

    public void setCircleBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        // invalidate triggers a redraw with the new colour.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Example: a 200×100 view has its centre at (100, 50) and a radius of 50.
        float radius = Math.min(cx, cy);
        circle.reset();
        circle.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.drawCircle(cx, cy, radius, backgroundPaint);
        // Saving before the clip and restoring after it keeps the clip from affecting anything
        // drawn later on the canvas.
        int save = canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
