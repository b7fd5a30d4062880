/*
 * Shows the user's live sessions in a paged list inside a modal-sized window and returns the
 * chosen one to the caller. initView sizes the window from the screen, plays an entry animation,
 * builds the title bar and list, clears the paging state and posts refresh(), which installs the
 * listener that asks the server for each page. loadHandle parses each reply into LiveBean items,
 * advances the paging offset and shows an HTML tip when there are none. On code 101 it sends the
 * user to Login, whose 1020 result restarts paging from zero. Every way out calls
 * adapter.cancelRefreshTime() before finishing, and picking an item or pressing close also sets
 * result code 1019.
 */
package com.lordanor.wkb.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.adapter.LiveRemoteListViewAdapter;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.db.bean.LiveBean;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.view.PagingListView;
import com.lordanor.wkb.view.TitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import app.dialog.AnimationLoader;
import app.config.RequestSender;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 直播列表
 */
public class LiveList extends BaseActivity {
    private final String TAG = LiveList.class.getSimpleName();
    private LiveRemoteListViewAdapter adapter;

    private PagingListView listView;

    /**
     * Used as the list's empty view, with a bundled HTML tip loaded into it, when the first page
     * reports zero items.
     */
    private WebView tipsView;

    //开始
    private int start = 0;
    //总条数
    private int itemcount;
    //每次加载的条数
    private static final int PAGE_SIZE = 20;
    /**
     * Entry and exit animations for the root view; the exit one plays on the back key, and the
     * activity finishes only when it ends.
     */
    private AnimationSet mModalInAnim;
    private AnimationSet mModalOutAnim;

    @Override
    protected int getLayoutId() {
        return R.layout.act_livelist;
    }

    @Override
    public void initView() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics measures the full display including the system bars, so the sizes below
        // cover the whole screen.
        wm.getDefaultDisplay().getRealMetrics(dm);

        int baseWidth = dm.widthPixels;
        int baseHeight = dm.heightPixels;

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Screens over 7 inches get a floating window at 80% width and 90% height, so a 1920x1200
        // display gives 1536x1080. Smaller screens get a window filling the whole display,
        // anchored left, with the bottom UI hidden.
        if (ScreenUtils2.getScreenInches(this) > 7) {
            params.width = (int) (baseWidth * 0.8);
            params.height = (int) (baseHeight * 0.9);
        } else {
            hideBottomUIMenu();
            params.width = baseWidth;
            params.height = baseHeight;
            getWindow().setGravity(Gravity.LEFT);
        }
        getWindow().setAttributes(params);

        mModalInAnim = AnimationLoader.loadAnimation(AppContext.context(), R.anim.modal_in);
        mModalOutAnim = AnimationLoader.loadAnimation(AppContext.context(), R.anim.modal_out);

        mBaseView.startAnimation(mModalInAnim);

        int height = params.height;
        int width = params.width;
        // The root view gets the same pixel size as the window so its content fills exactly the
        // window area.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        mBaseView.setLayoutParams(layoutParams);

        tipsView = (WebView) findViewById(R.id.live_remote_emptyview);

        initTitleBar();

