/*
 * Wraps any view and puts a check-mark image on top of it. onClick toggles the mark and
 * isChecked(boolean) sets it; the mark is shown only while checked.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lordanor.wkb.R;

/**
 * 图片选中框.
 */
public class ObjectCheckItem extends RelativeLayout {
    private RelativeLayout mBaseView;
    private ImageView mChecked;
    private boolean isChecked;

    public ObjectCheckItem(Context context) {
        this(context, null);
    }

    public ObjectCheckItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        View root = LayoutInflater.from(context).inflate(R.layout.view_objectcheckitem_, this, true);
        mBaseView = (RelativeLayout) root.findViewById(R.id.object_checkitem);
        mChecked = (ImageView) mBaseView.findViewById(R.id.qchecked);
        isChecked = false;
    }

    public void isChecked(boolean isCheck) {
        isChecked = isCheck;
        mChecked.setVisibility(isChecked ? VISIBLE : GONE);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void onClick() {
        // Toggles the state and the mark together, so isChecked() and the image always agree.
        isChecked = !isChecked;
        mChecked.setVisibility(isChecked ? VISIBLE : GONE);
    }

    public void setObject(View obj) {
        // Clearing also removes the check mark, so it is added back after the new view. That keeps
        // it last, so it is drawn over the view.
        mBaseView.removeAllViews();
        mBaseView.addView(obj);
        mBaseView.addView(mChecked);
    }
}
