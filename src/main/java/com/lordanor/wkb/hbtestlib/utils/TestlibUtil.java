/*
 * Locks and unlocks a question for recording through HBApi.takeRecord and releaseRecord, using the
 * logged-in user's hbUserId and reporting the outcome through LockListener. The static isRecord
 * flag can short-circuit one setLock call. handler builds a ResponseHandler that, when the reply
 * equals the login-expired message, logs in again with the stored credentials and retries setLock.
 */
package com.lordanor.wkb.hbtestlib.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.hbtestlib.listener.LockListener;
import com.lordanor.wkb.util.LoginManager;
import com.lordanor.wkb.util.ResponseHandler;

import app.math.StringUtils;

import org.json.JSONObject;

public class TestlibUtil {
    /**
     * 临时设置-标识当前选定题目是否可录制
     */
    public static boolean isRecord = true;

    /**
     * 上锁 - 使用题库
     */
    public static void lock(String id, LockListener listener) {
        setLock(id, true, listener);
    }

    /**
     * 解锁 - 使用题库
     */
    public static void unlock(String id) {
        // Passes a null listener, so the release result is not reported to anyone.
        setLock(id, false, null);
    }

    /**
     * 登录
     */
    private static void login(final String id, final boolean lock, LockListener listener) {
        // Re-login uses the school code, user title and password stored on the current login bean.
        LoginUserBean bean = BaseApplication.getLoginUserBean();

        LoginManager.login(bean.getSchcode(), bean.getUsertitle(), bean.getPassword(), new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Bundle data = msg.getData();
                String loginStatus = data.getString("LOGIN_STATUS");

                // Only status "1" retries the lock. Any other status, or an empty one, does
                // nothing, so the listener is never told.
                if (!StringUtils.isEmpty(loginStatus)) {
                    switch (loginStatus) {
                        case "1":// : 登录成功

                            setLock(id, lock, listener);
                            break;
                        default:// 登录失败

                            break;
                    }
                }
                // Returning false lets the Handler's own handleMessage run as well.
                return false;
            }
        }), false);
    }

    private static void setLock(String id, final boolean lock, LockListener listener) {
        LoginUserBean bean = BaseApplication.getLoginUserBean();
        // This branch also catches unlock: with isRecord false, unlock skips releaseRecord and
        // only resets the flag.
        if (!isRecord) {// 当前设置为不可录制 不加锁
            isRecord = true;
            if (listener != null) {
                listener.locked(true);
            }
            return;
        }
        if (lock) {
            // Integer.valueOf parses the id, so "42" becomes 42; a non-numeric id throws
            // NumberFormatException before any request is sent.
            HBApi.takeRecord(Integer.valueOf(id), bean.getHbUserId())
                    .then(response -> {
                        listener.locked(true);
                        // The flag is already true at this point, because the early return above
                        // resets it when false.
                        isRecord = true;
                    })
                    .error(message -> listener.locked(false));
        } else {
            // No callbacks are attached, but the Receiver's non-silent Promise still logs and
            // toasts any failure.
            HBApi.releaseRecord(Integer.valueOf(id), bean.getHbUserId());
        }
    }

    private static AsyncHttpResponseHandler handler(final String id, final boolean lock, final LockListener listener) {
        return new ResponseHandler(true)
                .setResultListener(new ResponseHandler.ResultListener() {

                    @Override
                    public void onResult(JSONObject obj) {
                        if (listener != null) {
                            listener.locked(true);
                        }
                    }

                    @Override
                    public void onResult(String info) {
                        // Matches the reply against the localized login_expire string. A match
                        // triggers login, and a successful login calls setLock again with the same
                        // id, lock flag and listener.
                        if (BaseApplication.context().getString(R.string.login_expire).equals(info)) {
                            login(id, lock, listener);
                        } else {
                            // A mismatch or an error reports locked(false), but only when a
                            // listener was given.
                            if (listener != null) {// listener = null时表示 不关注 返回结果
                                listener.locked(false);
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        if (listener != null) {
                            listener.locked(false);
                        }
                    }
                });
    }
}
