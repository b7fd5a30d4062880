/*
 * Describes one row of a list with an int row kind and up to three texts. Each constructor fills
 * only the texts that kind needs, and the getters turn any unset text into an empty string.
 */
package com.lordanor.wkb.entity;

/**
 * 开通vip实体类
 */

public class DredgeVipBean {

    private int type; // 类型，1是title，2头条标题+描述内容（一个item），3文字内容（一个item）
    private String title; //头标题内容
    private String headcontent;//头标题内容的描述
    private String content;//内容

    public DredgeVipBean() {
    }

    /**
     * title, headcontent and content stay null, and their getters return "".
     */
    public DredgeVipBean(int type) {
        this.type = type;
    }

    public DredgeVipBean(int type, String title) {
        this.type = type;
        this.title = title;
    }

    /**
     * The first String goes to headcontent, not title; it is easy to confuse with the (type,
     * title) form. Rows built this way have no title, so getTitle returns "".
     */
    public DredgeVipBean(int type, String headcontent, String content) {
        this.type = type;
        this.headcontent = headcontent;
        this.content = content;
    }

    /**
     * The only constructor that fills every field.
     */
    public DredgeVipBean(int type, String title, String headcontent, String content) {
        this.type = type;
        this.title = title;
        this.headcontent = headcontent;
        this.content = content;
    }

    /**
     * Turns null into "", as getHeadcontent and getTitle also do.
     */
    public String getContent() {
        return content == null ? "" : content;
    }

    public String getHeadcontent() {
        return headcontent == null ? "" : headcontent;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public int getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setHeadcontent(String headcontent) {
        this.headcontent = headcontent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "DredgeVipBean{" +
                "type=" + type +
                ", title='" + title + '\'' +
                ", headcontent='" + headcontent + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}
