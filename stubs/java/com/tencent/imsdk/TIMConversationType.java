// Stand-in for Tencent IM SDK's TIMConversationType (com.tencent.imsdk; its native code cannot load on the JVM).
package com.tencent.imsdk;

public enum TIMConversationType {
    Group
}
