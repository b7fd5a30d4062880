package com.lordanor.wkb.base;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;

import com.lordanor.wkb.AppManager;
import com.lordanor.wkb.interf.BaseViewInterface;
import com.lordanor.wkb.utils.DialogHelp;

/**
 * Base of the app's screens: inflates getLayoutId() into mBaseView, binds its views, then runs
 * initView and initData. Keeps a wait dialog and registers the screen with AppManager.
 */
public class BaseActivity extends AppCompatActivity implements BaseViewInterface {
    protected View mBaseView;
    protected ProgressDialog waitDialog;

    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().pushActivity(this);
        waitDialog = DialogHelp.getWaitDialog(this, null);
        if (getLayoutId() != 0) {
            mBaseView = View.inflate(this, getLayoutId(), null);
            setContentView(mBaseView);
            ButterKnife.bind(this);
        }
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        if (waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        ButterKnife.unbind(this);
        if (isFinishing()) {
            AppManager.getInstance().removeActivity(this);
        }
        super.onDestroy();
    }

    public void setWaitTitle(String text) {
        waitDialog.setMessage(text);
    }

    public void showWaitDialog() {
        if (!isFinishing() && !waitDialog.isShowing()) {
            waitDialog.show();
        }
    }

    public void showWaitDialog(String text) {
        setWaitTitle(text);
        showWaitDialog();
    }

    /**
     * Closes the wait dialog and shows the message, if any, as a toast.
     */
    public void hideWaitDialog(String message) {
        if (waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        if (!TextUtils.isEmpty(message)) {
            BaseApplication.showToast(message);
        }
    }

    /**
     * Closes the screen without a result (the title bar's close button).
     */
    protected void finishCanceled() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Hides the navigation and status bars (sticky immersive).
     */
    protected void hideBottomUIMenu() {
        View decorView = getWindow().getDecorView();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
