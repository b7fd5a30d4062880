/*
 * Callout for the first record-mode step, placed by the same anchor and fit codes as the help
 * callout but further along x. Its tv_iknow button runs the listener that opens the help guide
 * rather than setting a flag.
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

public class RecordGuideComponent implements com.blog.www.guideview.Component {

    private int offset;
    private OnClickListener clickListener;

    public RecordGuideComponent(Context context, OnClickListener listener, int mIntervals) {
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
        // Four times the offset: 48 gives pxToDp(192), against pxToDp(68) for the help callout on
        // the same anchor, while y below stays pxToDp(48).
        return ScreenUtils2.pxToDp(offset*4);
    }

    @Override
    public int getYOffset() {
        return ScreenUtils2.pxToDp(offset);
    }

    @Override
    public View getView(LayoutInflater inflater) {
        // The cast needs a LinearLayout root in record_guide_component.
        final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.record_guide_component, null);
        TextView tv=(TextView)view.findViewById(R.id.tv_iknow);
        tv.setOnClickListener(clickListener);
        return view;
    }
}
