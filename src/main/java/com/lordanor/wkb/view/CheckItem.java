/*
 * Row with a title and a checkbox, plus a string value that callers attach through setValue and
 * read back through getValue.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;

public class CheckItem extends LinearLayout implements View.OnClickListener {
    private View mBaseView;
    private TextView mTitle;
    private CheckBox mCheckBox;
    private String value;

    public CheckItem(Context context) {
        this(context, null);
    }

    public CheckItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBaseView = LayoutInflater.from(context).inflate(R.layout.view_checkitem_, this, true);
        mTitle = (TextView) mBaseView.findViewById(R.id.ckitem_title);
        mCheckBox = (CheckBox) mBaseView.findViewById(R.id.ckitem_checkbox);
    }

    /**
     * Null until setValue is called.
     */
    public String getValue() {
        return value;
    }

    public boolean isChecked() {
        // The checkbox itself holds the checked state; the class keeps no copy of it.
        return mCheckBox.isChecked();
    }

    @Override
    public void onClick(View v) {
        // Flips the checkbox state, whichever view was clicked.
        mCheckBox.setChecked(!mCheckBox.isChecked());
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setValue(String value) {
        this.value = value;
    }
}
