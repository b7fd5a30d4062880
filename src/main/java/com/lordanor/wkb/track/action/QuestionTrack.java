/*
 * Reports question events through TrackingReporter on the shared track. trackSession stores the
 * detail id, course id and course name with no payload. The other two methods send question ids,
 * and optionally user ids, as list-valued keys. Each call refreshes the record id and time before
 * sending.
 */
package com.lordanor.wkb.track.action;

import com.lordanor.wkb.interaction.TrackingReporter;
import com.lordanor.wkb.track.bean.PostJSONObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class QuestionTrack extends BaseTrack {

    public void trackQuestion(int questionId) {
        fillRecordInfo();

        track.setActionid("10411");

        PostJSONObject postJSONObject = new PostJSONObject();
        List<Integer> questionIdList = new ArrayList<Integer>();
        // For questionId 8 the questionid key is given the list [8].
        questionIdList.add(questionId);
        try {
            postJSONObject.put("questionid", questionIdList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TrackingReporter.reportTrackingEvent(track, postJSONObject);
    }

    /**
     * 习题记录
     *
     * @param queDetailUUId
     * @param courseUUId
     * @param courseName
     */
    public void trackSession(String queDetailUUId, int courseUUId, String courseName) {
        fillRecordInfo();

        // The detail id is stored as the token and the course id as clsid; these stay set for
        // later events from this instance.
        track.setToken(queDetailUUId);
        track.setClsid(courseUUId);
        track.setSubjectdesc(courseName);
        track.setActionid("10400");

        TrackingReporter.reportTrackingEvent(track, null);
    }

    /**
     * get questionUser
     *
     * @param idList
     * @param userIdList
     */
    public void trackQuestionUsers(List<Integer> idList, List<Integer> userIdList) {

        fillRecordInfo();

        track.setActionid("10401");

        PostJSONObject postJSONObject = new PostJSONObject();
        try {
            // Both puts share one try. If the first throws, userid is never added, but the event
            // is still reported.
            postJSONObject.put("questionid", idList);
            postJSONObject.put("userid", userIdList);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TrackingReporter.reportTrackingEvent(track, postJSONObject);
    }
}
