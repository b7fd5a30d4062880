/*
 * Shows the web page named by the "url" intent extra in a ProgressWebView and records that the
 * user agreed to it. onCreate first inflates the layout. It then shrinks the window into a dialog
 * when the "mode" extra is "dialog", wires the title bar and the agree button, and finally
 * configures the WebView and loads the page. The back key is consumed, so only the title bar's
 * back text or the agree button closes the activity, and only the agree button calls
 * AppContext.markTestlibCopyright.
 */
package com.lordanor.wkb.testlib;

import android.annotation.SuppressLint;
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

public class Copyright extends Activity{
    private TitleBar mTitleBar;
    protected View mBaseView;
    private ProgressWebView mHelpDetail;
    private String url;
    private AnimationSet mModalInAnim;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // mBaseView must be set before toDialogMode runs, because that method starts the modal-in
        // animation on it.
        mBaseView = View.inflate(this, R.layout.act_helpcopy, null);
        setContentView(mBaseView);
		Intent intent = getIntent();
		this.url = intent.getStringExtra("url");
		String mode = intent.getStringExtra("mode");
		// Only the exact string "dialog" switches to dialog mode; a missing extra or any other
		// value keeps the full-screen layout.
		if ((mode != null) && ("dialog".equals(mode))) {
			toDialogMode();
		}
		initBtns();
		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes the back key, so pressing it leaves the page open.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initBtns() {
		this.mTitleBar = ((TitleBar) findViewById(R.id.tbar));
		this.mTitleBar.setLeftText(getString(R.string.back));
		this.mTitleBar.setLeftTextOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Copyright.this.finish();
			}
		});
		this.mTitleBar.showLeftText();
		CustomButton btnAgree = (CustomButton)findViewById(R.id.agree);
		btnAgree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Agreement is recorded before finishing; the title bar's back text finishes
				// without recording it.
				AppContext.markTestlibCopyright();
				finish();
			}
		});
	}

	private void initView() {
		this.mHelpDetail = ((ProgressWebView) findViewById(R.id.helppage));
		initWebViewSettings();
		this.mHelpDetail.core().setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Copyright.this.mTitleBar.setTitle(Copyright.this.mHelpDetail.getTitle());
			}

			// Loading the link in this same view and returning true keeps navigation inside the
			// activity.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		this.mHelpDetail.core().loadUrl(this.url);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebViewSettings() {
		WebSettings webSettings = this.mHelpDetail.core().getSettings();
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

	/**
	 * Sizes the window to a fraction of the screen; for a 1920x1080 size the window is 1267 wide
	 * (1920 × 0.66 = 1267.2, truncated) and 993 high (1080 × 0.92 = 993.6, truncated).
	 */
	private void toDialogMode() {
		Point size = ScreenUtil2.getSize(this);
		int screenWidth = size.x;
		int screenHeight = size.y;
		WindowManager.LayoutParams layoutParams = getWindow()
				.getAttributes();
		layoutParams.width = ((int) (screenWidth * 0.66D));
		layoutParams.height = ((int) (0.92D * screenHeight));
		getWindow().setAttributes(layoutParams);
		this.mModalInAnim = AnimationLoader.loadAnimation(BaseApplication.context(),
				R.anim.modal_in);
		this.mBaseView.startAnimation(this.mModalInAnim);
	}
}
