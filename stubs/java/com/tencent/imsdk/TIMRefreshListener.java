// Stand-in for Tencent IM SDK's TIMRefreshListener (com.tencent.imsdk; its native code cannot load on the JVM).
package com.tencent.imsdk;

import java.util.List;

public interface TIMRefreshListener {
    void onRefresh();

    void onRefreshConversation(List<TIMConversation> conversations);
}
