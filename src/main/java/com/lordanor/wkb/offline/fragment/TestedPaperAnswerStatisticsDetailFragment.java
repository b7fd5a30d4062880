/*
 * Shows the answer statistics for one tested question in an eight-column grid. Callers call
 * setQuestIndexAndType and setRecordid before the view is created. setRecordid builds the
 * TestAnswerDetailHelper whose answer map and test record initRecyclerView passes to the adapter.
 * Adapter callbacks drive three actions: expanding scrolls the list, the header sends flowers to
 * every student listed under the correct answer, and tapping a student opens that student's detail
 * unless count is 1.
 */
package com.lordanor.wkb.offline.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.bean.TestAnswer;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.db.dao.TeachOperationDaoHelper;
import com.lordanor.wkb.db.dao.TeachQuestionDaoHelper;
import com.lordanor.wkb.offline.adapter.TestAnswerDetailAdapter;
import com.lordanor.wkb.offline.dialog.QuickScoreSuccessDialog;
import com.lordanor.wkb.offline.helper.TestAnswerDetailHelper;
import com.lordanor.wkb.offline.ui.TestSingleStudentAnswerDetail;

import java.util.List;
import java.util.Map;

public class TestedPaperAnswerStatisticsDetailFragment extends TestFragment {


    private RecyclerView rv;
    private TestAnswerDetailAdapter adapter;
    /**
     * Passed unchanged to TestAnswerDetailAdapter.
     */
    private int index;
    private String questType;
    private TestAnswerDetailHelper testAnswerDetailHelper;
    /**
     * When this equals 1, tapping a student opens nothing.
     */
    private int count;

    public static TestedPaperAnswerStatisticsDetailFragment newInstance() {
        TestedPaperAnswerStatisticsDetailFragment fragment = new TestedPaperAnswerStatisticsDetailFragment();
        return fragment;
    }

    /**
     * Only stores the values; they take effect when the view is built.
     */
    public void setQuestIndexAndType(int index, String type, int count) {
        this.questType = type;
        this.index = index;
        this.count = count;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tested_answer_detail, null);
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        findView(v);
        initRecyclerView();
    }


    private void findView(View v) {
        rv = (RecyclerView) v.findViewById(R.id.rv);
    }

    private void initRecyclerView() {
        // Reads testAnswerDetailHelper, so setRecordid must already have run; otherwise this
        // throws a NullPointerException.
        adapter = new TestAnswerDetailAdapter(testAnswerDetailHelper.getAnswerMap(), testAnswerDetailHelper.getTestRecord(), index);
        adapter.setOnExpandStateChangeListener(new TestAnswerDetailAdapter.OnExpandStateChangeListener() {
            @Override
            public void onExpand(int position, int size) {
                // Scrolls to position + size as passed by the adapter after an expand.
                rv.smoothScrollToPosition(position + size);
            }

            @Override
            public void onHeaderSendFlowerClick() {
                sendFlower();
            }

            @Override
            public void onChildItemClick(View v, TestAnswer testAnswer) {
                if (count == 1) return;
                // Opens the detail screen with the tapped answer's user id, user name and paper
                // id.
                Intent intent = new Intent(getActivity(), TestSingleStudentAnswerDetail.class);
                intent.putExtra("userid", testAnswer.getUserid());
                intent.putExtra("username", testAnswer.getUsername());
                intent.putExtra("paperid", testAnswer.getPaperid());
                startActivity(intent);
            }
        });
        rv.setAdapter(adapter);
        // View types 0, 2 and 3 span all 8 columns, so each fills a row by itself. Every other
        // type takes 1 span, fitting eight per row; ten such items fill one row of 8 and a second
        // row of 2.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 8);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (adapter.getItemViewType(position) == 0 || adapter.getItemViewType(position) == 2 || adapter.getItemViewType(position) == 3) ? 8 : 1;
            }
        });
        rv.setLayoutManager(gridLayoutManager);


    }

    /**
     * Needs a helper and a test record, and takes the correct answer from the first question
     * matching the record's question id. For a correct answer "B", the recipients are the list
     * stored in the answer map under "r.B". A missing helper, record or question ends the method
     * silently.
     */
    private void sendFlower() {
        if (testAnswerDetailHelper == null) return;
        TestRecord testRecord = testAnswerDetailHelper.getTestRecord();
        if (testRecord == null) return;
        int clsId = testRecord.getClsid();
        Map answerMap = testAnswerDetailHelper.getAnswerMap();
        List<TeachQuestion> teachQuestions = TeachQuestionDaoHelper.getInstance().queryByQuestionId(testRecord.getQuestid());
        if (teachQuestions == null || teachQuestions.size() == 0) return;
        String correctAnswer = teachQuestions.get(0).getCorrect();
        List<TestAnswer> testAnswers = (List<TestAnswer>) answerMap.get("r." + correctAnswer);
        // With nobody listed under the correct answer, only a toast is shown and no operation is
        // sent.
        if (testAnswers == null || testAnswers.size() == 0) {
            BaseApplication.showToast(getString(R.string.no_correct_person));
            return;
        }

        // User ids are copied in the order of the answer list, one slot per answer.
        int[] userids = new int[testAnswers.size()];
        for (int i = 0; i < testAnswers.size(); i++) {
            TestAnswer testAnswer = testAnswers.get(i);
            int userid = testAnswer.getUserid();
            userids[i] = userid;
        }
        // The dialog below is shown after sendFlowerOperation returns, in the same call.
        TeachOperationDaoHelper.getInstance().sendFlowerOperation(userids, clsId, 0);
        QuickScoreSuccessDialog dialog = QuickScoreSuccessDialog.newInStance(getString(R.string.answer_correct), 1);
        dialog.show(getChildFragmentManager(), "QuickScoreSuccessDialog");
    }

    /**
     * Each call replaces the helper with a new one, then asks it to load local answers and then
     * data for this record id, in that order.
     */
    public void setRecordid(long recordId) {
        initHelper();
        testAnswerDetailHelper.getLocalTestAnswerByRecordId(recordId);
        testAnswerDetailHelper.getDataByRecordId(recordId);
    }

    private void initHelper() {
        testAnswerDetailHelper = new TestAnswerDetailHelper();
    }


}
