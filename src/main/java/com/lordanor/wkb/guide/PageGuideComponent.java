/*
 * Callout for the page-number guide, using the same anchor and fit codes as the help and record
 * callouts, with its x offset shifted by 20 before pxToDp. Its tv_iknow button runs GuideManager's
 * listener, which closes the guide and sets page_guide.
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

/**
 * 页码指示
 */
public class PageGuideComponent implements com.blog.www.guideview.Component {

    private int offset;
    private OnClickListener clickListener;
    /**
     * Holds the last view built by getView; each call replaces it.
     */
    private LinearLayout layout;


    public PageGuideComponent(Context context, OnClickListener listener, int mIntervals) {
        this.clickListener = listener;
        this.offset = mIntervals;
    }
    @Override
    public int getAnchor() {
        return 1;
    }

    @Override
    public int getFitPosition() {
        return  16;
    }

    @Override
    public int getXOffset() {
        // An offset of 48 gives pxToDp(68) here and pxToDp(48) for y; an unmeasured target gives
        // pxToDp(20) and pxToDp(0).
        return ScreenUtils2.pxToDp(offset+20);
    }

    @Override
    public int getYOffset() {
        return ScreenUtils2.pxToDp(offset );
    }

    @Override
    public View getView(LayoutInflater inflater) {
        // The cast needs a LinearLayout root in page_guide_component.
        layout = (LinearLayout) inflater.inflate(R.layout.page_guide_component, null);
        TextView tv=(TextView)layout.findViewById(R.id.tv_iknow);
        tv.setOnClickListener(clickListener);
        return layout;
    }

}
