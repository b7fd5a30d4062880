/*
 * Shows a horizontal row of check-box options labelled A, B, C and onward, inflated from one item
 * layout, and tracks which ones are ticked. setOptions tears down and rebuilds every row, so add
 * and remove also drop any ticks. Click handlers are attached only when canCheck is already true
 * at build time, so canCheck must be set before setOptions. In single mode a newly ticked box
 * unticks every other box through resetOtherChecked, and the listener hears of each change.
 * getCheckedAnswer reads ticks back as letters, and setRightAnswer ticks boxes from letters.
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

import java.util.ArrayList;
import java.util.List;

public class ImmTestQuestOptions extends LinearLayout {
    private static final String TAG = "ImmTestQuestAnswer";
    /**
     * Passed to the listener as currentState; only STATE_SINGLE is tested in this class, in the
     * click handler.
     */
    public final static int STATE_SINGLE = 0;//单选
    public final static int STATE_MULTIPLE = 1;//多选
    private OnCheckChangeListener onCheckChangeListener;

    public void setOnCheckChangeListener(OnCheckChangeListener onCheckChangeListener) {
        this.onCheckChangeListener = onCheckChangeListener;
    }

    private int currentState = STATE_SINGLE;//默认状态是单选

    public void add() {
        // Rebuilds with one more row; because setOptions removes all views first, existing ticks
        // are lost.
        setOptions(getOptionCount() + 1);
    }

    /**
     * Read when rows are built and by resetAllCanCheck; false by default, so a fresh view is
     * display-only until canCheck(true).
     */
    private boolean canCheck = false;

    /**
     * Only changes clickability of rows that already exist; rows built while this was false never
     * got click handlers, so call it before setOptions for interactive rows.
     */
    public void canCheck(boolean canCheck) {
        this.canCheck = canCheck;
        resetAllCanCheck();
    }

    /**
     * Maps each ticked child's index to a letter, e.g. ticks on rows 0 and 2 give ["A", "C"]; with
     * no rows the list is empty.
     */
    public List<String> getCheckedAnswer() {
        List<String> res = new ArrayList<>();
        for (int i = 0; i < getOptionCount(); i++) {
            View child = getChildAt(i);
            if (null != child) {
                CheckBox cb = child.findViewById(R.id.cb);
                if (cb.isChecked()) {
                    //获取选中的答案
                    res.add("" + (char) (i + 'A'));
                }
            }
        }
        return res;
    }

    public int getOptionCount() {
        return getChildCount();
    }

    public void remove() {
        // At zero options this calls setOptions(-1), whose loop does not run, so the row stays
        // empty.
        setOptions(getOptionCount() - 1);
    }

    public void resetAllCanCheck() {
        int count = getChildCount();
        if (count == 0) return;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            CheckBox cb = child.findViewById(R.id.cb);
            cb.setClickable(canCheck);
        }
    }

    /**
     * Unticks every box; setChecked fires no click, so the listener is not told.
     */
    private void resetAll() {
        int count = getChildCount();
        if (count == 0) return;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            CheckBox cb = child.findViewById(R.id.cb);
            cb.setChecked(false);
        }
    }

    //重新修改其他没被点击的答案，设置成没被选中
    public void resetOtherChecked(int pos) {
        // pos is the clicked box's tag, which equals its row index as set in setOptions. Each
        // other ticked box is unticked and reported with false and its own index, because
        // setChecked alone does not reach the click handler.
        int count = getChildCount();
        if (count == 0) return;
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
     * The listener gets no callback for the ticks cleared here.
     */
    public void setCurrentState(int currentState) {
        this.currentState = currentState;
        //设置单选状态的时候，就要将所有选项的选中状态都去掉
        resetAll();
    }

    /**
     * Discards all rows and inflates count new ones: row i gets tag i and label 'A' + i, so count
     * 3 gives A, B, C.
     */
    public void setOptions(int count) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            final int finalI = i;
            @SuppressLint("InflateParams") View v = View.inflate(getContext(), R.layout.view_imm_test_item, null);
            CheckBox cb = v.findViewById(R.id.cb);
            cb.setTag(i);
            cb.setText("" + (char) (i + 'A'));
            cb.setClickable(canCheck);
            if (canCheck) {
                cb.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        // CheckBox toggles itself before the click listener runs, so isChecked is
                        // already the new state; only a box that has just been ticked, in single
                        // mode, clears the others.
                        if (cb.isChecked()) {
                            //设置了单选状态
                            if (currentState == STATE_SINGLE) {
                                int clickedPos = (int) v.getTag();//获取被点击的位置
                                resetOtherChecked(clickedPos);
                            }
                        }
                        Log.i(TAG, "isChecked=" + cb.isChecked() + "pos=" + finalI);
                        if (null != onCheckChangeListener) {
                            // Runs after any resetOtherChecked callbacks, so the listener sees the
                            // other boxes unticked before this box's own change.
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
            // Margin is in pixels.
            lp.leftMargin = 20;
            addView(v, lp);
        }
    }

    /**
     * Only adds ticks: boxes already ticked stay ticked, except that a null or empty array clears
     * them all.
     */
    public void setRightAnswer(String[] rightAnswer) {
        if (null == rightAnswer || rightAnswer.length == 0) {
            //如果是为空的话，或者长度为0的话，也就是重置，没有选择任何选项
            resetAll();
            return;
        }
        for (int i = 0; i < rightAnswer.length; i++) {
            // Uses only the first character of each entry, e.g. "C" gives child index 2.
            View child = getChildAt(rightAnswer[i].toCharArray()[0] - 'A');
            // A letter past the built rows ends the method, so later letters in the array are not
            // applied.
            if (null == child) return;
            CheckBox cb = child.findViewById(R.id.cb);
            cb.setChecked(true);
        }
    }

    public void setRightAnswer(List<String> res) {
        // An empty list reaches the array version with length 0 and clears every box.
        setRightAnswer(res.toArray(new String[0]));
    }

    public ImmTestQuestOptions(Context context) {
        this(context, null);
    }

    public ImmTestQuestOptions(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImmTestQuestOptions(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        // Assigns the field its own initial value, so a new view starts in single mode.
        setCheckState(currentState);
    }

    private void setCheckState(int state) {
        //设置选择状态
        currentState = state;
    }

    public interface OnCheckChangeListener {
        /**
         * isClicked carries the box's new ticked state and pos its row index.
         */
        void OnCheckChange(View v, boolean isClicked, int pos, int currentState);
    }
}
