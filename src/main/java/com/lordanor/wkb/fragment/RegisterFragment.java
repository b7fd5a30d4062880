/*
 * Shows the sign-up form inside the `Login` activity, sends an SMS verification code and submits
 * the registration. `onCreateView` inflates the layout, binds the widgets and calls `init`, which
 * builds the shared 30-second `CountDownTimer` and the two HTTP handlers and wires the click
 * listeners. Tapping the send button requests a code and starts the timer. `sendSuccess` and
 * `sendFailure` may end the timer early so the button can be used again. `doRegister` checks the
 * fields and posts them, and `registerHandler` either returns the user to the login page with the
 * fields prefilled or shows the server message.
 */
package com.lordanor.wkb.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.ui.Login;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.utils.MyUtils;
import com.lordanor.wkb.util.NetworkUtils;
import com.lordanor.wkb.util.SpannableText;
import com.lordanor.wkb.view.TitleBar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import app.math.Md5Utils;
import app.math.StringUtils;
import app.config.RequestSender;

import org.apache.http.Header;
import org.json.JSONObject;

/***
 *         注册界面
 */
public class RegisterFragment extends Fragment {
    /**
     * Tag for the `Log.d` output of the raw SMS-code responses.
     */
    public static final String TAG = "RegisterFragment";
    //用户类型
    //学生
    private static final String UTYPE_STUDENT = "50";
    //教师
    private static final String UTYPE_TEACHER = "60";

    /**
     * Kept after inflation so `getUserType` can look up the radio buttons when the register button
     * is clicked.
     */
    private View mBaseView;
    private TitleBar mTbar;
    private RadioGroup mUserType;
    private AutoCompleteTextView mUserName;
    private AutoCompleteTextView mSchool;
    private AutoCompleteTextView mTel;
    private EditText mSmsCode;
    private TextView mSendBtn;
    private EditText mPwd;
    private EditText mPwd2;
    private Button mRegister;

    /**
     * Built once in `init` and shared by the send button, `sendSuccess`, `sendFailure` and
     * `onDestroy`, so `init` must run before any of them.
     */
    private CountDownTimer countDownTimer;

