/*
 * Holds the question list for one test type and runs one test over RaceUtil. It builds the start
 * message, hands the questions to a TestingPaperOptimized1Helper, and saves the results at the
 * end. init must run first, because it creates the paper helper and one blank question. Questions
 * are then added or removed, and sendStartMsg sends a stop and then a start built from the list.
 * handlePaperAnswer passes answer data to the paper helper, and endPaperTest stores the questions
 * and ends the paper on a background thread. A same-type list of more than 60 questions is sent
 * and mapped as two groups.
 */
package com.lordanor.wkb.offline.helper;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.ImmTestQuestion;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.dao.ImmTestQuestionDaoHelper;
import com.lordanor.wkb.db.dao.TestAnswerDaoHelper;
import com.lordanor.wkb.interaction.ClassroomInteraction;
import com.lordanor.wkb.looper.LooperThread;
import com.lordanor.wkb.offline.entity.StartExamParams;
import com.lordanor.wkb.offline.utils.ParamsUtil;
import com.lordanor.wkb.offline.utils.RaceUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @description： 随堂测，优化
 */
public class ImmTestOptimized1Helper {

    /**
     * Largest group of same-type questions in one start item; a longer list is split into two
     * groups.
     */
    public static final int MAX_CHILD_QUESTIONS_COUNT = 60;
    private static final String TAG = "ImmTestOptimized1Helper";
    private int clsid;
    /**
     * Option count given to each question that createQuestion makes.
     */
    private int defaultOptionNum;
    private long endtime;
    private List<TeachQuestion> questions = new ArrayList<>();
    private long starttime;
    private TestingPaperOptimized1Helper testingPaperHelper;
    private int type;

    /**
     * One item of count 1 per question, each with that question's own type; for example, three
     * questions give three items.
     */
    private String getMixStartJson() {
        List<StartExamParams.ExamItem> items = new ArrayList<>();
        for (int i = 0; i < questions.size(); i++) {
            StartExamParams.ExamItem item = new StartExamParams.ExamItem();
            item.setCount(1);
            item.setType(questions.get(i).getType());
            items.add(item);
        }
        return ParamsUtil.getStartExamJson(items);
    }

    private String getNewQuestType() {
        // Mixed tests create new questions with the same code as single choice; an unknown type
        // yields an empty code.
        switch (type) {
            case ImmTestHelperManager.TYPE_MIX:
                return "01";
            case ImmTestHelperManager.TYPE_SINGLE_CHOOSE:
                return "01";
            case ImmTestHelperManager.TYPE_MUTIL_CHOOSE:
                return "02";
            case ImmTestHelperManager.TYPE_JUDGE:
                return "03";
        }
        return "";
    }

    /**
     * 获取正常的组装发送消息
     * 超过60就需要分包
     *
     * @return
     */
    private String getRealStartJson() {
        List<StartExamParams.ExamItem> items = new ArrayList<>();
        // For example, 45 questions give one item of count 45, while 75 give items of 60 and 15.
        // The type comes from the first question, so the list must not be empty; sendStartMsg
        // checks this before calling here.
        if (questions.size() <= MAX_CHILD_QUESTIONS_COUNT) {
            StartExamParams.ExamItem item = new StartExamParams.ExamItem();
            item.setCount(questions.size());
            item.setType(questions.get(0).getType());
            items.add(item);
        } else {
            StartExamParams.ExamItem item = new StartExamParams.ExamItem();
            item.setCount(MAX_CHILD_QUESTIONS_COUNT);
            item.setType(questions.get(0).getType());
            items.add(item);
            StartExamParams.ExamItem item1 = new StartExamParams.ExamItem();
            item1.setCount(questions.size() - MAX_CHILD_QUESTIONS_COUNT);
            item1.setType(questions.get(0).getType());
            items.add(item1);
        }
        return ParamsUtil.getStartExamJson(items);
    }

    private String getStartJson() {
        String startExamJson = "";
        switch (type) {
            case ImmTestHelperManager.TYPE_SINGLE_CHOOSE:
            case ImmTestHelperManager.TYPE_MUTIL_CHOOSE:
            case ImmTestHelperManager.TYPE_JUDGE:
                startExamJson = getRealStartJson();
                break;
            case ImmTestHelperManager.TYPE_MIX:
                startExamJson = getMixStartJson();
                break;
            default:
                return "";
        }
        Log.i(TAG, "startExamJson=" + startExamJson);
        return startExamJson;
    }

