/*
 * Keeps one Track per tracker instance. The constructor gives it a random object id once, and
 * fillRecordInfo stamps a new record id and the current time on it.
 */
package com.lordanor.wkb.track.action;

import com.lordanor.wkb.db.bean.Track;
import com.lordanor.wkb.offline.utils.TimeUtils;

import java.util.UUID;

public abstract class BaseTrack {

    protected Track track;

    public BaseTrack() {
        track = new Track();
        track.setObjuuid(UUID.randomUUID() + "");
    }

    /**
     * fill record uuid and opetime
     */
    protected void fillRecordInfo() {
        // Called before each event, so every report gets its own record id while the object id
        // stays the same.
        track.setRecorduuid(UUID.randomUUID() + "");
        track.setOpetime(TimeUtils.getStringByFormat(System.currentTimeMillis(), TimeUtils.dateFormatYMDHMS));
    }
}
