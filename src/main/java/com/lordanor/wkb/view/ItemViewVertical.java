/*
 * Icon-and-text item inflated from view_item_vertical_, with a fixed 70 by 70 dp base and a VIP
 * badge. The constructor sets the text, icon background and value from XML once. Unlike
 * ItemViewHorizontal there are no setters afterwards, only getValue and isVip.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.util.ScreenUtils2;

/**
 * Vertical counterpart of ItemViewHorizontal, with the same attributes: itemText, iconBackground,
 * itemValue.
 */
public class ItemViewVertical extends FrameLayout {
    private ImageView mImageView;
    private TextView mTextView;
    private ImageView mVipIcon;
    private int value;

    public ItemViewVertical(Context context) {
        this(context, null);
    }

    public ItemViewVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_item_vertical_, this, true);
        FrameLayout itemBase = (FrameLayout) findViewById(R.id.item_base);
        // Replaces the base's layout params with FrameLayout ones 70 dp square, converted through
        // ScreenUtils2.dipToPx, overriding whatever size the layout file gave.
        itemBase.setLayoutParams(new LayoutParams((int) ScreenUtils2.dipToPx(70), (int) ScreenUtils2.dipToPx(70)));
        mImageView = (ImageView) findViewById(R.id.item_icon);
        mTextView = (TextView) findViewById(R.id.item_text);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mVipIcon = (ImageView) findViewById(R.id.isvip);
        TypedArray out = context.obtainStyledAttributes(attrs, R.styleable.Attrs);
        mTextView.setText(out.getString(R.styleable.Attrs_itemText));
        // A missing iconBackground leaves the image view in place with no background.
        mImageView.setBackgroundDrawable(out.getDrawable(R.styleable.Attrs_iconBackground));
        value = out.getInteger(R.styleable.Attrs_itemValue, 0);
        out.recycle();
    }

    public int getValue() {
        return value;
    }

    public void isVip(boolean isVip) {
        // GONE, so a hidden badge takes no space.
        mVipIcon.setVisibility(isVip ? View.VISIBLE : View.GONE);
    }
}
