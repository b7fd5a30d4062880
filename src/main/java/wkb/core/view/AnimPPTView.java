/*
 * Hosts a WebView that shows a web page and drives it through JavaScript functions on that page.
 * init creates and configures the WebView, load sets the URL and an access-token header, and the
 * step and page methods call page functions and report back through OnJsCompleteListener. Every
 * navigation is intercepted so the token goes only to URLs with the same scheme, host and port as
 * the loaded one. The loadingFinished and redirect flags keep the background script from running
 * on redirected loads. init must run before load or any script call.
 */
package wkb.core.view;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import wkb.core.canvas.c;
import wkb.core.listener.OnJsCompleteListener;

public class AnimPPTView {
    private String mUrl;
    private String mToken;
    private int mCurrPage;
    /**
     * Starts true, so a finish arriving without a preceding start still counts as finished; load
     * resets both flags before each new URL.
     */
    private boolean loadingFinished = true;
    private boolean redirect = false;
    private Map<String, String> extraHeaders;
    private WebView mWebView;
    private MovableFrameLayout mMovableFrameLayout;

    public AnimPPTView(MovableFrameLayout movableFrameLayout) {
        mMovableFrameLayout = movableFrameLayout;
    }

    /**
     * Runs after a finished, non-redirected load to paint the body gray; the document.body guard
     * avoids a script error on pages that have no body.
     */
    private void changeBackground() {
        mWebView.loadUrl("javascript:(function(){if(document&&document.body){document.body.style.backgroundColor='#aaaaaa';}})()");
    }

    /**
     * Returns the token headers only when the target matches the loaded URL's host (ignoring
     * case), scheme and port. A target with another scheme or host, a null URL, or a call before
     * load gets an empty map. Uri.getPort gives -1 when no port is written, so an explicit port
     * never matches an omitted one.
     */
    private Map<String, String> headersFor(String url) {
        if (mUrl != null && url != null && extraHeaders != null) {
            Uri base = Uri.parse(mUrl);
            Uri target = Uri.parse(url);
            if (base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                    && base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                    && base.getPort() == target.getPort()) {
                return extraHeaders;
            }
        }
        return new HashMap<>();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initWebView() {
        WebSettings webSet = mWebView.getSettings();
        webSet.setUserAgentString("android");
        webSet.setJavaScriptEnabled(true);
        webSet.setDomStorageEnabled(true);
        webSet.setDefaultTextEncodingName("UTF-8");
        webSet.setUseWideViewPort(true);

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {

            // While redirect is set, loadingFinished stays false and this finish only clears the
            // flag; the next finish then sets loadingFinished and paints the background, so only
            // the final page of the chain turns gray.
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!redirect) {
                    loadingFinished = true;
                }

                if (loadingFinished && !redirect) {
                    changeBackground();
                } else {
                    redirect = false;
                }
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingFinished = false;
            }

            // A jump made before the current page finishes is marked as a redirect. Returning true
            // cancels WebView's own load and reloads by hand with headersFor.
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (!loadingFinished) {
                    redirect = true;
                }

                loadingFinished = false;
                String target = request.getUrl().toString();
                view.loadUrl(target, headersFor(target));
                return true;
            }

            // Older-API form: it reloads with headersFor but leaves loadingFinished and redirect
            // unchanged.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url, headersFor(url));
                return true;
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void getCurrPage(final OnJsCompleteListener onJsCompleteListener) {
        mWebView.evaluateJavascript("javascript:getCurrPage()", new ValueCallback<String>() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onReceiveValue(String value) {
                // The value arrives JSON-encoded, so a number comes as "3". A null or string
                // result leaves mCurrPage unchanged and the listener uncalled.
                try {
                    mCurrPage = Integer.parseInt(value);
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
     * Destroys the WebView but keeps the reference, so the object must not be used again until
     * init builds a new one.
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
        mWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches go to the MovableFrameLayout only when c.p() returns 400001; returning
                // true consumes every touch, so the WebView itself never handles them.
                if (c.p() == 400001) {
                    mMovableFrameLayout.onTouchEvent(event);
                }
                return true;
            }
        });
    }

    /**
     * Does nothing before init. It stores the URL that headersFor compares against and builds a
     * fresh header map, which is also sent with this first load.
     */
    public void load(String url, String token) {
        if (mWebView != null) {
            mUrl = url;
            loadingFinished = true;
            redirect = false;
            mToken = token;
            extraHeaders = new HashMap<>();
            extraHeaders.put("x-access-token", mToken);
            mWebView.setVisibility(View.VISIBLE);
            mWebView.loadUrl(url, extraHeaders);
        }
    }

    /**
     * Reports 0, not a page number; call getCurrPage afterwards to learn the page.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void nextStep(final OnJsCompleteListener onJsCompleteListener) {
        mWebView.evaluateJavascript("javascript:nextAction()", new ValueCallback<String>() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onReceiveValue(String value) {
                if (onJsCompleteListener != null) {
                    onJsCompleteListener.onJsComplete(0);
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void preStep(final OnJsCompleteListener onJsCompleteListener) {
        mWebView.evaluateJavascript("javascript:preAction()", new ValueCallback<String>() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onReceiveValue(String value) {
                if (onJsCompleteListener != null) {
                    onJsCompleteListener.onJsComplete(0);
                }
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void toPage(int currPage, final OnJsCompleteListener onJsCompleteListener) {
        // The page number is pasted into the script text, for example toPage(3), so it reaches the
        // page as a number literal; the callback again reports 0.
        mWebView.evaluateJavascript("javascript:toPage(" + currPage + ")", new ValueCallback<String>() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onReceiveValue(String value) {
                if (onJsCompleteListener != null) {
                    onJsCompleteListener.onJsComplete(0);
                }
            }
        });
    }
}
