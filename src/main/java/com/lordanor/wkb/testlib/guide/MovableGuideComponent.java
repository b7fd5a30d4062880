/*
 * Supplies the guide overlay with the view shown next to the highlighted icon: an inflated layout
 * whose tv_iknow text runs the caller's click listener. It also returns the anchor and
 * fit-position constants and two offsets, each derived from one pixel value given at construction.
 */
package com.lordanor.wkb.testlib.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blog.www.guideview.Component;
import com.lordanor.wkb.R;
import com.lordanor.wkb.util.ScreenUtils2;

/**
 * Use Component customize your guide page
 */

public class MovableGuideComponent implements Component {

    private View.OnClickListener onClickListener;
    private LinearLayout container;
    private Context context;
    /**
     * Pixel value; its shown caller passes half the move icon's measured height.
     */
    private int xLayoutMoveLeftOffSet;

    public MovableGuideComponent(Context context, View.OnClickListener onClickListener, int xLayoutMoveLeftOffSet) {
        this.onClickListener = onClickListener;
        this.context = context;
        this.xLayoutMoveLeftOffSet = xLayoutMoveLeftOffSet;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        // Inflated without a parent; the guide library adds the view to its overlay.
        container = (LinearLayout) inflater.inflate(R.layout.guide_movable_component, null);
        TextView tv = (TextView) container.findViewById(R.id.tv_iknow);
        tv.setOnClickListener(onClickListener);
        return container;
    }

    @Override
    public int getAnchor() {
        return 1;
    }

    @Override
    public int getFitPosition() {
        return 16;
    }

    @Override
    public int getXOffset() {
        // The x offset is the stored value times 24, converted from px to dp; a value of 24
        // becomes 576 px before the conversion.
        return ScreenUtils2.pxToDp(xLayoutMoveLeftOffSet * 24);
    }

    @Override
    public int getYOffset() {
        // The y offset is the stored value converted from px to dp, with no factor.
        return ScreenUtils2.pxToDp(xLayoutMoveLeftOffSet);
    }
}
