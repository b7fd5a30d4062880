/*
 * Collects and classifies students' answers to one in-class quiz question and uploads a summary
 * when the quiz ends. Question types are the codes "01" single choice, "02" multiple choice, "03"
 * subjective and "04" true/false. initParams sets the question and its correct answers, chooses
 * the member list and builds answerList, a list of buckets whose layout depends on the type.
 * handleTestAnswer drops each submission into its buckets until endTest marks the quiz over, adds
 * an empty record to the last bucket for each member who did not answer and, when needSync is set,
 * posts the summary through syncDataToServer. A single shared instance holds this state across
 * callers, so initParams must run before any answer is handled.
 */
package com.lordanor.wkb.live.helper;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.live.bean.LiveClazz;
import com.lordanor.wkb.live.bean.LiveCustomMsg;
import com.lordanor.wkb.live.bean.LivingTestSyncDetail;
import com.lordanor.wkb.live.bean.MessageData;
import com.lordanor.wkb.live.bean.RtcMember;
import com.lordanor.wkb.live.utils.LiveUtils;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.offline.utils.TimeUtils;

import app.config.RequestSender;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class LivingTestHelper {
    private static final String TAG = "LivingTestHelper";
    //问题类型字段
    private String questType;
    //编号
    private String liveid;
    //正确答案
    private List<String> correct;
    //判断答案
    private String judgeanswer;
    //答案列表 0->全对	1+ 每个错误的选项作为统计环标志位
    private List<List<MessageData>> answerList;
    //开始时间
    private long startTime;
    //结束时间
    private long endTime;
    //选择题选项数量
    private int optioncount;
    //所有成员列表
    private List<RtcMember> members;
    //已经完成答题的用户列表
    private List<String> answeredUserList = new ArrayList<>();
    /**
     * After the first load from a class list, later initParams calls reuse the same members unless
     * isFreshData is set.
     */
    private boolean memberInit = false;
    /**
     * Once endTest sets this, handleTestAnswer ignores submissions until initParams resets it.
     */
    private boolean testEnd = false;
    private boolean needSync = true;



    private LivingTestHelper() {
        members = new ArrayList<>();
    }

    //获取单选题错误选项对应的统计列表下标
    private int getIndexByOption(String option) {
        int index = 0;
        for (int i = 0; i < optioncount; i++) {
            char o = (char) (i + 'A');
            Log.i(TAG, "o=" + o + "correct=" + correct.get(0).charAt(0) + "option=" + option);
            if (o == correct.get(0).charAt(0)) {
                continue;
            }
            index++;
            if (o == option.charAt(0)) {
                break;
            }
        }
        return index;
    }

    public final static LivingTestHelper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * A submission is correct when it has the same number of entries as correct and every entry
     * appears in it, so order does not matter: [C, A] matches [A, C].
     */
    private boolean isChooseRight(List<String> answer) {
        if (correct.size() == answer.size()) {
            for (int i = 0; i < answer.size(); i++) {
                if (!correct.contains(answer.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    private boolean isJudgeRight(String ans) {
        return judgeanswer.equals(ans);
    }


    /**
     * The empty records that endTest adds have no creation time, so they count as not submitted.
     */
    private boolean submited(MessageData data) {
        return !TextUtils.isEmpty(data.getCreatetime());
    }

    private void syncDataToServer() {
        LivingTestSyncDetail detail = new LivingTestSyncDetail();
        List<LivingTestSyncDetail.AnswerBean> answer = new ArrayList<>();
        // A wrong multiple-choice answer is added to several buckets as the same object, so this
        // identity map makes sure each record is sent only once.
        IdentityHashMap<MessageData, Boolean> sent = new IdentityHashMap<>();
        for (int i = 0; i < answerList.size(); i++) {
            List<MessageData> answerInner = answerList.get(i);
            for (int j = 0; j < answerInner.size(); j++) {
                MessageData data = answerInner.get(j);
                if (sent.put(data, Boolean.TRUE) != null) {
                    continue;
                }
                LivingTestSyncDetail.AnswerBean bean = new LivingTestSyncDetail.AnswerBean();
                bean.setAnswer(data.getAnswer());
                bean.setCreatetime(data.getCreatetime());
                // "10" marks a real submission and "01" marks a member who did not answer.
                bean.setStatus(submited(data) ?
                        "10" :
                        "01");
                // The user id must be numeric, or Integer.valueOf throws NumberFormatException;
                // the same applies to liveid below.
                bean.setUserid(Integer.valueOf(data.getUserid()));
                bean.setUsername(data.getUsername());
                if ("03".equals(data.getQuestiontype())) {
                    LivingTestSyncDetail.AnswerImage image = new LivingTestSyncDetail.AnswerImage();
                    image.setFileid(data.getFileid());
                    image.setHeight(data.getHeight());
                    image.setWidth(data.getWidth());
                    image.setUrl(data.getImgurl());
                    bean.setImage(image);
                }
                answer.add(bean);
            }
        }
        detail.setAnswer(answer);
        List<String> correctAnswers = correct;
        // For a true/false question the correct answer is sent as a one-item list holding
        // judgeanswer.
        if ("04".equals(questType)) {
            correctAnswers = new ArrayList<>();
            correctAnswers.add(judgeanswer);
        }
        detail.setCorrectanswer(correctAnswers);
        // The correct count is the size of bucket 0; for a subjective question that bucket holds
        // every submission.
        detail.setCorrectnum(answerList.get(0).size());
        detail.setStarttime(TimeUtils.getStringByFormat(startTime, TimeUtils.dateFormatYMDHMS));
        detail.setEndtime(TimeUtils.getStringByFormat(endTime, TimeUtils.dateFormatYMDHMS));
        detail.setLiveid(Integer.valueOf(liveid));
        detail.setStudentnum(members.size());
        detail.setSubmitnum(answeredUserList.size());
        detail.setType(questType);
        detail.setUuid(UUID.randomUUID().toString());
        String json = new Gson().toJson(detail);
        Log.i(TAG, json);
        // The server response is only logged, and onError does nothing, so a failed upload is not
        // retried.
        RequestSender.send(BaseApplication.context(), AppContext.getToken(), json, new ResponseHandler(true).setResultListener(new ResponseHandler.ResultListener() {
            @Override
            public void onResult(JSONObject response) {
                Log.i(TAG, "" + response.toString());
            }

            @Override
            public void onResult(String response) {
                Log.i(TAG, "" + response);
            }

            @Override
            public void onError() {

            }
        }));
    }

    /**
     * Empties the outer bucket list and the answered ids but keeps the question parameters and the
     * members; initParams calls it and then builds new buckets.
     */
    public void clear() {
        if (answerList != null) {
            answerList.clear();
        }
        if (answeredUserList != null) {
            answeredUserList.clear();
        }
    }

    public void destroy() {
        clear();
    }

    /**
     * Members whose ids are not in answeredUserList get an empty record (with user id and name
     * only) in the last bucket, so the summary covers everyone in the class.
     */
    public void endTest() {
        testEnd = true;
        endTime = System.currentTimeMillis();
        for (int i = 0; i < members.size(); i++) {
            RtcMember member = members.get(i);
            if (!answeredUserList.contains(member.getUserid())) {
                MessageData data = new MessageData();
                data.setUserid("" + member.getUserid());
                data.setUsername(member.getUsername());
                answerList.get(answerList.size() - 1).add(data);
            }
        }
        if (needSync) {
            syncDataToServer();
        }
    }

    public int getAllCount() {
        return members.size();
    }

    public List<List<MessageData>> getAnswerList() {
        // Copies both the outer list and each bucket, so callers may change the lists without
        // touching this state; the MessageData objects themselves are shared.
        List<List<MessageData>> newAnswerList = new ArrayList<>(answerList.size());
        for (int i = 0; i < answerList.size(); i++) {
            List<MessageData> newL = new ArrayList<>();
            newL.addAll(answerList.get(i));
            newAnswerList.add(newL);
        }
        return newAnswerList;
    }

    public List<String> getCorrect() {
        return correct;
    }

    public String getJudgeanswer() {
        return judgeanswer;
    }

    public int getOptioncount() {
        return optioncount;
    }

    public String getQuestType() {
        return questType;
    }

    /**
     * Builds the "starttest" message from the current question; the exclusion strategy from
     * MessageData controls which fields are serialized.
     */
    public String getStartJson() {
        LiveCustomMsg msg = new LiveCustomMsg();
        msg.setAction("starttest");
        MessageData data = new MessageData();
        data.setQuestiontype(questType);
        data.setCorrect(correct);
        data.setOptionnum(optioncount);
        data.setJudgeanswer(judgeanswer);
        msg.setData(data);
        return new GsonBuilder()
                .setExclusionStrategies(MessageData.getStartTestExclusionStrategy())
                .create()
                .toJson(msg);
    }

    public int getSubmitCount() {
        return answeredUserList.size();
    }

    public String getSubmitRate() {
        // The result is truncated to a whole percent: 7 answers out of 30 members gives 70000/30 =
        // 2333, then 2333/100 = 23, shown as "23%". An empty member list gives "0%", and
        // NumberFormat uses the default locale.
        int rate = members.isEmpty() ? 0 : answeredUserList.size() * 10000 / members.size() / 100;
        return NumberFormat.getInstance().format(rate) + "%";
    }

    /**
     * A submission is dropped if the quiz has ended, its type is missing or its type differs from
     * the current question. Otherwise the user is marked as answered before the answer is
     * classified, so a current type outside the four codes is counted as answered but placed in no
     * bucket.
     */
    public void handleTestAnswer(MessageData data) {
        Log.i(TAG, new Gson().toJson(data));
        if (testEnd) {
            return;
        }
        String questiontype = data.getQuestiontype();
        if (TextUtils.isEmpty(questiontype)) {
            Log.i(TAG, "questiontype null");
            return;
        }
        if (!questType.equals(questiontype)) {
            Log.i(TAG, "submit questiontype is not match");
            return;
        }
        //添加到已提交列表
        answeredUserList.add(data.getUserid());
        int index = -1;
        switch (questiontype) {
            case "01":
                //单选题
                index = 0;
                break;
            case "04":
                //判断题
                index = 2;
                break;
            case "02":
                //多选题
                index = 1;
                break;
            case "03":
                //主观简答类型
                index = 3;
                break;
        }
        switch (index) {
            case 0:
                List<String> answer = data.getAnswer();
                if (isChooseRight(answer)) {
                    index = 0;
                    Log.i(TAG, "TYPE_SINGLE " + " isChooseRight");
                } else {
                    // A wrong single-choice answer goes to the bucket of its first chosen letter,
                    // as worked out by getIndexByOption.
                    index = getIndexByOption((answer.get(0)));
                    Log.i(TAG, "TYPE_SINGLE " + "index = " + index);
                }
                answerList.get(index).add(data);
                break;
            case 1:
                List<String> mutilAnswer = data.getAnswer();
                Log.i(TAG, "mutilAnswer=" + new Gson().toJson(mutilAnswer));
                if (isChooseRight(mutilAnswer)) {
                    Log.i(TAG, "TYPE_MUTIL " + " isChooseRight");
                    answerList.get(0).add(data);
                } else {
                    Log.i(TAG, "TYPE_MUTIL " + " isChooseWrong");
                    // A wrong answer is added to the bucket of every letter it contains, where
                    // bucket t stands for letter t-1. For example, with correct [A, C], the answer
                    // [A, B] goes into bucket 1 (A) and bucket 2 (B).
                    for (int t = 1; t < answerList.size(); t++) {
                        char o = (char) (t - 1 + 'A');
                        Log.i(TAG, "o=" + o);
                        if (mutilAnswer.contains(o + "")) {
                            answerList.get(t).add(data);
                        }
                    }
                }
                break;
            case 2:
                // Right answers go to bucket 0 and wrong ones to bucket 1.
                if (isJudgeRight(data.getJudgeanswer())) {
                    Log.i(TAG, "TYPE_JUDGE " + " isJudgeRight");
                    answerList.get(0).add(data);
                } else {
                    Log.i(TAG, "TYPE_JUDGE " + " isJudgeWrong");
                    answerList.get(1).add(data);
                }
                break;
            case 3:
                Log.i(TAG, "TYPE_ESSAY");
                answerList.get(0).add(data);
                break;
        }
    }

    /**
     * Resets the quiz state for a new question: it clears the old buckets, then creates addCount
     * empty ones. An explicit members list, used for backfilled data, always replaces the current
     * one; otherwise the list is rebuilt from classs only on the first call or when isFreshData is
     * set.
     */
    public void initParams(String questType,
                           int optioncount,
                           List<String> correct,
                           String judgeanswer,
                           List<LiveClazz> classs,
                           List<RtcMember> members,
                           String liveid, boolean isFreshData, boolean needSync) {
        Log.i(TAG, "questType=" + questType + "optioncount=" + optioncount + "correct=" + correct + "judgeanswer=" + judgeanswer);
        this.questType = questType;
        this.optioncount = optioncount;
        this.correct = correct;
        this.judgeanswer = judgeanswer;
        this.liveid = liveid;
        this.needSync = needSync;
        testEnd = false;
        clear();
        int index = -1;
        switch (questType) {
            case "01":
                //单选题
                index = 0;
                break;
            case "04":
                //判断题
                index = 2;
                break;
            case "02":
                //多选题
                index = 1;
                break;
            case "03":
                //主观简答类型
                index = 3;
                break;
        }
        // This stays at optioncount when the type matches none of the four codes.
        int addCount = optioncount;
        switch (index) {
            case 0:
                //单选题 	答案列表 0->正确 之后每个错误的选项作为一个统计环
                addCount = optioncount + 1;
                break;
            case 1:
                //多选题 	答案列表 0->所有选项都正确 之后每个选项作为一个统计环
                addCount = optioncount + 2;
                break;
            case 2:
                //判断题	答案列表 0->对了 1->错了
                addCount = optioncount + 1;
                break;
            case 3:
                //主观简答类型
                addCount = optioncount + 2;
                break;
        }

        //新建答案分类列表
        answerList = new ArrayList<>(addCount);
        for (int i = 0; i < addCount; i++) {
            List<MessageData> datas = new ArrayList<>();
            answerList.add(datas);
        }
        //合并课堂所有成员列表
        if (members != null) {
            //如果是补录的数据
            this.members = members;
        } else if (!memberInit || isFreshData) {
            this.members = LiveUtils.sortAndFilterMembers(classs);
            memberInit = true;
        }
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * The instance is created when getInstance first loads this holder class, and the JVM's class
     * initialization makes that creation thread-safe.
     */
    private static class Holder {
        private final static LivingTestHelper INSTANCE = new LivingTestHelper();
    }
}
