/*
 * Collects live answers that arrive as JSON during a class quiz, checks them against the question
 * set and the class roster, and turns the session into stored paper, per-question record and
 * per-student answer rows when the test ends. handleAnswerJson fills mCacheAnswers, keyed first by
 * "bigNum-smallNum" and then by card id. A card that matches the logged-in user instead overwrites
 * that question's correct answer. The counting helpers read the cache and teaQuestionMap, so
 * setTeachQuestionMap must be called before answers are handled. endTest writes the database rows
 * and, for type "02", uploads the paper and then its records through RequestSender callbacks.
 */
package com.lordanor.wkb.offline.helper;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.bean.TestAnswer;
import com.lordanor.wkb.db.bean.TestPaper;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.db.dao.TeachQuestionDaoHelper;
import com.lordanor.wkb.db.dao.TestAnswerDaoHelper;
import com.lordanor.wkb.db.dao.TestPaperDaoHelper;
import com.lordanor.wkb.db.dao.TestRecordDaoHelper;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.util.NetworkUtils;
import com.lordanor.wkb.offline.entity.gson.TestSyncTypeAdapter;
import com.lordanor.wkb.offline.utils.TimeUtils;

import app.config.RequestSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理离线消息类
 */
public class TestingPaperOptimized1Helper {

    private static final String TAG = "TestingPaperHelper";

    /**
     * Sentinel that paperid holds until endTest has run.
     */
    public static final long INVALID_PAPER_ID = -1;

    /**
     * Cache of student answers. The outer key comes from getCacheKey, e.g. "1-0", and the inner
     * key is the card id, so a card that answers the same question twice replaces its earlier
     * AnswerBean rather than adding a second one.
     */
    private Map<String, Map<String, AnswerBean>> mCacheAnswers = new HashMap<>();

    /**
     * Question lists by big-question number, replaced wholesale by setTeachQuestionMap;
     * LinkedHashMap keeps insertion order, which is the order endTest and getQuestionIds walk.
     */
    private Map<Integer, List<TeachQuestion>> teaQuestionMap = new LinkedHashMap<>();

    /**
     * Roster loaded once for the class; it sets allnum for papers and records and decides which
     * students get a TestAnswer row.
     */
    private List<TeachClazzMember> teachClazzMembers;

    private long paperid = INVALID_PAPER_ID;

    /**
     * The roster query runs here only and is not repeated, so members added after construction are
     * not seen.
     */
    public TestingPaperOptimized1Helper(int clsId) {
        teachClazzMembers = TeachClazzMemberDaoHelper.getInstance().queryByClazz(clsId);
    }

    /**
     * 校验答题
     */
    private boolean checkAnswerValid(TeachQuestion question, String[] answers) {
        if (answers == null || answers.length == 0) return false;

        // 校验答案本身是否有效
        switch (question.getType()) {
            // Single choice rejects more than one answer, or the true-judgement mark.
            case "01":
                // 单选校验长度是否为1,多选和判断答案长度不作限制
                if (answers.length > 1) return false;
                for (int i = 0; i < answers.length; i++) {
                    if (BaseApplication.context().getString(R.string.imm_test_judge_T).equals(answers[i])) {
                        return false;
                    }
                }
                break;
            // Multiple choice accepts any number of answers but rejects the true-judgement mark.
            case "02":
                // 多选校验
                for (int i = 0; i < answers.length; i++) {
                    if (BaseApplication.context().getString(R.string.imm_test_judge_T).equals(answers[i])) {
                        return false;
                    }
                }
                break;
            // Judgement requires every answer to equal either the true or the false mark string.
            case "03":
                // 判断校验
                for (int i = 0; i < answers.length; i++) {
                    if (BaseApplication.context().getString(R.string.imm_test_judge_T).equals(answers[i])
                            || BaseApplication.context().getString(R.string.imm_test_judge_F).equals(answers[i])) {
                    } else {
                        return false;
                    }
                }
                break;
        }
        return true;
    }

