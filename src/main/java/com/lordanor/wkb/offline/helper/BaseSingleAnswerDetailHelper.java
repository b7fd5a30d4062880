/*
 * Loads one user's stored answers and the questions they belong to from the local database, then
 * counts total, correct and submitted answers. The constructor runs the whole load: answers first,
 * then questions, then the counts. Counting comes last because a right answer is found by looking
 * up each answer's question. A paperid of 0 selects single-record mode, where answers and the one
 * question come from the record. Otherwise they come from the paper, whose comma-separated
 * question ids a subclass resolves through getQuestion.
 */
package com.lordanor.wkb.offline.helper;

import android.text.TextUtils;

import com.lordanor.wkb.db.bean.BaseQuestion;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.bean.TestAnswer;
import com.lordanor.wkb.db.bean.TestPaper;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.db.dao.TeachQuestionDaoHelper;
import com.lordanor.wkb.db.dao.TestAnswerDaoHelper;
import com.lordanor.wkb.db.dao.TestPaperDaoHelper;
import com.lordanor.wkb.db.dao.TestRecordDaoHelper;
import com.lordanor.wkb.offline.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSingleAnswerDetailHelper {
    private int allNum;

    private int rightNum;

    private int submitNum;

    /**
     * Start time as text, taken from the record or the paper; it stays null when neither is found,
     * and getAnswerTime then returns 0.
     */
    private String starttime;

    private List<TestAnswer> testAnswers;

    private List<BaseQuestion> teachQuestions;

    private int userid;

    /**
     * Zero means the answers belong to a single-question record identified by recordid.
     */
    private long paperid;

    private long recordid;

    public BaseSingleAnswerDetailHelper(int userid, long paperid, long recordid) {
        this.userid = userid;
        this.paperid = paperid;
        this.recordid = recordid;
        // init runs inside this constructor, so a subclass's getQuestion is called before the
        // subclass constructor body has run; it must not rely on fields set there.
        init();
    }

    private int caculateAllNum() {
        if (testAnswers == null)
            return 0;
        return testAnswers.size();
    }

    private void caculateNum() {
        allNum = caculateAllNum();
        // Needs teachQuestions already loaded; answers whose question was not found are not
        // counted as right.
        rightNum = caculateRightNum();
        submitNum = caculateSubmitNum();
    }

    /**
     * An answer is right only when it and the question's correct value are both non-empty and
     * equal as strings, so order matters: "A,B" does not match "B,A".
     */
    private int caculateRightNum() {
        if (testAnswers == null)
            return 0;
        int rightCount = 0;
        for (int i = 0; i < testAnswers.size(); i++) {
            TestAnswer testAnswerTemp = testAnswers.get(i);
            BaseQuestion quest = getQuestByQuestId(testAnswerTemp.getQuestid());
            if (quest != null) {
                String answer = testAnswerTemp.getAnswer();
                String correct = quest.getCorrect();
                if (!TextUtils.isEmpty(answer) && !TextUtils.isEmpty(correct)) {
                    if (answer.equals(correct)) {
                        rightCount++;
                    }
                }
            }
        }
        return rightCount;
    }

    private int caculateSubmitNum() {
        if (testAnswers == null)
            return 0;
        int submitCount = 0;
        for (int i = 0; i < testAnswers.size(); i++) {
            // An answer counts as submitted when its text is non-empty; a stored row with an empty
            // answer still counts toward allNum.
            if (!TextUtils.isEmpty(testAnswers.get(i).getAnswer())) {
                submitCount++;
            }
        }
        return submitCount;
    }

    private void init() {
        teachQuestions = new ArrayList<>();
        // Order matters: answers are loaded before questions, and both before caculateNum reads
        // them.
        initTestAnswers();
        initQuestions();
        caculateNum();
    }

    private void initQuestions() {
        String questidlist = "";
        // Without a paper the record refers to a single question
        if (paperid == 0) {
            TestRecord testRecord = TestRecordDaoHelper.getInstance().getDataById(recordid);
            if (testRecord == null)
                return;
            // Only the first matching question is kept, so a record yields at most one question.
            List<TeachQuestion> teachQuestionList = TeachQuestionDaoHelper.getInstance().queryByQuestionId(testRecord.getQuestid());
            if (teachQuestionList == null || teachQuestionList.size() == 0)
                return;
            BaseQuestion teachQuestion = teachQuestionList.get(0);
            teachQuestions.add(teachQuestion);
            starttime = testRecord.getStarttime();
            return;
        }
        TestPaper testPaper = TestPaperDaoHelper.getInstance().getDataById(paperid);
        if (testPaper == null)
            return;
        questidlist = testPaper.getQuestions();
        if (TextUtils.isEmpty(questidlist))
            return;
        // For example, "12,15,20" gives three lookups; ids the subclass cannot resolve are
        // dropped, so teachQuestions can be shorter than the id list.
        String[] questids = questidlist.split(",");
        for (int i = 0; i < questids.length; i++) {
            BaseQuestion teachQuestionTemp = getQuestion(questids[i], testPaper.getPapertype());
            if (teachQuestionTemp != null)
                teachQuestions.add(teachQuestionTemp);
        }
        starttime = testPaper.getStarttime();
    }

    protected abstract BaseQuestion getQuestion(String quesId, String paperType);

    private void initTestAnswers() {
        if (paperid == 0)
            testAnswers = TestAnswerDaoHelper.getInstance().queryByRecordIdAndUserId(userid, recordid);
        else
            testAnswers = TestAnswerDaoHelper.getInstance().queryByPaperIdAndUserId(userid, paperid);
    }

    public int getAllNum() {
        return allNum;
    }

    /**
     * Returns the longest span in milliseconds from starttime to any of this user's answer times.
     * For example, start 10:00:00 with answers at 10:01:00 and 10:03:30 gives 210000. The result
     * starts at 0 and only grows, so negative spans never lower it.
     */
    public long getAnswerTime(int userId) {
        if (testAnswers == null || testAnswers.size() == 0)
            return 0;
        long usetime = 0;
        for (int i = 0; i < testAnswers.size(); i++) {
            TestAnswer testAnswerTemp = testAnswers.get(i);
            if (userId == testAnswerTemp.getUserid()) {
                String enddate = testAnswerTemp.getCreatetime();
                if (!TextUtils.isEmpty(starttime) && !TextUtils.isEmpty(enddate)) {
                    long useLong = (TimeUtils.toDate(enddate).getTime() - TimeUtils.toDate(starttime).getTime());
                    usetime = usetime <= useLong ? useLong : usetime;
                }
            }
        }
        return usetime;
    }

    /**
     * The int id is compared as its decimal text: 7 matches "7" but not "07". The first match in
     * load order is returned.
     */
    public BaseQuestion getQuestByQuestId(int questid) {
        if (teachQuestions == null)
            return null;
        for (int i = 0; i < teachQuestions.size(); i++) {
            BaseQuestion teachQuestion = teachQuestions.get(i);
            if ((questid + "").equals(teachQuestion.getQuestid())) {
                return teachQuestion;
            }
        }
        return null;
    }

    public int getRightNum() {
        return rightNum;
    }

    public int getSubmitNum() {
        return submitNum;
    }

    public List<TestAnswer> getTestAnswers() {
        return testAnswers;
    }

}
