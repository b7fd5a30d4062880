/*
 * Describes the help guide's callout for the guide library: anchor and fit codes, x and y offsets
 * from half the target height, and an inflated view whose tv_iknow text gets GuideManager's
 * listener, which closes the guide and sets help_guide.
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

public class HelpGuideComponent implements com.blog.www.guideview.Component {

    /**
     * Half the target's measured height, as GuideManager passes it.
     */
    private int offset;
    private OnClickListener clickListener;

    public HelpGuideComponent(Context context, OnClickListener listener, int mIntervals) {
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
        // The offset plus 20 goes to pxToDp: an offset of 48 gives pxToDp(68), and y below gives
        // pxToDp(48).
        return ScreenUtils2.pxToDp(offset*1+20);
    }

    @Override
    public int getYOffset() {
        return ScreenUtils2.pxToDp(offset);
    }

    @Override
    public View getView(LayoutInflater inflater) {
        // Inflated with no parent; the layout's root must be a LinearLayout or the cast throws
        // ClassCastException.
        final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.help_guide_component, null);

        TextView iknow=(TextView)view.findViewById(R.id.tv_iknow);
        iknow.setOnClickListener(clickListener);
        return view;
    }
}
