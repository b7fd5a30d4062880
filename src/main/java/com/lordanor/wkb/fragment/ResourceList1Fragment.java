/*
 * Shows one paged list of remote resources and folders inside a folder. It fetches 20 per page
 * from the server, for either the user's own resources, a class or a group. Callers set the ids
 * and title first; onCreateView builds the list, resets paging and installs the Pagingable
 * listener through refresh. Each onLoadMoreItems picks one of three requests from the ids and the
 * user type, and loadResourceHandle parses the JSON reply into PdfBean rows, advances start and
 * ends the load. Row taps arrive as Messages on a Handler and are passed on to the Resource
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
import android.widget.TextView;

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

import app.math.StringUtils;
import app.config.RequestSender;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceList1Fragment extends Fragment{

    /**
     * Optional; while it is null the close button does nothing, since the click handler only
     * forwards to this listener.
     */
    private OnCloseBtnClickListener onCloseBtnClickListener;

    /**
     * Lets the host react to the toolbar close button; the fragment itself removes or hides
     * nothing on a click.
     */
    public interface OnCloseBtnClickListener {
        void onClick();
    }

    public void setOnCloseBtnClickListener(OnCloseBtnClickListener onCloseBtnClickListener) {
        this.onCloseBtnClickListener = onCloseBtnClickListener;
    }

    private final String TAG = "ResourceList1Fragment";
    private View mBaseView;
    private PagingListView listView;
    private ResourceRemoteListViewAdapter adapter;
    private LoginUserBean loginUserBean;
    private WebView tipsView;
    /**
     * Step by which start grows after each page that holds resources, and the threshold below
     * which a reported itemcount ends paging.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Ids that are never set stay 0. A value of -1 in either the class id or the group id selects
     * the personal list request in onLoadMoreItems; otherwise the user type picks the class
     * request or the group request.
     */
    private int mClassId, mGroupId, mFolderId;
    public void setClassId(int classId){
        mClassId = classId;
    }

    public void setGroupId(int groupId){
        mGroupId = groupId;
    }

    public void setFolderId(int folderId){
        mFolderId = folderId;
    }

    private String title;
    TextView mTitle;

    /**
     * May be called before or after the view exists. The value is kept so that onCreateView can
     * apply it, and mTitle is non-null only once the view is built.
     */
    public void setTitle(String title){
        this.title = title;
        if(null!=mTitle){
            mTitle.setText(title);
        }

    }

    @Nullable
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_resource_list_1, container, false);
        // Receives row events from the adapter. Bundle "type" 1 opens a folder with its folderid,
        // 2 a group and 3 a class, all through the host, which must be a Resource activity for the
        // casts to work. A missing type reads as 0 and matches no branch.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // A message can arrive after the fragment is detached; with no activity there is
                // nothing to navigate to.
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

                // Returning false lets the Handler's own handleMessage run as well, which is not
                // overridden here.
                return false;
            }
        });

        listView= (PagingListView) mBaseView.findViewById(R.id.resource_remote_list);


        adapter =new ResourceRemoteListViewAdapter(getActivity(),handler);
        listView.setAdapter(adapter);
        tipsView = (WebView) mBaseView.findViewById(R.id.resource_remote_emptyview);

        TextView closeBtn = (TextView) mBaseView.findViewById(R.id.list1_tbar_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onCloseBtnClickListener!=null){
                    onCloseBtnClickListener.onClick();
                }
            }
        });
        mTitle= (TextView) mBaseView.findViewById(R.id.list1_tbar_title);
        // Applies a title given through setTitle before the view existed; a null or empty title
        // leaves the layout's text in place.
        if(!StringUtils.isEmpty(title)){
            mTitle.setText(title);
        }
        // Read before refresh because onLoadMoreItems checks the user type on its first call.
        loginUserBean = AppContext.getLoginUserBean();
        // clearData has to run before refresh so that the first request asks for start 0 and the
        // paging guard lets it through.
        clearData();
        refresh();
        return mBaseView;
    }

    /**
     * Empties the rows, re-enables paging and resets the offset, so the next load starts from the
     * first page.
     */
    private void clearData(){
        adapter.removeAllItems();
        listView.setHasMoreItems(true);
        start =0;
    }
    /**
     * Before onCreateView listView is null and this does nothing. It neither resets start nor
     * clears rows, so repeated calls keep paging from the current offset.
     */
    public void refresh(){
        if(listView!=null){
            listView.setPagingableListener(resourceRefresh);
            listView.requestFocus();
        }
    }


    /**
     * itemcount holds the count from the last successful reply. start is the offset sent as
     * "start" and grows by PAGE_SIZE for each delivered page.
     */
    private int itemcount;
    private int start = 0;

    private PagingListView.Pagingable resourceRefresh = new PagingListView.Pagingable(){
        @Override
        public void onLoadMoreItems() {
            // Ends paging without a request once a later reply reported fewer than PAGE_SIZE
            // items. Example: a first reply with itemcount 12 moves start to 20; the next call
            // sees 12 < 20 with start 20 > 0 and finishes with no more items. With start 0 the
            // test is false, so the first page is always requested.
            if(itemcount<PAGE_SIZE&&start>0){
                listView.onFinishLoading(false, null);
                return;
            }

            // Personal request: only folderid is sent, with no class or group id.
            if(mClassId==-1||mGroupId==-1){
                RequestParams params = new RequestParams();
                params.put("folderid",mFolderId);
                params.put("restype","40");
                params.put("start",start);
                RequestSender.getResourceList(AppContext.getToken(), params, loadResourceHandle);
                return;
            }

            // User type "50" lists a class's resources by clsid; any other type lists a group's by
            // tgid. All three requests use restype 40 and the same response handler.
            if("50".equals(loginUserBean.getUsertype())){
                RequestParams params = new RequestParams();
                params.put("clsid",mClassId);
                params.put("folderid",mFolderId);
                params.put("restype","40");
                params.put("start",start);
                RequestSender.getClassResources(AppContext.getToken(), params, loadResourceHandle);
                return;
            }else {
                RequestParams params = new RequestParams();
                params.put("tgid",mGroupId);
                params.put("folderid",mFolderId);
                params.put("restype","40");
                params.put("start",start);
                RequestSender.getGroupResources(AppContext.getToken(), params, loadResourceHandle);
                return;
            }
        }
    };

    private AsyncHttpResponseHandler loadResourceHandle =  new AsyncHttpResponseHandler(){
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // A reply arriving after detach is dropped without calling onFinishLoading.
            if(getActivity()==null){
                return;
            }
            String response = new String(responseBody);
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("code");
                // Code 1 is success. Code 9 shows the server's "msg". Code 101 marks the stored
                // login as logged out and saves it. Any other code shows a generic error. Every
                // branch ends the load with onFinishLoading.
                if(code==1){
                    // Kept for the paging guard in onLoadMoreItems.
                    itemcount = jsonObject.getInt("itemcount");
                    // Only an empty first page shows the bundled empty-tips page; an empty later
                    // page goes through the else branch instead.
                    if(itemcount==0&&start==0){
                        tipsView.loadUrl("file:///android_asset/resource/res_tips_empty.html");
                        listView.setEmptyView(tipsView);
                        listView.onFinishLoading(false, null);
                    }else {
                        List<PdfBean> newItems = new ArrayList<PdfBean>();
                        JSONObject jo = jsonObject.getJSONObject("data");
                        // Folders are optional and go before resources. Each folder row gets the
                        // current class id for user type 50, or the group id otherwise. It also
                        // gets type 1, the value the Handler treats as a folder.
                        if(jo.has("folder")){
                            JSONArray folders = jo.getJSONArray("folder");
                            if(folders.length()>0) {
                                for (int i = 0; i < folders.length(); i++) {
                                    JSONObject folderJson = (JSONObject) folders.get(i);
                                    PdfBean folderBean = new PdfBean();
                                    if("50".equals(loginUserBean.getUsertype())){
                                        folderBean.setClsid(mClassId);
                                    }else {
                                        folderBean.setTgid(mGroupId);
                                    }

                                    folderBean.setFolderid(folderJson.getInt("folderid"));
                                    folderBean.setTitle(folderJson.getString("foldername"));
                                    folderBean.setType(1);
                                    newItems.add(folderBean);
                                }
                            }
                        }

                        // The "resource" array is required; if the key is missing it throws, and
                        // the catch below ends the load.
                        JSONArray jsonArray = jo.getJSONArray("resource");
                        if(jsonArray.length()>0){
                            for(int i=0; i<jsonArray.length(); i++){
                                JSONObject jo1 = (JSONObject) jsonArray.get(i);
                                PdfBean bean = new PdfBean();
                                PdfBeanUtils.setBean(bean,jo1);
                                newItems.add(bean);
                            }
                            // Only a page with resources advances start. A page holding only
                            // folders still delivers them but ends paging.
                            listView.onFinishLoading(true, newItems);
                            start+=PAGE_SIZE;
                        }else {
                            listView.onFinishLoading(false, newItems);
                        }
                    }
                }else if(9 == code){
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
                // Any JSON parse or missing-key error ends the load with no items.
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
            // The network toast appears only for a logged-in user; the load is ended in both
            // cases.
            if(bean.isLogin()){
                AppContext.showToast(getString(R.string.network_slow));
            }
            listView.onFinishLoading(false, null);

        }
    };

}
