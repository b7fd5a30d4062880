/*
 * Shows a judgement row whose first box carries the right string resource and second the wrong
 * one, and reports ticks to a listener. setOptions builds the rows, attaching click handlers only
 * if canCheck is already true. In single mode a newly ticked box unticks the other through
 * resetOtherChecked. setRightAnswer maps a stored answer string onto row 0 or 1 by comparing it
 * with two string resources.
 */
package com.lordanor.wkb.offline.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;

public class ImmTestSelectRightJudgeAnswerOptions extends LinearLayout {
    private static final String TAG = "ImmTestQuestAnswer";
    public final static int STATE_SINGLE = 0;//单选
    public final static int STATE_MULTIPLE = 1;//多选
    private OnCheckChangeListener onCheckChangeListener;

    public void setOnCheckChangeListener(OnCheckChangeListener onCheckChangeListener) {
        this.onCheckChangeListener = onCheckChangeListener;
    }

    private int currentState = STATE_SINGLE;//默认状态是单选

    /**
     * False by default, making rows display-only; setOptions reads it when attaching handlers.
     */
    private boolean canCheck = false;

    /**
     * Changes clickability of existing rows only; call it before setOptions so handlers are
     * attached.
     */
    public void canCheck(boolean canCheck) {
        this.canCheck = canCheck;
        resetAllCanCheck();
    }


    public void resetAllCanCheck() {
        int count = getChildCount();
        if (0 == count) {
            return;
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            CheckBox cb = child.findViewById(R.id.cb);
            cb.setClickable(canCheck);
        }
    }

    /**
     * Unticks both boxes; no listener call is made.
     */
    private void resetAll() {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            CheckBox cb = child.findViewById(R.id.cb);
            cb.setChecked(false);
        }
    }

    //重新修改其他没被点击的答案，设置成没被选中
    public void resetOtherChecked(int pos) {
        // Each ticked box whose tag differs from pos is unticked and reported with false and its
        // index.
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            CheckBox cb = child.findViewById(R.id.cb);
            int tag = (int) cb.getTag();
            if (pos != tag) {
                if (cb.isChecked()) {
                    cb.setChecked(false);
                    if (null != onCheckChangeListener) {
                        onCheckChangeListener.OnCheckChange(cb, false, i, currentState);
                    }
                }
            }
        }
    }

    /**
     * Stores the mode only, leaving current ticks as they are.
     */
    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }

    /**
     * Rebuilds all rows from the select-right-answer item layout, tagging row i with i.
     */
    public void setOptions(int count) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            final int finalI = i;
            @SuppressLint("InflateParams") View v = View.inflate(getContext(), R.layout.view_imm_test_select_right_answer_item, null);
            CheckBox cb = v.findViewById(R.id.cb);
            cb.setTag(i);
            // Only rows 0 and 1 receive text; any row from index 2 on stays unlabelled.
            if (i == 0) {
                cb.setText(BaseApplication.context().getString(R.string.right));
            } else if (i == 1) {
                cb.setText(BaseApplication.context().getString(R.string.wrong));
            }
            cb.setClickable(canCheck);
            if (canCheck) {
                cb.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        // The box has already toggled, so a tick in single mode unticks the other
                        // row.
                        if (cb.isChecked()) {
                            //设置了单选状态
                            if (currentState == STATE_SINGLE) {
                                int clickedPos = (int) v.getTag();//获取被点击的位置
                                resetOtherChecked(clickedPos);
                            }
                        }
                        Log.i(TAG, "isChecked=" + cb.isChecked() + "pos=" + finalI);
                        if (null != onCheckChangeListener) {
                            // Sent after the other row's untick callback, with this row's new
                            // state.
                            onCheckChangeListener.OnCheckChange(v, cb.isChecked(), finalI, currentState);
                        }
                    }
                });
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    }
                });
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = 20;
            addView(v, lp);
        }
    }

    /**
     * TextUtils.isEmpty covers both null and "", each of which unticks both boxes.
     */
    public void setRightAnswer(String rightAnswer) {
        if (TextUtils.isEmpty(rightAnswer)) {
            //如果是为空的话，或者长度为0的话，也就是重置，没有选择任何选项
            resetAll();
            return;
        }
        // -1 marks an answer matching neither of the two judge string resources.
        int pos = -1;
        if (BaseApplication.context().getString(R.string.imm_test_judge_T).equals(rightAnswer)) {
            pos = 0;
        } else if (BaseApplication.context().getString(R.string.imm_test_judge_F).equals(rightAnswer)) {
            pos = 1;
        }
        // An unmatched answer leaves the boxes exactly as they were, without clearing.
        if (pos == -1) {
            return;
        }
        // If the rows have not been built yet, getChildAt returns null and nothing is ticked.
        View child = getChildAt(pos);
        if (null == child) return;
        CheckBox cb = child.findViewById(R.id.cb);
        // Only ticks; a box ticked earlier stays ticked, and the listener is not called.
        cb.setChecked(true);
    }


    public ImmTestSelectRightJudgeAnswerOptions(Context context) {
        this(context, null);
    }

    public ImmTestSelectRightJudgeAnswerOptions(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImmTestSelectRightJudgeAnswerOptions(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        // Reassigns the default, so the view starts in single mode.
        setCheckState(currentState);
    }

    private void setCheckState(int state) {
        //设置选择状态
        currentState = state;
    }

    public interface OnCheckChangeListener {
        /**
         * pos is 0 for the right row and 1 for the wrong row.
         */
        void OnCheckChange(View v, boolean isClicked, int pos, int currentState);
    }
}
