/*
 * Reports exam-screen events through TrackingReporter, with one method per action. Each method
 * calls fillRecordInfo, sets an action id on the inherited track, builds an optional
 * PostJSONObject payload and sends both. The same track object is reused across calls. Token,
 * class id and subject description are set only by trackSession, so they stay on the track for
 * every later event from this instance. Methods that take a single id wrap it in a one-element
 * list, so their key holds a list like the list-taking methods.
 */
package com.lordanor.wkb.track.action;

import com.lordanor.wkb.interaction.TrackingReporter;
import com.lordanor.wkb.track.bean.PostJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ExamTrack extends BaseTrack {


    public void trackScoreGroupAdd(int scoreGroupId) {
        // Refresh the record id and time first; without this the previous event's record id and
        // time would be sent again.
        fillRecordInfo();

        track.setActionid("10112");

        PostJSONObject postJSONObject = new PostJSONObject();
        // For scoreGroupId 5 the scoregroupid key is given the list [5].
        List<Integer> scoreGroupIdList = new ArrayList<Integer>();
        scoreGroupIdList.add(scoreGroupId);
        try {
            postJSONObject.put("scoregroupid", scoreGroupIdList);
        } catch (JSONException e) {
            // A failed put is only printed; the event below is still reported, possibly without
            // this key.
            e.printStackTrace();
        }

        TrackingReporter.reportTrackingEvent(track, postJSONObject);
    }

    /**
     * @param token
     */
    public void trackSession(String token, int clsid, String desc) {
        // These session fields are never cleared, so they also ride along on later events sent
        // from this instance.
        fillRecordInfo();

        track.setToken(token);
        track.setClsid(clsid);
        track.setSubjectdesc(desc);
        track.setActionid("10100");

        // Session events carry no payload, so null is passed instead of a PostJSONObject.
        TrackingReporter.reportTrackingEvent(track, null);
    }

    /**
     * @param groupIdList
     */
    public void trackGroups(List<Integer> groupIdList) {

        fillRecordInfo();

        track.setActionid("10102");

        PostJSONObject postJSONObject = new PostJSONObject();
        try {
            // The caller's list goes in directly, so any number of group ids can be sent in one
            // event.
            postJSONObject.put("groupid", groupIdList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TrackingReporter.reportTrackingEvent(track, postJSONObject);
    }

    /**
     * 添加成绩组效标
     *
     */
    public void trackScoreGroupRemove(int scoreGroupId) {
        fillRecordInfo();

        track.setActionid("10114");

        // Same shape as trackScoreGroupAdd; only the action id tells a removal apart from an
        // addition.
        List<Integer> scoreGroupIdList = new ArrayList<Integer>();
        scoreGroupIdList.add(scoreGroupId);

        PostJSONObject postJSONObject = new PostJSONObject();
        try {
            postJSONObject.put("scoregroupid", scoreGroupIdList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TrackingReporter.reportTrackingEvent(track, postJSONObject);
    }

    /**
     * saveQuestionUser
     *
     */
    public void trackUsersAdd(List<Integer> userIdList) {

        fillRecordInfo();

        track.setActionid("10101");

        PostJSONObject postJSONObject = new PostJSONObject();
        try {
            postJSONObject.put("userid", userIdList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TrackingReporter.reportTrackingEvent(track, postJSONObject);
    }

    /**
     * delete 成绩组效标
     *
     */
    public void trackScoreUserRemove(int scoreUserId) {

        fillRecordInfo();

        track.setActionid("10113");

        // For scoreUserId 9 the scoreuserid key is given the list [9].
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
     * 选中成绩users
     *
     */
    public void trackScoreUsers(List<Integer> scoreUserIdList) {
        fillRecordInfo();

        track.setActionid("10111");

        PostJSONObject postJSONObject = new PostJSONObject();
        try {
            // Same scoreuserid key as trackScoreUserRemove, but the caller's whole list is sent
            // instead of one wrapped id.
            postJSONObject.put("scoreuserid", scoreUserIdList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TrackingReporter.reportTrackingEvent(track, postJSONObject);
    }
}
