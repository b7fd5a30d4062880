/*
 * Runs one in-class quiz session as a process-wide singleton that collects answers submitted by
 * card id, counts them, and saves the results. startTesting stores the questions and class
 * members, splits the questions into groups, clears the answer cache and starts a one-second
 * timer. receiveAnswer parses each JSON submission, validates it against the groups and members,
 * and caches it under a "group-child" key and the card id. Timer ticks and accepted answers reach
 * registered listeners through a Handler. endTest stops the timer and writes one TestPaper, one
 * TestRecord per question and one TestAnswer per member per question. startTesting must run before
 * the other public calls, since the question, member, group and cache fields stay null until then.
 */
package com.lordanor.wkb.lessonplan;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.LessonFile;
import com.lordanor.wkb.db.bean.LessonPlan;
import com.lordanor.wkb.db.bean.LessonQuestion;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.db.bean.TestAnswer;
import com.lordanor.wkb.db.bean.TestPaper;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.db.dao.LessonPlanDaoHelper;
import com.lordanor.wkb.db.dao.TestAnswerDaoHelper;
import com.lordanor.wkb.db.dao.TestPaperDaoHelper;
import com.lordanor.wkb.db.dao.TestRecordDaoHelper;
import com.lordanor.wkb.offline.helper.Utils;
import com.lordanor.wkb.offline.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 测试课堂相关数据持有类
 */
public class TestHolder {

    public static final String TAG = "TestHolder";
    /**
     * 定时器间隙时间
     */
    private static final int INTERNAL_GAP = 1000;

    /**
     * 总共的时间
     */
    private static final int ALL_TIME = 1000 * 60 * 60 * 10;//最多有10h
    /**
     * 测试信息
     */
    private TestInfo testInfo;
    /**
     * 题目列表--期望分组，每个分组多个小题
     */
    private List<LessonQuestion> questions;
    /**
     * 题目列表,期望分组结果
     * 分成每组一题
     */
    private Map<Integer, List<LessonQuestion>> questionsMap;
    /**
     * 班级成员列表
     */
    private List<TeachClazzMember> members;
    /**
     * 答案数据
     */
    private Map<String, Map<String, AnswerBean>> mCacheAnswers;
    /**
     * 定时器
     */
    private CountDownTimer countDownTimer;
    /**
     * 开始时间
     */
    private long starttime;
    /**
     * 持续时长
     */
    private long duration;


