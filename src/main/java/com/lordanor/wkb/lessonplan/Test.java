/*
 * Runs a classroom test through the RaceUtil answer-device connection and shows the elapsed time
 * and submission rate. start registers with TestHolder and connects. onConnected sends a device
 * check with the class's card ids, and a successful check reply triggers sendStartMsg. A
 * successful startexam or starttest reply switches the TestView button and starts TestHolder with
 * the loaded questions. Answers are forwarded to TestHolder, and stop saves results, sends the
 * stop command, disconnects and clears teststatus so a new test can start.
 */
package com.lordanor.wkb.lessonplan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.LessonFile;
import com.lordanor.wkb.db.bean.LessonQuestion;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.remote.ScreenShareManager;
import com.lordanor.wkb.offline.dialog.NoCardNoticeDialog;
import com.lordanor.wkb.offline.dialog.NoticeDialog;
import com.lordanor.wkb.offline.entity.StartExamParams;
import com.lordanor.wkb.offline.utils.OfflineUtil;
import com.lordanor.wkb.offline.utils.ParamsUtil;
import com.lordanor.wkb.offline.utils.RaceUtil;
import com.lordanor.wkb.offline.utils.TimeUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考试相关的消息处理类
 */
public class Test extends LinearLayout implements RaceUtil.MessageListener {

    private TextView tv_time; // 显示时间
    private TextView tv_submit_rate; // 提交率
    private TextView tv_submit_detail; // 提交详情

    private Context context;
    private boolean teststatus; // 考试开始停止按钮状态：true停止态，false开始态

    private List<LessonQuestion> questions; // 题目类表
    private List<TeachClazzMember> members; // 班级所有成员
    private LessonFile lessonFile; // 题目所在的文件，包含了guid、fileid
    private int clsid; // 班级ID

    private boolean isConnected = false; // 是否已连接
    private boolean isDeviceChecked = false; // 是否设备检查完成
    private boolean isCheckedNoDevice = false; // 是否设备检查的时候没有设备
    private TestView testView; // start stop 按钮

    /**
     * 考试中监听
     */
    private TestHolder.TestingListener testingListener = new TestHolder.TestingListener() {
        @Override
        public void onAnswer() {
            updateSubmitRate();
        }

        @Override
        public void onTimer() {
            tv_time.setText(TimeUtils.formatTime(TestHolder.getInstance().getDuration()));
        }
    };

    public Test(Context context) {
        this(context, null);
    }

    public Test(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The inflated layout is attached to this view, so the three text views are found
        // directly.
        LayoutInflater.from(context).inflate(R.layout.view_test, this, true);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_submit_rate = (TextView) findViewById(R.id.tv_submit_rate);
        tv_submit_detail = (TextView) findViewById(R.id.tv_submit_detail);
    }

    /**
     * 连接课堂习答器
     */
    private void connect() {
        String sessionkey = ScreenShareManager.getInstance().getSessionKey();
        // The listener is set before connect so the connection callback and all later messages
        // reach this view.
        RaceUtil.getInstance().setMessageListener(this);
        RaceUtil.getInstance().connect(sessionkey);
    }

    /**
     * Same mapping as QuestionUtil.convertType: "10" to "01", "20" to "02", anything else to "03".
     */
    private String convertType(String questionType) {
        switch (questionType) {
            case "10":
                return "01";
            case "20":
                return "02";
            default:
                return "03";
        }
    }

    /**
     * 通过IDs获取字符串
     *
     * @param id
     * @return
     */
    private String getString(int id) {
        return BaseApplication.resources().getString(id);
    }

    /**
     * Ends the test in TestHolder for the current class and returns the id it produces, which stop
     * hands back to its caller.
     */
    private long saveAnswerResult() {
        // 保存结果数据
        return TestHolder.getInstance().endTest(clsid);
    }

