/*
 * Base screen for verifying a phone number by SMS before an account step that subclasses define.
 * initView first lets the subclass read its Intent, then sets up the title bar, the password
 * field's visibility, a 60-second resend timer and the send-code listener. Sending a code needs a
 * non-empty phone number, and only a JSON response starts the countdown. While the countdown runs,
 * the send label is gray and cannot be clicked, and it becomes clickable again when the timer
 * finishes. Pressing next checks phone, then code, then password if required, before calling the
 * subclass's onSubmit.
 */
package com.lordanor.wkb.account.base;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.util.SpannableText;
import com.lordanor.wkb.view.TitleBar;

import app.config.RequestSender;
import app.math.Md5Utils;

import org.json.JSONObject;

/**
 * 手机短信验证页基类
 */
public abstract class BaseVerifyPhoneActivity extends BaseAccountActivity {

    @Bind(R.id.tb)
    TitleBar tb;
    @Bind(R.id.tv_send_smscode)
    TextView tv_send_smscode;
    @Bind(R.id.et_phone)
    EditText et_phone;
    @Bind(R.id.et_sms_code)
    EditText et_sms_code;
    @Bind(R.id.et_passward)
    EditText et_passward;
    @Bind(R.id.tv_has_account)
    TextView tv_has_account;

    /**
     * Created lazily and reused, so each successful send restarts the same 60-second timer rather
     * than stacking new ones.
     */
    private CountDownTimer countDown;
    /**
     * Filled by the validate methods from the trimmed field text, so subclasses can read them in
     * onSubmit after validation passes.
     */
    protected String phone, smsCode, password;

    @OnClick({R.id.tv_has_account, R.id.bt_next})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.tv_has_account:
                onHasAccountClicked();
                break;
            case R.id.bt_next:
                submitIfValid();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_base_verify_phone;
    }

    @Override
    public void initView() {
        super.initView();
        // Runs before the password visibility is set, so state the subclass reads from the Intent
        // is in place before isPasswordRequired is first called.
        getIntentData();
        initTitleBar();
        updatePasswordVisibility();
        initCountDown();
        bindResendListener();
    }


    //==============================================================================================
    private void getIntentData() {
        handleIntent(getIntent());
    }

    private void updatePasswordVisibility() {
        et_passward.setVisibility(
                isPasswordRequired()? View.VISIBLE : View.GONE);
    }

    private void initTitleBar() {
        tb.setTitle(getString(R.string.account_registe_wkzj));
        tb.setLeftText(getString(R.string.close));
        tb.showLeftText();
        tb.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCanceled();
            }
        });
    }

    private void initCountDown() {
        if (countDown == null) {
            // Ticks once per second for 60 seconds, and each tick redraws the remaining seconds on
            // the send label.
            countDown = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    showRetryCountdown(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    onCountdownFinished();
                }
            };
        }
    }

    private void bindResendListener() {
        tv_send_smscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode();
            }
        });
    }

    private void showRetryCountdown(long millisUntilFinished) {
        // Views are nulled on unbind, so a tick arriving after that returns here instead of
        // throwing.
        if (tv_send_smscode == null)
            return;

        tv_send_smscode.setClickable(false);
        tv_send_smscode.setTextColor(getResources().getColor(R.color.gray_btn_bg_color));
        // The listener is removed on every tick, and onCountdownFinished installs a fresh one, so
        // no send is possible mid-countdown.
        tv_send_smscode.setOnClickListener(null);
        // Integer division floors the value, for example 59500 ms shows as 59 followed by the
        // retry suffix.
        SpannableText.SpanBuilder builder = SpannableText.newBuilder((millisUntilFinished / 1000) + "");
        builder.append(getString(R.string.account_second_after_retry));
        tv_send_smscode.setText(builder.build());

    }

    private void onCountdownFinished() {
        if (tv_send_smscode == null)
            return;

        tv_send_smscode.setClickable(true);
        tv_send_smscode.setText(getString(R.string.account_send_again));
        tv_send_smscode.setTextColor(getResources().getColor(R.color.theme2_green));
        tv_send_smscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode();
            }
        });
    }

    /**
     * Only emptiness after trimming is checked, so a value of spaces fails but any other text
     * passes.
     */
    private boolean validatePhone() {
        phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            BaseApplication.showToast(R.string.account_please_input_phone);
            return false;
        }
        return true;
    }

    private boolean validatePassword() {
        password = et_passward.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            BaseApplication.showToast(R.string.account_please_input_passward);
            return false;
        }
        return true;
    }

    private boolean validateSmsCode() {
        smsCode = et_sms_code.getText().toString().trim();
        if (TextUtils.isEmpty(smsCode)) {
            BaseApplication.showToast(R.string.account_please_input_smscode);
            return false;
        }
        return true;
    }

    /**
     * The checks run in order and stop at the first failure, so only one toast appears and later
     * fields stay unread.
     */
    private void submitIfValid() {
        if (!validatePhone())
            return;

        if (!validateSmsCode())
            return;

        // The password is skipped when not required, which matches the field being hidden in that
        // case.
        if (isPasswordRequired() && !validatePassword())
            return;

        onSubmit();
    }

    private void sendSmsCode() {
        if (!validatePhone())
            return;

        showWaitDialog();
        RequestSender.sendVerifyCode(
                phone,
                Md5Utils.md5("wkzj_" + phone),
                "10",
                new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
                    @Override
                    public void onResult(String data) {
                        // A plain-string result closes the dialog but does not start the
                        // countdown, so the user can tap send again at once.
                        hideWaitDialog("");
                    }

                    @Override
                    public void onResult(JSONObject json) {
                        hideWaitDialog("");
                        // Only the JSON result locks the send label, which happens through the
                        // countdown ticks.
                        startCountDown();
                    }

                    @Override
                    public void onError() {
                        hideWaitDialog(getString(R.string.network_error));
                    }
                }));
    }

    private void startCountDown() {
        // Called again as a guard, so countDown is never null when start runs.
        initCountDown();
        countDown.start();
    }

    private void onHasAccountClicked() {
        finishCanceled();
    }

    //==============================================================================================

    protected boolean isPasswordRequired() {
        // Subclasses override this to return false, which both hides the password field and skips
        // its check on submit.
        return true;
    }

    protected abstract void onSubmit();

    protected abstract void handleIntent(Intent intent);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from reaching the activity after it is destroyed.
        if (countDown != null)
            countDown.cancel();
    }
}
