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

	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
        mBaseView = View.inflate(this, R.layout.act_helpdetail, null);
        setContentView(mBaseView);
		Intent intent = getIntent();
		this.url = intent.getStringExtra("url");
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
			public void onPageFinished(WebView paramWebView, String paramString) {
				super.onPageFinished(paramWebView, paramString);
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
		WebSettings localWebSettings = this.mHelpDetail.core().getSettings();
		localWebSettings.setJavaScriptEnabled(true);
		localWebSettings.setDomStorageEnabled(true);
		localWebSettings.setBlockNetworkImage(false);
		localWebSettings.setLoadWithOverviewMode(true);
		localWebSettings.setGeolocationEnabled(true);
		localWebSettings.setUseWideViewPort(true);
		localWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		
		localWebSettings.setDefaultTextEncodingName("UTF-8");
		localWebSettings.setPluginState(WebSettings.PluginState.ON);
		this.mHelpDetail.core().addJavascriptInterface(new JavaScript(), "jScript");
	}
	
	private void playVideo(String videoUri){
		Intent localIntent = new Intent(BaseApplication.context(), LocalVideoPlay2.class);
		localIntent.putExtra("videouri",videoUri);
		startActivity(localIntent);
	}
	
    class JavaScript{
        @JavascriptInterface
        public void play(String uri){
        	Bundle localbundle = new Bundle();
        	Message localmsg = jsHandler.obtainMessage();
        	localbundle.putString("method", "play");
        	localbundle.putString("uri", uri);
        	localmsg.setData(localbundle);
        	jsHandler.sendMessage(localmsg);
        }
    }
    
	@SuppressLint("HandlerLeak") 
	private Handler jsHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			Bundle localbundle = msg.getData();
			String method = localbundle.getString("method");
			switch(method){
				case "play":
				String uri = localbundle.getString("uri");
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
			public void onClick(View paramView) {
				mHelpDetail.core().loadUrl("");
				Excellentlessons.this.finish();
			}
		});
	}
}
