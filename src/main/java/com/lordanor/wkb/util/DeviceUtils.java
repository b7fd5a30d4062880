package com.lordanor.wkb.util;

import android.text.TextUtils;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.base.BaseApplication;

import app.config.a_2;

public class DeviceUtils {
    public static String getUploadCallbackPath() {
        if (isPlatformTwo()) {
            return "/core/upload/callback";
        } else {
            return "/service/upload/callbackSaveFile";
        }
    }

    public static String getPlatformFlag(String o) {
        // Both sides are parsed as decimal ints and OR-ed. For example, "1" on platform 2 gives 1
        // | 10 = 11, and empty on platform 1 gives 0 | 1 = 1. A non-numeric value throws
        // NumberFormatException.
        return String.valueOf(Integer.valueOf(TextUtils.isEmpty(o) ? "0" : o) | Integer.valueOf(isPlatformTwo() || isPlatformThree() ? "10" : "1"));
    }

    public static void setLoginPlatform(int platform) {
        // The value is stored before applyPlatformConfig runs, because that method reads it back
        // through getLoginPlatform.
        BaseApplication.set("LOGIN_PLATFORM", platform);
        applyPlatformConfig();
    }

    public static String getVideoDirectory() {
        if (isPlatformTwo()) {
            return g.d.b.i_2.c(BaseApplication.getLoginUserBean().getSchid()) + "/Video/";
        } else {
            return "tmp/web/videos/";
        }
    }

    /**
     * Null counts as "0" and is never allowed. "11" is allowed on every platform, which matches
     * the OR result from getPlatformFlag.
     */
    public static boolean isAllowedType(String t) {
        if (t == null) t = "0";
        if (t.equals("11")) {
            return true;
        } else if (t.equals("1")) {
            return isPlatformOne();
        } else if (t.equals("10")) {
            return isPlatformTwo() || isPlatformThree();
        } else {
            return false;
        }
    }

    public static String getBucketName() {
        if (isPlatformTwo()) {
            return AppContext.isSandbox() ? "demo-sch01" : "vvwx";
        } else {
            return "demo-001";
        }
    }

    public static String getDatabaseName() {
        // Platforms 2 and 3 share one database file. Platform 1 and any other value use the other
        // file.
        return isPlatformTwo() || isPlatformThree() ? "weike_vv.db" : "weike_demo.db";
    }

    public static int getLoginPlatform() {
        // When nothing is stored, platform 1 is assumed.
        return BaseApplication.get("LOGIN_PLATFORM", 1);
    }

    public static String getTempDirectory() {
        if (!AppContext.isRelease()) AppContext.isSandbox();
        // With an empty prefix this always yields "temp-files/".
        return String.format("%stemp-files/", "");
    }

    public static String getWxBucketName() {
        return "demo-wx001";
    }

    public static String getUploadCallbackUrl() {
        if (!AppContext.isRelease()) AppContext.isSandbox();
        return "https://api.example" + "/upload/callback";
    }

    public static String getImageDirectory() {
        if (!AppContext.isRelease()) AppContext.isSandbox();
        // With an empty prefix the result is "<schid>/image/". For example, schid "s1" gives
        // "s1/image/".
        return String.format("%s%s/image/", "", BaseApplication.getLoginUserBean().getSchid());
    }

    public static String getStaticBucketName() {
        return "demo-wxstatic";
    }

    public static boolean isScreenModeTwo() {
        return AppContext.getScreenMode() == 2;
    }

    public static boolean isPlatformTwo() {
        return getLoginPlatform() == 2;
    }

    public static boolean isPlatformOne() {
        return getLoginPlatform() == 1;
    }

    public static boolean isPlatformThree() {
        return getLoginPlatform() == 3;
    }

    public static void applySandboxMode() {
        a_2.a(AppContext.isSandbox());
    }

    public static void applyPlatformConfig() {
        int platform = getLoginPlatform();
        // For platform 3 the login user's getSchid() value is passed in before the platform
        // number.
        if (3 == platform) {
            a_2.a(BaseApplication.getLoginUserBean().getSchid());
        }
        a_2.a(platform);
    }
}
