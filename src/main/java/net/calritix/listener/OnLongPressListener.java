/*
 * Turns raw touch events into a long-press callback: onTouchDown records the point and schedules a
 * delayed Runnable, onTouchMove cancels it once the finger strays past the slop from that point,
 * and onTouchUp cancels it outright. If nothing cancels it in time, onLongPress receives the down
 * point.
 */
package net.calritix.listener;

import android.os.Handler;

import net.calritix.common.DisplayUtil;

/**
 * Fires onLongPress once a touch stays down 700 ms (or the time set by setTimeout) without moving more than 10 units from where it
 * went down.
 */
public abstract class OnLongPressListener {

    private float lastTouchX;
    private float lastTouchY;
    private final int TOUCH_SLOP = 10;
    private int timeout = 700;

    /**
     * new Handler() binds to the creating thread's Looper, so onLongPress runs on that thread.
     */
    private Handler mHandler = new Handler();
    private Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            onLongPress(lastTouchX, lastTouchY);
        }
    };

    public void onTouchDown(float screenX, float screenY) {
        lastTouchX = screenX;
        lastTouchY = screenY;
        mHandler.postDelayed(mLongPressRunnable, timeout);
    }

    public void onTouchMove(float screenX, float screenY) {
        // Distance is measured from the down point, not the previous move, so small moves that add
        // up past 10 still cancel.
        double dis = DisplayUtil.distance(lastTouchX, lastTouchY, screenX, screenY);
        if (dis > TOUCH_SLOP) {
            mHandler.removeCallbacks(mLongPressRunnable);
        }
    }

    public void onTouchUp(float screenX, float screenY) {
        mHandler.removeCallbacks(mLongPressRunnable);
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public abstract void onLongPress(float screenX, float screenY);

}
