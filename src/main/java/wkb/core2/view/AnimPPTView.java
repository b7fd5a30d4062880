/*
 * Shows a paged web presentation in a Tencent smtt WebView and drives it through page functions
 * (getCurrPage, nextAction, preAction, toPage) run with evaluateJavascript. Events from page
 * script about page changes and media are forwarded to a ReadyStateChangeListener. init() builds
 * the WebView and must run before load(), the step calls or translate(); hide() destroys it, so
 * reuse needs init() again. The loadingFinished and redirect flags are shared by load() and the
 * WebViewClient callbacks, and let the background and viewport scripts run only when a final,
 * non-redirected page finishes.
 */
package wkb.core2.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import app.core.BoardController;
import app.payment.MatrixAnimation;

import java.util.HashMap;
import java.util.Map;

import wkb.core2.export.Constants;
import wkb.core2.export.ReadyStateChangeListener;
import wkb.core.listener.OnJsCompleteListener;

public class AnimPPTView {

	private String mToken, mUrl;
	private WebView mWebView;
	private int mCurrPage;

	/**
	 * True while no navigation is in progress; onPageStarted and shouldOverrideUrlLoading clear
	 * it, and onPageFinished sets it back unless a redirect is pending.
	 */
	private boolean loadingFinished = true;
	/**
	 * Set when a URL override arrives before the current page finished, so the next onPageFinished
	 * is treated as an intermediate page and only clears this flag.
	 */
	private boolean redirect = false;
	/**
	 * Holds only the x-access-token header; headersFor hands out this same map for same-origin
	 * targets.
	 */
	private Map<String, String> extraHeaders;

	private MovableFrameLayout mMovableFrameLayout;
	private MatrixAnimation customAnimation;

	public AnimPPTView(MovableFrameLayout movableFrameLayout) {
		mMovableFrameLayout = movableFrameLayout;
		customAnimation = new MatrixAnimation();
	}

	private void changeBackground() {
		mWebView.loadUrl("javascript:(function(){" +
				"if(document&&document.body){" +
				"document.body.style.backgroundColor='#aaaaaa';" +
				"}})()");
	}

	private void changeViewport() {
		// Setting minimum-scale to 0.1 with a device-width viewport lets a page wider than the
		// screen be shown zoomed out.
		mWebView.loadUrl("javascript:(function(){" +
				"var vp=document.querySelector('meta[name=viewport]');" +
				"vp.setAttribute('content', 'width=device-width,initial-scale=0.1,minimum-scale=0.1,maximum-scale=1,user-scalable=no');" +
				"})()");
	}

	@SuppressLint("SetJavaScriptEnabled")
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void initWebView() {

		WebSettings settings = mWebView.getSettings();

		settings.setUserAgentString("android");
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setDomStorageEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setUseWideViewPort(true);

		mWebView.setWebChromeClient(new WebChromeClient());

		mWebView.addJavascriptInterface(new JavaScript(), "jScript");

		// Every in-page navigation is reloaded here so the token header can follow same-origin
		// links, which is why both override variants return true.
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);

				// Trace of one redirect: onPageStarted clears loadingFinished and the override
				// arrives mid-load, setting redirect. The first finish then takes only the else
				// branch, which resets redirect. The finish of the redirect target sets
				// loadingFinished and runs the two scripts.
				if (!redirect) {
					loadingFinished = true;
				}

