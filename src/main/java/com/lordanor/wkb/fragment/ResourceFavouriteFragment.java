/*
 * Lists the user's favourite resources, one page of 20 at a time. refresh() installs a paging
 * listener that sends the current start offset to RequestSender.fetchFavourites. loadHandle parses
 * each reply into rows, shows the empty-state page on an empty first page, and advances start. The
 * fields start and itemcount, shared by the listener and the handler, decide when paging stops.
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
import com.lordanor.wkb.adapter.ResourceRemoteListViewAdapter;
import com.lordanor.wkb.db.bean.PdfBean;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.utils.PdfBeanUtils;
import com.lordanor.wkb.view.PagingListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import app.config.RequestSender;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceFavouriteFragment extends Fragment {
    private final String TAG = "ResFavouriteFragment";
    private View mBaseView;
    private WebView tipsView;
    private PagingListView listView;
    private ResourceRemoteListViewAdapter adapter;

    /**
     * Offset of the next page; it grows by PAGE_SIZE after each page that yields rows, and a value
     * of 0 means nothing has loaded yet.
     */
    private static final int PAGE_SIZE = 20;
    private int start = 0;
    /**
     * Last "itemcount" from a reply, read by the paging listener in refresh() to stop requesting.
     */
    private int itemcount;

    public ResourceFavouriteFragment() {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_resource_mine, container, false);

        listView = (PagingListView) mBaseView.findViewById(R.id.resource_remote_list);
        // No Handler is given, so unlike ResourceClassFragment this adapter gets no way to post
        // tap messages back.
        adapter = new ResourceRemoteListViewAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        tipsView = (WebView) mBaseView.findViewById(R.id.resource_remote_emptyview);

        clearData();
        return mBaseView;
    }

    /**
     * Clears rows, turns paging back on, and puts start at 0. It runs only at view creation;
     * refresh() does not call it.
     */
    private void clearData() {
        adapter.removeAllItems();
        listView.setHasMoreItems(true);
        start = 0;
    }

    /**
     * Follows the same code handling as the class fragment's handlers: 1 is success, 9 shows the
     * server's "msg", 101 marks the stored login as logged out, and anything else shows a server
     * error toast.
     */
    private AsyncHttpResponseHandler loadHandle = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            if (getActivity() != null) {
                // 加载完毕
                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        itemcount = jsonObject.getInt("itemcount");
                        // The empty-state page appears only on the first page; a later reply with
                        // itemcount 0 goes on to read "data".
                        if (itemcount == 0 && start == 0) {
                            tipsView.loadUrl("file:///android_asset/resource/res_tips_empty.html");
                            listView.setEmptyView(tipsView);
                            listView.onFinishLoading(false, null);
                        } else {
                            List<PdfBean> newItems = new ArrayList<>();
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            // Rows are reported with true and start advances, for example from 0
                            // to 20. An empty array ends loading with false and no rows.
                            if (jsonArray.length() > 0) {
                                // 将收藏的资源添加进新集合
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject item = (JSONObject) jsonArray.get(i);
                                    PdfBean pdfBean = new PdfBean();
                                    PdfBeanUtils.setBean(pdfBean, item);
                                    newItems.add(pdfBean);
                                }

                                listView.onFinishLoading(true, newItems);
                                start = start + PAGE_SIZE;
                            } else {
                                listView.onFinishLoading(false, null);
                            }
                        }
                    } else if (code == 9) {
                        AppContext.showToast(jsonObject.getString("msg"));
                        listView.onFinishLoading(false, null);
                    } else if (code == 101) {
                        AppContext.showToast("请重新登陆");
                        LoginUserBean loginUserBean = AppContext.getLoginUserBean();
                        loginUserBean.setLogin(false);
                        AppContext.saveLoginUserInfo(loginUserBean);
                        listView.onFinishLoading(false, null);
                    } else {
                        AppContext.showToast("服务器出错了");
                        listView.onFinishLoading(false, null);
                    }
                } catch (Exception e) {
                    Log.d(TAG, e.getMessage());
                    listView.onFinishLoading(false, null);
                }
            }
        }

        // The slow-network toast is shown only while the stored login is still marked as signed
        // in. Loading always ends.
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            if (getActivity() != null) {
                LoginUserBean oldLoginUserBean = AppContext.getLoginUserBean();
                if (oldLoginUserBean.isLogin()) {
                    AppContext.showToast(getString(R.string.network_slow));
                }
                listView.onFinishLoading(false, null);
            }
        }
    };

    /**
     * Installs a new listener on each call. After a page has loaded, a last itemcount below 20
     * ends paging without a request, for example itemcount 7 with start 20. Otherwise the page at
     * the current start is fetched.
     */
    public void refresh() {
        listView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                if (itemcount < PAGE_SIZE && start > 0) {
                    listView.onFinishLoading(false, null);
                } else {
                    RequestParams params = new RequestParams();
                    params.put("restype", "40");
                    params.put("start", start);
                    RequestSender.fetchFavourites(AppContext.getToken(), params, loadHandle);
                }

            }
        });
        listView.requestFocus();
    }
}
