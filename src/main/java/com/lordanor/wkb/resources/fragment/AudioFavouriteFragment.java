/*
 * Shows the user's favourite audio resources as a paged list. refresh installs a loader that
 * requests favourites from offset and lets favouriteHandler process the reply. The handler turns
 * each entry into a resource row, advances offset by 20 and stores itemcount in totalCount, which
 * the loader checks to stop early. An empty first page shows an HTML tips page in the WebView
 * instead of rows.
 */
package com.lordanor.wkb.resources.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.AudioBean;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.resources.adapter.AudioRemoteAdapter;
import com.lordanor.wkb.view.PagingListView;

import app.config.RequestSender;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收藏视图
 */
public class AudioFavouriteFragment extends BaseFragment {
    
    private View rootView;
    private PagingListView listView;
    private AudioRemoteAdapter adapter;
    private WebView emptyView;
    /**
     * Holds the itemcount from the last reply; once offset is above 0, a value under 20 stops
     * further requests.
     */
    private int totalCount;
    /**
     * Start index for the next request. It grows by 20 per delivered page and resets to 0 in
     * resetPaging.
     */
    private int offset = 0;

    private void resetPaging() {
        adapter.clear();
        listView.setHasMoreItems(true);
        offset = 0;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_audio_mine, container,false);
        listView = (PagingListView) rootView.findViewById(R.id.audio_remote_list);
        adapter = new AudioRemoteAdapter();
        adapter.setFolderListener(listener);
        listView.setAdapter(adapter);
        emptyView = (WebView)rootView.findViewById(R.id.audio_remote_emptyview);

        // The reset needs the adapter and listView created in the lines above.
        resetPaging();
        return rootView;
    }

    /**
     * Paging state is not reset here, so offset and totalCount keep the values left by earlier
     * loads.
     */
    public void refresh() {
        listView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // For example, with itemcount 7 the first page sets offset to 20, so the next call
                // ends loading without a request.
                if(totalCount < 20 && offset > 0){
                    listView.onFinishLoading(false, null);
                } else {
                    RequestParams params = new RequestParams();
                    params.put("restype", "20");
                    params.put("start", offset);
                    RequestSender.requestFavourites(AppContext.getToken(), params, favouriteHandler);
                }
            }
        });
        listView.requestFocus();
    }

    private AsyncHttpResponseHandler favouriteHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Replies that arrive after the fragment is detached are dropped, because getString
            // needs an attached fragment.
            if (getActivity() == null) {
                return;
            }
            if (BaseApplication.getLoginUserBean().isLogin()) {
                BaseApplication.showToast(getString(R.string.network_slow));
            }
            listView.onFinishLoading(false, null);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (getActivity() == null) {
                return;
            }

            String response = new String(responseBody);
            try {
                JSONObject json = new JSONObject(response);
                int code = json.getInt("code");
                if (code == 1) {
                    totalCount = json.getInt("itemcount");
                    // Empty tips appear only when the first page reports no items. It ends
                    // loading without passing anything to the list.
                    if(totalCount == 0 && offset == 0){
                        // display empty tips
                        emptyView.loadUrl("file:///android_asset/resource/res_tips_empty.html");
                        listView.setEmptyView(emptyView);
                        listView.onFinishLoading(false, null);
                        return;
                    }

                    List<AudioBean> list = new ArrayList<AudioBean>();
                    JSONArray data = json.getJSONArray("data");

                    // An empty data array on a later page ends loading, so paging stops when no
                    // entries come back.
                    if(data.length() > 0){
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = (JSONObject) data.get(i);
                            AudioBean bean = new AudioBean();
                            bean.setGuid(obj.getString("resid"));
                            bean.setTitle(obj.getString("title"));
                            bean.setGrade(obj.getString("gradedesc"));
                            bean.setSubject(obj.getString("subjectdesc"));
                            bean.setBooklet(obj.getString("bookletdesc"));
                            // Favourites take their date from createtime, whereas class and group
                            // resources use addtime.
                            bean.setPublish_date(obj.getString("createtime"));
                            bean.setAuthor(obj.getString("username"));
                            bean.setType(0);
                            bean.setHasDownload(false);
                            list.add(bean);
                        }
                        listView.onFinishLoading(true, list);
                        // offset moves on by 20 whatever the number of entries in this page.
                        offset += 20;
                    } else {
                        listView.onFinishLoading(false, null);
                    }

                } else if (code == 101) {
                    BaseApplication.showToast(getString(R.string.relogin_tip));
                    LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
                    loginUserBean.setLogin(false);
                    BaseApplication.saveLoginUserInfo(loginUserBean);
                    listView.onFinishLoading(false, null);
                } else if (code == 9) {
                    BaseApplication.showToast(json.getString("msg"));
                    listView.onFinishLoading(false, null);
                } else {
                    BaseApplication.showToast(getString(R.string.server_error));
                    listView.onFinishLoading(false, null);
                }

            } catch (Exception e) {
                // Parse errors, missing keys and failed casts end loading without rows.
                Log.d("AudioFavouriteFragment", e.getMessage());
                listView.onFinishLoading(false, null);
            }
        }
    };
}
