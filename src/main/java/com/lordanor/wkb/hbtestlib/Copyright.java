/*
 * Shows a web page whose address comes from the "url" intent extra, optionally as a centred modal
 * window, and asks the user to accept it. onCreate inflates the layout and applies dialog sizing
 * when asked. It then wires the title bar and agree button before it configures and loads the
 * WebView. Agree records acceptance through AppContext before closing; the back text closes
 * without recording it. The hardware back key is swallowed, so those two buttons are the only ways
 * out.
 */
package com.lordanor.wkb.hbtestlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.ui6.edit.ScreenUtil2;
import com.lordanor.wkb.view.ProgressWebView;
import com.lordanor.wkb.view.TitleBar;

import app.dialog.AnimationLoader;

import net.calritix.button.CustomButton;

/**
 * 获取帮助详细内容
 *
 */

public class Copyright extends Activity {
    private TitleBar mTitleBar;
    protected View mBaseView;
    private AnimationSet mModalInAnim;
    private ProgressWebView mHelpDetail;
    private String url;

    /**
     * Assigns mTitleBar, which the WebView client's onPageFinished later writes into, so this runs
     * before initView starts loading.
     */
    private void initBtns() {
        mTitleBar = (TitleBar) this.findViewById(R.id.tbar);
        mTitleBar.setLeftText(getString(R.string.back));
        mTitleBar.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTitleBar.showLeftText();

        CustomButton agree = (CustomButton) findViewById(R.id.agree);
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppContext.markTestlibCopyright();
                finish();
            }
        });
    }

    private void initView() {
        mHelpDetail = (ProgressWebView) findViewById(R.id.helppage);
        initWebViewSettings();

        mHelpDetail.core().setWebViewClient(new WebViewClient() {
            // Loading the link in the same view and returning true keeps every followed link
            // inside this activity.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Uses the title the ProgressWebView reports once loading ends, so the bar shows
                // the loaded page's own title.
                mTitleBar.setTitle(mHelpDetail.getTitle());
            }
        });
        mHelpDetail.core().loadUrl(url);
    }

    private void initWebViewSettings() {
        WebSettings webSettings = mHelpDetail.core().getSettings();
        // Scripts, DOM storage, geolocation, plugins and mixed HTTP/HTTPS content are all allowed;
        // wide viewport with overview mode fits the page to the view's width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setPluginState(WebSettings.PluginState.ON);
    }

    private void toDialogMode() {
        Point p = ScreenUtil2.getSize(this);
        int screenWidth = p.x;
        int screenHeight = p.y;

        WindowManager.LayoutParams wmLp = getWindow().getAttributes();
        // The window becomes 66% of the screen width and 92% of its height, truncated; a 1920x1080
        // size gives 1267x993.
        wmLp.width = (int) (screenWidth * .66);
        wmLp.height = (int) (screenHeight * .92);
        getWindow().setAttributes(wmLp);

        // The animation runs on mBaseView, so this is called only after onCreate has set the
        // content view.
        mModalInAnim = AnimationLoader.loadAnimation(BaseApplication.context(), R.anim.modal_in);
        mBaseView.startAnimation(mModalInAnim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBaseView = View.inflate(this, R.layout.act_helpcopy, null);
        setContentView(mBaseView);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        String mode = intent.getStringExtra("mode");
        // Only the exact string "dialog" switches to modal sizing; a missing or different mode
        // keeps the default window.
        if (mode != null && "dialog".equals(mode)) {
            // 以模态对话框方式显示
            toDialogMode();
        }

        initBtns();
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Consuming the back key keeps the page open until the user taps the back text or agree.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
