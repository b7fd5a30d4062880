/*
 * Holds the count and names of terminals in use; the two are set separately, so nothing keeps
 * clientnum equal to the list's size.
 */
package com.lordanor.wkb.entity;

import java.util.List;

/**
 * 已用终端详情的bean
 */

public class ClientBean {

    private int clientnum;//已用终端数
    private List<String>clientname;//已用终端名称


    /**
     * Returns the stored list itself, which may be null.
     */
    public List<String> getClientname() {
        return clientname;
    }

    public int getClientnum() {
        return clientnum;
    }

    public void setClientname(List<String> clientname) {
        this.clientname = clientname;
    }

    public void setClientnum(int clientnum) {
        this.clientnum = clientnum;
    }

    @Override
    public String toString() {
        return "ClientBean{" +
                "clientnum=" + clientnum +
                ", clientname=" + clientname +
                '}';
    }
}
