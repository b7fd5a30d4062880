/*
 * Shows the user's own remote audio resources as a paged list of folders and items, using the
 * folder-resource endpoint with no folder or class id. onCreateView only wires the adapter and
 * clears paging state. Nothing is requested until refresh installs the load-more listener, as
 * AudioRemoteFragment does on tab selection. Each request sends offset as start, and
 * responseHandler turns the JSON reply into AudioBean rows and advances offset by 20 for each page
 * of resources.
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

public class AudioMineFragment extends BaseFragment
{
    private PagingListView listView;
    private AudioRemoteAdapter adapter;
    /**
     * Start index for the next request. It is 0 after reset and rises by 20 only for pages that
     * contain resources.
     */
    private int offset = 0;
    /**
     * Holds itemcount from the last successful reply. onLoadMoreItems compares it with 20 to stop
     * paging.
     */
    private int itemCount;
    private View rootView;
    private WebView emptyView;

    /**
     * Needs adapter and listView, so it is only valid from onCreateView onward.
     */
    private void reset()
    {
        adapter.clear();
        listView.setHasMoreItems(true);
        offset = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_audio_mine, container, false);

        listView = (PagingListView) rootView.findViewById(R.id.audio_remote_list);
        adapter = new AudioRemoteAdapter();
        // eventListener and listener are taken from BaseFragment at this point, so the host must
        // set them before the view exists.
        adapter.setDownloadListener(eventListener);
        adapter.setFolderListener(listener);
        listView.setAdapter(adapter);

        emptyView = (WebView) rootView.findViewById(R.id.audio_remote_emptyview);

        reset();

        return rootView;
    }

    /**
     * Uses listView directly, so it must not run before onCreateView. Each call installs a new
     * Pagingable and keeps offset and the rows already loaded.
     */
    public void refresh()
    {
        listView.setPagingableListener(new PagingListView.Pagingable()
        {
            @Override
            public void onLoadMoreItems()
            {
                // After the first page, a reply reporting fewer than 20 items ends paging without
                // a request. For example, itemcount 5 with offset 20 finishes here, while offset 0
                // always sends a request.
                if (itemCount < 20 && offset > 0)
                {
                    listView.onFinishLoading(false, null);
                } else
                {
                    // Only the resource type "20" and the start index are sent; no folder id is
                    // given.
                    RequestParams params = new RequestParams();
                    params.put("restype", "20");
                    params.put("start", offset);

                    RequestSender.fetchFolderResources(AppContext.getToken(), params, responseHandler);
                }
            }
        });

        listView.requestFocus();
    }

    private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler()
    {
        @Override
        public void onFailure(int code, Header[] headers, byte[] responseBody, Throwable e)
        {
            // Replies that arrive after the fragment has lost its activity are dropped.
            if (getActivity() == null)
            {
                return;
            }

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

            // The body is decoded with the platform default charset. Malformed JSON or a missing
            // key is caught below, logged, and ends loading.
            String responseString = new String(responseBody);
            try
            {
                JSONObject result = new JSONObject(responseString);
                // From here on, code holds the JSON code field, not the HTTP status.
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
                        listView.setEmptyView(AudioMineFragment.this.emptyView);
                        listView.onFinishLoading(false, null);
                        return;
                    }

                    List<AudioBean> items = new ArrayList<>();
                    if (folders.length() > 0)
                    {
                        for (int i = 0; i < folders.length(); i++)
                        {
                            JSONObject data_folder = (JSONObject) folders.get(i);
                            AudioBean folder = new AudioBean();
                            // These folders carry -1 for both class and group id, the value that
                            // makes AudioList1Fragment use the folder endpoint.
                            folder.setClsid(-1);
                            folder.setTgid(-1);
                            folder.setFolderid(data_folder.getInt("folderid"));
                            folder.setTitle(data_folder.getString("foldername"));
                            folder.setType(1);

                            items.add(folder);
                        }

                        // 没有资源文件
                        if (resources.length() == 0)
                        {
                            // A page of folders without resources is delivered here, and then the
                            // else branch below ends loading. Offset is not advanced.
                            listView.onFinishLoading(true, items);
                        }
                    }

                    if (resources.length() > 0)
                    {
                        // Resources have type 0, are marked as not downloaded, and are appended
                        // after any folders. No author field is read here.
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
                            resource.setType(0);
                            resource.setHasDownload(false);
                            items.add(resource);
                        }

                        listView.onFinishLoading(true, items);

                        // Offset moves by a fixed 20, so a page of 12 resources at offset 40 sets
                        // it to 60.
                        offset += 20;
                    } else
                    {
                        listView.onFinishLoading(false, null);
                    }
                } else if (code == 9)
                {
                    // Code 9 shows the server's msg text.
                    BaseApplication.showToast(result.getString("msg"));
                    listView.onFinishLoading(false, null);
                } else if (code == 101)
                {
                    // Code 101 clears the saved login flag and persists it before ending loading.
                    BaseApplication.showToast(getString(R.string.relogin_tip));
                    LoginUserBean bean = BaseApplication.getLoginUserBean();
                    bean.setLogin(false);
                    BaseApplication.saveLoginUserInfo(bean);
                    listView.onFinishLoading(false, null);
                } else
                {
                    // Any other code shows a generic server error and ends loading.
                    BaseApplication.showToast(getString(R.string.server_error));
                    listView.onFinishLoading(false, null);
                }
            } catch (Exception e)
            {
                Log.d("AudioMineFragment", e.getMessage());
                listView.onFinishLoading(false, null);
            }
        }
    };
}
