/*
 * Loads the questions of a test paper. The paper's question ids arrive as one comma-separated
 * string; each id is looked up in the question table, its images are attached, and the results
 * come back in id order. Ids with no matching question are skipped, and a paper with no ids yields
 * null.
 */
package com.lordanor.wkb.offline.helper;

import android.text.TextUtils;

import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.bean.TeachQuestionImage;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.db.dao.TeachQuestionDaoHelper;
import com.lordanor.wkb.db.dao.TeachQuestionImageDaoHelper;
import com.lordanor.wkb.db.dao.TestPaperDaoHelper;
import com.lordanor.wkb.db.dao.TestRecordDaoHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据试卷id查试题，再根据试题id信息
 */
public class TestPaperRecordHelper {
    /**
     * 通过试卷id，查试卷下的题目信息
     */
    public List<TeachQuestion> getQuestionsInPaper(long paperid) {
        String strQuestionIds = queryPaperQuestionsByPaperId(paperid);
        if (TextUtils.isEmpty(strQuestionIds)) {
            return null;
        }
        String[] questionIds = strQuestionIds.split(",");
        // split drops trailing empty strings, so a value of "," gives a zero-length array and null
        // is returned here.
        if (questionIds == null || questionIds.length == 0) {
            return null;
        }
        List<TeachQuestion> teachQuestionList = new ArrayList<>();
        //根据试题id查询
        for (int i = 0; i < questionIds.length; i++) {
            // Each id must be a decimal integer; anything else makes Integer.valueOf throw
            // NumberFormatException.
            TeachQuestion teachQuestions = queryQuestionById(Integer.valueOf(questionIds[i]));
            if (teachQuestions != null) {
                teachQuestionList.add(teachQuestions);
            }
        }
        return teachQuestionList;
    }

    public String queryPaperQuestionsByPaperId(long paperid) {
        return TestPaperDaoHelper.getInstance().queryPaperQuestionId(paperid);
    }

    public TeachQuestion queryQuestionById(int questionId) {
        List<TeachQuestion> teachQuestionList = TeachQuestionDaoHelper.getInstance()
                .queryByQuestionId(questionId);
        if (teachQuestionList == null || teachQuestionList.size() == 0) {
            return null;
        }
        // Images are attached to every row returned for the id, but only the first row is handed
        // back.
        for (TeachQuestion teachQuestion : teachQuestionList) {
            //图片
            List<TeachQuestionImage> teachQuestionImageList = TeachQuestionImageDaoHelper
                    .getInstance().queryByQuestId(teachQuestion.getQuestid());
            if (teachQuestionImageList != null) {
                teachQuestion.setImages(teachQuestionImageList);
            }
        }
        return teachQuestionList.get(0);
    }

    public List<TestRecord> queryRecordByPaperId(long paperId) {
        return TestRecordDaoHelper.getInstance().queryByPaperId(paperId);
    }
}
