package com.lordanor.wkb.ui6.bean;

/**
 * An entry of the interactive toolbar's class and room list, which can be checked.
 */
public class BaseItem {
    private boolean check;

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
