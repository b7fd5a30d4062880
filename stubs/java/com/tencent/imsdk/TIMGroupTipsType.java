// Stand-in for Tencent IM SDK's TIMGroupTipsType (com.tencent.imsdk; its native code cannot load on the JVM).
package com.tencent.imsdk;

public enum TIMGroupTipsType {
}
