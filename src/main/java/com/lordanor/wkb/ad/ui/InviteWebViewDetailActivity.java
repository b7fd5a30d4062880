/*
 * Shows one web page, whose URL comes from the "url" extra, in a ProgressWebView added to the
 * layout in code. Links are followed only when they start with the app's web base URL, and all
 * others are dropped. After each page finishes, the title bar shows a shortened page title. Its
 * left text switches between going back in the page history and closing the activity, and the back
 * key also steps back through the history first.
 */
package com.lordanor.wkb.ad.ui;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.view.ProgressWebView;
import com.lordanor.wkb.view.TitleBar;
import app.config.ServerConfig;

public class InviteWebViewDetailActivity extends BaseActivity {

    private ProgressWebView webView;
    private LinearLayout helpPageLayout;
    private TitleBar titleBar;
    private String url;

    @Override
    protected int getLayoutId() {
        return R.layout.act_web_detail;
    }

    @Override
    public void initView() {
        // Views are found first because showTitle and initWebView use titleBar and webView.
        findView();
        getIntentData();
        showTitle();
        initWebView();
    }

    private void findView() {
        helpPageLayout = (LinearLayout) findViewById(R.id.helppage);
        // The web view is created in code and added to the helppage container, filling it.
        webView = new ProgressWebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        helpPageLayout.addView(webView, params);
        titleBar = (TitleBar) findViewById(R.id.tbar);
    }

    private void getIntentData() {
        url = getIntent().getStringExtra("url");
    }

    private void initWebView() {

        // The settings, client and history used below all belong to the object returned by core().
        WebSettings settings = webView.core().getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Mixed content mode is only available from API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // A cached copy is used whenever one exists, and the network only when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.core().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The left button is refreshed here because the back history changes with every
                // loaded page.
                setLeftBtn();

                String title = webView.getTitle();
                // Titles longer than 10 characters are cut to 8 plus "...", so a 12-character
                // title shows as 11 characters; a title of exactly 10 characters is kept.
                titleBar.setTitle(!TextUtils.isEmpty(title) && title.length() > 10 ? title.substring(0, 8) + "..."
                        : title);
            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                //只在当前页面加载站内链接，其他链接不打开
                String url = request.getUrl().toString();
                if (url.startsWith(ServerConfig.getWebBaseUrl())) {
                    view.loadUrl(url);
                }
                // Returning true in every case stops the WebView from loading the URL itself:
                // in-site URLs are loaded again through loadUrl, and others are dropped. This
                // overload is used from API 21, and the string overload below on older versions.
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(ServerConfig.getWebBaseUrl())) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        webView.core().loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first and only falls through to closing the activity when
        // there is none.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.core().canGoBack()) {
            webView.core().goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setLeftBtn() {
        if (webView.core().canGoBack()) {
            titleBar.setLeftText(getString(R.string.back));
            titleBar.showLeftText();
            titleBar.setLeftTextOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.core().goBack();
                }
            });
        } else {
            titleBar.setLeftText(getString(R.string.close));
            titleBar.showLeftText();
            titleBar.setLeftTextOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    private void showTitle() {
        titleBar.setTitle(getString(R.string.web_detail));
        setLeftBtn();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is detached from its container before it is destroyed.
        helpPageLayout.removeView(webView);
        webView.core().removeAllViews();
        webView.core().destroy();
    }
}
