/*
 * Base for the two-tab resource screens. initBaseView sizes the root view to the screen, loads the
 * show and hide animations, starts the show animation, and finds the tab layout, pager and close
 * button. Subclasses call it at the start of initView, before touching any of those protected
 * fields.
 */
package com.lordanor.wkb.resources;

import android.graphics.Point;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.SegmentTabLayout;
import com.lordanor.wkb.R;
import com.lordanor.wkb.adapter.TabAdapter;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.ui6.edit.ScreenUtil2;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.view.CustomViewPager;

import app.dialog.AnimationLoader;

public class BaseAct extends BaseActivity {

    /**
     * These fields stay null until initBaseView runs; subclasses create the adapter themselves.
     */
    protected SegmentTabLayout tabLayout;
    protected TabAdapter adapter;
    protected CustomViewPager viewPager;
    protected TextView closeButton;
    protected AnimationSet showAnimation;
    /**
     * Loaded in initBaseView; subclasses play this one on exit, as AudioList does on the back key.
     */
    protected AnimationSet hideAnimation;

    protected void initBaseView() {
        Point point = ScreenUtil2.getSize(this);
        int screenWidth = point.x;
        int screenHeight = point.y;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        int windowWidth, windowHeight;
        FrameLayout.LayoutParams lp;
        // Large screens show the page as a centered dialog-sized window
        if (ScreenUtils2.getScreenInches(this) > 7.0) {
            // Worked example: a 1920 x 1200 screen gives a 1536 x 1080 window, and the root view
            // gets the same size.
            windowWidth = (int) (screenWidth * 0.8);
            windowHeight = (int) (screenHeight * 0.9);
            params.width = windowWidth;
            params.height = windowHeight;

            getWindow().setAttributes(params);
            lp = new FrameLayout.LayoutParams(params.width, params.height);
        } else {
            // Smaller screens keep the root view filling its parent.
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // AnimationLoader requires both anim resources to have a set as their root element.
        this.showAnimation = AnimationLoader.loadAnimation(BaseApplication.context(), R.anim.modal_in);
        this.hideAnimation = AnimationLoader.loadAnimation(BaseApplication.context(), R.anim.modal_out);
        mBaseView.startAnimation(showAnimation);
        mBaseView.setLayoutParams(lp);

        this.tabLayout = (SegmentTabLayout) mBaseView.findViewById(R.id.tbar_title);
        this.viewPager = (CustomViewPager) mBaseView.findViewById(R.id.vp_pager);
        // Assumes the pager's parent is a LinearLayout, since these params are of that type.
        LinearLayout.LayoutParams viewPagerLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(viewPagerLayoutParams);
        // Subclasses switch pages through setCurrentItem from their tab listeners.
        viewPager.setScrollable(false);
        closeButton = (TextView) mBaseView.findViewById(R.id.tbar_close);
    }
}
