/*
 * Keeps the running Application in a static field set in onCreate, and every static helper reads
 * through it. These cover typed get and set pairs over one private preferences file, toasts,
 * resource strings, and user and tablet records stored as Gson JSON. Writes use apply, so they
 * return before the file is written. Calling these statics before onCreate has run finds sInstance
 * null.
 */
package com.lordanor.wkb.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lordanor.wkb.digitaltablet.model.KeyValuePair;
import com.lordanor.wkb.entity.LoginUserBean;

/**
 * Application base: holds the application context and the app's key/value store (one
 * SharedPreferences file), the signed-in user and small device settings kept in it.
 */
public class BaseApplication extends Application {
    private static final String PREF_NAME = "wkb_config";
    private static final String KEY_LOGIN_USER = "LOGIN_USER";
    private static final String KEY_BLE_DEVICE = "BLE_DEVICE";

    /**
     * Set once in onCreate; every static helper depends on it.
     */
    private static BaseApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    public static Context context() {
        return sInstance;
    }

    public static Resources resources() {
        return sInstance.getResources();
    }

    private static SharedPreferences prefs() {
        return sInstance.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static int get(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static long get(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static float get(String key, float defValue) {
        return prefs().getFloat(key, defValue);
    }

    public static boolean get(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static String get(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void set(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void set(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void set(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public static void set(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void set(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getStringById(int id) {
        return resources().getString(id);
    }

    public static void showToast(String message) {
        showToast(message, Toast.LENGTH_LONG);
    }

    public static void showToast(int resId) {
        showToast(getStringById(resId));
    }

    public static void showToast(String message, int duration) {
        // A null or empty message shows nothing, so showToast(int) is silent for an empty resource
        // string.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(context(), message, duration).show();
    }

    public static void showToastShort(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    /**
     * The signed-in user as last saved; a fresh, logged-out bean when none was saved.
     */
    public static LoginUserBean getLoginUserBean() {
        String json = get(KEY_LOGIN_USER, "");
        // An empty stored string means nothing was saved; the null check after parsing also covers
        // fromJson yielding null, so callers always get a bean.
        LoginUserBean user = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, LoginUserBean.class);
        return user == null ? new LoginUserBean() : user;
    }

    public static void saveLoginUserInfo(LoginUserBean user) {
        set(KEY_LOGIN_USER, new Gson().toJson(user));
    }

    /**
     * Function code of a tablet soft key ("A" to "D"); by default A to D give 3301 to 3304.
     */
    public static int getSoftkey(String key) {
        // Only the first character picks the default: "C" gives 3301 + 2 = 3303. An empty key
        // throws StringIndexOutOfBoundsException.
        return get("SOFTKEY_" + key, 3301 + (key.charAt(0) - 'A'));
    }

    /**
     * A null func throws NullPointerException on unboxing.
     */
    public static void saveSoftKey(String key, Integer func) {
        set("SOFTKEY_" + key, func.intValue());
    }

    /**
     * The last connected writing tablet (key = name, value = address), or null.
     */
    public static KeyValuePair getBleDeviceInfo() {
        String json = get(KEY_BLE_DEVICE, "");
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, KeyValuePair.class);
    }

    /**
     * Null is stored as an empty string, which getBleDeviceInfo reads back as null.
     */
    public static void saveBleDeviceInfo(KeyValuePair device) {
        set(KEY_BLE_DEVICE, device == null ? "" : new Gson().toJson(device));
    }

    /**
     * Screen diagonal in inches.
     */
    public static double getScreenSizeOfDevice() {
        DisplayMetrics dm = resources().getDisplayMetrics();
        // Pixels divided by dots per inch gives inches on each axis: 1080 px at 400 dpi is 2.7 in
        // and 1920 px is 4.8 in, so the diagonal is about 5.51 in.
        double x = dm.widthPixels / (double) dm.xdpi;
        double y = dm.heightPixels / (double) dm.ydpi;
        return Math.sqrt(x * x + y * y);
    }
}
