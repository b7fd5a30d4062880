/*
 * Reports report-screen events through TrackingReporter, with one action id per method. Each
 * method refreshes the record id and time, sets its action id and sends either null or a
 * PostJSONObject. Single ids are wrapped into one-element lists, while list arguments and the
 * time-span string go in directly. trackSession stores token, class id and description on the
 * reused track, so later events from this instance still carry them.
 */
package com.lordanor.wkb.track.action;

import com.lordanor.wkb.interaction.TrackingReporter;
import com.lordanor.wkb.track.bean.PostJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ReportTrack extends BaseTrack {


    /**
     * 家长助手---》assess
     *
     */
    public void trackUserReport(int userId) {
        fillRecordInfo();

        track.setActionid("10354");

        PostJSONObject postJSONObject = new PostJSONObject();
        List<Integer> userIdList = new ArrayList<Integer>();
        // For userId 3 the userid key is given the list [3].
        userIdList.add(userId);
        try {
            postJSONObject.put("userid", userIdList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TrackingReporter.reportTrackingEvent(track, postJSONObject);
    }

    /**
     * 按时间段选中
     *
     */
    public void trackTimeSpan(String timeSpan) {
        fillRecordInfo();

        track.setActionid("10301");
        PostJSONObject postJSONObject = new PostJSONObject();
        try {
            // Unlike the id methods, the time-span string is stored as is and not wrapped in a
            // list.
            postJSONObject.put("timespan", timeSpan);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TrackingReporter.reportTrackingEvent(track, postJSONObject);
    }

    /**
     * trackSession
     *
     * @param token
     */
    public void trackSession(String token, int clsid, String desc) {

        fillRecordInfo();
        // The session fields written here are not reset by the other methods in this class.
        track.setToken(token);
        track.setClsid(clsid);
        track.setSubjectdesc(desc);
        track.setActionid("10300");

        TrackingReporter.reportTrackingEvent(track, null);
    }

    /**
     * 选中的成绩users
     *
     */
    public void trackScoreUsersReport(List<Integer> scoreUserIdList) {

        fillRecordInfo();
        track.setActionid("10331");

        // The caller's list is put directly, so several score users can be sent in one event.
        PostJSONObject postJSONObject = new PostJSONObject();
        try {
            postJSONObject.put("scoreuserid", scoreUserIdList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TrackingReporter.reportTrackingEvent(track, postJSONObject);
    }

    /**
     * 显示报告
     */
    public void trackReportOpen() {
        fillRecordInfo();
        // Opening the report sends no payload, only the refreshed track.
        track.setActionid("10351");

        TrackingReporter.reportTrackingEvent(track, null);
    }

    /**
     * 报告---》成绩---》成绩组
     */
    public void trackScoreUserView(int scoreUserId) {
        fillRecordInfo();

        track.setActionid("10352");

        List<Integer> scoreUserIdList = new ArrayList<Integer>();
        // For scoreUserId 6 the scoreuserid key is given the list [6].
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
     * 报告---》习题---》用户
     */
    public void trackGroupsReport(List<Integer> groupIdList) {
        fillRecordInfo();

        track.setActionid("10322");

        PostJSONObject postJSONObject = new PostJSONObject();
        try {
            // The group ids go in as the caller's list under groupid.
            postJSONObject.put("groupid", groupIdList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TrackingReporter.reportTrackingEvent(track, postJSONObject);
    }

    /**
     * 关闭报告
     */
    public void trackReportClose() {
        fillRecordInfo();
        // The close event sends no payload; any session fields set earlier are still on the track.
        track.setActionid("10311");

        TrackingReporter.reportTrackingEvent(track, null);
    }

    /**
     * 报告---》习题---》用户
     */
    public void trackUsersReport(List<Integer> userIdList) {
        fillRecordInfo();

        track.setActionid("10321");

        PostJSONObject postJSONObject = new PostJSONObject();
        try {
            // The user ids go in as the caller's list under userid.
            postJSONObject.put("userid", userIdList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TrackingReporter.reportTrackingEvent(track, postJSONObject);
    }

    /**
     * 报告---》成绩---》选中成绩组
     */
    public void trackScoreGroupReport(int scoreGroupId) {
        fillRecordInfo();

        track.setActionid("10332");

        List<Integer> scoreGroupIdList = new ArrayList<Integer>();
        // For scoreGroupId 2 the scoregroupid key is given the list [2].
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
     * Preview event with no payload; only the action id and refreshed record info change.
     */
    public void trackReportPreview() {
        fillRecordInfo();

        track.setActionid("10302");
        TrackingReporter.reportTrackingEvent(track, null);
    }

    /**
     * 报告---》成绩---》成绩组
     */
    public void trackScoreGroupView(int scoreGroupId) {
        fillRecordInfo();

        // The payload has the same shape as trackScoreGroupReport's; only the action id separates
        // the two events.
        track.setActionid("10342");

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
     * 报告---》成绩---》成绩组
     */
    public void trackScoreUserDetail(int scoreUserId) {
        fillRecordInfo();

        // The payload has the same shape as trackScoreUserView's; only the action id separates the
        // two events.
        track.setActionid("10341");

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
