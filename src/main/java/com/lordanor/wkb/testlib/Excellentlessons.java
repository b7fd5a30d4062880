/*
 * Shows the page named by the "url" extra in a ProgressWebView and lets the page's script start
 * video playback. A "jScript" object exposes play(uri) to the page. Each call becomes a message
 * for jsHandler, whose callback launches LocalVideoPlay2 with the uri as the "videouri" extra.
 * Leaving through the back key or the title bar's back text loads an empty URL into the view and
 * then finishes the activity.
 */
package com.lordanor.wkb.testlib;

import android.annotation.SuppressLint;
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

public class Excellentlessons extends Activity{
	private TitleBar mTitleBar;
	protected View mBaseView;
    private ProgressWebView mHelpDetail;
    private String url;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mBaseView = View.inflate(this, R.layout.act_helpdetail, null);
        setContentView(mBaseView);
		Intent intent = getIntent();
		this.url = intent.getStringExtra("url");
		// showTitle must run before initView, because the page-finished callback writes the title
		// into mTitleBar.
		showTitle();
		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			mHelpDetail.core().loadUrl("");
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		this.mHelpDetail = ((ProgressWebView) findViewById(R.id.helppage));
		initWebViewSettings();
		this.mHelpDetail.core().setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The title bar shows each finished page's title, including pages reached through
				// links.
				Excellentlessons.this.mTitleBar.setTitle(Excellentlessons.this.mHelpDetail.getTitle());
			}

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
		// The page can call this object only because JavaScript is enabled above.
		this.mHelpDetail.core().addJavascriptInterface(new JavaScript(), "jScript");
	}
	
	private void playVideo(String videoUri){
		Intent intent = new Intent(BaseApplication.context(), LocalVideoPlay2.class);
		intent.putExtra("videouri",videoUri);
		startActivity(intent);
	}
	
    /**
     * Methods marked JavascriptInterface are called on a WebView thread, not the main thread, so
     * play only packs the method name and uri into a message instead of starting an activity
     * itself.
     */
    class JavaScript{
        @JavascriptInterface
        public void play(String uri){
        	Bundle bundle = new Bundle();
        	Message msg = jsHandler.obtainMessage();
        	bundle.putString("method", "play");
        	bundle.putString("uri", uri);
        	msg.setData(bundle);
        	jsHandler.sendMessage(msg);
        }
    }
    
	@SuppressLint("HandlerLeak") 
	private Handler jsHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String method = bundle.getString("method");
			// Only "play" is handled; any other method name does nothing.
			switch(method){
				case "play":
				String uri = bundle.getString("uri");
				playVideo(uri);
				break;
			}
			return false;
		}
	});
	
	private void showTitle() {
		this.mTitleBar = ((TitleBar) findViewById(R.id.tbar));
		this.mTitleBar.setLeftText(getString(R.string.back));
		this.mTitleBar.showLeftText();
		this.mTitleBar.setLeftTextOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mHelpDetail.core().loadUrl("");
				Excellentlessons.this.finish();
			}
		});
	}
}
