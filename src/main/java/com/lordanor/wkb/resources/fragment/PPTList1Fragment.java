/*
 * Pages through the resources of restype 40 in one folder, asking the server by clsId, by tgId or
 * by folder alone, and lets the user pick one for the host activity. The setters store ids and a
 * title that onCreateView and pagingListener read; onCreateView builds the list, applies the title
 * and installs the paging listener through refresh. pagingListener chooses the request and sends
 * the current offset. responseHandler turns subfolders and resources from the reply into PdfBean
 * rows and advances offset by 20 per page that held resources. Picking a row returns its id and
 * mode with result code 1010 and finishes the activity.
 */
package com.lordanor.wkb.resources.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.PdfBean;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.resources.adapter.PdfRemoteAdapter;
import com.lordanor.wkb.resources.adapter.PPTLocalItem;
import com.lordanor.wkb.utils.PdfBeanUtils;
import com.lordanor.wkb.view.PagingListView;

import app.math.StringUtils;
import app.config.RequestSender;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PPTList1Fragment extends BaseFragment {

    private View rootView;

    private PagingListView listView;

    private PdfRemoteAdapter adapter;

    private WebView emptyView;

    /**
     * Start index for the next request; it moves by 20 only after a page that held resources.
     */
    private int offset = 0;

    private String title;

    /**
     * If either clsId or tgId is -1, requests go to the folder-only endpoint; both start at 0
     * unless set.
     */
    private int clsId;

    private int folderId;

    private int tgId;

    /**
     * The itemcount from the last successful reply, checked before each further request.
     */
    private int itemCount;

    /**
     * Taken in onCreateView; its user type decides both which id the request sends and which id
     * folder rows carry.
     */
    private LoginUserBean loginUser;

    /**
     * Optional; the close button does nothing while it is null.
     */
    private CloseListener closeListener;

    /**
     * Null until onCreateView, which is why setTitle checks it.
     */
    TextView titleView;

    public interface CloseListener{
        public void onClick();
    }

    private void resetPaging(){
        adapter.clear();
        listView.setHasMoreItems(true);
        offset = 0;
    }

    public void setClsId(int clsId){
        this.clsId = clsId;
    }

    public void setEventListener(CloseListener listener) {
        this.closeListener = listener;
    }

    /**
     * Works before and after onCreateView: the value is kept, shown now if the view exists, and
     * otherwise applied by onCreateView.
     */
    public void setTitle(String title){
        this.title = title;
        if (titleView != null){
            titleView.setText(title);
        }
    }

    public void setFolderId(int folderId){
        this.folderId = folderId;
    }

    public void setTgId(int tgId){
        this.tgId = tgId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = inflater.inflate(R.layout.fragment_resource_list_1, container, false);
        listView = (PagingListView) rootView.findViewById(R.id.resource_remote_list);
        adapter = new PdfRemoteAdapter();
        adapter.setFolderListener(listener);
        adapter.setPdfDownloadListener(dataListener);
        adapter.setItemClickListener(new PPTLocalItem.PdfItemClickListener() {
            @Override
            public void onItemClick(PdfBean pdf, int mode) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("result", pdf.getId());
                resultIntent.putExtra("mode", mode);
                // The extras result (the pdf id) and mode go back with result code 1010, and the
                // activity finishes at once.
                getActivity().setResult(1010, resultIntent);
                getActivity().finish();
            }
        });
        listView.setAdapter(adapter);

        emptyView = (WebView) rootView.findViewById(R.id.resource_remote_emptyview);

        TextView closeTv = (TextView) rootView.findViewById(R.id.list1_tbar_close);
        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeListener != null) {
                    closeListener.onClick();
                }
            }
        });
        titleView = (TextView) rootView.findViewById(R.id.list1_tbar_title);
        // Applies a title stored by setTitle before the view existed.
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        loginUser = BaseApplication.getLoginUserBean();

        // resetPaging needs adapter and listView, so it must follow their creation; refresh then
        // installs the listener that starts loading.
        resetPaging();

        refresh();

        return  rootView;
    }

    public void refresh(){
        // Returns quietly if called before onCreateView; onCreateView calls it itself once the
        // list exists.
        if (listView == null) return;
        listView.setPagingableListener(pagingListener);
        listView.requestFocus();
    }

    private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            // A detached fragment has no activity and getString would throw, so late replies are
            // dropped.
            if (getActivity() == null) return ;
            if (BaseApplication.getLoginUserBean().isLogin()) {
                BaseApplication.showToast(getString(R.string.network_slow));
            }
            listView.onFinishLoading(false, null);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            if (getActivity() == null) return ;
            String contentString = new String(bytes);
            try{
                JSONObject json = new JSONObject(contentString);
                int code = json.getInt("code");
                // Code 1 is success, 9 carries a server message, 101 asks for a new login, and any
                // other code is shown as a server error.
                if (code == 1){
                    JSONObject data = json.getJSONObject("data");
                    JSONArray folderArray = data.getJSONArray("folder");
                    JSONArray resourceArray = data.getJSONArray("resource");
                    itemCount = json.getInt("itemcount");
                    // The empty view appears only when the first page has neither resources nor
                    // folders.
                    if (itemCount == 0 && offset == 0 && folderArray.length() == 0) {
                        emptyView.loadUrl("file:///android_asset/resource/res_tips_empty.html");
                        listView.setEmptyView(emptyView);
                        listView.onFinishLoading(false, null);
                        return;
                    }
                    List<PdfBean> list = new ArrayList<>();
                    // Folder rows are placed before resource rows in the same page list.
                    if (folderArray.length() > 0){
                        for (int p = 0; p < folderArray.length(); p++){
                            JSONObject obj = (JSONObject) folderArray.get(p);
                            PdfBean folder = new PdfBean();
                            // For user type "50" folder rows carry clsId and for other users tgId,
                            // matching the id that pagingListener sent.
                            if ("50".equals(loginUser.getUsertype())) {
                                folder.setClsid(clsId);
                            }else {
                                folder.setTgid(tgId);
                            }
                            folder.setFolderid(obj.getInt("folderid"));
                            folder.setTitle(obj.getString("foldername"));
                            // Type 1 is set only here, on folder rows.
                            folder.setType(1);
                            list.add(folder);
                        }
                        if (resourceArray.length() == 0){
                            // With folders but no resources, the folders are delivered on their
                            // own.
                            listView.onFinishLoading(true, list);
                        }
                    }
                    if (resourceArray.length() > 0){
                        for (int p = 0; p < resourceArray.length(); p++){
                            JSONObject obj = (JSONObject) resourceArray.get(p);
                            PdfBean bean = new PdfBean();
                            PdfBeanUtils.setBean(bean, obj);
                            list.add(bean);
                        }
                        listView.onFinishLoading(true, list);
                        // A page of folders alone leaves offset unchanged.
                        offset += 20;
                    }else{
                        listView.onFinishLoading(false, null);
                    }

                }else if (code == 9){
                    BaseApplication.showToast(json.getString("msg"));
                    listView.onFinishLoading(false, null);
                }else if (code == 101){
                    BaseApplication.showToast(getString(R.string.relogin_tip));
                    // This reads the current bean rather than the loginUser field, marks it logged
                    // out and saves it.
                    LoginUserBean loginUser = BaseApplication.getLoginUserBean();
                    loginUser.setLogin(false);
                    BaseApplication.saveLoginUserInfo(loginUser);
                    listView.onFinishLoading(false, null);
                }else{
                    BaseApplication.showToast(getString(R.string.server_error));
                    listView.onFinishLoading(false, null);
                }

            }catch(Exception e){
                // Malformed JSON or a missing key ends up here and ends the load.
                Log.d("ResourceList1Fragment", e.getMessage());
                listView.onFinishLoading(false, null);
            }

        }
    };

    /**
     * Installed by refresh; each call sends one request that responseHandler answers.
     */
    private PagingListView.Pagingable pagingListener = new PagingListView.Pagingable() {
        @Override
        public void onLoadMoreItems() {
            // a short last page means there is nothing more to load
            if (itemCount < 20 && offset > 0){
                // Example: with offset 20 and a last itemcount of 8, loading ends here without a
                // request.
                listView.onFinishLoading(false, null);
            }else {
                // A -1 in either id sends only folderid; otherwise user type "50" uses
                // fetchClsResources with clsid and any other type uses fetchTgResources with tgid,
                // which is also the route taken when the ids keep their default 0.
                if (clsId == -1 || tgId == -1) {
                    RequestParams params = new RequestParams();
                    params.put("folderid", folderId);
                    params.put("restype", "40");
                    params.put("start", offset);
                    RequestSender.fetchFolderResources(AppContext.getToken(), params, responseHandler);
                } else {

                    if ("50".equals(loginUser.getUsertype())) {
                        RequestParams params = new RequestParams();
                        params.put("clsid", clsId);
                        params.put("folderid", folderId);
                        params.put("restype", "40");
                        params.put("start", offset);
                        RequestSender.fetchClsResources(AppContext.getToken(), params, responseHandler);
                    } else {
                        RequestParams params = new RequestParams();
                        params.put("tgid", tgId);
                        params.put("folderid", folderId);
                        params.put("restype", "40");
                        params.put("start", offset);
                        RequestSender.fetchTgResources(AppContext.getToken(), params, responseHandler);
                    }
                }
            }
        }
    };


}
