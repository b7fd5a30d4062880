/*
 * Steps through a list of string values with minus and plus buttons and shows the current value in
 * a read-only field. init supplies the list and the start index. valueAdd and valueSub move the
 * index within the list bounds and call setValue, and the field's text watcher reports every
 * change to the listener. The fromUser flag is raised only while onClick runs, so it tells the
 * listener whether a change came from a button.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lordanor.wkb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 数字选择器.
 */
public class NumberSelector extends LinearLayout implements View.OnClickListener, TextWatcher {
    private EditText btnAdd;
    private EditText btnSub;
    private EditText et_num;
    private LinearLayout baseView;

    //数据
    private List<String> array = new ArrayList<>();
    private OnNumberChangeListener mListener;
    private int arrayIndex = 0;
    /**
     * True only during onClick. setValue triggers onTextChanged while the flag is still set, so
     * the listener sees it.
     */
    private boolean fromUser = false;

    protected String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        et_num.setText(value);
    }

    public NumberSelector(Context context) {
        this(context, null);
    }

    public NumberSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public NumberSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View root = LayoutInflater.from(context).inflate(R.layout.view_numberselector, this, true);
        baseView = (LinearLayout) root.findViewById(R.id.base_view);
        btnAdd = (EditText) root.findViewById(R.id.btn_add);
        btnSub = (EditText) root.findViewById(R.id.btn_sub);
        et_num = (EditText) root.findViewById(R.id.et_num);
        // Clearing the key listeners stops the three EditTexts from taking typed input, so the
        // text changes only through setValue.
        et_num.setKeyListener(null);
        btnAdd.setKeyListener(null);
        btnSub.setKeyListener(null);
        btnAdd.setOnClickListener(this);
        btnSub.setOnClickListener(this);
        et_num.addTextChangedListener(this);
    }

    /**
     * 可设置初始选择的位置
     */
    public void init(List<String> value, int index) {
        // Keeps the caller's list itself. An index of -1 falls back to 0; any other index outside
        // the list makes get throw.
        this.array = value;
        this.arrayIndex = index;
        if (arrayIndex == -1) {
            arrayIndex = 0;
        }
        setValue(array.get(arrayIndex));
    }

    public void valueAdd() {
        // At the last value nothing changes and the listener is not called; valueSub behaves the
        // same way at index 0.
        if (arrayIndex < (array.size() - 1)) {
            arrayIndex++;
            setValue(array.get(arrayIndex));
        }
    }

    public void valueSub() {
        if (arrayIndex > 0) {
            arrayIndex--;
            setValue(array.get(arrayIndex));
        }
    }

    @Override
    public void onClick(View v) {
        fromUser = true;
        switch (v.getId()) {
            case R.id.btn_sub:
                valueSub();
                break;
            case R.id.btn_add:
                valueAdd();
                break;
        }
        // Reset right after the step, so later setValue calls from code report isUser as false.
        fromUser = false;

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires for every text change, including setValue from code; isUser is true only for
        // button presses.
        if (mListener != null) {
            mListener.onChange(s.toString(), fromUser);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setOnNumberChangeListener(OnNumberChangeListener listener) {
        this.mListener = listener;
    }

    public void darkmode() {
        baseView.setBackgroundResource(R.drawable.bg_numberselector_dark);
        btnSub.setBackgroundResource(R.drawable.bg_numberselector_btn_dark);
        btnAdd.setBackgroundResource(R.drawable.bg_numberselector_btn_dark);
        et_num.setBackgroundColor(Color.parseColor("#101010"));

        btnSub.setTextColor(Color.DKGRAY);
        btnAdd.setTextColor(Color.DKGRAY);
        et_num.setTextColor(Color.GRAY);
    }

    /**
     * 数值改变监听器.
     */
    public interface OnNumberChangeListener {
        void onChange(String value, boolean isUser);
    }
}