    /**
     * Copies the type, answer and option count and sets the owner to the logged-in user;
     * endPaperTest reads the stored id back afterward.
     */
    private ImmTestQuestion transform(TeachQuestion teachQuestion) {
        ImmTestQuestion testQuestion = new ImmTestQuestion();
        testQuestion.setType(teachQuestion.getType());
        testQuestion.setCorrect(teachQuestion.getCorrect());
        testQuestion.setOptionnum(teachQuestion.getOptionnum());
        testQuestion.setOwnerid(BaseApplication.getLoginUserBean().getUserid());
        return testQuestion;
    }

    private Map<Integer, List<TeachQuestion>> transformListToMap() {
        // LinkedHashMap keeps the keys in insertion order, from 0 upward.
        Map<Integer, List<TeachQuestion>> questionMap = new LinkedHashMap<>();
        switch (type) {
            case ImmTestHelperManager.TYPE_MIX:
                // Mixed tests put each question in its own group, keyed by its index.
                for (int i = 0; i < questions.size(); i++) {
                    List<TeachQuestion> list = new ArrayList<>();
                    list.add(questions.get(i));
                    questionMap.put(i, list);
                }
                break;
            case ImmTestHelperManager.TYPE_SINGLE_CHOOSE:
            case ImmTestHelperManager.TYPE_MUTIL_CHOOSE:
            case ImmTestHelperManager.TYPE_JUDGE:
                if (questions.size() <= MAX_CHILD_QUESTIONS_COUNT) {
                    // Up to 60 questions the map holds the list itself. Above that, both entries
                    // are subList views of it; for example, 75 questions give indexes 0..59 under
                    // key 0 and 60..74 under key 1.
                    questionMap.put(0, questions);
                } else {
                    questionMap.put(0, questions.subList(0, MAX_CHILD_QUESTIONS_COUNT));
                    questionMap.put(1, questions.subList(MAX_CHILD_QUESTIONS_COUNT, questions.size()));
                }
                break;
        }
        return questionMap;
    }

    /**
     * 添加新题目
     */
    public void addNewQuestion() {
        questions.add(createQuestion());
    }

    /**
     * 所有题的答案是否设置好了
     *
     * @return -1:未创建题目 非负整数：题目在list中的索引 -2：所有题目都设置过答案
     */
    public int allQuestHasCorrect() {
        if (questions == null || questions.size() == 0) {
            return -1;
        }
        for (int i = 0; i < questions.size(); i++) {
            if (TextUtils.isEmpty(questions.get(i).getCorrect())) {
                return i;
            }
        }
        return -2;
    }

    /**
     * 清除所有创建的试题
     */
    public void clearAll() {
        questions.clear();
    }

    /**
     * 清空试题
     */
    public void clearQuestions() {
        if (questions == null) {
            return;
        }
        questions.clear();
    }

    /**
     * 创建新的一道题
     *
     * @return
     */
    @NonNull
    public TeachQuestion createQuestion() {
        // New questions start with an empty answer, which allQuestHasCorrect reports as unset.
        TeachQuestion question = new TeachQuestion();
        question.setOptionnum(defaultOptionNum);
        question.setType(getNewQuestType());
        question.setCorrect("");
        return question;
    }

    /**
     * 销毁所有数据
     */
    public void destroyAllData() {
        if (testingPaperHelper != null) {
            testingPaperHelper.destroy();
        }
        clearQuestions();
    }

    /**
     * 销毁测试相关信息
     */
    public void destroyRecordAndDisConnect() {
        // The stop message and disconnect go first, then the paper data and questions are cleared.
        destroyRecordAndDisConnectExceptQuestions();
        destroyAllData();
    }

    /**
     * 销毁而测试相关信息除去试题本身
     */
    public void destroyRecordAndDisConnectExceptQuestions() {
        sendEndMsg();
        disConnect();
        if (testingPaperHelper != null) {
            testingPaperHelper.destroy();
        }
    }

    /**
     * 关闭长连接
     */
    public void disConnect() {
        RaceUtil.getInstance().disconnect();
    }

    /**
     * 关闭长连接
     */
    public void disconnect() {
        RaceUtil.getInstance().disconnect();
    }

