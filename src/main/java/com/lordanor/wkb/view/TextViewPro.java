/*
 * A text view that always draws in the default bold typeface, set in the two-argument constructor
 * that both constructors reach.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 重写TextView来实现自定义的一些操作,如设置自定义字体加粗之类
 */

public class TextViewPro extends AppCompatTextView {

    public TextViewPro(Context context) {
        this(context, null);
    }

    public TextViewPro(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

}
