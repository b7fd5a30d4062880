/*
 * Shows one level of remote audio resources as a paged list of folders and audio items, with a
 * title bar and a close button. The host sets the class, group and folder ids, the title and the
 * listeners. onCreateView wires the adapter, clears paging state and installs the load-more
 * listener through refresh. Each onLoadMoreItems call picks one of three request endpoints from
 * classId, tgId and the user type, and sends offset as the start index. responseHandler then
 * parses the JSON reply into AudioBean rows, advances offset and tells the list whether more pages
 * may follow.
 */
package com.lordanor.wkb.resources.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.lordanor.wkb.db.bean.AudioBean;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.resources.adapter.AudioRemoteAdapter;
import com.lordanor.wkb.view.PagingListView;

import app.config.RequestSender;
import app.math.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：音频资源第一层Fragment
 */
public class AudioList1Fragment extends BaseFragment
{
    /**
     * Class id used for class resources. A value of -1 here, or in tgId, switches loading to the
     * folder endpoint, which sends neither id.
     */
    private int classId;
    private int tgId;
    private int folderId;
    private String title;
    /**
     * Start index sent with the next request. reset() sets it to 0, and it rises by 20 after each
     * page that contains resources, so a page holding only folders does not move it.
     */
    private int offset = 0;
    /**
     * Holds itemcount from the most recent successful reply. Together with offset it decides in
     * onLoadMoreItems whether another request is sent.
     */
    private int itemCount;
    private PagingListView listView;
    private WebView emptyView;
    private AudioRemoteAdapter adapter;
    private LoginUserBean loginUser;
    private View rootView;
    private CloseListener closeListener;
    TextView titleView;

    /**
     * Returns paging to the first page. It needs adapter and listView, so it is only valid once
     * onCreateView has run.
     */
    private void reset()
    {
        adapter.clear();
        listView.setHasMoreItems(true);
        offset = 0;
    }

    public void setClassId(int classId)
    {
        this.classId = classId;
    }

    public void setCloseListener(CloseListener closeListener)
    {
        this.closeListener = closeListener;
    }

    /**
     * The title is kept so onCreateView can apply it if it was set earlier. Once the view exists,
     * the text is updated at once.
     */
    public void setTitle(String title)
    {
        this.title = title;
        if(titleView != null)
        {
            this.titleView.setText(title);
        }
    }

    public void setFolderId(int folderId)
    {
        this.folderId = folderId;
    }

    public void setTgId(int tgId)
    {
        this.tgId = tgId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_resource_list_1, container, false);
        listView = (PagingListView) rootView.findViewById(R.id.resource_remote_list);

        adapter = new AudioRemoteAdapter();
        // eventListener and listener come from BaseFragment and are read only here, so they must
        // be set before the view is created.
        adapter.setDownloadListener(eventListener);
        adapter.setFolderListener(listener);
        listView.setAdapter(adapter);

        emptyView = (WebView) rootView.findViewById(R.id.resource_remote_emptyview);

