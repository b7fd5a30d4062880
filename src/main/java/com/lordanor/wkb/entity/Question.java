package com.lordanor.wkb.entity;

import com.lordanor.wkb.offline.entity.IFile;

import java.util.List;

/**
 * A question of the question bank as the server sends it (questid, type, questdesc, correct,
 * optionnum, images), or one set up in class (type, optionnum, correct, from). selected and tag
 * only belong to the list showing it and are not serialized.
 */
public class Question implements IFile {
    private String questid;
    private String type;
    private String questdesc;
    private String[] correct;
    private int optionnum;
    private String from;
    private List<QuestionImage> images;
    private transient boolean selected;
    private transient Object tag;

    @Override
    public int getFileType() {
        return TYPE_QUESTION;
    }

    public String getQuestid() {
        return questid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getQuestdesc() {
        return questdesc;
    }

    public String[] getCorrect() {
        return correct;
    }

    public void setCorrect(String[] correct) {
        this.correct = correct;
    }

    public int getOptionnum() {
        return optionnum;
    }

    public void setOptionnum(int optionnum) {
        this.optionnum = optionnum;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public List<QuestionImage> getImages() {
        return images;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
