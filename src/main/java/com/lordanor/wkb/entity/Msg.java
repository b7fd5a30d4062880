package com.lordanor.wkb.entity;

/**
 * A message of the classroom channel: who sent it, its MSG_TYPE_* type and its payload as JSON.
 */
public class Msg {
    private String fromUserId;
    private String msgType;
    private String object;

    public Msg(String fromUserId, String msgType, String object) {
        this.fromUserId = fromUserId;
        this.msgType = msgType;
        this.object = object;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getObject() {
        return object;
    }
}
