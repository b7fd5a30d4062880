/*
 * Describes a folder-level entry with counts and a tag id, text and level. getFileType returns
 * IFile.TYPE_FOLDER, so code that handles IFile lists can tell it apart from question entries.
 */
package com.lordanor.wkb.offline.entity;

public class Folder implements IFile {
    private int kindnum;// 节包 题型数量总和
    private String tagid;// 教案包id
    private int tagnum;// 节包 教案数量总和
    private String tagtext;// 教案包目录名称
    private String tagtype;// 节包 教案包 层级

  /**
   * Returns the constant TYPE_FOLDER (0) for every instance, whatever the field values.
   */
  @Override
  public int getFileType() {
    return IFile.TYPE_FOLDER;
  }

    public int getKindnum() {
        return kindnum;
    }

    public String getTagid() {
        return tagid;
    }

    public int getTagnum() {
        return tagnum;
    }

    public String getTagtext() {
        return tagtext;
    }

    public String getTagtype() {
        return tagtype;
    }

    public void setKindnum(int kindnum) {
        this.kindnum = kindnum;
    }

    public void setTagid(String tagid) {
        this.tagid = tagid;
    }

    public void setTagnum(int tagnum) {
        this.tagnum = tagnum;
    }

    public void setTagtext(String tagtext) {
        this.tagtext = tagtext;
    }

    public void setTagtype(String tagtype) {
        this.tagtype = tagtype;
    }

}
