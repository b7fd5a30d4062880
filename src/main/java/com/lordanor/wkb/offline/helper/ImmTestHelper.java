/*
 * Singleton that runs an instant classroom test. It holds an editable list of TeachQuestion, a
 * TestingPaperHelper built on that list in init, and listeners that receive messages from
 * RaceUtil. Paper-related calls return early or yield 0 until init has created the paper helper.
 * connect opens the message channel, and sendStartMsg announces the questions. handlePaperAnswer
 * passes incoming answers to the paper helper. endPaperTest saves the questions and ends the test
 * on a background thread. The destroy methods send a stop message, disconnect and clear listeners;
 * destroyRecordAndDisConnect also clears the questions.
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
import com.lordanor.wkb.remote.ScreenShareManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImmTestHelper {
    /**
     * Called on endPaperTest's background thread once the test has been ended, not on the caller's
     * thread.
     */
    public interface DbOperationCallBack{
        void onOperationFinish();
    }

    private static final String TAG = "ImmTestHelper";
    /**
     * This list instance is handed to TestingPaperHelper in init, and clearQuestions empties it in
     * place rather than replacing it.
     */
    private List<TeachQuestion> questions = new ArrayList<>();

    private TestingPaperHelper testingPaperHelper;
    private int clsid;
    /**
     * Set by callers through the setters and passed to endTest when the paper is ended.
     */
    private long starttime;
    private long endtime;

    public static final ImmTestHelper getInstance() {
        return ImmTestHelperHolder.INSTANCE;
    }

    /**
     * The instance is created when getInstance first loads this holder class.
     */
    private static class ImmTestHelperHolder {
        private static final ImmTestHelper INSTANCE = new ImmTestHelper();
    }

    /**
     * Entries may be null after removeMessageListener; both notify loops skip null entries.
     */
    List<RaceUtil.MessageListener> listeners = new ArrayList<>();

    public void addMessageListener(RaceUtil.MessageListener listener) {
        listeners.add(listener);
    }

    /**
     * The slot is emptied rather than removed, so a listener that removes itself while being
     * notified neither shifts nor skips the listeners after it.
     */
    public void removeMessageListener(RaceUtil.MessageListener listener) {
        int index = listeners.indexOf(listener);
        if (index >= 0)
            listeners.set(index, null);
    }

    /**
     * Ignored before init has created the paper helper.
     */
    public void handlePaperAnswer(String answerJson) {
        if (testingPaperHelper == null)
            return;
        testingPaperHelper.handleAnswerJson(answerJson);
    }

    public void addNewQuestion() {
        TeachQuestion question = createQuestion();
        questions.add(question);
    }

    // -1: no questions, -2: all have a correct answer, else index of the first without one
    public int allQuestHasCorrect(){
        // For example, correct values "A", "" and "B" return 1.
        if(questions == null || questions.size() == 0)
            return -1;
        for(int i = 0; i < questions.size(); i++){
            if(TextUtils.isEmpty(questions.get(i).getCorrect()))
                return i;
        }
        return -2;
    }

    public void clearQuestions() {
        if (questions != null)
            questions.clear();
    }

    /**
     * The listener is kept, and the single RaceUtil listener is replaced by one that forwards to
     * every kept listener. Listeners stay registered until removeMessageListener or a destroy
     * call clears them.
     */
    public void connect(RaceUtil.MessageListener listener) {
        listeners.add(listener);
        RaceUtil.getInstance().setMessageListener(new RaceUtil.MessageListener() {
            @Override
            public void onConnected(boolean connected) {
                Log.i(TAG, "onConnected");
                notifyConnected(connected);
            }

            @Override
            public void onReceived(String result) {
                notifyMessageReceive(result);
            }
        });
        // The channel is keyed by the current screen-share session key.
        RaceUtil.getInstance().connect(ScreenShareManager.getInstance().getSessionKey());

    }

    @NonNull
    public TeachQuestion createQuestion() {
        TeachQuestion question = new TeachQuestion();
        question.setOptionnum(4);
        question.setType("01");
        question.setCorrect("");
        return question;
    }

    /**
     * Sends no stop message and does not disconnect; the paper helper is destroyed but still
     * referenced.
     */
    public void destroyAllData() {
        if (listeners != null)
            listeners.clear();
        if (testingPaperHelper != null)
            testingPaperHelper.destroy();
        clearQuestions();
    }

    public void destroyRecordAndDisConnect() {
        // Stops and disconnects first, then destroyAllData also clears the question list.
        destroyRecordAndDisConnectExceptQuestions();
        destroyAllData();
    }

    public void destroyRecordAndDisConnectExceptQuestions() {
        // The stop message is sent before disconnecting so it still goes out over the open
        // channel.
        sendEndMsg();

        disConnect();

        if (listeners != null)
            listeners.clear();

        if (testingPaperHelper != null)
            testingPaperHelper.destroy();
    }

    public void disConnect() {
        RaceUtil.getInstance().disconnect();
    }

    public void disconnect() {
        RaceUtil.getInstance().disconnect();
    }

    /**
     * Before init this returns at once and the callback is never called.
     */
    public void endPaperTest(final DbOperationCallBack dbOperationCallBack) {
        if (testingPaperHelper == null)
            return;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(questions != null && questions.size() > 0){
                            for(int i = 0; i < questions.size(); i++){
                                TeachQuestion teachQuestion = questions.get(i);
                                ImmTestQuestionDaoHelper.getInstance().addData(transform(teachQuestion));
                                // Each question is saved first and then takes the last insert id
                                // as its questid, so ids exist before endTest runs.
                                teachQuestion.setQuestid(ImmTestQuestionDaoHelper.getInstance().queryLastInsertId() + "");
                            }
                        }

                        testingPaperHelper.endTest(clsid, starttime, endtime, "01");
                        if(dbOperationCallBack != null)
                            dbOperationCallBack.onOperationFinish();

                        // After the test is ended, the user ids that answered this paper with type
                        // "01" are read and sent an end notice on a separate LooperThread.
                        new LooperThread(new Runnable() {
                            @Override
                            public void run() {
                                List<Integer> list = TestAnswerDaoHelper.getInstance().queryUserIdListByPaperId(getPaperId(), "01");
                                ClassroomInteraction.endInstantTest(list);
                            }
                        }).start();
                    }
                }).start();

    }

    private ImmTestQuestion transform(TeachQuestion teachQuestion) {
        ImmTestQuestion immTestQuestion = new ImmTestQuestion();
        immTestQuestion.setType(teachQuestion.getType());
        immTestQuestion.setCorrect(teachQuestion.getCorrect());
        immTestQuestion.setOptionnum(teachQuestion.getOptionnum());
        // Each saved question is owned by the logged-in user.
        immTestQuestion.setOwnerid(BaseApplication.getLoginUserBean().getUserid());
        return immTestQuestion;
    }

    public int getAllNum() {
        return (testingPaperHelper == null ? 0 : testingPaperHelper.getAllNum());
    }

    public int getAnswerNum() {
        if (testingPaperHelper == null)
            return 0;
        return testingPaperHelper.getAnswerNum();
    }

    public long getEndtime() {
        return endtime;
    }

    /**
     * Delegates to the paper helper; 0 before init.
     */
    public int getNumByBigNum(int num) {
        return testingPaperHelper == null ? 0 : testingPaperHelper
                .getNumByBigNum(num);
    }

    public long getPaperId() {
        return (testingPaperHelper == null ? 0 : testingPaperHelper.getPaperid());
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

    public void init(int clsid) {
        this.clsid = clsid;
        // Clearing first destroys any previous paper helper and empties listeners and questions.
        // The new helper then gets the emptied list, which receives one default question.
        destroyAllData();
        testingPaperHelper = new TestingPaperHelper(clsid, questions);
        TeachQuestion firstQuestion = createQuestion();
        questions.add(firstQuestion);
    }

    private void notifyConnected(boolean connect) {
        if (listeners != null && listeners.size() > 0)
            for (int i = 0; i < listeners.size(); i++) {
                RaceUtil.MessageListener listener = listeners.get(i);
                if (listener != null)
                    listener.onConnected(connect);
            }
    }

    private void notifyMessageReceive(String result) {
        if (listeners != null && listeners.size() > 0)
            for (int i = 0; i < listeners.size(); i++) {
                RaceUtil.MessageListener listener = listeners.get(i);
                if (listener != null)
                    listener.onReceived(result);
            }
    }

    public void sendEndMsg() {
        RaceUtil.getInstance().send(ParamsUtil.getStopRaceJson());
    }

    public void sendStartMsg() {
        Log.i(TAG, "sendStartMsg");
        // A stop is always sent first so any running test ends; with no questions the method
        // returns after the stop.
        sendEndMsg();
        if (questions == null || !(questions.size() > 0))
            return;

        List<StartExamParams.ExamItem> testParamses = new ArrayList<>();

        for (int i = 0; i < questions.size(); i++) {
            StartExamParams.ExamItem testParams = new StartExamParams.ExamItem();
            // Each question becomes one exam item with count 1 and its own type; for example,
            // types "01", "02", "01" give three items.
            testParams.setCount(1);
            testParams.setType(questions.get(i).getType());
            testParamses.add(testParams);
        }

        String startExamJson = ParamsUtil.getStartExamJson(testParamses);
        Log.i(TAG, "startExamJson=" + startExamJson);
        RaceUtil.getInstance().send(startExamJson);
    }

    public void setEndtime(long end) {
        endtime = end;
    }

    public void setStarttime(long start) {
        starttime = start;
    }
}