    /**
     * 从该班级且存在的学生
     *
     * @param cardId
     */
    private boolean findMemberByCardId(final String cardId) {
        if (!TextUtils.isEmpty(BaseApplication.getLoginUserBean().getCardid()) && BaseApplication.getLoginUserBean().getCardid().equals(cardId)) {
            // 老师身份，就视为存在
            return true;
        }
        for (TeachClazzMember member : teachClazzMembers) {
            if (!TextUtils.isEmpty(cardId) && cardId.equals(member.getCardid())) return true;
        }
        return false;
    }

    /**
     * 获取题目总数
     */
    private int getAllQuestionCount() {
        if (teaQuestionMap == null) return 0;
        int sum = 0;
        Iterator<Map.Entry<Integer, List<TeachQuestion>>> iterator = teaQuestionMap.entrySet().iterator();
        while (iterator.hasNext()) {
            sum += iterator.next().getValue().size();
        }
        return sum;
    }

    /**
     * Finds the answer a given card gave to question bigNum/smallNum; returns null when the cache
     * is empty, the question has no answers, or that card has not answered.
     */
    private AnswerBean getAnswerBeanByCardIdAndKey(int bigNum, int smallNum, final String key) {
        if (mCacheAnswers == null || mCacheAnswers.size() == 0) return null;
        Map<String, AnswerBean> answerBeanMap = mCacheAnswers.get(getCacheKey(bigNum, smallNum));
        if (answerBeanMap != null) {
            Iterator<String> iterator = answerBeanMap.keySet().iterator();
            while (iterator.hasNext()) {
                String cardId = iterator.next();
                if (key.equals(cardId)) {
                    return answerBeanMap.get(cardId);
                }
            }
        }
        return null;
    }

    /**
     * Counts distinct cards that answered the question, since each card is a single key in the
     * inner map.
     */
    private int getAnswerNumByIndex(int bigNum, int smallNum) {
        if (mCacheAnswers == null || mCacheAnswers.size() == 0) return 0;
        Map<String, AnswerBean> answerBeanMap = mCacheAnswers.get(getCacheKey(bigNum, smallNum));
        if (answerBeanMap == null) return 0;
        Log.i(TAG, "getAnswerNumByIndex=" + answerBeanMap.size());
        return answerBeanMap.size();
    }

    /**
     * Joins answers with commas for the invalid-answer toast and drops the trailing comma;
     * ["A","B"] becomes "A,B", and an empty array gives "".
     */
    private String getAnswerString(String[] answers) {
        if (answers == null || answers.length == 0) return "";
        StringBuilder answerBuilder = new StringBuilder();
        for (int i = 0; i < answers.length; i++) {
            answerBuilder.append(answers[i]).append(",");
        }
        return answerBuilder.substring(0, answerBuilder.lastIndexOf(",")).toString();
    }

    @NonNull
    private String getCacheKey(int bigNum, int smallNum) {
        return bigNum + "-" + smallNum;
    }

    /**
     * Sums correct answers over every cached question by parsing each key back into its two
     * indexes.
     */
    private int getCorrectNum() {
        if (mCacheAnswers == null || mCacheAnswers.size() == 0) return 0;
        int sum = 0;
        Set<String> cacheKeys = mCacheAnswers.keySet();
        Iterator<String> answerIndexIterator = cacheKeys.iterator();
        while (answerIndexIterator.hasNext()) {
            String answerIndex = answerIndexIterator.next();
            String[] index = answerIndex.split("-");
            sum += getCorrectNumByIndex(Integer.parseInt(index[0]), Integer.parseInt(index[1]));
        }
        Log.i(TAG, "getCorrectNum=" + sum);
        return sum;
    }

    /**
     * Counts cached answers that equal the question's comma-separated correct answer, ignoring
     * order; with correct "A,C", a student answer ["C","A"] counts. Here bigNum is used as a
     * teaQuestionMap key.
     */
    private int getCorrectNumByIndex(int bigNum, int smallNum) {
        if (mCacheAnswers == null || mCacheAnswers.size() == 0) return 0;
        Map<String, AnswerBean> answerBeanMap = mCacheAnswers.get(getCacheKey(bigNum, smallNum));
        Log.i(TAG, mCacheAnswers.toString());
        int sum = 0;
        if (answerBeanMap != null && answerBeanMap.size() > 0) {
            Iterator<String> stringIterator = answerBeanMap.keySet().iterator();
            while (stringIterator.hasNext()) {
                String cardId = stringIterator.next();
                AnswerBean answerBean = answerBeanMap.get(cardId);
                TeachQuestion question = teaQuestionMap.get(bigNum).get(smallNum);
                if (answerBean != null && question != null && Utils.compareArray(answerBean.getAnswers(), question.getCorrect().split(","))) {
                    sum++;
                }
            }
        }
        Log.i(TAG, "bigNum=" + bigNum + "smallNum" + smallNum + "getCorrectNum=" + sum);
        return sum;
    }

