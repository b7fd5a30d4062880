/*
 * Reports score-screen events through TrackingReporter on the shared track. trackSession stores
 * token, class id and description with no payload, and these stay on the track for later calls.
 * The other methods send score group or score user ids under scoregroupid or scoreuserid. A single
 * id is wrapped in a one-element list, and a list argument goes in as given. Every method
 * refreshes the record id and time before sending.
 */
package com.lordanor.wkb.track.action;

import com.lordanor.wkb.interaction.TrackingReporter;
import com.lordanor.wkb.track.bean.PostJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ScoreTrack extends BaseTrack {

    /**
     * 成绩组详情
     *
     */
    public void trackScoreGroup(int scoreGroupId) {
        fillRecordInfo();

        // Set the action id after fillRecordInfo and before reporting, so the sent track carries
        // this event's id.
        track.setActionid("10003");

        List<Integer> scoreGroupIdList = new ArrayList<Integer>();
        // For scoreGroupId 11 the scoregroupid key is given the list [11].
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
     * 成绩page
     *
     * @param token
     */
    public void trackSession(String token, int clsid, String desc) {
        fillRecordInfo();

        // These fields stay on the track, so events sent later from this instance keep this
        // session's token and class id.
        track.setToken(token);
        track.setClsid(clsid);
        track.setSubjectdesc(desc);
        track.setActionid("10000");

        TrackingReporter.reportTrackingEvent(track, null);
    }

    /**
     * track add 成绩 users
     *
     */
    public void trackScoreUsers(List<Integer> scoreUserIdList) {
        fillRecordInfo();

        track.setActionid("10002");

        PostJSONObject postJSONObject = new PostJSONObject();
        try {
            // The caller's list is put directly, with any number of score user ids.
            postJSONObject.put("scoreuserid", scoreUserIdList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TrackingReporter.reportTrackingEvent(track, postJSONObject);
    }

    /**
     * 成绩组效标
     *
     */
    public void trackScoreGroupEdit(int scoreGroupId) {
        fillRecordInfo();

        track.setActionid("10005");

        // The payload is the same as in trackScoreGroup; only the action id differs.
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
     * 成绩开始编辑
     *
     */
    public void trackScoreUserEdit(int scoreUserId) {
        fillRecordInfo();

        track.setActionid("10004");

        // For scoreUserId 7 the scoreuserid key is given the list [7].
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
     * 成绩开始添加
     *
     */
    public void trackScoreUserAdd(int scoreUserId) {
        fillRecordInfo();

        track.setActionid("10001");
        // The payload is identical to trackScoreUserEdit's, so only the action id tells an add
        // from an edit.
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
}
