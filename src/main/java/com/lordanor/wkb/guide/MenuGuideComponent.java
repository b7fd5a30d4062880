/*
 * Supplies the menu guide's callout with two actions: tv_iknow gets the first listener and
 * tv_open_bt the second, which GuideManager uses to close the overlay or to open Settings before
 * closing it. Both of GuideManager's listeners set menu_guide. The x offset is zero and the y
 * offset is a negative share of the target's half height.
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

public class MenuGuideComponent implements com.blog.www.guideview.Component {

    private int offset;
    private OnClickListener clickListener;
    /**
     * Listener for tv_open_bt, kept apart from the tv_iknow listener so the two buttons can act
     * differently.
     */
    private OnClickListener openClickListener;

    public MenuGuideComponent(Context context, OnClickListener clickListener, OnClickListener openClickListener, int mIntervals) {
        this.clickListener = clickListener;
        this.openClickListener = openClickListener;
        this.offset = mIntervals;
    }
    @Override
    public int getAnchor() {
        return 3;
    }

    @Override
    public int getFitPosition() {
        return 48;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        // Integer division runs before pxToDp and the sign flips after: an offset of 48 gives
        // -pxToDp(24), and 49 also gives -pxToDp(24).
        return -ScreenUtils2.pxToDp(offset/2);
    }

    @Override
    public View getView(LayoutInflater inflater) {
        // Inflated with no parent; the root must be a LinearLayout for the cast.
        final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.menu_guide_component, null);

        TextView iknow = (TextView) view.findViewById(R.id.tv_iknow);
        TextView open = (TextView) view.findViewById(R.id.tv_open_bt);
        iknow.setOnClickListener(clickListener);
        open.setOnClickListener(openClickListener);
        return view;
    }
}
