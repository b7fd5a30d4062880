/*
 * Serves as the application object and as a static front for persisted settings. Nearly every
 * static accessor pairs a fixed string key with a default and hands it to the get and set helpers
 * inherited from BaseApplication, so a getter and its setter must use exactly the same key
 * spelling, including ROJECT_COLUMN, ROJECT_HEIGHT and BTH_DEVICE_MAX_Height. onCreate stores the
 * singleton, sets up FileDownloader and wires an HTTP client with a persistent cookie store into
 * ApiClient. Device identity comes from MAC addresses, read through WifiManager or sysfs and
 * hashed with Md5Utils. It also holds a name-keyed registry of presenters and one shared Handler.
 */
package com.lordanor.wkb;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;

import app.api.ApiClient;
import com.liulishuo.filedownloader.FileDownloader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.socks.library.KLog;

import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.presenter.BasePresenter;
import app.math.Md5Utils;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import wkb.core2.export.Wkb;

/**
 * 全局配置
 */
public class AppContext extends BaseApplication {
    /**
     * Set first in onCreate; getInstance returns null until then.
     */
    private static AppContext instance;
    private Handler handler;
    /**
     * Filled through addPresenter. A second add under the same name replaces the first entry, and
     * entries stay until removePresenter is called.
     */
    private final HashMap<String, BasePresenter> presenters = new HashMap<>();

    /**
     * Defaults to 2 until setRuntimeEnvironment stores another value, so isRuntimeEnvironmentOne
     * is false on a fresh install.
     */
    private static int getRuntimeEnvironment() { return get("RUNTIME_ENVIRONMENT", 2);
    }

    public static boolean isRuntimeEnvironmentOne() { return getRuntimeEnvironment() == 1;}

    /**
     * Gives the same result as isRuntimeEnvironmentOne; both read the RUNTIME_ENVIRONMENT setting.
     */
    public static boolean isEnvironmentOne() {
        return isRuntimeEnvironmentOne();
    }

    /**
     * The default tile is 300 wide, and getWeikeHeight gives 225, a 4:3 shape, laid out in 5
     * columns with a margin of 12.
     */
    public static int getWeikeWidth() { return get("WEIKE_WIDTH", 300); }

    public static int getWeikeMargin() {return get("WEIKE_MARGIN", 12);}

    public static boolean isOnewayMove() {return get("ONEWAY_MOVE", false);  }

    public static int getWeikeColumn() {
        return get("WEIKE_COLUMN", 5);
    }

    // 自动播放音频和视频
    public static boolean isMediaAutoplay() {
        return get("MEDIA_AUTOPLAY", false);
    }

    public static int getProjectWidth() {
        return get("PROJECT_WIDTH", 300);
    }

    public static int getSoundType() { return get("SOUND_TYPE", 0);}

    public static int getCameraRate() {
        return get("CAMERA_RATE", 1);
    }

    public static int getCameraExt()  { return get("CAMERA_EXT", 0);}

    public static float getRecordCustomBitrateRatio()  { return get("RECORD_CUSTOM_BITRATE_RATIO", 1f);}

    public static int getVideoModel() {
        return get("VIDEO_MODEL", 0);
    }

    public static boolean isHotkeySwitch() { return get("HOTKEY_SWITCH", false);}

    public static boolean isRecordM16() { return get("RECORD_M16", false);}

    public static int getAudioSource() { return get("AUDIO_SOURCE", 1); }

    public static String getRecordQuality() {return get("RECORD_QUALITY", "02");}

    public static int getRecordBitrate() {return get("RECORD_BITRATE", 2306867);}

    public static String getRecorder() {return get("RECORDER", "recoverable");}

    public static int getProjectColumn() {
        // The key is spelled ROJECT_COLUMN here and in setProjectColumn; changing only one
        // spelling would separate what is stored from what is read back.
        return get("ROJECT_COLUMN", 5);
    }

    public static int getProjectMargin() {
        return get("PROJECT_MARGIN", 12);
    }

