/*
 * Shows the classes or teaching groups of the signed-in user, then pages through one class's or
 * group's folders and resources. refresh() installs groupRefresh, which asks for the class list
 * when usertype is "50" and the group list otherwise. loadClassHandler and loadGroupHandler turn
 * the reply into rows. A reply with exactly one group switches the list to resourceRefresh, which
 * pages resources through loadResourceHandle. The fields start, itemcount, mGroupId and mClassId
 * are shared by these callbacks and decide what the next onLoadMoreItems call requests. Taps come
 * back from the adapter as Handler messages and are forwarded to the host Resource activity.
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

public class ResourceClassFragment extends Fragment {
    private final String TAG = "ResourceClassFragment";
    private View mBaseView;
    private WebView tipsView;
    private PagingListView listView;
    private ResourceRemoteListViewAdapter adapter;
    private LoginUserBean loginUserBean;

    /**
     * start is the offset sent as the "start" parameter and grows by PAGE_SIZE after each page
     * that yields rows. A value of 0 also means nothing has been loaded yet: groupRefresh only
     * requests then, and the empty-state check in loadResourceHandle depends on it.
     */
    private static final int PAGE_SIZE = 20;
    private int start = 0;
    /**
     * Last "itemcount" value from a resource reply; resourceRefresh compares it with PAGE_SIZE to
     * decide whether to request another page.
     */
    private int itemcount;

    // 我的备课
    private int mClassId;
    // 集体备课
    private int mGroupId;

    public ResourceClassFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_resource_mine, container, false);

        // The adapter posts a message whose Bundle carries "type", "id" and "title". Type 1
        // (folder) also carries "folderid", type 2 is a group and type 3 is a class. The cast
        // requires the host activity to be a Resource, or it throws ClassCastException. Returning
        // false lets the Handler's own handleMessage run as well, which does nothing for a plain
        // Handler.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Messages that arrive after the fragment has been detached are dropped instead of
                // being routed.
                if (getActivity() != null) {

                    Bundle bundle = msg.getData();
                    int type = bundle.getInt("type");
                    int id = bundle.getInt("id");
                    String title = bundle.getString("title");

                    // 文件夹
                    if (1 == type) {
                        int folderid = bundle.getInt("folderid");
                        ((Resource) getActivity()).showFolder(title, id, folderid);
                    }

                    // 集体备课
                    if (2 == type) {
                        ((Resource) getActivity()).showGroupResource(title, id);
                    }

                    // 我的备课
                    if (3 == type) {
                        ((Resource) getActivity()).showClassResource(title, id);
                    }
                }
                return false;
            }
        });
        listView = (PagingListView) mBaseView.findViewById(R.id.resource_remote_list);
        adapter = new ResourceRemoteListViewAdapter(getActivity(), handler);
        listView.setAdapter(adapter);
        tipsView = (WebView) mBaseView.findViewById(R.id.resource_remote_emptyview);

        // The login bean is read once here. The usertype checks in resourceRefresh and in the
        // folder rows use this copy, while groupRefresh reads AppContext again on each call.
        loginUserBean = AppContext.getLoginUserBean();
        // Gives the first load an empty adapter, paging turned on, and offset 0.
        clearData();
        return mBaseView;
    }

    /**
     * Resets the list for a fresh load. It runs only at view creation and when the group list is
     * replaced by a single group's resources; refresh() does not call it.
     */
    private void clearData() {
        adapter.removeAllItems();
        listView.setHasMoreItems(true);
        start = 0;
    }

    /**
     * 我的班级集体备课
     */
    private AsyncHttpResponseHandler loadGroupHandler = new AsyncHttpResponseHandler() {
        // Handles the group list reply. A single group is opened directly, and any other count is
        // listed as rows.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Responses can arrive after the fragment is detached, so they are only processed
            // while it is attached to an activity.
            if (getActivity() != null) {
                // The bytes are decoded with the platform default charset.
                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Codes handled the same way in every handler: 1 is success, 9 shows the
                    // server's "msg", 101 ends the stored session, and anything else shows a
                    // generic server error toast.
                    int code = jsonObject.getInt("code");

                    //　成功
                    if (code == 1) {
                        List<PdfBean> newItems = new ArrayList<>();
                        JSONArray groupList = jsonObject.getJSONArray("data");

                        // An empty array shows the empty-state page. Because its length is not 1,
                        // it then also takes the else branch below: the loop adds nothing, and
                        // start still becomes 20, so groupRefresh will not ask again.
                        if (groupList.length() == 0) {
                            tipsView.loadUrl("file:///android_asset/resource/res_tips_empty.html");
                            listView.setEmptyView(tipsView);
                        }

                        // 如果只有一个小组，直接显示该小组资源
                        if (groupList.length() == 1) {
                            // With one group, this load ends without rows and the tgid is kept in
                            // mGroupId. clearData puts start back to 0 before resourceRefresh
                            // takes over, so the first resource request uses offset 0 and the
                            // empty check can apply.
                            listView.onFinishLoading(false, null);
                            JSONObject group = (JSONObject) groupList.get(0);
                            mGroupId = group.getInt("tgid");
                            clearData();
                            listView.setPagingableListener(resourceRefresh);
                            listView.requestFocus();
                        } else {
                            // Each group becomes a type 2 row carrying its tgid. Tapping it
                            // reaches the handler's type 2 branch and calls showGroupResource.
                            for (int i = 0; i < groupList.length(); i++) {
                                JSONObject group = (JSONObject) groupList.get(i);
                                PdfBean pdfBean = new PdfBean();
                                pdfBean.setTgid(group.getInt("tgid"));
                                pdfBean.setTitle(group.getString("groupname"));
                                pdfBean.setType(2);
                                newItems.add(pdfBean);
                            }

                            listView.onFinishLoading(false, newItems);
                            // Moving start past 0 stops groupRefresh from fetching the list again,
                            // because it only requests at start 0.
                            start = start + PAGE_SIZE;
                        }

                    } else if (code == 9) {
                        AppContext.showToast(jsonObject.getString("msg"));
                        listView.onFinishLoading(false, null);
                    } else if (code == 101) {
                        AppContext.showToast("请重新登陆");
                        // Marks the stored login as logged out. After this, onFailure in these
                        // handlers skips the network toast because isLogin() is false.
                        LoginUserBean loginUserBean = AppContext.getLoginUserBean();
                        loginUserBean.setLogin(false);
                        AppContext.saveLoginUserInfo(loginUserBean);
                        listView.onFinishLoading(false, null);
                    } else {
                        AppContext.showToast("服务器出错了");
                        listView.onFinishLoading(false, null);
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON, or lacks an expected key, ends up here. The
                    // list is still told that loading has finished.
                    Log.d(TAG, e.getMessage());
                    listView.onFinishLoading(false, null);
                }
            }
        }

        // Shows the slow-network toast only while the stored login says the user is signed in. It
        // always ends the loading state, so the list does not stay in loading.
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
     * 我的班级我的备课
     */
    private AsyncHttpResponseHandler loadClassHandler = new AsyncHttpResponseHandler() {
        // Handles the class list reply. Unlike the group handler it has no single-item shortcut:
        // every class becomes a row, and an empty array shows the empty-state page without
        // advancing start.
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (getActivity() != null) {
                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");

                    //　成功
                    if (code == 1) {
                        List<PdfBean> newItems = new ArrayList<>();
                        JSONArray groupList = jsonObject.getJSONArray("data");

                        if (groupList.length() == 0) {
                            tipsView.loadUrl("file:///android_asset/resource/res_tips_empty.html");
                            listView.setEmptyView(tipsView);
                            listView.onFinishLoading(false, null);
                        } else {
                            // Each class becomes a type 3 row carrying its clsid. Tapping it
                            // reaches the handler's type 3 branch and calls showClassResource.
                            for (int i = 0; i < groupList.length(); i++) {
                                JSONObject group = (JSONObject) groupList.get(i);
                                PdfBean pdfBean = new PdfBean();
                                pdfBean.setClsid(group.getInt("clsid"));
                                pdfBean.setTitle(group.getString("classname"));
                                pdfBean.setType(3);
                                newItems.add(pdfBean);
                            }

                            listView.onFinishLoading(false, newItems);
                            start = start + PAGE_SIZE;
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
     * Shared by both the class and the group resource requests from resourceRefresh. One page can
     * hold folder rows and resource rows.
     */
    private AsyncHttpResponseHandler loadResourceHandle = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            if (getActivity() != null) {
                // 加载完毕
                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        // Stored for resourceRefresh, which uses it to decide whether to request
                        // the next page.
                        itemcount = jsonObject.getInt("itemcount");
                        // The empty-state page is shown only when nothing has been loaded yet. An
                        // itemcount of 0 on a later page falls through to the parsing below.
                        if (itemcount == 0 && start == 0) {
                            tipsView.loadUrl("file:///android_asset/resource/res_tips_empty.html");
                            listView.setEmptyView(tipsView);
                            listView.onFinishLoading(false, null);
                        } else {
                            List<PdfBean> newItems = new ArrayList<>();
                            JSONObject dataObject = jsonObject.getJSONObject("data");

                            // 将文件夹的信息添加进新集合
                            if (dataObject.has("folder")) {
                                // Folders become type 1 rows. Each gets mClassId for usertype "50"
                                // and mGroupId otherwise, so a tapped folder knows its owner. The
                                // handler then passes id and folderid to showFolder.
                                JSONArray folderArray = dataObject.getJSONArray("folder");
                                if (folderArray.length() > 0) {
                                    for (int i = 0; i < folderArray.length(); i++) {
                                        JSONObject data = (JSONObject) folderArray.get(i);
                                        PdfBean pdfBean = new PdfBean();
                                        if ("50".equals(loginUserBean.getUsertype())) {
                                            pdfBean.setClsid(mClassId);
                                        } else {
                                            pdfBean.setTgid(mGroupId);
                                        }
                                        pdfBean.setFolderid(data.getInt("folderid"));
                                        pdfBean.setTitle(data.getString("foldername"));
                                        pdfBean.setType(1);
                                        newItems.add(pdfBean);
                                    }
                                }
                            }
                            // 将集体备课和我的备课的资源添加进新集合
                            JSONArray resourceArray = dataObject.getJSONArray("resource");
                            // Whether resources came back decides paging. With resources, the
                            // items are reported with true and start advances, for example from 0
                            // to 20. With none, the folder rows (possibly none) are still
                            // delivered but with false. A reply without a "resource" array throws
                            // and is handled by the catch.
                            if (resourceArray.length() > 0) {
                                for (int i = 0; i < resourceArray.length(); i++) {
                                    JSONObject data = (JSONObject) resourceArray.get(i);
                                    PdfBean pdfBean = new PdfBean();
                                    PdfBeanUtils.setBean(pdfBean, data);
                                    newItems.add(pdfBean);
                                }
                                listView.onFinishLoading(true, newItems);
                                start = start + PAGE_SIZE;
                            } else {
                                listView.onFinishLoading(false, newItems);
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
     * Only requests while start is 0, so the class or group list is fetched at most once until
     * something resets start. The login bean is read again on each call to choose between the
     * class list and the group list.
     */
    private PagingListView.Pagingable groupRefresh = new PagingListView.Pagingable() {
        @Override
        public void onLoadMoreItems() {
            if (start == 0) {
                LoginUserBean oldLoginUserBean = AppContext.getLoginUserBean();
                if ("50".equals(oldLoginUserBean.getUsertype())) {
                    RequestSender.getClassList(AppContext.getToken(), loadClassHandler);
                } else {
                    RequestSender.getGroupList(AppContext.getToken(), loadGroupHandler);
                }
            }
        }
    };

    /**
     * Stops paging once at least one page has loaded and the last itemcount is below PAGE_SIZE.
     * For example, with itemcount 12 and start 20, the list is finished without a request.
     * Otherwise it fetches the page at the current start offset.
     */
    private PagingListView.Pagingable resourceRefresh = new PagingListView.Pagingable() {
        @Override
        public void onLoadMoreItems() {
            if (itemcount < PAGE_SIZE && start > 0) {
                listView.onFinishLoading(false, null);
            } else {
                if ("50".equals(loginUserBean.getUsertype())) {
                    RequestParams params = new RequestParams();
                    params.put("clsid", mClassId);
                    // Only the class request sends folderid 0 and clsid. The group request below
                    // sends tgid and no folderid.
                    params.put("folderid", 0);
                    params.put("restype", "40");
                    params.put("start", start);
                    RequestSender.getClassResources(AppContext.getToken(), params, loadResourceHandle);
                } else {
                    RequestParams params = new RequestParams();
                    params.put("tgid", mGroupId);
                    params.put("restype", "40");
                    params.put("start", start);
                    RequestSender.getGroupResources(AppContext.getToken(), params, loadResourceHandle);
                }
            }
        }
    };

    /**
     * Switches paging back to the class or group list listener, including after resourceRefresh
     * has taken over. It does not reset start, so groupRefresh only sends a request if start is
     * still 0.
     */
    public void refresh() {
        listView.setPagingableListener(groupRefresh);
        listView.requestFocus();
    }
}
