/*
 * Lets a LinearLayout inside a FrameLayout be dragged by touch, by changing its left and top
 * margins. onTouchEvent records the down point, and moveTo shifts the margins on each move. On
 * release, checkBorder clamps the margins to the base container and snaps a negative left edge to
 * one of the stops set through setSigns. The touch fields are shared between these steps, so a
 * move only makes sense after a down event has set them.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import wkb.core2.export.Wkb;

/**
 * 可以移动的View..
 */
public class MovableView extends LinearLayout {
    private float mLastTouchX;
    private float mLastTouchY;
    private float mLastDownX;
    private float mLastDownY;
    /**
     * Left-edge stops as positive offsets. setSigns fills this and signThresholds together, one
     * threshold per stop.
     */
    private int[] signs;
    private int[] signThresholds;
    //是否是点击.
    private boolean isClick;
    private long startTimeMs;

    public MovableView(Context context) {
        this(context, null);
    }

    public MovableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     *检查是否越界..
     */
    protected void checkBorder() {
        // The cast needs the parent to be a FrameLayout; other layout params throw
        // ClassCastException.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        //获取最大左边界和上边界坐标
        float maxLeft = Wkb.getBaseContainerWidth() - getViewWidth(this);
        float maxTop = Wkb.getBaseContainerHeight() - getViewHeight(this);

        //当前坐标
        float left = lp.leftMargin;
        float top = lp.topMargin;
        // When the view is taller than the base container, top is pinned to 0 and the height
        // becomes the canvas container height.
        if (maxTop < 0) {
            maxTop = 0;
            lp.height = Wkb.getCanvasContainerHeight();
        }

        // The snap runs before the maxLeft clamp, so a stop that leaves too little room is still
        // cut back to maxLeft.
        if (left < 0) {
            if (signs != null) {
                left = getLeftBySigns(left);
            } else {
                left = -2;
            }
        }
        if (left > maxLeft) {
            left = maxLeft;
        }
        if (top > maxTop) {
            top = maxTop;
        }
        if (top < 0) {
            top = 0;
        }
        lp.leftMargin = (int) left;
        lp.topMargin = (int) top;
        setLayoutParams(lp);
    }

    /**
     * Scans from the last threshold down and returns the first stop whose threshold the overhang
     * reaches. With stops {100, 200}, the thresholds are {20, 120}: left -130 gives -200, left -50
     * gives -100, and left -10 gives -2.
     */
    private int getLeftBySigns(float left) {
        for (int i = signThresholds.length - 1; i >= 0; i--) {
            if (-left >= signThresholds[i]) {
                return -signs[i];
            }
        }
        return -2;
    }

    private int getViewHeight(LinearLayout ll) {
        ll.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return ll.getMeasuredHeight();
    }

    private int getViewWidth(LinearLayout ll) {
        ll.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int viewWidth = ll.getMeasuredWidth();

        return viewWidth;
    }

    public int getLeftMargin() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        return lp.leftMargin;
    }

    /**
     * 相对于根容器.
     */
    public int getTopMargin() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        return lp.topMargin;
    }

    /**
     * 获取view的宽度
     */
    public int getViewWidth() {
        return getViewWidth(this);
    }

    public boolean isClick() {
        return isClick;
    }

    public void moveTo(int x, int y) {
        moveTo((float) x, (float) y);
    }

    private void moveTo(float x, float y) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        // Adds the last touch plus the delta minus the down point, each cut to int. With down at
        // 10, last touch at 10 and a delta of 5, the margin grows by 5.
        lp.leftMargin += (int) mLastTouchX + (int) x - (int) mLastDownX;
        lp.topMargin += (int) mLastTouchY + (int) y - (int) mLastDownY;
        setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        float x = ev.getX(0);
        float y = ev.getY(0);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = x;
                mLastTouchY = y;
                mLastDownX = x;
                mLastDownY = y;
                isClick = false;
                startTimeMs = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                moveTo(x - mLastTouchX, y - mLastTouchY);
                mLastTouchX = x;
                mLastTouchY = y;
                isClick = true;
                break;
            case MotionEvent.ACTION_UP:
                // Replaces the value set by moves: after release, isClick is true only when the
                // press lasted under 300 ms, whether or not the view moved.
                isClick = (System.currentTimeMillis() - startTimeMs) < 300;
                checkBorder();
                break;
        }
        // Consuming every event keeps the later move and up events coming to this view.
        return true;
    }

    /**
     * 设置左侧停靠位置, 并按相邻位置间距的1/5计算吸附阈值.
     */
    public void setSigns(int[] signs) {
        this.signs = signs;
        signThresholds = new int[signs.length];
        for (int i = 0; i < signs.length; i++) {
            if (i == 0) {
                // The first threshold is a fifth of the first stop. Each later threshold lies a
                // fifth of the way from the previous stop to this one.
                signThresholds[i] = signs[i] / 5;
            } else {
                signThresholds[i] = signs[i - 1] + (signs[i] - signs[i - 1]) / 5;
            }
        }
    }
}
