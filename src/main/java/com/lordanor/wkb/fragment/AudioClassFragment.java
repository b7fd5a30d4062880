/*
 * Shows a paged list of remote resources in two stages: first the user's groups, or classes when
 * the stored user type is "50", then the folders and resources of one group or class. refresh
 * installs groupRefresh as the list's load-more listener, and its replies go to loadGroupHandler
 * or loadClassHandler. When exactly one group comes back, the fragment records its id, resets
 * paging and switches the listener to resourceRefresh, which feeds loadResourceHandle. Listeners
 * and handlers share start, itemcount, mGroupId and mClassId. Messages reaching the adapter's
 * handler are forwarded to the hosting Audio activity.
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
import com.lordanor.wkb.adapter.AudioRemoteListViewAdapter;
import com.lordanor.wkb.db.bean.AudioBean;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.ui.Audio;
import com.lordanor.wkb.view.PagingListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import app.config.RequestSender;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity must be an Audio instance, because the message callback casts getActivity() to
 * Audio before each call.
 */
public class AudioClassFragment extends Fragment {
    private final String TAG = "AudioClassFragment";

    private View mBaseView;
    /**
     * Captured once in onCreateView; the resource listener and handler read its user type, while
     * groupRefresh reads the user from AppContext on every call.
     */
    private LoginUserBean loginUserBean;
    private WebView tipsView;
    private PagingListView listView;
    private AudioRemoteListViewAdapter adapter;

    /**
     * Offset step added to start after each loaded page, and the threshold resourceRefresh
     * compares itemcount against.
     */
    private final static int PAGE_SIZE = 20;
    /**
     * Offset sent as the "start" request parameter; 0 means nothing has been paged in since the
     * last clearData, which groupRefresh and the empty-list checks depend on.
     */
    private int start = 0;

