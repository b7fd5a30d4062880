/*
 * Keeps one shared instance that owns four test helpers, one per question type. Each call goes
 * either to the helper picked by type or to the one last started. init builds the helper map for a
 * class after tearing down any earlier set. The per-type methods edit question lists before a
 * start, and sendStartMsgByType both starts a test and makes its helper the current one. Until a
 * start has happened, methods that act on the current helper do nothing or return 0, null or -2.
 * connect passes RaceUtil connection and message events on to every registered listener.
 */
package com.lordanor.wkb.offline.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.remote.ScreenShareManager;
import com.lordanor.wkb.offline.utils.ParamsUtil;
import com.lordanor.wkb.offline.utils.RaceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description： 随堂测试控制者，负责根据测试类型创建数据，发送指令，保存考试数据
 */
public class ImmTestHelperManager {

    /**
     * Type codes used as keys of the helper map and passed to each helper's init; getHelperByType
     * finds nothing for any other value.
     */
    public static final int TYPE_SINGLE_CHOOSE = 0;
    public static final int TYPE_MUTIL_CHOOSE = 1;
    public static final int TYPE_JUDGE = 2;
    public static final int TYPE_MIX = 3;
    private static final String TAG = "Optimized1HelperManager";
    /**
     * Filled by init with one helper per type code and set to null by destroy, so per-type calls
     * do nothing before init and after destroy.
     */
    private Map<Integer, ImmTestOptimized1Helper> immTestOptimized1HelperMap;

    /**
     * Class id handed to every helper that init builds.
     */
    private int clsid;
    /**
     * Helper of the last test started; sendStartMsgByType is the only place that assigns it a
     * helper, and destroy resets it to null.
     */
    private ImmTestOptimized1Helper curTestHelper;
    /**
     * Both addMessageListener and connect append here without checking for duplicates, so a
     * listener added twice is notified twice. removeMessageListener empties one slot; destroy,
     * and therefore init, empties this list.
     */
    List<RaceUtil.MessageListener> listeners = new ArrayList<>();
    /**
     * Set by destroy and cleared again at the end of init, so it reads true only after a plain
     * destroy call.
     */
    private boolean destoryed;

    /**
     * 判断是否当前助手存在
     * 切换过不同类型的测试包后一定要给curTestHelper赋值
     *
     * @return true:存在 false:不存在
     */
    private boolean checkCurHelper() {
        return curTestHelper != null;
    }

    @Nullable
    private ImmTestOptimized1Helper getHelperByType(int type) {
        // Null before the first init and after destroy; a type outside the four codes also yields
        // null from the map lookup.
        if (immTestOptimized1HelperMap == null) {
            return null;
        }
        ImmTestOptimized1Helper immTestOptimized1Helper = immTestOptimized1HelperMap.get(type);
        if (immTestOptimized1Helper == null) {
            return null;
        }
        return immTestOptimized1Helper;
    }

    @NonNull
    private ImmTestOptimized1Helper getImmTestOptimized1Helper(int optionNum, int type) {
        // Each helper starts with its class id, default option count and type, and its own init
        // creates one blank question.
        ImmTestOptimized1Helper immTestOptimized1Helper = new ImmTestOptimized1Helper();
        immTestOptimized1Helper.init(clsid, optionNum, type);
        return immTestOptimized1Helper;
    }

    /**
     * The holder class creates the single instance when getInstance first loads it.
     */
    public static final ImmTestHelperManager getInstance() {
        return ImmTestOptimized1Holder.INSTANCE;
    }

    private void iniMixHelper() {
        // Mixed tests default to 4 options per new question, like single and multiple choice,
        // while the judge type gets 2.
        immTestOptimized1HelperMap.put(TYPE_MIX, getImmTestOptimized1Helper(4, TYPE_MIX));
    }

    private void initJudgeHelper() {
        immTestOptimized1HelperMap.put(TYPE_JUDGE, getImmTestOptimized1Helper(2, TYPE_JUDGE));
    }

    private void initMutilHelper() {
        immTestOptimized1HelperMap.put(TYPE_MUTIL_CHOOSE, getImmTestOptimized1Helper(4, TYPE_MUTIL_CHOOSE));
    }

    private void initSingleHelper() {
        immTestOptimized1HelperMap.put(TYPE_SINGLE_CHOOSE, getImmTestOptimized1Helper(4, TYPE_SINGLE_CHOOSE));
    }

