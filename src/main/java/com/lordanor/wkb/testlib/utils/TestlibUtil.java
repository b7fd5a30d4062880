/*
 * Locks and unlocks a record on the server by its tlid, and retries through a fresh login when the
 * reply says the login has expired. setLock picks the lock or unlock request and attaches a
 * handler built by handler(). That handler turns a JSON reply into locked(true), and an error or
 * other text into locked(false). The expiry text instead goes to login(), whose success calls
 * setLock again.
 */
package com.lordanor.wkb.testlib.utils;

import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.util.LoginManager;
import com.lordanor.wkb.testlib.listener.LockListener;

import app.math.StringUtils;
import app.config.RequestSender;

import org.json.JSONObject;

public class TestlibUtil {

    /**
     * A null listener is allowed; unlock passes one, and its outcome is then ignored.
     */
    private static AsyncHttpResponseHandler handler(final String tlid, final boolean lock, final LockListener listener) {
        return new ResponseHandler(true).setResultListener(new ResponseHandler.ResultListener() {
            @Override
            public void onError() {
                if (listener != null) {
                    listener.locked(false);
                }
            }

            @Override
            public void onResult(String result) {
                // 登录过期时重新登录后再试一次
                if (BaseApplication.context().getString(R.string.login_expire).equals(result)) {
                    login(tlid, lock, listener);
                } else {
                    if (listener != null) {
                        listener.locked(false);
                    }
                }
            }

            @Override
            public void onResult(JSONObject json) {
                if (listener != null) {
                    listener.locked(true);
                }
            }
        });
    }

    public static void lock(final String tlid, final LockListener listener) {
        setLock(tlid, true, listener);
    }

    /**
     * Logs in again with the stored school code, user title and password. Only a LOGIN_STATUS of
     * "1" retries the request; any other status, or none, ends without calling the listener.
     */
    private static void login(final String tlid, final boolean lock, final LockListener listener) {
        LoginUserBean bean = BaseApplication.getLoginUserBean();
        LoginManager.login(bean.getSchcode(), bean.getUsertitle(), bean.getPassword(), new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                String loginStatus = msg.getData().getString("LOGIN_STATUS");
                if (!StringUtils.isEmpty(loginStatus)) {
                    switch (loginStatus) {
                        case "1":
                            setLock(tlid, lock, listener);
                            break;
                    }
                }
                return false;
            }
        }), false);
    }

    private static void setLock(final String tlid, boolean lock, final LockListener listener) {
        // The token is read on each call, so a retry after login uses whatever the login bean
        // holds then.
        String token = BaseApplication.getLoginUserBean().getToken();
        if (lock) {
            RequestSender.lock(token, tlid, handler(tlid, lock, listener));
        } else {
            RequestSender.unlock(token, tlid, handler(tlid, lock, listener));
        }
    }

    public static void unlock(final String tlid) {
        setLock(tlid, false, null);
    }

}
