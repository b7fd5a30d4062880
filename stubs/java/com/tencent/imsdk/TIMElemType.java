// Stand-in for Tencent IM SDK's TIMElemType (com.tencent.imsdk; its native code cannot load on the JVM).
package com.tencent.imsdk;

public enum TIMElemType {
    Text, Image, Sound, Custom
}