    public static int getShapeTabIndex() {return get("SHAPE_TAB_INDEX", 0);}

    public static float getScreenSize() {return get("SCREEN_SIZE", 6.0f);}

    public static int getZoomModel() {return get("ZOOM_MODEL", 1);
    }

    /**
     * Active only when both stored ids are positive. The default of 0 for either id, or any
     * negative value, makes the result false.
     */
    public static boolean isInteractiveClassActive() {
        int clazzId = get("interactiveCurrentClazzid", 0);
        int clazzRoomId = get("interactiveCurrentClazzRoomid", 0);
        return clazzId > 0 && clazzRoomId > 0;
    }

    public static int getTestlibCopyright() {return get("TESTLIB_COPYRIGHT", 0);}

    /**
     * Writes 1 under the key that getTestlibCopyright reads; nothing in this class sets it back to
     * 0.
     */
    public static void markTestlibCopyright() {set("TESTLIB_COPYRIGHT", 1);}

    public static String getTestlibCondition(String key) {
        // Each caller key gets its own entry with a TESTLIB_CONDITIONS: prefix, so key "a" is
        // stored as "TESTLIB_CONDITIONS:a" and reads "0" until setTestlibCondition writes it.
        return get("TESTLIB_CONDITIONS:" + key, "0");
    }

    public static void setTestlibCondition(String key, String value) {
        set("TESTLIB_CONDITIONS:" + key, value);
    }

    /**
     * The key is prefixed with whatever Wkb.current() returns, so each such value keeps a separate
     * flag. setStylusMode must run under the same Wkb.current() value for its change to be seen
     * here.
     */
    public static boolean isStylusMode() {return get(Wkb.current() + "STYLUS_MODE", false);}

    // 判断本机是否具有触控笔功能
    public static boolean isSupportStylus() {
        return get("SUPPORT_STYLUS", false);
    }

    public static boolean isStartFromWkzj() {
        return get("START_FROM_WKZJ", false);
    }

    public static float getBthDeviceMaxHeight() {
        // The key uses mixed-case "Height" and is matched exactly by setBthDeviceMaxHeight; a
        // result of 0 means no size has been stored.
        return get("BTH_DEVICE_MAX_Height", 0f);
    }

    public static float getBthDeviceMaxWidth() {
        return get("BTH_DEVICE_MAX_WIDTH", 0f);
    }

    public static void setStylusMode(boolean value) {set(Wkb.current() + "STYLUS_MODE", value);}

    public static void setProjectWidth(int value) {
        set("PROJECT_WIDTH", value);
    }

    public static void setProjectHeight(int value) {
        set("ROJECT_HEIGHT", value);
    }

    /**
     * Shares the ROJECT_HEIGHT key with setProjectHeight; 225 with the default project width of
     * 300 gives the same 4:3 shape as the weike tiles.
     */
    public static int getProjectHeight() {
        return get("ROJECT_HEIGHT", 225);
    }

    public static void setProjectMargin(int value) {
        set("PROJECT_MARGIN", value);
    }

    public static void setProjectColumn(int value) {
        set("ROJECT_COLUMN", value);
    }

    public static void setShapeTabIndex(int value) {
        set("SHAPE_TAB_INDEX", value);
    }

    public static void setMediaAutoplay(boolean value) {
        set("MEDIA_AUTOPLAY", value);
    }

    public static void setWeikeMargin(int value) {
        set("WEIKE_MARGIN", value);
    }

    public static void setWeikeHeight(int value) {
        set("WEIKE_HEIGHT", value);
    }

    public static int getWeikeHeight() {
        return get("WEIKE_HEIGHT", 225);
    }

    public static void setWeikeColumn(int value) {
        set("WEIKE_COLUMN", value);
    }

    public static void setWeikeWidth(int value) {
        set("WEIKE_WIDTH", value);
    }

    public static void setOnewayMove(boolean value) {
        set("ONEWAY_MOVE", value);
    }

