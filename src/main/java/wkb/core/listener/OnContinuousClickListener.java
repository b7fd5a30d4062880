/*
 * Counts touch-downs and fires both onContinuousClick callbacks once enough arrive within a time
 * window. The first down arms a Handler reset after TIMEOUT ms and records the start time; each
 * down then checks the count, the elapsed nanoseconds and the b.a value of the first and last
 * points. The Handler needs a thread with a Looper.
 */
package wkb.core.listener;

import android.os.Handler;

import wkb.core.utils.b;

/**
 *连续点击
 */
public abstract class OnContinuousClickListener {
    /**
     * 第一次点击的坐标
     */
    private float firstX;
    private float firstY;
    private long firstClickedTime;
    private float lastX;
    private float lastY;
    /**
     * 超时后重置点击次数
     */
    private Handler mHandler;
    private Runnable mContinuousClickRunnable;
    /**
     * 第一次与最后一次点击的坐标距离要小于该值
     */
    private final int TOUCH_SLOP=15;
    /**
     * 按下的间隔(ms)
     */
    private int TIMEOUT=1000;
    /**
     * Checked on each down; it defaults to 700 ms while the reset fires after 1000 ms, so a
     * sequence ending between the two counts up but does not fire.
     */
    private int mTimeNs=700000000;
    private int mClickedTimes,mClickTimes;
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

    public OnContinuousClickListener(int clickTimes, int timeoutMs) {
        this(clickTimes);
        TIMEOUT = timeoutMs;
        mTimeNs = timeoutMs * 1000 * 1000;
    }

    public abstract void onContinuousClick(int clickTimes);
    /**
     * 多次点击，最后一次点击事件的坐标
     */
    public abstract void onContinuousClick(float x, float y);
    public void onTouchDown() {
        if (mClickedTimes == 0) {
            mHandler.postDelayed(mContinuousClickRunnable, TIMEOUT);
            firstClickedTime = System.nanoTime();
        }
        mClickedTimes++;
        // Fires on every down from the clickTimes-th onward while the window holds; with
        // clickTimes 2, a quick third tap fires again.
        if (mClickedTimes >= mClickTimes && System.nanoTime() - firstClickedTime < mTimeNs
            && b.a(firstX, firstY, lastX, lastY)<TOUCH_SLOP) {
            onContinuousClick(mClickTimes);
            onContinuousClick(lastX, lastY);
        }
    }
    public void onTouchDown(float x, float y) {
        if (mClickedTimes == 0) {
            firstX = x;
            firstY = y;
        } else {
            lastX = x;
            lastY = y;
        }
        onTouchDown();
    }
}
