/*
 * Hosts a web-based slide preview and exchanges page commands with it through JavaScript. init()
 * must run first: it configures the settings, registers JavaScriptBridge as jBridge, routes
 * touches and loads the preview URL. nextStep(), preStep() and toPage() store their listener in
 * callbackMap under a numeric id that is passed into the script. The page answers through the
 * bridge's currentPage(), which runs that listener and removes it. Page changes and readiness
 * reported by the page go to the ReadyStateChangeListener.
 */
package wkb.core2.view;

import android.annotation.TargetApi;
import android.graphics.Matrix;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import app.payment.MatrixAnimation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

import app.StoragePaths;
import app.core.BoardController;

import wkb.core2.export.Constants;
import wkb.core2.export.ReadyStateChangeListener;
import wkb.core.listener.OnJsCompleteListener;

public class OnlinePPTView extends WebView {

	private long resourceId;
	private int mCurrPage;
	private ReadyStateChangeListener stateChangeListener;
	// 自定义动画
	private MatrixAnimation customAnimation;
	private MovableFrameLayout mMovableFrameLayout;
	private Map<Integer, OnJsCompleteListener> callbackMap;
	public OnlinePPTView(MovableFrameLayout mMovableFrameLayout) {
		super(mMovableFrameLayout.getContext());
		this.mMovableFrameLayout = mMovableFrameLayout;
		customAnimation = new MatrixAnimation();
		callbackMap = new ConcurrentHashMap<Integer, OnJsCompleteListener>();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void initWebView() {
		
		WebSettings settings = getSettings();
		settings.setUserAgentString("android");
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setUseWideViewPort(true);
		settings.setAllowFileAccessFromFileURLs(true);
		setWebChromeClient(new WebChromeClient());

		// The page reaches currentPage(), pageChanged() and ready() through the global object
		// named jBridge.
		addJavascriptInterface(new JavaScriptBridge(), "jBridge");
	}

	/**
	 * A null value becomes an empty string; any other value is form-encoded as UTF-8, which Java
	 * always supports.
	 */
	private static String encodeQueryValue(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns the local path of the resource's index.html under the resources directory, not an
	 * id; ready() passes it to onReady().
	 */
	public String getRseourceId() {
		return String.format("%s/%s/online_resource_%d/index.html",
				StoragePaths.resourcesDir, "wx", resourceId);
	}

	public WebView getWebView() {

		return this;
	}

	public void hide() {

		setVisibility(View.GONE);
		removeAllViews();
		destroy();
	}

	public void init(long resourceId, String baseUrl, String params) {

		this.resourceId = resourceId;
		initWebView();
		setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches go to the movable layout only for that one action type. Returning true
				// consumes every touch, so the page itself does not receive them.
				if(BoardController.getInstance().getActionType() == 400001){
					mMovableFrameLayout.onTouchEvent(event);
				}
				return true;
			}
		});
		// Keeps everything before the slash that precedes schools, so a base of X/schools/...
		// gives X. A baseUrl without schools makes substring throw.
		final String baseUrlPre = baseUrl.substring(0,
				baseUrl.indexOf("schools") - 1);
		// The random number is concatenated into the format string itself, so each load gets a
		// different URL. baseUrl and params are encoded because they travel as query values.
		loadUrl(String.format(
				"%s/preview/index.html?resource=%s&host=%s&token=%s&random="
						+ Math.random(), baseUrlPre, resourceId,
				encodeQueryValue(baseUrl), encodeQueryValue(params)));
	}

	@TargetApi(19)
	public void nextStep(OnJsCompleteListener listener) {

		// -1 marks a call with no listener. Otherwise the hash code is the id that currentPage()
		// will look up, and two listeners with equal hash codes would share one entry.
		int callId = -1;
		if (listener != null) {
			callId = listener.hashCode();
			callbackMap.put(callId, listener);
		}
		
		evaluateJavascript(String.format("javascript:nextAction(%d)", callId),
				null);
	}

	@TargetApi(19)
	public void preStep(OnJsCompleteListener listener) {

		int callId = -1;
		if (listener != null) {
			callId = listener.hashCode();
			callbackMap.put(callId, listener);
		}
		evaluateJavascript(String.format("javascript:preAction(%d)", callId),
				null);

	}

	public void reset() {

		loadUrl("");
		hide();
	}

	@TargetApi(19)
	public void resize() {

		evaluateJavascript("javascript:resize()", null);
	}

	public void setReadyStateChangeListener(ReadyStateChangeListener listener) {

		this.stateChangeListener = listener;
	}

	@TargetApi(19)
	public void toPage(int page, OnJsCompleteListener listener) {

		int callId = -1;
		if (listener != null) {
			callId = listener.hashCode();
			callbackMap.put(callId, listener);
		}
		evaluateJavascript(String.format("javascript:toPage(%d, %d)", callId,
				page), null);
	}

	/**
	 * 自定义动画
	 */
	public void translate(Matrix matrix, boolean isReset) {

		// isReset replaces the animation's matrix; otherwise the new matrix is appended to the one
		// already held, so successive calls accumulate.
		if (isReset) {

			// 装入新的矩阵
			customAnimation.setMatrix(matrix);
		} else {

			customAnimation.appendMatrix(matrix);
		}
		setAnimation(customAnimation);
	}

	class JavaScriptBridge {

		@JavascriptInterface
		public void currentPage(int callId, int pageNum) {

			mCurrPage = pageNum;
			OnJsCompleteListener listener = callbackMap.get(callId);
			if (listener != null) {

				listener.onJsComplete(pageNum);
				callbackMap.remove(callId);
			}
		}

		@JavascriptInterface
		public void pageChanged(int pageNum) {

			mCurrPage = pageNum;
			if (stateChangeListener != null) {

				stateChangeListener.onChange(Constants.PPT_STATE_PAGECHANGE, pageNum, null);
			}
		}

		@JavascriptInterface
		public void ready(int pageSum, int resourceWidth, int resourceHeight,
				String outline) {

			if (stateChangeListener != null) {

				stateChangeListener.onReady(pageSum, resourceWidth, resourceHeight,
						getRseourceId(), outline);
			}
		}
	}
}
