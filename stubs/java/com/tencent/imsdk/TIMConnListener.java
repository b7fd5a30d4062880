// Stand-in for Tencent IM SDK's TIMConnListener (com.tencent.imsdk; its native code cannot load on the JVM).
package com.tencent.imsdk;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
