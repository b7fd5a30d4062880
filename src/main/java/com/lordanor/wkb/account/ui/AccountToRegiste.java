/*
 * Registration form for a phone number passed in the "account" extra: it collects user type, SMS
 * code, password, name and school, then posts them to the register endpoint. On open it starts a
 * 60-second countdown on the resend label; when that ends, the label becomes clickable, and a
 * successful resend restarts the same timer. Submitting is refused until the privacy checkbox has
 * been toggled on, and each field check stores its trimmed text into a member that the request
 * then reads. The timer is cancelled in onDestroy so ticks stop touching the views.
 */
package com.lordanor.wkb.account.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.loopj.android.http.RequestParams;

import com.lordanor.wkb.R;
import com.lordanor.wkb.account.base.BaseAccountActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.util.SpannableText;
import com.lordanor.wkb.view.TitleBar;

import app.math.Md5Utils;
import app.config.RequestSender;
import app.config.ServerConfig;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class AccountToRegiste extends BaseAccountActivity {

    @Bind(R.id.tb) TitleBar tb;
    @Bind(R.id.rg) RadioGroup rg;
    @Bind(R.id.rb_tea) RadioButton rb_tea;
    @Bind(R.id.rb_stu) RadioButton rb_stu;
    @Bind(R.id.et_name) EditText et_name;
    @Bind(R.id.et_school) EditText et_school;
    @Bind(R.id.bt_submit) Button bt_submit;
    @Bind(R.id.tv_send_smscode) TextView tv_send_smscode;
    @Bind(R.id.et_sms_code) EditText et_sms_code;
    @Bind(R.id.et_passward) EditText et_passward;
    @Bind(R.id.agree_wkb_privacy_policy_image) ImageView agree;

    /**
     * Created lazily on the first startCountDown and then reused, so each restart reuses one timer
     * rather than creating another.
     */
    private CountDownTimer countDownTimer;
    /**
     * Phone number from the "account" extra; it is sent as "phone" on registration and used to
     * request SMS codes, and is null if the extra was not supplied.
     */
    private String account;
    /**
     * smsCode, password, userName and schoolName are filled only by the check methods during
     * submitRegister, so they hold whatever was typed at the last submit attempt.
     */
    private String smsCode;
    private String password;
    // "60" = teacher, "50" = student
    private String userType = "60";
    private String userName;
    private String schoolName;
    /**
     * Tracks the privacy checkbox state; privacy flips it and submitRegister reads it, and it
     * starts false so a fresh screen cannot submit until the box is ticked.
     */
    private AtomicBoolean agreed;

    @Override
    protected int getLayoutId() {
        return R.layout.act_account_to_registe;
    }

    @Override
    public void initView() {
        // getIntentData runs before anything that can send account, and the radio listener is
        // installed inside initUserTypeGroup before the group is checked, so the initial check
        // already passes through it.
        super.initView();
        getIntentData();
        initTitleBar();
        initUserTypeGroup();
        startCountDown();
        agreed = new AtomicBoolean(false);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        account = intent.getStringExtra("account");
    }

    /**
     * Called on each timer tick; the null guard skips work once the views have been unbound.
     * Example: 59 400 ms left gives 59400 / 1000 = 59 by integer division, followed by the retry
     * text.
     */
    private void updateCountDownText(long millisUntilFinished) {
        if (tv_send_smscode == null) {
            return;
        }
        // Removing the click listener and clickability keeps the label from sending another code
        // while the countdown runs; enableResendSms restores both.
        tv_send_smscode.setClickable(false);
        tv_send_smscode.setOnClickListener(null);
        tv_send_smscode.setTextColor(getResources().getColor(R.color.gray_btn_bg_color));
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

    /**
     * Trims before the empty test, so input made only of spaces is rejected with the same toast as
     * a blank field.
     */
    private boolean checkPassword() {
        password = et_passward.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            BaseApplication.showToast(R.string.account_please_input_passward);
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

    private boolean checkName() {
        userName = et_name.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            BaseApplication.showToast(R.string.account_please_input_name);
            return false;
        }
        return true;
    }

    private boolean checkSchoolName() {
        schoolName = et_school.getText().toString().trim();
        if (TextUtils.isEmpty(schoolName)) {
            BaseApplication.showToast(R.string.account_please_input_school_name);
            return false;
        }
        return true;
    }

    private void initUserTypeGroup() {
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Other ids reach default and return, leaving userType at its previous value.
                switch (checkedId) {
                    case R.id.rb_stu:
                        userType = "50";
                        break;
                    case R.id.rb_tea:
                        userType = "60";
                        break;
                    default:
                        return;
                }
            }
        });
        // Checking the teacher button fires the listener above, which keeps userType at "60" in
        // step with the checked button.
        rg.check(R.id.rb_tea);
    }

    @OnClick(R.id.bt_submit)
    public void click(View v) {
        int id = v.getId();
        if (id == R.id.bt_submit) {
            submitRegister();
        }
    }

    /**
     * Checks run in order: agreement, SMS code, password, name, school. The first one that fails
     * shows its toast and stops, so later fields are not read or stored on that attempt.
     */
    private void submitRegister() {
        if(!agreed.get()){
            BaseApplication.showToast(getString(R.string.please_read_policy));
            return;
        }
        if (!checkSmsCode()) {
            return;
        }
        if (!checkPassword()) {
            return;
        }
        if (!checkName()) {
            return;
        }
        if (!checkSchoolName()) {
            return;
        }
        showWaitDialog();
        RequestParams params = new RequestParams();
        params.put("phone", account);
        params.put("smscode", smsCode);
        params.put("password", password);
        params.put("usertype", userType);
        // regtype is fixed to "80" for this screen, while usertype comes from the radio group.
        params.put("regtype", "80");
        params.put("username", userName);
        params.put("schname", schoolName);

        // With the JSON streamer on, RequestParams sends the parameters as a JSON body rather than
        // form fields.
        params.setUseJsonStreamer(true);
        RequestSender.register(params, new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
            @Override
            public void onResult(JSONObject result) {
                // A JSON reply is treated as success: the dialog closes with the success text and
                // the activity finishes, and any exception from finishing is only printed.
                hideWaitDialog(getString(R.string.accoumnt_registe_success));
                try {
                    finishWithSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResult(String result) {
                // A plain-string reply closes the dialog with an empty message and leaves the form
                // open for another try.
                hideWaitDialog("");
            }

            @Override
            public void onError() {
                hideWaitDialog(getString(R.string.network_error));
            }
        }));
    }

    private void requestSmsCode() {
        showWaitDialog();
        // The second argument is an MD5 digest of a fixed prefix joined to the phone number, sent
        // along with the number and the literal "10".
        RequestSender.sendSmsCode(account, Md5Utils.md5("SALT_PLACEHOLDER_" + account), "10", new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
            @Override
            public void onResult(JSONObject result) {
                hideWaitDialog("");
                // The countdown restarts only after the server accepts the request, so a failed
                // send leaves the label clickable.
                startCountDown();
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

    private void startCountDown() {
        if (countDownTimer == null) {
            // 60 * 1000 ms in total with a tick every 1000 ms, so about sixty updates run before
            // onFinish enables resending.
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
        countDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks and onFinish from calling into the view methods after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @OnClick({R.id.agree_wkb_privacy_policy, R.id.agree_wkb_privacy_policy_image, R.id.wkb_privacy_policy})
    public void privacy(View view) {
        // The checkbox image and its label both toggle agreed and swap the check drawable, while
        // the policy link opens a web page instead.
        switch(view.getId()){
            case R.id.agree_wkb_privacy_policy:
            case R.id.agree_wkb_privacy_policy_image:
                if(agreed.get()){
                    agreed.set(false);
                    agree.setImageResource(R.drawable.ssdk_oks_classic_check_default);
                }else{
                    agreed.set(true);
                    agree.setImageResource(R.drawable.ssdk_oks_classic_check_checked);
                }
                break;
            case R.id.wkb_privacy_policy:
                // The address is the server's web base URL plus a fixed path, handed to any app
                // that can view it through ACTION_VIEW.
                Uri web = Uri.parse(ServerConfig.getWebBaseUrl() + "/web/sitestatic/product/foodie/privacy_policy.html");
                Intent intenet = new Intent(Intent.ACTION_VIEW, web);
                startActivity(intenet);
                break;
        }
    }
}
