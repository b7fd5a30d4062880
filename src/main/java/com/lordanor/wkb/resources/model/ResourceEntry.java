package com.lordanor.wkb.resources.model;

/**
 * A folder, group or class row of a remote resource list (type 1, 2 or 3) with the ids that open
 * its contents.
 */
public class ResourceEntry {
    private int type;
    private String title;
    private int folderId;
    private int tgId;
    private int clsId;

    public ResourceEntry(int type, String title, int folderId, int tgId, int clsId) {
        this.type = type;
        this.title = title;
        this.folderId = folderId;
        this.tgId = tgId;
        this.clsId = clsId;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getFolderId() {
        return folderId;
    }

    public int getTgId() {
        return tgId;
    }

    public int getClsId() {
        return clsId;
    }

    public int getClassId() {
        return clsId;
    }
}
