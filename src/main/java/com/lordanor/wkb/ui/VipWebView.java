/*
 * Hosts a web page for a VIP offer at a fixed path under the web base URL, in a ProgressWebView
 * built in code and added to the helppage layout. Page script reaches the app through the
 * "jScript" interface to share to WeChat, QQ or WeChat Moments via ShareHelper, or to save an
 * image after a storage permission prompt. Only links under the web base URL are followed, and
 * after each page loads the title bar shows the page title and a close button. onDestroy detaches
 * and destroys the web view.
 */
package com.lordanor.wkb.ui;

import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.BitmapSaver;
import com.lordanor.wkb.util.ShareHelper;
import com.lordanor.wkb.view.ProgressWebView;
import com.lordanor.wkb.view.TitleBar;

import com.luck.picture.lib.permissions.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import app.config.ServerConfig;

public class VipWebView extends BaseActivity {

    private final String url =ServerConfig.getWebBaseUrl() + "/service/marketing/appwechatvip";
    private ProgressWebView mHelp;
    private LinearLayout mHelpPage;
    private TitleBar mTitleBar;

    @Override
    protected int getLayoutId() {
        return R.layout.act_help;
    }

    @Override
    public void initView() {
        // Runs the base activity's initView first. The web view is then created here, and initWeb
        // must come after mHelpPage and mTitleBar are found because it uses both.
        super.initView();
        mHelpPage = (LinearLayout) findViewById(R.id.helppage);
        mHelp = new ProgressWebView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        mHelpPage.addView(mHelp, layoutParams);
        mTitleBar = (TitleBar) this.findViewById(R.id.tbar);
        initWeb();
    }

    private void initWeb() {
        initWebViewSettings();
        mHelp.core().setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                setLeftBtn();
                String title = mHelp.getTitle();
                mTitleBar.setTitle(title);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links under the web base URL are loaded in this view; returning true for every
                // link drops any other URL instead of letting the web view open it. The
                // WebResourceRequest overload below applies the same rule on Lollipop and later.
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

    private void initWebViewSettings() {
        WebSettings webSettings = mHelp.core().getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setUseWideViewPort(true);
        JsInterface ji = new JsInterface();
        mHelp.core().addJavascriptInterface(ji, "jScript");
        // Mixed content is always allowed, so http resources load inside https pages.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setPluginState(WebSettings.PluginState.ON);
    }

    class JsInterface {
        @JavascriptInterface
        public void wxShare(String url, String img, String title, String content) {
            ShareHelper.shareToWechat(VipWebView.this, url, url, "免费领取微课宝会员", "免费领取微课宝会员");
        }

        @JavascriptInterface
        public void qqShare(String url, String img, String title, String text) {
            // Passes the page's link, image, title and text to ShareHelper unchanged.
            ShareHelper.shareToQQ(VipWebView.this, url, img, title, text);
        }

        @JavascriptInterface
        public void monentShare(String link, String title, String desc, String img) {
            // Like wxShare, this passes the link twice with the fixed caption and leaves title,
            // desc and img unused.
            ShareHelper.shareToWechatMoments(VipWebView.this, link, link, "免费领取微课宝会员", "免费领取微课宝会员");
        }

        @JavascriptInterface
        public void saveImage(final String srcurl) {
            // The permission request needs the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    savePhone(srcurl);
                }
            });
        }

    }

    private void savePhone(final String url) {
        // Asks for storage read permission; once granted, downloads and saves the image on its own
        // thread, then shows on the UI thread whether the save succeeded. A denial saves nothing.
        new RxPermissions(this).request(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean granted) {
                if (!granted) return;
                // Download and save run on a new thread so the network and file work stay off the
                // main thread, and the result toast is posted back with runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = BitmapSaver.downloadBitmap(url);
                        final String saved = BitmapSaver.saveBitmap(VipWebView.this, bitmap);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty path from saveBitmap is shown as a failure and any
                                // other path as success.
                                BaseApplication.showToast(getString(saved.isEmpty() ? R.string.save_fail : R.string.save_success));
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is removed from its container before removeAllViews and destroy, so it is
        // not destroyed while still attached to the layout.
        mHelpPage.removeView(mHelp);
        mHelp.core().removeAllViews();
        mHelp.core().destroy();
    }

    private void setLeftBtn() {
        // Always shows close, which finishes the activity rather than stepping back through web
        // history.
        mTitleBar.setLeftText(getString(R.string.close));
        mTitleBar.showLeftText();
        mTitleBar.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipWebView.this.finish();
            }
        });
    }
}
