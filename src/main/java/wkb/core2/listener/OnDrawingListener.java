/*
 * Fires onAutoStop once the screen has been left idle for the timeout: each touch-up schedules the
 * callback and the next touch-down cancels it, so only the final lift of a drawing session leads
 * to the call.
 */
package wkb.core2.listener;

import android.os.Handler;

public abstract class OnDrawingListener {

	/**
	 * 当您操作屏幕后不做任何操作，到一定的时间就会触发此方法。提示您可以保存
	 */
	public abstract void onAutoStop();

	private Runnable mNoOperateRunnable;

	private int DEFAULT_TIMEOUT = 1000;

	private Handler mHandler;

	public OnDrawingListener() {
		mHandler = new Handler();
		mNoOperateRunnable = new Runnable() {

			@Override
			public void run() {
				onAutoStop();
			}
		};
	}

	public OnDrawingListener(int timeout) {
		this();
		DEFAULT_TIMEOUT = timeout;
	}

	public void onTouchDown() {
		mHandler.removeCallbacks(mNoOperateRunnable);
	}

	public void onTouchUp() {
		mHandler.postDelayed(mNoOperateRunnable, DEFAULT_TIMEOUT);
	}

	/**
	 * 设置判断无操作后的超时时间，默认为1秒
	 * 
	 * @param timeout 时间间隔，单位为毫秒
	 */
	public void setTimeout(int timeout) {
		DEFAULT_TIMEOUT = timeout;
	}
}
