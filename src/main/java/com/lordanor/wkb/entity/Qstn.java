package com.lordanor.wkb.entity;

/**
 * Tells the students' devices the type and option count of the current question.
 */
public class Qstn {
    private String type;
    private int optionnum;

    public void setType(String type) {
        this.type = type;
    }

    public void setOptionnum(int optionnum) {
        this.optionnum = optionnum;
    }
}
