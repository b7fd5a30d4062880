/*
 * Icon-and-text item inflated from view_item_horizontal_, with a VIP badge that callers can show
 * or remove. The constructor fills the text, icon background and value from XML. Afterwards
 * setItemIcon, setItemText and setValue change them, and isVip toggles the badge.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordanor.wkb.R;

/**
 * Uses the same attributes as ItemView: itemText, iconBackground, itemValue. Unlike
 * ItemView, a missing icon leaves the image view in place with no background.
 */
public class ItemViewHorizontal extends FrameLayout {
    private ImageView mImageView;
    private TextView mTextView;
    private ImageView mVipIcon;
    private int value;

    public ItemViewHorizontal(Context context) {
        this(context, null);
    }

    public ItemViewHorizontal(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_item_horizontal_, this, true);
        mImageView = (ImageView) findViewById(R.id.item_icon);
        mTextView = (TextView) findViewById(R.id.item_text);
        // Fixed 14sp overrides any text size given in the layout.
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mVipIcon = (ImageView) findViewById(R.id.isvip);
        TypedArray out = context.obtainStyledAttributes(attrs, R.styleable.Attrs);
        mTextView.setText(out.getString(R.styleable.Attrs_itemText));
        // A null drawable here just clears the background.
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

    public void setItemIcon(int resId) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
        mImageView.setBackgroundDrawable(drawable);
        // Stored under the same tag key that ImageIcon uses, so code reading that tag finds the
        // last icon set here. The background set in the constructor is not tagged.
        mImageView.setTag(R.id.tag_imageicon_drawable, drawable);
    }

    public void setItemText(String text) {
        mTextView.setText(text);
    }

    public void setValue(int value) {
        // Only stored; nothing on screen changes.
        this.value = value;
    }
}
