/*
 * Runs one paper test for a class: it hosts two child fragments, a grid of all questions and a
 * pager for one question, and drives a bottom bar with a start/stop switch, an elapsed-time
 * display and an answer-count label. The switch state is the shared status: 0 not started, 1
 * answering, 2 ended. receiveAnswer passes answers to TestingPaperHelper only in state 1, and the
 * label and options views read the same state. setParams must supply the question list before the
 * view is created, because onViewCreated hands it to the helper and both children read it back
 * through getParams. Ending the test saves the result through the helper, reports it on a
 * background thread, and opens the paper's record.
 */
package com.lordanor.wkb.offline.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.db.dao.TestAnswerDaoHelper;
import com.lordanor.wkb.db.dao.TestPaperDaoHelper;
import com.lordanor.wkb.interaction.ClassroomInteraction;
import com.lordanor.wkb.looper.LooperThread;
import com.lordanor.wkb.offline.dialog.NoCardNoticeDialog;
import com.lordanor.wkb.offline.entity.StartExamParams;
import com.lordanor.wkb.offline.helper.TestingPaperHelper;
import com.lordanor.wkb.offline.utils.ParamsUtil;
import com.lordanor.wkb.offline.utils.RaceUtil;
import com.lordanor.wkb.offline.utils.TimeUtils;
import com.lordanor.wkb.offline.view.OptionsView;
import com.lordanor.wkb.offline.view.TestSwitchButton;
import com.lordanor.wkb.offline.view.TimingView;
import com.lordanor.wkb.view.FontSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestingPaperFragment extends TestFragment {
    private static final int TYPE_ALL = 0;
    private static final int TYPE_SINGLE = 1;
    private static final String TAG = "TestingPaperFragment";
    /**
     * Tick interval of the timer in milliseconds, so the shown elapsed time refreshes once a
     * second.
     */
    private static final int INTERNAL_GAP = 1000;
    /**
     * Timer length of 10 × 60 × 60 × 1000 = 36,000,000 ms, ten hours; the timer is used only to
     * count up elapsed time.
     */
    private static final int ALL_TIME = 10 * 60 * 60 * 1000;

    private CountDownTimer countDownTimer;
    private TestingPaperHelper testingPaperHelper;
    /** 左侧显示 */
    private OptionsView options;
    /** 右侧显示 */
    private FontSize fontsize;
    private TestSwitchButton test_switch;
    private TimingView timing;
    private TextView tv_answer_num;
    /**
     * Which child the bottom bar is set up for, TYPE_ALL or TYPE_SINGLE; it starts at 0, which is
     * TYPE_ALL, matching the grid shown first in onViewCreated.
     */
    private int curType;
    private TestingPaperRecordAllQuestFragment testingPaperRecordAllQuestFragment;
    private TestingPaperRecordSingleQuestFragment testingPaperRecordSingleQuestFragment;
    /** 部分试题展示功能需要传入试题的下标 */
    private int index = 0;
    /** 测试开始结束时间 */
    private long starttime, endtime;

    /**
     * Question list shared with both children; its positions are the zero-based indexes used by
     * the grid, showSingle and the pager.
     */
    private List<TeachQuestion> questions;

    public static TestingPaperFragment newInstance() {
        TestingPaperFragment fragment = new TestingPaperFragment();
        return fragment;
    }

    /**
     * Order matters: views are looked up first, initHelper needs the list from setParams, and both
     * children must exist before the grid is shown. checkHasCard then either sends the start
     * message or shows the no-card notice. The font control starts at 12 and forwards every change
     * to the single-question child, which passes it to all its pages.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        initTitleBar();
        initHelper();
        initFragment();
        showFragment(testingPaperRecordAllQuestFragment);
        checkHasCard();
        //默认字体设置为12号
        fontsize.setSize(12);
        fontsize.setOnChangeListener(new FontSize.OnChangeListener() {
            @Override
            public void onChange(int size) {
                testingPaperRecordSingleQuestFragment.setFontSize(size);
            }
        });
    }

    private void initTitleBar() {
    }

    private void initHelper() {
        testingPaperHelper = new TestingPaperHelper(test.getClsid(), questions);
    }

    private void initFragment() {
        testingPaperRecordAllQuestFragment = TestingPaperRecordAllQuestFragment.newInstance();
        testingPaperRecordSingleQuestFragment = TestingPaperRecordSingleQuestFragment.newInstance();
    }

    private void findView(View view) {
        options = (OptionsView) view.findViewById(R.id.options);
        fontsize = (FontSize) view.findViewById(R.id.fontsize);
        test_switch = (TestSwitchButton) view.findViewById(R.id.test_switch);
        timing = (TimingView) view.findViewById(R.id.timing);
        tv_answer_num = (TextView) view.findViewById(R.id.tv_answer_num);
        // State 0 means no test has started, so a tap shows the no-card notice instead; state 1
        // means answering, so a tap ends the test. Other states do nothing here.
        test_switch.setOnStateClickListener(new TestSwitchButton.OnStateClickListener() {
            @Override
            public void onClick(View view, int state) {
                switch (state) {
                    case 0:
                        // 刚进页面，没用红白绿卡
                        new NoCardNoticeDialog(getActivity(), getString(R.string.testing_no_card)).show();
                        break;
                    case 1:
                        endPaperTest();
                        break;
                }
            }
        });
    }

    /** 判断是否有卡，有卡才能点开始答题 */
    private void checkHasCard() {
        // Card ids registered for this class; one or more lets the start message go out, while
        // null or none leads to the notice.
        String[] cardids = TeachClazzMemberDaoHelper.getInstance().queryCardId(test.getClsid());
        if (cardids != null && cardids.length != 0) {
            sendStartMsg();
        } else {
            // 是否连接设备需要判断，否则如果失去和红白绿卡的连接，结束测试提示拔掉卡时，会跑到这里提示未检测到卡
            if (test.isConnected()) {
                showNoCardDialog();
            }
        }
    }

    /**
     * Shows the notice and puts the switch back to state 0, not started.
     */
    public void showNoCardDialog() {
        new NoCardNoticeDialog(getActivity(), getString(R.string.testing_no_card)).show();
        test_switch.switchState(0);
    }

    /**
     * Grid mode: only the switch is visible; the font size and options controls are hidden.
     */
    private void showAllQuestBottomBarStyle() {
        curType = TYPE_ALL;
        test_switch.setVisibility(View.VISIBLE);
        fontsize.setVisibility(View.INVISIBLE);
        options.setVisibility(View.INVISIBLE);
        updateAllAnswerNum();
    }

    /**
     * Single-question mode: the switch is hidden, the font size is reset to 12, and the options
     * are filled for the question being shown.
     */
    private void showSingleQuestBottomBarStyle() {
        curType = TYPE_SINGLE;
        test_switch.setVisibility(View.INVISIBLE);

        fontsize.setVisibility(View.VISIBLE);
        fontsize.setSize(12);

        options.setVisibility(View.VISIBLE);
        updateOptions();
        updateSingleAnswerNum();
    }

    /**
     * Always consumes back. In single mode the bar style change is posted to the main handler and
     * the pager child is removed; in grid mode the grid child decides, asking for confirmation
     * while answering.
     */
    @Override
    public boolean interceptBack() {
        if (curType == TYPE_SINGLE) {
            test.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    showAllQuestBottomBarStyle();
                }
            });
            removeFragment();
        } else {
            testingPaperRecordAllQuestFragment.back();
        }
        return true;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_testing_paper, null);
    }

    public int getClsid() {
        return test.getClsid();
    }

    public List<TeachQuestion> getParams() {
        return questions;
    }

    public void setParams(List<TeachQuestion> questions) {
        this.questions = questions;
    }

    public int getIndex() {
        return index;
    }

    /**
     * True only when the switch exists and is in state 1, answering.
     */
    public boolean isTesting() {
        if (test_switch != null) {
            if (test_switch.getCurState() == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 进入单个试题
     * @param index ：即第几道题，从0开始排序
     */
    public void showSingle(int index) {
        // The index is stored before the pager is shown, because the pager reads it when it builds
        // its pages to pick the first one.
        this.index = index;
        showFragment(testingPaperRecordSingleQuestFragment);
        showSingleQuestBottomBarStyle();
    }

    /**
     * 启动计时器
     */
    public void startCounterDown() {
        //如果已经开始则需要结束计时
        cancelCount();
        //初始化开始时间
        starttime = System.currentTimeMillis();
        // Ticks every INTERNAL_GAP ms. With 35,910,000 ms left, ALL_TIME - millisUntilFinished gives 90,000 ms
        // elapsed. onFinish does nothing, so after ten hours the shown time stops advancing.
        countDownTimer = new CountDownTimer(ALL_TIME, INTERNAL_GAP) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateTime(TimeUtils.formatTime(ALL_TIME - millisUntilFinished));
            }

            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();

        updatePaperTitle();
    }

    /**
     * Sets the grid's title to the start time plus the test label, but only while the grid child
     * is visible and resumed, so its views exist; it must run after starttime is assigned.
     */
    private void updatePaperTitle() {
        //答题
        if (testingPaperRecordAllQuestFragment != null && testingPaperRecordAllQuestFragment.isVisible()) {
            if (testingPaperRecordAllQuestFragment.isResumed()) {
                testingPaperRecordAllQuestFragment.updateTitle(TimeUtils.getStringByFormat(starttime, TimeUtils.dateFormatYMDHM) + " " + getString(R.string.test));
            }
        }
    }

    /**
     * Does nothing when no timer has been made yet.
     */
    private void cancelCount() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * 更新计时
     */
    private void updateTime(String content) {
        // timing is null before findView runs.
        if (timing == null) {
            return;
        }
        timing.updateTime(content);
    }

    /**
     * 开始答题
     */
    public void startTesting() {
        // The switch goes to state 1 before the label update, which reads that state to show the
        // answering text.
        startCounterDown();
        test_switch.switchState(1);
        updateAllAnswerNum();
    }

    /**
     * 所有试题页面：更新答题数量
     */
    public void updateAllAnswerNum() {
        if (tv_answer_num == null) {
            return;
        }
        if (test_switch == null) {
            return;
        }
        // State 1 shows the answering text; any other state clears the label.
        if (test_switch.getCurState() == 1) {
            //答题中
            tv_answer_num.setText(getString(R.string.test_testing));
        } else {
            tv_answer_num.setText("");
        }
    }

    /**
     * 单度试题页面：更新答题数量
     */
    public void updateSingleAnswerNum() {
        if (tv_answer_num == null) {
            return;
        }

        if (testingPaperRecordSingleQuestFragment == null) {
            return;
        }

        if (test_switch == null) {
            return;
        }

        // Any state but 2, ended, adds the answering text as a prefix. For example, if the helper
        // returns 4 for the current page and 10 in all, the label is that prefix, then "(4/10",
        // the assigned text and ")".
        String testing = "";
        if (test_switch.getCurState() != 2) {
            testing = getString(R.string.test_testing);
        }
        tv_answer_num.setText(testing + "(" + testingPaperHelper.getNumByBigNum(testingPaperRecordSingleQuestFragment.getCurrentIndex()) + "/" + testingPaperHelper.getAllNum() +
                              getString(R.string.test_has_assign) + ")");
    }

    public void updateAnswerNum() {
        // Both modes refresh the grid's counts, since the grid stays under the pager; only the
        // label update differs by mode.
        if (curType == TYPE_ALL) {
            //所有试题页面
            testingPaperRecordAllQuestFragment.updateAnswerNum();
            updateAllAnswerNum();
        } else {
            //单个试题页面
            testingPaperRecordAllQuestFragment.updateAnswerNum();
            updateSingleAnswerNum();
        }
    }

    public void updateOptions() {
        // 判空
        if (options == null) {
            return;
        }
        if (testingPaperRecordSingleQuestFragment == null) {
            return;
        }
        if (test_switch == null) {
            return;
        }
        // After the end, in state 2, the current pager page's option count is shown with its
        // correct answers, split on commas, so a value with one comma marks two answers. Otherwise
        // only the option count is shown, for the question at index. Both are posted to the
        // options view so they run from its message queue.
        if (test_switch.getCurState() == 2) {
            // 结束答题，需要显示正确答案
            options.post(new Runnable() {
                @Override
                public void run() {
                    TeachQuestion teachQuestion = questions.get(testingPaperRecordSingleQuestFragment.getCurrentIndex());
                    options.setOptions(teachQuestion.getOptionnum(), false);
                    options.setRightAnswer(teachQuestion.getCorrect().split(","));
                }
            });
        } else {
            options.post(new Runnable() {
                @Override
                public void run() {
                    options.setOptions(questions.get(index).getOptionnum(), false);
                }
            });
        }
    }

    public void receiveAnswer(String msg) {
        // 老师没开始答题的时候不接受消息
        switch (test_switch.getCurState()) {
            case 0:
                // 未开始
                Log.i(TAG, "答题未开始");
                break;
            case 1:
                // 答题中
                if (testingPaperHelper.handleAnswerJson(msg)) {
                    updateAnswerNum();
                }
                break;
            case 2:
                // 已结束
                Log.i(TAG, "答题已结束");
                break;
        }

    }

    /**
     * Order: refresh the counts, send the stop message, stop the timer, then fix endtime and show
     * the final elapsed time, endtime minus starttime. The helper saves the result and returns the
     * paper id; -1 stops here, with nothing reported or opened.
     */
    private void endPaperTest() {

        updateAnswerNum();
        //发送结束答题的Json
        sendEndMsg();
        cancelCount();

        //结束答题
        endtime = System.currentTimeMillis();
        updateTime(TimeUtils.formatTime(endtime - starttime));
        final long paperid = testingPaperHelper.endTest(test.getClsid(), starttime, endtime);
        if (paperid != -1) {
            //发送统计结果
            LooperThread looperThread = new LooperThread(new Runnable() {
                @Override
                public void run() {
                    String queryQuestionid = TestPaperDaoHelper.getInstance().queryPaperQuestionId(paperid);
                    List<Integer> useridList = TestAnswerDaoHelper.getInstance().queryUserIdListByPaperId(paperid, "02");
                    ClassroomInteraction.endQuestionAnswer(ClassroomInteraction.parseIntegerList(queryQuestionid.split(",")), useridList);
                }
            });
            looperThread.start();

            // Tells the host that this paper has ended, then opens its record.
            test.endPaperTest(paperid);
            toPaperAnswerDetail();
        }
    }

    /**
     * 结束答题，跳转到试卷答题详情
     */
    private void toPaperAnswerDetail() {
        // Each guard returns without navigating; a helper paper id of -1 means no paper was saved.
        if (test == null) {
            return;
        }
        if (testingPaperHelper == null) {
            return;
        }
        if (testingPaperHelper.getPaperid() == -1) {
            return;
        }
        test.showTestedPaperRecord(testingPaperHelper.getPaperid());
    }

    private void sendEndMsg() {
        RaceUtil.getInstance().send(ParamsUtil.getStopRaceJson());
    }

    public void sendStartMsg() {
        // Does nothing unless the host exists, is connected, and its device check has passed.
        if (test == null) {
            return;
        }
        if (!test.isConnected() || !test.isDeviceChecked()) {
            return;
        }

        Log.i(TAG, "sendStartMsg");
        // 先结束上一次的抢答
        sendEndMsg();
        // Only a paper with one or more questions sends a start message, with one item per
        // question carrying count 1 and that question's type. With null or empty lists, only the
        // stop message goes out.
        if (questions != null && questions.size() > 0) {
            List<StartExamParams.ExamItem> list = new ArrayList<>();
            for (int i = 0; i < questions.size(); i++) {
                StartExamParams.ExamItem examItem = new StartExamParams.ExamItem();
                examItem.setCount(1);
                examItem.setType(questions.get(i).getType());
                list.add(examItem);
            }
            RaceUtil.getInstance().send(ParamsUtil.getStartExamJson(list));
        }
    }

    private Map<Integer, List<TeachQuestion>> transformListToMap() {
        Map<Integer, List<TeachQuestion>> maps = new HashMap<>();
        for (int i = 0; i < questions.size(); i++) {
            List<TeachQuestion> list = new ArrayList<>();
            list.add(questions.get(i));
            maps.put(i, list);
        }
        return maps;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelCount();
    }
}
