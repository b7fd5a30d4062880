/*
 * Guide overlay component that builds a speech bubble with a title, a description and a continue
 * button, plus an ensure button shown only when its listener is set. After layout, the bubble's
 * arrow is moved to a horizontal offset and the bubble scales in from that point. The fit position
 * defaults to Gravity.TOP, and both offsets are zero. Listeners must be set before getView,
 * because their values are read only when the view is built.
 */
package com.lordanor.wkb.live.guide;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.blog.www.guideview.Component;
import com.github.library.bubbleview.BubbleLinearLayout;
import com.lordanor.wkb.R;
import com.lordanor.wkb.util.ScreenUtils2;

/**
 * 引导底部bar
 */
public class GuideBottomComponent implements Component {

    private View.OnClickListener continueClickListener;
    private View.OnClickListener ensureClickListener;
    private Context context;
    /**
     * Arrow offset measured from the bubble's right edge when fitPosition is Gravity.TOP, and from
     * its left edge otherwise.
     */
    private int xLayoutMoveLeftOffSet;
    private String title;
    private String desc;
    private int fitPosition;

    /**
     * 构造
     */
    public GuideBottomComponent(Context context, View.OnClickListener continueClickListener, int xLayoutMoveLeftOffSet, String title, String desc) {
        this(context, continueClickListener, xLayoutMoveLeftOffSet, title, desc, Gravity.TOP);
    }

    /**
     * 构造
     */
    public GuideBottomComponent(Context context, View.OnClickListener continueClickListener, int xLayoutMoveLeftOffSet, String title, String desc, int fitPosition) {
        this.continueClickListener = continueClickListener;
        this.context = context;
        this.xLayoutMoveLeftOffSet = xLayoutMoveLeftOffSet;
        this.title = title;
        this.desc = desc;
        this.fitPosition = fitPosition;
    }

    @Override
    public int getAnchor() {
        return 4;
    }

    @Override
    public int getFitPosition() {
        return fitPosition;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        //根据 LayoutInflater 生成要跟随显示的 view
        final View rightBottomView = inflater.inflate(R.layout.guide_bottom_component, null);
        //可在该view上任意设置需要显示的内容
        final BubbleLinearLayout ll_bubble = (BubbleLinearLayout) rightBottomView.findViewById(R.id.ll_bubble);
        ((AppCompatTextView) rightBottomView.findViewById(R.id.tv_title)).setText(title);
        ((AppCompatTextView) rightBottomView.findViewById(R.id.tv_desc)).setText(desc);
        rightBottomView.findViewById(R.id.tv_continue).setOnClickListener(continueClickListener);
        // The ensure button stays GONE unless setEnsureClickListener was called before this view
        // was built.
        int visibility = View.GONE;
        View tvEnsure = rightBottomView.findViewById(R.id.tv_ensure);
        if (ensureClickListener != null) {
            tvEnsure.setOnClickListener(ensureClickListener);
            visibility = View.VISIBLE;
        }
        tvEnsure.setVisibility(visibility);
        // Posted so it runs after layout, when getMeasuredWidth is known; called directly here,
        // the width would be 0 and the arrow and pivot would be wrong.
        ll_bubble.post(new Runnable() {
            @Override
            public void run() {
                //设置箭头的位置
                int arrowPosition = fitPosition == Gravity.TOP ? ll_bubble.getMeasuredWidth() - xLayoutMoveLeftOffSet : xLayoutMoveLeftOffSet;
                //要减去箭头的一半宽度
                arrowPosition = arrowPosition - (int) ScreenUtils2.dipToPx(7.5f);
                ll_bubble.setArrowPosition(arrowPosition);
                ll_bubble.refreshBubble();
                // Scales from 0 to full size around a pivot at the arrow's x position (485/600 ≈
                // 0.81 in the example) and the top edge, so the bubble grows out of its arrow.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0,
                        1,
                        0,
                        1,
                        Animation.RELATIVE_TO_SELF,
                        arrowPosition * 1f / ll_bubble.getMeasuredWidth(),
                        Animation.RELATIVE_TO_SELF,
                        0);
                scaleAnimation.setDuration(200);
                ll_bubble.setAnimation(scaleAnimation);
                ll_bubble.setVisibility(View.VISIBLE);
            }
        });

        return rightBottomView;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 0;
    }

    /**
     * Affects only views built by later getView calls.
     */
    public void setContinueClickListener(View.OnClickListener continueClickListener) {
        this.continueClickListener = continueClickListener;
    }

    /**
     * Must be called before getView for the ensure button to appear.
     */
    public void setEnsureClickListener(View.OnClickListener ensureClickListener) {
        this.ensureClickListener = ensureClickListener;
    }
}
