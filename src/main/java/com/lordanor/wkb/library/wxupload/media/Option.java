package com.lordanor.wkb.library.wxupload.media;

/**
 * One choice of the upload form (grade, subject or class): the server id and the shown name.
 */
public class Option {

    public int id;
    public String name;

    public Option(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
