// Stand-in for Tencent IM SDK's TIMGroupEventListener (com.tencent.imsdk; its native code cannot load on the JVM).
package com.tencent.imsdk;

public interface TIMGroupEventListener {
    void onGroupTipsEvent(TIMGroupTipsElem elem);
}