    /**
     * Built once in `init` and reused for every request rather than created per click.
     */
    private AsyncHttpResponseHandler sendSmsCodeHandler;
    private AsyncHttpResponseHandler registerHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_register, container, false);
        final LinearLayout registerBody = (LinearLayout) mBaseView.findViewById(R.id.register_body);
        // The form body is fixed at 430 dp wide and centred horizontally, so this layout expects a
        // `FrameLayout` parent.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ScreenUtils2.dpToPx(430), LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        registerBody.setLayoutParams(layoutParams);

        mTbar = (TitleBar) mBaseView.findViewById(R.id.tbar);
        // `initTbar` reads `mTbar`, so it can only run after `mTbar` is assigned.
        initTbar();
        mUserType = (RadioGroup) mBaseView.findViewById(R.id.register_usertype);
        mUserName = (AutoCompleteTextView) mBaseView.findViewById(R.id.register_username);
        mSchool = (AutoCompleteTextView) mBaseView.findViewById(R.id.register_schname);
        mTel = (AutoCompleteTextView) mBaseView.findViewById(R.id.register_usertitle);
        mSmsCode = (EditText) mBaseView.findViewById(R.id.register_smscode);
        mSendBtn = (TextView) mBaseView.findViewById(R.id.register_send_smscode);
        mPwd = (EditText) mBaseView.findViewById(R.id.register_pwd);
        mPwd2 = (EditText) mBaseView.findViewById(R.id.register_pwd2);
        mRegister = (Button) mBaseView.findViewById(R.id.register_submit);

        // Must come after every `findViewById` above, because the timer, the listeners and the
        // text watcher all reference these fields.
        init();
        return mBaseView;
    }

    private void init() {
        //输入合法手机号的时候改变button按钮状态
        setTelePhoneNumListener();

        //启动倒计时,让发送短信
        countDownTimer = new CountDownTimer(30 * 1000, 1000) {
            @Override
            public void onFinish() {
                // Restores the button to the same colour rule the text watcher applies:
                // highlighted only if the current phone text passes `isMobile`.
                mSendBtn.setClickable(true);
                //短信重发
                if (MyUtils.isMobile(mTel.getText().toString())) {
                    mSendBtn.setText("获取验证码");
                    mSendBtn.setBackgroundColor(getResources().getColor(R.color.login_submit));
                } else {
                    mSendBtn.setText("获取验证码");
                    mSendBtn.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Runs about once per second. The integer division turns, for example, 29400 ms
                // into "29", followed by the retry suffix.
                mSendBtn.setClickable(false);
                //变为重发的倒计时
                mSendBtn.setText(SpannableText.newBuilder(millisUntilFinished / 1000 + "").append("秒后点击重试").build());
            }
        };
        sendSmsCodeHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Both outcomes are delegated so the timer handling stays in one place.
                sendSuccess(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                sendFailure(responseBody);
            }
        };

        mSendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is trimmed here, but `doRegister` reads it untrimmed. If it is
                // empty or not a mobile number, the click does nothing and shows no message.
                String userTitle = mTel.getText().toString().trim();
                if (!StringUtils.isEmpty(userTitle) && MyUtils.isMobile(userTitle)) {
                    if (NetworkUtils.isNetworkConnected(AppContext.context())) {
                        //去获取验证码
                        String tempKey = Md5Utils.md5("wkzj_" + userTitle);
                        // The key is the MD5 of the fixed prefix joined to the phone number, sent
                        // with the literal "10".
                        RequestSender.sendSmsCode(userTitle, tempKey, "10", sendSmsCodeHandler);
                        //开启计时
                        countDownTimer.start();
                    } else {
                        AppContext.showToast(R.string.network_error);
                    }
                }
            }
        });

        registerHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The response can arrive after the fragment has detached, when `getActivity` is
                // null and the `Login` casts below would fail.
                if (getActivity() == null) {
                    return;
                }
                ((Login) getActivity()).hideWaitDialog("");
                // A null body only dismisses the dialog, so the user sees no message.
                if (null != responseBody) {
                    String  response = new String(responseBody);
                    try {
                        final JSONObject jsonObject = new JSONObject(response);
                        final int code  = jsonObject.getInt("code");
                        final String msg= jsonObject.getString("msg");
                        // Code 1 is success. Switching to page 0 and passing the phone and
                        // password prefill the login form, and any other code shows the server's
                        // `msg`.
                        if (code == 1) {
                            AppContext.showToast("注册成功, 现在去登录吧");
                            ((Login) getActivity()).change(0);
                            ((Login) getActivity()).setDefaultValue(mTel.getText().toString(), mPwd.getText().toString());
                        } else {
                            AppContext.showToast(msg);
                        }
                    } catch (Exception e) {
                        // A body that is not JSON or lacks `code` or `msg` ends here and is shown
                        // as a network error.
                        e.printStackTrace();
                        AppContext.showToast(R.string.network_error);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (getActivity() == null) {
                    return;
                }
                ((Login) getActivity()).hideWaitDialog("");
                if (null != responseBody) {
                    String  response = new String(responseBody);
                    try {
                        final JSONObject jsonObject = new JSONObject(response);
                        final String msg= jsonObject.getString("msg");
                        AppContext.showToast(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegister();
            }
        });
    }

    //点击注册
    private void doRegister() {
        // Fields are read as typed, without trimming, so text made only of spaces counts as
        // filled.
        String phone    = mTel.getText().toString();
        String smscode  = mSmsCode.getText().toString();
        String password = mPwd.getText().toString();
        String password2= mPwd2.getText().toString();
        String usertype = getUserType();
        String regType  = "80";
        String username = mUserName.getText().toString();
        String schname  = mSchool.getText().toString();
        // If any required field is empty, the method returns without a message or request. The
        // user type is not checked because `getUserType` always yields a value.
        if (StringUtils.isEmpty(phone)
                || StringUtils.isEmpty(smscode)
                || StringUtils.isEmpty(password)
                || StringUtils.isEmpty(password2)
                || StringUtils.isEmpty(username)
                || StringUtils.isEmpty(schname)) {

            return;
        }
        // Checked only after the empty checks, so this toast appears only when both password
        // fields are filled.
        if (!password.equals(password2)) {
            AppContext.showToast("两次输入的密码不一致");
            return;
        }
        ((Login) getActivity()).showWaitDialog();
        //请求注册接口
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("smscode", smscode);
        params.put("password", password);
        params.put("password2", password2);
        params.put("usertype", usertype);
        params.put("regtype", regType);
        params.put("username", username);
        params.put("schname", schname);
        // Makes the library send the parameters as a JSON body instead of form encoding.
        params.setUseJsonStreamer(true);
        RequestSender.register(params, registerHandler);
    }

    private void sendSuccess(byte[] responseBody) {
        // A null body leaves the countdown running and shows nothing.
        if (null != responseBody) {
            String  response = new String(responseBody);
            Log.d(TAG, response);
            try {
                final JSONObject jsonObject = new JSONObject(response);
                final int code  = jsonObject.getInt("code");
                // Code 9 ends the countdown at once. Calling `onFinish` restores the button text
                // and colour, and `cancel` stops further ticks from locking it again. The server's
                // `msg` is shown for every code.
                if (code == 9) {
                    //结束倒计时, 允许重新获取
                    countDownTimer.onFinish();
                    countDownTimer.cancel();
                }
                final String msg= jsonObject.getString("msg");
                AppContext.showToast(msg);
            } catch (Exception e) {
                // Covers bodies that are not JSON or lack `code` or `msg`.
                AppContext.showToast(AppContext.context().getString(R.string.network_error));
            }
        }
    }

    private void sendFailure(byte[] responseBody) {
        //结束倒计时, 允许重新获取
        countDownTimer.onFinish();
        countDownTimer.cancel();

        if (null != responseBody) {
            String  response = new String(responseBody);
            Log.d(TAG, response);
            try {
                final JSONObject jsonObject = new JSONObject(response);
                final String msg= jsonObject.getString("msg");
                AppContext.showToast(msg);
            } catch (Exception e) {
                // Covers failure bodies without a readable `msg`.
                AppContext.showToast(AppContext.context().getString(R.string.network_error));
            }
        }
    }

    //获取用户类型
    private String getUserType() {
        // Teacher is tested first, so teacher wins if both are checked. If neither is checked, the
        // fallback is also teacher ("60"), and only a checked student button alone gives "50".
        final RadioButton teacher = (RadioButton) mBaseView.findViewById(R.id.register_utype_teacher);
        if (teacher.isChecked()) {
            return UTYPE_TEACHER;
        }
        final RadioButton student = (RadioButton) mBaseView.findViewById(R.id.register_utype_student);
        if (student.isChecked()) {
            return UTYPE_STUDENT;
        }
        return UTYPE_TEACHER;
    }

    //设置输入合法手机号监听
    private void setTelePhoneNumListener() {
        // Only the background colour follows the typed text. Clickability is controlled by the
        // timer, and the click handler repeats the `isMobile` check.
        mTel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so pasting a complete number highlights the button at once.
                if (MyUtils.isMobile(s.toString())) {
                    mSendBtn.setBackgroundColor(getResources().getColor(R.color.login_submit));
                } else {
                    mSendBtn.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending `onTick` and `onFinish` callbacks, which update `mSendBtn` and call
        // `getResources`, from running after the fragment is destroyed.
        countDownTimer.cancel();
    }

    private void initTbar() {
        mTbar.setTitle("注册微课之家账号");
        mTbar.setLeftText("返回");
        mTbar.showLeftText();
        // Back returns to page 0 of `Login`, the same page a successful registration switches to.
        mTbar.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Login) getActivity()).change(0);
            }
        });
    }
}
