/*
 * Shows the user's live lessons in a paged pull-to-refresh list, with the remaining live time and
 * a help link, and opens a live room or a guide screen from a row's button. Each onResume fetches
 * the remaining time and calls refresh, which zeroes the start offset, empties the adapter and
 * calls getData. Later pages come from the list's load-more callback, which calls getData with the
 * offset grown by the items already received. When the server reports zero items, one locally
 * built guide row is added instead. refresh and getData use adapter and rv, so initRecyclerView
 * must have run before the first refresh.
 */
package com.lordanor.wkb.live;

import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import butterknife.Bind;

import cn.iwgang.countdownview.CountdownView;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.live.bean.LiveItem;
import com.lordanor.wkb.util.GsonUtils;
import com.lordanor.wkb.util.PermissionHelper;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.offline.utils.TimeUtils;
import com.lordanor.wkb.ui.WebDetail;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;
import com.lordanor.wkb.view.xrecyclerview.adapter.CommonRecycleViewAdapter;
import com.lordanor.wkb.view.xrecyclerview.other.ViewHolderHelper;

import app.config.RequestSender;
import app.config.ServerConfig;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveListActivity extends BaseActivity {

    @Bind(R.id.tv_title)
    AppCompatTextView tv_title;
    @Bind(R.id.iv_back)
    ImageView iv_back;
    @Bind(R.id.tv_duration)
    AppCompatTextView tv_duration;
    @Bind(R.id.tv_live_help)
    AppCompatTextView tv_live_help;
    @Bind(R.id.rv)
    PullLoadMoreRecyclerView rv;
    @Bind(R.id.WebView)
    WebView webView;

    /**
     * Offset of the next page: the number of items received since the last refresh. It is sent
     * with every list request and compared with itemcount to decide whether more pages remain.
     */
    private int start;
    /**
     * Created in initRecyclerView; refresh calls clear on it without a check, so it must exist
     * before refresh runs.
     */
    private CommonRecycleViewAdapter<LiveItem> adapter;

    /**
     * The null check covers responses that arrive after unbind has cleared the view fields.
     */
    private void allLoaded() {
        if (rv != null) {
            rv.setHasMore(false);
            rv.setPullLoadMoreCompleted();
        }

    }

    /**
     * Requests one page starting at start and shows the refresh indicator while it runs; the
     * success path ends either with allLoaded or with setPullLoadMoreCompleted.
     */
    private void getData() {
        rv.setRefreshing(true);
        RequestSender.sendLiveListRequest(this, AppContext.getToken(), start, 0, "20", new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
            @Override
            public void onResult(String result) {
                // A plain-string response is treated as the end of the list.
                allLoaded();
            }

            @Override
            public void onResult(JSONObject object) {
                JSONArray data = null;
                try {
                    // itemcount is the total that start is compared against below, not the size of
                    // this page.
                    data = (JSONArray) object.get("data");
                    int size = object.getInt("itemcount");
                    // Guide case: only when webView is bound and the total is zero. The guide row
                    // is added, paging stops and the page data is never parsed.
                    if (webView != null) {
                        if (size == 0) {
                            LiveItem item = getGuideItem();
                            adapter.add(item);
                            allLoaded();
                            return;
                        }
                    }

                    List<LiveItem> list = GsonUtils.fromJsonArray(data, LiveItem.class);

                    // start 0 means a first page after refresh, so it replaces the rows; any later
                    // page is appended.
                    if (start == 0) {
                        if (adapter != null) {
                            adapter.replaceAll(list);
                        }
                    } else {
                        if (adapter != null) {
                            adapter.addAll(list);
                        }
                    }
                    // Example: a total of 45 with pages of 20 gives start 20, then 40, both below
                    // 45, so only the load state is finished; a third page of 5 makes start 45,
                    // which reaches the total and calls allLoaded.
                    start += list.size();
                    if (start >= size) {
                        allLoaded();
                    } else {
                        if (rv != null) {
                            rv.setPullLoadMoreCompleted();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {
                // A failed request also ends paging.
                allLoaded();
            }
        }));
    }

    /**
     * Builds a row that no server sent: status "10" puts it in the live-now branch of the adapter,
     * and setGuide(true) makes its button open LivingGuideActivity.
     */
    private LiveItem getGuideItem() {
        LiveItem item = new LiveItem();
        item.setDuration(60);
        item.setTitle("如何在示例直播上一堂直播课");
        item.setType("20");
        item.setStatus("10");
        // The start time is the moment the row is built, formatted with
        // TimeUtils.dateFormatYMDHMS.
        item.setStarttime(TimeUtils.getStringByFormat(System.currentTimeMillis(), TimeUtils.dateFormatYMDHMS));
        item.setGuide(true);
        return item;
    }

    /**
     * Fetches the remaining live time and shows it in tv_duration; string results and errors are
     * ignored, leaving the previous text in place.
     */
    private void getRemainDuration() {
        RequestSender.sendRemainDurationRequest(AppContext.getToken(), new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
            @Override
            public void onResult(JSONObject object) {
                try {
                    // The value read is data.time, which TimeUtils.formatMinuteToHours turns into
                    // the displayed text.
                    int time = object.getJSONObject("data").getInt("time");
                    // The response can arrive after unbind has nulled this field.
                    if (tv_duration==null){
                        return;
                    }
                    tv_duration.setText("剩余直播时长:" + TimeUtils.formatMinuteToHours(time));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResult(String result) {

            }

            @Override
            public void onError() {

            }
        }));
    }

    /**
     * Builds the row adapter and wires pull-to-refresh to refresh and load-more to getData.
     */
    private void initRecyclerView() {
        adapter = new CommonRecycleViewAdapter<LiveItem>(this, R.layout.item_live) {
            @Override
            public void convert(ViewHolderHelper helper, final LiveItem liveItem) {
                helper.setText(R.id.tv_title, liveItem.getTitle());
                // starttime is reformatted with the pattern yyyy-MM-dd HH:mm and inserted into the
                // live_start_time string.
                helper.setText(R.id.tv_time, String.format(getString(R.string.live_start_time), TimeUtils.getStringByFormat(liveItem.getStarttime(), "yyyy-MM-dd HH:mm")));
                CountdownView view = (CountdownView) helper.getView(R.id.countdownView);
                // Rows are recycled, so each branch sets the countdown visibility and the enter
                // button's text, background and listener for this item; passing a null listener
                // removes one left over from an earlier item.
                switch (liveItem.getStatus()) {
                    case "01"://未开始
                        // Milliseconds until the start, measured against the servertime carried in
                        // the item rather than the device clock.
                        long countTime = TimeUtils.toDate(liveItem.getStarttime()).getTime() - TimeUtils.toDate(liveItem.getServertime()).getTime();
                        helper.setVisible(R.id.tv_enter, true);
                        // Example: 600000 ms (10 minutes) is inside the 1800000 ms window, so the
                        // green enter button shows and the countdown runs; 3600000 ms gets the
                        // gray not-started button; zero or less means the start has passed, and
                        // the enter button shows without a countdown.
                        if (countTime > 0 && countTime < 1000 * 60 * 30) {
                            helper.setText(R.id.tv_enter, AppContext.getStringById(R.string.enter_live_room));
                            helper.setBackgroundRes(R.id.tv_enter, R.drawable.theme2_button_green);
                            helper.getView(R.id.tv_enter).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    toLiving(liveItem);
                                }
                            });
                            view.setVisibility(View.VISIBLE);
                            view.start(countTime);
                            view.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                                @Override
                                public void onEnd(CountdownView cv) {
                                    // Hides the countdown at zero; the button keeps its state
                                    // until the row is bound again.
                                    cv.setVisibility(View.INVISIBLE);
                                }
                            });
                        } else if (countTime > 0) {
                            helper.setText(R.id.tv_enter, getString(R.string.live_not_start));
                            helper.setBackgroundRes(R.id.tv_enter, R.drawable.gray_button_background);
                            helper.getView(R.id.tv_enter).setOnClickListener(null);
                            view.setVisibility(View.INVISIBLE);
                        } else {
                            view.setVisibility(View.INVISIBLE);
                            helper.setText(R.id.tv_enter, AppContext.getStringById(R.string.enter_live_room));
                            helper.setBackgroundRes(R.id.tv_enter, R.drawable.theme2_button_green);
                            helper.getView(R.id.tv_enter).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    toLiving(liveItem);
                                }
                            });
                        }
                        break;
                    case "90"://已结束
                        view.setVisibility(View.INVISIBLE);
                        helper.setVisible(R.id.tv_enter, true);
                        helper.setBackgroundRes(R.id.tv_enter, R.drawable.gray_button_background);
                        helper.setText(R.id.tv_enter, getString(R.string.live_has_end));
                        helper.getView(R.id.tv_enter).setOnClickListener(null);
                        break;
                    case "10"://直播中
                        view.setVisibility(View.INVISIBLE);
                        helper.setVisible(R.id.tv_enter, true);
                        // The guide row always lands in this branch because getGuideItem gives it
                        // status "10".
                        helper.setText(R.id.tv_enter, liveItem.isGuide() ? AppContext.getStringById(R.string.enter_guide_live_room) : AppContext.getStringById(R.string.enter_live_room));
                        helper.setBackgroundRes(R.id.tv_enter, R.drawable.theme2_button_green);
                        helper.getView(R.id.tv_enter).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                toLiving(liveItem);
                            }
                        });
                        break;
                }
                // Runs after the switch so it replaces whatever listener the status branch set: a
                // guide row opens the guide screen instead of the permission request and live
                // room.
                if (liveItem.isGuide()) {
                    helper.getView(R.id.tv_enter).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            toGuide(liveItem);
                        }
                    });
                }
                return;
            }
        };
        rv.setAdapter(adapter);
        rv.setGridLayout(1);
        // Load-more is enabled here once; allLoaded turns it off.
        rv.setHasMore(true);
        rv.setPullRefreshEnable(true);
        rv.setOnPullLoadMoreListener(new PullLoadMoreRecyclerView.PullLoadMoreListener() {
            @Override
            public void onLoadMore() {
                getData();
            }

            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    /**
     * Back finishes the activity; the help text opens WebDetail with a url extra built from
     * ServerConfig.getWebBaseUrl().
     */
    private void initTbr() {
        tv_title.setText(getString(R.string.my_live));
        tv_live_help.setText(getString(R.string.live_help));
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_live_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LiveListActivity.this, WebDetail.class);
                intent.putExtra("url", ServerConfig.getWebBaseUrl() + "/shared/helplist/helpconter/737?type=118");
                startActivity(intent);
            }
        });
    }

    /**
     * Shows a server page under the web base url. JavaScript and DOM storage are on, pages are
     * never taken from the cache, and on Lollipop and above mixed http/https content is allowed in
     * compatibility mode.
     */
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  //5.0以上允许加载http和https混合的页面(5.0以下默认允许，5.0+默认禁止)
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true); //缩放至屏幕的大小
        settings.setUseWideViewPort(true); //将图片调整到适合WebView的大小
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Loading each link in the same WebView and returning true keeps navigation inside this
        // screen instead of handing the URL to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(ServerConfig.getWebBaseUrl() + "/shared/classlivestream/wkblistemptypage");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_live_list;
    }

    @Override
    public void initView() {
        // super.initView runs first, then the toolbar, list and web view are set up in that order.
        super.initView();
        initTbr();
        initRecyclerView();
        initWebView();
    }

    /**
     * start is zeroed before getData so the response takes the replaceAll branch, and the adapter
     * is cleared first so old rows disappear while the request runs.
     */
    private void refresh() {
        start = 0;
        adapter.clear();
        getData();
    }

    /**
     * Passes the guide row's fields to LivingGuideActivity; groupid and liveid are not sent, and
     * getGuideItem sets neither.
     */
    private void toGuide(LiveItem item) {
        Intent intent = new Intent(this, LivingGuideActivity.class);
        intent.putExtra("starttime", item.getStarttime());
        intent.putExtra("title", item.getTitle());
        intent.putExtra("duration", item.getDuration());
        intent.putExtra("rtctype", item.getType());
        startActivity(intent);
    }

    /**
     * The live room opens only from the granted callback of PermissionHelper.requestPermissions
     * for PERMISSIONS; this callback handles nothing but a grant.
     */
    private void toLiving(final LiveItem liveItem) {
        PermissionHelper.requestPermissions(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode) {
                Intent intent = new Intent(LiveListActivity.this, LivingRtcActivity.class);
                intent.putExtra("groupid", liveItem.getGroupid());
                intent.putExtra("liveid", liveItem.getLiveid());
                intent.putExtra("starttime", liveItem.getStarttime());
                intent.putExtra("title", liveItem.getTitle());
                intent.putExtra("duration", liveItem.getDuration());
                intent.putExtra("rtctype", liveItem.getType());
                startActivity(intent);
            }
        }, PermissionHelper.PERMISSIONS);
    }

    /**
     * Both requests repeat on every resume, so the list and remaining time are reloaded each time
     * the user comes back to this screen, for example from the live room.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getRemainDuration();
        refresh();
    }

}
