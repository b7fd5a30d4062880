/*
 * Statistic row with a title, a number, a unit and a thin bar whose width is a fraction of the
 * space left after the text views.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;

public class CountItemView extends LinearLayout {
    private TextView mTitle;
    private TextView mValue;
    private TextView mValueText;
    private TextView mUnit;
    private LinearLayout mWrapper;


    public CountItemView(Context context) {
        this(context, null);
    }

    public CountItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View rootView = LayoutInflater.from(context).inflate(R.layout.view_count_item_, this, true);
        mWrapper  = (LinearLayout)rootView.findViewById(R.id.ci_item);
        mTitle = (TextView) rootView.findViewById(R.id.ci_title);
        mValue = (TextView) rootView.findViewById(R.id.ci_value);
        mValueText = (TextView) rootView.findViewById(R.id.ci_valuetext);
        mUnit = (TextView) rootView.findViewById(R.id.ci_unit);
        // Starts with the number 0 and a zero-width bar.
        setValue(0, 0);
    }

    private int getViewWidth(View v) {
        // Measures v at its content size and returns the measured width.
        v.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return v.getMeasuredWidth();
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setUnit(String unit) {
        mUnit.setText(unit);
    }

    public void setValue(int text, float percent) {
        int width = mWrapper.getWidth();
        // Before layout, getWidth returns 0, so 500 px is used instead.
        if(width<10){
            width = 500;
        }
        // For example, with width 500 and text widths 100, 20 and 30, the result is 500 - (160 ×
        // 2) = 180, and percent 0.5 gives a 90 px bar that is 6 px high. The value text is
        // measured before its new number is set, so its width comes from the previous text.
        width = width - (getViewWidth(mTitle) + getViewWidth(mValueText) + getViewWidth(mUnit) +10) *2;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(width * percent), 6);
        mValue.setLayoutParams(lp);
        mValueText.setText(String.valueOf(text));
    }
}
