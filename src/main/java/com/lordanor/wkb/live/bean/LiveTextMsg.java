package com.lordanor.wkb.live.bean;

/**
 * A plain chat line in the live room: who sent it and what it says.
 */
public class LiveTextMsg implements ILiveMsg {
    private String userid;
    private String name;
    private String text;

    @Override
    public int getMsgType() {
        return ILiveMsg.TYPE_TEXT;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
