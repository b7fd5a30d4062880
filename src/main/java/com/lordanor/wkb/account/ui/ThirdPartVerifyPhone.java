/*
 * First step of third-party sign-up: the base activity collects phone and SMS code without a
 * password. onSubmit forwards them, with the openid, type and avatar received in the Intent, to
 * ThirdPartRegiste.
 */
package com.lordanor.wkb.account.ui;

import android.content.Intent;

import com.lordanor.wkb.account.base.BaseVerifyPhoneActivity;

public class ThirdPartVerifyPhone extends BaseVerifyPhoneActivity {

	private String openid;
	private String type;
	private String userIcon;

	@Override protected boolean isPasswordRequired() {
		return false;
	}

	@Override protected void handleIntent(Intent intent) {
		openid = intent.getStringExtra("openid");
		type = intent.getStringExtra("type");
		userIcon = intent.getStringExtra("usericon");
	}

	@Override protected void onSubmit() {
		Intent intent = new Intent(this, ThirdPartRegiste.class);
		// The keys openid, type and usericon must match those read by
		// ThirdPartRegiste.parseIntent.
		intent.putExtra("openid", openid);
		intent.putExtra("type", type);
		intent.putExtra("phone", phone);
		intent.putExtra("smsCode", smsCode);
		intent.putExtra("usericon", userIcon);
		startActivityForResult(intent, 0x402);
	}
}
