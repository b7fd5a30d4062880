/*
 * Phone-verification step built on BaseVerifyPhoneActivity. On submit it forwards the phone, SMS
 * code and password to NormalRegiste, which is started for a result with request code 1024.
 */
package com.lordanor.wkb.account.ui;

import android.content.Intent;

import com.lordanor.wkb.account.base.BaseVerifyPhoneActivity;

public class NormalVerifyPhone extends BaseVerifyPhoneActivity {
    @Override
    protected void handleIntent(Intent intent) {}

    @Override
    protected void onSubmit() {
        Intent intent = new Intent(this, NormalRegiste.class);
        intent.putExtra("phone", phone);
        intent.putExtra("smsCode", smsCode);
        intent.putExtra("password", password);
        startActivityForResult(intent, 1024);
    }
}
