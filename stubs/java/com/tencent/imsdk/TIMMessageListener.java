// Stand-in for Tencent IM SDK's TIMMessageListener (com.tencent.imsdk; its native code cannot load on the JVM).
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    /** Returning true ends the chain: later listeners do not get these messages. */
    boolean onNewMessages(List<TIMMessage> msgs);
}
