/*
 * Shows a horizontal row of lettered check boxes, A, B, C and onward, built from the
 * select-right-answer item layout, for picking the correct options. setOptions rebuilds every row
 * and attaches click handlers only when canCheck is already true. In single mode a newly ticked
 * box unticks the rest through resetOtherChecked, and each change reaches the listener.
 * setRightAnswer ticks rows from their letters, while setCurrentState only stores the mode.
 */
package com.lordanor.wkb.offline.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.lordanor.wkb.R;

import java.util.List;

public class ImmTestSelectRightAnswerOptions extends LinearLayout {
    private static final String TAG = "ImmTestQuestAnswer";
    public final static int STATE_SINGLE = 0;//单选
    public final static int STATE_MULTIPLE = 1;//多选
    private OnCheckChangeListener onCheckChangeListener;

    public void setOnCheckChangeListener(OnCheckChangeListener onCheckChangeListener) {
        this.onCheckChangeListener = onCheckChangeListener;
    }

    private int currentState = STATE_SINGLE;//默认状态是单选

    /**
     * False by default; read by setOptions when attaching handlers and by resetAllCanCheck.
     */
    private boolean canCheck = false;

    /**
     * Affects clickability only; click handlers exist only on rows built while this was true.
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
     * Unticks every box without any listener callback.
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
        // pos is compared with each box's tag, its row index; other ticked boxes are unticked and
        // reported with false and their own index.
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
     * Only stores the mode; ticks already set remain, so after switching to single mode several
     * boxes can stay ticked until the next tick.
     */
    public void setCurrentState(int currentState) {
        this.currentState = currentState;
    }

    /**
     * Removes all rows, then inflates count new ones with tag i and label 'A' + i; count 4 gives A
     * to D.
     */
    public void setOptions(int count) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            final int finalI = i;
            @SuppressLint("InflateParams") View v = View.inflate(getContext(), R.layout.view_imm_test_select_right_answer_item, null);
            CheckBox cb = v.findViewById(R.id.cb);
            cb.setTag(i);
            cb.setText("" + (char) (i + 'A'));
            cb.setClickable(canCheck);
            if (canCheck) {
                cb.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        // The box has already toggled when this runs, so isChecked reports the
                        // state after the click.
                        if (cb.isChecked()) {
                            //设置了单选状态
                            if (currentState == STATE_SINGLE) {
                                int clickedPos = (int) v.getTag();//获取被点击的位置
                                resetOtherChecked(clickedPos);
                            }
                        }
                        Log.i(TAG, "isChecked=" + cb.isChecked() + "pos=" + finalI);
                        if (null != onCheckChangeListener) {
                            // Reported after resetOtherChecked's callbacks for the other boxes.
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
     * Only ticks boxes; a null or empty array instead unticks all of them.
     */
    public void setRightAnswer(String[] rightAnswer) {
        if (null == rightAnswer || rightAnswer.length == 0) {
            //如果是为空的话，或者长度为0的话，也就是重置，没有选择任何选项
            resetAll();
            return;
        }
        for (int i = 0; i < rightAnswer.length; i++) {
            // Index comes from the first character of each entry, e.g. "B" maps to child 1.
            View child = getChildAt(rightAnswer[i].toCharArray()[0] - 'A');
            // A letter with no matching row ends the method, skipping any letters after it.
            if (null == child) return;
            CheckBox cb = child.findViewById(R.id.cb);
            cb.setChecked(true);
        }
    }

    public void setRightAnswer(List<String> res) {
        // Converts to an array; an empty list therefore clears every box.
        setRightAnswer(res.toArray(new String[0]));
    }

    public ImmTestSelectRightAnswerOptions(Context context) {
        this(context, null);
    }

    public ImmTestSelectRightAnswerOptions(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImmTestSelectRightAnswerOptions(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        // Reassigns the default, so a new view starts in single mode.
        setCheckState(currentState);
    }

    private void setCheckState(int state) {
        //设置选择状态
        currentState = state;
    }

    public interface OnCheckChangeListener {
        /**
         * pos is the row index and isClicked the box's ticked state after the change.
         */
        void OnCheckChange(View v, boolean isClicked, int pos, int currentState);
    }
}
