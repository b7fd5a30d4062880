/*
 * Counts, for one test record, the answers per option and how many were fully correct, using the
 * first answer's question for the option count and the correct answer. It also loads a question
 * with its images, and a record by id.
 */
package com.lordanor.wkb.offline.helper;

import android.text.TextUtils;

import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.bean.TeachQuestionImage;
import com.lordanor.wkb.db.bean.TestAnswer;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.db.dao.TeachQuestionDaoHelper;
import com.lordanor.wkb.db.dao.TeachQuestionImageDaoHelper;
import com.lordanor.wkb.db.dao.TestAnswerDaoHelper;
import com.lordanor.wkb.db.dao.TestRecordDaoHelper;

import java.util.Arrays;
import java.util.List;

public class TestRecordQuestionHelper {

    private boolean isArrayTheSame(String[] a, String[] b) {
        Arrays.sort(a);
        Arrays.sort(b);
        return Arrays.equals(a, b);
    }

    /**
     * 根据recorid, 求ABCD选项，以及正确答案的个数
     */
    public int[] queryNumByRecordId(long recorid) {
        List<TestAnswer> testAnswerList = TestAnswerDaoHelper.getInstance().queryByRecordId
                (recorid);
        if (testAnswerList == null || testAnswerList.size() == 0) {
            return new int[1];
        }
        List<TeachQuestion> teachQuestionList = TeachQuestionDaoHelper.getInstance()
                .queryByQuestionId(testAnswerList.get(0).getQuestid());
        if (teachQuestionList == null || teachQuestionList.size() == 0) {
            return new int[1];
        }
        TeachQuestion teachQuestion = teachQuestionList.get(0);

        int[] answerNum = new int[teachQuestion.getOptionnum() + 1];
        for (int i = 0; i < answerNum.length; i++) {
            answerNum[i] = 0;
        }

        String correct = teachQuestion.getCorrect();
        String[] correctArr = correct.split(",");

        for (int i = 0; i < testAnswerList.size(); i++) {
            TestAnswer testAnswer = testAnswerList.get(i);
            String answerStr = testAnswer.getAnswer();
            // Blank answers are counted nowhere, not even in index 0.
            if (TextUtils.isEmpty(answerStr)) {
                continue;
            }
            String[] answerArr = answerStr.split(",");
            // isArrayTheSame sorts both arrays in place, so the option order in a stored answer
            // doesn't matter.
            if (isArrayTheSame(correctArr, answerArr)) {
                answerNum[0] += 1;
            }
            for (int j = 0; j < answerArr.length; j++) {
                // Only the first character of each option is used. It must lie between 'A' and the
                // last option letter, or the index falls outside the array.
                char key = answerArr[j].charAt(0);
                answerNum[(int) key - (int) 'A' + 1] += 1;
            }
        }
        return answerNum;
    }

    /**
     * The parameter is a question id. Images are attached to every matching row and the first row
     * is returned, or null when none match.
     */
    public TeachQuestion queryQuestionByRecordid(int questionid) {
        List<TeachQuestion> teachQuestionList = TeachQuestionDaoHelper.getInstance()
                .queryByQuestionId(questionid);
        if (teachQuestionList == null || teachQuestionList.size() == 0) {
            return null;
        }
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

    public TestRecord queryRecordByRecordId(long recordId) {
        return TestRecordDaoHelper.getInstance().getDataById(recordId);
    }
}
