/*
 * Draggable overlay container that moves by changing its own leftMargin and topMargin, so it must
 * sit in a FrameLayout whose LayoutParams carry those margins. onInterceptTouchEvent takes a
 * gesture away from the children once it passes the touch slop and is mainly horizontal.
 * onTouchEvent then moves the view on each ACTION_MOVE and forwards the event to the children. On
 * ACTION_UP it clamps the position into the area reported by Wkb through checkBorder. Both
 * handlers share the last-touch and down fields, and callers place the view with moveTo,
 * moveToCenter or moveToRightBottom.
 */
package com.lordanor.wkb.offline.view.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import wkb.core2.export.Wkb;

/**
 * 可以移动区域的曾
 */

public abstract class BaseFloatingView extends FrameLayout {

    private static final String TAG = "BaseFloatingView";
    private float mLastTouchX;
    private float mLastTouchY;
    private float mLastDownX;
    private float mLastDownY;
    private boolean intercepting = false;

    public BaseFloatingView(@NonNull Context context) {
        this(context, null);
    }

    public BaseFloatingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseFloatingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
    }

    /**
     * Calls each child's onTouchEvent directly with this view's event.
     */
    private void dispatchEvent(MotionEvent ev) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i ++) {
            View childAt = getChildAt(i);
            if (childAt != null) {
                childAt.onTouchEvent(ev);
            }
        }
    }

    /**
     * Keeps the view inside the base container, minus a margin of half the size difference between
     * the base and canvas containers. Example: rW 1000, cW 800 and a 200-wide view give offX 100
     * and maxW 700, so a leftMargin of 750 becomes 700 and one of 50 becomes 100. If the view is
     * so large that maxW falls below offX, the upper clamp runs last and wins.
     */
    public void checkBorder() {
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        int cW = Wkb.getCanvasContainerWidth();
        int cH = Wkb.getCanvasContainerHeight();
        int rW = Wkb.getBaseContainerWidth();
        int rH = Wkb.getBaseContainerHeight();
        int offX = (rW - cW) / 2;
        int offY = (rH - cH) / 2;
        offX = offX >= 0 ? offX : 0;
        offY = offY >= 0 ? offY : 0;
        float maxW = rW - getViewWidth(this) - offX;
        float maxH = rH - getViewHeight(this) - offY;
        float x = layoutParams.leftMargin;
        float y = layoutParams.topMargin;
        x = x < offX ? offX : x;
        x = x > maxW ? maxW : x;
        y = y < offY ? offY : y;
        y = y > maxH ? maxH : y;
        layoutParams.leftMargin = (int) x;
        layoutParams.topMargin = (int) y;
        setLayoutParams(layoutParams);
    }

    protected int getViewHeight(View view) {
        // UNSPECIFIED lets the view report its natural size whatever its parent allows; each call
        // re-measures the view.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);
        return view.getMeasuredHeight();
    }

    protected int getViewWidth(View view) {
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(width, height);
        return view.getMeasuredWidth();
    }

    protected void hide() {
        setVisibility(GONE);
        ViewGroup vg = (ViewGroup) getParent();
        if (vg != null) {
            vg.removeView(this);
        }
    }

    /**
     * Called before mLastTouchX is updated, so mLastTouchX + dx equals the current touch x, and
     * the margin grows by the offset from the down point. Touch coordinates are relative to this
     * view, which follows the finger, so that offset stays small: a down at local 40 and a move to
     * 55 shift the margin by 15, after which the finger is near local 40 again.
     */
    public void move(float dx, float dy) {
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        layoutParams.leftMargin = layoutParams.leftMargin + (int) mLastTouchX + (int) dx - (int) mLastDownX;
        layoutParams.topMargin = layoutParams.topMargin + (int) mLastTouchY + (int) dy - (int) mLastDownY;
        setLayoutParams(layoutParams);
    }

    public void moveTo(int left, int top) {
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        setLayoutParams(layoutParams);
    }

    public void moveToCenter() {
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        int viewW = getViewWidth(this);
        int viewH = getViewHeight(this);
        // Centres the view in the base container with no border check.
        layoutParams.leftMargin = (Wkb.getBaseContainerWidth() - viewW) / 2;
        layoutParams.topMargin = (Wkb.getBaseContainerHeight() - viewH) / 2;
        setLayoutParams(layoutParams);
    }

    public void moveToRightBottom() {
        float rW = Wkb.getScreenWidth();
        float rH = Wkb.getScreenHeight();
        float cW = Wkb.getCanvasContainerWidth();
        float cH = Wkb.getCanvasContainerHeight();
        float viewW = getViewWidth(this);
        float viewH = getViewHeight(this);
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        // Places the view 60 px in from the right and bottom of the canvas area, taking that area
        // as centred on the screen. Example: screen 1920, canvas 1600 and view 200 give maxW 1600
        // + 160 − 200 − 60 = 1500. dx is the offset from the current margin, so moveTo lands at
        // maxW before checkBorder clamps it.
        float maxW = cW + (rW - cW) / 2 - viewW - 60;
        float maxH = cH + (rH - cH) / 2 - viewH - 60;
        float dx = maxW - layoutParams.leftMargin;
        float dy = maxH - layoutParams.topMargin;
        moveTo(layoutParams.leftMargin + (int) dx, layoutParams.topMargin + (int) dy);
        checkBorder();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float evX;
        float evY;
        // getAction() is not masked, so secondary-pointer actions match no case and leave
        // intercepting unchanged.
        int eventCode = ev.getAction();
        switch (eventCode) {
            case MotionEvent.ACTION_DOWN:
                evX = ev.getX(0);
                evY = ev.getY(0);
                mLastTouchY = evY;
                mLastTouchX = evX;
                mLastDownX = evX;
                mLastDownY = evY;
                intercepting = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // mLastTouchX is not updated on moves here, so the distance is measured from the
                // down point.
                float dx = ev.getX(0) - mLastTouchX;
                float dy = ev.getY(0) - mLastTouchY;
                double distance = Math.sqrt(dx * dx + dy * dy);
                // Steals the gesture only once it has moved past the touch slop and is at least as
                // horizontal as vertical; children keep small or mostly vertical movements.
                if (distance > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && Math.abs(dx) >= Math.abs(dy)) {
                    intercepting = true;
                } else {
                    intercepting = false;
                }
                break;

            case MotionEvent.ACTION_UP:
                intercepting = false;
                break;
        }

        return intercepting;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x;
        float y;
        // Every branch returns true, so this view consumes each event that reaches it. After an
        // interception this handler never saw ACTION_DOWN, so the down point and last touch come
        // from onInterceptTouchEvent.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x = event.getX(0);
                y = event.getY(0);
                mLastTouchX = x;
                mLastTouchY = y;
                mLastDownX = x;
                mLastDownY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                x = event.getX(0);
                y = event.getY(0);

                // After an interception mLastTouchX still holds the down point set in
                // onInterceptTouchEvent, so the first move here shifts the view by the whole
                // distance travelled since the down event.
                float dx = x - mLastTouchX;
                float dy = y - mLastTouchY;
                move(dx, dy);
                mLastTouchX = x;
                mLastTouchY = y;
                dispatchEvent(event);
                return true;
            case MotionEvent.ACTION_UP:
                checkBorder();

                dispatchEvent(event);

                return true;
        }

        return true;
    }
}
