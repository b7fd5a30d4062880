/*
 * Holds two parsed lists, classrooms and classes; either stays null when its JSON key is absent.
 */
package com.lordanor.wkb.ui6.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AllDataBean {
    private List<ClassRoom> classroom;

    /**
     * Maps the JSON key "class", a Java reserved word, onto this field.
     */
    @SerializedName("class")
    private List<Clazz> clazz;

    public List<ClassRoom> getClassroom() {
        return classroom;
    }

    public List<Clazz> getClazz() {
        return clazz;
    }

    public void setClassroom(List<ClassRoom> classroom) {
        this.classroom = classroom;
    }

    public void setClazz(List<Clazz> clazz) {
        this.clazz = clazz;
    }
}
