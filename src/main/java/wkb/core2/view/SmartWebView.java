/*
 * A WebView that calls an optional listener after each draw pass.
 */
package wkb.core2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SmartWebView extends WebView {

	private OnPageFinishedListener onPageFinishedListener = null;
	
	public interface OnPageFinishedListener {
		
		void onPageFinished();
	}
	
	public SmartWebView(Context context) {
		super(context);
	}
	
	public SmartWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		// This runs on every redraw, not once per page load, so the listener may fire many times
		// for one page.
		if (onPageFinishedListener != null) {
			
			onPageFinishedListener.onPageFinished();
		}
	}
	
	public void setOnPageFinishedListener(OnPageFinishedListener listener) {
		
		this.onPageFinishedListener = listener;
	}
}