    /**
     * Last "itemcount" from a successful resource reply; resourceRefresh uses it to stop asking
     * once a later page is short.
     */
    private int itemcount;
    /**
     * Set from the single returned group and sent as tgid in group resource requests; folder rows
     * of users whose type is not "50" also carry it.
     */
    private int mGroupId;
    /**
     * Sent as clsid in class resource requests and copied into folder rows when the user type is
     * "50".
     */
    private int mClassId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_audio_mine, container, false);
        // Built with the one-argument constructor, so it binds to the looper of the thread running
        // onCreateView and the callback runs there. Each message carries a Bundle with "type",
        // "id" and "title", plus "folderid" for folders.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Messages may be delivered after the fragment is detached; with no activity the
                // message is ignored instead of failing on the cast.
                if (getActivity() != null) {
                    Bundle b = msg.getData();
                    int type = b.getInt("type");
                    int id = b.getInt("id");
                    String title = b.getString("title");
                    // 1: folder, 2: group, 3: class
                    if (1 == type) {
                        // Bundle.getInt yields 0 when "folderid" is absent from the message.
                        int folderid = b.getInt("folderid");
                        ((Audio) getActivity()).showFolder(title, id, folderid);
                    }
                    if (2 == type) {
                        ((Audio) getActivity()).showGroupResource(title, id);
                    }
                    if (3 == type) {
                        ((Audio) getActivity()).showClassResource(title, id);
                    }
                }

                // Returning false lets Handler fall through to its own handleMessage, which a
                // plain Handler leaves empty, so nothing further happens.
                return false;
            }
        });
        listView = (PagingListView) mBaseView.findViewById(R.id.audio_remote_list);
        adapter = new AudioRemoteListViewAdapter(handler);
        listView.setAdapter(adapter);
        tipsView = (WebView) mBaseView.findViewById(R.id.audio_remote_emptyview);
        loginUserBean = AppContext.getLoginUserBean();

        // Leaves the adapter empty, has-more set and start at 0 before refresh installs any
        // listener.
        clearData();

        return mBaseView;
    }

    /**
     * Resets paging state; called when the view is created and again when one group's resources
     * replace the group list, so resource pages start at offset 0.
     */
    private void clearData() {
        adapter.removeAllItems();
        listView.setHasMoreItems(true);
        start = 0;
    }

    /**
     * Must follow onCreateView, which creates listView. It does not call clearData, so once a
     * group or class page has moved start past 0, groupRefresh sends no further request.
     */
    public void refresh() {
        listView.setPagingableListener(groupRefresh);
        listView.requestFocus();

    }

    //后台取分组数据
    private AsyncHttpResponseHandler loadGroupHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
            // The reply can arrive after the fragment leaves its activity; the body is then
            // dropped without touching the views.
            if (getActivity() != null) {
                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Reply codes: 1 is success, 9 carries a server message in "msg", 101 ends the
                    // session, anything else is a generic server error; every branch ends by
                    // telling the list that loading finished.
                    if (code == 1) {
                        List<AudioBean> newItems = new ArrayList<AudioBean>();
                        JSONArray groupList = jsonObject.getJSONArray("data");
                        // An empty array only sets the empty view; it then falls to the
                        // multi-group branch, which finishes with an empty list and still moves
                        // start from 0 to 20.
                        if (groupList.length() == 0) {
                            tipsView.loadUrl("file:///android_asset/resource/res_tips_empty.html");
                            listView.setEmptyView(tipsView);
                        }
                        if (groupList.length() == 1) {
                            // A single group: show its resources directly
                            listView.onFinishLoading(false, null);
                            JSONObject group = (JSONObject) groupList.get(0);
                            // mGroupId must be set before resourceRefresh is installed, because
                            // that listener sends it as tgid.
                            mGroupId = group.getInt("tgid");
                            // Empties the adapter, restores has-more and puts start back to 0 so
                            // the first resource request asks for offset 0.
                            clearData();
                            listView.setPagingableListener(resourceRefresh);
                            listView.requestFocus();
                        } else {
                            for (int i = 0; i < groupList.length(); i++) {
                                // Each group becomes a type 2 row with its tgid and groupname; for
                                // example three groups give three rows and start goes from 0 to
                                // 20, so later groupRefresh calls send nothing.
                                JSONObject group = (JSONObject) groupList.get(i);
                                AudioBean audioBean = new AudioBean();
                                audioBean.setTgid(group.getInt("tgid"));
                                audioBean.setTitle(group.getString("groupname"));
                                audioBean.setType(2);
                                newItems.add(audioBean);
                            }
                            listView.onFinishLoading(false, newItems);
                            start += PAGE_SIZE;
                        }
                    } else if (code == 9) {
                        AppContext.showToast(jsonObject.getString("msg"));
                        listView.onFinishLoading(false, null);
                    } else if (code == 101) {
                        AppContext.showToast("请重新登陆");
                        // Marks the stored user as logged out and saves it; onFailure checks this
                        // flag, so later network failures show no toast.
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
        public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, Throwable error) {
            if (getActivity() != null) {
                LoginUserBean oldLoginUserBean = AppContext.getLoginUserBean();
                // The slow-network toast shows only while the stored user is still marked logged
                // in; getString needs an attached fragment, which the activity check above
                // ensures.
                if (oldLoginUserBean.isLogin()) {
                    AppContext.showToast(getString(R.string.network_slow));
                }
                listView.onFinishLoading(false, null);
            }
        }
    };

    //后台取班级数据
    private AsyncHttpResponseHandler loadClassHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
            if (getActivity() != null) {
                String response = new String(responseBody);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 1) {
                        List<AudioBean> newItems = new ArrayList<AudioBean>();
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        // Unlike the group handler, an empty class list leaves start at 0, so the
                        // next groupRefresh call requests the list again.
                        if (dataArray.length() == 0) {
                            tipsView.loadUrl("file:///android_asset/resource/res_tips_empty.html");
                            listView.setEmptyView(tipsView);
                            listView.onFinishLoading(false, null);
                        } else {
                            // Each class becomes a type 3 row with clsid and classname; there is
                            // no single-class shortcut as there is for groups.
                            for (int i = 0; i < dataArray.length(); i++) {
                                JSONObject data = (JSONObject) dataArray.get(i);
                                AudioBean audioBean = new AudioBean();
                                audioBean.setClsid(data.getInt("clsid"));
                                audioBean.setTitle(data.getString("classname"));
                                audioBean.setType(3);
                                newItems.add(audioBean);
                            }
                            listView.onFinishLoading(false, newItems);
                            start += PAGE_SIZE;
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
        public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, Throwable error) {
            if (getActivity() != null) {
                LoginUserBean oldLoginUserBean = AppContext.getLoginUserBean();
                if (oldLoginUserBean.isLogin()) {
                    AppContext.showToast(getString(R.string.network_slow));
                }
                listView.onFinishLoading(false, null);
            }
        }
    };

    //后台取资源数据
    private AsyncHttpResponseHandler loadResourceHandle = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {

            if (getActivity() != null) {
                String response = new String(responseBody);

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");

                    if (code == 1) {
                        itemcount = jsonObject.getInt("itemcount");
                        // The empty view is used only for an empty first page; itemcount 0 at a
                        // later offset goes on to parse the body.
                        if (itemcount == 0 && start == 0) {
                            tipsView.loadUrl("file:///android_asset/resource/res_tips_empty.html");
                            listView.setEmptyView(tipsView);
                            listView.onFinishLoading(false, null);
                        } else {
                            List<AudioBean> newItems = new ArrayList<AudioBean>();
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            // "folder" is optional; each folder becomes a type 1 row tagged with
                            // mClassId for user type "50" and mGroupId otherwise, matching the
                            // request resourceRefresh sent.
                            if (dataObject.has("folder")) {
                                JSONArray dataArray1 = dataObject.getJSONArray("folder");
                                if (dataArray1.length() > 0) {
                                    for (int i = 0; i < dataArray1.length(); i++) {
                                        JSONObject data = (JSONObject) dataArray1.get(i);
                                        AudioBean audioBean = new AudioBean();
                                        if ("50".equals(loginUserBean.getUsertype())) {
                                            audioBean.setClsid(mClassId);
                                        } else {
                                            audioBean.setTgid(mGroupId);
                                        }
                                        audioBean.setFolderid(data.getInt("folderid"));
                                        audioBean.setTitle(data.getString("foldername"));
                                        audioBean.setType(1);
                                        newItems.add(audioBean);
                                    }
                                }
                            }

                            // "resource" is required; if it is missing getJSONArray throws and the
                            // catch block finishes loading.
                            JSONArray dataArray = dataObject.getJSONArray("resource");

                            if (dataArray.length() > 0) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject data = (JSONObject) dataArray.get(i);
                                    AudioBean audioBean = new AudioBean();
                                    audioBean.setGuid(data.getString("resid"));
                                    audioBean.setTitle(data.getString("title"));
                                    audioBean.setGrade(data.getString("gradedesc"));
                                    audioBean.setSubject(data.getString("subjectdesc"));
                                    audioBean.setBooklet(data.getString("bookletdesc"));
                                    audioBean.setPublish_date(data.getString("addtime"));
                                    audioBean.setHasDownload(false);
                                    audioBean.setAuthor(data.getString("username"));
                                    // Type 0 marks a resource row, which none of the message
                                    // callback's type 1 to 3 cases handles.
                                    audioBean.setType(0);
                                    newItems.add(audioBean);
                                }

                                // The first argument is true only here, when resources arrived,
                                // and start advances by one page, for example from 0 to 20.
                                listView.onFinishLoading(true, newItems);
                                start += PAGE_SIZE;
                            } else {
                                // A page with no resources still hands over any folder rows, but
                                // with false and without moving start.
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
        public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, Throwable error) {
            if (getActivity() != null) {
                LoginUserBean oldLoginUserBean = AppContext.getLoginUserBean();
                if (oldLoginUserBean.isLogin()) {
                    AppContext.showToast(getString(R.string.network_slow));
                }
                listView.onFinishLoading(false, null);
            }
        }
    };

    private PagingListView.Pagingable groupRefresh = new PagingListView.Pagingable() {
        // Sends a request only while start is 0 and reads the user type from AppContext on each
        // call; user type "50" gets the class list, anyone else the group list.
        @Override
        public void onLoadMoreItems() {
            if (start == 0) {
                if ("50".equals(AppContext.getLoginUserBean().getUsertype())) {
                    RequestSender.getClassList(AppContext.getToken(), loadClassHandler);
                } else {
                    RequestSender.getGroupList(AppContext.getToken(), loadGroupHandler);
                }
            }
        }
    };

    private PagingListView.Pagingable resourceRefresh = new PagingListView.Pagingable() {
        @Override
        public void onLoadMoreItems() {
            // Stops without a request once a page has loaded and the last itemcount is below
            // PAGE_SIZE; for example itemcount 13 with start 20 finishes at once, while itemcount
            // 40 with start 20 asks for offset 20. The first call always requests, since start is
            // 0.
            if (itemcount < PAGE_SIZE && start > 0) {
                listView.onFinishLoading(false, null);
            } else {
                if ("50".equals(loginUserBean.getUsertype())) {
                    // Class requests send clsid, folderid 0, restype "20" and the offset; group
                    // requests below send tgid instead and no folderid.
                    RequestParams params = new RequestParams();
                    params.put("clsid", mClassId);
                    params.put("folderid", 0);
                    params.put("restype", "20");
                    params.put("start", start);
                    RequestSender.getClassResources(AppContext.getToken(), params, loadResourceHandle);
                } else {
                    RequestParams params = new RequestParams();
                    params.put("tgid", mGroupId);
                    params.put("restype", "20");
                    params.put("start", start);
                    RequestSender.getGroupResources(AppContext.getToken(), params, loadResourceHandle);
                }
            }

        }
    };

}
