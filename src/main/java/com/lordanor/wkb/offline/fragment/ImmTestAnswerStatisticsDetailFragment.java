/*
 * Shows the answer statistics for one in-class instant test question in an 8-column grid, and lets
 * the teacher send flowers to every student who answered correctly. The host must call
 * setQuestIndexAndType and setRecordid before the view is created. onViewCreated builds the
 * adapter from the helper's answer map and test record, and it uses immTestAnswerDetailHelper
 * without a null check. The adapter's callbacks lead back into this class: expanding a group
 * scrolls the grid, tapping a student opens the single-student detail screen, and the header's
 * flower button runs sendFlower.
 */
package com.lordanor.wkb.offline.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.ImmTestQuestion;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.bean.TestAnswer;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.db.dao.ImmTestQuestionDaoHelper;
import com.lordanor.wkb.db.dao.TeachOperationDaoHelper;
import com.lordanor.wkb.offline.adapter.TestAnswerDetailAdapter;
import com.lordanor.wkb.offline.dialog.QuickScoreSuccessDialog;
import com.lordanor.wkb.offline.helper.ImmTestAnswerDetailHelper;
import com.lordanor.wkb.offline.ui.ImmTestSingleStudentAnswerDetail;

import java.util.List;
import java.util.Map;

/**
 * 课堂即时测试的结果详情统计
 */
public class ImmTestAnswerStatisticsDetailFragment extends Fragment {
    private RecyclerView rv;
    private ImmTestAnswerDetailHelper immTestAnswerDetailHelper;
    private TestAnswerDetailAdapter adapter;
    /**
     * The question index, type and count are copied into the adapter when it is built, so they
     * must be set first.
     */
    private int index;
    private String questType;
    /**
     * A count of 1 turns off the single-student detail screen when a student is tapped.
     */
    private int count;

    private void findView(View view) {
        rv = view.findViewById(R.id.rv);
    }

    /**
     * Creates the helper only on the first call. On later calls it keeps the first instance, so a
     * different question passed in is ignored.
     */
    private void initHelper(TeachQuestion q) {
        if (immTestAnswerDetailHelper == null)
            immTestAnswerDetailHelper = new ImmTestAnswerDetailHelper(q);
    }

    private void initRecyclerView() {
        adapter = new TestAnswerDetailAdapter(immTestAnswerDetailHelper.getAnswerMap(), immTestAnswerDetailHelper.getTestRecord(), index, questType);
        adapter.setOnExpandStateChangeListener(new TestAnswerDetailAdapter.OnExpandStateChangeListener() {
            @Override
            public void onExpand(int position, int size) {
                // Scrolls to the last child of the group that was opened. For example, a header at
                // 3 with 5 children (rows 4 to 8) scrolls to 3 + 5 = 8.
                rv.smoothScrollToPosition(position + size);
            }

            @Override
            public void onChildItemClick(View v, TestAnswer answer) {
                // With a single count, tapping a student does nothing.
                if (count == 1) return;
                Intent intent = new Intent(getActivity(), ImmTestSingleStudentAnswerDetail.class);
                intent.putExtra("userid", answer.getUserid());
                intent.putExtra("username", answer.getUsername());
                intent.putExtra("paperid", answer.getPaperid());
                startActivity(intent);
            }

            @Override
            public void onHeaderSendFlowerClick() {
                sendFlower();
            }
        });
        rv.setAdapter(adapter);
        // The grid has 8 spans. Each cell-type item takes one span, so eight of them fit on a row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 8);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only view types 0, 2 and 3 take the whole row. Every other type takes one cell.
                int type = adapter.getItemViewType(position);
                // view types 0, 2 and 3 fill the whole row
                if (type == 0 || type == 2
                        || type == 3)
                    return 8;
                return 1;
            }
        });
        rv.setLayoutManager(gridLayoutManager);
    }

    public static ImmTestAnswerStatisticsDetailFragment newInstance() {
        ImmTestAnswerStatisticsDetailFragment fragment = new ImmTestAnswerStatisticsDetailFragment();
        return fragment;
    }

    /**
     * Returns without doing anything if there is no helper, no record, or no stored question for
     * the record.
     */
    private void sendFlower() {
        if (immTestAnswerDetailHelper == null)
            return;
        TestRecord record = immTestAnswerDetailHelper.getTestRecord();
        if (record == null) return;
        int clazzId = record.getClsid();
        Map<String, List<TestAnswer>> answerMap = immTestAnswerDetailHelper.getAnswerMap();
        // The question id is turned into a string for the local database lookup.
        ImmTestQuestion question = ImmTestQuestionDaoHelper.getInstance().
                queryByQuestionId(record.getQuestid() + "");
        if (question == null) return;
//        当前正确答案的key
        List<TestAnswer> correctAnswers = answerMap.get("r." + question.getCorrect());
        // If nobody answered correctly, the teacher sees a toast and no flower is recorded.
        if (correctAnswers == null || correctAnswers.size() == 0) {
            BaseApplication.showToast(getString(R.string.no_correct_person));
            return;
        }
        // Collects the user ids in the list's order so that one call covers every correct student.
        int[] to = new int[correctAnswers.size()];
        for (int i = 0; i < correctAnswers.size(); i++)
            to[i] = correctAnswers.get(i).getUserid();

        // Records a single flower operation for every correct student in the record's class.
        TeachOperationDaoHelper.getInstance().sendFlowerOperation(to, clazzId, 0);
        QuickScoreSuccessDialog.newInStance(getString(R.string.answer_correct), 1)
                .show(getChildFragmentManager(), "QuickScoreSuccessDialog");
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with a null parent, so the layout parameters of the root in the
        // XML are not applied.
        return inflater.inflate(R.layout.fragment_tested_answer_detail, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        findView(view);
        initRecyclerView();
    }

    /**
     * Call this before the view is created. The adapter reads these values only when onViewCreated
     * builds it.
     */
    public void setQuestIndexAndType(int index, String questType, int count) {
        this.questType = questType;
        this.index = index;
        this.count = count;
    }

    /**
     * Builds the helper if needed, then loads the answers stored locally for the record, and then
     * loads the record data, in that order.
     */
    public void setRecordid(long recordId, TeachQuestion question) {
        initHelper(question);
        immTestAnswerDetailHelper.getLocalTestAnswerByRecordId(recordId);
        immTestAnswerDetailHelper.getDataByRecordId(recordId);
    }

}
