/*
 * Prompt dialog with two action buttons and a close button. It is laid out in onCreate and
 * animated in on each start. Both action buttons report to the listener set by setOnBtnListener
 * and leave dismissing to it, while the close button only dismisses.
 */
package com.lordanor.wkb.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import com.lordanor.wkb.R;

import app.dialog.AnimationLoader;

/**
 * 开通VIP提示框
 */
public class OpenVipDialog extends Dialog implements View.OnClickListener {
    private BtnOnClickListener btnOnClickListener;

    public interface BtnOnClickListener {
        void onClick(OpenVipDialog dialog);

        void onfreeClick(OpenVipDialog dialog);
    }

    private TextView titleView;
    private View mDialogView;
    private AnimationSet mModalInAnim;

    public OpenVipDialog(Context context) {
        super(context, R.style.alert_dialog);
        setCancelable(true);
        // The back key cancels the dialog, but touches outside it do not.
        setCanceledOnTouchOutside(false);
        mModalInAnim = AnimationLoader.loadAnimation(getContext(), R.anim.dialog_in);
    }

    public void close() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_open:
                // With no listener set, the action buttons do nothing, not even close the dialog.
                if (btnOnClickListener != null)
                    btnOnClickListener.onClick(this);
                break;
            case R.id.tv_free_vip:
                if (btnOnClickListener != null) {
                    btnOnClickListener.onfreeClick(this);
                }
                break;
            case R.id.iv_close:
                close();

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_open_vip);
        titleView = (TextView) findViewById(R.id.title);
        // Root of the content area; onStart plays the in-animation on this view.
        mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
        TextView tv_personal = (TextView) findViewById(R.id.tv_open);
        TextView tv_company = (TextView) findViewById(R.id.tv_free_vip);
        View close = findViewById(R.id.iv_close);
        tv_personal.setOnClickListener(this);
        tv_company.setOnClickListener(this);
        close.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        mDialogView.startAnimation(mModalInAnim);
    }

    public void setOnBtnListener(BtnOnClickListener btnOnClickListener) {
        this.btnOnClickListener = btnOnClickListener;
    }

    public void setTitle(String title) {
        // titleView is set only in onCreate, so a title given before the dialog is first created
        // is dropped.
        if (titleView != null)
            titleView.setText(title);
    }
}
