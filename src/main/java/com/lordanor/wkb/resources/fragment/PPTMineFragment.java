/*
 * Shows the signed-in user's own remote resources as a paged list, fetched 20 at a time, with each
 * JSON reply turned into PdfBean rows: folders first, then files. onCreateView builds the list and
 * adapter and resets paging state, and refresh then installs the paging callback. The callback
 * sends requests whose replies go to responseHandler, and every outcome is reported back through
 * resourceList.onFinishLoading. totalCount and loadOffset are the state the callback and handler
 * share. Tapping a row returns its id and mode to the host activity and closes it.
 */
package com.lordanor.wkb.resources.fragment;

import android.content.Intent;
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
import com.lordanor.wkb.db.bean.PdfBean;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.utils.PdfBeanUtils;
import com.lordanor.wkb.offline.utils.TimeUtils;
import com.lordanor.wkb.resources.adapter.PPTLocalItem;
import com.lordanor.wkb.resources.adapter.PdfRemoteAdapter;
import com.lordanor.wkb.view.PagingListView;

import app.math.Md5Utils;
import app.config.RequestSender;
import app.config.ServerConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的远程资源
 */
public class PPTMineFragment extends BaseFragment {

    /**
     * 资源列表
     */
    private PagingListView resourceList;

    /**
     * 资源列表适配器
     */
    private PdfRemoteAdapter resourceAdapter;

    private View rootView;

    /**
     * 服务器返回的资源总数
     */
    private int totalCount;

    /**
     * Start index sent with the next request; it grows by 20 only after a reply that held at least
     * one file, and resetList sets it back to 0.
     */
    private int loadOffset = 0;

    /**
     * 从服务器加载数据响应
     */
    private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A reply can arrive after the fragment has left its activity, where getString would
            // throw, so the reply is dropped.
            if (getActivity() == null) {
                return;
            }

            // Only a logged-in user sees the network warning, but the list is told loading ended
            // either way.
            if (BaseApplication.getLoginUserBean().isLogin()) {
                BaseApplication.showToast(getString(R.string.network_slow));
            }

            // 请求结束
            resourceList.onFinishLoading(false, null);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (getActivity() == null) {
                return;
            }

