/*
 * Shows the user's favourite resources of restype 40 in a paging list, twenty per page. refresh
 * installs a paging callback that sends fetchFavourites with the current offset. responseHandler
 * parses the JSON reply, turns each data entry into a PdfBean through PdfBeanUtils and hands the
 * page to the list. offset and itemCount are shared between that callback and the handler, and
 * offset moves on only after a successful page that had rows. An empty first page switches the
 * list to a local HTML tip page as its empty view.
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
import com.lordanor.wkb.db.bean.PdfBean;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.resources.adapter.PdfRemoteAdapter;
import com.lordanor.wkb.utils.PdfBeanUtils;
import com.lordanor.wkb.view.PagingListView;

import app.config.RequestSender;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PPTFavouriteFragment extends BaseFragment {

    private View rootView;

    private PagingListView listView;

    private PdfRemoteAdapter adapter;

    private WebView emptyView;

    /**
     * Start index sent as the start parameter; it grows by 20 after each page that had rows, so
     * starts 0, 20 and 40 are requested in turn.
     */
    private int offset = 0;

    /**
     * The itemcount from the last successful reply, which the paging callback reads to decide
     * whether another request is worth sending.
     */
    private int itemCount;

    /**
     * Needs adapter and listView to exist, so it can only run after they are built in
     * onCreateView; it clears the rows and restarts from offset 0.
     */
    private void resetPaging(){
        adapter.clear();
        listView.setHasMoreItems(true);
        offset = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.fragment_resource_mine, container, false);
        listView = (PagingListView) rootView.findViewById(R.id.resource_remote_list);
        adapter = new PdfRemoteAdapter();
        adapter.setFolderListener(listener);
        adapter.setPdfDownloadListener(dataListener);
        listView.setAdapter(adapter);

        emptyView = (WebView) rootView.findViewById(R.id.resource_remote_emptyview);

        resetPaging();

        return  rootView;
    }

    /**
     * Requests are sent only from this callback, so the list loads nothing until refresh has been
     * called after onCreateView.
     */
    public void refresh(){
        listView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // a short last page means there is nothing more to load
                if (itemCount < 20 && offset > 0){
                    // Example: after two full pages offset is 40, and if the last reply reported
                    // itemcount 12, loading ends here without a request; at offset 0 a request is
                    // always sent.
                    listView.onFinishLoading(false, null);
                }else {
                    RequestParams params = new RequestParams();
                    params.put("restype", "40");
                    params.put("start", offset);
                    // The reply comes back asynchronously to responseHandler, which is the only
                    // place that advances offset.
                    RequestSender.fetchFavourites(AppContext.getToken(), params, responseHandler);
                }
            }
        });
        listView.requestFocus();
    }

    /**
     * Every path past the detached check ends the load through onFinishLoading, so the list is not
     * left waiting after any reply.
     */
    private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            // A detached fragment has no activity and getString would throw, so late replies are
            // dropped.
            if (getActivity() == null) return ;
            // The slow-network toast is shown only while the stored user is logged in.
            if (BaseApplication.getLoginUserBean().isLogin()) {
                BaseApplication.showToast(getString(R.string.network_slow));
            }
            listView.onFinishLoading(false, null);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            if (getActivity() == null) return ;
            // Decoded with the platform default charset.
            String contentString = new String(bytes);
            try{
                JSONObject json = new JSONObject(contentString);
                int code = json.getInt("code");

                // Code 1 is success, 9 carries a server message to show, 101 asks the user to log
                // in again, and any other code is reported as a server error.
                if (code == 1){
                    itemCount = json.getInt("itemcount");
                    // Only a first page with zero items shows the empty view; an empty later page
                    // just ends loading.
                    if (itemCount == 0 && offset == 0) {
                        emptyView.loadUrl("file:///android_asset/resource/res_tips_empty.html");
                        listView.setEmptyView(emptyView);
                        listView.onFinishLoading(false, null);
                        return;
                    }
                    List<PdfBean> list = new ArrayList<>();

                    JSONArray dataArray = json.getJSONArray("data");
                    if (dataArray.length() > 0){
                        for (int p = 0; p < dataArray.length(); p++){
                            JSONObject obj = (JSONObject) dataArray.get(p);
                            PdfBean bean = new PdfBean();
                            PdfBeanUtils.setBean(bean, obj);
                            list.add(bean);
                        }
                        listView.onFinishLoading(true, list);
                        // A failed or empty page leaves offset where it was.
                        offset += 20;
                    }else{
                        listView.onFinishLoading(false, null);
                    }

                }else if (code == 9){
                    BaseApplication.showToast(json.getString("msg"));
                    listView.onFinishLoading(false, null);
                }else if (code == 101){
                    BaseApplication.showToast(getString(R.string.relogin_tip));
                    LoginUserBean loginUser = BaseApplication.getLoginUserBean();
                    // Marking the stored user as logged out also silences the slow-network toast
                    // in onFailure from then on.
                    loginUser.setLogin(false);
                    BaseApplication.saveLoginUserInfo(loginUser);
                    listView.onFinishLoading(false, null);
                }else{
                    BaseApplication.showToast(getString(R.string.server_error));
                    listView.onFinishLoading(false, null);
                }
            }catch(Exception e){
                // Malformed JSON or a missing key ends up here and also ends the load.
                Log.d("PPTFavouriteFragment", e.getMessage());
                listView.onFinishLoading(false, null);
            }
        }
    };


}
