/*
 * Tracks link-up requests that are waiting and reports those that have timed out. A timer ticks
 * every second for up to eight hours. On each tick, every registered member in the apply or
 * connecting state gets a deadline of its optime plus APPLY_TIMEOUT or CONNECTING_TIMEOUT. Members
 * with less than one second left are collected, removed from the apply id list and passed to the
 * listener. updateRegisteList supplies the members to watch, and destroy stops the timer.
 */
package com.lordanor.wkb.live.helper;

import cn.iwgang.countdownview.CustomCountDownTimer;

import com.lordanor.wkb.live.bean.RtcMember;
import com.lordanor.wkb.offline.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class RtcMemberCountDownHelper {
    private static final String TAG = "RtcMemberCountDown";
    /**
     * Both timeouts are in milliseconds and are added to each member's optime.
     */
    public static int APPLY_TIMEOUT = 60000;
    public static int CONNECTING_TIMEOUT = 20000;
    private onMemberListUpdateListener onMemberListUpdateListener;

    /**
     * This one list is reused on every tick and handed to the listener, so its contents change on
     * the next tick; a listener that keeps the members must copy them.
     */
    List<RtcMember> removeList = new ArrayList<>();
    private List<RtcMember> registeList = new ArrayList<>();
    /**
     * updateRegisteList replaces this with the caller's list, so the removals on each tick change
     * that caller's list directly.
     */
    private List<String> applyRtcUer = new ArrayList<>();
    private CustomCountDownTimer timer = new CustomCountDownTimer(8 * 60 * 60 * 1000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            if (registeList == null || registeList.size() == 0) {
                //没有需要计时的成员
                return;
            }
            boolean needUpdate = false;
            removeList.clear();
            for (RtcMember member : registeList) {
                // The default of 1000 means a member that is no longer in the apply or connecting
                // state never counts as expired.
                long offset = 1000;
                if (member.isApply()) {
                    offset = TimeUtils.toDate(member.getOptime()).getTime() + APPLY_TIMEOUT - System.currentTimeMillis();
                } else if (member.isConnecting()) {
                    offset = TimeUtils.toDate(member.getOptime()).getTime() + CONNECTING_TIMEOUT - System.currentTimeMillis();
                }
                // For example, an applying member with optime 10:00:00 has a deadline of 10:01:00,
                // and at 10:00:59.5 the offset is 500, so it expires. registeList itself is not
                // changed here, so an expired member is reported again on each later tick until
                // updateRegisteList replaces the list.
                if (offset < 1000) {
                    removeList.add(member);
                    applyRtcUer.remove(member.getUserid());
                    needUpdate = true;
                }
            }
            if (needUpdate && onMemberListUpdateListener != null) {
                onMemberListUpdateListener.onUpdate(removeList);
            }
        }

        @Override
        public void onFinish() {

        }
    };

    public RtcMemberCountDownHelper() {
        timer.start();
    }

    public void destroy() {
        // The timer is set to null after stopping, so a second call does nothing.
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

    public void setOnMemberListUpdateListener(RtcMemberCountDownHelper.onMemberListUpdateListener onMemberListUpdateListener) {
        this.onMemberListUpdateListener = onMemberListUpdateListener;
    }

    public void updateRegisteList(List<RtcMember> registeList, List<String> applyList) {
        // Only members that are connecting or applying are copied into this helper's own list, so
        // later changes to the caller's list do not change who is timed.
        this.registeList.clear();
        for (int i = 0; i < registeList.size(); i++) {
            RtcMember member = registeList.get(i);
            if (member.isConnecting() || member.isApply()) {
                this.registeList.add(member);
            }
        }
        this.applyRtcUer = applyList;
    }

    public interface onMemberListUpdateListener {
        void onUpdate(List<RtcMember> members);
    }
}
