/*
 * Lists ad messages in a pull-to-refresh list and opens the target of a tapped item. initView sets
 * up the title bar and the list, then requests the ads; a pull to refresh requests them again.
 * Each response, whether it succeeds, fails to parse or errors, ends the loading state and turns
 * off load-more, so only one page is ever shown. A tapped item either runs an update check, routes
 * a wkb-scheme url by its path, or hands any other url to AdHelper.
 */
package com.lordanor.wkb.ad.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import butterknife.Bind;

import com.lordanor.wkb.R;
import com.lordanor.wkb.ad.adapter.MessageAdapter;
import com.lordanor.wkb.ad.bean.Ad;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.uri.UriParser;
import com.lordanor.wkb.util.AdHelper;
import com.lordanor.wkb.util.GsonUtils;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.util.UpdateChecker;
import com.lordanor.wkb.offline.itemdecoration.BottomFullLineItemDecoration;
import com.lordanor.wkb.ui.WebDetail;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;
import com.lordanor.wkb.view.TitleBar;

import app.config.RequestSender;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告消息页面
 */
public class AdsActivity extends BaseActivity {

	@Bind(R.id.rv)
	PullLoadMoreRecyclerView rv;
	@Bind(R.id.tb)
	TitleBar tb;

	private MessageAdapter adapter;

	private Intent createInviteIntent(String adId) {
		Intent intent = new Intent(this, InviteFriendActivity.class);
		intent.putExtra("adid",adId);
		// Extras for the invite screen: the ad id and a type of 0.
		intent.putExtra("type",0);
		return intent;
	}

	private Intent createWebIntent(String url, String adId) {
		Intent intent = new Intent(this, WebDetail.class);
		intent.putExtra("url", url);
		intent.putExtra("adid", adId);
		return intent;
	}

	private void loadAds() {
		RequestSender.getAdList(new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
			@Override
			public void onResult(String msg) {
				finishLoading();
			}

			@Override
			public void onResult(JSONObject result) {
				// The response can arrive after the views are unbound; in that case it returns
				// without touching the list.
				if (rv == null || adapter == null) return;
				try {
					// "data" is read as a JSON array; an empty or null result leaves the items the
					// adapter already has.
					List<Ad> advs = GsonUtils.fromJsonArray((JSONArray) result.get("data"), Ad.class);
					if (advs != null && advs.size() > 0) {
						adapter.setAds(advs);
					}
					finishLoading();
				} catch (JSONException e) {
					e.printStackTrace();
					finishLoading();
				}
			}

			@Override
			public void onError() {
				finishLoading();
			}
		}));
	}

	private void finishLoading() {
		if (rv == null) return;
		// Called after every response, so paging stays off after the first load.
		rv.setHasMore(false);
		rv.setPullLoadMoreCompleted();
	}

	private void initRecyclerView() {
		adapter = new MessageAdapter();
		adapter.setOnItemClickListener(new MessageAdapter.MessageItemClickListener() {
			@Override
			public void onItemClick(View view, Ad ba) {
				if(ba!=null){
					switch (ba.getJumptype()) {
						// Jump type "20" only runs the update check and ignores the jump url.
						case "20":
							UpdateChecker checker = new UpdateChecker(AdsActivity.this);
							checker.checkForUpdate();
							return;
					}
					String jumpurl = ba.getJumpurl();
					String adId = ba.getAdid();
					if (TextUtils.isEmpty(jumpurl)) {
						return;
					}
					// Only the path "/wkbCenter/vipShare" is handled; other paths do nothing. A
					// logged-in user gets the invite screen, and anyone else gets a web page from
					// the "nologin" query parameter, or nothing if that parameter is empty.
					if (UriParser.isWkbScheme(jumpurl)) {
						Uri uri = Uri.parse(jumpurl);
						String path = uri.getPath();
						if (TextUtils.isEmpty(path)) {
							return;
						}
						switch (path) {
							case "/wkbCenter/vipShare":
								Intent intent;
								if (BaseApplication.getLoginUserBean().isLogin()) {
									intent = createInviteIntent(adId);
								} else {
									String nologinUrl = uri.getQueryParameter("nologin");
									if (TextUtils.isEmpty(nologinUrl)) return;
									intent = createWebIntent(nologinUrl, adId);
								}
								startActivity(intent);
								break;
						}
					} else {
						AdHelper.openAdUrl(AdsActivity.this, jumpurl, adId, false);
					}
				}
			}
		});
		rv.setAdapter(adapter);
		rv.addItemDecoration(new BottomFullLineItemDecoration());
		rv.setLinearLayout();
		// Load-more is on at first and is turned off by finishLoading once the first response
		// arrives.
		rv.setHasMore(true);
		rv.setPullRefreshEnable(true);
		rv.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
			@Override
			public void onRefresh() {
				loadAds();
			}

			@Override
			public void onLoadMore() {
			}
		});
		// Shows the refresh indicator while the request from initView is pending.
		rv.setRefreshing(true);
	}

	private void initTitleBar() {
		tb.setLeftTextOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tb.showLeftText();
		tb.setLeftText(getString(R.string.back));
		tb.setTitle(getString(R.string.ad_message));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.act_messages;
	}

	@Override
	public void initView() {
		super.initView();
		initTitleBar();
		initRecyclerView();
		loadAds();
	}
}
