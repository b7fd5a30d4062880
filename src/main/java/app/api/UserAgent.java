/*
 * Builds a browser-style user-agent string from the device's Android release, default locale
 * language, manufacturer and model, filled into a fixed template.
 */
package app.api;

import android.os.Build;

import java.util.Locale;

public class UserAgent {
    public static String buildUserAgent() {
        return String.format("Mozilla/5.0 (Linux; U; Android %s; %s; %s %s) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1",
                Build.VERSION.RELEASE,
                Locale.getDefault().getLanguage(),
                Build.MANUFACTURER,
                Build.MODEL);
    }
}
