/*
 * Fixed sample data for the live guide screens: an online count of 5, a total of 6, five chat
 * messages and six members. The members are in different states: connected with video, connected
 * with audio, applying, online with and without video, and offline. The message senders use user
 * ids 2–6, which are also member ids. Each member is built by createRtcMember and then changed to
 * its sample state.
 */
package com.lordanor.wkb.live.guide;

import com.lordanor.wkb.live.bean.ILiveMsg;
import com.lordanor.wkb.live.bean.LiveTextMsg;
import com.lordanor.wkb.live.bean.RtcMember;
import com.lordanor.wkb.offline.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播引导页数据
 */
public class GuideFakeDataProvider {

    public static int getOnlineNum() {
        return 5;
    }

    public static int getAllNum() {
        return 6;
    }

    public static List<ILiveMsg> getMessageList() {
        List<ILiveMsg> iLiveMsgs = new ArrayList<>();
        iLiveMsgs.add(createTextMsg("2", "赵子轩", "老师讲的真好"));
        iLiveMsgs.add(createTextMsg("3", "陈一鸣", "谢谢老师的演讲"));
        iLiveMsgs.add(createTextMsg("4", "刘思远", "棒棒哒"));
        iLiveMsgs.add(createTextMsg("5", "吴俊杰", "听的很清楚呢"));
        iLiveMsgs.add(createTextMsg("6", "郑浩然", "谢谢老师"));
        return iLiveMsgs;
    }

    /**
     * Each member starts with score 0, the no-RTC type, the current time as both a formatted op
     * time and connect time, and the online state. Callers then override the type or state.
     */
    public static RtcMember createRtcMember(String userId, String userName) {
        RtcMember rtcMember = new RtcMember();
        rtcMember.setScore(0);
        rtcMember.setMsgtype(ILiveMsg.TYPE_NO_RTC);
        rtcMember.setOptime(TimeUtils.getStringByFormat(System.currentTimeMillis(), TimeUtils.dateFormatYMDHMS));
        rtcMember.setConnecttime(System.currentTimeMillis());
        rtcMember.setUserid(userId);
        rtcMember.setUsername(userName);
        rtcMember.changeToOnline();
        return rtcMember;
    }

    public static List<RtcMember> getMemberList() {
        List<RtcMember> rtcMembers = new ArrayList<>();
        // User "1" has a member entry only; no sample message comes from this id.
        RtcMember rtcMember0 = createRtcMember("1", "孙嘉怡");
        rtcMember0.setMsgtype(ILiveMsg.TYPE_VIDEO_RTC_LIVING);
        rtcMember0.changeToConnected();
        rtcMember0.setCamerTracked(true);

        RtcMember rtcMember4 = createRtcMember("2", "赵子轩");
        rtcMember4.setMsgtype(ILiveMsg.TYPE_AUDIO_RTC_LIVING);
        rtcMember4.changeToConnected();
        RtcMember rtcMember1 = createRtcMember("3", "陈一鸣");
        rtcMember1.changeToApply();
        RtcMember rtcMember2 = createRtcMember("4", "刘思远");
        rtcMember2.setVideortc(true);
        rtcMember2.changeToOnline();

        RtcMember rtcMember3 = createRtcMember("5", "吴俊杰");
        rtcMember3.setVideortc(false);
        rtcMember3.changeToOnline();
        RtcMember rtcMember5 = createRtcMember("6", "郑浩然");
        rtcMember5.changeToOffline();
        // List order follows user ids 1–6, not the order of the variable names.
        rtcMembers.add(rtcMember0);
        rtcMembers.add(rtcMember4);
        rtcMembers.add(rtcMember1);
        rtcMembers.add(rtcMember2);
        rtcMembers.add(rtcMember3);
        rtcMembers.add(rtcMember5);
        return rtcMembers;
    }

    /**
     * Sets only name, user id and text; every other field keeps LiveTextMsg's defaults.
     */
    public static LiveTextMsg createTextMsg(String userId, String userName, String text) {
        LiveTextMsg liveTextMsg = new LiveTextMsg();
        liveTextMsg.setName(userName);
        liveTextMsg.setUserid(userId);
        liveTextMsg.setText(text);
        return liveTextMsg;
    }

}
