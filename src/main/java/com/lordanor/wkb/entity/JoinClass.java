package com.lordanor.wkb.entity;

/**
 * The "data" of a join-class reply; type tells how the request was taken ("10": joined).
 */
public class JoinClass {
    private String type;

    public String getType() {
        return type;
    }
}