    /**
     * 结束随堂测试
     */
    public void endPaperTest(final DbOperationCallBack dbOperationCallBack) {
        // Without init there is no paper to end, and the callback is never invoked.
        if (testingPaperHelper == null) {
            return;
        }
        // Database work runs off the calling thread, so the callback also fires on this worker
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 存储题目并且回写ques_id到teachQuestion
                Map<Integer, List<TeachQuestion>> teachQuestionMap = testingPaperHelper.getTeaQuestionMap();
                // A missing map ends the thread early without calling the callback.
                if (teachQuestionMap == null) {
                    return;
                }
                List<TeachQuestion> teachQuestions = new ArrayList<>();
                // Groups are flattened into one list in the map's iteration order.
                for (Map.Entry<Integer, List<TeachQuestion>> entry : teachQuestionMap.entrySet()) {
                    teachQuestions.addAll(entry.getValue());
                }
                if (teachQuestions.size() > 0) {
                    for (int i = 0; i < teachQuestions.size(); i++) {
                        TeachQuestion teachQuestion = teachQuestions.get(i);
                        ImmTestQuestionDaoHelper.getInstance().addData(transform(teachQuestion));
                        // Each question gets its id from the last insert id, read right after its
                        // own insert.
                        teachQuestion.setQuestid(ImmTestQuestionDaoHelper.getInstance().queryLastInsertId() + "");
                    }
                }
                // The paper is closed with the stored class id, the start and end times, and paper
                // type code "01".
                testingPaperHelper.endTest(clsid, starttime, endtime, "01");
                if (dbOperationCallBack != null) {
                    dbOperationCallBack.onOperationFinish();
                }
                // After the callback, the user ids found for this paper id and type "01" are sent
                // through ClassroomInteraction on a LooperThread.
                new LooperThread(new Runnable() {
                    @Override
                    public void run() {
                        ClassroomInteraction.endInstantTest(TestAnswerDaoHelper.getInstance().queryUserIdListByPaperId(getPaperId(), "01"));
                    }
                }).start();
            }
        }).start();
    }

    /**
     * 获取创建的试题总数量
     *
     * @return
     */
    public int getAllNum() {
        if (testingPaperHelper == null) {
            return 0;
        }
        return testingPaperHelper.getAllNum();
    }

    /**
     * 获取当前答案数量
     *
     * @return
     */
    public int getAnswerNum() {
        if (testingPaperHelper == null) {
            return 0;
        }
        return testingPaperHelper.getAnswerNum();
    }

    public long getEndtime() {
        return endtime;
    }

    /**
     * 每一堂测试题目总数量
     * 超过一定数量发送两个Test包
     * 总数量 / 分包数量
     *
     * @param nunPerOne
     * @return
     */
    public int getNumByBigNum(int allNum, int nunPerOne) {
        if (testingPaperHelper == null) {
            return 0;
        }
        return testingPaperHelper.getNumByBigNum(allNum, nunPerOne);
    }

    /**
     * 获取当次考试PaperId
     *
     * @return
     */
    public long getPaperId() {
        if (testingPaperHelper == null) {
            return 0;
        }
        return testingPaperHelper.getPaperid();
    }

    public int getQuestionCount() {
        return questions == null ? 0 : questions.size();
    }

    public List<TeachQuestion> getQuestions() {
        return questions;
    }

    public long getStarttime() {
        return starttime;
    }

    /**
     * 随堂测数据
     *
     * @return
     */
    public Map<Integer, List<TeachQuestion>> getTeaQuestionMap() {
        return testingPaperHelper.getTeaQuestionMap();
    }

    /**
     * 处理答案包
     *
     * @param data
     */
    public void handlePaperAnswer(String data) {
        if (testingPaperHelper == null) {
            return;
        }
        testingPaperHelper.handleAnswerJson(data);
    }

    /**
     * 每次创建或者重新设置都要初始化
     */
    public void init(int clsid, int defaultOptionNum, int type) {
        // 存储关联变量
        this.clsid = clsid;
        this.defaultOptionNum = defaultOptionNum;
        this.type = type;
        // 清空先前记录
        destroyAllData();
        // 创建考试
        testingPaperHelper = new TestingPaperOptimized1Helper(clsid);
        // 默认创建一道新题
        questions.add(createQuestion());
    }

    /**
     * Drops the last question; the list must hold at least one question, or remove throws
     * IndexOutOfBoundsException.
     */
    public void removeQuestion() {
        questions.remove(questions.size() - 1);
    }

    /**
     * 发送结束考试消息
     */
    public void sendEndMsg() {
        RaceUtil.getInstance().send(ParamsUtil.getStopRaceJson());
    }

    /**
     * 发送开始指令
     */
    public void sendStartMsg() {
        Log.i(TAG, "sendStartMsg");
        // A stop goes out before anything else, so even an empty list ends any running test.
        sendEndMsg();
        if (questions == null || questions.size() <= 0) {
            return;
        }
        // The question map is handed to the paper helper before the start message is sent.
        testingPaperHelper.setTeachQuestionMap(transformListToMap());
        RaceUtil.getInstance().send(getStartJson());
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    /**
     * Called from endPaperTest's worker thread once the questions are stored and the paper is
     * ended.
     */
    public interface DbOperationCallBack {
        void onOperationFinish();
    }
}
