/*
 * Derives upload, storage and account settings from a platform number kept in BaseApplication
 * under LOGIN_PLATFORM, which defaults to 1 when nothing is stored. setLoginMode stores that
 * number and then passes it on to ServerConfig through initDeviceConfig. The callback path,
 * prefix, bucket, database name and upload-flag helpers read it again through getLoginPlatform on
 * every call, so their answers follow a mode change at once. Other helpers read the logged-in user
 * bean or the screen size, and the edition flags at the end return constants.
 */
package com.lordanor.wkb.util;

import android.text.TextUtils;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.LoginUserBean;

import app.config.ServerConfig;

public class DeviceUtils {
    /**
     * Platform 2 gets the core callback path; platforms 1 and 3, and any other value, share the
     * service path.
     */
    public static String getCallbackPath() {
        if (isPlatformTwo()) {
            return "/core/upload/callback";
        } else {
            return "/service/upload/callbackSaveFile";
        }
    }

    /**
     * An empty or null flag is parsed as 0, then 10 is ORed in on platforms 2 and 3, or 1 on any
     * other. The OR is bitwise on the decimal values: "1" on platform 2 gives 1 | 10 = 11, "10" on
     * platform 1 gives 10 | 1 = 11, and "11" stays 11 on every platform. A non-numeric flag makes
     * Integer.valueOf throw NumberFormatException.
     */
    public static String convertUploadFlag(String uploadFlag) {
        return String.valueOf(Integer.valueOf(TextUtils.isEmpty(uploadFlag) ? "0" : uploadFlag) | Integer.valueOf(isPlatformTwo() || isPlatformThree() ? "10" : "1"));
    }

    public static void setLoginMode(int platform) {
        // The value is stored before initDeviceConfig runs, because that method reads it back
        // through getLoginPlatform.
        BaseApplication.set("LOGIN_PLATFORM", platform);
        initDeviceConfig();
    }

    public static String getPrefix() {
        if (isPlatformTwo()) {
            // Platform 2 keys video objects under the user's school id; the other platforms use
            // one fixed folder.
            return BaseApplication.getLoginUserBean().getSchid() + "/Video/";
        } else {
            return "tmp/web/videos/";
        }
    }

    /**
     * Null counts as "0" and is never allowed. "11" is allowed on every platform, which matches
     * the OR result from convertUploadFlag.
     */
    public static boolean isUploadedOnPlatform(String uploadFlag) {
        if (uploadFlag == null) uploadFlag = "0";
        if (uploadFlag.equals("11")) {
            return true;
        } else if (uploadFlag.equals("1")) {
            // A flag of 1 counts only on platform 1, and 10 counts only on platforms 2 and 3. Any
            // other value, including "0", is false.
            return isPlatformOne();
        } else if (uploadFlag.equals("10")) {
            return isPlatformTwo() || isPlatformThree();
        } else {
            return false;
        }
    }

    public static String getBucketName() {
        if (isPlatformTwo()) {
            // Only platform 2 chooses its bucket by sandbox state; platforms 1 and 3 share a
            // single bucket.
            return AppContext.isSandbox() ? "demo-sch01" : "vvwx";
        } else {
            return "demo-001";
        }
    }

    public static String getDatabaseName() {
        // Platforms 2 and 3 share one local database file, and platform 1 or any other value uses
        // another.
        return isPlatformTwo() || isPlatformThree() ? "weike_vv.db" : "weike_demo.db";
    }

    public static int getLoginPlatform() {
        // With no stored value this returns 1, so the isPlatformOne branches apply.
        return BaseApplication.get("LOGIN_PLATFORM", 1);
    }

    public static String getTempDirectory() {
        if (!AppContext.isRelease()) AppContext.isSandbox();
        // The format fills its placeholder with an empty string, so the result is always
        // "temp-files/".
        return String.format("%stemp-files/", "");
    }

    public static String getWxBucketName() {
        return "demo-wx001";
    }

    public static String getCallbackUrl() {
        if (!AppContext.isRelease()) AppContext.isSandbox();
        // The base URL is read from ServerConfig on each call and is not cached here.
        return ServerConfig.getCurrentBaseUrl() + "/upload/callback";
    }

