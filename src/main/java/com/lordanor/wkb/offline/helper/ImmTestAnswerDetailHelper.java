/*
 * Sorts all users' answers to one question into display buckets. One bucket is keyed by RIGHT_PRE
 * plus the correct value and holds exactly-right answers. There is one OPTION_PRE bucket per
 * option: letters from A for types "01" and "02", or the two judge strings for any other type.
 * NO_ANSWER_PRE holds empty answers. getLocalTestAnswerByRecordId creates the buckets, fills them,
 * then sorts each by user name. One answer can sit in several buckets, such as the right bucket
 * plus the buckets of the options it names.
 */
package com.lordanor.wkb.offline.helper;

import android.text.TextUtils;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.bean.TestAnswer;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.db.dao.TestAnswerDaoHelper;
import com.lordanor.wkb.db.dao.TestRecordDaoHelper;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ImmTestAnswerDetailHelper {
    public final static String RIGHT_PRE = "r.";
    public final static String OPTION_PRE = "o.";
    public final static String NO_ANSWER_PRE = "n.";

    private final static String TAG = "TestAnswerDetailHelper";

    /**
     * Insertion-ordered, so keys come out as the right bucket, then the options in order, then the
     * no-answer bucket.
     */
    private Map<String, List<TestAnswer>> answerMap;

    private void log(String s) {
    }

    private TestRecord testRecord;

    private TeachQuestion teachQuestion;

    public ImmTestAnswerDetailHelper(TeachQuestion teachQuestion) {
        this.teachQuestion = teachQuestion;
        answerMap = new LinkedHashMap<String, List<TestAnswer>>();
    }

    /**
     * Sorts both arrays in place, so element order is ignored: {"B","A"} and {"A","B"} are equal.
     */
    private boolean isArrayTheSame(String strings1[], String strings2[]) {
        Arrays.sort(strings1);
        Arrays.sort(strings2);
        return Arrays.equals(strings1, strings2);
    }

    private boolean isSingleOrMutilChoose() {
        // Types "01" and "02" are the choice types; every other type is bucketed with the two
        // judge options.
        return "01".equals(teachQuestion.getType()) || "02".equals(teachQuestion.getType());
    }

    // Lists the answer under every correct option and under every option the user picked
    private void notRightButNeedToShow(String correct, TestAnswer testAnswer, Integer optionnum) {
        // Only letters below optionnum are checked, and contains ignores commas. For example,
        // correct "A,C", answer "B,C" and 4 options put the answer under A, B and C but not D.
        char x = 'A';
        for (int i = 0; i < optionnum; i++) {
            x = (char) ('A' + i);
            if (correct.contains(x + "")) {
                putToMapByKey(testAnswer, OPTION_PRE + x + "");
            } else {
                String answer = testAnswer.getAnswer();
                if (!TextUtils.isEmpty(answer)) {
                    if (answer.contains(x + "")) {
                        putToMapByKey(testAnswer, OPTION_PRE + x + "");
                    }
                }
            }
        }
    }

    /**
     * The key must be one of those created in getLocalTestAnswerByRecordId, since this adds to the
     * existing list.
     */
    private void putToMapByKey(TestAnswer testAnswer, String opkey) {
        answerMap.get(opkey).add(testAnswer);
    }

    private void sort() {
        Iterator<String> answerKeys = answerMap.keySet().iterator();
        while (answerKeys.hasNext()) {
            String key = answerKeys.next();
            List<TestAnswer> answers = answerMap.get(key);
            if (answers != null && answers.size() > 0) {

                // Orders by user name using Chinese-locale collation.
                Comparator<TestAnswer> comparator = new Comparator<TestAnswer>() {
                    @Override
                    public int compare(TestAnswer testAnswer, TestAnswer testAnswerTemp) {
                        Collator instance = Collator.getInstance(Locale.CHINA);
                        return instance.getCollationKey(testAnswer.getUsername())
                                .compareTo(instance.getCollationKey(testAnswerTemp.getUsername()));
                    }
                };
                // Splits on a literal dot: "o.B" gives ["o","B"]. split[1] is read only for option
                // keys, which always carry a letter.
                String[] split = key.split("\\" + ".");
                if ("02".equals(teachQuestion.getType()) && (OPTION_PRE.equals(split[0] + "."))) {
                    // Users who chose this option come first, the others after them
                    List<TestAnswer> chosen = new ArrayList<>();
                    List<TestAnswer> notChosen = new ArrayList<>();
                    for (int i = 0; i < answers.size(); i++) {
                        TestAnswer testAnswer = answers.get(i);

                        // Answers reaching an option bucket are non-empty, because empty ones go
                        // only to the no-answer bucket. Those without this letter are here only
                        // because the option is correct.
                        if (!TextUtils.isEmpty(split[1]) && testAnswer.getAnswer().contains(split[1])) {
                            chosen.add(testAnswer);
                            continue;
                        }
                        notChosen.add(testAnswer);
                    }
                    if (chosen.size() > 0)
                        Collections.sort(chosen, comparator);
                    if (notChosen.size() > 0)
                        Collections.sort(notChosen, comparator);
                    // The list is refilled in place, so the map keeps pointing at the same list
                    // object.
                    answers.clear();
                    answers.addAll(chosen);
                    answers.addAll(notChosen);
                } else
                    Collections.sort(answers, comparator);
            }
        }
    }

    public Map<String, List<TestAnswer>> getAnswerMap() {
        return answerMap;
    }

    /**
     * Stores the record for getTestRecord; getTestRecordByRecordid looks one up without storing
     * it.
     */
    public void getDataByRecordId(long recordId) {
        testRecord = TestRecordDaoHelper.getInstance().getDataById(recordId);
    }

    public void getLocalTestAnswerByRecordId(long recordId) {
        List<TestAnswer> testAnswers = TestAnswerDaoHelper.getInstance().queryByRecordId(recordId);

        // The right key holds the full correct text, for example "r.A,C".
        answerMap.put(RIGHT_PRE + teachQuestion.getCorrect(), new ArrayList<TestAnswer>());
        // For choice types this is unboxed in the loop below and in notRightButNeedToShow, so it
        // must be set.
        Integer optionnum = teachQuestion.getOptionnum();
        if (!(isSingleOrMutilChoose())) {
            // For these types each answer part is filed under OPTION_PRE plus its text, so stored
            // answers must match one of these two string resources.
            answerMap.put(OPTION_PRE + BaseApplication.context().getString(R.string.imm_test_judge_T), new ArrayList<TestAnswer>());
            answerMap.put(OPTION_PRE + BaseApplication.context().getString(R.string.imm_test_judge_F), new ArrayList<TestAnswer>());
        } else
            for (int i = 0; i < optionnum; i++) {
                char x = 'A';
                x = (char) ('A' + i);
                answerMap.put(OPTION_PRE + x, new ArrayList<TestAnswer>());
            }
        answerMap.put(NO_ANSWER_PRE, new ArrayList<TestAnswer>());

        String correct = teachQuestion.getCorrect();
        // For example, "A,C" becomes ["A","C"]; isArrayTheSame later sorts this array in place.
        String[] corrects = correct.split(",");

        for (int i = 0; i < testAnswers.size(); i++) {
            TestAnswer testAnswer = testAnswers.get(i);
            String currentAnswer = testAnswer.getAnswer();
            log(testAnswer.getUsername() + "==" + currentAnswer);
            if (TextUtils.isEmpty(currentAnswer)) {
                putToMapByKey(testAnswer, NO_ANSWER_PRE);
                continue;
            } else {
                String[] answers = currentAnswer.split(",");
                // A right answer still goes on to the option buckets below as well.
                if (isArrayTheSame(corrects, answers))
                    putToMapByKey(testAnswer, RIGHT_PRE + teachQuestion.getCorrect());

                // Multiple choice lists the answer under every correct option and every chosen
                // one; other types file each comma part under its own option, so "B" goes to
                // "o.B".
                if ("02".equals(teachQuestion.getType()))
                    notRightButNeedToShow(correct, testAnswer, optionnum);
                else
                    for (int j = 0; j < answers.length; j++) {
                        putToMapByKey(testAnswer, OPTION_PRE + answers[j]);
                    }
            }
        }
        // Sorting waits until every answer is placed.
        sort();
    }

    public TestRecord getTestRecord() {
        return testRecord;
    }

    public TestRecord getTestRecordByRecordid(long recordId) {
        return TestRecordDaoHelper.getInstance().getDataById(recordId);
    }
}
