/*
 * Shows a paged list of the user's favourite resources. refresh installs a load-more listener that
 * requests one page at offset start with restype "20", unless the last page came back short.
 * loadHandle turns each returned item into a type 0 row, hands the rows to the list and advances
 * start by PAGE_SIZE. Reply codes and failures are handled the same way as in AudioClassFragment.
 */
package com.lordanor.wkb.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.adapter.AudioRemoteListViewAdapter;
import com.lordanor.wkb.db.bean.AudioBean;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.view.PagingListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import app.config.RequestSender;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AudioFavouriteFragment extends Fragment {
    private final String TAG = "AudioFavouriteFragment";

    private View mBaseView;
    private WebView tipsView;
    private PagingListView listView;
    private AudioRemoteListViewAdapter adapter;

    private final static int PAGE_SIZE = 20;
    /**
     * Offset sent as "start"; reset to 0 by clearData and raised by PAGE_SIZE after each non-empty
     * page.
     */
    private int start = 0;

    /**
     * Last "itemcount" from a successful reply; once start is above 0, a value below PAGE_SIZE
     * ends paging.
     */
    private int itemcount;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_audio_mine, container, false);
        listView = (PagingListView) mBaseView.findViewById(R.id.audio_remote_list);
        // No handler is given to the adapter here, unlike in AudioClassFragment.
        adapter = new AudioRemoteListViewAdapter(null);
        listView.setAdapter(adapter);
        tipsView = (WebView) mBaseView.findViewById(R.id.audio_remote_emptyview);

        // Leaves the adapter empty, has-more set and start at 0 before refresh installs the
        // listener.
        clearData();

        return mBaseView;
    }

    private void clearData() {
        adapter.removeAllItems();
        listView.setHasMoreItems(true);
        start = 0;
    }

    /**
     * Must follow onCreateView, which creates listView. Each call installs a new listener and
     * leaves start as it is, so paging resumes from the current offset.
     */
    public void refresh() {
        listView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // For example itemcount 7 with start 20 finishes without a request; the first
                // call, at start 0, always requests.
                if (itemcount < PAGE_SIZE && start > 0) {
                    listView.onFinishLoading(false, null);
                } else {
                    RequestParams params = new RequestParams();
                    params.put("restype", "20");
                    params.put("start", start);
                    RequestSender.fetchFavourites(AppContext.getToken(), params, loadHandle);
                }
            }
        });
        listView.requestFocus();
    }

    private AsyncHttpResponseHandler loadHandle = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
            // Replies arriving after the fragment is detached are dropped without touching the
            // views.
            if (getActivity() != null) {
                String response = new String(responseBody);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");

                    if (code == 1) {
                        itemcount = jsonObject.getInt("itemcount");
                        // Only an empty first page shows the tips page as the empty view;
                        // itemcount 0 at a later offset goes on to parse "data".
                        if (itemcount == 0 && start == 0) {
                            tipsView.loadUrl("file:///android_asset/resource/res_tips_empty.html");
                            listView.setEmptyView(tipsView);
                            listView.onFinishLoading(false, null);
                        } else {
                            List<AudioBean> newItems = new ArrayList<AudioBean>();

                            // "data" is required; a missing key or an item that is not an object
                            // throws into the catch below.
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            if (jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jo = (JSONObject) jsonArray.get(i);
                                    AudioBean audioBean = new AudioBean();
                                    audioBean.setGuid(jo.getString("resid"));
                                    audioBean.setTitle(jo.getString("title"));
                                    audioBean.setGrade(jo.getString("gradedesc"));
                                    audioBean.setSubject(jo.getString("subjectdesc"));
                                    audioBean.setBooklet(jo.getString("bookletdesc"));
                                    // Favourites take the publish date from "createtime", where
                                    // class resources use "addtime".
                                    audioBean.setPublish_date(jo.getString("createtime"));
                                    audioBean.setAuthor(jo.getString("username"));
                                    audioBean.setType(0);
                                    audioBean.setHasDownload(false);
                                    newItems.add(audioBean);
                                }

                                // True only when rows arrived; start then moves one page, for
                                // example from 20 to 40.
                                listView.onFinishLoading(true, newItems);
                                start += PAGE_SIZE;
                            } else {
                                // An empty later page finishes with false, no rows and start
                                // unchanged.
                                listView.onFinishLoading(false, null);
                            }
                        }
                    } else if (code == 9) {
                        AppContext.showToast(jsonObject.getString("msg"));
                        listView.onFinishLoading(false, null);
                    } else if (code == 101) {
                        AppContext.showToast("请重新登陆");
                        // Marks the stored user as logged out and saves it, which silences the
                        // slow-network toast in onFailure.
                        LoginUserBean loginUserBean = AppContext.getLoginUserBean();
                        loginUserBean.setLogin(false);
                        AppContext.saveLoginUserInfo(loginUserBean);
                        listView.onFinishLoading(false, null);
                    } else {
                        AppContext.showToast("服务器出错了");
                        listView.onFinishLoading(false, null);
                    }
                } catch (Exception e) {
                    // Any parse or type error still tells the list that loading finished.
                    Log.d(TAG, e.getMessage());
                    listView.onFinishLoading(false, null);
                }
            }
        }

        @Override
        public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, Throwable error) {
            if (getActivity() != null) {
                LoginUserBean oldLoginUserBean = AppContext.getLoginUserBean();
                // The toast shows only while the stored user is marked logged in; getString needs
                // an attached fragment, which the check above ensures.
                if (oldLoginUserBean.isLogin()) {
                    AppContext.showToast(getString(R.string.network_slow));
                }
                listView.onFinishLoading(false, null);
            }
        }
    };
}
