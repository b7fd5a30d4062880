/*
 * Shows the per-answer breakdown of one test record in an eight-column grid and can send flowers
 * to every student who answered correctly. The host must call setRecordid before the view is
 * created. That call builds the helper and loads the record and answers that initHeader and
 * initRecyclerView then read. Header buttons and the expand callback route back through
 * TestFragment.backPressed and RecyclerView scrolling.
 */
package com.lordanor.wkb.offline.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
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
import com.lordanor.wkb.view.TitleBar;

import java.util.List;
import java.util.Map;

public class TestAnswerDetailFragment extends TestFragment {

    private RecyclerView       rv;
    private TitleBar           tb;
    private TestAnswerDetailHelper testAnswerDetailHelper;
    private TestAnswerDetailAdapter adapter;
    /**
     * Filled only by setRecordid. When it is null, the header shows no right-hand action.
     */
    private TestRecord testRecordByRecordid;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_answer_detail, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        initHeader();
        initRecyclerView();
    }

    private void findView(View view) {
        rv = (RecyclerView) view.findViewById(R.id.rv);
        tb = (TitleBar) view.findViewById(R.id.tb);
    }

    private void initHeader() {
        tb.setTitle(getString(R.string.test_detail));
        // Depends on setRecordid having run before onViewCreated. Otherwise testRecordByRecordid
        // is still null here.
        if (testRecordByRecordid==null){
            tb.setRightText("");
        }else {
            tb.setRightText(getString(R.string.test_see_question));
            tb.showRightText();
            tb.setRightTextOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backPressed();
                }
            });
        }

        tb.setLeftText(getString(R.string.back));
        tb.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
        //设置标题栏左侧文字的颜色
        tb.setLeftColor(ContextCompat.getColor(getActivity(),R.color.theme2_green));
        tb.showLeftText();

    }



    /**
     * Each call replaces the helper, so every setRecordid call starts from a fresh helper.
     */
    private void initHelper() {
        testAnswerDetailHelper = new TestAnswerDetailHelper();
    }

    private void initRecyclerView() {
        // testAnswerDetailHelper exists only after setRecordid. The adapter gets the answer map
        // and record that setRecordid loaded.
        adapter = new TestAnswerDetailAdapter(testAnswerDetailHelper.getAnswerMap(), testAnswerDetailHelper.getTestRecord(),-1);
        adapter.setOnExpandStateChangeListener(new TestAnswerDetailAdapter.OnExpandStateChangeListener() {
            @Override
            public void onChildItemClick(View v, TestAnswer answer) {

            }

            @Override
            public void onExpand(int position, int count) {
                // Scrolls to the last child row of the expanded section, so the newly revealed
                // items come into view.
                rv.smoothScrollToPosition(position + count);
            }

            @Override
            public void onHeaderSendFlowerClick() {
                sendFlower();
            }
        });
        rv.setAdapter(adapter);
//        8格布局
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 8);
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemViewType = adapter.getItemViewType(position);
                // 类型 0、2、3 占满一行
                if (itemViewType==0
                        ||itemViewType==2
                        ||itemViewType==3){
                    return 8;
                }
                return 1;
            }
        });
        rv.setLayoutManager(glm);
    }

    private void sendFlower() {
        // The helper is null when setRecordid was never called, and the record is null when the
        // lookup found nothing. In both cases nothing happens.
        if (testAnswerDetailHelper==null){return;}
        TestRecord testRecord = testAnswerDetailHelper.getTestRecord();
        if (testRecord==null){return;}
        int clsid = testRecord.getClsid();
        Map<String, List<TestAnswer>> answerMap = testAnswerDetailHelper.getAnswerMap();
        List<TeachQuestion> teachQuestions = TeachQuestionDaoHelper.getInstance().queryByQuestionId(testRecord.getQuestid());
        if (teachQuestions==null||teachQuestions.size()==0){return;}
        // Answers are grouped under keys of the form "r." followed by the option text. Prefixing
        // the question's correct option this way selects the group of students who answered
        // correctly.
        String correctType ="r."+teachQuestions.get(0).getCorrect();//真实答案的类型
        List<TestAnswer> testAnswers = answerMap.get(correctType);
        if (testAnswers==null||testAnswers.size()==0){
            BaseApplication.showToast(getString(R.string.no_correct_person));
            return;
        }
        // Collects the user ids of every correct answerer so that one sendFlowerOperation call
        // covers all of them.
        int[] id =  new int[testAnswers.size()];
        for (int i =0;i<testAnswers.size();i++){
            id[i] = testAnswers.get(i).getUserid();
        }
        TeachOperationDaoHelper.getInstance().sendFlowerOperation(id,clsid,0);

        //弹窗
        QuickScoreSuccessDialog quickScoreSuccessDialog = QuickScoreSuccessDialog.newInStance
                (getString(R.string.answer_correct), 1);

        // Uses the child fragment manager so the dialog is tied to this fragment's lifecycle.
        quickScoreSuccessDialog.show(getChildFragmentManager(),"QuickScoreSuccessDialog");
    }


    /**
     * 根据答题的id展示具体情况
     */
    public void setRecordid(long recordid) {
        // Loads the answers, the record and the data from the same record id into the new helper,
        // before the view reads them.
        initHelper();
       testAnswerDetailHelper.getLocalTestAnswerByRecordId(recordid);
       testRecordByRecordid = testAnswerDetailHelper.getTestRecordByRecordid(recordid);
        testAnswerDetailHelper.getDataByRecordId(recordid);
    }
}
