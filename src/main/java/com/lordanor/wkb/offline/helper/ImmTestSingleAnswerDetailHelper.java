/*
 * Supplies the question lookup for the single-answer detail base class. It looks up lesson
 * questions by tlid for paper type "04" and otherwise looks up immediate test questions by id.
 */
package com.lordanor.wkb.offline.helper;

import android.text.TextUtils;

import com.lordanor.wkb.db.bean.BaseQuestion;
import com.lordanor.wkb.db.dao.ImmTestQuestionDaoHelper;
import com.lordanor.wkb.db.dao.LessonQuestionDaoHelper;

public class ImmTestSingleAnswerDetailHelper extends BaseSingleAnswerDetailHelper {

    public ImmTestSingleAnswerDetailHelper(int clsId, long paperId, long testRuserId) {
        super(clsId, paperId, testRuserId);
    }

    @Override
    protected BaseQuestion getQuestion(String questId, String paperType) {
        // An empty id yields null before any query.
        if (TextUtils.isEmpty(questId)) {
            return null;
        }
        if (paperType.equals("04")) {
            return LessonQuestionDaoHelper.getInstance().queryByTlid(questId);
        }
        return ImmTestQuestionDaoHelper.getInstance().queryByQuestionId(questId);
    }
}