    public static String getStsPrefix() {
        if (!AppContext.isRelease()) AppContext.isSandbox();
        // The first placeholder is an empty string, so a school id of 42 gives "42/image/".
        return String.format("%s%s/image/", "", BaseApplication.getLoginUserBean().getSchid());
    }

    public static String getStsBucket() {
        return "demo-wxstatic";
    }

    public static boolean isPortrait() {
        // Only screen model 2 counts as portrait; any other value returns false.
        return AppContext.getScreenModel() == 2;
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
        ServerConfig.setSandboxMode(AppContext.isSandbox());
    }

    public static void initDeviceConfig() {
        int platform = getLoginPlatform();
        // Only platform 3 also hands the user's school id to ServerConfig before the environment
        // is set. Platforms 1 and 2 set only the environment.
        if (3 == platform) {
            ServerConfig.setSchoolCode(BaseApplication.getLoginUserBean().getSchid());
        }
        ServerConfig.setEnvironment(platform);
    }

    /**
     * Stores the screen diagonal (inches) that getScreenSize and the tablet layouts read.
     */
    public static void initDeviceInfo() {
        AppContext.setScreenSize((float) BaseApplication.getScreenSizeOfDevice());
    }

    public static boolean isNetworkAvailable() {
        return NetworkUtils.isNetworkConnected(BaseApplication.context());
    }

    /**
     * A tablet: a screen diagonal above 7 inches, the size every tablet layout in the app uses.
     */
    public static boolean isPadDevice() {
        return BaseApplication.getScreenSizeOfDevice() > 7;
    }

    public static boolean isNarrowScreen() {
        // A diagonal of exactly 7 inches or less counts as narrow.
        return !isPadDevice();
    }

    public static boolean isOrganAccount() {
        LoginUserBean user = BaseApplication.getLoginUserBean();
        // Uses the platform stored on the user bean, not the LOGIN_PLATFORM setting. A user who is
        // not logged in never counts.
        return user.isLogin() && user.getPlatform() != 1;
    }

    public static boolean isTeacher() {
        // The literal comes first in the comparison, so a null user type gives false instead of
        // throwing.
        return "60".equals(BaseApplication.getLoginUserBean().getUsertype());
    }

    public static boolean isStudent() {
        return "50".equals(BaseApplication.getLoginUserBean().getUsertype());
    }

    public static boolean isGuest() {
        return !BaseApplication.getLoginUserBean().isLogin();
    }

    /* edition flags of the normal (online, landscape/portrait board) edition */

    public static boolean isOnlineEdition() {
        // These edition switches are constants and do not depend on platform, login or screen.
        return true;
    }

    public static boolean isAdEnabled() {
        return true;
    }

    public static boolean isWkzjEnabled() {
        return true;
    }

    public static boolean isDeviceSupported() {
        return true;
    }


    /**
     * Imported documents are fitted to the board, not sized as images.
     */
    public static boolean getImportOption() {
        return false;
    }

    public static boolean isOrganEdition() {
        return false;
    }

    public static boolean isInternational() {
        return false;
    }

    public static boolean isLocalOnly() {
        return false;
    }

    public static boolean isLocalMode() {
        return false;
    }

    public static boolean isOfflineMode() {
        return false;
    }

    public static boolean isWxVersion() {
        return false;
    }

    public static boolean isLessonPlanVersion() {
        return false;
    }

    /** A build without lesson plans has nothing to prepare for them. */
    public static void prepareLessonPlan() {
    }

    public static boolean isInteractiveMode() {
        return false;
    }

    public static boolean isRestrictedBuild() {
        return false;
    }

    public static boolean isRestrictedMode() {
        return false;
    }

    public static boolean isMessagesDisabled() {
        return false;
    }

    public static boolean isTestLibHidden() {
        return false;
    }

    public static boolean isTestLibDisabled() {
        return false;
    }

    public static boolean isDirectDownload() {
        return false;
    }

    public static boolean supportsOfflinePpt() {
        return false;
    }

    public static boolean isSyncEnabled() {
        return false;
    }
}
