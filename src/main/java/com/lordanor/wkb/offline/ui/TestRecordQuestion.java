/*
 * Opens the record-question fragment for a record id passed in the intent, and swaps in the
 * answer-detail fragment when one answer is chosen.
 */
package com.lordanor.wkb.offline.ui;

import android.content.Intent;

import com.lordanor.wkb.R;
import com.lordanor.wkb.offline.fragment.TestAnswerDetailFragment;
import com.lordanor.wkb.offline.fragment.TestRecordQuestionFragment;

/**
 * 测验记录界面
 */

public class TestRecordQuestion extends BaseQuestLibrary {

    private TestAnswerDetailFragment testAnswerDetailFragment;
    private TestRecordQuestionFragment testRecordQuestionFragment;
    private long recordid;
    private int clsid;

    @Override
    protected int getLayoutId() {
        return R.layout.act_test_record_question;
    }

    @Override
    public void initView() {
        super.initView();
        // Intent data must be read before the fragment is given its record id. Missing extras give
        // record id 0 and class id 0.
        getIntentData();
        initFragment();
        showTestRecordQuestion();

    }

    private void getIntentData() {
        Intent intent = getIntent();
        recordid = intent.getLongExtra("recordid", 0);
        clsid = intent.getIntExtra("clsid", 0);
    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        testRecordQuestionFragment = new TestRecordQuestionFragment();
        testAnswerDetailFragment = new TestAnswerDetailFragment();
    }

    /**
     * 显示做题记录
     */
    private void showTestRecordQuestion() {
        testRecordQuestionFragment.setRecordId(recordid);
        showFragment(testRecordQuestionFragment);
    }

    @Override
    public int getClsid() {

        return clsid;
    }

    /**
     * 显示做题答案详情
     */
    @Override
    public void showTestAnswerDetail(long id) {
        // The same detail fragment instance is reused, with only its record id replaced before
        // each showing.
        testAnswerDetailFragment.setRecordid(id);
        showFragment(testAnswerDetailFragment);
    }
}
