package com.lordanor.wkb.account.ui;

import android.content.Intent;

import c.k.a.a.q_2;

import com.lordanor.wkb.R;
import com.lordanor.wkb.account.base.BaseRegisteActivity;
import com.lordanor.wkb.util.ResponseHandler;

import app.config.RequestSender;

import org.json.JSONObject;

/**
 * Final step of normal registration. The password comes from the intent extra, and the other
 * values come from the base class.
 */
public class NormalRegiste extends BaseRegisteActivity{
    private String password;

    @Override
    protected void parseIntent(Intent intent) {
        password = intent.getStringExtra("password");
    }

    /**
     * Sends the same field set and "80" regtype as AccountToRegiste. A plain-string response only
     * closes the wait dialog.
     */
    @Override
    protected void onSubmit() {
        showWaitDialog();
        q_2 params = new q_2();
        params.a("phone", phone);
        params.a("smscode", smsCode);
        params.a("password", password);
        params.a("usertype", userRole);
        params.a("regtype", "80");
        params.a("username", userName);
        params.a("schname", schoolName);

        params.a(true);
        RequestSender.register(params, new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
            @Override
            public void onResult(JSONObject result) {
                hideWaitDialog(getString(R.string.accoumnt_registe_success));
                finishWithSuccess();
            }

            @Override
            public void onResult(String result) {
                hideWaitDialog("");
            }

            @Override
            public void onError() {

            }
        }));
    }
}
