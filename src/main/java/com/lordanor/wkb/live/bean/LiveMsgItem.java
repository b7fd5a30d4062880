/*
 * Holds a user id string and a name, with no accessors.
 */
package com.lordanor.wkb.live.bean;

public class LiveMsgItem {
    private String userid;
    private String name;
}
