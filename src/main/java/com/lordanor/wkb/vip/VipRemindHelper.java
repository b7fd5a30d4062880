package com.lordanor.wkb.vip;

import android.app.Activity;

import com.lordanor.wkb.util.LoginManager;

import java.lang.ref.WeakReference;

/**
 * Reminds the user on the board that the VIP membership ends soon or has ended (renew prompt).
 */
public class VipRemindHelper {
    private static VipRemindHelper instance;
    private WeakReference<Activity> activityRef;

    public static synchronized VipRemindHelper getInstance() {
        if (instance == null) {
            instance = new VipRemindHelper();
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public void checkRemind() {
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity != null && !activity.isFinishing()) {
            LoginManager.checkLoginStatus(activity);
        }
    }
}
