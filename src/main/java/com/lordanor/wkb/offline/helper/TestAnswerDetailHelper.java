/*
 * Groups the stored answers of one test record into lists for display, keyed by prefix: "r." plus
 * the correct answer for fully correct answers, "o." plus a letter for each option chosen, and
 * "n." for blank answers. getLocalTestAnswerByRecordId fills answerMap and sorts each list by
 * username, after which getAnswerMap returns it. getDataByRecordId separately loads the record
 * that getTestRecord returns.
 */
package com.lordanor.wkb.offline.helper;

import android.text.TextUtils;

import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.bean.TestAnswer;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.db.dao.TeachQuestionDaoHelper;
import com.lordanor.wkb.db.dao.TestAnswerDaoHelper;
import com.lordanor.wkb.db.dao.TestRecordDaoHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TestAnswerDetailHelper {

    public static final String RIGHT_PRE = "r.";
    public static final String OPTION_PRE = "o.";
    public static final String NO_ANSWER_PRE = "n.";
    private static final String TAG = "TestAnswerDetailHelper";
    /**
     * Keys keep their insertion order: the correct bucket first, then options A onward, then no
     * answer.
     */
    private Map<String, List<TestAnswer>> answerMap = new LinkedHashMap<>();
    private TestRecord testRecord;

    private void log(String msg) {
    }

    private void putToMapByKey(TestAnswer testAnswer, String key) {
        // The key must already exist from the setup step; an option letter beyond the question's
        // option count has no list, and get returns null.
        answerMap.get(key).add(testAnswer);
    }

    /**
     * Both arrays are sorted in place before comparing, so option order doesn't matter: "B,A"
     * matches "A,B".
     */
    private boolean isArrayTheSame(String[] a, String[] b) {
        Arrays.sort(a);
        Arrays.sort(b);
        return Arrays.equals(a, b);
    }

    private void sort() {
        for (String key : answerMap.keySet()) {
            final List<TestAnswer> testAnswers = answerMap.get(key);
            if (testAnswers != null && testAnswers.size() > 0) {
                Collections.sort(testAnswers, new Comparator<TestAnswer>() {
                    @Override
                    public int compare(TestAnswer testAnswer, TestAnswer t1) {
                        // Usernames are compared by China-locale collation keys rather than by raw
                        // char codes.
                        Collator collator = Collator.getInstance(Locale.CHINA);
                        return collator.getCollationKey(testAnswer.getUsername())
                                .compareTo(collator.getCollationKey(t1.getUsername()));
                    }
                });
            }
        }
    }

    public Map<String, List<TestAnswer>> getAnswerMap() {
        return answerMap;
    }

    public void getDataByRecordId(long recordid) {
        testRecord = TestRecordDaoHelper.getInstance().getDataById(recordid);
    }

    public void getLocalTestAnswerByRecordId(long recordid) {
        List<TestAnswer> testAnswers = TestAnswerDaoHelper.getInstance().queryByRecordId
                (recordid);
        // The question comes from the first answer's question id, so the record must have at least
        // one answer, and all its answers are treated as answers to that question.
        List<TeachQuestion> teachQuestions = TeachQuestionDaoHelper
                .getInstance().queryByQuestionId(testAnswers.get(0).getQuestid());
        TeachQuestion teachQuestion = teachQuestions.get(0);

        //初始化选项相关key
        answerMap.put(RIGHT_PRE + teachQuestion.getCorrect(), new ArrayList<TestAnswer>());
        for (int j = 0; j < teachQuestion.getOptionnum(); j++) {
            // Example: with 4 options this creates o.A, o.B, o.C and o.D.
            answerMap.put(OPTION_PRE + (char) ((int) 'A' + j), new ArrayList<TestAnswer>());
        }
        answerMap.put(NO_ANSWER_PRE, new ArrayList<TestAnswer>());

        String correct = teachQuestion.getCorrect();
        String[] correctArr = correct.split(",");

        for (int i = 0; i < testAnswers.size(); i++) {
            TestAnswer testAnswer = testAnswers.get(i);
            String answer = testAnswer.getAnswer();
            log(testAnswer.getUsername() + "==" + answer);
            if (TextUtils.isEmpty(answer)) {
                putToMapByKey(testAnswer, NO_ANSWER_PRE);
            } else {
                String[] answerArr = answer.split(",");
                // A fully correct answer goes into the correct bucket and also into each option
                // bucket below. With correct "A,C" and answer "C,A", the answer lands in r.A,C,
                // o.C and o.A.
                if (isArrayTheSame(correctArr, answerArr)) {
                    putToMapByKey(testAnswer, RIGHT_PRE + correct);

                }
                for (int j = 0; j < answerArr.length; j++) {
                    String option = answerArr[j];
                    putToMapByKey(testAnswer, OPTION_PRE + option);
                }
            }
        }
        sort();
    }

    public TestRecord getTestRecord() {
        return testRecord;
    }

    public TestRecord getTestRecordByRecordid(long recordid) {
        return TestRecordDaoHelper.getInstance().getDataById(recordid);
    }
}
