/*
 * Lets a user log in with a code texted to the number passed in the "account" extra. On open it
 * shows which number the code went to and at once starts a 60 second resend lockout. Typing a
 * non-blank code enables the login button, and either that button or the keyboard's done action
 * calls submitLogin. submitLogin sends the number and code to RequestSender.smsLogin. On a JSON
 * reply it hands the reply to LoginManager and closes with finishWithLogin.
 */
package com.lordanor.wkb.account.ui;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;

import com.lordanor.wkb.R;
import com.lordanor.wkb.account.base.BaseAccountActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.LoginManager;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.util.ResponseHandler.ResultListener;
import com.lordanor.wkb.util.SpannableText;
import com.lordanor.wkb.view.TitleBar;

import app.config.RequestSender;
import app.math.Md5Utils;

import org.json.JSONObject;

public class SmsCodeInput extends BaseAccountActivity {

	@Bind(R.id.tb) TitleBar tb;
	@Bind(R.id.tv_tips) TextView tv_tips;
	@Bind(R.id.tv_send_smscode) TextView tv_send_smscode;
	@Bind(R.id.et_sms_code) EditText et_sms_code;
	@Bind(R.id.bt_login) Button bt_login;
	private CountDownTimer countDownTimer;
	private String phoneNumber;

	@Override protected int getLayoutId() {
		return R.layout.act_sms_code;
	}

	@Override public void initView() {
		super.initView();
		getIntentData();
		initTitleBar();
		showSentTip();
		// The countdown begins immediately, so resending is locked for the first minute after the
		// screen opens.
		startCountDown();
		initInputListeners();
		setSendClickListener();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		phoneNumber = intent.getStringExtra("account");
	}

	private void setSendClickListener() {
		tv_send_smscode.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				sendSmsCode();
			}
		});
	}

	private void initInputListeners() {
		et_sms_code.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count,
			                                        int after) {

			}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			// The local named phone holds the typed code; any non-blank text enables the button,
			// and clearing it disables the button again.
			@Override public void afterTextChanged(Editable s) {
				String phone = s.toString().trim();
				if (phone.length() > 0) {
					enableLoginButton();
				} else {
					disableLoginButton();
				}
			}
		});
		et_sms_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// The done action submits even while the button is disabled, relying on
				// submitLogin's own empty check; returning true consumes the action.
				if (id == EditorInfo.IME_ACTION_DONE) {
					submitLogin();
					return true;
				}
				return false;
			}
		});
	}

	private void startCountDown() {
		// Created only on the first call; a successful resend starts the same instance again.
		if (countDownTimer == null) {
			countDownTimer = new CountDownTimer(60 * 1000, 1000) {

				@Override public void onTick(long millisUntilFinished) {
					showCountDown(millisUntilFinished);
				}

				@Override public void onFinish() {
					enableSendButton();
				}
			};
		}
		countDownTimer.start();
	}

	private void showCountDown(long restTimeMilliseconds) {
		//视图解绑后倒计时可能仍在回调
		if (tv_send_smscode == null) {
			return;
		}

		//设置倒计时为不可点击状态
		tv_send_smscode.setClickable(false);
		tv_send_smscode.setOnClickListener(null);
		tv_send_smscode.setTextColor(getResources().getColor(R.color.gray_btn_bg_color));

		// Integer division gives whole seconds, so 30999 ms left shows 30 before the retry text.
		SpannableText.SpanBuilder sb = SpannableText.newBuilder(restTimeMilliseconds / 1000 + "");
		sb.append(getString(R.string.account_second_after_retry));
		tv_send_smscode.setText(sb.build());
	}

	private void enableSendButton() {
		if (tv_send_smscode == null) {
			return;
		}
		tv_send_smscode.setClickable(true);
		tv_send_smscode.setText(getString(R.string.account_send_again));
		tv_send_smscode.setTextColor(getResources().getColor(R.color.theme2_green));
		tv_send_smscode.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				sendSmsCode();
			}
		});
	}

	private void initTitleBar() {
		tb.setTitle(getString(R.string.account_smscode_login));
		tb.setLeftText(getString(R.string.close));
		tb.showLeftText();
		tb.setLeftTextOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finishCanceled();
			}
		});
	}

	private void showSentTip() {
		SpannableText.SpanBuilder sb = SpannableText.newBuilder(getString(R.string
				.account_smscode_has_send_to));
		sb.append(phoneNumber + "");
		int color = getResources().getColor(R.color.theme2_green);
		sb.setForegroundColor(color);
		SpannableStringBuilder sequence = sb.build();
		tv_tips.setText(sequence);
	}

	private void submitLogin() {
		String smsCode = et_sms_code.getText().toString().trim();
		if (TextUtils.isEmpty(smsCode)) {
			BaseApplication.showToast(getString(R.string.account_please_input_smscode));
			return;
		}
		showWaitDialog();
		RequestSender.smsLogin(phoneNumber, smsCode,
				new ResponseHandler().setResultListener(new ResultListener() {
					@Override public void onResult(JSONObject json) {
						try {
							// onLoginSuccess may throw while handling the reply; the catch still
							// dismisses the dialog and leaves the screen open.
							LoginManager.onLoginSuccess(json, true);
							hideWaitDialog(getString(R.string.login_success));
							finishWithLogin();
						} catch (Exception e) {
							e.printStackTrace();
							hideWaitDialog("");
						}
					}

					@Override public void onResult(String msg) {
						hideWaitDialog("");
					}

					@Override public void onError() {
						hideWaitDialog(getString(R.string.network_error));
					}
				}));
	}

	private void sendSmsCode() {
		showWaitDialog();
		// Same key recipe as registration, the MD5 of a fixed prefix joined with the number; no
		// local check runs because phoneNumber came from the caller.
		String userKey = Md5Utils.md5("SALT_PLACEHOLDER_" + phoneNumber);
		String service = "10";
		RequestSender.sendSmsCode(phoneNumber, userKey, service,
				new ResponseHandler().setResultListener(new ResultListener() {
					@Override public void onResult(JSONObject json) {
						hideWaitDialog("");
						startCountDown();
					}

					@Override public void onResult(String msg) {
						hideWaitDialog("");
					}

					@Override public void onError() {
						hideWaitDialog(getString(R.string.network_error));
					}
				}));
	}

	private void disableLoginButton() {
		// Disabling swaps the drawable and removes the listener, so taps do nothing until text is
		// typed again.
		bt_login.setBackground(getResources().getDrawable(R.drawable
				.login_button_background_disable));
		bt_login.setOnClickListener(null);
	}

	private void enableLoginButton() {
		bt_login.setBackground(getResources().getDrawable(R.drawable
				.login_button_background));
		bt_login.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				submitLogin();
			}
		});
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// Cancel on destroy so no more ticks or onFinish callbacks reach this activity.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}
}
