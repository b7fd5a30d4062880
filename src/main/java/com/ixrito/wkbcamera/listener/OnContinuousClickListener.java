/*
 * Detects a burst of taps: the first tap records its time and schedules a reset of the tap count
 * after TIMEOUT milliseconds on a Handler. Once the count reaches the required number, both
 * callbacks fire if the taps fell within the time window and the first and latest positions are
 * within 15 pixels. The Handler is bound to the constructing thread, so that thread needs a
 * Looper.
 */
package com.ixrito.wkbcamera.listener;

import android.os.Handler;

public abstract class OnContinuousClickListener {
    private final int TOUCH_SLOP = 15;
    private int mClickedTimes;
    private int mClickTimes;
    private int TIMEOUT = 1000;
    private int mTimeNs = 700000000;
    private Handler mHandler;
    private float firstX;
    private float firstY;
    private float lastX;
    private float lastY;
    private long firstClickedTime;
    private Runnable mContinuousClickRunnable;

    public OnContinuousClickListener(int clickTimes, int timeout) {
        this(clickTimes);
        TIMEOUT = timeout;
        // Milliseconds to nanoseconds for comparison with System.nanoTime; 500 becomes
        // 500,000,000.
        mTimeNs = timeout * 1000 * 1000;
    }

    public OnContinuousClickListener(int clickTimes) {
        mClickTimes = clickTimes;
        mClickedTimes = 0;
        mHandler = new Handler();
        mContinuousClickRunnable = new Runnable() {
            @Override
            public void run() {
                mClickedTimes = 0;
            }
        };
    }

    public abstract void onContinuousClick(int clickedTimes);

    public abstract void onContinuousClick(float x,float y);

    private double distance(float lastX, float lastY, float currentX, float currentY) {
        float x = Math.abs(currentX - lastX);
        float y = Math.abs(currentY - lastY);
        return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }

    public void onTouchDown() {
        if (mClickedTimes == 0) {
            mHandler.postDelayed(mContinuousClickRunnable, TIMEOUT);
            firstClickedTime = System.nanoTime();
        }
        mClickedTimes++;
        long time = System.nanoTime() - firstClickedTime;

        // Uses >=, so with clickTimes 2 every tap after the second also fires until the reset
        // runs.
        if (mClickedTimes >= mClickTimes) {
            // Only the first and latest tap positions are compared, not the taps in between.
            if (time < mTimeNs && (distance(firstX,firstY,lastX,lastY) < TOUCH_SLOP)) {
                onContinuousClick(mClickTimes);
                onContinuousClick(lastX,lastY);
                return;
            }
        }
    }

    /**
     * The first tap of a burst sets the first position and later taps overwrite the last one.
     */
    public void onTouchDown(float x,float y){
        if (mClickedTimes == 0) {
            firstX = x;
            firstY = y;
        }else{
            lastX = x;
            lastY = y;
        }
        onTouchDown();
    }

}
