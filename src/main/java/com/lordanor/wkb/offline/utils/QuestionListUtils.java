/*
 * Holds one shared, mutable list of TestQuestionCrop items that any caller can add to, reorder,
 * replace, remove from or read.
 */
package com.lordanor.wkb.offline.utils;

import com.lordanor.wkb.offline.entity.TestQuestionCrop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuestionListUtils {

    private List<TestQuestionCrop> mList;

    private QuestionListUtils() {
        mList = new ArrayList<>();
    }

    private static class QuestionListUtilsHolder {
        private static final QuestionListUtils INSTANCE = new QuestionListUtils();
    }

    public static final QuestionListUtils getInstance() {
        return QuestionListUtilsHolder.INSTANCE;
    }

    public void addList(TestQuestionCrop item) {
        mList.add(item);
    }

    /**
     * 交换列表位置
     *
     * @param oldPos 原位置
     * @param newPos 新位置
     */
    public void swapList(int oldPos, int newPos) {
        // Swaps only when both positions are inside the list; otherwise the call is ignored.
        if (mList.size() > oldPos && mList.size() > newPos && newPos >= 0 && oldPos >= 0) {
            Collections.swap(mList, oldPos, newPos);
        }
    }

    public void setList(int pos, TestQuestionCrop item) {
        // An index at or past the end is ignored, but a negative one reaches ArrayList and throws.
        if (mList.size() > pos) {
            mList.set(pos, item);
        }
    }

    public void removeList(int pos) {
        if (mList.size() > pos) {
            mList.remove(pos);
        }
    }

    /**
     * Returns the live list, so changes made through it affect every user of the singleton.
     */
    public List<TestQuestionCrop> getList() {
        return mList;
    }

    /**
     * True when the slot is past the end or holds null, e.g. pos 3 in a list of size 3.
     */
    public boolean judgeList(int pos) {
        return mList.size() <= pos || mList.get(pos) == null;
    }
}
