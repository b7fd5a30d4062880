/*
 * Wraps an action string with a MessageData payload and maps that string to an ILiveMsg type code,
 * so callers can branch on an int instead of the raw action.
 */
package com.lordanor.wkb.live.bean;

public class LiveCustomMsg implements ILiveMsg {
    private String action;

    private MessageData data;

    public String getAction() {
        return action;
    }

    public MessageData getData() {
        return data;
    }

    /**
     * Matches case-sensitively and exactly, e.g. "join" gives 1 but "Join" gives -1; a null action
     * makes the string switch throw NullPointerException.
     */
    @Override
    public int getMsgType() {
        switch (action) {
            case "join":
                return TYPE_JOIN;
            case "quit":
                return TYPE_QUIT;
            case "applyrtc":
                return TYPE_APPLY_RTC;
            case "stoprtc":
                return TYPE_STOP_RTC;
            case "answertest":
                return TYPE_ANSWER_TEST;
            case "applyvideortc":
                return TYPE_APPLY_VIDEO_RTC;
            case "forcertcreply":
                return TYPE_FORCE_REPLY;
            default:
                return TYPE_UNKNOW;
        }
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setData(MessageData data) {
        this.data = data;
    }
}
