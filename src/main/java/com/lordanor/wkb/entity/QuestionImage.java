package com.lordanor.wkb.entity;

/**
 * One image of a question as the server sends it: its file id, address and size.
 */
public class QuestionImage {
    private String fileid;
    private String uri;
    private Integer width;
    private Integer height;

    public String getFileid() {
        return fileid;
    }

    public String getUri() {
        return uri;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }
}
