/*
 * Declares callbacks that receive pen coordinates and pressure as shorts, key events with a flag,
 * a connection type, screen and pressure maxima, and battery text.
 */
package com.selnolin.pentabletinterfacelibrary;

public interface IBleUsbDataReturnInterface {
    void onGetBleUsbDataReturn(byte size, short x, short y, short p);
    void onGetBleUsbSolfKeyBroad(byte size, short x, short nFlag);
    void onGetBleUsbHardKeyBroad(byte size, short x, short nFlag);
    void onGetBleUsbConnectType(int type);
    void onGetBleUsbScrrenMax(int max_x, int max_y, int maxPressure, int nXMax, int nYMax);
    void onGetBleUsbBatteryLevel(String level);
}
