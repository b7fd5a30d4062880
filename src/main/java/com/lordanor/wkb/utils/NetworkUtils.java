package com.lordanor.wkb.utils;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Network state under the names the older screens use (see util.NetworkUtils).
 */
public class NetworkUtils {

    public static boolean isNetworkConnected(Context context) {
        return com.lordanor.wkb.util.NetworkUtils.isNetworkConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        return getAPNType(context) == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        return getAPNType(context) == ConnectivityManager.TYPE_MOBILE;
    }

    /** ConnectivityManager type of the active network, -1 when none. */
    public static int getAPNType(Context context) {
        return com.lordanor.wkb.util.NetworkUtils.getNetworkType(context);
    }

    public static String getWifiName(Context context) {
        return com.lordanor.wkb.util.NetworkUtils.getWifiSsid(context);
    }

    public static String getLocalIpAddress(Context context) {
        return com.lordanor.wkb.util.NetworkUtils.getLocalIp(context);
    }
}
