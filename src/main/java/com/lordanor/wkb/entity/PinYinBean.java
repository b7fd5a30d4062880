/*
 * Mutable index entry with an int id, a first-letter string and a selection flag, each with its
 * own getter and setter.
 */
package com.lordanor.wkb.entity;

/**
 * One entry of the initial-letter index over the member list.
 */
public class PinYinBean {
    private int id;
    private String firstLetter;
    /**
     * false until setSelect(true) is called.
     */
    private boolean select;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
