/*
 * Sends one tracking record and its extra JSON through RequestSender. When the send reports an
 * error, a copy of the record is written to the local track table through TrackDaoHelper; both
 * success callbacks do nothing.
 */
package com.lordanor.wkb.interaction;

import android.util.Log;

import app.config.RequestSender;

import com.lordanor.wkb.db.bean.Track;
import com.lordanor.wkb.db.dao.TrackDaoHelper;
import com.lordanor.wkb.util.ResponseHandler;

import org.json.JSONObject;

public class TrackingReporter {

    public static void reportTrackingEvent(final Track trackData, final JSONObject extra) {
        // trackData must be non-null: its fields are read here to build the request, and read
        // again later inside onError.
        RequestSender.send(trackData.getToken(), trackData.getRecorduuid(), trackData.getObjuuid(),
                trackData.getClsid(), trackData.getSubjectdesc(), trackData.getOpetime(),
                trackData.getActionid(), extra,
                new ResponseHandler().setResultListener((new ResponseHandler.ResultListener() {
                    @Override
                    public void onResult(String result) {
                    }

                    /**
                     * 上报失败，保存到本地
                     */
                    @Override
                    public void onError() {
                        // The saved copy takes the action, class, object and record ids, the time
                        // and the subject from trackData, but not the token. A null extra is
                        // stored as an empty string.
                        Track track = new Track();
                        track.setExtradata(extra == null ? "" : extra.toString());
                        track.setActionid(trackData.getActionid());
                        track.setClsid(trackData.getClsid());
                        track.setObjuuid(trackData.getObjuuid());
                        track.setRecorduuid(trackData.getRecorduuid());
                        track.setOpetime(trackData.getOpetime());
                        track.setSubjectdesc(trackData.getSubjectdesc());
                        TrackDaoHelper.getInstance().addData(track);
                        Log.i("######", "trackingEvent save完成");
                    }

                    @Override
                    public void onResult(JSONObject resultJson) {
                    }
                })));
    }


}
