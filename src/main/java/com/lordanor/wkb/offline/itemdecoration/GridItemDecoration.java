/*
 * Gives every RecyclerView item a dpToPx(5.0F) margin on all four sides and draws nothing.
 * Neighbouring items therefore sit 10 units apart (5 + 5), while items at the list's edges sit 5
 * units from it.
 */
package com.lordanor.wkb.offline.itemdecoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lordanor.wkb.util.ScreenUtils2;

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = ScreenUtils2.dpToPx(5.0F);
        outRect.top = ScreenUtils2.dpToPx(5.0F);
        outRect.left = ScreenUtils2.dpToPx(5.0F);
        outRect.right = ScreenUtils2.dpToPx(5.0F);
    }
}
