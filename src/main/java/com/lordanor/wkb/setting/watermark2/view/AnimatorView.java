/*
 * Resizes this FrameLayout to a requested size and, while the animator flag is set, scales it from
 * its current on-screen size to the new one over 300 ms. Once the scale animation ends it notifies
 * the end listener. The updateView hook is posted to run after the new layout params are applied,
 * so subclasses that override it see the new size. The touch listener is only stored here, for
 * subclasses to call.
 */
package com.lordanor.wkb.setting.watermark2.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AnimatorView extends FrameLayout {

    protected AnimatorEndListener animatorEndListener;
    protected ViewOnTouchListener viewOnTouchListener;
    protected boolean animator = true;

    public AnimatorView(Context context) {
        this(context, null);
    }

    public AnimatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimatorEndListener(AnimatorEndListener listener) {
        this.animatorEndListener = listener;
    }

    public void setViewOnTouchListener(ViewOnTouchListener viewOnTouchListener) {
        this.viewOnTouchListener = viewOnTouchListener;
    }

    /**
     * The point gives the new width and height in pixels, and a margin of 0 leaves the existing
     * margin unchanged. The cast requires the view's layout params to be FrameLayout.LayoutParams.
     */
    public void show(Point point, int leftMargin, int topMargin) {
        LayoutParams params = (LayoutParams) getLayoutParams();
        params.width = point.x;
        params.height = point.y;
        if (leftMargin != 0) {
            params.leftMargin = leftMargin;
        }
        if (topMargin != 0) {
            params.topMargin = topMargin;
        }
        setLayoutParams(params);
        post(new Runnable() {
            @Override public void run() {
                updateView();
            }
        });

        if (animator) {
            // The new params have not been laid out yet, so these still hold the old size. Growing
            // from 200 to 400 wide gives a start scale of 0.5, animated to 1.
            float width = getWidth();
            float height = getHeight();
            float scaleXStart = 1, scaleYStart = 1;
            // An unmeasured view reports zero size, so it starts at full scale and shows no
            // visible scaling.
            if (width != 0 && height != 0) {
                scaleXStart = width / point.x;
                scaleYStart = height / point.y;
            }
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, "scaleX", new float[] { scaleXStart, 1 });
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, "scaleY", new float[] { scaleYStart, 1 });
            AnimatorSet set = new AnimatorSet();
            set.playTogether(scaleX, scaleY);
            set.setDuration(300);
            set.start();
            set.addListener(new Animator.AnimatorListener() {
                @Override public void onAnimationStart(Animator animator) {
                }

                @Override public void onAnimationEnd(Animator animator) {
                    if (animatorEndListener != null) {
                        animatorEndListener.end();
                    }
                }

                @Override public void onAnimationCancel(Animator animator) {
                }

                @Override public void onAnimationRepeat(Animator animator) {
                }
            });
        }
    }

    /**
     * An empty hook that subclasses override.
     */
    public void updateView() {
    }

    public interface ViewOnTouchListener {
        void onTouch();
    }

    public interface AnimatorEndListener {
        void end();
    }
}
