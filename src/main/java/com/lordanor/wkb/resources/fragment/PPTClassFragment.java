/*
 * Shows PDF resources in a paged list in two steps. refresh installs initialPager, which at offset
 * 0 asks for the user's classes when the user type is "50" and for groups otherwise; the class and
 * group handlers fill the list with selectable entries. When the group request returns exactly one
 * group, its handler takes that tgid, resets paging and switches the list to resourcePager, which
 * then fetches that group's folders and files 20 at a time through resourceCallback. All handlers
 * and pagers share pageOffset, totalCount and the class and group ids. Each response branch, apart
 * from responses that arrive after detachment, closes the list's loading state through
 * onFinishLoading.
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
import com.lordanor.wkb.db.bean.PdfBean;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.utils.PdfBeanUtils;
import com.lordanor.wkb.resources.adapter.PdfRemoteAdapter;
import com.lordanor.wkb.view.PagingListView;

import app.config.RequestSender;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PPTClassFragment extends BaseFragment {

    private PagingListView pagingList;
    private PdfRemoteAdapter resourceAdapter;
    private WebView emptyWebView;
    private int classId;
    private int groupId;
    /**
     * Item count from the last resource reply; resourcePager reads it to decide whether another
     * page is requested.
     */
    private int totalCount;
    /**
     * Index of the next item to request. It advances by 20 after each delivered page, and once it
     * is non-zero initialPager stops repeating the class or group request.
     */
    private int pageOffset = 0;
    /**
     * Captured once in onCreateView. The resource handler and resourcePager read the user type
     * from this copy, while initialPager reads the current login bean on each call.
     */
    private LoginUserBean loginUser;

    private AsyncHttpResponseHandler groupCallback = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // A response that arrives after the fragment has left its activity is dropped, because
            // the getString calls below need an attached fragment.
            if (getActivity() == null) return;
            String result = new String(responseBody);
            try {
                JSONObject resultJson = new JSONObject(result);
                // Code 1 means success with a data array. Code 9 shows the server's own msg text.
                // Code 101 marks the saved login as logged out and asks the user to log in again.
                // Any other code is reported as a server error.
                int responseCode = resultJson.getInt("code");
                if (responseCode == 1) {
                    List<PdfBean> pdfRemoteItemList = new ArrayList<>();
                    JSONArray jArray = resultJson.getJSONArray("data");
                    // An empty group list shows the empty tip page. Because its length is not 1,
                    // it also reaches the else branch below, which delivers an empty list and
                    // moves pageOffset to 20.
                    if (jArray.length() == 0) {
                        emptyWebView.loadUrl("file:///android_asset/resource/res_tips_empty.html");
                        pagingList.setEmptyView(emptyWebView);
                    }
                    // Exactly one group skips the selection step. Its tgid becomes groupId, paging
                    // is reset to offset 0 and resourcePager takes over, so the next load asks for
                    // that group's resources.
                    if (jArray.length() == 1) {
                        pagingList.onFinishLoading(false, null);
                        JSONObject classObject = (JSONObject) jArray.get(0);
                        groupId = classObject.getInt("tgid");
                        resetPaging();
                        pagingList.setPagingableListener(resourcePager);
                        pagingList.requestFocus();
                    } else {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jo_data = (JSONObject) jArray.get(i);
                            PdfBean pdfBean = new PdfBean();
                            pdfBean.setTgid(jo_data.getInt("tgid"));
                            pdfBean.setTitle(jo_data.getString("groupname"));
                            // Group entries are tagged type 2 and carry only tgid and the group
                            // name; class entries use 3 and folders use 1.
                            pdfBean.setType(2);
                            pdfRemoteItemList.add(pdfBean);
                        }

                        pagingList.onFinishLoading(true, pdfRemoteItemList);
                        // Moving the offset off 0 makes initialPager ignore later load calls, so
                        // the whole group list comes from this one response.
                        pageOffset += 20;
                    }

                } else if (responseCode == 9) {
                    BaseApplication.showToast(resultJson.getString("msg"));
                    pagingList.onFinishLoading(false, null);
                } else if (responseCode == 101) {
                    BaseApplication.showToast(getString(R.string.relogin_tip));
                    LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
                    // The login flag is cleared on the shared login bean and saved, so later
                    // onFailure calls stop showing the slow-network toast.
                    loginUserBean.setLogin(false);
                    BaseApplication.saveLoginUserInfo(loginUserBean);
                    pagingList.onFinishLoading(false, null);
                } else {
                    BaseApplication.showToast(getString(R.string.server_error));
                    pagingList.onFinishLoading(false, null);
                }
            } catch (Exception e) {
                Log.d("PPTClassFragment", e.getMessage());
                pagingList.onFinishLoading(false, null);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            if (getActivity() == null) return;
            // The slow-network toast appears only while the user is logged in; for a logged-out
            // user, loading simply stops.
            if (BaseApplication.getLoginUserBean().isLogin()) {
                BaseApplication.showToast(getString(R.string.network_slow));
            }
            pagingList.onFinishLoading(false, null);
        }
    };
    /**
     * Handles the same response codes as groupCallback, but each class becomes a type 3 entry
     * carrying clsid and class name. Unlike groups, a single class is listed rather than opened
     * directly.
     */
    private AsyncHttpResponseHandler classCallback = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (getActivity() == null) return;
            String result = new String(responseBody);
            try {
                JSONObject resultJson = new JSONObject(result);
                int responseCode = resultJson.getInt("code");
                if (responseCode == 1) {
                    List<PdfBean> pdfRemoteItemList = new ArrayList<>();
                    JSONArray jArray = resultJson.getJSONArray("data");
                    // Here an empty array ends loading with no items and leaves pageOffset at 0.
                    if (jArray.length() == 0) {
                        emptyWebView.loadUrl("file:///android_asset/resource/res_tips_empty.html");
                        pagingList.setEmptyView(emptyWebView);
                        pagingList.onFinishLoading(false, null);
                    } else {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jo_data = (JSONObject) jArray.get(i);
                            PdfBean pdfBean = new PdfBean();
                            pdfBean.setClsid(jo_data.getInt("clsid"));
                            pdfBean.setTitle(jo_data.getString("classname"));
                            pdfBean.setType(3);
                            pdfRemoteItemList.add(pdfBean);
                        }

                        pagingList.onFinishLoading(true, pdfRemoteItemList);
                        // As with groups, moving off 0 stops initialPager from sending the class
                        // request again.
                        pageOffset += 20;
                    }

                } else if (responseCode == 9) {
                    BaseApplication.showToast(resultJson.getString("msg"));
                    pagingList.onFinishLoading(false, null);
                } else if (responseCode == 101) {
                    BaseApplication.showToast(getString(R.string.relogin_tip));
                    LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
                    loginUserBean.setLogin(false);
                    BaseApplication.saveLoginUserInfo(loginUserBean);
                    pagingList.onFinishLoading(false, null);
                } else {
                    BaseApplication.showToast(getString(R.string.server_error));
                    pagingList.onFinishLoading(false, null);
                }
            } catch (Exception e) {
                Log.d("PPTClassFragment", e.getMessage());
                pagingList.onFinishLoading(false, null);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            if (getActivity() == null) return;
            if (BaseApplication.getLoginUserBean().isLogin()) {
                BaseApplication.showToast(getString(R.string.network_slow));
            }
            pagingList.onFinishLoading(false, null);
        }
    };

    private AsyncHttpResponseHandler resourceCallback = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (getActivity() == null) return;
            String result = new String(responseBody);
            try {
                JSONObject resultJson = new JSONObject(result);
                int responseCode = resultJson.getInt("code");
                if (responseCode == 1) {
                    JSONObject dataResult = resultJson.getJSONObject("data");
                    JSONArray jArray = dataResult.getJSONArray("folder");
                    JSONArray fileArray = dataResult.getJSONArray("resource");
                    // itemcount is read from the top level of the reply, next to data, not from
                    // inside it.
                    totalCount = resultJson.getInt("itemcount");
                    // Only a first page with a zero count and no folders is shown as empty. A
                    // later empty page falls through and ends loading through the no-files branch.
                    if (totalCount == 0 && pageOffset == 0 && jArray.length() == 0) {
                        emptyWebView.loadUrl("file:///android_asset/resource/res_tips_empty.html");
                        pagingList.setEmptyView(emptyWebView);
                        pagingList.onFinishLoading(false, null);
                        return;
                    }

                    List<PdfBean> pdfRemoteItemList = new ArrayList<>();
                    if (jArray.length() > 0) {
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jo_data = (JSONObject) jArray.get(i);
                            PdfBean folderBean = new PdfBean();
                            // Each folder item records its owner: the class id for user type "50"
                            // and the group id otherwise, matching the request that produced the
                            // page.
                            if ("50".equals(loginUser.getUsertype())) {
                                folderBean.setClsid(classId);
                            } else {
                                folderBean.setTgid(groupId);
                            }
                            folderBean.setFolderid(jo_data.getInt("folderid"));
                            folderBean.setTitle(jo_data.getString("foldername"));
                            folderBean.setType(1);
                            pdfRemoteItemList.add(folderBean);
                        }

                        // A page with folders but no files hands the folders over here with more
                        // items allowed. The else branch below then also calls
                        // onFinishLoading(false, null) for the same page.
                        if (fileArray.length() == 0) {
                            pagingList.onFinishLoading(true, pdfRemoteItemList);
                        }
                    }
                    // Files are appended after the folders in the same list, so a page that has
                    // both is delivered in one call. Only pages that contain files move pageOffset
                    // on by 20.
                    if (fileArray.length() > 0) {
                        for (int i = 0; i < fileArray.length(); i++) {
                            JSONObject jo_data = (JSONObject) fileArray.get(i);
                            PdfBean pdfBean = new PdfBean();
                            PdfBeanUtils.setBean(pdfBean, jo_data);
                            pdfRemoteItemList.add(pdfBean);
                        }
                        pagingList.onFinishLoading(true, pdfRemoteItemList);
                        pageOffset += 20;
                    } else {
                        pagingList.onFinishLoading(false, null);
                    }
                } else if (responseCode == 9) {
                    BaseApplication.showToast(resultJson.getString("msg"));
                    pagingList.onFinishLoading(false, null);
                } else if (responseCode == 101) {
                    BaseApplication.showToast(getString(R.string.relogin_tip));
                    LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
                    loginUserBean.setLogin(false);
                    BaseApplication.saveLoginUserInfo(loginUserBean);
                    pagingList.onFinishLoading(false, null);
                } else {
                    BaseApplication.showToast(getString(R.string.server_error));
                    pagingList.onFinishLoading(false, null);
                }
            } catch (Exception e) {
                Log.d("PPTClassFragment", e.getMessage());
                pagingList.onFinishLoading(false, null);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            if (getActivity() == null) return;
            if (BaseApplication.getLoginUserBean().isLogin()) {
                BaseApplication.showToast(getString(R.string.network_slow));
            }
            pagingList.onFinishLoading(false, null);
        }
    };

    private PagingListView.Pagingable initialPager =
            new PagingListView.Pagingable() {
                @Override
                public void onLoadMoreItems() {
                    // Only the first request is sent. After a class or group list has advanced
                    // pageOffset, further load calls do nothing.
                    if (pageOffset == 0) {
                        LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();
                        if ("50".equals(loginUserBean.getUsertype())) {
                            RequestSender.getClassList(AppContext.getToken(), classCallback);
                        } else {
                            RequestSender.getGroupList(AppContext.getToken(), groupCallback);
                        }
                    }
                }
            };


    private PagingListView.Pagingable resourcePager =
            new PagingListView.Pagingable() {
                @Override
                public void onLoadMoreItems() {
                    // Paging stops when the reported total is under 20 and a page has already
                    // loaded. For example, itemcount 7 with offset 20 after the first page ends
                    // here. With a count of 20 or more, the next request is sent.
                    if (totalCount < 20 && pageOffset > 0) {
                        pagingList.onFinishLoading(false, null);
                    } else {
                        // User type "50" asks for class resources from folderid 0; other users ask
                        // for group resources by tgid. Both requests send restype "40" and the
                        // current offset as start.
                        if ("50".equals(loginUser.getUsertype())) {
                            RequestParams params = new RequestParams();
                            params.put("clsid", classId);
                            params.put("folderid", 0);
                            params.put("restype", "40");
                            params.put("start", pageOffset);
                            RequestSender.getClassResources(AppContext.getToken(), params, resourceCallback);
                        } else {
                            RequestParams params = new RequestParams();
                            params.put("tgid", groupId);
                            params.put("restype", "40");
                            params.put("start", pageOffset);
                            RequestSender.getGroupResources(AppContext.getToken(), params, resourceCallback);
                        }
                    }
                }
            };

    /**
     * Clears the shown items, allows loading again and rewinds to offset 0. The single-group
     * branch calls this before switching pagers so that resourcePager starts at the first page.
     */
    private void resetPaging() {
        resourceAdapter.clear();
        pagingList.setHasMoreItems(true);
        pageOffset = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_resource_mine, container, false);
        pagingList = (PagingListView) rootView.findViewById(R.id.resource_remote_list);

        resourceAdapter = new PdfRemoteAdapter();
        resourceAdapter.setFolderListener(listener);
        resourceAdapter.setPdfDownloadListener(dataListener);
        pagingList.setAdapter(resourceAdapter);

        emptyWebView = (WebView) rootView.findViewById(R.id.resource_remote_emptyview);

        loginUser = BaseApplication.getLoginUserBean();
        // Paging is reset here, but no pager is installed; loading begins only after refresh sets
        // initialPager.
        resetPaging();
        return rootView;
    }

    public void refresh() {
        // Switches the list back to the class/group step. Paging is reset here, so
        // initialPager sends a request starting from offset 0.
        resetPaging();
        // initialPager replaces any resourcePager left over from an earlier single-group result.
        pagingList.setPagingableListener(initialPager);
        pagingList.requestFocus();
    }

}
