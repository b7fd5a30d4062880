/*
 * Lists the created questions and checks that each has a chosen correct answer, then either
 * submits the paper or quits. The list's visible height is capped at four rows. Submitting puts
 * the buttons into a waiting state and asks the shared test manager to end the paper. When that
 * operation reports it has finished, the work is posted to the main thread to notify the host
 * listener and dismiss. Quitting, by the close icon or the back key, goes through a confirmation
 * that clears the manager's state before notifying the host.
 */
package com.lordanor.wkb.offline.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.offline.adapter.ImmTestSelectRightAnswerAdapter;
import com.lordanor.wkb.offline.helper.ImmTestHelperManager;
import com.lordanor.wkb.offline.helper.ImmTestOptimized1Helper;
import com.lordanor.wkb.offline.itemdecoration.BottomLineItemDecoration;

import app.dialog.CustomAlertDialog;

import java.util.List;

/**
 * Function: 选择正确答案提示对话框
 */

public class ImmTestSelectRightAnswerDialog extends BaseImmTestDialogFragment {

    private final static int MAX_ITEM_COUNT = 4;//最多显示item的数目

    @Bind(R.id.iv_close)
    ImageView iv_close;

    @Bind(R.id.rv)
    RecyclerView rv;

    @Bind(R.id.tv_see_data)
    TextView tv_see_data;

    @Bind(R.id.tv_see_submit_num)
    TextView tv_see_submit_num;

    /**
     * Host callback, may be null; every call site checks it before use.
     */
    private OnElementClickListener onElementClickListener;

    /**
     * Moves the end-of-paper callback onto the main thread; onDestroy sets it to null so a late
     * callback does nothing.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImmTestSelectRightAnswerAdapter adapter;


    public void setOnElementClickListener(OnElementClickListener onElementClickListener) {
        this.onElementClickListener = onElementClickListener;
    }

    @OnClick({R.id.iv_close, R.id.tv_see_data, R.id.tv_see_submit_num})
    public void click(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                exit();
                break;
            case R.id.tv_see_data:
                // -2 means every question has a correct answer and the case falls through to
                // submitting; -1 means there are no questions; any other value is used as a
                // zero-based question index, e.g. 2 makes the toast name question 3.
                int allQuestHasCorrect = ImmTestHelperManager.getInstance().allQuestHasCorrect();
                if (allQuestHasCorrect != -2) {
                    String error;
                    if (allQuestHasCorrect == -1) {
                        error = BaseApplication.context().getString(R.string.imm_test_no_questions);
                    } else {
                        error = String.format(BaseApplication.context().getString(R.string.imm_test_no_select_right_answer), (allQuestHasCorrect + 1) + "");
                    }
                    BaseApplication.showToast(error);
                    return;
                }
                // 所有题目都已选择正确答案，继续提交
            case R.id.tv_see_submit_num:
                // Reached directly from the submit-count button, which skips the answer check, or
                // by fall-through from see-data; the waiting state comes first so the buttons are
                // disabled while the end runs.
                showWaiting();
                endImmTest();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, the runnable posted by endImmTest's callback is never posted, so a destroyed
        // fragment is not dismissed.
        mainHandler = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_imm_test_select_right_answer, null);
        ButterKnife.bind(this, view);
        // Only ACTION_UP is handled, so one press fires once; returning true consumes the key, so
        // back cannot close the dialog without the confirmation.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) { //监听返回键
                    exit();
                    return true;
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initRv();
    }


    /**
     * 提交试卷
     */
    private void endImmTest() {
        ImmTestHelperManager.getInstance().endPaperTest(new ImmTestOptimized1Helper.DbOperationCallBack() {
            @Override
            public void onOperationFinish() {
                // The field is read once into a local, so onDestroy nulling it between the check
                // and the post cannot cause a null dereference.
                Handler handler = mainHandler;
                if (handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The host is told before dismiss, so it can react while this dialog still
                        // exists.
                        if (onElementClickListener != null) {
                            onElementClickListener.onSeeAnswerDetail();
                        }
                        dismiss();
                    }
                });
            }
        });
    }

    /**
     * 退出考试
     */
    private void exit() {
        // Confirmation step: cancel only closes the alert and leaves the test state untouched.
        new CustomAlertDialog(getActivity())
                .setTitle(BaseApplication.resources().getString(R.string.imm_test_close_select_right_answer))
                .addCancel(new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog customDialog) {
                        customDialog.close();
                    }
                })
                .addBtn(1,
                        BaseApplication.resources().getString(R.string.menu_logout),
                        new CustomAlertDialog.ButtonClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog customDialog) {
                                customDialog.close();
                                // The shared test state is cleared before the host is notified, so
                                // onClose runs with the test already torn down.
                                ImmTestHelperManager.getInstance().destroy();
                                if (onElementClickListener != null) {
                                    onElementClickListener.onClose();
                                }
                                dismiss();
                            }
                        })
                .show();
    }

    private void initRv() {
        adapter = new ImmTestSelectRightAnswerAdapter(ImmTestHelperManager.getInstance().getCreateQuestions());
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(BaseApplication.context()));
        rv.addItemDecoration(new BottomLineItemDecoration());
        // Deferred until after a layout pass, because only then does the list have a laid-out
        // first child whose measured height can be read.
        rv.post(new Runnable() {
            @Override
            public void run() {
                setMaxHeight();
            }
        });
    }

    /**
     * 限制item的数目
     */
    private void setMaxHeight() {
        if (rv == null) return;
        List<TeachQuestion> createQuestions = ImmTestHelperManager.getInstance().getCreateQuestions();
        // Row cap: a null list keeps four, 3 questions give 3 rows and 7 questions give 4. An
        // empty list gives 0, but then there is no child and the method returns before resizing.
        int maxItemNum = MAX_ITEM_COUNT;
        if (createQuestions != null && createQuestions.size() <= MAX_ITEM_COUNT) {
            maxItemNum = createQuestions.size();
        }
        View child = rv.getChildAt(0);
        if (child == null) return;
        ViewGroup.LayoutParams lp = rv.getLayoutParams();
        // Every row is taken to be as tall as the first, e.g. a 120 px first row with 3 questions
        // gives a 360 px list.
        lp.height = maxItemNum * child.getMeasuredHeight();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        rv.setLayoutParams(lp);
    }

    /**
     * 设置等待状态
     */
    private void showWaiting() {
        // The fields are null after unbind, so a call after the view is gone does nothing.
        if (tv_see_data == null || tv_see_submit_num == null || rv == null) return;
        rv.setClickable(false);
        tv_see_submit_num.setVisibility(View.GONE);
        tv_see_data.setText(getString(R.string.imm_test_crating_data));
        tv_see_data.setTextColor(ContextCompat.getColor(BaseApplication.context(), R.color.grey));
        tv_see_data.setClickable(false);
    }

    public interface OnElementClickListener {
        void onClose();

        void onSeeAnswerDetail();
    }
}
