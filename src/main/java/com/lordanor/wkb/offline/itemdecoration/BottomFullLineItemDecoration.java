/*
 * Draws a one-unit divider under every visible RecyclerView item, across the item's full width.
 * getItemOffsets reserves dpToPx(1.0F) pixels below each item, and onDraw paints exactly that
 * strip in the R.color.background colour, so the line fills the reserved gap instead of covering
 * item content.
 */
package com.lordanor.wkb.offline.itemdecoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.ScreenUtils2;

public class BottomFullLineItemDecoration extends RecyclerView.ItemDecoration {

    private Paint paint;

    public BottomFullLineItemDecoration() {
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(BaseApplication.context().getResources().getColor(R.color.background));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only the bottom offset is set; top, left and right stay 0 from the superclass call, so
        // items touch on those sides.
        outRect.bottom = ScreenUtils2.dpToPx(1.0F);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        final int childCount = parent.getChildCount();
        // Walks attached child views only, not every adapter item, and includes the last one, so
        // the final visible row also gets a line.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            c.drawRect(
                    child.getLeft(),
                    child.getBottom(),
                    child.getRight(),
                    child.getBottom() + ScreenUtils2.dpToPx(1.0F),
                    paint);
        }
    }
}
