/*
 * Pages through resources fetched from the server for the logged-in user and shows them in a grid.
 * refresh clears the adapter, resets the offset and bumps generation before getData sends a
 * request from the current offset. Each reply goes through forGeneration, so only replies to the
 * latest refresh reach the shared result listener, which turns JSON items into ProjectBean rows,
 * appends them and advances start. Pull-to-refresh calls refresh and load-more calls getData again
 * with the advanced offset, and replies arriving while the fragment is stopped are ignored.
 */
package com.lordanor.wkb.project.fragment;

import android.os.Bundle;
import android.view.View;

import com.loopj.android.http.RequestParams;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.ProjectBean;
import com.lordanor.wkb.project.adapter.RemoteAdapter;
import com.lordanor.wkb.project.listener.RemoteOnClickListener;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;

import app.config.RequestSender;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteProject extends ProjectFragment {
    private static final int PAGE_SIZE = 20;
    /**
     * Offset of the next page; equals the number of items added since the last refresh.
     */
    private int start = 0;
    /**
     * Incremented on each refresh, so replies to requests sent before it are dropped.
     */
    private int generation = 0;
    private RemoteAdapter mLocalAdapter;

    /**
     * Shared handler for every reply; forGeneration filters out stale replies before they get
     * here.
     */
    private ResponseHandler.ResultListener result = new ResponseHandler.ResultListener() {
        @Override
        public void onResult(JSONObject result)  {
            // Replies after onStop are dropped without touching the view.
            if (onstop) {
                return;
            }

            /**
             * 返回数据格式：
             {
             “itemcount”: ”100”, //item总数
             “data”：
             {
             “resource”：
             [
             {
             ”title”:”资源标题”,
             ”createtime”:”创建时间”,
             ”thumbnail”:”缩略图”,
             ”resid”:”资源ID”,
             ”restype”:”资源类型”
             },
             ]
             }
             }
             */

            try {
                // A missing itemcount, data or resource throws JSONException, which lands in the
                // catch below.
                int count = result.getInt("itemcount");
                JSONObject data = result.getJSONObject("data");
                JSONArray resource = data.getJSONArray("resource");

                List<ProjectBean> list = new ArrayList<>();
                for (int i = 0; i < resource.length(); i++) {
                    JSONObject json = (JSONObject) resource.get(i);

                    ProjectBean bean = new ProjectBean();
                    bean.setTitle(json.getString("title"));
                    bean.setCreate_date(json.getString("createtime"));
                    bean.setThumbnail(json.getString("thumbnail"));
                    bean.setGuid(json.getString("resid"));

                    String type;
                    // The item type is derived from restype: outside international builds 65 and
                    // 66 map to 02 and anything else to 01; international builds always use 60.
                    if (!DeviceUtils.isInternational()) {
                        String restype = json.getString("restype");
                        if ("65".equals(restype) || "66".equals(restype)) {
                            type = "02";
                        } else {
                            type = "01";
                        }
                    } else {
                        type = "60";
                    }
                    bean.setType(type);
                    list.add(bean);
                }

                // An empty page ends paging by disabling load-more; the list is left as is, so an
                // empty first page after refresh shows nothing because setRefresh already cleared
                // it.
                if (list.size() == 0) {
                    //加载完毕之后，设置成没有加载更多
                    recyclerView.setPushRefreshEnable(false);
                    recyclerView.setPullLoadMoreCompleted();
                    return;
                }

                // Only the first page of a refresh clears the adapter, and only once that page has
                // items.
                if (start == 0) {
                    //只有在刷新的时候，并且数据量大于0的时候，才清除列表
                    mLocalAdapter.clearData();
                }

                mLocalAdapter.addAllData(list);
                start += list.size();
                // Example with itemcount 45: the first page of 20 makes start 20, equal to the
                // page size, so the second page is fetched at once; it makes start 40, so has-more
                // is turned on; a load-more bringing 5 reaches 45 and turns it off.
                if (start < count) {
                    if (start == list.size()) {
                        //首次加载，继续加载新数据
                        getData();
                        return;
                    } else {
                        recyclerView.setHasMore(true);
                    }
                } else {
                    recyclerView.setHasMore(false);
                }
                //加载完毕
                recyclerView.setPullLoadMoreCompleted();
            } catch (JSONException e) {
                // The digit appended to the failure message tells which path failed: 1 for a
                // non-JSON reply, 2 for an error, 3 for a parse failure.
                BaseApplication.showToast(getString(R.string.lesson_preparation_load_fail) + 3);
                e.printStackTrace();
                recyclerView.setPullLoadMoreCompleted();
            }
        }

        @Override
        public void onError() {
            if (onstop) {
                return;
            }

            BaseApplication.showToast(getString(R.string.lesson_preparation_load_fail) + 2);
            recyclerView.setPullLoadMoreCompleted();
        }

        @Override
        public void onResult(String result) {
            if (onstop) {
                return;
            }

            BaseApplication.showToast(getString(R.string.lesson_preparation_load_fail) + 1);
            recyclerView.setPullLoadMoreCompleted();
        }
    };

    /**
     * Wraps the shared listener with the generation current when the request is sent; if refresh
     * has bumped generation since, all three callbacks do nothing, so a slow earlier reply cannot
     * mix into the new list.
     */
    private ResponseHandler.ResultListener forGeneration(final int gen) {
        return new ResponseHandler.ResultListener() {
            @Override
            public void onResult(JSONObject json) {
                if (gen == generation) {
                    result.onResult(json);
                }
            }

            @Override
            public void onError() {
                if (gen == generation) {
                    result.onError();
                }
            }

            @Override
            public void onResult(String text) {
                if (gen == generation) {
                    result.onResult(text);
                }
            }
        };
    }

    /*获取网络项目*/
    private void getData() {
        // Portrait and landscape ask for different restype pairs, international builds ask only
        // for 60, and both paths send start as the offset.
        if (!DeviceUtils.isInternational()) {
            RequestParams params = new RequestParams();
            JSONArray array = new JSONArray();

            //根据不同的模式获取不同的数据
            if (DeviceUtils.isPortrait()) {
                array.put("61");
                array.put("66");
            } else {
                array.put("60");
                array.put("65");
            }

            params.put("restype", array);
            params.put("start", start);

            String sysToken = AppContext.getToken();
            if (sysToken != null) {
                RequestSender.requestResources(sysToken, params, new ResponseHandler().setResultListener(forGeneration(generation)));
                return;
            }
        } else {
            RequestParams params = new RequestParams();
            params.put("restype", "60");
            params.put("start", start);

            String sysToken = AppContext.getToken();
            if (sysToken != null) {
                RequestSender.requestInternationalResources(sysToken, params, new ResponseHandler().setResultListener(forGeneration(generation)));
                return;
            }
        }

        // Reached only when there is no token: the user is asked to log in and the loading
        // indicator is stopped.
        BaseApplication.showToastShort(getString(R.string.see_lesson_preparation_after_login));
        recyclerView.setPullLoadMoreCompleted();
    }

    private void initView() {
        recyclerView.setRefreshing(true);
        // Unlike LocalProject, the column count here comes from getGridLayout, not from
        // AppContext.
        recyclerView.setGridLayout(getGridLayout());
        mLocalAdapter = new RemoteAdapter();
        mLocalAdapter.setOnClickListener(new RemoteOnClickListener(getActivity(), new RemoteOnClickListener.Callback() {
            @Override
            public void callback(int option) {
                // Any option reported by the click listener reloads from the first page.
                refresh();
            }
        }));
        recyclerView.setAdapter(mLocalAdapter);
        recyclerView.setOnPullLoadMoreListener(new PullLoadMoreListener());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        refresh();
    }

    private void setRefresh() {
        mLocalAdapter.clearData();
        start = 0;
        // Bumping generation here invalidates every request still in flight.
        generation++;
        // Re-enables load-more, which an empty page turns off.
        recyclerView.setPushRefreshEnable(true);
    }

    public void refresh() {
        setRefresh();
        getData();
    }

    private class PullLoadMoreListener implements PullLoadMoreRecyclerView.PullLoadMoreListener {
        @Override
        public void onRefresh() {
            refresh();
        }

        @Override
        public void onLoadMore() {
            getData();
        }
    }
}
