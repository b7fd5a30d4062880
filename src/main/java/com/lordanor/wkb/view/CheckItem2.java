/*
 * Check row that reports every state change to one listener, with a flag that is true for taps and
 * false for changes made in code. A tap on the row toggles the box itself, while a tap on the box
 * lets the CheckBox toggle first and then reports the new state. Each row also keeps a small
 * string map: the ckDefault attribute is stored under DEFAULT_KEY, and callers can add more keys.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.util.ScreenUtils2;

import java.util.HashMap;
import java.util.Map;

/**
 * Check row whose state changes are reported with a flag that tells user taps from code.
 * Attributes come from R.styleable.CheckItem: ckChecked, ckDefault (default value), ckTitle.
 */
public class CheckItem2 extends LinearLayout implements View.OnClickListener {
    private TextView mTitle;
    private CheckBox mCheckBox;
    private Map<String, String> value;
    private CheckItem2.OnCheckedChangeListener onCheckedChangeListener;
    /**
     * The key under which the ckDefault attribute is stored; getValue(DEFAULT_KEY) returns it, or
     * null if the attribute is absent.
     */
    private static final String DEFAULT_KEY = "DEFAULT_KEY";

    public CheckItem2(Context context) {
        this(context, null);
    }

    public CheckItem2(Context context, AttributeSet attrs) {
        super(context, attrs);
        View mBaseView = LayoutInflater.from(context).inflate(R.layout.view_checkitem2_, this, true);
        ((LinearLayout) mBaseView.findViewById(R.id.baseview)).setOnClickListener(this);
        mCheckBox = (CheckBox) mBaseView.findViewById(R.id.ckitem_checkbox);
        // The box is fixed at 22 dp square, converted to pixels.
        mCheckBox.setLayoutParams(new LayoutParams((int) ScreenUtils2.dipToPx(22), (int) ScreenUtils2.dipToPx(22)));
        mCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this listener runs, the CheckBox has already toggled itself, so isChecked()
                // gives the new state.
                if (onCheckedChangeListener != null)
                    onCheckedChangeListener.onCheckedChange(mCheckBox.isChecked(), true);
            }
        });
        mTitle = (TextView) mBaseView.findViewById(R.id.ckitem_title);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTitle.setTextColor(getResources().getColor(R.color.theme2_darkgrey));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckItem);
        mTitle.setText(a.getString(R.styleable.CheckItem_ckTitle));
        // The starting state is set before any listener can be attached, so it is never reported.
        mCheckBox.setChecked(a.getBoolean(R.styleable.CheckItem_ckChecked, false));
        value = new HashMap<>();
        value.put(DEFAULT_KEY, a.getString(R.styleable.CheckItem_ckDefault));
        a.recycle();
    }

    public String getTitle() {
        return mTitle.getText().toString();
    }

    public String getValue(String key) {
        // Returns null for any key that was never set.
        return value.get(key);
    }

    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    @Override
    public void onClick(View v) {
        // The row toggles the box in code and then reports the result as a tap.
        mCheckBox.setChecked(!mCheckBox.isChecked());
        if (onCheckedChangeListener != null)
            onCheckedChangeListener.onCheckedChange(mCheckBox.isChecked(), true);
    }

    public void setChecked(boolean checked) {
        // Reports even when checked equals the current state, with isClicked false so listeners
        // can tell this apart from a tap.
        mCheckBox.setChecked(checked);
        if (onCheckedChangeListener != null)
            onCheckedChangeListener.onCheckedChange(mCheckBox.isChecked(), false);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setValue(String key, String value) {
        // Writing DEFAULT_KEY replaces the value that came from ckDefault.
        this.value.put(key, value);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChange(boolean checked, boolean isClicked);
    }
}