    private void sendEndMsg() {
        String startstring = ParamsUtil.getStopRaceJson();
        RaceUtil.getInstance().send(startstring);
    }

    /**
     * 发送考试开始
     */
    private void sendStartMsg() {
        // A stop message is sent first, then questions are loaded by the file's fileid and guid.
        // With none, no start message is sent and the test never begins.
        sendEndMsg(); // 重新发送一次停止

        // 获取题目列表
        questions = QuestionUtil.getVVTestQuestions(lessonFile.getFileid(), lessonFile.getGuid());
        if (questions == null || questions.size() <= 0) {
            return; // 没有题目，不发送开始消息
        }

        // 同一题型统一发送一条，数目等于题目数目；多种题型按照原始题目逐条组装
        boolean isSameType = QuestionUtil.isQuestionAllTheSame(questions);
        String cmdstring;

        List<StartExamParams.ExamItem> list = new ArrayList<>();
        // Example: three type "10" questions give one item with count 3 and type "01"; types 10,
        // 30, 10 give three items with count 1 and types "01", "03", "01".
        if (isSameType) {
            StartExamParams.ExamItem item = new StartExamParams.ExamItem();
            item.setCount(questions.size());
            item.setType(convertType(questions.get(0).getQuestiontype()));
            list.add(item);
        } else {
            for (int i = 0; i < questions.size(); i++) {
                StartExamParams.ExamItem item = new StartExamParams.ExamItem();
                item.setCount(1);
                item.setType(convertType(questions.get(i).getQuestiontype()));
                list.add(item);
            }
        }
        cmdstring = ParamsUtil.getStartExamJson(list);
        // The device's reply arrives in onReceived as startexam or starttest.
        RaceUtil.getInstance().send(cmdstring);
    }

    private void showNoCardDialog() {
        new NoCardNoticeDialog(context, getString(R.string.testing_no_card)).show();
        // Shown when the device check reply carries any state other than "1".
        isCheckedNoDevice = true;
    }

    /**
     * 更新提交率
     */
    private void updateSubmitRate() {
        if (tv_submit_rate != null) {
            int count = TestHolder.getInstance().getQuestionCount();
            int total = TestHolder.getInstance().getMemberCount();
            int submited = TestHolder.getInstance().getAnswerNum();

            String rate = "";
            // With at most one question the text is the number of submitters plus a unit string.
            // Otherwise it is answers over questions times members in integer math: 3 answers, 2
            // questions and 5 members give 30000 / 10 / 100 = 30%. Zero members show 0%.
            if (count <= 1) { // 只有一道题目的时候
                rate = submited + getContext().getString(R.string.unit_peron);
            } else {
                if (total != 0) {
                    rate = NumberFormat.getInstance().format(submited * 10000 / (count * total) / 100) + "%";
                } else {
                    rate = "0%";
                }
            }
            tv_submit_rate.setText(rate);
        }
    }

    @Override
    public void onConnected(boolean connected) {
        // On connect, the class's bound card ids (an empty array if none) go out in a checkdevice
        // request; on disconnect the device check flag is reset and a toast is shown.
        isConnected = connected;
        if (isConnected) {
            String[] cardArr = TeachClazzMemberDaoHelper.getInstance().queryCardId(clsid);
            if (cardArr == null) cardArr = new String[]{};
            String checkdeviceStr = ParamsUtil.getCheckdeviceJson(cardArr);
            RaceUtil.getInstance().send(checkdeviceStr);
        } else {
            isDeviceChecked = false;
            BaseApplication.showToast(getString(R.string.test_answer_engine_disconnect));
        }
    }

