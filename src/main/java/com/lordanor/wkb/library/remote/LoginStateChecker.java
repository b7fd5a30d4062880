/*
 * Asks the server whether the stored login token is still valid and reports a boolean to a
 * callback. The Handler is created on the constructing thread, so the callback runs on that thread
 * whichever thread the response arrives on; that thread needs a Looper.
 */
package com.lordanor.wkb.library.remote;

import android.os.Handler;
import android.os.Message;

import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.util.ResponseHandler;

import app.config.RequestSender;

import org.json.JSONObject;

public class LoginStateChecker {
    private Handler handler;

    /**
     * A null callback is allowed, and results are then dropped.
     */
    public LoginStateChecker(final Callback callback) {
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // "1" (also sent on any failure) reports the login as no longer valid
                String ret = msg.getData().getString("ret");
                if ("1".equals(ret)) {
                    if (callback != null) {
                        callback.callback(false);
                    }
                } else {
                    if (callback != null) {
                        callback.callback(true);
                    }
                }
                return false;
            }
        });
    }

    private void sendResult(String ret) {
        Message msg = handler.obtainMessage();
        msg.getData().putString("ret", ret);
        handler.sendMessage(msg);
    }

    public void checkLogin() {
        LoginUserBean user = BaseApplication.getLoginUserBean();
        // Without a logged-in user no request is sent, and the callback never fires.
        if (!user.isLogin()) return;
        RequestSender.send(user.getToken(), new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
            @Override
            public void onResult(JSONObject jo) {
                try {
                    // The data value is passed on unchanged, so any value other than "1" reports a
                    // valid login; a missing field is only printed, and no result is sent.
                    String data = jo.getString("data");
                    sendResult(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResult(String ret) {
                sendResult("1");
            }

            @Override
            public void onError() {
                sendResult("1");
            }
        }));
    }

    public interface Callback {
        void callback(boolean logined);
    }
}
