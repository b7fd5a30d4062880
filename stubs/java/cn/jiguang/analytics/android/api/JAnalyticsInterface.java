// Stand-in for Jiguang JAnalytics (cn.jiguang, not on Maven Central). The app only reads the SDK's
// context field; analytics is a service this build cannot reach, so nothing is ever initialised.
package cn.jiguang.analytics.android.api;

import android.content.Context;

public class JAnalyticsInterface {
    public static Context mContext;
}
