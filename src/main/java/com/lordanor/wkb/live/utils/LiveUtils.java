/*
 * Flattens the members of every class into RtcMember records, sorts them by numeric user id and
 * drops repeated ids, so a user listed in several classes appears once.
 */
package com.lordanor.wkb.live.utils;

import com.lordanor.wkb.live.bean.ILiveMsg;
import com.lordanor.wkb.live.bean.LiveClazz;
import com.lordanor.wkb.live.bean.LiveMember;
import com.lordanor.wkb.live.bean.RtcMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class LiveUtils {
    public static List<RtcMember> sortAndFilterMembers(List<LiveClazz> liveClazz) {
        List<RtcMember> rtcMemberList = new ArrayList<>();
        for (int i = 0; i < liveClazz.size(); i++) {
            LiveClazz clazz = liveClazz.get(i);
            // Classes with a null member list are skipped.
            List<LiveMember> memberList = clazz.getMemberlist();
            if (memberList != null) {
                for (int j = 0; j < memberList.size(); j++) {
                    rtcMemberList.add(transformLiveMemberToRtcMember(memberList.get(j)));
                }
            }
        }

        Collections.sort(rtcMemberList, new Comparator<RtcMember>() {
            @Override
            public int compare(RtcMember first, RtcMember second) {
                // User ids are strings, so each is parsed as an int for comparing; a non-numeric
                // id throws NumberFormatException.
                return Integer.valueOf(first.getUserid()) - Integer.valueOf(second.getUserid());
            }
        });

        //filter same memeber
        int previousUserId = 0;
        // Sorting puts equal ids side by side, so comparing each id with the last kept one removes
        // later copies; for ids 5, 5, 7 the second 5 is removed.
        for (Iterator<RtcMember> iterator = rtcMemberList.iterator(); iterator.hasNext(); ) {
            RtcMember next = iterator.next();
            if (previousUserId == Integer.valueOf(next.getUserid())) {
                iterator.remove();
            } else {
                previousUserId = Integer.valueOf(next.getUserid());
            }
        }
        return rtcMemberList;
    }

    public static RtcMember transformLiveMemberToRtcMember(LiveMember member) {
        RtcMember rtcMember = new RtcMember();
        // The id is turned into a string, and every converted member is marked TYPE_NO_RTC.
        rtcMember.setUserid("" + member.getUserid());
        rtcMember.setUsername(member.getUsername());
        rtcMember.setMsgtype(ILiveMsg.TYPE_NO_RTC);
        rtcMember.setScore(member.getScore());
        return rtcMember;
    }
}
