/*
 * Shows a paged list of audio entries for the logged-in user's classes or groups, and then the
 * folders and resources inside one of them. refresh resets paging and installs initialLoader,
 * which asks for classes when the user type is "50" and for groups otherwise. The class and group
 * handlers turn the reply into rows. When the group reply holds exactly one group, its tgid is
 * stored and moreLoader takes over, fetching resource pages that resourceHandler turns into folder
 * and resource rows. Every handler shares offset, totalCount and the list view, and ends a load by
 * calling onFinishLoading.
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
 * 班级音频视图
 */
public class AudioClassFragment extends BaseFragment {

    private View rootView;
    private PagingListView listView;
    private AudioRemoteAdapter adapter;
    private WebView emptyView;
    /**
     * Holds the itemcount from the last resource reply; moreLoader checks it together with offset
     * to decide whether to stop paging.
     */
    private int totalCount;
    /**
     * Sent as clsid in resource requests and stored on folder rows when the user type is "50".
     */
    private int classId;
    /**
     * Set from the only group when the group reply has exactly one entry; sent as tgid in resource
     * requests and stored on folder rows for other user types.
     */
    private int groupId;
    private LoginUserBean loginUser;
    /**
     * Start index sent with the next request. It grows by 20 after each page handed to the list,
     * and resetPaging puts it back to 0.
     */
    private int offset = 0;

