/*
 * Shows a single help page whose URL, dialog mode and share option come from the launching intent,
 * in a WebView whose title drives the title bar. onCreate must run showTitle, setMode and initView
 * in that order. setMode needs the title bar that showTitle finds, and initView loads the url that
 * setMode reads. The page can call play through the "jScript" JavaScript bridge. That call is
 * posted to jsHandler so it runs on the main thread, and it opens LocalVideoPlay2 only while the
 * current page is on the server's own scheme and host.
 */
package com.lordanor.wkb.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.ShareHelper;
import com.lordanor.wkb.ui6.edit.ScreenUtil2;
import com.lordanor.wkb.view.ProgressWebView;
import com.lordanor.wkb.view.TitleBar;

import app.dialog.AnimationLoader;
import app.config.ServerConfig;

public class HelpDetail extends Activity {

    protected View mBaseView;

    private AnimationSet mModalInAnim;

    /**
     * Read from the "url" extra in setMode. It is loaded once and is also what the share button
     * sends, even after the page has navigated elsewhere.
     */
    private String url;
    private ProgressWebView mHelpDetail;
    private TitleBar mTitleBar;

    private void initView() {
        mHelpDetail = (ProgressWebView) findViewById(R.id.helppage);
        initWebViewSettings();
        mHelpDetail.core().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mTitleBar.setTitle(mHelpDetail.getTitle());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps all navigation under this method's control. A URL
                // containing "appdownload" goes to an external viewer through ACTION_VIEW, and any
                // other URL is loaded in place.
                if (url.contains("appdownload")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        mHelpDetail.core().loadUrl(url);
    }

    // runs calls from the page's JavaScript on the main thread
    private Handler jsHandler = new Handler(new Handler.Callback() {
        // Bridge methods run off the main thread, but getUrl and starting an activity must run on
        // it. The handler is created with the activity, so it uses that thread's looper. Only the
        // "play" method is acted on; any other method name falls through and does nothing.
        @Override
        public boolean handleMessage(Message msg) {
            Bundle data = msg.getData();
            String method = data.getString("method");
            switch (method) {
                case "play":
                    String uri = data.getString("uri");
                    // The page is checked when the message is handled, not when JavaScript made
                    // the call, so a page that has since navigated off-site cannot start playback.
                    if (isHelpSite(mHelpDetail.core().getUrl())) {
                        playVideo(uri);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Compares only the scheme and host with the base URL and ignores the path and port. A page on
     * the same host but over a different scheme returns false, and so does a null URL.
     */
    private boolean isHelpSite(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl), site = Uri.parse(ServerConfig.getWebBaseUrl());
        return site.getScheme().equals(page.getScheme()) && site.getHost().equals(page.getHost());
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

    private void playVideo(String uri) {
        Intent intent = new Intent(BaseApplication.context(), LocalVideoPlay2.class);
        intent.putExtra("videouri", uri);
        startActivity(intent);
    }

    private void initWebViewSettings() {
        WebSettings settings = mHelpDetail.core().getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setLoadWithOverviewMode(true);
        settings.setGeolocationEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setPluginState(WebSettings.PluginState.ON);
        // The JavaScript object is exposed to pages under the name "jScript", and its only
        // callable method is play.
        mHelpDetail.core().addJavascriptInterface(new JavaScript(), "jScript");
    }

    private void setMode() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        String mode = intent.getStringExtra("mode");
        // Dialog mode applies only when the extra is exactly "dialog". When the share extra is
        // missing, the share button stays visible because the default is true.
        if (mode != null && "dialog".equals(mode)) {
            toDialogMode();
        }
        boolean showShare = intent.getBooleanExtra("share", true);
        if (!showShare) {
            mTitleBar.showRightText(false);
        }
    }

    private void showTitle() {
        mTitleBar = (TitleBar) findViewById(R.id.tbar);
        mTitleBar.setLeftText(getString(R.string.back));
        mTitleBar.showLeftText();
        mTitleBar.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHelpDetail.core().loadUrl("");
                finish();
            }
        });
        mTitleBar.setRightText(getString(R.string.share));
        mTitleBar.showRightText();
        mTitleBar.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper.shareWeb(HelpDetail.this, mHelpDetail.getTitle(), url);
            }
        });
    }

    private void toDialogMode() {
        Point point = ScreenUtil2.getSize(this);
        int width = point.x;
        int height = point.y;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window is sized from the screen size. For example, a 1000 by 2000 screen gives a
        // window of 760 by 1920 pixels.
        lp.width = (int) (width * 0.76);
        lp.height = (int) (height * 0.96);
        getWindow().setAttributes(lp);
        mModalInAnim = AnimationLoader.loadAnimation(BaseApplication.context(), R.anim.modal_in);
        mBaseView.startAnimation(mModalInAnim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBaseView = View.inflate(this, R.layout.act_helpdetail, null);
        setContentView(mBaseView);
        showTitle();
        setMode();
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is the back key. It always closes this screen, whatever history the WebView
        // has.
        if (keyCode == 4) {
            mHelpDetail.core().loadUrl("");
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
