/*
 * Hosts the points exchange web page and bridges it to native payment. The page config is fetched
 * first, and the first success appends its pageVersion to pageUrl and loads the page; every
 * finished load then gets that response through the page's fundDetails script. Page scripts call
 * the jScript bridge: pay checks the product and the login, a dialog picks a pay type, and an
 * order is created and handed to WeChat pay or OrderPayTask. After a successful payment the config
 * is fetched again, and because pageLoaded is now set, it only refreshes fund details.
 */
package com.lordanor.wkb.ad.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.socks.library.KLog;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.ad.fragment.PointExchangeSuccessDialogFragment;
import com.lordanor.wkb.ad.fragment.PointExchangeVipDialogFragment;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.payment.alipay.OrderPayTask;
import com.lordanor.wkb.pay.wxapi.WxPayHelper;
import com.lordanor.wkb.util.BitmapUtils;
import com.lordanor.wkb.view.ProgressWebView;
import com.lordanor.wkb.view.TitleBar;

import app.config.RequestSender;
import app.math.ResponseParser;
import app.model.ValueHolder;
import app.config.ServerConfig;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PointConvertActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_point_convert);
		findView();
		initTitleBar();
		// Called after findView, because its callback uses webView and titleBar.
		loadPageConfig();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView was added in code by findView, so it is detached here before it is cleared
		// and destroyed.
		container.removeView(webView);
		webView.core().removeAllViews();
		webView.core().destroy();
	}

	/**
	 * fund details.
	 */
	private void loadFundDetails(WebView jsPage, String result) {
		// Calls the page's fundDetails function with the response text as a single-quoted literal.
		if (jsPage == null) return;
		// escape the data so it stays inside the quoted JS string
		String escaped = result == null ? null : result.replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
		jsPage.loadUrl("javascript:fundDetails('01','" + escaped
				+ "');");
	}

	private void startOrderPay(String payInfo) {
		new OrderPayTask(this, payInfo, new OrderPayTask.OrderPayCallback() {
			@Override
			public void onPaying() {
				Toast.makeText(getApplication(), R.string.paying, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(int code) {
				int innerCode = code;
				int msgId;
				// OrderPayTask codes 1, 2 and 3 get the result, QR code and network messages; any
				// other code gets the generic pay error.
				switch (innerCode) {
					case 1:
						msgId = R.string.pay_error_result;
						break;
					case 2:
						msgId = R.string.pay_error_qrcode;
						break;
					case 3:
						msgId = R.string.pay_error_network;
						break;
					default:
						msgId = R.string.pay_error;
						break;
				}
				BaseApplication.showToast(getString(msgId));
			}

			@Override
			public void onCancel() {
				BaseApplication.showToast(getString(R.string.pay_cancel));
			}

			@Override
			public void onSuccess() {
				onPaySuccess();
			}
		}).pay();
	}

	private void showVipDialog(final String productNo, final int totalPrice, final int points,
			final int allPoints) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transcation = manager.beginTransaction();
		transcation.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		final PointExchangeVipDialogFragment dialog = PointExchangeVipDialogFragment.newInstance(totalPrice, points, allPoints);
		dialog.show(transcation, "PointExchangeVipDialogFragment");
		// Choosing a pay type creates the order for this product and then closes the dialog.
		dialog.setCallback(new PointExchangeVipDialogFragment.PointExchangePayCallback() {

			@Override
			public void onPaySelected(String payType) {
				requestPayOrder(payType, productNo);
				dialog.dismiss();
			}
		});
	}

	private void requestPayOrder(final String payType, final String productNo) {
		RequestSender.createOrder(AppContext.getToken(), productNo, payType, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// Only code 1 starts payment. Code 101 opens AccountInput with request code 1020,
				// and other codes or unparsable bodies are ignored.
				if (response != null) {

					ValueHolder vh = ResponseParser.parseResponse(new String(response));
					if (vh == null) return;

					if (vh.getCode() == 1) {
						try {
							JSONObject jo = (JSONObject) vh.getPayload();
							// WeChat pay gets the whole payload as JSON text. Other types need its
							// orderString, and if that is missing, the caught JSONException ends
							// the attempt.
							if ("wxpay".equals(payType)) {
								startWxPay(jo.toString());
							} else {
								String orderString = jo.getString("orderString");
								startOrderPay(orderString);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (vh.getCode() == 101) {
						Intent intent = new Intent(BaseApplication.context(), AccountInput.class);
						startActivityForResult(intent, 1020);
					}
				}
			}

			@Override
			public void onFailure(int failCode, Header[] headers, byte[] response, Throwable throwable) {
				if (response != null) {
					KLog.d("", new Object[0]);
				}
			}
		});
	}

	private void checkLogin() {
		if (!BitmapUtils.hasWatermarkImage()) {
			BitmapUtils.setWatermarkText("03");
		}
	}

	private void startWxPay(String payInfo) {
		// The helper is initialised with the app id on every call before its singleton is used.
		WxPayHelper.init(getApplicationContext(), AppConfig.wechatAppId);
		WxPayHelper.getInstance().pay(payInfo, new WxPayHelper.PayCallback() {

			@Override
			public void onSuccess() {
				onPaySuccess();
			}

			@Override
			public void onError(int code) {
				int msgId;
				switch (code) {
					case 1:
						msgId = R.string.pay_no_wx_installed;
						break;
					case 2:
						msgId = R.string.pay_params_error;
						break;
					case 3:
						msgId = R.string.pay_failed;
						break;
					default:
						// Codes other than 1 to 3 return without a toast.
						return;
				}
				BaseApplication.showToast(getString(msgId));
			}

			@Override
			public void onCancel() {
				BaseApplication.showToast(getString(R.string.pay_cancel));
			}
		});
	}

	/**
	 * load page config
	 */
	private void loadPageConfig() {
		RequestSender.fetchPageConfig(AppContext.getToken(), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody != null) {
					String result = new String(responseBody);
					ValueHolder vh = ResponseParser.parseResponse(result);
					if (vh == null) return;

					if (vh.getCode() == 1) {
						// pageLoaded is set by initWebView, so only the first success loads the
						// page; later ones, such as after a payment, just refresh fund details.
						if (!pageLoaded) {
							try {
								JSONObject jo = (JSONObject) vh.getPayload();
								if(jo.has("pageVersion")){
									String pageVersion = jo.getString("pageVersion");
									// Appended once, since this branch stops running after
									// initWebView. A new version gives a new URL, so the
									// cache-first mode cannot serve an old copy under it.
									pageUrl += "?pageVersion="+pageVersion;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							initWebView(result);
						} else {
							if (webView != null) {
								loadFundDetails(webView.core(), result);
							}
						}
					} else if (vh.getCode() == 101) {
						Intent intent = new Intent(BaseApplication.context(), AccountInput.class);

						startActivityForResult(intent, 1020);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
				if (responseBody != null) {
					KLog.d("", new Object[0]);
				}
			}
		});
	}

	private void initWebView(final String result) {
		WebSettings setting = webView.core().getSettings();
		setting.setJavaScriptEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			setting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		setting.setDomStorageEnabled(true);
		setting.setLoadWithOverviewMode(true);
		setting.setUseWideViewPort(true);
		// Cached copies are used whenever present, even stale ones, and the network only when none
		// exists.
		setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		PayJsInterface jsInterface = new PayJsInterface();
		webView.core().addJavascriptInterface(jsInterface, "jScript");
		webView.core().setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Links on the page's own scheme and host load in this WebView. Every other link
				// also returns true, so it is not loaded at all. The request-based overload below
				// applies the same rule.
				if (isPageHost(url)) {
					view.loadUrl(url);
					return true;
				} else {
					return true;
				}
			}

			@Override
			@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				String url = request.getUrl().toString();
				if (isPageHost(url)) {
					view.loadUrl(url);
					return true;
				} else {
					return true;
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				String title = PointConvertActivity.this.webView.getTitle();
				// Titles over 8 characters become their first 6 characters plus an ellipsis, so
				// Points Exchange shows as Points...
				title = !TextUtils.isEmpty(title) && title.length() > 8 ? title.substring(0, 6) + "..." : title;
				titleBar.setTitle(title);
				// Runs after every finished load, in-host navigations included, always with the
				// response from the first config fetch.
				loadFundDetails(view, result);
			}
		});
		webView.core().loadUrl(pageUrl);
		pageLoaded = true;
	}

	/**
	 * Compares only scheme and host, ignoring case, so path, query and port play no part. http and
	 * https on one host do not match, and a pageUrl without a scheme or host matches nothing.
	 */
	private boolean isPageHost(String url) {
		if (url == null) return false;
		Uri target = Uri.parse(url);
		Uri page = Uri.parse(pageUrl);
		return page.getScheme() != null && page.getScheme().equalsIgnoreCase(target.getScheme())
				&& page.getHost() != null && page.getHost().equalsIgnoreCase(target.getHost());
	}

	private void onPaySuccess() {
		BaseApplication.showToast(AppContext.getStringById(R.string.pay_success));
		// Posted to the decor view so the refetch runs on the main thread after the current work.
		PointConvertActivity.this.getWindow().getDecorView().post(new Runnable() {

			@Override
			public void run() {
				loadPageConfig();
			}
		});

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transcation = manager.beginTransaction();
		transcation.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		PointExchangeSuccessDialogFragment.newInstance().show(transcation, "PointExchangeSuccessDialogFragment");
		checkLogin();
	}

	private void findView() {
		container = (LinearLayout) findViewById(R.id.webpage);
		webView = new ProgressWebView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		container.addView(webView, params);
		titleBar = (TitleBar) findViewById(R.id.tbar);
	}

	private void initTitleBar() {
		titleBar.showLeftIcon();
		titleBar.setLeftIconOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private LinearLayout container;
	private ProgressWebView webView;
	private TitleBar titleBar;
	private String pageUrl = ServerConfig.getWebBaseUrl() + "/web/sitestatic/pointexchange/fund.html";
	/**
	 * Set by initWebView; loadPageConfig uses it to choose between the first load and a fund
	 * detail refresh.
	 */
	private boolean pageLoaded = false;

	class PayJsInterface {

		@JavascriptInterface
		public void pay(String productInfo) {
			try {
				JSONObject jo = new JSONObject(productInfo);
				// Missing fields default to an empty string or 0. An empty product number, zero
				// price or zero points ends the call silently, but allPoints may be 0; for
				// example, productno A1, price 30, points 300 reaches the login check with
				// allPoints 0.
				String productNo = jo.has("productno") ? jo.getString("productno") : "";
				int price = jo.has("price") ? jo.getInt("price") : 0;
				int points = jo.has("points") ? jo.getInt("points") : 0;
				int allPoints = jo.has("allPoints") ? jo.getInt("allPoints") : 0;

				if (TextUtils.isEmpty(productNo)) {
					return;
				}
				if (price == 0) {
					return;
				}

				if (points == 0) {
					return;
				}

				LoginUserBean user = BaseApplication.getLoginUserBean();
				// Users who are not logged in go to AccountInput with request code 1020 instead of
				// the dialog.
				if(user == null || !user.isLogin()) {
					Intent intent = new Intent(BaseApplication.context(), AccountInput.class);
					startActivityForResult(intent, 1020);
				} else {
					showVipDialog(productNo, price, points, allPoints);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void payError(String error) {
			// The page's error text is ignored; the toast always shows point_not_enough.
			BaseApplication.showToast(AppContext.getStringById(R.string.point_not_enough));
		}

		@JavascriptInterface
		public void sign() {
			KLog.d("", new Object[0]);
		}
	}

}
