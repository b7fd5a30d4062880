// Stand-in for Tencent IM SDK's TIMCallBack (com.tencent.imsdk; its native code cannot load on the JVM).
package com.tencent.imsdk;

public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
