/*
 * Describes one image attached to a question: identifiers, pixel size, a url and a local path. It
 * supports value comparison and Parcel transport. equals and hashCode both use all seven fields,
 * so two instances match only when every field matches, nulls included. writeToParcel and the
 * Parcel constructor share one field order and must change together. TeachQuestion writes lists of
 * these with writeTypedList and reads them back through CREATOR.
 */
package com.lordanor.wkb.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class TeachQuestionImage implements Parcelable {

    private Long id;
    private String questid;
    private String fileid;
    private Integer width;
    private Integer height;
    private String url;
    private String path;

    public TeachQuestionImage() {
    }

    public TeachQuestionImage(Long id) {
        this.id = id;
    }

    public TeachQuestionImage(Long id, String questid, String fileid, Integer width, Integer height, String url, String path) {
        this.id = id;
        this.questid = questid;
        this.fileid = fileid;
        this.width = width;
        this.height = height;
        this.url = url;
        this.path = path;
    }

    /**
     * Field order mirrors writeToParcel exactly. width and height use readValue, so a missing size
     * stays null instead of becoming 0.
     */
    protected TeachQuestionImage(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        questid = in.readString();
        fileid = in.readString();
        width = (Integer) in.readValue(Integer.class.getClassLoader());
        height = (Integer) in.readValue(Integer.class.getClassLoader());
        url = in.readString();
        path = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        // Requires the exact same class, so a subclass instance never equals a TeachQuestionImage,
        // even with identical fields.
        if (TeachQuestionImage.class != o.getClass())
            return false;
        final TeachQuestionImage other = (TeachQuestionImage) o;
        // Objects.equals treats two nulls as equal, so two images built with the no-argument
        // constructor are equal. The inner parentheses do not change the result, because every
        // term is joined by &&.
        return Objects.equals(this.id, other.id)
                && Objects.equals(this.questid, other.questid)
                && Objects.equals(this.fileid, other.fileid)
                && Objects.equals(this.width, other.width)
                && (Objects.equals(this.height, other.height)
                && Objects.equals(this.url, other.url)
                && Objects.equals(this.path, other.path));
    }

    public String getFileid() {
        return fileid;
    }

    public Integer getHeight() {
        return height;
    }

    public Long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getQuestid() {
        return questid;
    }

    public String getUrl() {
        return url;
    }

    public Integer getWidth() {
        return width;
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal images give equal hash
        // codes. Changing any field after the image is placed in a HashSet, or used as a HashMap
        // key, changes its hash and it can no longer be found there.
        return Objects.hash(id, questid, fileid, width, height, url, path);
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setQuestid(String questid) {
        this.questid = questid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(questid);
        dest.writeString(fileid);
        dest.writeValue(width);
        dest.writeValue(height);
        dest.writeString(url);
        dest.writeString(path);
    }

    /**
     * Android finds this static field by name when unparcelling a single image or a typed list of
     * them.
     */
    public static final Parcelable.Creator<TeachQuestionImage> CREATOR = new Parcelable.Creator<TeachQuestionImage>() {
        @Override
        public TeachQuestionImage createFromParcel(Parcel in) {
            return new TeachQuestionImage(in);
        }

        @Override
        public TeachQuestionImage[] newArray(int size) {
            return new TeachQuestionImage[size];
        }
    };
}
