/*
 * Shows the user's own remote resources and folders as a paged list of 20 per request, as one tab
 * of ResourceRemoteFragment. onCreateView builds the list and resets paging but starts no load.
 * Loading begins only when refresh installs a Pagingable, which sends the personal list request
 * with the current start. loadHandle parses each JSON reply into folder and resource PdfBean rows,
 * advances start and ends the load, and row taps come back through a Handler to the Resource
 * activity.
 */
package com.lordanor.wkb.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.lordanor.wkb.ui.Resource;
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

public class ResourceMineFragment extends Fragment{
    private final String TAG = "ResourceMineFragment";
    private View mBaseView;
    private PagingListView listView;
    private ResourceRemoteListViewAdapter adapter;
    private WebView tipsView;
    /**
     * Step by which start grows after each page with resources, and the threshold below which a
     * reported itemcount ends paging.
     */
    private static final int PAGE_SIZE = 20;

    @Nullable
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_resource_mine, container, false);
        // Routes adapter row events by the Bundle "type": 1 goes to a folder, 2 to a group and 3
        // to a class, each on the host activity, which must be a Resource.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // A message arriving after detach has no activity to navigate.
                if(getActivity()==null){
                    return false;
                }
                Bundle b = msg.getData();
                int type = b.getInt("type");
                int id = b.getInt("id");
                String title = b.getString("title");
                if(1==type){
                    int folderid = b.getInt("folderid");
                    ((Resource)getActivity()).showFolder(title,id,folderid);
                }

                if(2==type){
                    ((Resource)getActivity()).showGroupResource(title,id);
                }

                if(3==type){
                    ((Resource)getActivity()).showClassResource(title,id);
                }

                return false;
            }
        });

        listView= (PagingListView) mBaseView.findViewById(R.id.resource_remote_list);


        adapter =new ResourceRemoteListViewAdapter(getActivity(),handler);
        listView.setAdapter(adapter);
        tipsView = (WebView) mBaseView.findViewById(R.id.resource_remote_emptyview);

        // Resets paging so the first request after refresh uses start 0; nothing is requested
        // here.
        clearData();
        return mBaseView;
    }
    /**
     * Empties the rows, re-enables paging and sets start back to 0.
     */
    private void clearData(){
        adapter.removeAllItems();
        listView.setHasMoreItems(true);
        start =0;
    }

    /**
     * Needs listView from onCreateView, because it is used without a null check. Each call
     * installs a fresh listener but keeps start and the rows, so a repeated call continues from
     * the current offset.
     */
    public void refresh(){
        listView.setPagingableListener(new PagingListView.Pagingable() {

            @Override
            public void onLoadMoreItems() {

                // Once a later reply reported fewer than 20 items, no request is sent. Example:
                // itemcount 7 after the first page leaves start at 20, so the next call ends with
                // no more items.
                if(itemcount<PAGE_SIZE&&start>0){
                    listView.onFinishLoading(false, null);
                    return;
                }
                // Only restype and start are sent, with no folderid, unlike the personal request
                // in ResourceList1Fragment.
                RequestParams params = new RequestParams();
                params.put("restype","40");
                params.put("start",start);

                RequestSender.getResourceList(AppContext.getToken(), params, loadHandle);
            }
        });
        listView.requestFocus();
    }

    private int itemcount;
    private int start = 0;

    private AsyncHttpResponseHandler loadHandle =  new AsyncHttpResponseHandler(){
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // A reply arriving after detach is ignored, and the load is left unfinished.
            if(getActivity()==null){
                return;
            }
            String response = new String(responseBody);
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("code");
                if(code==1){
                    itemcount = jsonObject.getInt("itemcount");
                    // An empty first page shows the bundled empty-tips page as the list's empty
                    // view.
                    if(itemcount==0&&start==0){
                        tipsView.loadUrl("file:///android_asset/resource/res_tips_empty.html");
                        listView.setEmptyView(tipsView);
                        listView.onFinishLoading(false, null);
                    }else {
                        List<PdfBean> newItems = new ArrayList<PdfBean>();
                        JSONObject jo = jsonObject.getJSONObject("data");
                        // Folder rows carry -1 for both the class id and the group id. That is the
                        // value that makes ResourceList1Fragment use its personal request, and
                        // type 1 is what the Handler treats as a folder.
                        if(jo.has("folder")){
                            JSONArray folders = jo.getJSONArray("folder");
                            if(folders.length()>0) {
                                for (int i = 0; i < folders.length(); i++) {
                                    JSONObject folderJson = (JSONObject) folders.get(i);
                                    PdfBean folderBean = new PdfBean();
                                    folderBean.setClsid(-1);
                                    folderBean.setTgid(-1);
                                    folderBean.setFolderid(folderJson.getInt("folderid"));
                                    folderBean.setTitle(folderJson.getString("foldername"));
                                    folderBean.setType(1);
                                    newItems.add(folderBean);
                                }
                            }
                        }

                        JSONArray jsonArray = jo.getJSONArray("resource");
                        // Only a page with resources advances start by 20; a page with folders
                        // alone delivers them but ends paging.
                        if(jsonArray.length()>0){
                            for(int i=0; i<jsonArray.length(); i++){
                                JSONObject jo1 = (JSONObject) jsonArray.get(i);
                                PdfBean bean = new PdfBean();
                                PdfBeanUtils.setBean(bean,jo1);
                                newItems.add(bean);
                            }
                            listView.onFinishLoading(true, newItems);
                            start+=PAGE_SIZE;
                        }else {
                            listView.onFinishLoading(false, newItems);
                        }
                    }
                }else if(9 == code){
                    // Code 9 shows the server's message, and 101 marks the stored login as logged
                    // out and saves it. Any other code shows a generic error.
                    AppContext.showToast(jsonObject.getString("msg"));
                    listView.onFinishLoading(false, null);
                }else if(101 == code){
                    AppContext.showToast("请重新登陆");
                    LoginUserBean loginUserBean = AppContext.getLoginUserBean();
                    loginUserBean.setLogin(false);
                    AppContext.saveLoginUserInfo(loginUserBean);
                    listView.onFinishLoading(false, null);
                }else {
                    AppContext.showToast("服务器出错了");
                    listView.onFinishLoading(false, null);
                }
            }catch (Exception e){
                // Bad JSON or a missing key such as "resource" ends the load with no items.
                Log.d(TAG, e.getMessage());
                listView.onFinishLoading(false, null);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            if(getActivity()==null){
                return;
            }
            LoginUserBean bean = AppContext.getLoginUserBean();
            // The toast appears only for a logged-in user; the load ends either way.
            if(bean.isLogin()){
                AppContext.showToast(getString(R.string.network_slow));
            }
            listView.onFinishLoading(false, null);

        }
    };

}
