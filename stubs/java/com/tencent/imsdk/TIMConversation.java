// Stand-in for Tencent IM SDK's TIMConversation (com.tencent.imsdk; its native code cannot load on the
// JVM): a client's conversation with one group of the in-process chat (see TIMManager).
package com.tencent.imsdk;

public class TIMConversation {
    private final TIMManager client;
    private final String peer;

    TIMConversation(TIMManager client, String peer) {
        this.client = client;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return TIMConversationType.Group;
    }

    public String getPeer() {
        return peer;
    }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        client.send(peer, msg, callBack);
    }

    /** Online messages are not stored; the in-process chat stores none, so this sends as sendMessage. */
    public void sendOnlineMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callBack) {
        client.send(peer, msg, callBack);
    }
}