        // Close
        TextView close = (TextView) rootView.findViewById(R.id.list1_tbar_close);
        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // A tap on close is ignored when no CloseListener was set.
                if (closeListener != null)
                {
                    closeListener.onClick();
                }
            }
        });

        // Title
        this.titleView = (TextView) rootView.findViewById(R.id.list1_tbar_title);
        if (!StringUtils.isEmpty(title))
        {
            this.titleView.setText(title);
        }

        // The login user is captured once here. Both the request choice and the folder beans read
        // its user type later.
        loginUser = BaseApplication.getLoginUserBean();
        // reset runs before refresh so the first load starts at offset 0 with paging enabled.
        reset();

        refresh();

        return rootView;
    }

    /**
     * Does nothing before onCreateView. Requests are issued only from the Pagingable installed
     * here. Calling this again replaces that listener but keeps offset and the rows already
     * loaded.
     */
    public void refresh()
    {
        if (listView == null)
        {
            return;
        }

        listView.setPagingableListener(loadMoreListener);
        listView.requestFocus();
    }

    private PagingListView.Pagingable loadMoreListener = new PagingListView.Pagingable()
    {
        @Override
        public void onLoadMoreItems()
        {
            // Stops without a request once a page was loaded and the last reply reported fewer
            // than 20 items. With itemcount 13 and offset 20 the list ends here, while itemcount
            // 20 sends another request with start 20. The first page (offset 0) is always
            // requested.
            if (itemCount < 20 && offset > 0)
            {
                listView.onFinishLoading(false, null);
            } else if (classId == -1 || tgId == -1)
            // 我的资源
            {
                // Folder listing, used when either id is -1. It sends only folderid, resource type
                // "20" and the start index.
                RequestParams params = new RequestParams();
                params.put("folderid", folderId);
                params.put("restype", "20");
                params.put("start", offset);

                RequestSender.fetchFolderResources(AppContext.getToken(), params, responseHandler);
            } else
            {
                // Users of type "50" page by class id, and any other type pages by group id. Both
                // requests also send folderid, type "20" and start.
                if ("50".equals(loginUser.getUsertype()))
                // 班级资源
                {
                    RequestParams params = new RequestParams();
                    params.put("clsid", classId);
                    params.put("folderid", folderId);
                    params.put("restype", "20");
                    params.put("start", offset);

                    RequestSender.getClassResources(AppContext.getToken(), params, responseHandler);
                } else
                // 班组资源
                {
                    RequestParams params = new RequestParams();
                    params.put("tgid", tgId);
                    params.put("folderid", folderId);
                    params.put("restype", "20");
                    params.put("start", offset);

                    RequestSender.getGroupResources(AppContext.getToken(), params, responseHandler);
                }
            }
        }
    };

    private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler()
    {
        @Override
        public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable e)
        {
            // Once the fragment has no activity, the reply is dropped without touching the list.
            if (getActivity() == null)
            {
                return;
            }

            // The network warning is shown only while the user is still marked as logged in.
            if (BaseApplication.getLoginUserBean().isLogin())
            {
                BaseApplication.showToast(getString(R.string.network_slow));
            }

            listView.onFinishLoading(false, null);
        }

        @Override
        public void onSuccess(int code, Header[] headers, byte[] responseBody)
        {
            if (getActivity() == null)
            {
                return;
            }

            // The body is decoded with the platform default charset. Any JSON error or missing key
            // below is caught at the end, where loading is ended.
            String responseString = new String(responseBody);
            try
            {
                JSONObject result = new JSONObject(responseString);
                // The HTTP status parameter is overwritten with the code field of the JSON body,
                // and that value picks the branch below.
                code = result.getInt("code");
                if (code == 1)
                {
                    JSONObject data = result.getJSONObject("data");
                    JSONArray folders = data.getJSONArray("folder");
                    JSONArray resources = data.getJSONArray("resource");

                    itemCount = result.getInt("itemcount");
                    // Only the first page can show the empty page, and this path ends loading with
                    // nothing more to load.
                    if (itemCount == 0 && offset == 0 && folders.length() == 0)
                    {
                        emptyView.loadUrl("file:///android_asset/resource/res_tips_empty.html");
                        listView.setEmptyView(AudioList1Fragment.this.emptyView);
                        listView.onFinishLoading(false, null);
                        return;
                    }

                    List<AudioBean> items = new ArrayList<>();
                    if (folders.length() > 0)
                    {
                        // Folders come first in items and have type 1. Each carries the class id
                        // for user type "50", or the group id otherwise.
                        for (int i = 0; i < folders.length(); i++)
                        {
                            JSONObject data_folder = (JSONObject) folders.get(i);
                            AudioBean folder = new AudioBean();

                            // 班级Id
                            if ("50".equals(loginUser.getUsertype()))
                            {
                                folder.setClsid(classId);
                            } else
                            {
                                folder.setTgid(tgId);
                            }

                            folder.setFolderid(data_folder.getInt("folderid"));
                            folder.setTitle(data_folder.getString("foldername"));
                            folder.setType(1);

                            items.add(folder);
                        }

                        // 没有资源文件
                        if (resources.length() == 0)
                        {
                            // With folders but no resources, the folders are delivered here as a
                            // page that may have more. The else branch below then also ends
                            // loading with no further items, and offset stays unchanged.
                            listView.onFinishLoading(true, items);
                        }
                    }

                    if (resources.length() > 0)
                    {
                        // Resources have type 0 and start as not downloaded. When folders are
                        // present, resources are appended after them in the same page.
                        for (int i = 0; i < resources.length(); i++)
                        {
                            JSONObject data_res = (JSONObject) resources.get(i);
                            AudioBean resource = new AudioBean();
                            resource.setGuid(data_res.getString("resid"));
                            resource.setTitle(data_res.getString("title"));
                            resource.setGrade(data_res.getString("gradedesc"));
                            resource.setSubject(data_res.getString("subjectdesc"));
                            resource.setBooklet(data_res.getString("bookletdesc"));
                            resource.setPublish_date(data_res.getString("addtime"));
                            resource.setHasDownload(false);
                            resource.setAuthor(data_res.getString("username"));
                            resource.setType(0);
                            items.add(resource);
                        }

                        listView.onFinishLoading(true, items);

                        // Offset moves by a fixed 20 whatever the page size, so a reply with 7
                        // resources at offset 0 still sets offset to 20.
                        offset += 20;
                    } else
                    {
                        listView.onFinishLoading(false, null);
                    }
                } else if (code == 9)
                {
                    // For code 9, the server's own msg text is shown.
                    BaseApplication.showToast(result.getString("msg"));
                    listView.onFinishLoading(false, null);
                } else if (code == 101)
                {
                    // Besides the toast, code 101 marks the stored login as logged out and saves
                    // it.
                    BaseApplication.showToast(getString(R.string.relogin_tip));
                    LoginUserBean bean = BaseApplication.getLoginUserBean();
                    bean.setLogin(false);
                    BaseApplication.saveLoginUserInfo(bean);
                    listView.onFinishLoading(false, null);
                } else
                {
                    // Any other code shows a generic server error.
                    BaseApplication.showToast(getString(R.string.server_error));
                    listView.onFinishLoading(false, null);
                }
            } catch (Exception e)
            {
                Log.d("AudioList1Fragment", e.getMessage());
                listView.onFinishLoading(false, null);
            }
        }
    };

    /**
     * Callback for the close button in the title bar.
     */
    public interface CloseListener
    {
        void onClick();
    }
}