    public static int getHasReadPolicy() {
        return get("HAS_READ_POLICY", 0);
    }

    public static void setHasReadPolicy(int value) {
        set("HAS_READ_POLICY", value);
    }

    /**
     * Returns null instead of a token when the login bean reports not logged in, so callers must
     * handle null.
     */
    public static String getToken() {
        LoginUserBean userBean = getLoginUserBean();
        if (userBean.isLogin()) {
            return userBean.getToken();
        }
        return null;
    }

    public static String getResourceString(int id) {
        return resources().getString(id);
    }

    /**
     * The key embeds the installed versionCode, so version 35 reads "35UPDATE_REMIND" and each new
     * version starts again from the default "1". If the package lookup fails, code stays 0 and the
     * key "0UPDATE_REMIND" is used.
     */
    public static String getUpdateRemind() {
        PackageManager manager = context().getPackageManager();
        int code = 0;
        try {
            PackageInfo packageInfo = manager.getPackageInfo(context().getPackageName(), PackageManager.GET_ACTIVITIES);
            code = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return get(code + "UPDATE_REMIND", "1");
    }

    /**
     * Builds the key exactly as getUpdateRemind does, so a value written here applies only to the
     * version installed now.
     */
    public static void setUpdateRemind(String updateRemind) {
        PackageManager manager = context().getPackageManager();
        int code = 0;
        try {
            PackageInfo packageInfo = manager.getPackageInfo(context().getPackageName(), PackageManager.GET_ACTIVITIES);
            code = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        set(code + "UPDATE_REMIND", updateRemind);
    }

    public static void setVipTimeRemind(String vipTimeRemind) {
        set("VIP_TIME_REMIND", vipTimeRemind);
    }

    public static String getVipTimeRemind() {
        return get("VIP_TIME_REMIND", "0");
    }

    public static void setBeautyOpen(boolean value) {
        set("BEAUTY_OPEN", value);
    }

    public static boolean getBeautyOpen() {
        return get("BEAUTY_OPEN", true);
    }

    public static void setWeikeVipHint(String value) {
        set("WEIKE_VIP_HINT", value);
    }

    public static String getWeikeVipHint() {
        return get("WEIKE_VIP_HINT", "");
    }

    public static void setWatermarkType(String value) {
        set("WATERMARK_TYPE", value);
    }

    public static String getWatermarkType() {
        return get("WATERMARK_TYPE", "90");
    }

    public static String getWatermarkImage() {
        // Defaults to null, and this class defines no setter for WATERMARK_IMAGE, so callers must
        // handle a null image.
        return get("WATERMARK_IMAGE", null);
    }

    public static void setAudioSource(int value) {
        set("AUDIO_SOURCE", value);
    }

    public static void setRecordM16(boolean value) {
        set("RECORD_M16", value);
    }

    public static void setHotkeySwitch(boolean value) {
        set("HOTKEY_SWITCH", value);
    }

    public static void setVideoModel(int value) {
        set("VIDEO_MODEL", value);
    }

    public static void setZoomModel(int value) {
        set("ZOOM_MODEL", value);
    }

    public static void setScreenSize(float value) {
        set("SCREEN_SIZE", value);
    }

    public static void setRecordQuality(String value) {
        set("RECORD_QUALITY", value);
    }

    public static void setRecordBitrate(int value) {
        set("RECORD_BITRATE", value);
    }

    public static void setRecordCustomBitrateRatio(float value) {
        set("RECORD_CUSTOM_BITRATE_RATIO", value);
    }

    public static void setCameraExt(int value) {
        set("CAMERA_EXT", value);
    }

    public static void setCameraRate(int value) {
        set("CAMERA_RATE", value);
    }

    public static void setRecorder(String value) {
        set("RECORDER", value);
    }

    public static void setSoundType(int value) {
        set("SOUND_TYPE", value);
    }

    public static int getScreenModel() {
        return get("SCREEN_MODEL", 1);
    }

    public static void setScreenModel(int value) {
        set("SCREEN_MODEL", value);
    }

    public static void setBthDeviceMaxHeight(float value) {
        set("BTH_DEVICE_MAX_Height", value);
    }

    public static void setBthDeviceMaxWidth(float value) {
        set("BTH_DEVICE_MAX_WIDTH", value);
    }

    public static void setRuntimeEnvironment(int value) {
        set("RUNTIME_ENVIRONMENT", value);
    }

    /**
     * Release build: production servers, no sandbox.
     */
    public static boolean isRelease() {
        return true;
    }

    public static boolean isSandbox() {
        // Always false, because isRelease returns a fixed true.
        return !isRelease();
    }

    /**
     * Only ever turns the flag on. A false argument is ignored, and the write is skipped when the
     * flag is already true, so nothing here clears SUPPORT_STYLUS.
     */
    public static void enableSupportStylus(boolean value) {
        if (value) {
            if (!isSupportStylus()) {
                set("SUPPORT_STYLUS", true);
            }
        }
    }

    public static void setStartFromWkzj(boolean value) {
        set("START_FROM_WKZJ", value);
    }

    public static int getRecordSizeWidth() {
        return get("RECORD_SIZE_WIDTH", 1280);
    }

    public static void setRecordSizeWidth(int value) {
        set("RECORD_SIZE_WIDTH", value);
    }

    public static void setRecordSizeHeight(int value) {
        set("RECORD_SIZE_HEIGHT", value);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before FileDownloader.setup and initConfig, so code they run can already reach
        // getInstance.
        instance = this;
        FileDownloader.setup(this);
        initConfig();
    }

    private void initCookies() {
        // The persistent cookie store is attached before ApiClient.init receives the client, so
        // stored cookies are in place from the first request.
        AsyncHttpClient httpClient = new AsyncHttpClient();
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        httpClient.setCookieStore(cookieStore);

        KLog.init(false);
        ApiClient.init(httpClient);

        // The saved WKZJ_COOKIES string, or "" when none was stored, passes through
        // ApiClient.ensureSessionKey, and its result becomes the cookie.
        String cookie = get("WKZJ_COOKIES", "");
        String key = ApiClient.ensureSessionKey(cookie);
        ApiClient.setCookie(key); // 设置cookie
    }

    private void initConfig() {
        initCookies();

        HashMap<String, Object> map = new HashMap<>();
    }

    private String getWifiMacAddress() {
        // Stays null when WifiManager is unavailable or gives no connection info.
        String macSerial = null;
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Connection info is taken before the toggle below, so the address returned comes from
        // this earlier snapshot.
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        // When Wi-Fi is off it is switched on and straight back off, so its final state is
        // unchanged.
        if (wifi != null && !wifi.isWifiEnabled()) {
            wifi.setWifiEnabled(true);
            wifi.setWifiEnabled(false);
        }
        if (info != null) {
            macSerial = info.getMacAddress();
        }
        return macSerial;
    }


    /**
     * 获取wlan 的mac地址
     */
    private String getWlanMacAddress() {
        String result = "";
        Process process = null;
        LineNumberReader input = null;
        try {
            // Runs cat on the wlan0 sysfs file and keeps only the first line it prints, trimmed;
            // on any error the result stays "".
            process = Runtime.getRuntime()
                    .exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader stream = new InputStreamReader(
                    process.getInputStream());
            input = new LineNumberReader(stream);
            String line = "";
            // Ends at the first non-null line through break, or when readLine returns null at the
            // end of the output.
            while (line != null) {
                line = input.readLine();
                if (line != null) {
                    result = line.trim();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the reader and destroys the process whether or not reading
            // succeeded.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }

        // 取不到时改读有线网卡的地址
        if (result == null || "".equals(result)) {
            try {
                // Uppercases the eth0 file and keeps its first 17 characters, the length of a
                // colon-separated address such as "AA:BB:CC:DD:EE:FF", which drops the trailing
                // newline. A missing or shorter file throws, the exception is caught, and the
                // result stays "".
                result = readFileContent("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static String readFileContent(String filePath) throws IOException {
        // 读取文件内容
        FileReader reader = new FileReader(filePath);
        // Returns the whole file as one string, any trailing newline included.
        String content = readStream(reader);
        reader.close();
        return content;
    }

    @NonNull
    private static String readStream(Reader reader) throws IOException {
        // 读取输入流
        StringBuilder result = new StringBuilder();
        // Reads in 4096-char chunks until read returns -1. Each append copies only the rc chars
        // actually filled, so a short final read adds no leftover buffer data.
        char[] buffer = new char[4096];
        while (true) {
            int rc = reader.read(buffer);
            if (rc < 0) {
                break;
            }
            result.append(buffer, 0, rc);
        }
        return result.toString();
    }

    public static AppContext getInstance() {
        return instance;
    }

    /**
     * Returns "" when not logged in.
     */
    public String getUserSignature() {
        LoginUserBean userBean = getLoginUserBean();
        if (!userBean.isLogin()) {
            return "";
        }

        String md5Str = "";
        String model = Build.MANUFACTURER + " " + Build.MODEL;
        String abi = Build.CPU_ABI;
        // Joins the userid, manufacturer plus model, and CPU ABI with '#', then removes every
        // space before hashing. For example, userid 42, "Maker X1" and "arm64-v8a" become
        // "42#MakerX1#arm64-v8a".
        String signatureString = String.format("%s#%s#%s", userBean.getUserid(), model, abi);
        signatureString = signatureString.replace(" ", "");
        try {
            md5Str = Md5Utils.md5(signatureString);
        } catch (Exception e) {
            e.printStackTrace();
            // If hashing throws, the joined string is returned unhashed, so callers may receive
            // either form.
            md5Str = signatureString;
        }
        return md5Str;
    }

    public String getDeviceSn() {
        String deviceId = "";
        try {
            // The address is read twice and concatenated, e.g. "aa:bb" gives "aa:bbaa:bb" before
            // hashing. A null address becomes the text "nullnull", and a RuntimeException leaves
            // the result as "".
            String raw = getMacAddress() + getMacAddress();
            deviceId = Md5Utils.md5(raw);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return deviceId;
    }

        /**
         * 1. 获取无线网卡的mac地址
         * 2. 获取有线网卡的mac地址
         *
         * @return mac地址
         */
    public String getMacAddress() {
        // Below API 23 (M) the address comes from WifiManager; from 23 on it is read from the
        // wlan0 sysfs file, then from eth0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return getWifiMacAddress();
        } else {
            return getWlanMacAddress();
        }
    }

    /**
     * Returns versionName alone, or versionName plus "." and versionCode when getVersionCode is
     * true, so "2.1" with code 35 gives "2.1.35". A failed lookup returns "".
     */
    public String getAppVersion(boolean getVersionCode) {
        PackageManager manager = context().getPackageManager();
        String code = "";
        try {
            PackageInfo info = manager.getPackageInfo(context().getPackageName(), PackageManager.GET_ACTIVITIES);
            code = info.versionName;
            if (getVersionCode) {
                code += "." + info.versionCode;
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    public int getVersionCode() {
        PackageManager manager = context().getPackageManager();
        // Falls back to 1 when the package lookup fails, while getUpdateRemind falls back to 0.
        int code = 1;
        try {
            PackageInfo packageInfo = manager.getPackageInfo(context().getPackageName(), PackageManager.GET_ACTIVITIES);
            code = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    public String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public void addPresenter(String name, BasePresenter presenter) {
        presenters.put(name, presenter);
    }

    public BasePresenter getPresenter(String name) {
        return presenters.get(name);
    }

    /**
     * Removing a name that was never added has no effect.
     */
    public void removePresenter(String name) {
        presenters.remove(name);
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Holds one shared Handler, null until set; getHandler returns whatever was set last.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

}
