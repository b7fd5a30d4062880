/*
 * Carries a share option's description, an int imgres and a type string, with plain getters and
 * setters that return whatever was set, or null or 0 when unset.
 */
package com.lordanor.wkb.entity;

public class ShareBean {

    private String desc;
    private int imgres;
    private String type;

    public String getDesc() {
        return desc;
    }

    public int getImgres() {
        return imgres;
    }

    public String getType() {
        return type;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setImgres(int imgres) {
        this.imgres = imgres;
    }

    public void setType(String type) {
        this.type = type;
    }
}