            String response = new String(responseBody);
            try {
                JSONObject json = new JSONObject(response);

                // 返回状态
                int code = json.getInt("code");
                // Code 1 is success, 9 shows the server's message, 101 means the session expired,
                // and anything else is a generic server error; every branch ends in
                // onFinishLoading.
                if (code == 1) {
                    final JSONObject data = json.getJSONObject("data");
                    final JSONArray folders = data.getJSONArray("folder");
                    final JSONArray resources = data.getJSONArray("resource");
                    // The total is read from the top level of the reply, not from data, and
                    // onLoadMoreItems compares it with the page size.
                    totalCount = json.getInt("itemcount");

                    // 没有任何资源时显示使用指引
                    if (totalCount == 0 && loadOffset == 0 && folders.length() == 0 && !DeviceUtils.isStudent()) {
                        // The guide row appears only on the first page, when the server reports no
                        // files and no folders and the device is not a student device. It ends the
                        // request here without advancing loadOffset.
                        List<PdfBean> guideList = new ArrayList<>();
                        guideList.add(createGuideBean());
                        resourceList.onFinishLoading(false, guideList);
                        return;
                    }

                    List<PdfBean> pdfList = new ArrayList<>();

                    // 文件夹
                    if (folders.length() > 0) {
                        for (int index = 0; index < folders.length(); index++) {
                            JSONObject folder = (JSONObject) folders.get(index);
                            PdfBean remoteBean = new PdfBean();
                            // Folder rows carry -1 class ids and type 1. Their folderid is what
                            // separates them from file rows, which PdfBeanUtils.setBean fills in.
                            remoteBean.setClsid(-1);
                            remoteBean.setTgid(-1);
                            remoteBean.setFolderid(folder.getInt("folderid"));
                            remoteBean.setTitle(folder.getString("foldername"));
                            remoteBean.setType(1);
                            pdfList.add(remoteBean);
                        }

                        if (resources.length() == 0) { // 没有资源文件
                            resourceList.onFinishLoading(true, pdfList);
                        }
                    }

                    // 文件
                    if (resources.length() > 0) {
                        for (int index = 0; index < resources.length(); index++) {
                            JSONObject object = (JSONObject) resources.get(index);
                            PdfBean remoteBean = new PdfBean();
                            PdfBeanUtils.setBean(remoteBean, object);
                            pdfList.add(remoteBean);
                        }

                        // 设置适配器的数据
                        resourceList.onFinishLoading(true, pdfList);
                        // The offset moves by the page size, not by the rows received: a page of 7
                        // files still moves it from 0 to 20.
                        loadOffset = loadOffset + 20;
                    } else {
                        resourceList.onFinishLoading(false, null);
                    }
                } else if (code == 9) {
                    BaseApplication.showToast(json.getString("msg"));
                    resourceList.onFinishLoading(false, null);
                } else if (code == 101) {
                    // 需要重新登录
                    BaseApplication.showToast(getString(R.string.relogin_tip));

                    // The saved login state is switched off so the rest of the app sees the user
                    // as logged out.
                    LoginUserBean user = BaseApplication.getLoginUserBean();
                    user.setLogin(false);
                    BaseApplication.saveLoginUserInfo(user);

                    resourceList.onFinishLoading(false, null);
                } else {
                    BaseApplication.showToast(getString(R.string.server_error));
                    resourceList.onFinishLoading(false, null);
                }
            } catch (Exception e) {
                // A missing or mistyped JSON key lands here and ends loading without rows.
                Log.d("PPTMineFragment", e.getMessage());
                resourceList.onFinishLoading(false, null);
            }
        }
    };

    /**
     * 清空列表，并从第一页重新开始
     */
    private void resetList() {
        // Must run after the adapter exists. It loads nothing itself; requests start only once
        // refresh has installed the paging callback.
        resourceAdapter.clear();
        resourceList.setHasMoreItems(true);
        loadOffset = 0;
    }

    /**
     * Builds the usage-guide row. All its ids are -1, it is a pptx file row of type 0, its zip
     * comes from the web base URL, and its publish date is the current time.
     */
    private PdfBean createGuideBean() {
        PdfBean guideBean = new PdfBean();
        guideBean.setClsid(-1);
        guideBean.setTgid(-1);
        guideBean.setFolderid(-1);
        guideBean.setId(-1L);
        guideBean.setSuffix("pptx");
        // The guid is the MD5 of the zip's fixed address, so the guide row gets the same guid
        // every time it is built, whatever server the zip is fetched from.
        guideBean.setGuid(Md5Utils.md5("https://static1.resources.example/web/sitestatic/guide/guidance2.zip"));
        guideBean.setTitle(AppContext.getStringById(R.string.how_to_use_res));
        guideBean.setType(0);
        guideBean.setZipUrl(ServerConfig.getWebBaseUrl() + "/web/sitestatic/guide/guidance2.zip");
        guideBean.setPublish_date(TimeUtils.getStringByFormat(System.currentTimeMillis(), TimeUtils.dateFormatYMDHMS));

        return guideBean;
    }

    /**
     * 资源列表点击监听
     */
    private PPTLocalItem.PdfItemClickListener itemClickListener = new PPTLocalItem.PdfItemClickListener() {
        @Override
        public void onItemClick(PdfBean remote, int mode) {
            // The host gets result code 1010 with the row's id under "result" and the click mode
            // under "mode", and then this screen closes.
            Intent intent = new Intent();
            intent.putExtra("result", remote.getId());
            intent.putExtra("mode", mode);
            getActivity().setResult(1010, intent);
            getActivity().finish();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载Fragment的布局
        rootView = inflater.inflate(R.layout.fragment_resource_mine, container, false);

        resourceList = (PagingListView) rootView.findViewById(R.id.resource_remote_list);

        // 适配器
        resourceAdapter = new PdfRemoteAdapter();
        // listener and dataListener come from BaseFragment and are filled by setListener and
        // setDataListener, which PPTRemoteFragment calls right after creating this fragment.
        resourceAdapter.setFolderListener(this.listener);
        resourceAdapter.setPdfDownloadListener(this.dataListener);
        resourceAdapter.setItemClickListener(this.itemClickListener);
        resourceList.setAdapter(resourceAdapter);

        // 空视图
        WebView emptyView = (WebView) rootView.findViewById(R.id.resource_remote_emptyview);

        // 重新刷新资源列表
        resetList();

        return rootView;
    }

    /**
     * Needs onCreateView to have run, since resourceList is set only there. Each call replaces the
     * paging callback, and PPTRemoteFragment calls this whenever the first tab is selected.
     */
    public void refresh() {
        // 添加分页接口
        resourceList.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // Paging stops when the server reported fewer than 20 items in all and a page is
                // already loaded. With totalCount 15 and loadOffset 20 no request goes out, while
                // with totalCount 45 the request for start 20 is sent.
                if (totalCount < 20 && loadOffset > 0) {
                    resourceList.onFinishLoading(false, null);
                } else {
                    RequestParams params = new RequestParams();
                    // The resource type and start offset are sent with the app token.
                    params.put("restype", "40");
                    params.put("start", loadOffset);
                    RequestSender.getResourceList(AppContext.getToken(), params, responseHandler);
                }
            }
        });

        // 设置焦点
        resourceList.requestFocus();
    }
}
