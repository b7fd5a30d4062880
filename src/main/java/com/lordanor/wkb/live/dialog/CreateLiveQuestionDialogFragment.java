/*
 * Dialog where the host configures a live test question. Four tabs choose single choice, multiple
 * choice, judge or essay. Each tab shows or hides the option area and the judge view and records a
 * type code. The add and remove buttons keep the option count between 2 and 5. The start button
 * checks that an answer is picked, then passes the type, option count, answers and judge value to
 * the listener. The listener is also told when the dialog is dismissed.
 */
package com.lordanor.wkb.live.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.offline.view.ImmTestJudgeQuestOptions;
import com.lordanor.wkb.offline.view.ImmTestQuestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建直播测试题
 */
public class CreateLiveQuestionDialogFragment extends BaseLiveTestDialogFragment {

    /**
     * Codes set by the show methods: "01" single, "02" multiple, "04" judge, "03" essay. click
     * branches on this value when start is pressed.
     */
    private String questionType = "01";

    @Bind(R.id.stl)
    SegmentTabLayout stl;

    @Bind(R.id.rl_choose)
    View rl_choose;

    @Bind(R.id.im_options)
    ImmTestQuestOptions im_options;

    @Bind(R.id.iv_add_option)
    View iv_add_option;

    @Bind(R.id.iv_remove_option)
    View iv_remove_option;

    @Bind(R.id.im_judge)
    ImmTestJudgeQuestOptions im_judge;

    /**
     * Optional listener; while it is null, start does nothing and dismissal sends no callback.
     */
    private onElementClickListener onElementClickListener;

    /**
     * Bounds used by showAddRemove to decide which option buttons to show.
     */
    private static final int MAX_OPTIONS = 5;
    private static final int MIN_OPTIONS = 2;

    private static final int DEFAULT_OPTIONS = 4;

    /**
     * Tab positions 0–3 follow the order of titles, and the switch below maps each position to its
     * show method, so the two lists must stay in the same order.
     */
    private void initTab() {
        String[] titles = {getString(R.string.single_choose), getString(R.string.mutil_choose), getString(R.string.judge), getString(R.string.essay)};
        stl.setTabData(titles);
        stl.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                switch (position) {
                    case 0:
                        showSingle();
                        break;
                    case 1:
                        showMutil();
                        break;
                    case 2:
                        showJudge();
                        break;
                    case 3:
                        showEssay();
                        break;
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    /**
     * showSingle already sets state 0; canCheck(true) lets the host mark the correct answers.
     * Add/remove visibility is not set here and first changes after an add or remove click.
     */
    private void initView() {
        showSingle();
        im_options.setCurrentState(0);
        im_options.canCheck(true);
        im_options.setOptions(DEFAULT_OPTIONS);
        im_judge.canCheck(true);
    }

    public static CreateLiveQuestionDialogFragment newInstance() {
        return new CreateLiveQuestionDialogFragment();
    }

    /**
     * Examples: 5 options hides add and shows remove; 2 shows add and hides remove; 3 shows both.
     * INVISIBLE keeps each button's space so the layout doesn't shift.
     */
    private void showAddRemove() {
        iv_add_option.setVisibility(im_options.getOptionCount() >= MAX_OPTIONS ? View.INVISIBLE : View.VISIBLE);
        iv_remove_option.setVisibility(im_options.getOptionCount() > MIN_OPTIONS ? View.VISIBLE : View.INVISIBLE);
    }

    private void showEssay() {
        rl_choose.setVisibility(View.GONE);
        im_judge.setVisibility(View.GONE);
        questionType = "03";
    }

    private void showJudge() {
        rl_choose.setVisibility(View.GONE);
        im_judge.setVisibility(View.VISIBLE);
        questionType = "04";
    }

    /**
     * Same layout as single choice; only the option state (1) and the type code differ.
     */
    private void showMutil() {
        rl_choose.setVisibility(View.VISIBLE);
        im_judge.setVisibility(View.GONE);
        im_options.setCurrentState(1);
        questionType = "02";
    }

    private void showSingle() {
        rl_choose.setVisibility(View.VISIBLE);
        im_judge.setVisibility(View.GONE);
        im_options.setCurrentState(0);
        questionType = "01";
    }

    @OnClick({R.id.iv_add_option, R.id.iv_remove_option, R.id.iv_close, R.id.tv_start})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                return;
            case R.id.iv_add_option:
                im_options.add();
                showAddRemove();
                return;
            case R.id.iv_remove_option:
                im_options.remove();
                showAddRemove();
                return;
            // The start path only runs with a listener attached; without one the tap does nothing.
            case R.id.tv_start:
                //开始
                if (onElementClickListener != null) {
                    switch (questionType) {
                        case "03":
                            // Essay questions report no options, an empty answer list and an empty
                            // judge value.
                            onElementClickListener.onStartTest(v, questionType, 0, new ArrayList<String>(), "");
                            return;
                        case "02":
                        case "01"://单选
                            List<String> checkedAnswer = im_options.getCheckedAnswer();
                            // A null or empty answer list shows a toast, and the listener is not
                            // called.
                            if (checkedAnswer == null || checkedAnswer.size() == 0) {
                                BaseApplication.showToast(getString(R.string.please_choose_right_answer));
                                return;
                            }
                            onElementClickListener.onStartTest(v, questionType, im_options.getOptionCount(), im_options.getCheckedAnswer(), "");
                            return;
                        case "04":
                            int checkedIndex = im_judge.getCheckedIndex();
                            if (checkedIndex == -1) {
                                BaseApplication.showToast(getString(R.string.please_choose_right_answer));
                                return;
                            }
                            // The option count is fixed at 2. Checked index 0 is sent as "1", and
                            // any other index as "0".
                            onElementClickListener.onStartTest(v, questionType, 2, new ArrayList<String>(), checkedIndex == 0 ? "1" : "0");
                            return;
                    }
                }
        }
    }

    @Override
    protected View getInflateView(LayoutInflater inflater) {
        // Inflated without a parent, so the root's XML layout params are not applied; the base
        // class sets the window width in onResume.
        return inflater.inflate(R.layout.dialog_create_live_test_question, null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onElementClickListener != null) {
            onElementClickListener.onDismiss();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs before initTab, so the single-choice view is set up before the tab
        // listener is attached.
        initView();
        initTab();
    }

    public void setOnElementClickListener(CreateLiveQuestionDialogFragment.onElementClickListener onElementClickListener) {
        this.onElementClickListener = onElementClickListener;
    }

    public interface onElementClickListener {
        void onDismiss();

        /**
         * judge is only filled for type "04", and checkedAnswer only for "01" and "02"; the other
         * values are empty.
         */
        void onStartTest(View v, String questionType, int optionCount, List<String> checkedAnswer, String judge);
    }
}
