/*
 * Lists the logged-in user's test history for one class, lets the user filter it by kind with a
 * radio group, and opens the matching result screen for a tapped item. Records are loaded once
 * into allHistory, and showHistory is the filtered list the adapter draws, refilled on each filter
 * change. When a TestQuestionCrop "bean" is in the intent, the screen is returning from an
 * explanation: it takes the class from the bean, goes straight to the paper or question record,
 * preselects the choose-to-test filter and passes results straight back to its caller. Whether the
 * device runs the lesson-plan version decides which of the two test radio buttons is shown.
 */
package com.lordanor.wkb.offline.ui;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Bind;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.lessonplan.TestResult;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.offline.adapter.InteractionRecordAdapter;
import com.lordanor.wkb.offline.adapter.TestHistoryAdapter;
import com.lordanor.wkb.offline.entity.HistoryBean;
import com.lordanor.wkb.offline.entity.TestQuestionCrop;
import com.lordanor.wkb.offline.helper.InteractionHistoryHelper;
import com.lordanor.wkb.offline.itemdecoration.BottomFullLineItemDecoration;
import com.lordanor.wkb.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 互动记录界面
 */

public class InteractionRecord extends BaseQuestLibrary {

    /**
     * InteractionRecord$$ViewBinder writes these fields directly, so they cannot be private.
     */
    @Bind(R.id.tb)
    TitleBar tb;
    @Bind(R.id.rv)
    RecyclerView rv;
    @Bind(R.id.rg)
    RadioGroup rg;
    @Bind(R.id.rb_choose_question_to_test)
    RadioButton chooseTest;
    @Bind(R.id.rb_lessonpack_test)
    RadioButton lessonpackTest;
    private InteractionRecordAdapter adapter;
    private static final int TYPE_ALL = 0;
    private static final int TYPE_IMM_TEST = 1;
    private static final int TYPE_CHOOSE_TO_TEST = 2;
    private static final int TYPE_LESSONPACK = 3;
    /**
     * Starts at TYPE_ALL to match the full list loaded in initRecyclerView; updateShowHistory
     * skips any type equal to it.
     */
    private int curType = TYPE_ALL;
    private int clsid;
    private InteractionHistoryHelper interactionHistoryHelper;
    private List<HistoryBean> allHistory;
    private List<HistoryBean> showHistory;
    private TestQuestionCrop bean;

    @Override
    protected int getLayoutId() {
        return R.layout.act_interaction_record;
    }

    @Override
    public void initView() {
        super.initView();
        // getIntentData comes first because it sets clsid, which initHelper uses for its query and
        // the next screens receive.
        getIntentData();
        initTitleBar();
        initHelper();
        initRecyclerView();//显示记录
        initRecordType();

        if (DeviceUtils.isLessonPlanVersion()) {
            chooseTest.setVisibility(View.GONE);
            lessonpackTest.setVisibility(View.VISIBLE);
        } else {
            chooseTest.setVisibility(View.VISIBLE);
            lessonpackTest.setVisibility(View.GONE);
        }
    }

    private void getIntentData() {
        Intent intent = getIntent();
        bean = (TestQuestionCrop) intent.getSerializableExtra("bean");
        // clsid is taken from the bean before the record screen is started, so that screen's
        // intent carries it.
        if (isFromExplainBack()) {
            clsid = bean.getClsid();
            int type = bean.getType();
            // Bean type 1 opens the paper record with the bean attached, type 2 opens the single
            // question record, and any other type opens nothing.
            if (isPaper(type)) {
                toTestedPaperRecord(bean.getPaperid(), bean);
            } else if (isSingleQuestion(type)) {
                toTestRecordQuestion(bean.getRecordId());
            }
        } else {
            clsid = intent.getIntExtra("clsid", 0);
        }
    }

    private void initHelper() {
        interactionHistoryHelper = new InteractionHistoryHelper();
        // The history is queried for the logged-in user and the class read in getIntentData.
        allHistory = interactionHistoryHelper.queryAllTestRecord(BaseApplication.getLoginUserBean().getUserid(), clsid);
        showHistory = new ArrayList<>();
    }

