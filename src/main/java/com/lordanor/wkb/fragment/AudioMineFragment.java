/*
 * Shows an audio list loaded page by page from the general resource-list endpoint with the current
 * token. onCreateView builds the list and an adapter whose row events come back through a Handler,
 * then only clears paging state; nothing loads until refresh installs the Pagingable loader. Each
 * onLoadMoreItems call either ends paging or sends one request at offset start. loadHandle turns
 * the reply into folder and resource AudioBean rows for PagingListView.onFinishLoading. The loader
 * and handler share start and itemcount, which together decide when paging stops.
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

public class AudioMineFragment extends Fragment {
    private static final int PAGE_SIZE = 20;
    private final String TAG = "AudioRemoteFragment";
    private PagingListView listView;
    private AudioRemoteListViewAdapter adapter;
    private WebView tipsView;
    /**
     * Offset of the next page. It is 0 after clearData and raised by 20 after each reply that
     * carries resources.
     */
    private int start = 0;
    /**
     * itemcount from the latest successful reply, which the loader checks against PAGE_SIZE.
     */
    private int itemcount;

    private View mBaseView;
    /**
     * A reply may arrive after the fragment is detached, so both callbacks return at once when
     * getActivity() is null.
     */
    private AsyncHttpResponseHandler loadHandle = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (getActivity() == null) {
                return;
            }
            String response = new String(responseBody);
            try {
                JSONObject jsonObject = new JSONObject(response);
                int code = jsonObject.getInt("code");
                if (code == 1) {
                    itemcount = jsonObject.getInt("itemcount");
                    // Only an empty first page loads the asset page as the empty view.
                    if (itemcount == 0 && start == 0) {
                        tipsView.loadUrl("file:///android_asset/resource/res_tips_empty.html");
                        listView.setEmptyView(tipsView);
                        listView.onFinishLoading(false, null);
                    }else {
                        List<AudioBean> newItems = new ArrayList<>();
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        if (dataObject.has("folder")) {
                            JSONArray floderArray = dataObject.getJSONArray("folder");
                            if (floderArray.length() > 0) {
                                for (int i = 0; i < floderArray.length(); i++) {
                                    JSONObject data = (JSONObject) floderArray.get(i);
                                    AudioBean audioBean = new AudioBean();
                                    // Folder rows get -1 for both class and group id, the same
                                    // value AudioList1Fragment tests before falling back to the
                                    // plain resource list.
                                    audioBean.setClsid(-1);
                                    audioBean.setTgid(-1);
                                    audioBean.setFolderid(data.getInt("folderid"));
                                    audioBean.setTitle(data.getString("foldername"));
                                    audioBean.setType(1);
                                    newItems.add(audioBean);
                                }
                            }
                        }
                        // resource is required. A reply without it throws JSONException, the catch
                        // ends loading, and folder rows built so far are dropped.
                        JSONArray resourceArray = dataObject.getJSONArray("resource");
                        if (resourceArray.length() > 0) {
                            for (int i = 0; i < resourceArray.length(); i++) {
                                JSONObject data = (JSONObject) resourceArray.get(i);
                                AudioBean audioBean = new AudioBean();
                                audioBean.setGuid(data.getString("resid"));
                                audioBean.setTitle(data.getString("title"));
                                audioBean.setGrade(data.getString("gradedesc"));
                                audioBean.setSubject(data.getString("subjectdesc"));
                                audioBean.setBooklet(data.getString("bookletdesc"));
                                audioBean.setPublish_date(data.getString("addtime"));
                                // Type 0 marks a resource row, as type 1 marks a folder row above.
                                audioBean.setType(0);
                                audioBean.setHasDownload(false);
                                newItems.add(audioBean);
                            }
                            // Folder rows are added with the resources. An empty resource array
                            // adds only the folder rows and ends paging.
                            listView.onFinishLoading(true, newItems);
                            // Example: a first page with resources moves start from 0 to 20 for
                            // the next request.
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
            // The toast appears only for a logged-in user; loading always finishes with no more
            // items.
            if (oldLoginUserBean.isLogin()) {
                AppContext.showToast(getString(R.string.network_slow));
            }
            listView.onFinishLoading(false, null);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_audio_mine, container, false);
        // Row messages: type 1 opens a folder with its folderid, and types 2 and 3 open group or
        // class resources through the host activity. The host must be Audio, or the cast throws
        // ClassCastException.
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
        listView = (PagingListView) mBaseView.findViewById(R.id.audio_remote_list);
        adapter = new AudioRemoteListViewAdapter(handler);
        listView.setAdapter(adapter);
        tipsView = (WebView) mBaseView.findViewById(R.id.audio_remote_emptyview);
        // Resets rows, the paging flag and start, but sends nothing; the first request waits for
        // refresh.
        clearData();
        return mBaseView;
    }

    private void clearData() {
        adapter.removeAllItems();
        listView.setHasMoreItems(true);
        start = 0;
    }

    /**
     * Must run after onCreateView, because listView is used without a null check. Each call
     * installs a new loader but keeps the current rows and start.
     */
    public void refresh() {
        listView.setPagingableListener(new PagingListView.Pagingable() {

            @Override
            public void onLoadMoreItems() {
                // The first call always requests because start is 0. Later calls stop when the
                // last reply's itemcount was below PAGE_SIZE, for example itemcount 7 with start
                // 20.
                if (itemcount < PAGE_SIZE && start > 0) {
                    listView.onFinishLoading(false, null);
                } else {
                    // No class, group or folder id is sent, and restype is fixed at "20".
                    RequestParams params = new RequestParams();
                    params.put("restype", "20");
                    params.put("start", start);
                    RequestSender.getResourceList(AppContext.getToken(), params, loadHandle);
                }
            }
        });
        listView.requestFocus();
    }
}
