/*
 * Thin wrappers over android.util.Log at info, error and debug levels, all using one shared tag.
 */
package com.ixreno.support.d;

import android.util.Log;

public class BleLog {
    public static void logInfo(String content) {
        Log.i("", content);
    }

    public static void logError(String content) {
        Log.e("", content);
    }

    public static void logDebug(String content) {
        Log.d("", content);
    }
}
