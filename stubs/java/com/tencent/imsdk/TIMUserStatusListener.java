// Stand-in for Tencent IM SDK's TIMUserStatusListener (com.tencent.imsdk; its native code cannot load on the JVM).
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
