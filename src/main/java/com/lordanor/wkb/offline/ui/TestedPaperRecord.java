/*
 * Shows the record list of one tested paper and, when launched with a type 1 bean, also opens the
 * detail for the bean's question. Paper and class ids come from the intent extras unless the bean
 * overrides them. The helper and fragments are built before showFragment uses them.
 */
package com.lordanor.wkb.offline.ui;

import android.content.Intent;

import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.offline.entity.TestQuestionCrop;
import com.lordanor.wkb.offline.fragment.TestedPaperQuestionDetailFragment;
import com.lordanor.wkb.offline.fragment.TestedPaperRecordFragment;
import com.lordanor.wkb.offline.helper.TestPaperRecordHelper;

import java.util.List;

/**
 * 已测试卷记录界面
 */

public class TestedPaperRecord extends BaseQuestLibrary {
    private TestedPaperRecordFragment testedPaperRecordFragment;
    private TestedPaperQuestionDetailFragment testedPaperQuestionDetailFragment;
    private TestPaperRecordHelper testPaperRecordHelper;

    private long paperid;
    private int clsid;
    /**
     * An optional launch entry; without it, getType gives 0 and only the record list is shown.
     */
    private TestQuestionCrop bean;

    @Override
    protected int getLayoutId() {
        return R.layout.act_tested_paper_record;
    }

    @Override
    public void initView() {
        super.initView();
        getIntentData();
        initHelper();
        initFragment();
        showFragment();

    }

    private void getIntentData() {
        Intent intent = getIntent();
        paperid = intent.getLongExtra("paperid", 0);
        clsid = intent.getIntExtra("clsid", 0);
        bean = (TestQuestionCrop) intent.getSerializableExtra("bean");
        if (isFromExplainBack()) {
            // For a type 1 bean, the bean's paper and class ids replace the plain intent extras.
            paperid = bean.getPaperid();
            clsid = bean.getClsid();
        }
    }

    private void initHelper() {
        testPaperRecordHelper = new TestPaperRecordHelper();

    }

    private boolean isFromExplainBack() {
        // Only a bean of type 1 counts, and a missing bean gives type 0.
        if (getType() == 1) {
            return true;
        }
        return false;
    }

    /**
     * 展示Fragment
     */
    private void showFragment() {
        // The record fragment receives the launch type as its mode, so a type 1 bean gives mode 1
        // and no bean gives 0.
        testedPaperRecordFragment.setParams(paperid, getType() );
        showFragment(testedPaperRecordFragment);
        if (isFromExplainBack()) {

            // Records and questions are queried by the bean's paper id, which equals paperid after
            // getIntentData, and the detail fragment opens above the list at the bean's index.
            showTestedPaperQuestDetail(bean.getIndex(), bean.getPaperid(), testPaperRecordHelper.queryRecordByPaperId(bean.getPaperid()), testPaperRecordHelper.getQuestionsInPaper(bean.getPaperid()));
        }
    }

    private int getType() {
        if (bean == null) {
            return 0;
        }
        return bean.getType();

    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        testedPaperRecordFragment = TestedPaperRecordFragment.newInstance();
        testedPaperQuestionDetailFragment = TestedPaperQuestionDetailFragment.newInstance();

    }


    @Override
    public int getClsid() {
        return clsid;
    }


    @Override
    public void showTestedPaperQuestDetail(int index, long paperid, List<TestRecord> records, List<TeachQuestion> teachQuestions) {

        testedPaperQuestionDetailFragment.setParams(index, paperid, records, teachQuestions);
        showFragment(testedPaperQuestionDetailFragment);

    }

}
