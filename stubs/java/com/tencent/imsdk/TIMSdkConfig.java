// Stand-in for Tencent IM SDK's TIMSdkConfig (com.tencent.imsdk; its native code cannot load on the
// JVM). The in-process group chat has no app ids or SDK logs, so these settings change nothing.
package com.tencent.imsdk;

public class TIMSdkConfig {

    public TIMSdkConfig(int sdkAppId) {
    }

    public TIMSdkConfig enableLogPrint(boolean logPrint) {
        return this;
    }

    public TIMSdkConfig setLogLevel(int logLevel) {
        return this;
    }
}
