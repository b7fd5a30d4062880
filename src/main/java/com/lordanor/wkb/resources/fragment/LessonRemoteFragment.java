/*
 * Loads a server-side list of lesson plans 20 at a time into a list that supports pull-to-refresh
 * and load-more. refresh clears the adapter, resets pageOffset to 0 and requests the first page.
 * Each load-more raises pageOffset by 20 before sending its request, and endFailedLoad lowers it
 * again on failure, so the next attempt asks for the same page. Responses reach dataCallback,
 * which builds a LessonPlan from each JSON entry and adds it to the adapter, and ignores results
 * once stopped is set.
 */
package com.lordanor.wkb.resources.fragment;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.liulishuo.filedownloader.FileDownloader;
import com.loopj.android.http.RequestParams;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.LessonPlan;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.resources.adapter.LessonRemoteItem;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;
import app.config.RequestSender;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonRemoteFragment extends BaseFragment {
    private int pageOffset = 0;
    protected View rootView;
    protected PullLoadMoreRecyclerView pullListView;
    private LessonRemoteItem lessonAdapter;

    /**
     * Every failure path ends through endFailedLoad. The digit appended to the toast tells the
     * paths apart: 2 for onError, 1 for a plain string result, 3 for a JSON parse failure.
     */
    private ResponseHandler.ResultListener dataCallback = new ResponseHandler.ResultListener() {
        @Override
        public void onError() {
            if (stopped) return;
            BaseApplication.showToast(getString(R.string.lesson_preparation_load_fail) + "2");
            endFailedLoad();
        }

        @Override
        public void onResult(String msg) {
            if (stopped) return;
            BaseApplication.showToast(getString(R.string.lesson_preparation_load_fail) + "1");
            endFailedLoad();
        }

        @Override
        public void onResult(JSONObject jsonObject) {
            if (stopped) return;
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                List<LessonPlan> itemList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jo_data = (JSONObject) jsonArray.get(i);
                    LessonPlan lesson = new LessonPlan();
                    lesson.setTitle(jo_data.getString("title"));
                    lesson.setZcname("");
                    // The plan id is stored as both lppid and ttid. Fields the reply does not
                    // carry (zcname, start and end time) become empty strings, and hasDownload
                    // starts as false.
                    String lppid = jo_data.getString("lppid");
                    lesson.setLppid(lppid);
                    lesson.setTtid(lppid);
                    lesson.setClassname(jo_data.getString("classname"));
                    lesson.setGrade(jo_data.getString("grade"));
                    lesson.setSubject(jo_data.getString("subject"));
                    lesson.setBooklet(jo_data.getString("booklet"));
                    lesson.setVersion(jo_data.getString("version"));
                    lesson.setStarttime("");
                    lesson.setEndtime("");
                    lesson.setResourcenum(Integer.parseInt(jo_data.getString("resourcenum")));
                    lesson.setHasDownload(false);
                    itemList.add(lesson);
                }
                // An empty page turns load-more off, so scrolling to the end stops sending
                // requests until setRefresh turns it back on.
                if (itemList.size() == 0) {
                    pullListView.setPushRefreshEnable(false);
                } else {
                    // Offset 0 marks a first page, so its items replace what the adapter holds;
                    // later pages are appended after the existing items.
                    if (pageOffset == 0) {
                        lessonAdapter.clearData();
                    }
                    lessonAdapter.addAllData(itemList);
                }

                // This runs on success whether or not items came back, so the refresh or load-more
                // indicator always stops.
                pullListView.setPullLoadMoreCompleted();
            } catch (JSONException e) {
                BaseApplication.showToast(getString(R.string.lesson_preparation_load_fail) + "3");
                e.printStackTrace();
                endFailedLoad();
            }
        }
    };

    private void getData() {
        RequestParams params = new RequestParams();
        // start is the index of the first item wanted; with pages of 20 it takes the values 0, 20,
        // 40 and so on.
        params.put("start", pageOffset);
        String token = AppContext.getToken();
        // Without a token no request is sent. endFailedLoad still rolls back any offset a
        // load-more already raised, for example from 20 back to 0.
        if (null == token) {
            BaseApplication.showToastShort(getString(R.string.see_lesson_preparation_after_login));
            endFailedLoad();
            return;
        }
        RequestSender.getLessonPlanList(token, params, new ResponseHandler().setResultListener(dataCallback));
    }

    private void initView() {
        // The refreshing state is shown at once because onCreateView follows initView with the
        // first request.
        pullListView.setRefreshing(true);
        pullListView.setGridLayout(1);
        pullListView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        lessonAdapter = new LessonRemoteItem();
        lessonAdapter.setListener(dataListener);
        pullListView.setAdapter(lessonAdapter);
        pullListView.setOnPullLoadMoreListener(new PullRefreshListener());
    }

    private void setRefresh() {
        lessonAdapter.clearData();
        pageOffset = 0;
        pullListView.setPushRefreshEnable(true);
    }

    /**
     * Steps the offset back to the page that did not load and ends the loading indicator.
     */
    private void endFailedLoad() {
        if (pageOffset > 0) {
            pageOffset -= 20;
        }
        pullListView.setPullLoadMoreCompleted();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lesson_remote, container, false);
        pullListView = (PullLoadMoreRecyclerView) rootView.findViewById(R.id.pullLoadMoreRecyclerView);

        initView();

        refresh();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // FileDownloader.pauseAll pauses every download in that library, not only the ones this
        // fragment started.
        FileDownloader.getImpl().pauseAll();
    }

    public void refresh() {
        setRefresh();
        getData();
    }

    private class PullRefreshListener implements PullLoadMoreRecyclerView.PullLoadMoreListener {

        @Override
        public void onRefresh() {
            refresh();
        }

        @Override
        public void onLoadMore() {
            // The offset is raised before the request is sent. If the request fails, endFailedLoad
            // subtracts the 20 again: starting from 20 it drops back to 0, and the next scroll
            // asks for start=20 once more.
            pageOffset += 20;
            getData();
        }
    }
}
