// Stand-in for Tencent IM SDK's TIMValueCallBack (com.tencent.imsdk; its native code cannot load on the JVM).
package com.tencent.imsdk;

public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
