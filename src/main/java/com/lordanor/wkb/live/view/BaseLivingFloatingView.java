/*
 * Base frame for a floating panel that the user can drag, or resize by dragging its bottom-right
 * corner, inside the base container. onInterceptTouchEvent records the down point and corner and
 * claims the gesture once the finger moves past touch slop. onTouchEvent then feeds each move to
 * move(), which either shifts the margins or calls the subclass's scale(), and on release
 * checkBorder() clamps the position. Position is kept entirely as the left and top margins of
 * FrameLayout params, which the other move methods also set.
 */
package com.lordanor.wkb.live.view;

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

public abstract class BaseLivingFloatingView extends FrameLayout {

    private static final String TAG = "BaseLivingFloatingView";
    private float mLastTouchX;
    private float mLastTouchY;
    private float mLastDownX;
    private float mLastDownY;
    private boolean dragging = false;
    /**
     * Corner index from inCorner() for the current gesture's down point; 2 switches move() to
     * resizing.
     */
    private int inCorner;

    public BaseLivingFloatingView(@NonNull Context context) {
        this(context, null);
    }

    public BaseLivingFloatingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseLivingFloatingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The movement methods cast getLayoutParams() to FrameLayout params and read their
        // margins, so they rely on the view keeping params of that type.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
    }

    private void dispatchEvent(MotionEvent event) {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view == null) continue;
            view.onTouchEvent(event);
        }
    }

    /**
     * @param x
     * @param y
     * @return {0:左上角,1:右上角,2:右下角,3:左下角,-1:不在四个角的坐标}
     */
    private int inCorner(float x, float y) {
        int index = -1;
        float width = getWidth();
        float height = getHeight();
        // Corners are 100 px squares inside the view's own bounds; for a 400 x 400 view, a touch
        // at (350, 350) is 50 from the right and bottom edges, giving index 2. Checks run in
        // order, so on a view under 200 px wide or high the first matching corner wins.
        int distance = 100;
        if (x < distance && y < distance) { //左上角
            index = 0;
        } else if ((width - x) < distance && y < distance) { //右上角
            index = 1;
        } else if ((width - x) < distance && (height - y) < distance) {//右下角
            index = 2;
        } else if (x < distance && (height - y) < distance) {//左下角
            index = 3;
        }
        return index;
    }

    public void checkBorder() {
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        // Largest margins that keep the view inside the base container; the view's size comes from
        // a fresh measure, not its laid-out size.
        float maxX = Wkb.getBaseContainerWidth() - getViewWidth(this);
        float maxY = Wkb.getBaseContainerHeight() - getViewHeight(this);

        float newX = layoutParams.leftMargin;
        float newY = layoutParams.topMargin;
        if (newX < 0) {
            newX = 0;
        }
        if (newX > maxX) {
            newX = maxX;
        }
        if (newY < 0) {
            newY = 0;
        }
        if (newY > maxY) {
            newY = maxY;
        }
        layoutParams.leftMargin = (int) newX;
        layoutParams.topMargin = (int) newY;
        setLayoutParams(layoutParams);
    }

    public abstract void scale(float x, float y);

    protected int getViewHeight(View view) {
        // Measures the view again on every call and returns the measured size, not the size from
        // the last layout.
        view.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        return view.getMeasuredHeight();
    }

    protected int getViewWidth(View view) {
        view.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        return view.getMeasuredWidth();
    }

    protected void hide() {
        setVisibility(GONE);
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
    }

    public void move(float dx, float dy) {
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        if (inCorner == 2) {
            scale(dx, dy);
        } else {
            // mLastTouchX + dx is the current finger x in view coordinates, so the margin moves by
            // how far the finger sits from the down point. With the down at x = 50 and a move to
            // local x = 60, the margin grows by 10; after the view follows, the finger is back
            // near local x = 50.
            layoutParams.leftMargin += (int) mLastTouchX + (int) dx - (int) mLastDownX;
            layoutParams.topMargin += (int) mLastTouchY + (int) dy - (int) mLastDownY;
        }

        setLayoutParams(layoutParams);
    }

    public void moveTo(int x, int y) {
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        setLayoutParams(layoutParams);
    }

    public void moveToCenter() {
        LayoutParams layoutParams = (LayoutParams) getLayoutParams();
        int width = getViewWidth(this);
        int height = getViewHeight(this);
        layoutParams.leftMargin = (Wkb.getBaseContainerWidth() - width) / 2;
        layoutParams.topMargin = (Wkb.getBaseContainerHeight() - height) / 2;
        setLayoutParams(layoutParams);
    }

    public void moveToRightBottom() {
        float screenWidth = Wkb.getScreenWidth();
        float screenHeight = Wkb.getScreenHeight();
        float containerWidth = Wkb.getCanvasContainerWidth();
        float containerHeight = Wkb.getCanvasContainerHeight();
        float width = getViewWidth(this);
        float height = getViewHeight(this);
        LayoutParams params = (LayoutParams) getLayoutParams();
        // Target offsets relative to the current margins, leaving a 60 px gap from the right and
        // bottom of the canvas container, which is assumed to be centred on the screen. They are
        // added to the margins as a delta, and checkBorder() then clamps the result.
        float x = (screenWidth - containerWidth) / 2 + containerWidth - width - 60.0F - params.leftMargin;
        float y = (screenHeight - containerHeight) / 2 + containerHeight - height - 60.0F - params.topMargin;
        moveTo(params.leftMargin + (int) x, params.topMargin + (int) y);
        checkBorder();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX(0);
        float y = ev.getY(0);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = x;
                mLastTouchY = y;
                mLastDownX = x;
                mLastDownY = y;
                inCorner = inCorner(x, y);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, because mLastTouchX is not updated on move here.
                float dx = x - mLastTouchX;
                float dy = y - mLastTouchY;
                double distance = Math.sqrt(dx * dx + dy * dy);
                // Moves within the system touch slop stay with the children, so taps on buttons
                // still work.
                if (distance > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                } else {
                    dragging = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                break;
        }
        // Returning true takes over the gesture, and later events go to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX(0);
        float y = ev.getY(0);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = x;
                mLastTouchY = y;
                mLastDownX = x;
                mLastDownY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Passes the step since the last event, then stores this point as the next
                // reference.
                move(x - mLastTouchX, y - mLastTouchY);
                mLastTouchX = x;
                mLastTouchY = y;
                break;
            case MotionEvent.ACTION_UP:
                // On release the view is clamped back inside the container.
                checkBorder();
                break;
        }
        // Consumes every event so this view keeps receiving the rest of the gesture.
        return true;
    }
}
