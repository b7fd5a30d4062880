// Stand-in for Tencent IM SDK's TIMGroupManagerExt (com.tencent.imsdk.ext.group; its native code cannot
// load on the JVM): the same member look-ups as TIMGroupManager.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMGroupManager;

public class TIMGroupManagerExt extends TIMGroupManager {
    private static final TIMGroupManagerExt instance = new TIMGroupManagerExt();

    public static TIMGroupManagerExt getInstance() {
        return instance;
    }
}
