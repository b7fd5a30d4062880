// Stand-in for KLog (com.socks.library, not on Maven Central): the tag + varargs log facade the app
// calls; it prints to android.util.Log while logging is on.
package com.socks.library;

import android.util.Log;

public final class KLog {
    private static boolean enabled = true;

    private KLog() {
    }

    public static void init(boolean isShowLog) {
        enabled = isShowLog;
    }

    public static void d(String tag, Object... msgs) {
        if (!enabled) return;
        StringBuilder sb = new StringBuilder();
        for (Object m : msgs) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(m);
        }
        Log.d(tag, sb.toString());
    }
}
