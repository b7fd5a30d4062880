/*
 * Shows one paged list of audio folders and resources for a class, a group or a plain folder, with
 * a title bar and a close button. onCreateView builds the list and an adapter whose row events
 * come back through a Handler, resets paging and installs the Pagingable loader. Each
 * onLoadMoreItems call either ends paging or sends one request at offset start. loadResourceHandle
 * turns the reply into AudioBean rows, hands them to PagingListView.onFinishLoading and advances
 * start. The fields start and itemcount are shared by the loader and the response handler, and
 * together they decide when paging stops.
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
import com.lordanor.wkb.adapter.AudioRemoteListViewAdapter;
import com.lordanor.wkb.db.bean.AudioBean;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.ui.Audio;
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

public class AudioList1Fragment extends Fragment {
    /**
     * Threshold for the stop test in onLoadMoreItems: after the first page, a reply whose
     * itemcount is below it ends paging.
     */
    private static final int PAGE_SIZE = 20;
    private final String TAG = "ResourceList1Fragment";
    private PagingListView listView;
    private AudioRemoteListViewAdapter adapter;
    private WebView tipsView;
    private LoginUserBean loginUserBean;
    /**
     * Offset sent as the start parameter. It is 0 for the first page, reset by clearData, and
     * raised by 20 after each reply that carries resources.
     */
    private int start = 0;
    /**
     * itemcount from the latest successful reply; onLoadMoreItems reads it to decide whether to
     * request another page.
     */
    private int itemcount;
    private View mBaseView;

    /**
     * mClassId and mGroupId pick the endpoint. When both differ from -1, the class or group
     * endpoint is used; otherwise the plain resource list is used. If never set, both stay 0 and
     * so count as set.
     */
    private int mClassId;
    private int mGroupId;
    private int mFolderId;
    private String title;
    /**
     * Optional; the close button does nothing while this is null.
     */
    private OnCloseBtnClickListener onCloseBtnClickListener;
    /**
     * A reply can arrive after the fragment has been detached, so both callbacks return at once
     * when getActivity() is null, before touching views or resources.
     */
    private AsyncHttpResponseHandler loadResourceHandle = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (getActivity() == null) {
                return;
            }
            String response = new String(responseBody);
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("code");
                // Code 1 is the only branch that adds rows. Every other outcome, parse errors
                // included, finishes loading with false and no items.
                if (code == 1) {
                    itemcount = jsonObject.getInt("itemcount");
                    // The empty view is shown only for an empty first page; an itemcount of 0 on a
                    // later page falls through to parsing.
                    if (itemcount == 0 && start == 0) {
                        tipsView.loadUrl("file:///android_asset/resource/res_tips_empty.html");
                        listView.setEmptyView(tipsView);
                        listView.onFinishLoading(false, null);
                    }else {
                        List<AudioBean> newItems = new ArrayList<>();
                        JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                        // The folder key is optional, but resource is read with getJSONArray. A
                        // reply without resource throws, lands in the catch, and loses any folder
                        // rows already built.
                        if (jsonObject1.has("folder")) {
                            JSONArray dataArray1 = jsonObject1.getJSONArray("folder");
                            if (dataArray1.length() > 0) {
                                for (int i = 0; i < dataArray1.length(); i++) {
                                    JSONObject data = (JSONObject) dataArray1.get(i);
                                    AudioBean audioBean = new AudioBean();
                                    // Folder rows carry the class id when the user type string is
                                    // "50" and the group id otherwise, the same test
                                    // onLoadMoreItems uses to pick its endpoint.
                                    if("50".equals(loginUserBean.getUsertype())) {
                                        audioBean.setClsid(mClassId);
                                    }else {
                                        audioBean.setTgid(mGroupId);
                                    }
                                    audioBean.setFolderid(data.getInt("folderid"));
                                    audioBean.setTitle(data.getString("foldername"));
                                    // Type 1 marks a folder row; resource rows below use type 0.
                                    audioBean.setType(1);
                                    newItems.add(audioBean);
                                }
                            }
                        }
                        JSONArray dataArray = jsonObject1.getJSONArray("resource");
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
                                audioBean.setType(0);
                                newItems.add(audioBean);
                            }
                            // Folder rows reach the list with the resource rows, or alone when
                            // the resource array is empty.
                            listView.onFinishLoading(true, newItems);
                            // Advanced after the rows are handed over. Example: a first reply with
                            // resources moves start from 0 to 20, so the next request asks from
                            // offset 20.
                            start += 20;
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
                // The exception message is logged, and the list is still released from its loading
                // state with no rows.
                Log.d(TAG, e.getMessage());
                listView.onFinishLoading(false, null);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            if (getActivity() == null) {
                return;
            }
            LoginUserBean oldLoginUserBean = AppContext.getLoginUserBean();
            // The slow-network toast is shown only while the saved user is logged in; loading ends
            // with no more items in either case.
            if (oldLoginUserBean.isLogin()) {
                AppContext.showToast(getString(R.string.network_slow));
            }
            listView.onFinishLoading(false, null);
        }
    };

    /**
     * Can be called before or after the view exists, because the click handler reads the field at
     * click time.
     */
    public void setOnCloseBtnClickListener(OnCloseBtnClickListener onCloseBtnClickListener) {
        this.onCloseBtnClickListener = onCloseBtnClickListener;
    }

    TextView mTitle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_resource_list_1, container, false);
        // Adapter row events arrive as Messages with a Bundle: type 1 opens a folder, 2 opens
        // group resources and 3 opens class resources. The host activity must be Audio, otherwise
        // the cast throws ClassCastException.
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (getActivity() == null) {
                    return false;
                }
                Bundle b = msg.getData();
                int type = b.getInt("type");
                int id = b.getInt("id");
                String title = b.getString("title");
                if (1 == type) {
                    // Only folder messages read folderid; id and title are read for every type.
                    int folderid = b.getInt("folderid");
                    ((Audio) getActivity()).showFolder(title, id, folderid);
                }
                if (2 == type) {
                    ((Audio) getActivity()).showGroupResource(title, id);
                }
                if (3 == type) {
                    ((Audio) getActivity()).showClassResource(title, id);
                }
                return false;
            }
        });
        listView = (PagingListView) mBaseView.findViewById(R.id.resource_remote_list);
        adapter = new AudioRemoteListViewAdapter(handler);
        listView.setAdapter(adapter);
        tipsView = (WebView) mBaseView.findViewById(R.id.resource_remote_emptyview);
        TextView closeBtn = (TextView) mBaseView.findViewById(R.id.list1_tbar_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCloseBtnClickListener != null) {
                    onCloseBtnClickListener.onClick();
                }
            }
        });
        mTitle = (TextView) mBaseView.findViewById(R.id.list1_tbar_title);
        // Applies a title set before the view existed; setTitle handles later changes.
        if (!StringUtils.isEmpty(title)) {
            mTitle.setText(title);
        }
        // Read before refresh because onLoadMoreItems branches on the user type.
        loginUserBean = AppContext.getLoginUserBean();
        // Clearing first empties the adapter, re-enables paging and zeroes start, so a recreated
        // view begins again at the first page.
        clearData();
        refresh();
        return mBaseView;
    }

    /**
     * The ids are read when onLoadMoreItems runs, so they should be set before the list first asks
     * for items.
     */
    public void setClassId(int classId) {
        mClassId = classId;
    }

    public void setGroupId(int groupId) {
        mGroupId = groupId;
    }

    public void setFolderId(int folderId) {
        mFolderId = folderId;
    }

    /**
     * Stores the title for onCreateView and updates the text at once if the view already exists.
     */
    public void setTitle(String title) {
        this.title = title;
        if(mTitle != null) {
            mTitle.setText(title);
        }
    }

    private void clearData() {
        adapter.removeAllItems();
        listView.setHasMoreItems(true);
        start = 0;
    }

    /**
     * Installs the loader and focuses the list. Requests go out only from onLoadMoreItems, which
     * PagingListView calls. The null check makes a call before onCreateView do nothing.
     */
    public void refresh() {
        if (listView != null) {
            listView.setPagingableListener(resourceRefresh);
            listView.requestFocus();
        }
    }

    private PagingListView.Pagingable resourceRefresh = new PagingListView.Pagingable() {

        @Override
        public void onLoadMoreItems() {
            // The first call always requests because start is 0. Example: a first reply with
            // itemcount 12 sets start to 20; the next call sees 12 < 20 and 20 > 0, so no request
            // is sent.
            if (itemcount < PAGE_SIZE && start > 0) {
                listView.onFinishLoading(false, null);
            } else {
                // Both ids must differ from -1 for the class or group endpoint. folderid goes with
                // every request, and restype is always "20".
                if(mClassId != -1 && mGroupId != -1) {
                    if("50".equals(loginUserBean.getUsertype())) {
                        RequestParams params = new RequestParams();
                        params.put("clsid", mClassId);
                        params.put("folderid", mFolderId);
                        params.put("restype", "20");
                        params.put("start", start);
                        RequestSender.getClassResources(AppContext.getToken(), params, loadResourceHandle);
                    }else {
                        RequestParams params = new RequestParams();
                        params.put("tgid", mGroupId);
                        params.put("folderid", mFolderId);
                        params.put("restype", "20");
                        params.put("start", start);
                        RequestSender.getGroupResources(AppContext.getToken(), params, loadResourceHandle);
                    }
                }else {
                    RequestParams params = new RequestParams();
                    params.put("folderid", mFolderId);
                    params.put("restype", "20");
                    params.put("start", start);
                    RequestSender.getResourceList(AppContext.getToken(), params, loadResourceHandle);
                }
            }
        }
    };

    /**
     * Callback for the title-bar close button.
     */
    public interface OnCloseBtnClickListener {
        void onClick();
    }
}
