/*
 * Shows a web page given by the "url" extra in a ProgressWebView built in code, with a title bar
 * that offers back or close and a share button. Only links under the web base URL are followed,
 * and after each load the left button and a shortened page title are refreshed. When an "adid"
 * extra is present, a ShareReporter asks for a log id at startup, and a finished share is reported
 * with that id and the platform name. The back key steps through web history before leaving.
 */
package com.lordanor.wkb.ui;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.util.ShareHelper;
import com.lordanor.wkb.util.ShareReporter;
import com.lordanor.wkb.view.ProgressWebView;
import com.lordanor.wkb.view.TitleBar;

import java.util.HashMap;
import app.config.ServerConfig;

/**
 * The web page is loaded here
 */
public class WebDetail extends BaseActivity {

    private String url;
    private String adid;
    private ProgressWebView mHelp;
    private LinearLayout mHelpPage;
    private TitleBar mTitleBar;
    private ShareReporter dataCollectionHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.act_web_detail;
    }

    @Override
    public void initView() {
        // findView must run first because every later step uses mHelp or mTitleBar, and
        // getIntentData must run before initWebView loads url.
        findView();
        getIntentData();
        showTitle();
        initWebView();
        initDataCollect();
    }


    private void findView() {
        mHelpPage = (LinearLayout) findViewById(R.id.helppage);
        mHelp = new ProgressWebView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        mHelpPage.addView(mHelp, layoutParams);
        mTitleBar = (TitleBar) this.findViewById(R.id.tbar);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        adid = intent.getStringExtra("adid");
    }

    private void showTitle() {
        mTitleBar.setTitle(this.getString(R.string.web_detail));
        setLeftBtn();
        mTitleBar.setRightText(this.getString(R.string.share));
        mTitleBar.showRightText();
        mTitleBar.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the web view's current URL, which after navigation can differ from the
                // starting url extra.
                String link = mHelp.core().getUrl();
                ShareHelper.shareWebWithListener(WebDetail.this, mHelp.getTitle(), link, new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        // Reports only when an adid started a ShareReporter and its log id has
                        // been set by the time the share completes. Errors and cancels report
                        // nothing.
                        if (dataCollectionHelper != null && !TextUtils.isEmpty(dataCollectionHelper.getLogId())) {
                            dataCollectionHelper.reportShare(AppContext.getToken(),dataCollectionHelper.getLogId(), platform.getName());
                        }
                    }
                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {

                    }
                    @Override
                    public void onCancel(Platform platform, int i) {

                    }
                });
            }
        });
    }

    private void initWebView() {
        WebSettings settings = mHelp.core().getSettings();
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, the compatibility mode lets some mixed http content load
            // inside https pages, as a modern browser would.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Cached copies are used whenever present, even if expired, and the network only when
        // nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mHelp.core().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setLeftBtn();
                String title = mHelp.getTitle();
                String str = "";
                // Titles longer than eight characters are cut to six plus an ellipsis, for example
                // "Annual Report" becomes "Annual...". A title of eight characters or fewer, an
                // empty title or a null title is passed through as it is.
                if (!TextUtils.isEmpty(title) && title.length() > 8) {
                    str = title.substring(0, 6) + "...";
                } else {
                    str = title;
                }
                mTitleBar.setTitle(str);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only links under the web base URL are loaded here, and returning true drops
                // every other link. The WebResourceRequest overload below does the same on
                // Lollipop and later.
                if (url.startsWith(ServerConfig.getWebBaseUrl()) ) {
                    view.loadUrl(url);
                }
                return true;
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (url.startsWith(ServerConfig.getWebBaseUrl()) ) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        mHelp.core().loadUrl(url);
    }

    private void initDataCollect() {
        // Without an adid no reporter exists, so shares go unreported.
        if (TextUtils.isEmpty(adid)) return;
        dataCollectionHelper = new ShareReporter();
        dataCollectionHelper.requestLogId(AppContext.getToken(), adid);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is detached from the layout first, then cleared and destroyed.
        mHelpPage.removeView(mHelp);
        mHelp.core().removeAllViews();
        mHelp.core().destroy();
    }

   @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With no history left, back falls through to the default handling.
            if (mHelp.core().canGoBack()) {
                mHelp.core().goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    private void setLeftBtn() {
        // The left button shows back while the web view has history and close otherwise. It is
        // reset after each page load so it follows navigation.
        if (mHelp.core().canGoBack()) {
            mTitleBar.setLeftText(this.getString(R.string.back));
            mTitleBar.showLeftText();
            mTitleBar.setLeftTextOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mHelp.core().goBack();
                }
            });
        } else {
            mTitleBar.setLeftText(this.getString(R.string.close));
            mTitleBar.showLeftText();
            mTitleBar.setLeftTextOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebDetail.this.finish();
                }
            });
        }
    }

    private void pay(){
    }

}
