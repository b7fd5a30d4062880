/*
 * Draws an inset divider between visible RecyclerView items. getItemOffsets reserves dpToPx(1.0F)
 * pixels below every item, and onDraw fills that strip in the R.color.background colour. The line
 * is shortened by dpToPx(10.0F) on the left and dpToPx(11.0F) on the right, and it is not drawn
 * under the last attached child.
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

public class BottomLineItemDecoration extends RecyclerView.ItemDecoration {

    private Paint paint;

    public BottomLineItemDecoration() {
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(BaseApplication.context().getResources().getColor(R.color.background));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = ScreenUtils2.dpToPx(1.0F);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
        final int childCount = parent.getChildCount();
        // The childCount - 1 bound skips the last attached child, which is not necessarily the
        // last adapter item, and leaves its reserved gap unpainted. With zero children the bound
        // is -1, so nothing is drawn.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            c.drawRect(
                    child.getLeft() + ScreenUtils2.dpToPx(10.0F),
                    child.getBottom(),
                    child.getRight() - ScreenUtils2.dpToPx(11.0F),
                    child.getBottom() + ScreenUtils2.dpToPx(1.0F),
                    paint);

        }
    }
}
