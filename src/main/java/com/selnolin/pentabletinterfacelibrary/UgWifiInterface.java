/*
 * Declares callbacks like the BLE/USB interface's, but each also receives a long time value, and
 * the battery level arrives as an int rather than a string.
 */
package com.selnolin.pentabletinterfacelibrary;

public interface UgWifiInterface {
    void onGetWiFiConnectType(int size, long time);
    void onGetWiFiScrrenMax(int max_x, int max_y, int maxPressure, int nXMax, int nYMax, long time);
    void onGetWiFiSolfKeyBroad(byte size, short x, short nFlag, long time);
    void onGetWiFiHardKeyBroad(byte size, short x, short nFlag, long time);
    void onGetWiFiDataReturn(byte size, short x, short y, short p, long time);
    void onGetWiFiBatteryLevel(int size, long time);
}
