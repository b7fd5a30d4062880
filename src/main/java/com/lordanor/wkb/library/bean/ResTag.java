package com.lordanor.wkb.library.bean;

/**
 * A resource tag offered by the server for an upload (an item of getResTags' "data").
 */
public class ResTag {
    private String itemname;

    public String getItemname() {
        return itemname;
    }
}
