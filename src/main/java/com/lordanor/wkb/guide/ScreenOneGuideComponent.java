/*
 * Callout for step two of the toolbar screen share guide, pointed at the screen share button. Its
 * tv_iknow button runs GuideManager's listener, which sets Screen_Guide and closes both steps.
 */
package com.lordanor.wkb.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.util.ScreenUtils2;

public class ScreenOneGuideComponent implements com.blog.www.guideview.Component {

    private int offset;
    private OnClickListener clickListener;

    public ScreenOneGuideComponent(Context context, OnClickListener listener, int mIntervals) {
        this.clickListener = listener;
        this.offset = mIntervals;
    }
    @Override
    public int getAnchor() {
        return 4;
    }

    @Override
    public int getFitPosition() {
        return 48;
    }

    @Override
    public int getXOffset() {
        // With an offset of 48, x is pxToDp(48*9+20), which is pxToDp(452), and y below is
        // -pxToDp(68); an unmeasured target gives offset 0, leaving pxToDp(20) and -pxToDp(20).
        return ScreenUtils2.pxToDp(offset*9+20);
    }

    @Override
    public int getYOffset() {
        return -ScreenUtils2.pxToDp(offset+20);
    }

    @Override
    public View getView(LayoutInflater inflater) {
        // Inflated with no parent; the cast needs a LinearLayout root in screen_one_guide.
        final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.screen_one_guide, null);

        TextView iknow = (TextView) view.findViewById(R.id.tv_iknow);
        iknow.setOnClickListener(clickListener);
        return view;
    }
}
