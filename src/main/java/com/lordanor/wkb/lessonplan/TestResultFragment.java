/*
 * Shows how students answered one question of a test record, as an 8-column grid of answers
 * grouped under headers. The host must call setRecordid and setQuestIndexAndType before the view
 * is created. setRecordid creates the answer helper and loads data by record id, and onViewCreated
 * then builds the adapter from the helper's answer map and record. A header button sends a flower
 * to every student listed under the correct answer.
 */
package com.lordanor.wkb.lessonplan;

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
import com.lordanor.wkb.db.bean.LessonQuestion;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.bean.TestAnswer;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.db.dao.LessonQuestionDaoHelper;
import com.lordanor.wkb.db.dao.TeachOperationDaoHelper;
import com.lordanor.wkb.offline.adapter.TestAnswerDetailAdapter;
import com.lordanor.wkb.offline.dialog.QuickScoreSuccessDialog;
import com.lordanor.wkb.offline.helper.ImmTestAnswerDetailHelper;
import com.lordanor.wkb.offline.ui.ImmTestSingleStudentAnswerDetail;

import java.util.List;
import java.util.Map;

public class TestResultFragment extends Fragment {
    private RecyclerView                  rv;
    private TestAnswerDetailAdapter       adapter;
    /**
     * Created by the first setRecordid call; later calls reuse it and ignore their TeachQuestion.
     */
    private ImmTestAnswerDetailHelper     immTestAnswerDetailHelper;
    private String                        questType;
    /**
     * Question position in the paper, passed to the adapter.
     */
    private int                           index;
    /**
     * Number of questions in the paper; when it is 1, tapping a student opens nothing.
     */
    private int                           count;

    private void findView(View view) {
        rv = (RecyclerView) view.findViewById(R.id.rv);
    }

    private void initHelper(TeachQuestion teachQuestion) {
        if (immTestAnswerDetailHelper == null) {
            immTestAnswerDetailHelper = new ImmTestAnswerDetailHelper(teachQuestion);
        }
    }

    private void initRecyclerView() {
        // Needs immTestAnswerDetailHelper, so setRecordid must have run before onViewCreated, or
        // this throws a NullPointerException.
        adapter = new TestAnswerDetailAdapter(
                immTestAnswerDetailHelper.getAnswerMap(),
                immTestAnswerDetailHelper.getTestRecord(),
                index,
                questType);
        adapter.setOnExpandStateChangeListener(new TestAnswerDetailAdapter.OnExpandStateChangeListener() {

            @Override
            public void onExpand(int groupPosition, int childCount) {
                // Scrolls to the expanded group's last child: a group at 4 with 3 children scrolls
                // to 7.
                rv.smoothScrollToPosition(groupPosition + childCount);
            }

            @Override
            public void onChildItemClick(View itemView, TestAnswer testAnswer) {
                if (count == 1) {
                    return;
                }
                Intent intent = new Intent(getActivity(), ImmTestSingleStudentAnswerDetail.class);
                intent.putExtra("userid", testAnswer.getUserid());
                intent.putExtra("username", testAnswer.getUsername());
                intent.putExtra("paperid", testAnswer.getPaperid());
                startActivity(intent);
            }

            //送小红花
            @Override
            public void onHeaderSendFlowerClick() {
                sendFlower();
            }
        });
        rv.setAdapter(adapter);
        // Eight spans per row; getSpanSize below decides how many each item uses.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 8);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                int itemViewType = adapter.getItemViewType(position);
                // header and person rows take the full row width
                switch (itemViewType) {
                    case 0:
                    case 2:
                    case 3:
                        return 8;
                    default:
                        // Any other item type takes one span, so up to eight such cells share a
                        // row.
                        return 1;
                }
            }
        });
        rv.setLayoutManager(layoutManager);
    }

    public static TestResultFragment newInstance() {
        return new TestResultFragment();
    }

    /**
     * Picks the students listed under key "r." plus the correct answer, so a correct answer of "A"
     * uses "r.A". It returns silently when the helper, record or question is missing, and shows a
     * toast when nobody answered correctly.
     */
    private void sendFlower() {
        if (immTestAnswerDetailHelper == null)
            return;
        TestRecord testRecord = immTestAnswerDetailHelper.getTestRecord();
        if (testRecord == null)
            return;
        int clsid = testRecord.getClsid();
        Map<String, List<TestAnswer>> answerMap = immTestAnswerDetailHelper.getAnswerMap();
        // The record's questid is used as the tlid to look up the LessonQuestion.
        ImmTestQuestion immTestQuestion = translateQuestuion("" + testRecord
                .getQuestid());
        if (immTestQuestion == null)
            return;
        List<TestAnswer> mapEntry = answerMap.get("r." +
                immTestQuestion.getCorrect());

        if (mapEntry == null || mapEntry.size() == 0) {
            BaseApplication.showToast(getString(R.string.no_correct_person));
            return;
        }

        // Copies user ids in list order into the array passed to the operation helper.
        int[] userids = new int[mapEntry.size()];
        for (int i = 0; i < mapEntry.size(); i++) {
            userids[i] = mapEntry.get(i).getUserid();
        }

        // The class comes from the record and the lesson id from LessonUtil; the success dialog is
        // shown after the operation call.
        TeachOperationDaoHelper.getInstance().sendFlowerOperation(userids, clsid, 0, LessonUtil.getInstance().getLessonIdInWhiteBoard());
        QuickScoreSuccessDialog.newInStance(getString(R.string.answer_correct), 1).show(getChildFragmentManager(), "QuickScoreSuccessDialog");
    }

    private ImmTestQuestion translateQuestuion(String questid) {
        // Returns a new object with only type and correct set, or null when no LessonQuestion has
        // this tlid.
        ImmTestQuestion immTestQuestion = new ImmTestQuestion();
        LessonQuestion lessonQuestion = LessonQuestionDaoHelper.getInstance().queryByTlid(
                questid);
        if (lessonQuestion == null)
            return null;
        immTestQuestion.setType(QuestionUtil.transformType(lessonQuestion.getQuestiontype()));
        immTestQuestion.setCorrect(QuestionUtil.transformCorrect(lessonQuestion));
        return immTestQuestion;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tested_answer_detail, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        initRecyclerView();
    }

    /**
     * Values are read later in initRecyclerView, so this must be called before the view is
     * created.
     */
    public void setQuestIndexAndType(int index, String questionType, int size) {
        this.questType = questionType;
        this.index = index;
        this.count = size;
    }

    public void setRecordid(long recordid, TeachQuestion teachQuestion) {
        initHelper(teachQuestion);
        // Both loads run before onViewCreated, so initRecyclerView reads the helper's answer map
        // and record after they finish.
        immTestAnswerDetailHelper.getLocalTestAnswerByRecordId(recordid);
        immTestAnswerDetailHelper.getDataByRecordId(recordid);
    }
}
