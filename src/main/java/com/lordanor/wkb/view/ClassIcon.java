/*
 * Class tile with a name label and a circular thumbnail loaded from a URL.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.lordanor.wkb.R;

public class ClassIcon extends LinearLayout {
    private View mBaseView;
    private TextView mName;
    private CircleImageView mThumb;

    public ClassIcon(Context context) {
        this(context, null);
    }

    public ClassIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBaseView = LayoutInflater.from(context).inflate(R.layout.view_class_icon_, this, true);
        mThumb = (CircleImageView) mBaseView.findViewById(R.id.cls_thumb);
        mName = (TextView) mBaseView.findViewById(R.id.cls_name);
    }

    public void setName(String name) {
        mName.setText(name);
    }

    public void setThumb(String url) {
        // Glide loads the image in the background and fills the circular view when it is ready; it
        // uses the inflated view's context.
        Glide.with(mBaseView.getContext()).load(url).into(mThumb);
    }
}
