/*
 * Runs the account registration form: phone, SMS code, password, name and school, a role radio
 * group, and a privacy toggle that must be on before submitting. The send-code link posts the
 * phone to RequestSender.sendSmsCode. On a JSON reply it starts a 60 second timer that greys the
 * link and shows the seconds left until onFinish restores it. On submit, the check methods trim
 * each field into its matching String member in order. submitRegister then sends those members
 * with the openid, type and avatar taken from the launching Intent.
 */
package com.lordanor.wkb.account.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.loopj.android.http.RequestParams;

import com.lordanor.wkb.R;
import com.lordanor.wkb.account.base.BaseAccountActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.util.ResponseHandler.ResultListener;
import com.lordanor.wkb.util.SpannableText;
import com.lordanor.wkb.view.TitleBar;

import app.math.Md5Utils;
import app.config.RequestSender;
import app.config.ServerConfig;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class SimpleRegiste extends BaseAccountActivity {

	@Bind(R.id.tb) TitleBar tb;
	@Bind(R.id.tv_send_smscode) TextView tv_send_smscode;
	@Bind(R.id.et_phone) EditText et_phone;
	@Bind(R.id.et_sms_code) EditText et_sms_code;
	@Bind(R.id.et_passward) EditText et_passward;
	@Bind(R.id.rg) RadioGroup rg;
	@Bind(R.id.et_name) EditText et_name;
	@Bind(R.id.et_school) EditText et_school;
	@Bind(R.id.agree_wkb_privacy_policy_image)
	ImageView agree;
	/**
	 * Created false in initView and flipped only by privacy; attemptRegister refuses to continue
	 * until it is true.
	 */
	private AtomicBoolean agreed;
	protected String phone;
	protected String smsCode;
	protected String password;
	/**
	 * Kept in sync by the radio listener: rb_stu gives "50" and rb_tea gives "60", matching this
	 * initial value.
	 */
	protected String userType = "60";
	private CountDownTimer countDownTimer;
	protected String schoolName;
	protected String userName;
	/**
	 * openid, type and userIcon come from Intent extras and pass through to register unchanged;
	 * getStringExtra yields null for an absent extra.
	 */
	private String openid;
	private String type;
	private String userIcon;

	@Override protected int getLayoutId() {
		return R.layout.act_simple_registe;
	}

	@Override public void initView() {
		super.initView();
		getIntentData();
		initTitleBar();
		initCountDown();
		setSendClickListener();
		initUserTypeRadio();
		// privacy and attemptRegister dereference agreed without a null check, so it must exist
		// before any click arrives.
		agreed = new AtomicBoolean(false);
	}

	private void getIntentData() {
		Intent intent = this.getIntent();
		openid = intent.getStringExtra("openid");
		type = intent.getStringExtra("type");
		userIcon = intent.getStringExtra("usericon");
	}

	private void initCountDown() {
		// The timer is built only once; later sends reuse the same instance through
		// startCountDown.
		if (countDownTimer == null) {
			// 60000 ms in total with a tick every 1000 ms; onFinish puts the link back into its
			// clickable state.
			countDownTimer = new CountDownTimer(60 * 1000, 1000) {

				@Override public void onTick(long millisUntilFinished) {
					showCountDown(millisUntilFinished);
				}

				@Override public void onFinish() {
					enableSendButton();
				}
			};
		}
	}

	private void showCountDown(long restTimeMilliseconds) {
		//视图解绑后倒计时可能仍在回调
		if (tv_send_smscode == null) {
			return;
		}

		//设置倒计时为不可点击状态
		tv_send_smscode.setClickable(false);
		tv_send_smscode.setTextColor(getResources().getColor(R.color.gray_btn_bg_color));
		// Removing the listener, not just setClickable(false), is what blocks resends during the
		// countdown; enableSendButton installs a fresh one.
		tv_send_smscode.setOnClickListener(null);

		// Whole seconds by integer division: with 45300 ms left the label shows 45 followed by the
		// retry text.
		SpannableText.SpanBuilder sb = SpannableText.newBuilder(restTimeMilliseconds / 1000 + "");
		sb.append(getString(R.string.account_second_after_retry));
		tv_send_smscode.setText(sb.build());
	}

	private void setSendClickListener() {
		tv_send_smscode.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				sendSmsCode();
			}
		});
	}

	private void sendSmsCode() {
		if (!checkPhone()) {
			return;
		}
		// The countdown starts only on a JSON reply, so a message reply leaves the link usable for
		// another try.
		showWaitDialog();
		// The user key is the MD5 of a fixed prefix joined with the trimmed phone that checkPhone
		// just stored.
		String userKey = Md5Utils.md5("SALT_PLACEHOLDER_" + phone);
		String service = "10";
		RequestSender.sendSmsCode(phone, userKey, service,
				new ResponseHandler()
						.setResultListener(new ResultListener() {
							@Override public void onResult(JSONObject json) {
								hideWaitDialog("");
								startCountDown();
							}

							@Override public void onResult(String msg) {
								hideWaitDialog("");
							}

							@Override public void onError() {

							}
						}));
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
		tb.setTitle(getString(R.string.account_registe_wkzj));
		tb.setLeftText(getString(R.string.close));
		tb.showLeftText();
		tb.setLeftTextOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				SimpleRegiste.this.finish();
			}
		});
	}

	private void initUserTypeRadio() {
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override public void onCheckedChanged(RadioGroup radioGroup, int i) {
				switch (i) {
					case R.id.rb_stu:
						userType = "50";
						break;
					case R.id.rb_tea:
						userType = "60";
						break;
				}
			}
		});
		// Checking rb_tea fires the listener above, so userType is set to "60" through the normal
		// path at start.
		rg.check(R.id.rb_tea);
	}

	@OnClick({ R.id.bt_submit, R.id.tv_has_account }) public void click(View v) {
		switch (v.getId()) {
			case R.id.bt_submit:
				attemptRegister();
				break;
			case R.id.tv_has_account:
				goBack();
				break;
		}
	}

	private void attemptRegister() {
		// Checks run in this order and stop at the first failure with its own toast. Each check
		// also stores its trimmed text in the member that submitRegister reads, so submitRegister
		// must run only after all of them.
		if (!agreed.get()) {
			BaseApplication.showToast(getString(R.string.please_read_policy));
			return;
		}
		if (!checkPhone()) {
			return;
		}
		if (!checkSmsCode()) {
			return;
		}
		if (!checkPassword()) {
			return;
		}
		// checkName and checkSchool return true when their field is empty, the reverse of the
		// three checks above, so true here means stop.
		if (checkName()) {
			return;
		}
		if (checkSchool()) {
			return;
		}
		submitRegister();
	}

	private void submitRegister() {
		RequestParams params = new RequestParams();
		params.put("phone", phone);
		params.put("smscode", smsCode);
		params.put("password", password);
		params.put("usertype", userType);
		params.put("username", userName);
		params.put("schname", schoolName);
		params.put("regtype", "80");
		// 第三方登录
		params.put("openid", openid);
		params.put("type", type);
		params.put("useravatar", userIcon);
		// Sends the params as a JSON body instead of form fields.
		params.setUseJsonStreamer(true);
		RequestSender.register(params,
				new ResponseHandler().setResultListener(new ResultListener() {
					@Override public void onResult(JSONObject obj) {
						// A JSON reply closes the screen via finishWithSuccess; a String reply
						// only hides the dialog and keeps the form open.
						hideWaitDialog(getString(R.string.accoumnt_registe_success));
						finishWithSuccess();
					}

					@Override public void onResult(String msg) {
						hideWaitDialog("");
					}

					@Override public void onError() {

					}
				}));
	}

	private boolean checkPhone() {
		// Emptiness is tested after trim, so input of only spaces is rejected.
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

	private boolean checkPassword() {
		password = et_passward.getText().toString().trim();
		if (TextUtils.isEmpty(password)) {
			BaseApplication.showToast(R.string.account_please_input_passward);
			return false;
		}
		return true;
	}

	private boolean checkName() {
		userName = et_name.getText().toString().trim();
		if (TextUtils.isEmpty(userName)) {
			BaseApplication.showToast(R.string.account_please_input_name);
			return true;
		}
		return false;
	}

	private boolean checkSchool() {
		schoolName = et_school.getText().toString().trim();
		if (TextUtils.isEmpty(schoolName)) {
			BaseApplication.showToast(R.string.account_please_input_school_name);
			return true;
		}
		return false;
	}

	private void startCountDown() {
		// Calling initCountDown first means start never runs on a null timer.
		initCountDown();
		countDownTimer.start();
	}

	private void goBack() {
		finish();
	}

	// 隐私权政策--start
	@OnClick({ R.id.wkb_privacy_policy, R.id.agree_wkb_privacy_policy,
			R.id.agree_wkb_privacy_policy_image })
	public void privacy(View view) {
		// The policy link opens the page from ServerConfig's web base URL with ACTION_VIEW. The
		// label and the image both toggle agreed and swap the check drawable to match.
		switch (view.getId()) {
			case R.id.wkb_privacy_policy:
				Uri uri = Uri.parse(
						ServerConfig.getWebBaseUrl() + "/web/sitestatic/product/app/privacy_policy" +
								".html");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
				break;
			case R.id.agree_wkb_privacy_policy:
			case R.id.agree_wkb_privacy_policy_image:
				if (agreed.get()) {
					agreed.set(false);
					agree.setImageResource(R.drawable.ssdk_oks_classic_check_default);
				}
				else {
					agreed.set(true);
					agree.setImageResource(R.drawable.ssdk_oks_classic_check_checked);
				}
				break;
		}
	}
	// 隐私权政策--end

	@Override protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks and onFinish once the activity is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

}
