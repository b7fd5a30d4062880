/*
 * Supplies BaseSingleAnswerDetailHelper with a question lookup: type "04" is read from the lesson
 * question table by its id string, and any other type from the teach question table by numeric id,
 * taking the first row.
 */
package com.lordanor.wkb.offline.helper;

import android.text.TextUtils;

import com.lordanor.wkb.db.bean.BaseQuestion;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.dao.LessonQuestionDaoHelper;
import com.lordanor.wkb.db.dao.TeachQuestionDaoHelper;

import java.util.List;

/**
 * 按题查看测验详情
 */

public class TestSingleAnswerDetailHelper extends BaseSingleAnswerDetailHelper {

    public TestSingleAnswerDetailHelper(int type, long teachClassId, long questionid) {
        super(type, teachClassId, questionid);
    }

    @Override
    protected BaseQuestion getQuestion(String questId, String questType) {
        List<TeachQuestion> testQuestions = null;
        if (TextUtils.isEmpty(questId)) {
            return null;
        }
        // questType must not be null, since equals is called on it.
        if (questType.equals("04")) {
            return LessonQuestionDaoHelper.getInstance().queryByTlid(questId);
        } else {
            // The id must be a decimal integer here, otherwise parseInt throws
            // NumberFormatException.
            testQuestions = TeachQuestionDaoHelper.getInstance().queryByQuestionId(Integer
                    .parseInt(questId));
            if (testQuestions == null || testQuestions.size() == 0) {
                return null;
            }
            return testQuestions.get(0);
        }
    }
}