    private void notifyConnected(boolean connected) {
        // Null slots left by removeMessageListener are skipped, and the size is re-read on each
        // pass, so a listener added during notification is also called in the same pass.
        if (listeners != null && listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                RaceUtil.MessageListener listener = listeners.get(i);
                if (listener != null) {
                    listener.onConnected(connected);
                }
            }
        }
    }

    private void notifyMessageReceive(String message) {
        if (listeners != null && listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                RaceUtil.MessageListener listener = listeners.get(i);
                if (listener != null) {
                    listener.onReceived(message);
                }
            }
        }
    }

    /**
     * 添加消息监听者
     *
     * @param listener
     */
    public void addMessageListener(RaceUtil.MessageListener listener) {
        listeners.add(listener);
    }

    /**
     * 移除消息监听者
     * The slot is emptied rather than removed, so a listener that removes itself while being
     * notified neither shifts nor skips the listeners after it.
     *
     * @param listener
     */
    public void removeMessageListener(RaceUtil.MessageListener listener) {
        // indexOf matches by equals and finds only the first slot, so a listener added twice keeps
        // its second registration.
        int index = listeners.indexOf(listener);
        if (index >= 0) {
            listeners.set(index, null);
        }
    }

    /**
     * 按类型添加新题
     *
     * @param type
     */
    public void addNewQuestionsByType(int type) {
        // An unknown type or a manager with no helper map makes this do nothing.
        ImmTestOptimized1Helper immTestOptimized1Helper = getHelperByType(type);
        if (immTestOptimized1Helper == null) {
            return;
        }
        immTestOptimized1Helper.addNewQuestion();
    }

    /**
     * 所有题的答案是否设置好了
     *
     * @return
     */
    public int allQuestHasCorrect() {
        // With no started test this returns -2, the same value the helper returns when every
        // question has an answer.
        if (!checkCurHelper()) {
            return -2;
        }
        return curTestHelper.allQuestHasCorrect();
    }

    /**
     * 清空通过考试类型获取的测试包
     *
     * @param type
     */
    public void clearAllByType(int type) {
        ImmTestOptimized1Helper immTestOptimized1Helper = getHelperByType(type);
        if (immTestOptimized1Helper == null) {
            return;
        }
        immTestOptimized1Helper.clearAll();
    }

    /**
     * 清空创建的所有试题
     */
    public void clearQuestions() {
        if (!checkCurHelper()) {
            return;
        }
        curTestHelper.clearQuestions();
    }

    /**
     * 建立连接
     */
    public void connect(RaceUtil.MessageListener messageListener) {
        // The listener is added before RaceUtil's listener is replaced, so it receives the
        // connection result.
        listeners.add(messageListener);
        // The forwarding listener relays to every entry in listeners, including those added
        // through addMessageListener.
        RaceUtil.getInstance().setMessageListener(new RaceUtil.MessageListener() {
            @Override
            public void onConnected(boolean connected) {
                Log.i(TAG, "onConnected");
                notifyConnected(connected);
            }

            @Override
            public void onReceived(String message) {
                notifyMessageReceive(message);
            }
        });
        // The connection uses the session key held by ScreenShareManager.
        RaceUtil.getInstance().connect(ScreenShareManager.getInstance().getSessionKey());
    }

    /**
     * 销毁所有
     */
    public void destroy() {
        destoryed = true;
        // With no helper map this returns before the listeners are cleared and before
        // curTestHelper is reset.
        if (immTestOptimized1HelperMap == null) {
            return;
        }
        for (Map.Entry<Integer, ImmTestOptimized1Helper> entry : immTestOptimized1HelperMap.entrySet()) {
            ImmTestOptimized1Helper value = entry.getValue();
            if (value != null) {
                // Each helper sends a stop message, disconnects RaceUtil, and then destroys its
                // paper data and clears its questions.
                value.destroyRecordAndDisConnect();
            }
        }
        if (listeners != null) {
            listeners.clear();
        }
        immTestOptimized1HelperMap.clear();
        immTestOptimized1HelperMap = null;
        curTestHelper = null;
    }

    /**
     * 结束随堂测试
     */
    public void endPaperTest(ImmTestOptimized1Helper.DbOperationCallBack dbOperationCallBack) {
        if (!checkCurHelper()) {
            return;
        }
        curTestHelper.endPaperTest(dbOperationCallBack);
    }

    /**
     * 获取创建的试题总数量
     *
     * @return
     */
    public int getAllNum() {
        if (!checkCurHelper()) {
            return 0;
        }
        return curTestHelper.getAllNum();
    }

    /**
     * 获取当前答案数量
     *
     * @return
     */
    public int getAnswerNum() {
        if (!checkCurHelper()) {
            return 0;
        }
        return curTestHelper.getAnswerNum();
    }

    /**
     * 获取创建的的题目
     *
     * @return
     */
    public List<TeachQuestion> getCreateQuestions() {
        // Null here means no test has been started, whereas getQuestionsByType returns null only
        // for an unknown type or a missing map.
        if (!checkCurHelper()) {
            return null;
        }
        return curTestHelper.getQuestions();
    }

    public long getPaperId() {
        if (!checkCurHelper()) {
            return 0;
        }
        return curTestHelper.getPaperId();
    }

    public int getQuestionCount() {
        if (!checkCurHelper()) {
            return 0;
        }
        return curTestHelper.getQuestionCount();
    }

    /**
     * 按类型获取随堂测数据
     *
     * @param type
     * @return
     */
    public List<TeachQuestion> getQuestionsByType(int type) {
        ImmTestOptimized1Helper immTestOptimized1Helper = getHelperByType(type);
        if (immTestOptimized1Helper == null) {
            return null;
        }
        return immTestOptimized1Helper.getQuestions();
    }

    public long getStarttime() {
        if (!checkCurHelper()) {
            return 0;
        }
        return curTestHelper.getStarttime();
    }

    public Map<Integer, List<TeachQuestion>> getTeaQuestionMap() {
        if (!checkCurHelper()) {
            return null;
        }
        return curTestHelper.getTeaQuestionMap();
    }

    /**
     * 处理答案包
     *
     * @param data
     */
    public void handlePaperAnswer(String data) {
        if (!checkCurHelper()) {
            return;
        }
        curTestHelper.handlePaperAnswer(data);
    }

    /**
     * 初始化
     */
    public void init(int clsid) {
        // clsid is stored first because the helper builders below read it. destroy runs before the
        // new map is made, so the old helpers send their stop message and disconnect before being
        // replaced.
        this.clsid = clsid;
        destroy();
        destoryed = false;
        immTestOptimized1HelperMap = new HashMap<>();
        initSingleHelper();
        initMutilHelper();
        initJudgeHelper();
        iniMixHelper();
    }

    public boolean isDestoryed() {
        return destoryed;
    }

    /**
     * 按类型去除
     *
     * @param type
     */
    public void removeQuestionsByType(int type) {
        ImmTestOptimized1Helper immTestOptimized1Helper = getHelperByType(type);
        if (immTestOptimized1Helper == null) {
            return;
        }
        immTestOptimized1Helper.removeQuestion();
    }

    /**
     * 发送结束指令
     */
    public void sendEndMsg() {
        // Sends the stop message straight through RaceUtil, whether or not any helper exists.
        RaceUtil.getInstance().send(ParamsUtil.getStopRaceJson());
    }

    /**
     * 发送开始指令
     */
    public void sendStartMsgByType(int type) {
        ImmTestOptimized1Helper immTestOptimized1Helper = getHelperByType(type);
        if (immTestOptimized1Helper == null) {
            return;
        }
        // The started helper becomes current, which enables every method guarded by
        // checkCurHelper.
        curTestHelper = immTestOptimized1Helper;
        immTestOptimized1Helper.sendStartMsg();
    }

    /**
     * 设置本堂到考试结束时间
     */
    public void setEndTime(long timeMillis) {
        if (!checkCurHelper()) {
            return;
        }
        // The stored end time is later passed to the paper's endTest when endPaperTest runs.
        curTestHelper.setEndtime(timeMillis);
    }

    /**
     * 设置本堂开始考试时间
     */
    public void setStarttime(long starttime) {
        if (!checkCurHelper()) {
            return;
        }
        curTestHelper.setStarttime(starttime);
    }

    private static class ImmTestOptimized1Holder {
        private static final ImmTestHelperManager INSTANCE = new ImmTestHelperManager();
    }
}
