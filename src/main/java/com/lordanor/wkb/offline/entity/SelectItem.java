package com.lordanor.wkb.offline.entity;

/**
 * A member or group offered for selection. toString is built from id, name and logo only, so two
 * items made for the same entry give the same key; index is the entry's position in its list.
 */
public class SelectItem {
    private int id;
    private String name;
    private String logo;
    private int index;
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        return "SelectItem{id=" + id + ", name=" + name + ", logo=" + logo + "}";
    }
}
