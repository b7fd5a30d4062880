/*
 * Final registration step built on BaseRegisteActivity. It reads the password from the intent, and
 * on submit it posts the inherited phone, SMS code, role, name and school with that password, and
 * a fixed regtype of "80", to the register endpoint as a JSON body. A JSON reply closes the wait
 * dialog with the success text and finishes with success. A string reply or a network error only
 * closes the dialog, leaving the screen open.
 */
package com.lordanor.wkb.account.ui;

import android.content.Intent;

import com.loopj.android.http.RequestParams;

import com.lordanor.wkb.R;
import com.lordanor.wkb.account.base.BaseRegisteActivity;
import com.lordanor.wkb.util.ResponseHandler;

import app.config.RequestSender;

import org.json.JSONObject;

public class NormalRegiste extends BaseRegisteActivity{
    private String password;

    @Override
    protected void parseIntent(Intent intent) {
        // Only the password comes from the intent here; it is null if the extra was not supplied.
        password = intent.getStringExtra("password");
    }

    @Override
    protected void onSubmit() {
        showWaitDialog();
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("smscode", smsCode);
        params.put("password", password);
        params.put("usertype", userRole);
        params.put("regtype", "80");
        params.put("username", userName);
        params.put("schname", schoolName);

        params.setUseJsonStreamer(true);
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
                hideWaitDialog(getString(R.string.network_error));
            }
        }));
    }
}