    private void initRecordType() {
        // This local shadows the field; updateShowHistory compares against the field, so for
        // TYPE_ALL the call returns at once and the full list loaded earlier stays on screen.
        int curType;
        if (isFromExplainBack()) {
            rg.check(R.id.rb_choose_question_to_test);
            curType = TYPE_CHOOSE_TO_TEST;
        } else {
            rg.check(R.id.rb_all);
            curType = TYPE_ALL;
        }
        updateShowHistory(curType);

        // The listener is set after the initial check, so the rg.check above does not trigger it.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int curType;
                switch (checkedId) {
                    case R.id.rb_all:
                        curType = TYPE_ALL;
                        break;
                    case R.id.rb_imm_test:
                        curType = TYPE_IMM_TEST;
                        break;
                    case R.id.rb_choose_question_to_test:
                        curType = TYPE_CHOOSE_TO_TEST;
                        break;
                    case R.id.rb_lessonpack_test:
                        curType = TYPE_LESSONPACK;
                        break;
                    default:
                        return;
                }

                updateShowHistory(curType);
            }
        });
    }

    private void initRecyclerView() {
        // Fills the shown list before the adapter exists, since updateShowHistory skips TYPE_ALL
        // while it is already the current type.
        showHistory.addAll(allHistory);
        adapter = new InteractionRecordAdapter(showHistory);//init adapter,this adapter not null
        adapter.setOnItemClickListener(new TestHistoryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, HistoryBean itemData) {
                // The item's type code picks the screen: "01" the answer detail grid, "02" the
                // single question record, "03" the tested paper record and "04" the lesson pack
                // result; an empty or unknown code opens nothing.
                String type = itemData.getType();
                if (TextUtils.isEmpty(type)) return;
                int curType = -1;
                switch (type) {
                    case "02":
                        curType = TYPE_IMM_TEST;
                        break;
                    case "01":
                        curType = TYPE_CHOOSE_TO_TEST;
                        break;
                    case "04":
                        curType = TYPE_LESSONPACK;
                        break;
                    case "03":
                        curType = TYPE_ALL;
                        break;
                }

                switch (curType) {
                    case TYPE_ALL:
                        toTestedPaperRecord(itemData.getPaperid());
                        break;
                    case TYPE_IMM_TEST:
                        toTestRecordQuestion(itemData.getRecordid());
                        break;
                    case TYPE_CHOOSE_TO_TEST:
                        // Opened with startActivity and fromdb true, so ImmTestAllDetail reads
                        // questions from the database and no result from it reaches
                        // onActivityResult here.
                        toImmTestAnswerDetail(itemData.getPaperid());
                        break;
                    case TYPE_LESSONPACK:
                        toLessonpackTest(itemData.getPaperid());
                        break;
                }
            }
        });
        rv.setAdapter(adapter);
        rv.addItemDecoration(new BottomFullLineItemDecoration());
        rv.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initTitleBar() {
        tb.showLeftIcon();
        tb.setLeftIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tb.setTitle(getString(R.string.interation_record));
    }

    /**
     * Does nothing when the type is unchanged; otherwise it rebuilds showHistory in place, and
     * because the adapter holds this same list, clearing and refilling it before
     * notifyDataSetChanged redraws the rows.
     */
    private void updateShowHistory(int curType) {
        if (this.curType == curType) return;

        this.curType = curType;

        showHistory.clear();
        if (allHistory == null || allHistory.size() == 0) {
            adapter.notifyDataSetChanged();
            return;
        }

        // Each filter keeps only entries whose type code it tests for, while TYPE_ALL copies
        // everything.
        switch (curType) {
            case TYPE_ALL:
                showHistory.addAll(allHistory);
                break;
            case TYPE_CHOOSE_TO_TEST:
                for (int i = 0; i < allHistory.size(); i++) {
                    HistoryBean historyBean = allHistory.get(i);
                    if ("02".equals(historyBean.getType())) {
                        showHistory.add(historyBean);
                    } else if ("03".equals(historyBean.getType())) {
                        showHistory.add(historyBean);
                    }
                }
                break;
            case TYPE_IMM_TEST:
                for (int i = 0; i < allHistory.size(); i++) {
                    HistoryBean historyBean = allHistory.get(i);
                    if ("01".equals(historyBean.getType())) {
                        showHistory.add(historyBean);
                    }
                }
                break;
            case TYPE_LESSONPACK:
                for (int i = 0; i < allHistory.size(); i++) {
                    HistoryBean historyBean = allHistory.get(i);
                    if ("04".equals(historyBean.getType())) {
                        showHistory.add(historyBean);
                    }
                }
                break;
        }

        adapter.notifyDataSetChanged();
    }

    private boolean isSingleQuestion(int type) {
        return type == 2;
    }

    private boolean isPaper(int type) {
        return type == 1;
    }

    // a bean in the intent means we came back from the explanation screen
    private boolean isFromExplainBack() {
        return bean != null;
    }

    private void toTestedPaperRecord(long paperid) {
        Intent intent = new Intent(this, TestedPaperRecord.class);
        intent.putExtra("paperid", paperid);
        intent.putExtra("clsid", clsid);
        // Every record screen uses request code 65522; onActivityResult checks only the result
        // code.
        startActivityForResult(intent, 65522);
    }

    private void toTestRecordQuestion(long recordId) {
        Intent intent = new Intent(this, TestRecordQuestion.class);
        intent.putExtra("recordid", recordId);
        intent.putExtra("clsid", clsid);
        startActivityForResult(intent, 65522);
    }

    private void toImmTestAnswerDetail(long paperid) {
        Intent intent = new Intent(this, ImmTestAllDetail.class);
        intent.putExtra("paperid", paperid);
        intent.putExtra("fromdb", true);
        startActivity(intent);
    }

    private void toLessonpackTest(long paperid) {
        Intent intent = new Intent(this, TestResult.class);
        intent.putExtra("paperid", paperid);
        intent.putExtra("clsid", clsid);
        startActivityForResult(intent, 65522);
    }

    /**
     * Same as the paperid overload but also forwards the bean; only the return-from-explanation
     * path calls it.
     */
    private void toTestedPaperRecord(long paperId, TestQuestionCrop bean) {
        Intent intent = new Intent(this, TestedPaperRecord.class);
        intent.putExtra("paperid", paperId);
        intent.putExtra("clsid", clsid);
        intent.putExtra("bean", bean);
        startActivityForResult(intent, 65522);
    }

    /**
     * setResult and finish
     */
    private void setResultAndFinish(final int resultCode, @Nullable final Intent data) {
        setResult(resultCode, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // pass these results on to the caller and close this screen
        if (resultCode == 405 || resultCode == 65522) {

            if (isFromExplainBack()) {
                setResultAndFinish(resultCode, data);
            } else {
                // When the screen was opened from its own list, finishing is posted through
                // getMainHandler instead of run at once.
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        setResultAndFinish(resultCode, data);
                    }
                });
            }
        }
    }
}
