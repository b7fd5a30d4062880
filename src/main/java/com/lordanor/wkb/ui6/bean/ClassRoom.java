/*
 * Plain data holder for one classroom with an id, a room name and a capacity; all three are kept
 * as strings, so the capacity must be parsed before any numeric use.
 */
package com.lordanor.wkb.ui6.bean;

public class ClassRoom extends BaseItem {
    private String capacitynum;
    private String crid;
    private String roomname;

    public String getCapacitynum() {
        return capacitynum;
    }

    public String getCrid() {
        return crid;
    }

    public String getRoomname() {
        return roomname;
    }

    public void setCapacitynum(String capacitynum) {
        this.capacitynum = capacitynum;
    }

    public void setCrid(String crid) {
        this.crid = crid;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }
}
