/*
 * Shows a horizontal row of two check boxes, index 0 labelled with the right string and index 1
 * with the wrong string, used to pick a true/false answer. The boxes start unclickable and without
 * handlers. canCheck(true) makes them clickable and attaches handlers that uncheck the other box
 * when one is checked and report every change with the box's index. setRightAnswer marks a box
 * from an answer string without sending events, and getCheckedIndex reads the current choice.
 */
package com.lordanor.wkb.offline.view;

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

public class ImmTestJudgeQuestOptions extends LinearLayout {

    private static final String TAG = "ImmTestQuestAnswer";
    private OnCheckChangeListener onCheckChangeListener;
    /**
     * False at construction, so the constructor's setOptions call builds both boxes without click
     * handlers.
     */
    private boolean canCheck = false;

    public interface OnCheckChangeListener {
        /**
         * pos is the child index; fired for the clicked box and for each box unchecked because of
         * that click.
         */
        void OnCheckChange(View v, boolean isChecked, int pos);
    }

    public ImmTestJudgeQuestOptions(Context context) {
        this(context, null);
    }

    public ImmTestJudgeQuestOptions(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImmTestJudgeQuestOptions(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(HORIZONTAL);
        setOptions();
    }

    private void resetAll() {
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            // Unchecks programmatically; no click handler runs, so no OnCheckChange is sent.
            CheckBox checkBox = (CheckBox) v.findViewById(R.id.cb);
            checkBox.setChecked(false);
        }
    }

    private void setListener(final int finalI, CheckBox checkBox) {
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                // Only a box that ends up checked clears the other; clicking the checked box
                // simply unchecks it, leaving none checked and reporting false.
                if (cb.isChecked()) {
                    // The other box is reported first: with box 0 checked, a click on box 1 sends
                    // (box 0, false, 0) and then (box 1, true, 1).
                    resetOtherChecked((Integer) v.getTag());
                }
                Log.i(TAG, "isChecked=" + cb.isChecked() + "pos=" + finalI);
                if (onCheckChangeListener != null) {
                    onCheckChangeListener.OnCheckChange(v, cb.isChecked(), finalI);
                }
            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
    }

    public void canCheck(boolean canCheck) {
        this.canCheck = canCheck;
        resetAllCanCheck();
    }

    public int getCheckedIndex() {
        int childCount = getChildCount();
        if (childCount == 0) {
            // Returns the first checked index, or -1 when there are no children or none is
            // checked.
            return -1;
        }
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            if (v == null) {
                return -1;
            }
            CheckBox checkBox = (CheckBox) v.findViewById(R.id.cb);
            if (checkBox.isChecked()) {
                return i;
            }
        }
        return -1;
    }

    public void resetAllCanCheck() {
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            CheckBox checkBox = (CheckBox) v.findViewById(R.id.cb);
            checkBox.setClickable(canCheck);
            // Rebinds each box's click handler to its current child index i.
            setListener(i, checkBox);
        }
    }

    /**
     * id is a box tag, which setOptions sets to the box's child index.
     */
    public void resetOtherChecked(int id) {
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            CheckBox checkBox = (CheckBox) v.findViewById(R.id.cb);
            // Only checked boxes other than the given one are unchecked and reported, so a call
            // with nothing to clear sends no events.
            if (id != (int) checkBox.getTag()) {
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    if (onCheckChangeListener != null) {
                        onCheckChangeListener.OnCheckChange(checkBox, false, i);
                    }
                }
            }
        }
    }

    public void setOnCheckChangeListener(OnCheckChangeListener onCheckChangeListener) {
        this.onCheckChangeListener = onCheckChangeListener;
    }

    public void setOptions() {
        removeAllViews();
        // Always rebuilds exactly two boxes, which drops any checked state; tag i matches the
        // child index that the handlers and getCheckedIndex use.
        for (int i = 0; i < 2; i++) {
            View v = View.inflate(getContext(), R.layout.view_imm_test_item, null);
            CheckBox checkBox = ((CheckBox) v.findViewById(R.id.cb));
            checkBox.setTag(i);
            if (i == 0) {
                checkBox.setText(BaseApplication.context().getString(R.string.right));
            } else if (i == 1) {
                checkBox.setText(BaseApplication.context().getString(R.string.wrong));
            }
            checkBox.setClickable(canCheck);
            if (canCheck) {
                setListener(i, checkBox);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margin in raw pixels, not dp.
            params.leftMargin = 20;
            addView(v, params);
        }
    }

    public void setRightAnswer(String rightAnswer) {
        if (TextUtils.isEmpty(rightAnswer)) {
            resetAll();
            return;
        }
        // index depends only on rightAnswer, so both passes check the same box; a string matching
        // neither resource changes nothing, and the other box is never unchecked here.
        for (int i = 0; i < 2; i++) {
            int index = -1;
            if (BaseApplication.context().getString(R.string.imm_test_judge_T).equals(rightAnswer)) {
                index = 0;
            } else if (BaseApplication.context().getString(R.string.imm_test_judge_F).equals(rightAnswer)) {
                index = 1;
            }
            if (index != -1) {
                View child = this.getChildAt(index);
                if (child == null) {
                    return;
                }
                CheckBox rbOption = (CheckBox) child.findViewById(R.id.cb);
                // setChecked does not trigger the click handler, so no OnCheckChange is sent.
                rbOption.setChecked(true);
            }
        }
    }
}
