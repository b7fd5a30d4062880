/*
 * A transparent FrameLayout that never consumes touches itself. setMargin() sizes it to the
 * configured canvas and offsets it from the parent's top-left corner, and it keeps that offset for
 * getLeftMargin() and getTopMargin().
 */
package wkb.core2.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import app.ViewHost;

import wkb.core2.export.Config;

public class MovableFrameLayout extends FrameLayout {

	private float mLastTouchY;
	private float mLastTouchX;
	private int leftMargin, topMargin;
	private Handler mUIHandler;

	private Config config;
	public MovableFrameLayout(Context context) {
		super(context);
		init();
	}

	public MovableFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MovableFrameLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setBackgroundColor(Color.TRANSPARENT);
	}

	public int getLeftMargin() {
		return leftMargin;
	}

	public int getTopMargin() {
		return topMargin;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		// super.onMeasure runs last, so its measurement replaces the one set just above.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 返回false，让下层View继续处理
		return false;
	}

	/**
	 * 设置起始坐标(left, top)
	 */
	public void  setMargin(int left, int top) {
		// Width and height are read from the shared config on every call rather than kept from an
		// earlier call.
		config = ViewHost.INSTANCE.getConfig();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				config.getCanvasWidth(), config.getCanvasHeight());
		lp.leftMargin = left;
		lp.topMargin = top;

		lp.setMargins(left, top, 0, 0);

		setLayoutParams(lp);

		// The offset is cached so the getters can report it without reading the layout params
		// back.
		leftMargin = left;
		topMargin = top;

	}
}
