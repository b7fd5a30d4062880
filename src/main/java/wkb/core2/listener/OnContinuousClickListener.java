/*
 * Counts touch-downs into a series and fires both abstract callbacks once the series reaches the
 * required count within the time window, with the latest tap within TOUCH_SLOP of the first; a
 * Handler clears the count after the timeout.
 */
package wkb.core2.listener;

import android.os.Handler;

import app.editbar.DisplayUtils;

public abstract class OnContinuousClickListener {

	// 两次点击按钮之间的点击间隔不能超过x毫秒
	private int TIMEOUT = 1000;
	// 连续点击须在此纳秒数内完成
	private int mTimeNs = 700000000;

	//判断是否移动的位移阀值
	private final int TOUCH_SLOP = 15;

	// 用户所点击的次数
	private int mClickedTimes;
	private int mClickTimes;
	private long firstClickedTime;

	private float firstX, firstY, lastX, lastY;

	private Handler mHandler;
	private Runnable mContinuousClickRunnable;

	public OnContinuousClickListener(int clickTimes, int timeout) {
		this(clickTimes);
		TIMEOUT = timeout;
		// Milliseconds to nanoseconds in int arithmetic: 1000 ms gives 1,000,000,000 ns.
		mTimeNs = TIMEOUT * 1000 * 1000;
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
	public abstract void onContinuousClick(float x, float y);

	public void onTouchDown() {
		if (mClickedTimes == 0) {
			// Scheduled only on the first tap, so the count drops to zero TIMEOUT ms after a
			// series begins, whether or not the callbacks fired.
			mHandler.postDelayed(mContinuousClickRunnable, TIMEOUT);
			firstClickedTime = System.nanoTime();
		}

		mClickedTimes++;
		if (mClickedTimes >= mClickTimes) {
			if ((System.nanoTime() - firstClickedTime < mTimeNs)
					&& DisplayUtils.distance(firstX, firstY, lastX, lastY) < TOUCH_SLOP) {
				onContinuousClick(mClickTimes);
				onContinuousClick(lastX, lastY);
			}
		}
	}

	public void onTouchDown(float x, float y) {
		// The first tap of a series stores the origin, and each later tap overwrites the last
		// point that is compared against it.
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