				if (loadingFinished && !redirect) {

					changeBackground();

					changeViewport();

				} else {
					redirect = false;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loadingFinished = false;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

				if (!loadingFinished) {
					redirect = true;
				}
				loadingFinished = false;
				String target = request.getUrl().toString();
				view.loadUrl(target, headersFor(target));
				return true;
			}

			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// This older overload leaves loadingFinished and redirect untouched, so where it
				// is the one called, every finished page runs the scripts.
				view.loadUrl(url, headersFor(url));
				return true;
			}
		});
	}

	/**
	 * Returns the token headers only when the target shares scheme, host and port with the page
	 * given to load(). Any other target, a target with no host, or a call before load() gets an
	 * empty map, so the token is not sent elsewhere. Uri.getPort gives -1 when no port is written,
	 * so a base without a port and a target written with :443 count as different.
	 */
	private Map<String, String> headersFor(String url) {
		if (mUrl == null || url == null) {
			return new HashMap<>();
		}
		Uri base = Uri.parse(mUrl);
		Uri target = Uri.parse(url);
		String host = base.getHost();
		String scheme = base.getScheme();
		if (host != null && host.equalsIgnoreCase(target.getHost())
				&& scheme != null && scheme.equalsIgnoreCase(target.getScheme())
				&& base.getPort() == target.getPort()) {
			return extraHeaders;
		}
		return new HashMap<>();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void getCurrPage(final OnJsCompleteListener onJsCompleteListener) {
		// evaluateJavascript delivers the result JSON-encoded, so page 3 arrives as the string "3"
		// and parses to 3, which is stored in mCurrPage before the listener gets it.
		mWebView.evaluateJavascript("javascript:getCurrPage()",
				new ValueCallback<String>() {
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void onReceiveValue(String s) {
						// An empty or non-integer result, such as "null" or a quoted string, leaves
						// mCurrPage unchanged and the listener uncalled.
						if (TextUtils.isEmpty(s)) {
							return;
						}

						try {
							mCurrPage = Integer.parseInt(s);
						} catch (NumberFormatException e) {
							return;
						}

						if (onJsCompleteListener != null) {
							onJsCompleteListener.onJsComplete(mCurrPage);
						}
					}
				});
	}

	public WebView getWebView() {
		return mWebView;
	}

	/**
	 * Destroys the WebView but keeps the field pointing at it; call init() for a fresh one before
	 * loading again.
	 */
	public void hide() {
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
			mWebView.removeAllViews();
			mWebView.destroy();
		}
	}

	public void init() {

		mWebView = new WebView(mMovableFrameLayout.getContext());
		initWebView();

		// The listener always returns true, so the page never receives touches itself; in the mode
		// checked below the raw event goes to the surrounding layout instead.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {

				// in scroll mode touches move the surrounding layout
				if (BoardController.getInstance().getActionType() == 400001) {
					mMovableFrameLayout.onTouchEvent(event);
				}
				return true;
			}
		});

		customAnimation.resetMatrix();
	}

	/**
	 * @param url    page address
	 * @param mToken sent as the x-access-token header
	 */
	public void load(String url, String mToken) {
		// Before init() there is no WebView and the call is ignored.
		if (mWebView == null) {
			return;
		}

		mUrl = url;
		// Resetting the flags keeps a redirect left over from an earlier, unfinished load from
		// suppressing the scripts for this page.
		loadingFinished = true;
		redirect = false;
		this.mToken = mToken;
		// A new map on each call, so a changed token also applies to later same-origin
		// navigations.
		extraHeaders = new HashMap<>();
		extraHeaders.put("x-access-token", this.mToken);

		mWebView.setVisibility(View.VISIBLE);
		mWebView.loadUrl(url, extraHeaders);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void nextStep(final OnJsCompleteListener onJsCompleteListener) {
		// The script's return value is ignored and the listener is always told 0, not the page
		// reached; callers wanting the page must call getCurrPage.
		mWebView.evaluateJavascript("javascript:nextAction()",
				new ValueCallback<String>() {
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void onReceiveValue(String s) {
						if (onJsCompleteListener != null) {
							onJsCompleteListener.onJsComplete(0);
						}
					}
				});
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void preStep(final OnJsCompleteListener onJsCompleteListener) {
		mWebView.evaluateJavascript("javascript:preAction()",
				new ValueCallback<String>() {
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void onReceiveValue(String s) {
						if (onJsCompleteListener != null) {
							onJsCompleteListener.onJsComplete(0);
						}
					}
				});
	}

	private ReadyStateChangeListener stateChangeListener;

	public void setReadyStateChangeListener(ReadyStateChangeListener stateChangeListener) {
		this.stateChangeListener = stateChangeListener;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void toPage(int num, final OnJsCompleteListener onJsCompleteListener) {
		// The number is spliced into the script text, so num 5 runs toPage(5).
		mWebView.evaluateJavascript("javascript:toPage(" + num + ")",
				new ValueCallback<String>() {
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void onReceiveValue(String s) {
						if (onJsCompleteListener != null) {
							onJsCompleteListener.onJsComplete(0);
						}
					}
				});
	}

	/**
	 * With autoReset, setMatrix replaces the animation's transform with the given matrix;
	 * otherwise appendMatrix combines it with the transform built so far. The same MatrixAnimation
	 * instance is attached to the WebView each time.
	 */
	public void translate(Matrix matrix, boolean autoReset) {
		if (autoReset) {
			customAnimation.setMatrix(matrix);
		} else {
			customAnimation.appendMatrix(matrix);
		}
		mWebView.setAnimation(customAnimation);
	}

	class JavaScript {
		@JavascriptInterface
		public void videoAudioDataListener(int action, String result) {
			if (stateChangeListener != null) {
				stateChangeListener.onChange(Constants.PPT_STATE_MEDIAAVAILABLE, action, result);
			}
		}

		@JavascriptInterface
		public void pageChangeListener(int curretPage) {
			if (stateChangeListener != null) {
				// The page number travels in the action argument, and the result argument is null.
				stateChangeListener.onChange(Constants.PPT_STATE_PAGECHANGE,
						curretPage, null);
			}
		}
	}
}
