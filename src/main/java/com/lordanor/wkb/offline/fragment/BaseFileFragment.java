/*
 * Shows a paged list of folders and questions from the server in a pull-to-refresh recycler view.
 * Subclasses supply the adapter, the request type and the action for a tapped folder.
 * onViewCreated finds the list view and wires the adapter and pull listener, then loads at once
 * only if needAutoLoad allows it. Each getData call sends the offset start together with the
 * keyword and kind id stored by setParams or update. A response appends parsed Folder and Question
 * items and moves start forward; a refresh clears the adapter and sets start back to 0 first.
 */
package com.lordanor.wkb.offline.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.db.THDatabaseLoader;
import com.lordanor.wkb.entity.Question;
import com.lordanor.wkb.util.GsonUtils;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.offline.adapter.BaseFileAdapter;
import com.lordanor.wkb.offline.entity.Folder;
import com.lordanor.wkb.offline.entity.IFile;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;

import app.config.RequestSender;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件数据列表界面
 *
 */
public abstract class BaseFileFragment extends TestFragment {

    private static final String TAG = "BaseFileFragment";
    /**
     * Offset sent with every list request. setRefresh sets it to 0, and it grows only by the
     * number of questions in each response, so folders in a page do not move it.
     */
    private int start = 0;
    private PullLoadMoreRecyclerView rv;
    private BaseFileAdapter baseFileAdapter;
    /**
     * Called once from initRecyclerView; the adapter it returns is kept and later gets clearAll
     * and addAll from the paging code.
     */
    protected abstract BaseFileAdapter getBaseFileAdapter();
    /**
     * keyword and questkindid are passed unchanged to requestFileList and stay null until
     * setParams or update sets them.
     */
    private String keyword;
    private String questkindid;


    private void findView(View view) {
        rv = (PullLoadMoreRecyclerView) view.findViewById(R.id.rv);
    }

    /**
     * Uses rv, so it must run after findView.
     */
    private void initRecyclerView() {
        rv.setPullRefreshEnable(true);
        rv.setHasMore(true);
        // A grid with one span, so items appear in a single column.
        rv.setGridLayout(1);
        baseFileAdapter = getBaseFileAdapter();
        baseFileAdapter.setOnItemClickListener(new BaseFileAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, IFile iFile) {
                // 类型 0 为文件夹
                if (iFile.getFileType() == 0) {
                    intoFolder(iFile);
                }
            }
        });
        rv.setAdapter(baseFileAdapter);
        rv.setOnPullLoadMoreListener(new PullLoadMoreListener());
        // Turns the refresh indicator on before any data arrives; both the success and error
        // callbacks in getData call loadMoreComplete.
        rv.setRefreshing(true);
        // The default returns false, so the first load waits for update() or a pull-down unless a
        // subclass overrides needAutoLoad.
        if (needAutoLoad()) {
            getData();
        }
    }

    /**
     * 上拉加载监听器
     */
    private class PullLoadMoreListener implements PullLoadMoreRecyclerView.PullLoadMoreListener {

        @Override
        public void onRefresh() {
            // Clears the list and sets start to 0 before fetching, so the new first page replaces
            // the old items instead of being appended.
            setRefresh();
            getData();
        }

        @Override
        public void onLoadMore() {
            // Uses the current start, so the next page continues after what is already shown.
            getData();
        }
    }

    /**
     * 下拉加载完成
     */
    private void loadMoreComplete() {
        rv.setPullLoadMoreCompleted();
    }

    /**
     * 设置刷新
     */
    private void setRefresh() {
        baseFileAdapter.clearAll();
        start = 0;
    }

    /**
     * Sends one asynchronous page request; the callbacks below end the indicator, append the items
     * and update start and hasMore.
     */
    protected void getData() {
        RequestSender.requestFileList(
                AppContext.getToken(),
                start,
                questkindid,
                keyword,
                getRequestType(),
                new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
                    @Override
                    public void onResult(String result) {

                    }

                    @Override
                    public void onError() {
                        // On failure only the indicator ends; the list and start stay as they
                        // were.
                        loadMoreComplete();
                    }

                    @Override
                    public void onResult(JSONObject json) {
                        // The indicator ends before parsing, so a JSONException below still stops
                        // it.
                        loadMoreComplete();
                        JSONObject fileObjectArray;
                        try {
                            fileObjectArray = json.getJSONObject("data");
                            // itemcount is read from the top-level object, not from data, and is
                            // the total that start is compared against.
                            int itemCount = json.getInt("itemcount");
                            JSONArray folderArr = fileObjectArray.getJSONArray("kind");
                            JSONArray questionArr = fileObjectArray.getJSONArray("questions");
                            if (null != folderArr || null != questionArr) {
                                // Folders from kind come first, then questions, in one list that
                                // is added to the adapter in a single call.
                                List<IFile> files = new ArrayList<>();
                                if (null != folderArr) {
                                    for (int i = 0; i < folderArr.length(); i++) {
                                        Folder folder = GsonUtils.fromJson(folderArr.getString(i), Folder.class);
                                        files.add(folder);
                                    }
                                }
                                if (null != questionArr) {
                                    for (int i = 0; i < questionArr.length(); i++) {
                                        Question question = GsonUtils.fromJson(questionArr.getString(i), Question.class);
                                        files.add(question);
                                    }
                                }
                                if (null != questionArr) {
                                    // Only questions count toward the offset. For example, a page
                                    // with 3 folders and 10 questions moves start from 0 to 10.
                                    start += questionArr.length();
                                }
                                // Example: with itemcount 25, pages of 10, 10 and 5 questions take
                                // start to 10, 20 and 25; only at 25 >= 25 is hasMore set to
                                // false.
                                if (start >= itemCount) {
                                    rv.setHasMore(false);
                                } else {
                                    rv.setHasMore(true);
                                }
                                baseFileAdapter.addAll(files);
                            }
                        } catch (JSONException e) {
                            // A missing key or wrong type ends parsing here; nothing is added and
                            // start is unchanged.
                            e.printStackTrace();
                        }
                    }
                })
        );
    }

    protected boolean needAutoLoad() {
        return false;
    }

    protected abstract void intoFolder(IFile iFile);

    protected abstract String getRequestType();

    /**
     * Does nothing until onViewCreated has created the adapter. Otherwise it clears the question
     * DAO session held by THDatabaseLoader and then redraws the rows.
     */
    public void notifyDataSetChanged() {
        if (baseFileAdapter != null) {
            THDatabaseLoader.getDaoSession().clearQuestionDaoSession();
            baseFileAdapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_base_file, null);
        Log.i(TAG, "onCreateView");
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG, "onViewCreated");
        // findView must come first because initRecyclerView uses rv.
        findView(view);
        initRecyclerView();
    }

    /**
     * 设置参数
     */
    protected void setParams(String keyword, String questkindid) {
        this.keyword = keyword;
        this.questkindid = questkindid;
    }

    /**
     * 更新重置
     */
    public void update(String keyword, String questkindid) {
        setParams(keyword, questkindid);
        setRefresh();
        getData();
    }
}
