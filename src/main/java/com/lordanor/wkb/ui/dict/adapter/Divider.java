/*
 * Draws thin light-grey bars between RecyclerView rows. onDraw paints a rectangle under each
 * visible child except the last, spanning the parent's width inside its padding. It overrides the
 * inherited onDraw without calling it.
 */
package com.lordanor.wkb.ui.dict.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lordanor.wkb.util.ScreenUtils2;

public class Divider extends DividerItemDecoration {
    private float dividerHeight;
    private Paint dividerPaint;

    public Divider(Context context, int orientation) {
        super(context, orientation);
        // dpToPx converts 0.5 dp to pixels, and the result sets the bar's thickness.
        dividerHeight = ScreenUtils2.dpToPx(0.5f);
        dividerPaint = new Paint();
        dividerPaint.setColor(Color.parseColor("#f0f0f0"));
        dividerPaint.setStrokeCap(Paint.Cap.ROUND);
        dividerPaint.setAntiAlias(true);
        dividerPaint.setDither(true);
        dividerPaint.setStyle(Paint.Style.FILL);
        dividerPaint.setStrokeWidth(1f);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // The loop stops at childCount - 1, so the last visible row gets no bar. With 0 or 1
        // children, nothing is drawn.
        for (int i = 0; i < childCount - 1; i++) {
            View childView = parent.getChildAt(i);
            // The bar runs from the child's bottom edge down by dividerHeight.
            c.drawRect(left, childView.getBottom(), right, childView.getBottom() + dividerHeight, dividerPaint);
        }
    }

}
