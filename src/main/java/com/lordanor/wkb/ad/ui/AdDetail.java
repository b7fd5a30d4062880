/*
 * Shows an ad page in a web view, with a back-aware title bar and an optional share button, and
 * reports views and completed shares. initView reads the intent extras, sets up the title bar,
 * loads the url, then creates the reporter and asks it for a log id. When a page starts loading, a
 * url that carries activity parameters can change the sharing, login, message id and orientation
 * state. Pressing share fetches share info from the server and opens a bottom sheet. Card shares
 * pass a storage permission request and an image save before reaching a platform; other shares go
 * straight to a platform, and a completed share is reported only while the starting url is still
 * shown.
 */
package com.lordanor.wkb.ad.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.ad.bean.ShareInfo;
import com.lordanor.wkb.ad.dialog.ShareBottomSheetDialog;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.uri.UriParser;
import com.lordanor.wkb.entity.ShareBean;
import com.lordanor.wkb.util.BitmapSaver;
import com.lordanor.wkb.util.GsonUtils;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.util.ShareHelper;
import com.lordanor.wkb.util.ShareReporter;
import com.lordanor.wkb.view.ProgressWebView;
import com.lordanor.wkb.view.TitleBar;

import app.config.RequestSender;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdDetail extends BaseActivity {
	@Bind(R.id.tb)
	TitleBar tb;
	@Bind(R.id.webview)
    ProgressWebView webview;
	/**
	 * Starting url from the intent; recordShare compares it with currentUrl, and its md5 names the
	 * saved card image.
	 */
	String url;
	private boolean isShare = false;
	private boolean isLogin = false;
	private boolean isVertical = false;
    private String  messageId;
	private String adId;
	/**
	 * Updated in onPageStarted, so it follows the page the web view is on, not only the first one.
	 */
	private String currentUrl; // 当前WebView加载的URL
	/**
	 * Created in initHelper, which initView calls after the web view has started loading;
	 * recordShare checks it for null.
	 */
	private ShareReporter helper;

	/**
	 * Loads the card image as a bitmap with Glide and saves it; an empty path from the saver shows
	 * the failure toast, otherwise the success tip followed by the saved path.
	 */
	private void saveCardImage(ShareInfo info) {
		RequestBuilder<Bitmap> requestBuilder = Glide.with(this).asBitmap();
		requestBuilder.load(info.getCardimges());
		requestBuilder.into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
				String result = BitmapSaver.saveBitmap(AdDetail.this, resource);
				BaseApplication.showToast(TextUtils.isEmpty(result) ? getString(R.string.save_fail)
						: getString(R.string.save_success_tips)+result);
			}
		});
	}

	/**
	 * Handles a choice for a share that is not a card: "copy_link" copies the share url,
	 * "save_invite" returns at once, and any other type goes to ShareHelper as the platform, with
	 * image, url, title and description. Only onComplete records the share; errors and cancels are
	 * ignored.
	 */
	private void shareNormal(final ShareInfo info, ShareBean bean) {
		if ("copy_link".equals(bean.getType())) {
			ShareHelper.copyToClipboard(AdDetail.this, info.getUrl());
			return;
		}
		if ("save_invite".equals(bean.getType())) {
			return;
		}
		String imageUrl = info.getImages();
		String url = info.getUrl();
		ShareHelper.shareToPlatform(imageUrl,url,info.getTitle(),info.getDesc(),bean.getType(), new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
				String platformName = platform.getName();
				recordShare(platformName);
			}

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {

			}

			@Override
			public void onCancel(Platform platform, int action) {

			}
		});
	}

	/**
	 * Skipped when there is no reporter or its log id is empty, since the report needs that id.
	 */
	private void recordShare(String platformName) {
		if (helper == null || TextUtils.isEmpty(helper.getLogId())) {
			return;
		}
		// Example: the activity starts on page A and the user follows a link to page B; currentUrl
		// is then B, so a share made from B is not reported.
		if (!isCurrentPageUrl()) return;
		String token = AppContext.getToken();
		helper.reportShare(token,helper.getLogId(),platformName);
	}

	/**
	 * 使用分享平台SDK分享图片
	 * @param dir        图片文件路径
	 * @param bean       含有分享标识type
	 */
	final void shareWithPlatform(String dir, ShareBean bean, final ShareInfo info) {
		// Package-private so that CardPermissionListener and CardBitmapTarget can call it with the
		// path of a saved card image; a completed share is recorded like a plain one.
		ShareHelper.shareImageFile(AdDetail.this,dir,bean.getType(),info.getTitle(),info.getDesc(),
				new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
				recordShare(platform.getName());
			}

			@Override
			public void onError(Platform platform, int action, Throwable throwable) {

			}

			@Override
			public void onCancel(Platform platform, int action) {

			}
		});
	}

	/**
	 * 显示分享弹框
	 */
	private void showShareDialog(final ShareInfo info) {
		// The sheet gets 4 as its count argument in portrait and 6 otherwise, together with the
		// iscard flag from the share info.
		final ShareBottomSheetDialog dialog = new ShareBottomSheetDialog(this,info.getIscard(),
				isVertical ? 4 : 6);
		dialog.setItemClickListener(new ShareBottomSheetDialog.ShareSheetItemListener() {
			@Override
			public void onItemClick(View view, ShareBean bean) {
				// An iscard value of "1" sends the choice to the card flow, and any other value,
				// including null, sends it to shareNormal; the dialog is dismissed after either.
				if ("1".equals(info.getIscard())) {
					handleShareChoice(info,bean);
				} else {
					shareNormal(info,bean);
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * "copy_link" behaves as in shareNormal. "save_invite" asks for read-storage permission and
	 * saves the card image only if it is granted. Every other type asks for the same permission
	 * and leaves the rest to CardPermissionListener, which shares the card image file.
	 */
	private void handleShareChoice(final ShareInfo info,final ShareBean bean) {
		if ("copy_link".equals(bean.getType())) {
			ShareHelper.copyToClipboard(AdDetail.this, info.getUrl());
			return;
		}
		if ("save_invite".equals(bean.getType())) {
			new com.luck.picture.lib.permissions.RxPermissions(AdDetail.this)
					.request(new String[]{"android.permission.READ_EXTERNAL_STORAGE"})
					.subscribe(new io.reactivex.Observer<Boolean>() {
				@Override
				public void onSubscribe(io.reactivex.disposables.Disposable d) {

				}

				@Override
				public void onNext(Boolean granted) {
					if (granted) {
						saveCardImage(info);
					}
				}

				@Override
				public void onError(Throwable e) {

				}

				@Override
				public void onComplete() {

				}
			});
			return;
		}
		new com.luck.picture.lib.permissions.RxPermissions(AdDetail.this)
				.request(new String[]{"android.permission.READ_EXTERNAL_STORAGE"})
				.subscribe(new CardPermissionListener(this
		, bean, info));
	}

	/**
	 * Runs for urls that carry an activity parameter. Share and login become true only when their
	 * parameter is exactly "1", so a missing one sets them false, and messageId takes the activity
	 * value as it is.
	 */
	private void parseUrlParams(String url) {
		UriParser.LinkParams params = UriParser.parseLinkParams(url);
		isShare = "1".equals(params.getShare());
		isLogin = "1".equals(params.getLogin());
		messageId = params.getActivity();
		boolean newIsVertical = "1".equals(params.getVertical());
		// Orientation is requested only when the flag changes, so loading pages that keep the same
		// value does not request it again.
		if (newIsVertical != isVertical) {
			isVertical = newIsVertical;
			applyOrientation();
		}
		if (isShare) {
            updateShareButton();
        }
	}

	/**
	 * Returns true when it used up the back action by going back in web history; the back key and
	 * the title bar's left text both use it, so they finish the screen only when no history is
	 * left.
	 */
	private boolean goBackWebView() {
		if (webview.core().canGoBack()) {
			webview.core().goBack();
			return true;
		}
		return false;
	}

	/**
	 * Needs helper, so it must run after initHelper.
	 */
	private void recordAdView() {
		helper.requestLogId(AppContext.getToken(),adId);
	}

	private void requestShareInfo() {
		// The user's token is sent only when the login flag is set; otherwise an empty token is
		// sent.
		String token = isLogin ? AppContext.getToken() : "";
		RequestSender.getShareInfo(token, messageId,new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
			@Override
			public void onResult(String msg) {

			}

			@Override
			public void onResult(JSONObject result) {
			    // The response must hold a "data" object; if it is missing, the JSONException is
			    // printed and no dialog opens.
			    try {
				    JSONObject data = result.getJSONObject("data");
				    ShareInfo info = GsonUtils.fromJson(data.toString(),ShareInfo.class);
				    showShareDialog(info);
			    } catch (JSONException e) {
				    e.printStackTrace();
			    }
			}

			@Override
			public void onError() {

			}
		}));
	}

	private boolean isCurrentPageUrl() {
		return url.equals(currentUrl);
	}

	private void applyOrientation() {
		// A false flag means landscape, so with no "isvertical" extra the screen goes to
		// landscape.
		int orientation = isVertical ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		setRequestedOrientation(orientation);
	}

	private void updateShareButton() {
		// This can run from web view callbacks through parseUrlParams, so it checks that the title
		// bar is still bound.
		if (tb == null) return;
		if (isShare) {
			tb.showRightText();
			tb.setRightText(getString(R.string.share));
			tb.setRightTextOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestShareInfo();
				}
			});
		} else {
			tb.hideRightText();
			tb.setRightTextOnClickListener(null);
		}
	}

	private void getIntentData() {
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		isShare = intent.getBooleanExtra("isshare",false);
		isLogin = intent.getBooleanExtra("islogin",false);
		isVertical = intent.getBooleanExtra("isvertical",false);
		messageId = intent.getStringExtra("messageId");
		adId = intent.getStringExtra("adid");
		// The orientation from the extra is applied at once, before any page parameters can change
		// it.
		applyOrientation();
		// Setting currentUrl to url before the first page starts lets recordShare count shares
		// right away.
		currentUrl = url;
	}

	private void initHelper() {
		helper = new ShareReporter();
	}

	private void initTitleBar() {
		tb.setLeftText(getString(R.string.back));
		tb.showLeftText();
		tb.setLeftTextOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!goBackWebView()) {
					finish();
				}
			}
		});
		// Shows or hides the share button from the "isshare" extra read just before.
		updateShareButton();
	}

	private void initWebView() {
		// Settings are applied before the client is set and the url is loaded, so the first page
		// already uses them.
		initWebViewSettings();
        webview.core().setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 只设置标题，不更新分享按钮
                String title = view.getTitle();
                if (tb != null && !TextUtils.isEmpty(title)) {
                    String newTitle = title;
                    // Example: in portrait the limit is 6, so the title "ABCDEFGHIJ" (10
                    // characters) becomes "ABCDEF..."; in landscape titles are cut to 12
                    // characters.
                    int maxTitleLength = isVertical ? 6 : 12;
                    if (title.length() > maxTitleLength) {
                        int showTitleLength = isVertical ? 6 : 12;
                        newTitle = title.substring(0, showTitleLength) + "...";
                    }
                    tb.setTitle(newTitle);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded before the parameters are parsed, so isCurrentPageUrl already sees the
                // new page.
                currentUrl = url;
                if (UriParser.hasActivityParam(url)) {
                    parseUrlParams(url);
                }
                super.onPageStarted(view, url, favicon);
            }
        });
        webview.core().loadUrl(url);
	}

	private void initWebViewSettings() {
		WebSettings settings = webview.core().getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		// Cached content is used when it is present, even if it has expired; the network is used
		// only when nothing is cached.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_ad_detail;
	}

	@Override
	public void initView() {
		super.initView();
		// Intent data comes first because the title bar reads isShare and initWebView loads url;
		// initHelper must come before recordAdView.
		getIntentData();
		initTitleBar();
		initWebView();
		initHelper();
		recordAdView();
	}

	@Override
	public void onBackPressed() {
		if (!goBackWebView()) {
			super.onBackPressed();
		}
	}
}
