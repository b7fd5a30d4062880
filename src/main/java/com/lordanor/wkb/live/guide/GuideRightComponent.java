/*
 * Builds the bubble view for a guide shown beside its target, with a title, a description and a
 * continue button. Once the bubble has been laid out, it places the bubble's arrow from the
 * bubble's measured height and scales the bubble in from that arrow. The guideview library reads
 * the anchor, fit position and offsets through the Component methods, and fitPosition and yOffest
 * also choose which arrow formula applies.
 */
package com.lordanor.wkb.live.guide;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.ScaleAnimation;

import com.blog.www.guideview.Component;
import com.github.library.bubbleview.BubbleLinearLayout;
import com.lordanor.wkb.R;
import com.lordanor.wkb.util.ScreenUtils2;

public class GuideRightComponent implements Component {

    private Context context;
    private View.OnClickListener continueClickListener;
    /**
     * Pixel distance subtracted when placing the arrow; GuideHelper passes half the anchor's
     * measured height.
     */
    private int yLayoutMoveLeftOffSet;
    private String title, desc;
    private int fitPosition, yOffest;

    /**
     * Defaults fitPosition to 32 and yOffest to 0.
     */
    public GuideRightComponent(Context context, View.OnClickListener continueClickListener,
                               int yLayoutMoveLeftOffSet, String title, String desc) {
        this(context, continueClickListener, yLayoutMoveLeftOffSet, title, desc, 32, 0);
    }

    public GuideRightComponent(Context context, View.OnClickListener continueClickListener,
                               int yLayoutMoveLeftOffSet, String title, String desc, int fitPosition, int yOffest) {
        this.continueClickListener = continueClickListener;
        this.context = context;
        this.yLayoutMoveLeftOffSet = yLayoutMoveLeftOffSet;
        this.title = title;
        this.desc = desc;
        this.fitPosition = fitPosition;
        this.yOffest = yOffest;
    }

    @Override
    public int getAnchor() {
        return 3;
    }

    @Override
    public int getFitPosition() {
        return fitPosition;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return yOffest;
    }

    @Override
    public View getView(LayoutInflater inflater) {
        final View view = inflater.inflate(R.layout.guide_right_component, null);
        final BubbleLinearLayout ll_bubble = view.findViewById(R.id.ll_bubble);
        AppCompatTextView tv_title = view.findViewById(R.id.tv_title);
        AppCompatTextView tv_desc = view.findViewById(R.id.tv_desc);
        tv_title.setText(title);
        tv_desc.setText(desc);
        // The listener comes from the caller; this class never dismisses the guide itself.
        view.findViewById(R.id.tv_continue).setOnClickListener(continueClickListener);

        // Posted so it runs after layout, when ll_bubble.getMeasuredHeight() holds a real value.
        ll_bubble.post(new Runnable() {
            @Override
            public void run() {
                // Arrow position inside the measured bubble, then scale the bubble in from that point
                int arrowPosition = 0;
                // Taking dpToPx(7.5f) as 15, a measured height of 200 and yLayoutMoveLeftOffSet
                // 40: yOffest 0 gives 200-(40+15)=145, and yOffest 10 gives 200-(15+80+10)=95.
                if (fitPosition == Gravity.TOP) {
                    if (yOffest == 0) {
                        arrowPosition = ll_bubble.getMeasuredHeight() - (yLayoutMoveLeftOffSet + ScreenUtils2.dpToPx(7.5f));
                    } else {
                        arrowPosition = ll_bubble.getMeasuredHeight() - (ScreenUtils2.dpToPx(7.5f) + yLayoutMoveLeftOffSet * 2 + yOffest);
                    }
                } else {
                    // Centers the arrow and shifts it up by the offset: height 200 and offset 40
                    // give 100-40-15=45; an offset of 120 gives 100-120=-20, so it falls back to
                    // 100 and ends at 85.
                    arrowPosition = ll_bubble.getMeasuredHeight() / 2 - yLayoutMoveLeftOffSet;
                    if (arrowPosition <= 0) arrowPosition = ll_bubble.getMeasuredHeight() / 2;
                    arrowPosition -= ScreenUtils2.dpToPx(7.5f);
                }
                ll_bubble.setArrowPosition(arrowPosition);
                ll_bubble.refreshBubble();
                // Both axes grow from 0 to 1 with the pivot at the left edge and at arrowPosition
                // as a fraction of the height, for example 145/200=0.725.
                ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1,
                        ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, arrowPosition * 1.0f / ll_bubble.getMeasuredHeight());
                animation.setDuration(200);
                ll_bubble.setAnimation(animation);
                ll_bubble.setVisibility(View.VISIBLE);
            }
        });
        return view;
    }
}
