/*
 * Draws a progress gauge as two stroked arcs on one oval: a light full-length track and a coloured
 * arc over it whose sweep is the progress percentage of swipeAngle. Attributes are read once at
 * construction and baked into the two Paints. onMeasure recomputes the radius from the width and
 * asks for a height of half the width. setProgress stores an integer percentage and schedules a
 * redraw.
 */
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

public class HalfCircleProgressView extends View {
    private int fullRingColor = ContextCompat.getColor(BaseApplication.context(), R.color.f4f4f4);
    private int totalProgress = 100;
    private Paint ringPaint;
    private Paint fullRingPaint;
    private int radius;
    private int strokeWidth;
    private int currentProgress;//当前进度
    private int ringColor;
    private int swipeAngle;


    public HalfCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
        initVariable();
    }


    private void initAttrs(Context context, AttributeSet attrs) {
        // Indexes 0 to 3 below are positions in the CircleProgressView styleable array, so they
        // depend on the attribute order declared there.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CircleProgressView, 0, 0);
        // onMeasure overwrites this, so the attribute value only matters before the first measure
        // pass.
        radius = (int) typedArray.getDimension(
                0, 80f);// 半径
        strokeWidth = (int) typedArray.getDimension(
                2, 15);// 圆环的宽度
        ringColor = typedArray.getColor(
                1,
                ContextCompat.getColor(BaseApplication.context(), R.color.theme2_green));// 当前进度的环的颜色
        // Sweep in degrees of a full gauge; the default 180 gives a half circle.
        swipeAngle = typedArray.getInt(
                3, 180);//控制环的覆盖角度
        typedArray.recycle();
    }


    private void initVariable() {
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setDither(true);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);//空心圆
        ringPaint.setStrokeWidth(strokeWidth);//圆环的厚度

        fullRingPaint = new Paint();
        fullRingPaint.setAntiAlias(true);
        fullRingPaint.setDither(true);
        fullRingPaint.setColor(fullRingColor);
        fullRingPaint.setStyle(Paint.Style.STROKE);//空心圆
        fullRingPaint.setStrokeWidth(strokeWidth);//圆环的厚度
    }

    public void setProgress(int progress, int total) {
        // Integer percentage, truncated: 3 of 8 gives 300 / 8 = 37, and a zero total gives 0
        // instead of dividing by zero. postInvalidate lets this be called off the UI thread.
        currentProgress = total == 0 ? 0 : progress * 100 / total;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A negative percentage skips both arcs.
        if (currentProgress >= 0) {
            // A square of side 2r, horizontally centred, with its top r/2 above the vertical
            // middle so the upper half of the circle fills the view: width 200, stroke 15 give r =
            // 85, height 100, top 50 - 42 = 8, bottom 50 + 127 = 177.
            RectF oval = new RectF(getWidth() / 2 - radius,
                    getHeight() / 2 - radius / 2,
                    getWidth() / 2 + radius,
                    getHeight() / 2 + radius * 3 / 2);//左边、上边、右边、下边

            //底部
            canvas.drawArc(oval, -180, swipeAngle, false, fullRingPaint);


            //前面的进度圈
            canvas.drawArc(oval, -180, ((float) currentProgress / (float) totalProgress) * swipeAngle, false, ringPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Leaves one stroke width on each side: width 200 and stroke 15 give (200 - 30) / 2 = 85.
        radius = (width - strokeWidth * 2) / 2;

        int halfHeight = width / 2;
        // The parent's height spec is ignored; the height is always requested as exactly half the
        // width.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(halfHeight, MeasureSpec.EXACTLY);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }
}
