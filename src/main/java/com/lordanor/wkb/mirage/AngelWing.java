/*
 * A screen with two buttons where the first stays inert until the second has been pressed once:
 * button2 clears a pending flag, after which each button1 press shows the current server base URL
 * as a toast and opens a dialog with an input, a cancel action and an ok button that closes it.
 */
package com.lordanor.wkb.mirage;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.offline.utils.ParticleUtil;

import app.config.ServerConfig;
import app.dialog.CustomAlertDialog;

import java.util.Timer;

import wkb.core2.export.Wkb;

public class AngelWing extends BaseActivity {
    @Bind(R.id.root) FrameLayout mRootView;
    @Bind(R.id.button1) TextView button1;
    @Bind(R.id.button2) TextView button2;

    /**
     * Starts true so btn1Click does nothing; only btn2Click sets it to false, and nothing sets it
     * back.
     */
    private boolean mPending = true;

    private TextView mTitleView;

    private Timer mTimer;
    private int mOffsetTop = 0;

    public AngelWing() {
        Wkb.getScreenHeight();
        // The handler is created but never kept or sent any message.
        new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                mTitleView.setPadding(0, mOffsetTop, 0, 0);
                // The particle effect runs only when the offset is less than 50 away from the
                // screen height; an offset of 1870 with a height of 1920 gives exactly 50, which
                // is not below 50, so nothing is shown.
                if (Math.abs(mOffsetTop - Wkb.getScreenHeight()) < 50) {
                    ParticleUtil.getInstance().show(AngelWing.this, findViewById(R.id.root));
                }
                return false;
            }
        });
    }

    @OnClick(R.id.button1)
    public void btn1Click() {
        if (!mPending) {
            BaseApplication.showToast(ServerConfig.getCurrentBaseUrl());

            CustomAlertDialog builder = new CustomAlertDialog(this);
            builder.addInput(" ");

            builder.addCancel();
            builder.addBtn("ok", new CustomAlertDialog.ButtonClickListener() {
                @Override
                public void onClick(CustomAlertDialog d) {
                    d.close();
                }
            });
            builder.show();
        }
    }

    @OnClick(R.id.button2)
    public void btn2Click() {
        mPending = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_angel;
    }

    @Override
    public void initView() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
