/*
 * First step of a password reset. The user confirms a phone number, requests an SMS code and
 * submits it. On success the server's "data" string is forwarded as "sign" with the phone number
 * to PasswordReset, which is started for a result. Unlike registration, the countdown is not
 * started on open: the label sends a code directly, and the timer starts only after the server
 * accepts a send. The phone is re-read from the edit field on every send and submit, so edits made
 * by the user override the intent value.
 */
package com.lordanor.wkb.account.ui;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lordanor.wkb.R;
import com.lordanor.wkb.account.base.BaseAccountActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.util.SpannableText;
import com.lordanor.wkb.view.TitleBar;

import app.math.Md5Utils;
import app.config.RequestSender;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordVerifyPhone extends BaseAccountActivity {

    @Bind(R.id.tb) TitleBar tb;
    @Bind(R.id.et_phone) EditText et_phone;
    @Bind(R.id.tv_send_smscode) TextView tv_send_smscode;
    @Bind(R.id.et_sms_code) EditText et_sms_code;
    /**
     * Prefilled from the "account" extra, then overwritten by checkPhone with the trimmed field
     * text before any request uses it.
     */
    private String phone;
    private String smsCode;
    /**
     * Built once in initCountDown without starting; a successful SMS request starts it.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.act_forget_password_verfiy;
    }

    @Override
    public void initView() {
        super.initView();
        initTitleBar();

        // getIntentData must run before fillPhone, and initCountDown before any send, so the timer
        // exists when a successful reply calls start.
        getIntentData();
        fillPhone();
        initCountDown();
        bindResendListener();
    }

    private void getIntentData() {
        phone = getIntent().getStringExtra("account");
    }

    private void initCountDown() {
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    updateCountDownText(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    enableResendSms();
                }
            };
        }
    }

    /**
     * Sets the label's first listener; the countdown removes it and enableResendSms installs an
     * equivalent one when the countdown ends.
     */
    private void bindResendListener() {
        tv_send_smscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSmsCode();
            }
        });
    }

    private void fillPhone() {
        if (!TextUtils.isEmpty(phone)) {
            et_phone.setText(phone);
            // Places the cursor after the last character; an 11-character number puts it at index
            // 11.
            et_phone.setSelection(phone.length());
        }
    }

    private void initTitleBar() {
        tb.setTitle(getString(R.string.account_forget_passward));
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
     * Only emptiness is tested; any non-blank text is accepted as a phone number.
     */
    private boolean checkPhone() {
        phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            BaseApplication.showToast(R.string.account_please_input_phone);
            return false;
        }
        return true;
    }

    private boolean checkSmsCode() {
        smsCode = et_sms_code.getText().toString().trim();
        if (TextUtils.isEmpty(smsCode)) {
            BaseApplication.showToast(R.string.account_please_input_smscode);
            return false;
        }
        return true;
    }

    private void updateCountDownText(long millisUntilFinished) {
        if (tv_send_smscode == null) {
            return;
        }
        tv_send_smscode.setClickable(false);
        tv_send_smscode.setTextColor(getResources().getColor(R.color.gray_btn_bg_color));
        tv_send_smscode.setOnClickListener(null);
        // Integer division drops the fraction, so 30 900 ms remaining shows 30 before the retry
        // text.
        SpannableText.SpanBuilder builder = SpannableText.newBuilder(millisUntilFinished / 1000 + "");
        builder.append(getString(R.string.account_second_after_retry));
        tv_send_smscode.setText(builder.build());
    }

    private void enableResendSms() {
        if (tv_send_smscode == null) {
            return;
        }
        tv_send_smscode.setClickable(true);
        tv_send_smscode.setText(getString(R.string.account_send_again));
        tv_send_smscode.setTextColor(getResources().getColor(R.color.theme2_green));
        tv_send_smscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSmsCode();
            }
        });
    }

    /**
     * The phone is checked before the code, so a blank phone shows only the phone toast.
     */
    private void submitVerify() {
        if (!checkPhone()) {
            return;
        }
        if (!checkSmsCode()) {
            return;
        }
        showWaitDialog();
        RequestSender.verifyForgetPasswordSmsCode(phone, smsCode, new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
            @Override
            public void onResult(JSONObject result) {
                hideWaitDialog("");
                try {
                    // getString throws JSONException if "data" is absent; the catch prints it, and
                    // the screen stays open with no navigation.
                    String sign = result.getString("data");
                    Intent intent = new Intent(ForgetPasswordVerifyPhone.this, PasswordReset.class);
                    intent.putExtra("sign", sign);
                    intent.putExtra("phone", phone);
                    // The reset screen's result comes back to this activity tagged with request
                    // code 1024.
                    startActivityForResult(intent, 1024);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResult(String result) {
                hideWaitDialog("");
            }

            @Override
            public void onError() {
                hideWaitDialog(getString(R.string.network_error));
            }
        }));
    }

    private void requestSmsCode() {
        // Validating first keeps a blank phone from producing a send request or a wait dialog.
        if (!checkPhone()) {
            return;
        }
        showWaitDialog();
        RequestSender.sendForgetPasswordSmsCode(phone, Md5Utils.md5("SALT_PLACEHOLDER_" + phone), new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
            @Override
            public void onResult(JSONObject result) {
                hideWaitDialog("");
                // Starting here rather than on click means a rejected or failed send leaves the
                // label ready to try again.
                countDownTimer.start();
            }

            @Override
            public void onResult(String result) {
                hideWaitDialog("");
            }

            @Override
            public void onError() {
                hideWaitDialog(getString(R.string.network_error));
            }
        }));
    }

    @OnClick(R.id.bt_next)
    public void click(View v) {
        int id = v.getId();
        if (id == R.id.bt_next) {
            submitVerify();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
