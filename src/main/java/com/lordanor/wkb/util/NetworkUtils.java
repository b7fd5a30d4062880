/*
 * Answers network questions from ConnectivityManager and WifiManager, and keeps no state between
 * calls. isNetworkConnected and getNetworkType both go through activeNetwork. getWifiSsid calls
 * getNetworkType first, so WifiManager is only asked when the active connection is Wi-Fi.
 * getLocalIp tries the Wi-Fi address first and then scans the network interfaces.
 */
package com.lordanor.wkb.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.Surface;
import android.view.WindowManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network state: connection, its type, the Wi-Fi name and the device's local address.
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated like having no active network, so callers see "not
        // connected" instead of a NullPointerException.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * The ConnectivityManager type of the active network (TYPE_WIFI, TYPE_MOBILE ...), -1 when none.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network that exists but is not connected, for example one still connecting, also gives
        // -1.
        return info == null || !info.isConnected() ? -1 : info.getType();
    }

    /**
     * The connected Wi-Fi's name without quotes, or null when not on Wi-Fi.
     */
    public static String getWifiSsid(Context context) {
        if (getNetworkType(context) != ConnectivityManager.TYPE_WIFI) {
            return null;
        }
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return null;
        }
        // WifiInfo puts the SSID in double quotes when it is a UTF-8 name, so "\"Class3\"" becomes
        // Class3; every quote character is removed, including any inside the name.
        return info.getSSID().replace("\"", "");
    }

    /**
     * The device's IPv4 address in the local network ("127.0.0.1" when it has none).
     */
    public static String getLocalIp(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        // getIpAddress gives 0 when Wi-Fi has no address, which sends the code on to the interface
        // scan below.
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip != 0) {
            return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
        }
        try {
            // This covers wired and mobile links: the first IPv4 address that is not loopback
            // wins, in the order the system lists the interfaces.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no interface has such an address or when listing them threw.
        return "127.0.0.1";
    }

    /**
     * The display's rotation in degrees as text: "0", "90", "180" or "270".
     */
    public static String getScreenRotation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return "90";
            case Surface.ROTATION_180:
                return "180";
            case Surface.ROTATION_270:
                return "270";
            // ROTATION_0 lands here as well.
            default:
                return "0";
        }
    }
}
