/*
 * Provides the final step of a password reset. phone and sign come from the launch intent, and the
 * user types the new password twice. submitReset checks that the first input is filled, then the
 * second, then that they match, and stops at the first failure with a toast. It then sends phone,
 * password and sign through RequestSender.resetPassword. A JSON result closes the wait dialog with
 * a success message and finishes through finishWithCompletion. An error shows a network message.
 */
package com.lordanor.wkb.account.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.lordanor.wkb.R;
import com.lordanor.wkb.account.base.BaseAccountActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.view.TitleBar;

import app.config.RequestSender;

import org.json.JSONObject;

public class PasswordReset extends BaseAccountActivity {
    /**
     * phone and sign are read once in getIntentData and passed unchanged to the reset request.
     */
    private String phone;
    private String sign;
    /**
     * password and passwordEnsure are filled only by the two check methods, and
     * checkPasswordsMatch compares them. The checks must run in the order submitReset uses.
     */
    private String password;
    private String passwordEnsure;

    @Bind(R.id.tb) TitleBar tb;
    @Bind(R.id.et_passward) EditText et_passward;
    @Bind(R.id.et_passward_ensure) EditText et_passward_ensure;
    @Bind(R.id.bt_complete) Button bt_complete;

    /**
     * 验证密码输入框不能为空的
     */
    private boolean checkPassword() {
        // Trims the input before the empty check, so a password of only spaces is refused. The
        // trimmed text is what gets sent.
        password = et_passward.getText().toString().trim();
        int errTipResId = 0;
        if (TextUtils.isEmpty(password)) {
            errTipResId = R.string.account_please_input_passward;
        }
        if (errTipResId != 0) {
            BaseApplication.showToast(R.string.account_please_input_passward);
            return false;
        }
        return true;
    }

    /**
     * 获取启动Intent携带过来的数据
     */
    private void getIntentData() {
        Intent intent = getIntent();
        sign = intent.getStringExtra("sign");
        phone = intent.getStringExtra("phone");
    }

    /**
     * 验证再次密码不能为空
     */
    private boolean checkPasswordEnsure() {
        passwordEnsure = et_passward_ensure.getText().toString().trim();
        int errTipResId = 0;
        if ( TextUtils.isEmpty(passwordEnsure) ) {
            errTipResId = R.string.account_please_input_passward_ensure;
        }
        if (errTipResId != 0) {
            BaseApplication.showToast(R.string.account_please_input_passward_ensure);
            return false;
        }
        return true;
    }

    /**
     * 判断两次密码输入是否相同
     */
    private boolean checkPasswordsMatch(){
        // Compares the trimmed values, so "abc " and "abc" count as the same. Both values are set
        // at this point because the two earlier checks ran first.
        if (!this.password.equals(this.passwordEnsure)) {
            BaseApplication.showToast(R.string.account_two_pwd_is_not_the_same);
            return false;
        }
        return true;
    }

    private void initTitleBar() {
        tb.setTitle(getString(R.string.account_reset_passward));
        tb.setLeftText(getString(R.string.close));
        tb.showLeftText();
        tb.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCanceled();
            }
        });
    }

    private void submitReset() {
        if (!checkPassword())   return;
        if (!checkPasswordEnsure())   return;
        if (!checkPasswordsMatch())   return;

        showWaitDialog();
        // The wait dialog opened just above is closed by the JSON and error callbacks.
        RequestSender.resetPassword(phone, password, sign,new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
            @Override
            public void onResult(String response) {

            }

            @Override
            public void onResult(JSONObject result) {
                hideWaitDialog(getString(R.string.account_reset_pwd_success));
                finishWithCompletion();
            }

            @Override
            public void onError() {
                hideWaitDialog(getString(R.string.network_error));
            }
        }));
    }

    @OnClick(R.id.bt_complete)
    public void click(View view){
        if (view.getId() == R.id.bt_complete) {
            submitReset();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_passward_reset;
    }

    @Override
    public void initView() {
        super.initView();
        // The intent data is read before any click can reach submitReset.
        getIntentData();
        initTitleBar();
    }
}
