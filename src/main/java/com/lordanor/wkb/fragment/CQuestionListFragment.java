/*
 * Loads questions from the server into a paged grid and lets the teacher pick one to publish.
 * onViewCreated computes the grid size first, then builds the list and adapter. refresh and
 * pull-to-refresh reset the offset and clear the adapter before requesting, while load-more
 * advances the offset by one page. Every request shares questionListHandler, which appends each
 * page to the adapter and ends the loading state. The title bar's right text passes the selected
 * question as JSON to the activity through change(4), and the back icon calls change(1).
 */
package com.lordanor.wkb.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.adapter.QuestionAdapter;
import com.lordanor.wkb.entity.Question;
import com.lordanor.wkb.interf.BaseFragment;
import com.lordanor.wkb.ui.ClassroomTeaching;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.utils.JsonUtils;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;
import com.lordanor.wkb.view.TitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Vector;

import app.config.RequestSender;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import wkb.core2.export.Wkb;

public class CQuestionListFragment extends BaseFragment {

    private View baseView;

    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;

    private QuestionAdapter mQuestionAdapter;

    /**
     * Offset of the next page sent with the request; it moves in steps of PAGE_SIZE and returns to
     * 0 on refresh.
     */
    private int start = 0;

    private static final int PAGE_SIZE = 20;

    public CQuestionListFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_c_questionlist, container, false);
        initTbar(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before setGridLayout below, which reads the column count this call stores in
        // AppContext.
        calcuWeikeSize();

        mPullLoadMoreRecyclerView = (PullLoadMoreRecyclerView) view.findViewById(R.id.pullLoadMoreRecyclerView);
        // The list starts in the refreshing state; the handler clears it with
        // setPullLoadMoreCompleted when a response arrives.
        mPullLoadMoreRecyclerView.setRefreshing(true);
        mPullLoadMoreRecyclerView.setGridLayout(AppContext.getWeikeColumn());
        mQuestionAdapter = new QuestionAdapter(getActivity());
        mPullLoadMoreRecyclerView.setAdapter(mQuestionAdapter);
        mPullLoadMoreRecyclerView.setOnPullLoadMoreListener(new PullLoadMoreListener());
    }

    @Override
    public void setData(String json) {

    }

    /**
     * KeyPoint：刷新.
     */
    @Override
    public void refresh() {
        // Uses the adapter and list created in onViewCreated, so refresh must not be called before
        // the view exists.
        setRefresh();
        getData();
    }

    private void getData() {
        showWait();
        RequestSender.requestFileList(AppContext.getToken(), start, null, null, null, questionListHandler);
    }

    private void setRefresh() {
        mQuestionAdapter.clearData();
        start = 0;
        // Re-enables load-more, which an earlier empty page may have switched off.
        mPullLoadMoreRecyclerView.setPushRefreshEnable(true);
    }

    private class PullLoadMoreListener implements PullLoadMoreRecyclerView.PullLoadMoreListener {

        @Override
        public void onRefresh() {
            setRefresh();
            getData();
        }

        @Override
        public void onLoadMore() {
            // The offset advances before the request, e.g. from 0 to 20 for the second page; the
            // handler steps it back if that page fails to parse.
            start = start + PAGE_SIZE;
            getData();
        }
    }

    private void initTbar(View view) {
        TitleBar mTbar = (TitleBar) view.findViewById(R.id.tbar);
        mTbar.setTitle("随堂检测");

        // KeyPoint：退出.
        mTbar.showLeftIcon();
        mTbar.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ClassroomTeaching) getActivity()).change(1);
            }
        });

        // KeyPoint：发布选中的题目.
        mTbar.showRightText();
        mTbar.setRightText("出题");
        mTbar.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 出题
                Question question = mQuestionAdapter.getSelectedQuestion();
                // Nothing happens when no question is selected.
                if(question != null) {
                    ((ClassroomTeaching) getActivity()).change(4, JsonUtils.toJson(question));
                }
            }
        });
    }

    private AsyncHttpResponseHandler questionListHandler = new AsyncHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Expects a JSON object whose "data" array holds the questions. If parsing fails, the
            // loading state ends, the offset steps back one page and the list keeps what it had.
            if (responseBody != null) {
                String response = new String(responseBody);
                Vector<Question> questions = new Vector<>();

                try {
                    // getJSONArray throws if "data" is missing or not an array, which lands in the
                    // catch below.
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject questionJson = (JSONObject) jsonArray.get(i);
                        Question question = JsonUtils.fromJson(questionJson.toString(), Question.class);
                        questions.add(question);
                    }

                    // An empty page marks the end of the list, so load-more is switched off; a
                    // non-empty page is appended after the earlier pages.
                    if(questions.size() == 0) {
                        mPullLoadMoreRecyclerView.setPushRefreshEnable(false);
                    } else {
                        mQuestionAdapter.addAllData(questions);
                    }

                    mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                    hideWait();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The guard keeps the offset from going below zero when the first page fails.
                    if (start >= PAGE_SIZE) {
                        start = start - PAGE_SIZE;
                    }
                    mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
                    hideWait();
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            mPullLoadMoreRecyclerView.setPullLoadMoreCompleted();
            hideWait();
        }
    };

    /**
     * KeyPoint：计算列表项尺寸.
     */
    private void calcuWeikeSize() {
        // Picks the largest column count, from 5 down to 1, whose card width stays at least 260
        // dp, with a smaller margin subtracted at each step. Example: a 1320 dp screen gives a
        // base of 1280. Five columns give 1280/5 - 8 = 248, which is under 260, so four columns
        // give 320 - 6 = 314. That stops the search, and the height is 314 * 3 / 4 = 235 with
        // integer division.
        int baseWidth = Wkb.getScreenWidth();
        int baseDpWidth = ScreenUtils2.pxToDp(baseWidth) - 40;
        int weikeColumn = 5;
        int weikeDpWidth = baseDpWidth / weikeColumn - 8;

        if (weikeDpWidth < 260) {
            weikeColumn = 4;
            weikeDpWidth = baseDpWidth / weikeColumn - 6;
        }

        if (weikeDpWidth < 260) {
            weikeColumn = 3;
            weikeDpWidth = baseDpWidth / weikeColumn - 4;
        }

        if (weikeDpWidth < 260) {
            weikeColumn = 2;
            weikeDpWidth = baseDpWidth / weikeColumn - 2;
        }

        // If even two columns fall under 260 dp, which happens when the base width is under 524
        // dp, a single column takes the full base width.
        if (weikeDpWidth < 260) {
            weikeColumn = 1;
            weikeDpWidth = baseDpWidth;
        }

        int weikeDpHeight = weikeDpWidth * 3 / 4;

        // Width and height are stored in pixels, converted back from dp. The column count is read
        // by onViewCreated through AppContext.getWeikeColumn.
        AppContext.setWeikeWidth(ScreenUtils2.dpToPx(weikeDpWidth));
        AppContext.setWeikeHeight(ScreenUtils2.dpToPx(weikeDpHeight));
        AppContext.setWeikeColumn(weikeColumn);
    }
}
