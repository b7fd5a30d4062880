/*
 * Shows the VIP services web page. A guest has cookies cleared and the VIP index loaded at once,
 * while a logged-in user's token goes out through RequestSender, and a reply with code 1 loads the
 * server's app redirect URL carrying the returned redirectCode. Page JavaScript can call
 * jScript.login(), which opens the account input screen through a main-thread handler, and when
 * that screen returns the token request is sent again. Payment links go to outside apps, and the
 * back key, the title bar's close text and any request failure all finish with result 2020.
 */
package com.lordanor.wkb.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;

import com.loopj.android.http.AsyncHttpResponseHandler;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.KeyboardResizer;
import com.lordanor.wkb.view.ProgressWebView;
import com.lordanor.wkb.view.TitleBar;

import app.config.RequestSender;
import app.config.ServerConfig;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class ValueAdded extends BaseActivity {

    private final String TAG="ValueAdded";
    /**
     * Created with the activity on the main thread, so its callback runs there. JavaScript
     * interface methods are called off the main thread, and posting through this handler moves the
     * startActivityForResult call back onto it.
     */
    private Handler mLoginHandler =new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            Intent intent = new Intent(ValueAdded.this, AccountInput.class);
            ValueAdded.this.startActivityForResult(intent, 1040);
            return false;
        }
    });

    @Bind(R.id.webview)
    ProgressWebView mWebView;

    @Override
    protected int getLayoutId() {
        return R.layout.act_valueadd;
    }

    /**
     * Registered on the web view as "jScript", so page script calls jScript.login().
     */
    class JavaScript {
        @JavascriptInterface
        public void login() {
           mLoginHandler.sendEmptyMessage(0);
        }
    }

    public static void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the login screen sends the request, whatever resultCode that screen set.
        // A RuntimeException from the send is printed rather than crashing the activity.
        if (requestCode == 1040) {
            try {
                RequestSender.sendRequest(AppContext.getToken(), handler,"03");
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
            String result = new String(body);
            hideWaitDialog(null);
            try {
                JSONObject json = new JSONObject(result);
                int code = json.getInt("code");
                if (1 == code) {
                    String redirectCode = json.getString("redirectCode");
                    mWebView.core().loadUrl(ServerConfig.getWebBaseUrl() + "/system/login/appredirect?code="+redirectCode);
                }
                if( 9 == code) {
                     BaseApplication.showToast(json.getString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                close();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            close();
        }
    };

    /**
     * Returns result code 2020 to the caller, with an int extra of 2020 under "result", then hides
     * the dialog and finishes.
     */
    private void close() {
        Intent intent = new Intent();
        intent.putExtra("result", 2020);
        ValueAdded.this.setResult(2020, intent);
        hideWaitDialog(null);
        ValueAdded.this.finish();
    }

    private void initTbar(){
        TitleBar titleBar = (TitleBar) this.findViewById(R.id.tbar);
        titleBar.setTitle(this.getString(R.string.vip_services));
        titleBar.setLeftText(this.getString(R.string.close));
        titleBar.showLeftText();
        titleBar.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    public void initView() {
        KeyboardResizer.attach(this);
        showWaitDialog();
        initTbar();
        WebSettings ws = mWebView.core().getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDefaultTextEncodingName("UTF-8");
        mWebView.core().addJavascriptInterface(new JavaScript(), "jScript");
        mWebView.core().setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String refer = "https://www.portal.example";
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", refer);
                final Activity context = ValueAdded.this;
                if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        BaseApplication.showToast(context.getString(R.string.please_install_newest_alipay));
                    }
                    return true;
                } else if(url.startsWith("weixin://wap/pay?")) {
                    Intent intentw = new Intent();
                    intentw.setAction(Intent.ACTION_VIEW);
                    intentw.setData(Uri.parse(url));
                    startActivity(intentw);
                    return true;
                }
                if (url.startsWith("https://")) {
                    view.loadUrl(url, extraHeaders);
                    return true;
                }
                return true;
            }
        });

        // For guests the wait dialog shown above is hidden here; for logged-in users the response
        // handler hides it.
        if (!BaseApplication.getLoginUserBean().isLogin()) {
            clearCookies(this);
            mWebView.core().loadUrl(ServerConfig.getWebBaseUrl() + "/mobile/vip/index");
            hideWaitDialog(null);
        } else {
            RequestSender.sendRequest(AppContext.getToken(), handler, "03");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the whole screen instead of stepping back through web history.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
