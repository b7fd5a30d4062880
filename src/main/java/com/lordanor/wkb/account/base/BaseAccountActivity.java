/*
 * Shared base for account screens: Back and cancel both close the screen, and results from child
 * screens started for result are mapped to one of three ways of finishing. finishWithLogin is the
 * main success path. It may reinitialize the database loader, then returns RESULT_OK with a
 * "result" of 1 and the caller's LoginParams value, if one was given. On large screens initView
 * gives the window a fixed size.
 */
package com.lordanor.wkb.account.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.db.THDatabaseLoader;
import com.lordanor.wkb.util.ScreenUtils2;

public class BaseAccountActivity extends BaseActivity {

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through onCancel, so a subclass that overrides onCancel also
        // controls the Back key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onCancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onCancel() {
        closeActivity();
    }

    protected void closeActivity() {
        finish();
    }

    protected void finishWithLogin() {
        // The loader is reinitialized only while write-external-storage permission is granted;
        // without it the screen still returns its login result.
        if (getBaseContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            THDatabaseLoader.reInit();
        }
        Intent intent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putInt("result", 1);
        intent.putExtras(mBundle);
        // -1 marks a missing extra, so LoginParams is forwarded to the caller only when the
        // starting intent carried it.
        long lezId = getIntent().getLongExtra("LoginParams", -1);
        if (lezId != -1) {
            intent.putExtra("LoginParams", lezId);
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1020, 1050 and 1026 with RESULT_OK end as a login, 1024 as success and 1025 as
        // completion; 1029 also maps RESULT_CANCELED to onCancel. Any other code or result leaves
        // this screen open.
        if (requestCode == 1020 && resultCode == Activity.RESULT_OK) {
            finishWithLogin();
        } else if (requestCode == 1050 && resultCode == Activity.RESULT_OK) {
            finishWithLogin();
        } else if (requestCode == 1024 && resultCode == Activity.RESULT_OK) {
            finishWithSuccess();
        } else if (requestCode == 1025 && resultCode == Activity.RESULT_OK) {
            finishWithCompletion();
        } else if (requestCode == 1026 && resultCode == Activity.RESULT_OK) {
            finishWithLogin();
        } else if (requestCode == 1029) {
            if (resultCode == Activity.RESULT_OK) {
                finishWithLogin();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                onCancel();
            }
        }
    }

    /**
     * This and finishWithCompletion both return RESULT_OK without data, unlike finishWithLogin; as
     * separate protected methods, a subclass may override one alone.
     */
    protected void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    protected void finishWithCompletion() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void initView() {
        super.initView();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        FrameLayout.LayoutParams layoutParams = null;
        // Above a screen size of 7, the window is fixed at 500 x 470 dp and the base view takes
        // that size; otherwise the base view fills its parent.
        if (AppContext.getScreenSize() > 7) {
            params.width = ScreenUtils2.dpToPx(500);
            params.height = ScreenUtils2.dpToPx(470);
            getWindow().setAttributes(params);
            layoutParams = new FrameLayout.LayoutParams(params.width,
                    params.height);
        } else {
            layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        mBaseView.setLayoutParams(layoutParams);
        LinearLayout contentLayout = (LinearLayout) mBaseView
                .findViewById(R.id.body);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        // On those larger screens the body is narrowed to 430 dp with a 60 dp top margin and
        // centered horizontally; on smaller ones it spans the full width.
        if (AppContext.getScreenSize() > 7) {
            lp.width = (int) ScreenUtils2.dipToPx(430);
            lp.topMargin = (int) ScreenUtils2.dipToPx(60);
        }

        contentLayout.setLayoutParams(lp);
    }

}
