package com.lordanor.wkb.live.bean;

/**
 * LiveCustomMsg maps action strings onto these codes. TYPE_NO_RTC is set by RtcMember state
 * changes.
 */
public interface ILiveMsg {
    int TYPE_UNKNOW = -1;
    int TYPE_TEXT = 0;
    int TYPE_JOIN = 1; // 加入房间
    int TYPE_QUIT = 2; // 退出教室
    int TYPE_APPLY_RTC = 3; //  申请连麦
    int TYPE_STOP_RTC = 4; // 取消连麦
    int TYPE_ANSWER_TEST = 5; // 课堂测试
    int TYPE_APPLY_VIDEO_RTC = 6;// 申请视频连麦
    int TYPE_VIDEO_RTC_LIVING = 7; // 视频连麦直播中
    int TYPE_NO_RTC = 8; // 非连麦状态
    int TYPE_FORCE_REPLY = 9; // 强制回复
    int TYPE_AUDIO_RTC_LIVING = 10;// 语音连麦直播中

    int getMsgType();
}
