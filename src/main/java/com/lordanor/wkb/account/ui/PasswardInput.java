/*
 * Provides the password step of a phone-account login. The account comes from the launch intent,
 * and only the password is typed here. The input's text watcher turns the login button on or off
 * and changes its look, and the keyboard's done action also starts a login. doLogin sends an empty
 * school code, the account and the trimmed password. On a JSON result it adds the password to the
 * response, passes it to LoginManager.onLoginSuccess and finishes through finishWithLogin. The
 * forgot-password text opens ForgetPasswordVerifyPhone.
 */
package com.lordanor.wkb.account.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lordanor.wkb.R;
import com.lordanor.wkb.account.base.BaseAccountActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.util.LoginManager;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.view.TitleBar;

import app.config.RequestSender;

import org.json.JSONObject;

public class PasswardInput extends BaseAccountActivity {
    /**
     * Set from the "account" extra in getIntentData and sent with every login request. It stays
     * null if the extra is missing.
     */
    private String account;

    @Bind(R.id.tb) TitleBar tb;
    @Bind(R.id.et_passward) EditText et_passward;
    @Bind(R.id.bt_login) Button bt_login;

    private void getIntentData() {
        account = getIntent().getStringExtra("account");
    }

    private void initTitleBar() {
        tb.setTitle(getString(R.string.account_password_login));
        tb.setLeftText(getString(R.string.close));
        tb.showLeftText();
        tb.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCanceled();
            }
        });
    }

    /**
     * 使登录按钮处于可用状态
     */
    private void enableLoginButton(){
        // Enabling means setting both the background and a listener that calls doLogin. Disabling
        // removes the listener, so a disabled-looking button ignores taps.
        bt_login.setBackground(getResources().getDrawable(R.drawable.login_button_background));
        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
    }

    /**
     * 使登录按钮处于不可用状态
     */
    private void disableLoginButton(){
        bt_login.setBackground(getResources().getDrawable(R.drawable.login_button_background_disable));
        bt_login.setOnClickListener(null);
    }

    /**
     * 获取上次登录密码
     */
    private void fillSavedPassword(){
        LoginUserBean loginUser = BaseApplication.getLoginUserBean();
        String password = loginUser.getPassword();
        // A null or empty saved password becomes "". The cursor is then moved to the end of
        // whatever was filled in.
        et_passward.setText(TextUtils.isEmpty(password)?"":password);
        et_passward.setSelection(et_passward.getText().length());
    }

    /**
     * 初始化用户输入框监听
     */
    private void initInputListeners() {
        et_passward.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // The text is trimmed, so a password of only spaces disables the button.
                String string = editable.toString().trim();
                if (string.length()>0) {
                    enableLoginButton();
                } else {
                    disableLoginButton();
                }
            }
        });

        /**
         * 点击键盘【完成】自动登录
         */
        et_passward.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Only IME_ACTION_DONE is consumed. Other editor actions return false and keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doLogin();
                    return true;
                }
                return false;
            }
        });

        // Runs after the watcher is attached, so filling in the saved password also sets the
        // button state from it.
        fillSavedPassword();
    }

    private void doLogin() {
        // The login mode is set to 1 before the password is checked, so it is recorded even when
        // the attempt stops at the empty-password toast.
        DeviceUtils.setLoginMode(1);
        final String password = this.et_passward.getText().toString().trim();
        int errTipStrId = 0;
        if (!TextUtils.isEmpty(password)) {
            showWaitDialog();
            // The first argument is the school code, left empty for this kind of login. The wait
            // dialog is shown before the request and closed in each of the three callbacks below.
            RequestSender.login("", account, password,new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
                @Override
                public void onResult(String response) {
                    hideWaitDialog("");
                }

                @Override
                public void onResult(JSONObject result) {
                    try {
                        // Writes the typed password into the response's "data" object before
                        // handing the whole result to LoginManager.
                        result.getJSONObject("data").put("password", password);
                        LoginManager.onLoginSuccess(result,true);
                        hideWaitDialog(getString(R.string.login_success));
                        finishWithLogin();
                    } catch (Exception e) {
                        e.printStackTrace();
                        hideWaitDialog(""); }
                }

                @Override
                public void onError() {
                    hideWaitDialog(getString(R.string.network_error));
                }
            }));
        }else {
            errTipStrId =R.string.account_please_input_passward;
        }
        // Only the empty-password case sets a message id. A sent request leaves it at 0, so no
        // toast appears.
        if (errTipStrId != 0)
            BaseApplication.showToast(getString(errTipStrId));
    }

    /**
     * 显示忘记密码
     */
    private void goForgetPassword() {
        startActivity(new Intent(this, ForgetPasswordVerifyPhone.class));
    }

    @OnClick(R.id.tv_forget)
    public void click(View view){
        if (view.getId() == R.id.tv_forget) {
            goForgetPassword();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_passward_input;
    }

    @Override
    public void initView() {
        super.initView();
        initTitleBar();
        getIntentData();
        initInputListeners();
        // Called after initInputListeners, so the button ends up enabled even when the filled-in
        // password is empty. An empty attempt then gets the please-input toast from doLogin.
        enableLoginButton();
    }
}
