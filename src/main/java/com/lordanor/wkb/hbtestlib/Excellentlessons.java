/*
 * Shows a web page from the "url" extra and lets its scripts start video playback in the app. The
 * page gets a JavaScript object named jScript. Its play(uri) puts the uri into a Message for
 * jsHandler, whose callback starts LocalVideoPlay2 with that uri. The title bar's back text and
 * the hardware back key both load an empty URL into the view and then finish.
 */
package com.lordanor.wkb.hbtestlib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.ui.LocalVideoPlay2;
import com.lordanor.wkb.view.ProgressWebView;
import com.lordanor.wkb.view.TitleBar;

/**
 * 获取帮助详细内容
 *
 */

public class Excellentlessons extends Activity {
    private TitleBar mTitleBar;
    protected View mBaseView;
    private ProgressWebView mHelpDetail;
    private String url;

    private void initView() {
        mHelpDetail = (ProgressWebView) findViewById(R.id.helppage);
        initWebViewSettings();

        mHelpDetail.core().setWebViewClient(new WebViewClient() {
            // Loading the link here and returning true keeps followed links inside this WebView.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mTitleBar.setTitle(mHelpDetail.getTitle());
            }
        });
        mHelpDetail.core().loadUrl(url);
    }

    private void initWebViewSettings() {
        WebSettings webSettings = mHelpDetail.core().getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // Registered before initView loads the first page, so that page's scripts can already
        // reach jScript.
        mHelpDetail.core().addJavascriptInterface(new JavaScript(), "jScript");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBaseView = View.inflate(this, R.layout.act_helpdetail, null);
        setContentView(mBaseView);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");

        // showTitle runs first because onPageFinished writes into mTitleBar.
        showTitle();
        initView();
    }

    class JavaScript {
        @JavascriptInterface
        public void play(String uri) {
            Bundle data = new Bundle();
            Message msg = jsHandler.obtainMessage();

            data.putString("method", "play");
            data.putString("uri", uri);
            msg.setData(data);

            jsHandler.sendMessage(msg);
        }
    }

    /**
     * Built while the activity is constructed, so the Handler(Callback) constructor binds it to
     * the main looper, where starting an activity is allowed.
     */
    private Handler jsHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle data = msg.getData();
            String method = data.getString("method");

            // Dispatches on the "method" key the bridge set; only "play" does anything.
            switch (method) {
                case "play":
                    String uri = data.getString("uri");
                    playVideo(uri);
                    break;
            }
            return false;
        }
    });

    private void playVideo(String uri) {
        Intent intent = new Intent(BaseApplication.context(), LocalVideoPlay2.class);
        // The uri string from the page is passed on unchanged under "videouri".
        intent.putExtra("videouri", uri);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Consuming the back key sends it down the same path as the title bar's back text.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mHelpDetail.core().loadUrl("");
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    private void showTitle() {
        mTitleBar = (TitleBar) this.findViewById(R.id.tbar);
        mTitleBar.setLeftText(getString(R.string.back));
        mTitleBar.showLeftText();
        mTitleBar.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mHelpDetail.core().loadUrl("");
                finish();
            }
        });
    }
}
