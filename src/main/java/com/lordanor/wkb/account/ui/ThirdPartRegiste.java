/*
 * parseIntent stores the third-party openid, type and avatar from the Intent. onSubmit combines
 * them with the name, school, role, phone and SMS code held by BaseRegisteActivity and sends them
 * as a JSON body to RequestSender.thirdPartRegister. A JSON reply is treated as a login:
 * LoginManager.onLoginSuccess records it, then finishWithLogin closes the screen. No password is
 * sent, in line with ThirdPartVerifyPhone not requiring one.
 */
package com.lordanor.wkb.account.ui;

import android.content.Intent;
import android.util.Log;

import com.loopj.android.http.RequestParams;

import com.lordanor.wkb.R;
import com.lordanor.wkb.account.base.BaseRegisteActivity;
import com.lordanor.wkb.util.LoginManager;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.util.ResponseHandler.ResultListener;

import app.config.RequestSender;

import org.json.JSONObject;

/**
 *  第三方账号首次登录时,在验证过手机号码之后要执行的注册
 */
public class ThirdPartRegiste extends BaseRegisteActivity {

	private String openid;
	private String type;
	private String userIcon;

	@Override protected void parseIntent(Intent intent) {
		openid = intent.getStringExtra("openid");
		type = intent.getStringExtra("type");
		userIcon = intent.getStringExtra("usericon");
	}

	@Override protected void onSubmit() {
		showWaitDialog();
		RequestParams params = new RequestParams();
		params.put("openid", openid);
		params.put("type", type);
		params.put("username", userName);
		params.put("schname", schoolName);
		params.put("useravatar", userIcon);
		params.put("usertype", userRole);
		params.put("phone", phone);
		params.put("smscode", smsCode);
		params.setUseJsonStreamer(true);
		RequestSender.thirdPartRegister(params,
				new ResponseHandler().setResultListener(new ResultListener() {
					@Override public void onResult(JSONObject obj) {
						try {
							// A throw while processing the reply is caught and logged, so the
							// dialog is still dismissed and the user stays here.
							LoginManager.onLoginSuccess(obj, true);
							hideWaitDialog(getString(R.string.login_success));
							finishWithLogin();
						} catch (Exception e) {
							e.printStackTrace();
							Log.i("eee", String.valueOf(e.getMessage()));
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
}
