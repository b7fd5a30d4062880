/*
 * Reports homework events through TrackingReporter using this instance's shared track.
 * trackSession sets token, class id and description, which stay on the track. The other methods
 * set only an action id and an optional payload, so their events carry session fields only after
 * trackSession has run on the same instance.
 */
package com.lordanor.wkb.track.action;

import com.lordanor.wkb.interaction.TrackingReporter;
import com.lordanor.wkb.track.bean.PostJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class HomeworkTrack extends BaseTrack {


    /**
     * 作业成绩
     */
    public void trackScoreUser(int scoreUserId) {
        fillRecordInfo();

        track.setActionid("10211");

        // For scoreUserId 12 the payload key scoreuserid is given the list [12].
        List<Integer> scoreUserIdList = new ArrayList<Integer>();
        scoreUserIdList.add(scoreUserId);

        PostJSONObject postJSONObject = new PostJSONObject();
        try {
            postJSONObject.put("scoreuserid", scoreUserIdList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TrackingReporter.reportTrackingEvent(track, postJSONObject);
    }

    /**
     * 作业进入
     *
     *
     * @param token
     */
    public void trackSession(String token, int clsid, String desc) {
        fillRecordInfo();

        track.setToken(token);
        track.setClsid(clsid);
        track.setSubjectdesc(desc);
        track.setActionid("10200");

        TrackingReporter.reportTrackingEvent(track, null);
    }

    /**
     * 查看作业
     *
     */
    public void trackHomeworkOpen() {
        fillRecordInfo();

        track.setActionid("10201");
        // There is no payload here; only the action id, record id and time change on the track.
        TrackingReporter.reportTrackingEvent(track, null);
    }

    /**
     * 家长助手---》作业
     */
    public void trackUserHomework(int userId) {
        fillRecordInfo();

        track.setActionid("10202");

        PostJSONObject postJSONObject = new PostJSONObject();
        List<Integer> userIdList = new ArrayList<Integer>();
        // A single user id is wrapped, so userId 4 is sent under userid as [4].
        userIdList.add(userId);
        try {
            postJSONObject.put("userid", userIdList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TrackingReporter.reportTrackingEvent(track, postJSONObject);
    }
}
