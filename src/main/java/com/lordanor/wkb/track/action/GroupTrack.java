/*
 * Reports group-detail events through TrackingReporter. trackSession stores the given ids and the
 * course name on the shared track and sends no payload. trackUsers sends a userid list. Both
 * refresh the record id and time first.
 */
package com.lordanor.wkb.track.action;

import com.lordanor.wkb.interaction.TrackingReporter;
import com.lordanor.wkb.track.bean.PostJSONObject;

import java.util.List;

import org.json.JSONException;

public class GroupTrack extends BaseTrack {

    /**
     *
     * 分组详情
     *
     */
    public void trackSession(String queDetailUUId, int courseUUId, String courseName) {
        fillRecordInfo();

        // The detail id goes into the token slot and the course id into clsid, the fields other
        // trackers fill with token and class id.
        track.setToken(queDetailUUId);
        track.setClsid(courseUUId);
        track.setSubjectdesc(courseName);
        track.setActionid("10500");

        TrackingReporter.reportTrackingEvent(track, null);
    }

    /**
     * saveQuestionUser
     *
     */
    public void trackUsers(List<Integer> userIdList) {
        fillRecordInfo();
        track.setActionid("10501");

        PostJSONObject postJSONObject = new PostJSONObject();
        try {
            postJSONObject.put("userid", userIdList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TrackingReporter.reportTrackingEvent(track, postJSONObject);
    }
}