    /**
     * Created with no Looper argument, so it uses the Looper of the thread that first calls
     * getInstance. Listeners are called on that thread. What 1 is a timer tick and what 2 is an
     * accepted answer.
     */
    private Handler eventHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int what = msg.what;
            switch (what) {

                case 1://定时器回调
                    // Iterates the live listener list, so a listener should not add or remove
                    // listeners from inside onTimer or onAnswer.
                    for (TestingListener listener : listeners
                            ) {
                        listener.onTimer();
                    }
                    break;
                case 2://答案回调
                    for (TestingListener listener : listeners
                            ) {
                        listener.onAnswer();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    //单例
    //==========================================================

    private TestHolder() {
    }

    /**
     * The nested holder class is loaded on the first getInstance call, and the JVM initializes
     * INSTANCE exactly once at that point.
     */
    private static class TestHolderHolder {
        private final static TestHolder INSTANCE = new TestHolder();
    }

    public static final TestHolder getInstance() {
        return TestHolderHolder.INSTANCE;
    }

    //自定义监听
    //==========================================================

    private List<TestingListener> listeners = new ArrayList<>();

    /**
     * Nothing prevents adding a listener twice; a duplicate is notified twice for each event.
     */
    public void addListener(TestingListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TestingListener listener) {
        listeners.remove(listener);
    }

    public interface TestingListener {

        void onTimer();

        void onAnswer();
    }

    //实现
    //==========================================================

    /**
     * 关闭定时器
     */
    private void cancelCounterDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * 检测 答案是否合法
     *
     * @param question 题目对象
     * @param answers  答案字条数组
     */

    private boolean checkAnswerValid(LessonQuestion question, String[] answers) {
        // Rules by question type, where T and F are the two judge string resources. Type "10"
        // takes exactly one answer, and that answer must not equal T. Type "20" takes any number
        // of answers, none equal to T. Every other type requires each answer to be T or F. For
        // example, {"A","B"} is rejected for type "10" but accepted for "20".
        if (answers == null || answers.length == 0) {
            return false;
        }
        switch (question.getQuestiontype()) {
            case "10":
                if (answers.length > 1) {
                    return false;
                }
                for (int i = 0; i < answers.length; i++) {
                    //如果包含"对"则判为不合法
                    if (BaseApplication.context().getString(R.string.imm_test_judge_T).equals(answers[i])) {
                        return false;
                    }
                }
                break;
            case "20":
                //如果包含"对"则判为不合法
                for (int i = 0; i < answers.length; i++) {
                    if (BaseApplication.context().getString(R.string.imm_test_judge_T).equals(answers[i])) {
                        return false;
                    }
                }
                break;
            default:
                //如果不包含对、错则判为不合法
                for (int i = 0; i < answers.length; i++) {
                    if (!BaseApplication.context().getString(R.string.imm_test_judge_T).equals(answers[i]) && !BaseApplication.context().getString(R.string.imm_test_judge_F).equals(answers[i])) {
                        return false;
                    }
                }
                break;

        }
        return true;
    }

    /**
     * 根据卡号查找成员
     *
     * @param cardid 卡号
     * @return 是否找到
     */
    private boolean findMemberByCardId(String cardid) {
        // An empty or null card id never matches. Members with a null card id are skipped because
        // the comparison is cardid.equals(...).
        for (TeachClazzMember m : members
                ) {
            if (!TextUtils.isEmpty(cardid) && cardid.equals(m.getCardid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 总题目数目-期望分组
     *
     * @return 总题目数目
     */
    private int getAllQuestionCount() {
        // Sums the group sizes, so it equals the number of questions whichever way they were
        // grouped.
        int num = 0;
        if (questionsMap == null) {
            return 0;
        }
        for (Map.Entry<Integer, List<LessonQuestion>> entry : questionsMap.entrySet()
                ) {
            num += entry.getValue().size();
        }
        return num;
    }

    /**
     * 获取答案对象
     *
     * @param indexp     期望分组结果下标
     * @param indexChild 子题下标
     * @param cardid     卡号
     * @return 答案对象
     */
    private AnswerBean getAnswerBeanByCardIdAndKey(int indexp, int indexChild, String cardid) {
        // The cardid argument must be non-null, because it is the receiver of equals. The loop
        // gives the same result as answerBeanMap.get(cardid).
        if (mCacheAnswers == null || mCacheAnswers.size() == 0) {
            return null;
        }
        Map<String, AnswerBean> answerBeanMap = mCacheAnswers.get(getCacheKey(indexp, indexChild));
        AnswerBean answerBean = null;

        if (answerBeanMap != null) {
            for (String key : answerBeanMap.keySet()
                    ) {
                if (cardid.equals(key)) {
                    answerBean = answerBeanMap.get(key);
                    break;
                }
            }
        }
        return answerBean;

    }

    /**
     * 根据小题下标获取答案数量
     *
     * @param indexp     期望分组结果下标
     * @param indexChild 子题下标
     * @return 答案数量
     */
    private int getAnswerNumByIndex(int indexp, int indexChild) {
        // Returns the number of distinct cards that answered this question. A repeat submission
        // from the same card does not raise it.
        if (mCacheAnswers == null || mCacheAnswers.size() == 0) {
            return 0;
        }
        Map<String, AnswerBean> answerBeanMap = mCacheAnswers.get(getCacheKey(indexp, indexChild));

        if (answerBeanMap == null) {
            return 0;
        }
        Log.i(TAG, "getAnswerNumByIndex=" + answerBeanMap.size());
        return answerBeanMap.size();
    }

    @NonNull
    private String getCacheKey(int indexp, int indexChild) {
        return indexp + "-" + indexChild;
    }

    /**
     * 获取总的正确答案数量
     *
     * @return 正确答案数量
     */
    private int getCorrectNum() {
        // Parses each cache key back into its indices. For example, "3-0" gives group 3 and child
        // 0, and the correct counts of all answered questions are summed.
        if (mCacheAnswers == null || mCacheAnswers.size() == 0) {
            return 0;
        }
        int num = 0;

        for (String key : mCacheAnswers.keySet()
                ) {
            String[] strings = key.split("-");
            int indexp = Integer.parseInt(strings[0]);
            int indexChild = Integer.parseInt(strings[1]);
            num += getCorrectNumByIndex(indexp, indexChild);
        }
        Log.i(TAG, "getCorrectNum=" + num);
        return num;
    }

    /**
     * 获取一个题目的正确答案数量
     *
     * @param indexp     期望分组下标
     * @param indexChild 子题下标
     * @return 正确答案数量
     */
    private int getCorrectNumByIndex(int indexp, int indexChild) {
        if (mCacheAnswers == null || mCacheAnswers.size() == 0) {
            return 0;
        }
        // Correctness is recomputed here by comparing each cached answer array with the question's
        // correct answer split on commas. The isright flag stored by receiveAnswer is not used.
        Map<String, AnswerBean> answerBeanMap = mCacheAnswers.get(getCacheKey(indexp, indexChild));
        int num = 0;
        Log.i(TAG, mCacheAnswers.toString());
        if (answerBeanMap != null && answerBeanMap.size() > 0) {
            for (String key : answerBeanMap.keySet()
                    ) {
                AnswerBean answerBean = answerBeanMap.get(key);
                LessonQuestion question = questionsMap.get(indexp).get(indexChild);
                if (answerBean != null && question != null && Utils.compareArray(answerBean.getAnswers(), QuestionUtil.transformCorrect(question).split(","))) {
                    num++;
                }
            }
        }
        Log.i(TAG, "bigNum=" + indexp + "smallNum" + indexChild + "getCorrectNum=" + num);
        return num;
    }

    /**
     * 获取题目id串(根据期望分组结果)
     *
     * @return 题目id串
     */
    private String getQuestionIds() {
        // Joins the question tlids of every group in map order and drops the trailing comma. For
        // example, tlids 11, 12 and 15 give "11,12,15", and an empty map gives "".
        String result = "";
        if (questionsMap == null || questionsMap.size() == 0) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<Integer, List<LessonQuestion>> entry : questionsMap.entrySet()
                ) {
            List<LessonQuestion> questionList = entry.getValue();
            if(questionList == null){
                continue;
            }
            for (LessonQuestion lq : questionList
                    ) {
                stringBuilder.append(lq.getTlid());
                stringBuilder.append(",");
            }
        }
        if (!TextUtils.isEmpty(stringBuilder.toString())) {
            result = stringBuilder.substring(0, stringBuilder.lastIndexOf(","));
        }
        Log.i(TAG, "getQuestionIds=" + result);
        return result;

    }

    /**
     * 重置test信息
     *
     * @param file 课件文件
     */
    private void resetTestInfo(LessonFile file) {
        // The plan is looked up by the file's lesson id and guid and must exist, since its fields
        // are read without a null check.
        testInfo = new TestInfo();

        //获取备课计划
        LessonPlan plan = LessonPlanDaoHelper.getInstance().queryByLppid(file.getLessonid(), file.getGuid());
        testInfo.ttid = plan.getTtid();//任务id
        testInfo.lpid = plan.getLppid();//备课计划id
        testInfo.lpfileid = file.getFileid();//课程文件id

        // Each session starts with an empty cache. Answers from an earlier session are discarded
        // here, not in endTest.
        mCacheAnswers = new HashMap<>();
        questionsMap = transformListToMap();
    }

    /**
     * 根据题目列表生成期望分组
     *
     * @return 期望分组的map
     */
    private Map<Integer, List<LessonQuestion>> transformListToMap() {
        // A LinkedHashMap keeps insertion order 0..n-1, which endTest relies on when it counts
        // entries to rebuild the group index.
        boolean isQuestionAllTheSame = QuestionUtil.isQuestionAllTheSame(questions);
        Map<Integer, List<LessonQuestion>> map = new LinkedHashMap<>();
        // When QuestionUtil reports all questions alike, there is one group: key 0 holds every
        // question and a child index selects the question. Otherwise question i sits alone under
        // key i with child 0.
        if (isQuestionAllTheSame) {
            map.put(0, questions);
        } else {
            for (int i = 0; i < questions.size(); i++) {
                List<LessonQuestion> group = new ArrayList<>();
                group.add(questions.get(i));
                map.put(i, group);
            }
        }
        return map;
    }

    /**
     * 开启定时器
     */
    private void startCounterDown() {
        // Cancels any previous timer first, so a restarted session never has two timers sending
        // tick messages.
        cancelCounterDown();
        starttime = System.currentTimeMillis();
        countDownTimer = new CountDownTimer(ALL_TIME, INTERNAL_GAP) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Elapsed time comes from the wall clock rather than from millisUntilFinished, so
                // getDuration reports milliseconds since start, refreshed about once per second.
                duration = System.currentTimeMillis() - starttime;
                eventHandler.sendEmptyMessage(1);
            }

            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();
    }

    //对外api
    //==========================================================

    /**
     * 开启测试
     *
     * @param file      课件文件对象
     * @param questions 题目列表
     * @param members   班级成员列表
     */
    public void startTesting(LessonFile file, List<LessonQuestion> questions, List<TeachClazzMember> members) {
        // The fields must be assigned before resetTestInfo, because transformListToMap reads
        // this.questions.
        this.questions = questions;
        this.members = members;

        resetTestInfo(file);
        startCounterDown();
    }

    /**
     * 结束测试
     *
     * @param clazzid 班级id
     * @return 返回离线试卷id
     */
    public long endTest(int clazzid) {
        // The end time is captured before the timer is cancelled. The paper and every record share
        // this start and end pair.
        long endtime = System.currentTimeMillis();
        cancelCounterDown();
        //生成试卷数据
        TestPaper paper = new TestPaper();
        paper.setStarttime(TimeUtils.getStringByFormat(starttime, TimeUtils.dateFormatYMDHMS));
        paper.setEndtime(TimeUtils.getStringByFormat(endtime, TimeUtils.dateFormatYMDHMS));
        paper.setQuestions(getQuestionIds());
        paper.setTitle(String.format(BaseApplication.context().getString(R.string.testing_paper_title), TimeUtils.getStringByFormat(starttime, TimeUtils.dateFormatYMDHMSprit), getAllQuestionCount()));
        // Expected total answers is members × questions. For example, 30 members and 5 questions
        // give 150.
        paper.setAllnum(getMemberCount() * getQuestionCount());//标准答案数量
        paper.setAnswernum(getAnswerNum());
        paper.setCorrectnum(getCorrectNum());
        paper.setClsid(clazzid);
        paper.setOwnerid(BaseApplication.getLoginUserBean().getUserid());
        paper.setSyncstate("0");
        paper.setUuid(UUID.randomUUID().toString());
        paper.setPapertype("04");//离线试卷
        paper.setTtid(testInfo.ttid);
        paper.setLpid(testInfo.lpid);
        paper.setLpfileid(testInfo.lpfileid);

        //将生成的试卷数据保存
        TestPaperDaoHelper.getInstance().addData(paper);
        Log.i(TAG, "生成试卷记录成功");

        //获取paperid
        Long paperid = TestPaperDaoHelper.getInstance().queryLastInsertId();


        //生成答题数据

        List<TestRecord> records = new ArrayList<>();//record列表

        Map<Long, List<TestAnswer>> testRecordAnswersMap = new HashMap<>();//答案和record的map

        // The counter i mirrors the map keys only because transformListToMap inserts keys 0, 1, 2
        // and so on in order, so i matches the indices used in the cache keys.
        int i = -1;
        for (Map.Entry<Integer, List<LessonQuestion>> entry : questionsMap.entrySet()
                ) {
            i++;
            List<LessonQuestion> questionList = entry.getValue();
            if (questionList == null || questionList.size() == 0) {
                continue;
            }
            for (int j = 0; j < questionList.size(); j++) {
                TestRecord record = new TestRecord();
                record.setPaperid(paperid);
                record.setAllnum(getMemberCount());//标准答案数量=学生数量
                record.setAnswernum(getAnswerNumByIndex(i, j));
                record.setClsid(clazzid);
                record.setCorrectnum(getCorrectNumByIndex(i, j));
                record.setQuestid(Integer.valueOf(questionList.get(j).getTlid()));
                record.setStarttime(TimeUtils.getStringByFormat(starttime, TimeUtils.dateFormatYMDHMS));
                record.setEndtime(TimeUtils.getStringByFormat(endtime, TimeUtils.dateFormatYMDHMS));
                record.setOwnerid(BaseApplication.getLoginUserBean().getUserid());
                record.setSyncstate("0");
                record.setUuid(UUID.randomUUID().toString());
                record.setPapertype("04");//离线试卷
                record.setTtid(testInfo.ttid);
                record.setLpid(testInfo.lpid);
                record.setLpfileid(testInfo.lpfileid);
                //将生成的答题数据保存
                TestRecordDaoHelper.getInstance().addData(record);
                records.add(record);

                //获取recordid
                Long recordid = TestRecordDaoHelper.getInstance().queryLastInsertId();
                Log.i(TAG, "生成" + questionList.get(j).getTlid() + "答题记录成功");
                //生成每个学生答案
                List<TestAnswer> list = new ArrayList<>();
                // Every member gets one row per question, including members who never answered, so
                // the rows per record equal getMemberCount.
                for (int k = 0; k < members.size(); k++) {
                    TeachClazzMember member = members.get(k);
                    TestAnswer answer = new TestAnswer();
                    answer.setRecordid(recordid);
                    answer.setPaperid(paperid);
                    answer.setUsername(member.getUsername());
                    answer.setUserid(member.getUserid());
                    answer.setQuestid(Integer.valueOf(questionList.get(j).getTlid()));
                    answer.setPapertype("04");//离线试卷
                    answer.setTtid(testInfo.ttid);
                    answer.setLpid(testInfo.lpid);
                    answer.setLpfileid(testInfo.lpfileid);

                    // A member with no card id, or with no cached answer for this question, is
                    // saved as not submitted with an empty answer and an empty create time.
                    if (!TextUtils.isEmpty(member.getCardid())) {
                        AnswerBean answerBean = getAnswerBeanByCardIdAndKey(i, j, member.getCardid());
                        if (answerBean != null) {
                            String[] answers = answerBean.getAnswers();
                            StringBuilder stringBuilder = new StringBuilder();
                            // Joins the answers with commas and no trailing comma. For example,
                            // {"A","C"} becomes "A,C".
                            for (int l = 0; l < answers.length; l++) {
                                if (l == answers.length - 1) {
                                    stringBuilder.append(answers[l]);
                                } else {
                                    stringBuilder.append(answers[l] + ",");
                                }

                            }
                            answer.setAnswer(stringBuilder.toString());
                            answer.setCreatetime(answerBean.getCreatetime());
                            answer.setStatus("10");//已提交
                        } else {
                            answer.setAnswer("");
                            answer.setCreatetime("");
                            answer.setStatus("01");//未提交
                        }

                    } else {
                        answer.setAnswer("");
                        answer.setCreatetime("");
                        answer.setStatus("01");//未提交
                    }

                    //将生成的答案数据保存
                    TestAnswerDaoHelper.getInstance().addData(answer);
                    list.add(answer);

                }
                testRecordAnswersMap.put(recordid, list);
                Log.i(TAG, "生成学生答题记录成功");
            }

        }

        return paperid;
    }

    /**
     * 获取总的答案数量
     *
     * @return 答案数量
     */
    public int getAnswerNum() {
        // Sums getAnswerNumByIndex over every cached question. The result is the number of
        // distinct (question, card) submissions, not the number of raw messages.
        if (mCacheAnswers == null || mCacheAnswers.size() == 0) {
            return 0;
        }
        int num = 0;

        for (String key : mCacheAnswers.keySet()
                ) {
            String[] strings = key.split("-");
            int indexp = Integer.parseInt(strings[0]);
            int indexChild = Integer.parseInt(strings[1]);
            num += getAnswerNumByIndex(indexp, indexChild);
        }
        Log.i(TAG, "getAnswerNum=" + num);
        return num;
    }

    /**
     * Keeps its last value after endTest, since only timer ticks update it.
     */
    public long getDuration() {
        return duration;
    }

    /**
     * 得到班级成员人数
     *
     * @return 人数
     */
    public int getMemberCount() {
        // Throws before startTesting, because members is still null then.
        return members.size();
    }

    /**
     * 获得题目数量
     */
    public int getQuestionCount() {
        return questions.size();
    }

    /**
     * 接收答案
     *
     * @param answerStr 答案字符串
     * @return 是否保存成功
     */
    public boolean receiveAnswer(String answerStr) {
        // The expected payload is a JSON object with string "cardid", int "bignum" (group index),
        // int "smallnum" (child index) and array "answer". A missing or mistyped field throws
        // JSONException, which is caught below and returns false.
        Log.i(TAG, answerStr);
        try {
            JSONObject object = new JSONObject(answerStr);
            String cardid = object.getString("cardid");
            int bignum = object.getInt("bignum");
            int smallnum = object.getInt("smallnum");
            JSONArray json = object.getJSONArray("answer");
            String[] answer = new String[json.length()];
            if (json == null || json.length() == 0) {
                Log.i(TAG, "answer为空");
                return false;
            }
            LessonQuestion question = null;
            //校验存在性——是否有效
            if (bignum < 0 || bignum >= questions.size() || questions.get(bignum) == null) {
                Log.i(TAG, "bignum对应的题目列表不存在");
                return false;
            }
            List<LessonQuestion> questionGroup = questionsMap == null ? null : questionsMap.get(bignum);
            if (questionGroup == null || smallnum < 0 || smallnum >= questionGroup.size()) {
                Log.i(TAG, "smallnum对应的题目不存在");
                return false;
            }
            question = questionGroup.get(smallnum);
            if (question == null) {
                Log.i(TAG, "question为空");
                return false;
            }
            // Only card ids belonging to a current class member are accepted, so stray submissions
            // never enter the cache.
            if (!findMemberByCardId(cardid)) {
                Log.i(TAG, "findMemberByCardId为空");
                return false;
            }
            //将json里的内容一一转换到数组里，校验答案合法性--是否是对错的异常答案
            for (int i = 0; i < json.length(); i++) {
                answer[i] = json.getString(i);
            }
            // An invalid answer shows a toast to the teacher, while the other rejections here only
            // log.
            if (!checkAnswerValid(question, answer)) {
                Log.i(TAG, "提交的答案不合法");
                BaseApplication.showToast(String.format(BaseApplication.context().getString(R.string.submit_answer_invalid),"",""));
                return false;
            }
            //过滤选择的答案，不超出选择题选项范围
            String[] answers = Utils.filterAnswer(answer, Integer.valueOf(question.getChoiceoptionnum()));
            if (answers == null) {
                return false;
            }
            //整理答案数据
            Map<String, AnswerBean> answerBeanHashMap = mCacheAnswers.get(getCacheKey(bignum, smallnum));
            if (answerBeanHashMap == null) {
                answerBeanHashMap = new HashMap<>();
                mCacheAnswers.put(getCacheKey(bignum, smallnum), answerBeanHashMap);
            }
            answerBeanHashMap = mCacheAnswers.get(getCacheKey(bignum, smallnum));
            //卡号是答案map的key，用于重复提交覆盖答案
            if (answerBeanHashMap.get(cardid) == null) {
                answerBeanHashMap.put(cardid, new AnswerBean());
            }
            AnswerBean answerBean = answerBeanHashMap.get(cardid);
            answerBean.setAnswers(answers);
            answerBean.setCardid(cardid);
            answerBean.setIsright(Utils.compareArray(answers, QuestionUtil.transformCorrect(question).split(",")));
            answerBean.setCreatetime(TimeUtils.getStringByFormat(System.currentTimeMillis(), TimeUtils.dateFormatYMDHMS));
            answerBean.setQuestid(question.getTlid());

            // Stores the number of distinct cards that answered this question on the question
            // object itself, then notifies listeners through message 2.
            question.setAnswernum(answerBeanHashMap.size());//设置总的答案数量
            eventHandler.sendEmptyMessage(2);//通知刷新
            Log.i(TAG, "处理答案成功");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    //内部数据bean
    //==========================================================

    class TestInfo {
        /**
         * The three ids are copied from the lesson plan and the file in resetTestInfo, then
         * stamped on the paper, every record and every answer in endTest.
         */
        String ttid;//任务id
        String lpid;//备课计划id
        String lpfileid;//课程文件id
    }
}