        // The adapter must exist before clearData(), which empties it, and before the posted
        // refresh() runs.
        initList();
        clearData();
        // Posting refresh() onto the view's message queue makes it run after initView has returned
        // on the UI thread.
        mBaseView.post(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        });
    }

    private void initList() {
        listView = (PagingListView) findViewById(R.id.live_remote_list);
        adapter = new LiveRemoteListViewAdapter(new LiveRemoteListViewAdapter.OnItemClickListener() {
            @Override
            public void onClick(int lcid, String title, String duration, String startTime, String endTime, String serverTime, long countDownTime, String liveCode, String groupId) {
                Intent intent = new Intent();
                if (lcid != 0) {
                    intent.putExtra("result", 1);
                    intent.putExtra("lcid", lcid);
                    intent.putExtra("title", title);
                    intent.putExtra("duration", duration);
                    intent.putExtra("startTime", startTime);
                    intent.putExtra("endTime", endTime);
                    intent.putExtra("serverTime", serverTime);
                    intent.putExtra("countDownTime", countDownTime);
                    intent.putExtra("liveCode", liveCode);
                    intent.putExtra("groupId", groupId);
                }
                adapter.cancelRefreshTime();
                LiveList.this.setResult(1019, intent);
                LiveList.this.finish();
            }
        });
        listView.setAdapter(adapter);
    }

    /**
     * 清除数据（注：仅清除数据，非UI恢复）
     */
    private void clearData() {
        adapter.removeAllItems();
        // Resetting start to 0 and marking more items as available makes the next load request
        // fetch the first page again.
        listView.setHasMoreItems(true);
        start = 0;
    }

    private LiveBean getLiveBean(JSONObject data) {
        LiveBean liveBean = new LiveBean();
        try {
            liveBean.setLcid(data.getInt("lcid"));
            liveBean.setLiveTitle(data.getString("livetitle"));
            liveBean.setSubjectDesc(data.getString("subjectdesc"));
            String gradedesc = "";
            JSONArray jsonArray = data.getJSONArray("gradedesc");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each grade is prefixed with a space, so ["A","B"] becomes " A B" with a leading
                // space.
                gradedesc += " " + jsonArray.get(i);
            }
            liveBean.setGradeDesc(gradedesc);
            liveBean.setChapterTitle(data.getString("chaptertitle"));
            String status = data.getString("status");
            liveBean.setStatus(status);
            liveBean.setLiveCode(data.getString("livecode"));
            liveBean.setGroupId(data.getString("groupid"));
            liveBean.setDuration(data.getString("duration"));
            String startTime = data.getString("starttime");
            liveBean.setStartTime(startTime);
            String endTime = data.getString("endtime");
            liveBean.setEndTime(endTime);
            String serverTime = data.getString("servertime");
            liveBean.setServerTime(serverTime);
            // Both times are parsed with the pattern yyyy-MM-dd HH:mm:ss in the device's default
            // time zone. countdown is their difference in milliseconds, so a start one minute
            // after the server time gives 60000 and a start already past gives a negative value.
            long start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTime).getTime();
            long server = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(serverTime).getTime();
            long countdown = start - server;
            liveBean.setCountdown(countdown);
            liveBean.setStartTimeLong(start);

        } catch (Exception e) {
            // Any missing key or unparsable time drops the whole item: a toast is shown and null
            // is returned, and onSuccess skips it.
            AppContext.showToast("解析直播列表出错");
            liveBean = null;
        }
        return liveBean;
    }

    /**
     * 设置分页加载监听，刷新列表
     */
    public void refresh() {
        listView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // Stops paging when the reported total is below one page and at least one page has
                // already been requested. For example, itemcount 12 after the first page (start
                // 20) ends loading with no new request. A larger total keeps requesting until a
                // reply has an empty data array.
                if (itemcount < PAGE_SIZE && start > 0) {
                    listView.onFinishLoading(false, null);
                } else {
                    // The request carries the current offset in start, and loadHandle advances it
                    // by PAGE_SIZE after each non-empty page.
                    RequestSender.sendLiveListRequest(AppContext.context(), AppContext.getToken(), start, 0, "20", loadHandle);
                }
            }
        });
        listView.requestFocus();
    }

    /**
     * 关闭当前界面
     *
     * @param lcid 当前点击的live
     */
    private void close(int lcid) {
        // Unlike an item click, the session id goes under result itself; the title bar passes 0,
        // so the caller gets an intent with no extras.
        Intent intent = new Intent();
        if (lcid != 0) {
            intent.putExtra("result", lcid);
        }
        adapter.cancelRefreshTime();
        setResult(1019, intent);
        finish();
    }

    /**
     * 初始化TitleBar
     */
    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.tbar);
        titleBar.setTitle("我的直播");
        titleBar.showLeftText();
        titleBar.setLeftText("关闭");
        titleBar.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close(0);
            }
        });
    }

    /**
     * 获取直播 handle
     */
    private AsyncHttpResponseHandler loadHandle = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String response = new String(responseBody);
            JSONObject jsonObj_data;
            try {
                jsonObj_data = new JSONObject(response);
                int code = jsonObj_data.getInt("code");
                if (code == 1) {
                    itemcount = jsonObj_data.getInt("itemcount");
                    // Only an empty first page shows the tip; a total of zero on a later page goes
                    // through the normal parsing path.
                    if (itemcount == 0 && start == 0) {
                        tipsView.loadUrl("file:///android_asset/resource/res_tips_empty.html");
                        listView.setEmptyView(tipsView);
                    } else {
                        List<LiveBean> newItems = new ArrayList<LiveBean>();
                        JSONArray jsonArray = jsonObj_data.getJSONArray("data");
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject data = (JSONObject) jsonArray.get(i);
                                LiveBean liveBean = getLiveBean(data);
                                if (liveBean != null) {
                                    newItems.add(liveBean);
                                }
                            }
                            // Items that failed to parse are left out, so a page can deliver fewer
                            // entries than the server sent.
                            listView.onFinishLoading(true, newItems);
                            // start moves forward by a full page even when some entries were
                            // dropped.
                            start += PAGE_SIZE;
                        } else {
                            listView.onFinishLoading(false, null);
                        }
                    }
                } else if (code == 9) {
                    // Code 9 carries a server message, which is shown as it is.
                    String msg = jsonObj_data.getString("msg");
                    AppContext.showToast(msg);
                    listView.onFinishLoading(false, null);
                } else if (code == 101) {
                    // Code 101 marks the stored login as logged out, ends this load and opens
                    // Login, whose result comes back as request 1020.
                    AppContext.showToast("请重新登陆");
                    LoginUserBean loginUserBean = AppContext.getLoginUserBean();
                    loginUserBean.setLogin(false);
                    AppContext.saveLoginUserInfo(loginUserBean);
                    listView.onFinishLoading(false, null);
                    Intent intent = new Intent(AppContext.context(), Login.class);
                    startActivityForResult(intent, 1020);
                } else {
                    AppContext.showToast("服务器出错了");
                    listView.onFinishLoading(false, null);
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
                listView.onFinishLoading(false, null);
            }
        }


        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            if (responseBody != null) {
                String response = new String(responseBody);
            }
            // The slow-network toast is shown only to a logged-in user, but loading is ended in
            // either case.
            LoginUserBean oldLoginUserBean = AppContext.getLoginUserBean();
            if (oldLoginUserBean.isLogin()) {
                AppContext.showToast(getString(R.string.network_slow));
            }
            listView.onFinishLoading(false, null);
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and the exit animation plays first. The activity finishes only in
        // onAnimationEnd, after the view is hidden and the adapter's refresh time is cancelled,
        // with finish() posted so it runs after the animation callback returns.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mBaseView.setVisibility(View.GONE);
                    adapter.cancelRefreshTime();
                    mBaseView.post(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mBaseView.startAnimation(mModalOutAnim);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1020 is handled. A login result of 1 resets paging and reinstalls the
        // listener so the list loads again from the first page, and a missing intent or missing
        // extras is caught and logged.
        switch (requestCode) {
            case 1020:
                try {
                    Bundle bundle = data.getExtras();
                    if (bundle.getInt("result") == 1) {
                        clearData();
                        refresh();
                    }
                } catch (Exception re) {
                    Log.d(TAG, "error:" + re.getMessage());
                }
                break;
        }
    }
}
