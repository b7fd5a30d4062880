package com.lordanor.wkb.utils;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Network state under the names the older screens use (see util.NetworkUtils).
 */
public class NetworkUtils {

    public static boolean isWifiConnected(Context context) {
        return com.lordanor.wkb.util.NetworkUtils.getNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileConnected(Context context) {
        return com.lordanor.wkb.util.NetworkUtils.getNetworkType(context) == ConnectivityManager.TYPE_MOBILE;
    }
}