    /**
     * Empties the adapter, lets the list ask for items again and rewinds offset, so the next load
     * starts from the first page. It uses listView and adapter, so onCreateView must create both
     * before calling it.
     */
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
        // This cached user is read by moreLoader and resourceHandler for the user type.
        // initialLoader and the failure handlers fetch the current bean from BaseApplication
        // instead.
        loginUser = BaseApplication.getLoginUserBean();
        resetPaging();
        return rootView;
    }

    /**
     * Loads the class or group list. Paging is reset first, so initialLoader requests the list
     * again from offset 0.
     */
    public void refresh() {
        resetPaging();
        // initialLoader only sends a request while offset is 0, and the reset above guarantees
        // that.
        listView.setPagingableListener(initialLoader);
        listView.requestFocus();
    }

    /**
     * Handles the group list reply: a single group leads straight into its resources, while
     * several groups become rows.
     */
    private AsyncHttpResponseHandler groupHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A detached fragment cannot call getString or touch the list safely, so the reply is
            // dropped.
            if (getActivity() == null) {
                return;
            }
            // The slow-network toast appears only while the stored user is still logged in, but
            // loading ends either way.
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
                // Code 1 means success; codes 101 and 9, and any other code, are handled in the
                // branches below.
                if (code == 1) {
                    List<AudioBean> list = new ArrayList<AudioBean>();
                    JSONArray data = json.getJSONArray("data");

                    if(data.length() == 0){
                        emptyView.loadUrl("file:///android_asset/resource/res_tips_empty.html");
                        listView.setEmptyView(emptyView);
                    }

                    // With exactly one group, no group row is shown. Loading ends, the group's
                    // tgid is kept, paging is reset and moreLoader is installed, so the next load
                    // fetches that group's resources from offset 0.
                    if(data.length() == 1){
                        listView.onFinishLoading(false,null);
                        JSONObject obj = (JSONObject) data.get(0);
                        groupId = obj.getInt("tgid");
                        resetPaging();
                        listView.setPagingableListener(moreLoader);
                        listView.requestFocus();
                    } else {
                        // Each group becomes a row of type 2 carrying its tgid and its groupname
                        // as title.
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = (JSONObject) data.get(i);
                            AudioBean bean = new AudioBean();
                            bean.setTgid(obj.getInt("tgid"));
                            bean.setTitle(obj.getString("groupname"));
                            bean.setType(2);
                            list.add(bean);
                        }
                        listView.onFinishLoading(true, list);
                        // offset moves on by 20 whatever the number of rows added.
                        offset += 20;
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
                // Any JSON error ends loading without rows; this includes a missing key and an
                // entry that fails the JSONObject cast.
                Log.d("AudioClassFragment", e.getMessage());
                listView.onFinishLoading(false, null);
            }
        }
    };

    /**
     * Handles the class list reply. Each class becomes a row of type 3 with its clsid and
     * classname; an empty list shows the empty tips page and ends loading.
     */
    private AsyncHttpResponseHandler classHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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
                    List<AudioBean> list = new ArrayList<AudioBean>();
                    JSONArray data = json.getJSONArray("data");

                    if(data.length() == 0){
                        emptyView.loadUrl("file:///android_asset/resource/res_tips_empty.html");
                        listView.setEmptyView(emptyView);
                        listView.onFinishLoading(false, null);
                    } else {
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = (JSONObject) data.get(i);
                            AudioBean bean = new AudioBean();
                            bean.setClsid(obj.getInt("clsid"));
                            bean.setTitle(obj.getString("classname"));
                            bean.setType(3);
                            list.add(bean);
                        }
                        listView.onFinishLoading(true, list);
                        offset += 20;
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
                Log.d("AudioClassFragment", e.getMessage());
                listView.onFinishLoading(false, null);
            }
        }
    };

    /**
     * Turns one page of a class or group's content into rows, with folders (type 1) first and
     * resources (type 0) after them.
     */
    private AsyncHttpResponseHandler resourceHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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
                    JSONObject data = json.getJSONObject("data");
                    JSONArray folders = data.getJSONArray("folder");
                    JSONArray resources = data.getJSONArray("resource");

                    // itemcount is read from the top level of the reply, not from inside data.
                    totalCount = json.getInt("itemcount");

                    // Empty tips appear only on the first page with no folders and no items. It
                    // ends loading without passing anything to the list.
                    if(totalCount == 0 && offset == 0 && folders.length() == 0){
                        // display empty tips
                        emptyView.loadUrl("file:///android_asset/resource/res_tips_empty.html");
                        listView.setEmptyView(emptyView);
                        listView.onFinishLoading(false, null);
                        return;
                    }

                    List<AudioBean> list = new ArrayList<AudioBean>();

                    if(folders.length() > 0) {
                        for (int i = 0; i < folders.length(); i++) {
                            JSONObject obj = (JSONObject) folders.get(i);
                            AudioBean bean = new AudioBean();
                            // Folder rows carry clsid for user type "50" and tgid otherwise,
                            // matching the id that moreLoader sent in its request.
                            if("50".equals(loginUser.getUsertype())){
                                bean.setClsid(classId);
                            } else {
                                bean.setTgid(groupId);
                            }
                            bean.setFolderid(obj.getInt("folderid"));
                            bean.setTitle(obj.getString("foldername"));
                            bean.setType(1);
                            list.add(bean);
                        }
                        
                        // When there are folders but no resources, the folders are handed over
                        // here, and the else branch below then also ends loading with no rows.
                        if(resources.length() == 0){
                            listView.onFinishLoading(true, list);
                        }
                    }

                    // Resources are appended after any folders, so a single onFinishLoading call
                    // delivers both. For example, 3 folders and 20 resources give 23 rows and
                    // offset 20. offset grows only when resources came back.
                    if(resources.length() > 0){
                        for (int i = 0; i < resources.length(); i++) {
                            JSONObject obj = (JSONObject) resources.get(i);
                            AudioBean bean = new AudioBean();
                            bean.setGuid(obj.getString("resid"));
                            bean.setTitle(obj.getString("title"));
                            bean.setGrade(obj.getString("gradedesc"));
                            bean.setSubject(obj.getString("subjectdesc"));
                            bean.setBooklet(obj.getString("bookletdesc"));
                            bean.setPublish_date(obj.getString("addtime"));
                            bean.setHasDownload(false);
                            bean.setAuthor(obj.getString("username"));
                            bean.setType(0);
                            list.add(bean);
                        }
                        listView.onFinishLoading(true, list);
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
                Log.d("AudioClassFragment", e.getMessage());
                listView.onFinishLoading(false, null);
            }
        }
    };

    /**
     * Fetches the first list only. Once offset has moved off 0, further load calls send nothing.
     */
    private PagingListView.Pagingable initialLoader = new PagingListView.Pagingable() {

        @Override
        public void onLoadMoreItems() {
            if (offset == 0) {
                String usertype = BaseApplication.getLoginUserBean().getUsertype();
                if ("50".equals(usertype)) {
                    RequestSender.requestClasses(AppContext.getToken(), classHandler);
                } else {
                    RequestSender.requestGroups(AppContext.getToken(), groupHandler);
                }
            }
        }
    };

    /**
     * Requests the next resource page at offset. Because offset steps by 20, a totalCount below 20
     * after the first page means nothing is left. For example, with itemcount 12 the first call at
     * offset 0 fetches, offset becomes 20, and the next call ends loading without a request.
     */
    private PagingListView.Pagingable moreLoader = new PagingListView.Pagingable() {
        @Override
        public void onLoadMoreItems() {
            if(totalCount < 20 && offset > 0){
                listView.onFinishLoading(false, null);
            } else {
                if("50".equals(loginUser.getUsertype())){
                    // The class request also sends folderid 0; both requests send restype "20" and
                    // start set to offset.
                    RequestParams params = new RequestParams();
                    params.put("clsid", classId);
                    params.put("folderid", 0);
                    params.put("restype", "20");
                    params.put("start", offset);
                    RequestSender.requestFolderResources(AppContext.getToken(), params, resourceHandler);
                } else {
                    RequestParams params = new RequestParams();
                    params.put("tgid", groupId);
                    params.put("restype", "20");
                    params.put("start", offset);
                    RequestSender.requestGroupResources(AppContext.getToken(),params,resourceHandler);
                }
            }
        }
    };
}
