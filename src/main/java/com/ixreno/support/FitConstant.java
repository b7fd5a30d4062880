/*
 * Bluetooth support constants: connection error codes, a scan period, three non-final strings and
 * a lookup that returns a fixed reply for one key.
 */
package com.ixreno.support;

/**
 * 蓝牙工具包静态变量类
 */
public class FitConstant {

    public static final int CONN_ERROR_CODE_ADDRESS_NULL = 0;
    public static final int CONN_ERROR_CODE_BLUTOOTH_CLOSE = 1;
    public static final int CONN_ERROR_CODE_CONNECTED=2;
    public static final int CONN_ERROR_CODE_FAILURE=3;

    public static final long SCAN_PERIOD = 15000;
    public static String fls="ugeeLcq";
    public static String Commit="0480000000000000";
    public static String sendTitle="0467";


    public static String getSendData(String fl) {

        // fl must not be null; any other key yields the literal text "null", not a null reference.
        if(fl.equals(fls)) {
            return "0466FD913B5A9E2A";
        }

        return "null";
    }
}