    @Override
    public void onReceived(String msg) {
        try {
            // Every message needs a string action and an object data; if either is missing, the
            // JSONException is caught and the message is dropped.
            JSONObject json = new JSONObject(msg);
            String action = json.getString("action");
            JSONObject data = json.getJSONObject("data");
            switch (action) {
                case "checkdevice":
                    // State "1" starts the test at once and then warns if the class has no bound
                    // card ids; any other state shows the no-card dialog.
                    if ("1".equals(data.getString("state"))) {
                        isDeviceChecked = true;
                        sendStartMsg(); // 连接成功后立即执行考试
                        // 没有绑定卡时提示绑定
                        String[] cardArr = TeachClazzMemberDaoHelper.getInstance().queryCardId(clsid);
                        if (cardArr == null || cardArr.length == 0) {
                            new NoticeDialog(context, getString(R.string.binding_cad_notice)).show();
                        }
                    } else {
                        isDeviceChecked = false;
                        showNoCardDialog();
                    }
                    break;
                case "startexam":
                    // The test starts only when the device confirms, questions were loaded and a
                    // TestView is set. The button then switches to stop and TestHolder records the
                    // file, questions and members.
                    if ("1".equals(data.getString("state")) && questions != null && testView != null) {
                        teststatus = true; // 已发起考试
                        testView.changeToStopState();
                        // 真正开始考试，保存考试得基本信息
                        TestHolder.getInstance().startTesting(lessonFile, questions, members);
                    } else { // 发起失败
                        String text = getString(R.string.test_no_starttest_response);
                        BaseApplication.showToast(text);
                    }
                    break;
                case "starttest":
                    // Handled exactly like startexam.
                    if ("1".equals(data.getString("state")) && questions != null && testView != null) {
                        teststatus = true; // 已发起考试
                        testView.changeToStopState();
                        // 真正开始考试，保存考试得基本信息
                        TestHolder.getInstance().startTesting(lessonFile, questions, members);
                    } else { // 发起失败
                        String text = getString(R.string.test_no_starttest_response);
                        BaseApplication.showToast(text);
                    }
                    break;
                case "answer":
                    // Both answer and examanswer pass the data object to TestHolder.receiveAnswer
                    // as a JSON string.
                    TestHolder.getInstance().receiveAnswer(data.toString());
                    break;
                case "examanswer":
                    TestHolder.getInstance().receiveAnswer(data.toString());
                    break;
                case "error":
                    // Only error code 1 shows a toast; other codes and unknown actions are
                    // ignored.
                    if (data.getInt("errorcode") == 1) {// 停止班级没有设备在线
                        String text = getString(R.string.device_disconnected);
                        BaseApplication.showToast(text);
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setTestView(TestView testView) {
        this.testView = testView;
    }

    /**
     * 指定班级发起考试
     *
     * @param lessonFile 文件信息，用来保存考试关联
     * @param members    考试班级成员
     */
    public void start(LessonFile lessonFile, List<TeachClazzMember> members) {
        // 判断是否已经发起的考试
        if (teststatus) return;
        // 重组、保存考试人信息,发送开始
        this.lessonFile = lessonFile;
        this.members = members;

        // The class id is read from OfflineUtil on each start and used both for card lookups and
        // for ending the test.
        clsid = OfflineUtil.getInstance().getClsid(); // 班级id从离线模式中获取

        // Start only registers the listener, resets the rate and connects; the test itself begins
        // later in onReceived. A second call is ignored only after a start reply has set
        // teststatus.
        TestHolder.getInstance().addListener(testingListener);
        tv_submit_rate.setText("0%");

        // 开始连接课堂模块，等待连接回调之后再处理考试相关业务流程
        connect();
    }

    /**
     * Results are saved before the stop command and disconnect. The listener is removed so later
     * timer or answer events no longer update this view, and teststatus is cleared so start can
     * run again.
     */
    public long stop() {
        // 先保存结果，再发送结束
        long testid = saveAnswerResult();

        TestHolder.getInstance().removeListener(testingListener);

        // 发送停止命令
        RaceUtil.getInstance().send(ParamsUtil.getStopRaceJson());
        // 断开连接
        RaceUtil.getInstance().disconnect();

        teststatus = false;

        return testid;
    }

}
