/*
 * Icon-and-text item inflated from view_item_ and filled once from XML attributes. The text size
 * is fixed at 14sp whatever the layout says, and the icon is removed from layout when no
 * background is given. The integer value is held for callers through getValue.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;

/**
 * Icon plus text. itemText is the text, iconBackground the icon background, and itemValue an
 * integer value defaulting to 0.
 */
public class ItemView extends LinearLayout {
    private ImageView mImageView;
    private TextView mTextView;

    private int value;

    public ItemView(Context context) {
        this(context, null);
    }

    public ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_item_, this, true);
        mImageView = (ImageView) findViewById(R.id.item_icon);
        mTextView = (TextView) findViewById(R.id.item_text);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        TypedArray out = context.obtainStyledAttributes(attrs, R.styleable.Attrs);
        // With no itemText the string is null and the text view shows nothing.
        mTextView.setText(out.getString(R.styleable.Attrs_itemText));
        Drawable drawable = out.getDrawable(R.styleable.Attrs_iconBackground);
        // GONE rather than INVISIBLE, so a missing icon takes no space.
        if (drawable == null) {
            mImageView.setVisibility(GONE);
        } else {
            mImageView.setBackgroundDrawable(drawable);
        }
        value = out.getInteger(R.styleable.Attrs_itemValue, 0);
        out.recycle();
    }

    public int getValue() {
        return value;
    }
}