    /**
     * Maps the question type code to its display label for the invalid-answer toast; unknown types
     * give "".
     */
    private String getQuestType(TeachQuestion question) {
        if (question == null) return "";
        switch (question.getType()) {
            case "01":
                return BaseApplication.context().getString(R.string.test_single);
            case "02":
                return BaseApplication.context().getString(R.string.test_mutil);
            case "03":
                return BaseApplication.context().getString(R.string.test_judge);
            default:
                break;
        }
        return "";
    }

    /**
     * Comma-joins the questid of every question in map order, e.g. "12,15,20"; null lists are
     * skipped and an empty map yields "". The result is stored on the paper, and syncSinglePaper
     * counts its parts to send as the question total.
     */
    private String getQuestionIds() {
        if (teaQuestionMap == null || teaQuestionMap.size() == 0) return "";
        String questions = "";
        StringBuilder questionBuilder = new StringBuilder();
        Iterator<Map.Entry<Integer, List<TeachQuestion>>> iterator = teaQuestionMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, List<TeachQuestion>> next = iterator.next();
            List<TeachQuestion> list = next.getValue();
            if (list == null) continue;
            for (TeachQuestion teachQuestion : list) {
                questionBuilder.append(teachQuestion.getQuestid()).append(",");
            }
        }
        if (!TextUtils.isEmpty(questionBuilder.toString())) {
            questions = questionBuilder.substring(0, questionBuilder.lastIndexOf(","));
        }
        Log.i(TAG, "getQuestionIds=" + questions);
        return questions;
    }

    /**
     * Uploads each record with its own request; only a successful response marks that record's
     * sync state "1", and records whose upload fails keep their stored state.
     */
    private void syncAllRecordInPaper(final TestPaper recordPaper, final List<TestRecord> testRecords, Map<Long, List<TestAnswer>> recordIdMapAnswerMap) {
        Log.i(TAG, "同步试卷记录START");
        for (int i = 0; i < testRecords.size(); i++) {
            final TestRecord testRecord = testRecords.get(i);
            List<TestAnswer> answerList = recordIdMapAnswerMap.get(testRecord.getId());
            // The correct answer is read again from the database by questid and stays "" when no
            // question row matches.
            List<TeachQuestion> teachQuestions = TeachQuestionDaoHelper.getInstance().queryByQuestionId(testRecord.getQuestid());
            String correct = "";
            if (teachQuestions != null && teachQuestions.size() > 0) {
                correct = teachQuestions.get(0).getCorrect();
            }
            // Answers are serialized with TestSyncTypeAdapter, so the upload uses that adapter's
            // field layout instead of Gson's default.
            Gson gson = new GsonBuilder().registerTypeAdapter(TestAnswer.class, new TestSyncTypeAdapter()).create();
            RequestSender.syncTestRecord(AppContext.getToken(),
                    testRecord.getQuestid().intValue(),
                    testRecord.getUuid(),
                    testRecord.getClsid().intValue(),
                    testRecord.getStarttime(),
                    testRecord.getEndtime(),
                    testRecord.getAllnum().intValue(),
                    testRecord.getAnswernum().intValue(),
                    testRecord.getCorrectnum().intValue(),
                    gson.toJson(answerList),
                    correct,
                    recordPaper.getUuid(), "", "", "", new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {

                        @Override
                        public void onResult(JSONObject jsonObject) {
                            Log.i(TAG, jsonObject.toString() + "recordId=" + recordPaper.getId() + "同步试卷记录SUCCESS");
                            TestRecordDaoHelper.getInstance().updateSyncStateByRecordid(testRecord.getId(), "1");
                        }

                        @Override
                        public void onResult(String result) {
                        }

                        @Override
                        public void onError() {
                        }
                    }));
        }

    }

    /**
     * Returns without sending when there is no network; records are uploaded only from the success
     * callback, after the server has accepted the paper.
     */
    private void syncSinglePaper(final TestPaper recordPaper, final List<TestRecord> testRecords, final Map<Long, List<TestAnswer>> recordIdMapAnswerMap) {
        // 网络状态校验
        if (!NetworkUtils.isNetworkConnected(BaseApplication.context())) {
            return;
        }
        RequestSender.createTestPaper(AppContext.getToken(),
                recordPaper.getTitle(),
                recordPaper.getUuid(),
                recordPaper.getClsid().intValue(),
                recordPaper.getStarttime(),
                recordPaper.getEndtime(),
                recordPaper.getAllnum().intValue(),
                recordPaper.getAnswernum().intValue(),
                recordPaper.getCorrectnum().intValue(),
                TextUtils.isEmpty(recordPaper.getQuestions()) ? 0 : recordPaper.getQuestions().split(",").length,
                "", "", "", new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {

                    @Override
                    public void onResult(JSONObject jsonObject) {
                        Log.i(TAG, jsonObject.toString() + "创建试卷成功");
                        // 创建试卷成功后，同步试卷下的答题记录
                        if (testRecords != null && testRecords.size() > 0) {
                            Log.i(TAG, "paperid=" + recordPaper.getId() + "===" + testRecords.toString());
                            syncAllRecordInPaper(recordPaper, testRecords, recordIdMapAnswerMap);
                        }
                    }

                    @Override
                    public void onResult(String result) {

                    }

                    @Override
                    public void onError() {

                    }
                }));
    }

    /**
     * Produces the same output as getAnswerString but has no empty check; ["B","D"] becomes "B,D".
     * Used both to store student answers and to store the teacher's answer as the correct one.
     */
    private String transformArrayToStr(String[] answers) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < answers.length; i++) {
            builder.append(i == answers.length - 1 ? answers[i] : answers[i] + ",");
        }
        return builder.toString();
    }

    /**
     * Drops the cache and the roster; endTest reads the roster size directly, so destroy must come
     * after it.
     */
    public void destroy() {
        if (mCacheAnswers != null) {
            mCacheAnswers.clear();
            mCacheAnswers = null;
        }
        if (teachClazzMembers != null) {
            teachClazzMembers.clear();
            teachClazzMembers = null;
        }
    }

    /**
     * 结束答题
     */
    public long endTest(int clsId, long startTime, long endTime) {
        long paperId = endTest(clsId, startTime, endTime, "02");
        return paperId;
    }

    /**
     * 1先生成试卷记录,2生成答题记录
     */
    public long endTest(int clsId, long startTime, long endTime, final String type) {
        final TestPaper recordPaper = new TestPaper();
        recordPaper.setStarttime(TimeUtils.getStringByFormat(startTime, TimeUtils.dateFormatYMDHMS));
        recordPaper.setEndtime(TimeUtils.getStringByFormat(endTime, TimeUtils.dateFormatYMDHMS));
        recordPaper.setQuestions(getQuestionIds());
        recordPaper.setTitle(String.format(BaseApplication.context().getString(R.string.testing_paper_title), TimeUtils.getStringByFormat(startTime, TimeUtils.dateFormatYMDHMSprit), getAllQuestionCount()));
        // Possible answers for the whole paper are roster size times question count; 30 students
        // and 5 questions give 150.
        recordPaper.setAllnum(teachClazzMembers.size() * getAllQuestionCount());
        recordPaper.setAnswernum(getAnswerNum());
        recordPaper.setCorrectnum(getCorrectNum());
        recordPaper.setClsid(clsId);
        recordPaper.setOwnerid(BaseApplication.getLoginUserBean().getUserid());
        // "02".endsWith(type) is true for "02" and also for its suffixes "2" and "", so only those
        // types are stored this way and uploaded at the end.
        recordPaper.setSyncstate("02".endsWith(type) ? "0" : "1"); // 0未同步，1已同步
        recordPaper.setUuid(UUID.randomUUID().toString());
        recordPaper.setPapertype(type);
        TestPaperDaoHelper.getInstance().addData(recordPaper);
        Log.i(TAG, "生成试卷记录成功");

        // The new paper's id is taken from the last inserted row, so the insert and this query
        // must stay adjacent for the records to link to the right paper.
        Long paperId = TestPaperDaoHelper.getInstance().queryLastInsertId();

        List<TestRecord> recordList = new ArrayList<>();
        Map<Long, List<TestAnswer>> recordIdMapAnswerMap = new HashMap<>();	//recordId和tst_answer集合的映射

        Set<Map.Entry<Integer, List<TeachQuestion>>> entrySet = teaQuestionMap.entrySet();
        // bigNum is the entry's position in iteration order, starting at 0, and together with
        // smallNum it forms the cache key used in the lookups below.
        int bigNum = -1;
        for (Map.Entry<Integer, List<TeachQuestion>> entry : entrySet) {
            bigNum++;
            List<TeachQuestion> value = entry.getValue();
            if (value == null || value.size() == 0) continue;
            for (int smallNum = 0; smallNum < value.size(); smallNum++) {
                TestRecord testRecord = new TestRecord();
                testRecord.setPaperid(paperId);
                testRecord.setAllnum(teachClazzMembers.size());
                testRecord.setAnswernum(getAnswerNumByIndex(bigNum, smallNum));
                testRecord.setClsid(clsId);
                testRecord.setCorrectnum(getCorrectNumByIndex(bigNum, smallNum));
                // questid is parsed from its string form; a non-numeric id throws
                // NumberFormatException.
                testRecord.setQuestid(Integer.valueOf(value.get(smallNum).getQuestid()));
                testRecord.setStarttime(TimeUtils.getStringByFormat(startTime, TimeUtils.dateFormatYMDHMS));
                testRecord.setEndtime(TimeUtils.getStringByFormat(endTime, TimeUtils.dateFormatYMDHMS));
                testRecord.setOwnerid(BaseApplication.getLoginUserBean().getUserid());
                testRecord.setSyncstate("02".endsWith(type) ? "0" : "1"); // 0未同步，1已同步
                testRecord.setUuid(UUID.randomUUID().toString());
                testRecord.setPapertype(type);
                TestRecordDaoHelper.getInstance().addData(testRecord);
                recordList.add(testRecord);
                // The same last-insert lookup links each answer row to this record.
                Long testRecordId = TestRecordDaoHelper.getInstance().queryLastInsertId();
                Log.i(TAG, "生成" + value.get(smallNum).getQuestid() + "答题记录成功");

                List<TestAnswer> answerList = new ArrayList<>();
                // 生成学生答题记录
                for (int p = 0; p < teachClazzMembers.size(); p++) {
                    TeachClazzMember clazzMember = teachClazzMembers.get(p);
                    TestAnswer testAnswer = new TestAnswer();
                    testAnswer.setRecordid(testRecordId);
                    testAnswer.setPaperid(paperId);
                    testAnswer.setUsername(clazzMember.getUsername());
                    testAnswer.setUserid(clazzMember.getUserid());
                    testAnswer.setQuestid(Integer.valueOf(value.get(smallNum).getQuestid()));
                    testAnswer.setPapertype(type);

                    // Students with no card id or no cached answer get an empty "01" row, so every
                    // roster member has one answer row per question; answered rows get status "10"
                    // and the submission time.
                    AnswerBean answerBean = null;
                    if (!TextUtils.isEmpty(clazzMember.getCardid()) && (answerBean = getAnswerBeanByCardIdAndKey(bigNum, smallNum, clazzMember.getCardid())) != null) {
                        testAnswer.setAnswer(transformArrayToStr(answerBean.getAnswers()));
                        testAnswer.setCreatetime(answerBean.getCreatetime());
                        testAnswer.setStatus("10");
                    } else {
                        testAnswer.setAnswer("");
                        testAnswer.setCreatetime("");
                        testAnswer.setStatus("01"); // 未回答
                    }
                    TestAnswerDaoHelper.getInstance().addData(testAnswer);
                    answerList.add(testAnswer);
                }
                // Keeps each record's answers by record id so syncAllRecordInPaper can upload them
                // without querying them again.
                recordIdMapAnswerMap.put(testRecordId, answerList);
                Log.i(TAG, "生成学生答题记录成功");
            }
        }
        paperid = paperId;
        // 同步试卷数据
        if ("02".endsWith(type)) {
            // The paper id is returned whatever the outcome of the upload.
            syncSinglePaper(recordPaper, recordList, recordIdMapAnswerMap);
        }
        return paperId;
    }

    /**
     * Reports the roster size as the number of possible answerers, or 0 after destroy.
     */
    public int getAllNum() {
        return teachClazzMembers == null ? 0 : teachClazzMembers.size();  // 当前视为班级人数
    }

    /**
     * Total answers across all questions, counting each card once per question.
     */
    public int getAnswerNum() {
        if (mCacheAnswers == null || mCacheAnswers.size() == 0) return 0;
        int sum = 0;
        Set<String> cacheKeys = mCacheAnswers.keySet();
        Iterator<String> answerIndexIterator = cacheKeys.iterator();
        while (answerIndexIterator.hasNext()) {
            String answerIndex = answerIndexIterator.next();
            String[] index = answerIndex.split("-");
            sum += getAnswerNumByIndex(Integer.parseInt(index[0]), Integer.parseInt(index[1]));
        }
        Log.i(TAG, "getAnswerNum=" + sum);
        return sum;
    }

    /**
     * Gives the same count as getAnswerNumByIndex but without logging or the empty-map shortcut;
     * returns 0 when nothing is cached for that question.
     */
    public int getNumByBigNum(int bigNum, int smallNum) {
        if (mCacheAnswers == null) return 0;
        Map<String, AnswerBean> answerBeanMap = mCacheAnswers.get(getCacheKey(bigNum, smallNum));
        if (answerBeanMap == null) return 0;
        return answerBeanMap.size();
    }

    public long getPaperid() {
        return paperid;
    }

    /**
     * Returns the live map, so changes the caller makes affect this helper's counts.
     */
    public Map<Integer, List<TeachQuestion>> getTeaQuestionMap() {
        return teaQuestionMap;
    }

    /**
     * Parses a message with "cardid", "bignum", "smallnum" and an "answer" array. It rejects a
     * message if its question does not exist, if its card is neither the logged-in user's nor on
     * the roster, or if its answers fail checkAnswerValid or filterAnswer. It returns true only
     * after a student answer is cached or a teacher answer is applied, and malformed JSON is
     * logged and gives false.
     */
    public boolean handleAnswerJson(String msg) {
        Log.i(TAG, msg);
        try {
            JSONObject jsonObject = new JSONObject(msg);

            String cardid = jsonObject.getString("cardid");
            int bignum = jsonObject.getInt("bignum");
            int smallnum = jsonObject.getInt("smallnum");
            // getJSONArray throws JSONException when "answer" is missing or is not an array, and
            // that lands in the catch below.
            JSONArray jsonArray = jsonObject.getJSONArray("answer");
            String[] answer = new String[jsonArray.length()];
            if (jsonArray == null || jsonArray.length() == 0) {
                Log.i(TAG, "answer为空");
                return false;
            }
            if (teaQuestionMap.get(bignum) == null) {
                Log.i(TAG, "bignum对应的题目列表不存在");
                return false;
            }
            if (smallnum < 0 || smallnum >= teaQuestionMap.get(bignum).size()) {
                Log.i(TAG, "smallnum超出题目列表范围");
                return false;
            }
            TeachQuestion teachQuestion = teaQuestionMap.get(bignum).get(smallnum);
            if (teachQuestion == null) {
                Log.i(TAG, "teachQuestion为空");
                return false;
            }
            // 校验卡号是否属于老师或班级成员
            if (!findMemberByCardId(cardid)) {
                Log.i(TAG, "findMemberByCardId为空");
                return false;
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                answer[i] = jsonArray.getString(i);
            }
            // 提交的答案不合法
            if (!checkAnswerValid(teachQuestion, answer)) {
                Log.i(TAG, "提交的答案不合法");
                // The toast shows the rejected answers joined with commas, together with the
                // question type label.
                BaseApplication.showToast(String.format(BaseApplication.context().getString(R.string.submit_answer_invalid), getAnswerString(answer), getQuestType(teachQuestion)));
                return false;
            }

            // 有效答案赋值
            String[] validAnswer = Utils.filterAnswer(answer, teachQuestion.getOptionnum());
            // filterAnswer returns null when no answer fits within the question's option count,
            // and the message is then dropped.
            if (validAnswer == null) {
                return false;
            }
            final String nowCardId = BaseApplication.getLoginUserBean().getCardid();
            // Any card other than the logged-in user's is treated as a student answer; when the
            // user has no card, every card is.
            if (TextUtils.isEmpty(nowCardId) || !nowCardId.equals(cardid)) {
                Log.i("eee", "isStu="+cardid);
                // 答题数量更新，学生答案才缓存；老师答案当答案处理，不再缓存答案答案
                if (mCacheAnswers.get(getCacheKey(bignum, smallnum)) == null) {
                    HashMap<String, AnswerBean> cardIdMapAnserBean = new HashMap<>();
                    mCacheAnswers.put(getCacheKey(bignum, smallnum), cardIdMapAnserBean);
                }
                Map<String, AnswerBean> cardIdMapAnserBean = mCacheAnswers.get(getCacheKey(bignum, smallnum));
                // A repeat submission from the same card reuses its bean, so the last answer wins
                // and the count does not grow.
                if (cardIdMapAnserBean.get(cardid) == null) {
                    cardIdMapAnserBean.put(cardid, new AnswerBean());
                }
                AnswerBean answerBean = cardIdMapAnserBean.get(cardid);
                answerBean.setAnswers(validAnswer);
                answerBean.setCardid(cardid);
                // compareArray sorts validAnswer and the split correct array in place before
                // comparing them.
                answerBean.setIsright(Utils.compareArray(validAnswer, teachQuestion.getCorrect().split(",")));
                answerBean.setCreatetime(TimeUtils.getStringByFormat(System.currentTimeMillis(), TimeUtils.dateFormatYMDHMS));
                answerBean.setQuestid(teachQuestion.getQuestid());
                // The question's answernum tracks distinct cards; three cards with one
                // resubmission give 3.
                teachQuestion.setAnswernum(cardIdMapAnserBean.size());
            } else {
                Log.i("eee", "isTea="+cardid);

                // The teacher's submission becomes the question's correct answer, e.g. ["A","C"]
                // is stored as "A,C", and it is not added to the answer cache.
                List<TeachQuestion> list = teaQuestionMap.get(bignum);
                if(list != null) {
                    TeachQuestion question = list.get(smallnum);
                    if(question != null) {
                        question.setCorrect(transformArrayToStr(validAnswer));
                    }
                }
            }
            Log.i(TAG, "处理答案成功");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Replaces the question set but leaves mCacheAnswers as it is, so answers cached under earlier
     * keys remain.
     */
    public void setTeachQuestionMap(Map<Integer, List<TeachQuestion>> teachQuestionMap) {
        this.teaQuestionMap = teachQuestionMap;
    }

    /**
     * Holds one card's latest answer to one question; the class is non-static, so each instance
     * belongs to an instance of the helper.
     */
    public class AnswerBean {
        private String cardid;  // 学生卡号
        private String questid; // 题目对应的questid
        private String[] answers; // 答案集合
        private boolean isright;// 答案与正确答案对比，是否正确
        private String createtime;  // 提交答案的时间

        public String[] getAnswers() {
            return answers;
        }

        public String getCardid() {
            return cardid;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getQuestid() {
            return questid;
        }

        public boolean isIsright() {
            return isright;
        }

        public void setAnswers(String[] answers) {
            this.answers = answers;
        }

        public void setCardid(String cardid) {
            this.cardid = cardid;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public void setIsright(boolean isright) {
            this.isright = isright;
        }

        public void setQuestid(String questid) {
            this.questid = questid;
        }
    }

}
