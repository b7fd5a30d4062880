/*
 * Groups the values that identify one question of a test record: paper id, record id, question
 * index, paper type, class id and server address. It implements Serializable so instances can be
 * written with Java serialization.
 */
package com.lordanor.wkb.offline.entity;

import java.io.Serializable;

public class TestQuestionCrop implements Serializable{
    /**
     * paperid and recordId are longs, like the paperid and recordid fields of HistoryBean.
     */
    private long paperid; //试卷id
    private long recordId;// 记录id
    private int index;// 第几题
    private int type; //试卷类型
    private int clsid; //班级id
    private String serverIp; //服务器请求地址

    public int getClsid() {
        return clsid;
    }

    public int getIndex() {
        return index;
    }

    public long getPaperid() {
        return paperid;
    }

    public long getRecordId() {
        return recordId;
    }

    public String getServerIp() {
        return serverIp;
    }

    public int getType() {
        return type;
    }

    public void setClsid(int clsid) {
        this.clsid = clsid;
    }

    public void setIndex(int index) {
        this.index = index;
    }


    public void setPaperid(long paperid) {
        this.paperid = paperid;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }


    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public void setType(int type) {
        this.type = type;
    }

}
