/*
 * Lets the user drag this LinearLayout inside a FrameLayout parent by rewriting its left and top
 * margins. While dragEnabled is set, onTouchEvent tracks the finger and hands each step to moveBy,
 * which stores the new margins in offsetX and offsetY. dragListener hears every touch-down and, on
 * lift, the final margins when a move happened.
 */
package net.calritix.vvview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class MovableView extends LinearLayout {

    protected boolean dragEnabled;
    private float lastTouchX, lastTouchY;
    private float downX, downY, offsetX, offsetY;
    protected DragListener dragListener;

    public MovableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds lastTouchX + dX - downX, which equals the current x minus the down x; because the view
     * follows the finger, its local x stays near downX. For example, a press at x 50 followed by
     * an event at x 60 moves the left margin 10 px right. Margins are clamped at 0, so the view
     * cannot pass the parent's left or top edge.
     */
    private void moveBy(float dX, float dY) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        int x = lp.leftMargin;
        int y = lp.topMargin;
        x += (int) lastTouchX + (int) dX - (int) downX;
        y += (int) lastTouchY + (int) dY - (int) downY;
        x = x > 0 ? x : 0;
        y = y > 0 ? y : 0;
        lp.leftMargin = x;
        lp.topMargin = y;
        setLayoutParams(lp);
        offsetX = x;
        offsetY = y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(0);
        float y = event.getY(0);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (dragListener != null) {
                    dragListener.onTouch();
                }
                if (dragEnabled) {
                    lastTouchX = x;
                    lastTouchY = y;
                    downX = x;
                    downY = y;
                    offsetX = 0;
                    offsetY = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragEnabled) {
                    moveBy(x - lastTouchX, y - lastTouchY);
                    lastTouchX = x;
                    lastTouchY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                // offsetX and offsetY keep the last margins set by moveBy and are cleared on
                // ACTION_DOWN.
                if (dragListener != null && (offsetX != 0 || offsetY != 0)) {
                    dragListener.onDragEnd(offsetX, offsetY);
                }
                break;
        }
        // Returning false on ACTION_DOWN when dragging is off means this view gets no later events
        // of that gesture, so onDragEnd cannot fire then.
        return dragEnabled;
    }

    public interface DragListener {
        void onDragEnd(float offsetX, float offsetY);
        void onTouch();
    }
}
