/*
 * Holds a list of LiveClazz groups with a student count that is stored as set, never computed from
 * those lists.
 */
package com.lordanor.wkb.live.bean;

import java.util.List;

public class LiveMemberList {
    private List<LiveClazz> list;
    private int studentNum;

    public List<LiveClazz> getList() {
        return list;
    }

    public int getStudentNum() {
        return studentNum;
    }

    public void setList(List<LiveClazz> list) {
        this.list = list;
    }

    public void setStudentNum(int studentNum) {
        this.studentNum = studentNum;
    }
}
