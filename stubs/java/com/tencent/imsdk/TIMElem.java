// Stand-in for Tencent IM SDK's TIMElem (com.tencent.imsdk; its native code cannot load on the JVM):
// one part of a message.
package com.tencent.imsdk;

public class TIMElem {
    protected TIMElemType type;

    public TIMElemType getType() {
        return type;
    }
}
