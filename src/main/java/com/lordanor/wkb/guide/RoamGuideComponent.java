/*
 * Callout for the roam guide, shown without a target view, so it is placed by screen fractions: a
 * quarter of the width and a fifth of the height, read through the stored context on each call.
 * Its tv_iknow button runs the listener that opens the menu guide.
 */
package com.lordanor.wkb.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.util.ScreenUtils;
import com.lordanor.wkb.util.ScreenUtils2;

public class RoamGuideComponent implements com.blog.www.guideview.Component {

    private OnClickListener clickListener;
    private Context context;

    public RoamGuideComponent(Context context, OnClickListener listener) {
        this.clickListener = listener;
        this.context = context;
    }
    @Override
    public int getAnchor() {
        return 4;
    }

    @Override
    public int getFitPosition() {
        return 16;
    }

    @Override
    public int getXOffset() {
        int screenW = ScreenUtils2.getScreenWidth(context);
        // On a 1080 by 1920 screen this passes 270 to pxToDp, and y below passes 384; both
        // divisions drop remainders.
        return ScreenUtils2.pxToDp(screenW*1/4);
    }

    @Override
    public int getYOffset() {
        int screenH = ScreenUtils.getScreenHeight(context);
        return ScreenUtils2.pxToDp(screenH*1/5);
    }

    @Override
    public View getView(LayoutInflater inflater) {
        // Inflated with no parent; the root must be a LinearLayout for the cast.
        final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.roam_guide_component, null);
        TextView iknow=(TextView)view.findViewById(R.id.tv_iknow);
        iknow.setOnClickListener(clickListener);
        return view;
    }
}
