/*
 * Turns single-pointer stylus touches into swipe callbacks. ACTION_DOWN records the start point;
 * ACTION_UP compares it with the end point and reports a tap, a horizontal swipe or a vertical
 * swipe to the listener. The down coordinates are instance state, so one detector should receive a
 * single touch stream.
 */
package com.lordanor.wkb.util;

import android.view.MotionEvent;

/**
 * 手势识别
 */
public class SwipeGestureDetector {

    private float downX;

    private float downY;

    private int swipeDirection;

    private float swipeDistance;

    private SwipeListener listener;

    public void setListener(SwipeListener listener) {
        this.listener = listener;
    }

    public boolean handleTouchEvent(MotionEvent event) {
        // 只处理单点的触控笔事件
        if (event.getPointerCount() > 1 || event.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS
                || event.getSource() != 24578) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:

                float x = event.getX();
                float y = event.getY();
                // Positive when the pen moved left (or, for yDiff, up). For example, down at x=500
                // and up at x=200 gives 300.
                float xDiff = downX - x;//X轴的偏移
                float yDiff = downY - y;//Y轴的偏量
                // Only an exact zero move counts as a tap; it is reported as direction 0 with
                // distance 1.0.
                if (xDiff == 0 && yDiff == 0) {
                    if (listener != null) {
                        //可以是点击事件
                        listener.onSwipe(0, 1.0f);
                    }
                } else {
                    swipeDirection = 0;
                    swipeDistance = 0;
                    // Moves of 200 or less on an axis are ignored. If both axes exceed 200, the
                    // vertical move wins because it is checked last. If neither does, the listener
                    // gets direction 0 and distance 0.
                    if (Math.abs(xDiff) > 200) {
                        swipeDirection = 0;
                        swipeDistance = xDiff;
                    }
                    if (Math.abs(yDiff) > 200) {
                        swipeDirection = 1;
                        swipeDistance = yDiff;
                    }
                    if (listener != null) {
                        listener.onSwipe(swipeDirection, swipeDistance);
                    }
                }
                break;
        }

        // Returns true for every accepted stylus event, including moves, so they count as
        // consumed.
        return true;
    }

    public interface SwipeListener {
        void onSwipe(int direction, float distance);
    }

}
