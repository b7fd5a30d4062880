/*
 * A horizontal row of lettered answer options, each inflated from an item layout that holds a
 * checkbox and a count label. setOptions must run first to build the children. setNums and
 * setRightAnswer then reach those children by index, with letter A at index 0.
 */
package com.lordanor.wkb.offline.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;

import java.util.List;

public class OptionsView extends LinearLayout{
    private static final String TAG = "OptionsView";
    public OptionsView(Context context) {
        this(context,null);
    }

    public OptionsView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public OptionsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
    }

    /**
     * Unchecks the checkbox of every option in the row.
     */
    private void resetAll(){
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            CheckBox cb = (CheckBox) getChildAt(i).findViewById(R.id.cb);
            cb.setChecked(false);
        }
    }

    /**
     * Puts nums[i] plus a unit suffix under option i; nums must be no longer than the number of
     * options setOptions built.
     */
    public void setNums(int[] nums){
        for (int i = 0; i < nums.length; i++) {
            TextView textView = (TextView) getChildAt(i).findViewById(R.id.tv_num);
            textView.setText(nums[i] + getContext().getString(R.string.unit_peron));
        }
    }

    /**
     * Removes the old options and builds the row again from scratch.
     */
    public void setOptions(int num, boolean hasResult){
        removeAllViews();
        for (int i = 0; i < num; i++) {
            View item = View.inflate(getContext(), R.layout.view_options_item,null);
            CheckBox cb = (CheckBox) item.findViewById(R.id.cb);
            TextView tv_num = (TextView) item.findViewById(R.id.tv_num);
            // Option i is labelled with the character code 65 + i, so index 0 gives A and index 2
            // gives C.
            int thiz = i + 65;
            cb.setText("" + (char)thiz);
            // The count label is shown only when hasResult is true.
            tv_num.setVisibility(hasResult ? VISIBLE : GONE);

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            params.leftMargin = 20;
            addView(item,params);
        }
    }

    public void setRightAnswer(List<String> rightAnswer) {
        setRightAnswer(rightAnswer.toArray(new String[0]));
    }

    /**
     * The first character of each answer maps back to an index by subtracting 65, e.g. "C" checks
     * child 2. A letter past the last option ends the loop, so later answers stay unchecked.
     */
    public void setRightAnswer(String[] rightAnswer) {
        for (int i = 0; i < rightAnswer.length; i++) {
            char[] chars = rightAnswer[i].toCharArray();
            int childIndex = (int) chars[0] - 65;
            View childClick = getChildAt(childIndex);
            if (childClick == null)return;
            ((CheckBox)childClick.findViewById(R.id.cb)).setChecked(true);
        }
    }
}
