/*
 * Login entry screen that prefills the account field with the last saved user's usertitle. Each
 * button passes the trimmed account to its screen, started for a result under its own request
 * code. Password login opens at once, while SMS-code login and registration first request an SMS
 * code behind the wait dialog and open only when that request returns a JSON result. Organisation
 * login opens without the account, and the title bar's close finishes with RESULT_CANCELED.
 */
package com.lordanor.wkb.account.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lordanor.wkb.R;
import com.lordanor.wkb.account.base.BaseAccountActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.view.TitleBar;

import app.config.RequestSender;
import app.math.Md5Utils;

import org.json.JSONObject;

/**
 * Login entry: the user enters an account (phone number) and chooses password login, SMS-code
 * login or registration, or logs in with an organisation account. The chosen screen's result is
 * handled by BaseAccountActivity (1020/1026/1029: logged in, 1024: registered).
 */
public class AccountInput extends BaseAccountActivity {
    private EditText accountEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.act_account_input;
    }

    @Override
    public void initView() {
        super.initView();
        TitleBar tb = (TitleBar) findViewById(R.id.tb);
        tb.setTitle(getString(R.string.login));
        tb.setLeftText(getString(R.string.close));
        tb.showLeftText();
        tb.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCanceled();
            }
        });

        accountEdit = (EditText) findViewById(R.id.et_account);
        // getLoginUserBean returns an empty bean when nothing is saved, and isEmpty also covers a
        // null title, so the field stays blank for a first login.
        String lastAccount = BaseApplication.getLoginUserBean().getUsertitle();
        if (!TextUtils.isEmpty(lastAccount)) {
            accountEdit.setText(lastAccount);
            accountEdit.setSelection(lastAccount.length());
        }

        findViewById(R.id.bt_password_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWithAccount(PasswardInput.class, 1020);
            }
        });
        findViewById(R.id.bt_smscode_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWithAccount(SmsCodeInput.class, 1026);
            }
        });
        findViewById(R.id.tv_registe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startWithAccount(AccountToRegiste.class, 1024);
            }
        });
        findViewById(R.id.tv_organ_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(AccountInput.this, OrganLogin.class), 1029);
            }
        });
    }

    /**
     * Opens the screen with the entered account; asks for it first when the field is empty. The
     * SMS login and registration screens say the code has been sent and lock resending for 60 s,
     * so the code is sent here before they open.
     */
    private void startWithAccount(final Class<?> screen, final int requestCode) {
        final String account = accountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            BaseApplication.showToast(R.string.account_please_input_phone);
            return;
        }
        // Password login is the only choice that skips the SMS request.
        if (screen == PasswardInput.class) {
            open(screen, account, requestCode);
            return;
        }
        showWaitDialog();
        // The request carries the account and an MD5 digest of it with a fixed prefix; its outcome
        // arrives through one of the three ResponseHandler callbacks below.
        RequestSender.sendSmsCode(account, Md5Utils.md5("SALT_PLACEHOLDER_" + account), "10",
                new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
                    @Override
                    public void onResult(JSONObject json) {
                        hideWaitDialog("");
                        // Only a JSON result opens the next screen; a message result or an error
                        // just closes the dialog and leaves the user here to try again.
                        open(screen, account, requestCode);
                    }

                    @Override
                    public void onResult(String msg) {
                        // The empty message means hideWaitDialog shows no toast.
                        hideWaitDialog("");
                    }

                    @Override
                    public void onError() {
                        hideWaitDialog("");
                    }
                }));
    }

    /**
     * The next screen reads the account from the "account" extra.
     */
    private void open(Class<?> screen, String account, int requestCode) {
        Intent intent = new Intent(this, screen);
        intent.putExtra("account", account);
        startActivityForResult(intent, requestCode);
    }
}
