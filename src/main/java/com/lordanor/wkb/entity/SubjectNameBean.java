/*
 * Pairs a subject name with a selection flag; getSubjectName returns "" in place of null, and
 * isSelect is false until setSelect is called.
 */
package com.lordanor.wkb.entity;

/**
 * 课程名称
 */
public class SubjectNameBean {
    private String subjectName;
    private boolean isSelect;

    public String getSubjectName() {
        return subjectName == null ? "" : subjectName;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

}
