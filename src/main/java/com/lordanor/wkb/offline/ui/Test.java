/*
 * Hosts the test screens as a set of fragments and links them to a live answer connection for one
 * class. initView reads the launch intent, builds every fragment, shows the main fragment and, for
 * a type 1 or 2 launch, opens a paper-record detail or a test record straight away. initData then
 * registers a message listener on the RaceUtil singleton and connects to the server address.
 * Incoming JSON is routed by receiver to whichever testing fragment is involved, and the
 * connection and device-check flags it keeps are read back by the fragments through the overridden
 * getters.
 */
package com.lordanor.wkb.offline.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.offline.dialog.NoCardNoticeDialog;
import com.lordanor.wkb.offline.dialog.NoticeDialog;
import com.lordanor.wkb.offline.entity.TestQuestionCrop;
import com.lordanor.wkb.offline.fragment.TestAnswerDetailFragment;
import com.lordanor.wkb.offline.fragment.TestFragment;
import com.lordanor.wkb.offline.fragment.TestMainFragment;
import com.lordanor.wkb.offline.fragment.TestOnlineQuestionFragment;
import com.lordanor.wkb.offline.fragment.TestRecordQuestionFragment;
import com.lordanor.wkb.offline.fragment.TestSortFragment;
import com.lordanor.wkb.offline.fragment.TestedPaperQuestionDetailFragment;
import com.lordanor.wkb.offline.fragment.TestedPaperRecordFragment;
import com.lordanor.wkb.offline.fragment.TestingFragment;
import com.lordanor.wkb.offline.fragment.TestingPaperFragment;
import com.lordanor.wkb.offline.helper.TestPaperRecordHelper;
import com.lordanor.wkb.offline.utils.ParamsUtil;
import com.lordanor.wkb.offline.utils.RaceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import wkb.core2.export.Wkb;

/**
 * 测验首页
 */

public class Test extends BaseQuestLibrary {

    private TestAnswerDetailFragment testAnswerDetailFragment;
    private TestOnlineQuestionFragment testOnlineQuestionFragment;
    private TestingFragment testingFragment;
    private TestRecordQuestionFragment testRecordQuestionFragment;
    private TestMainFragment testMainFragment;
    private TestSortFragment testSortFragment;
    private TestingPaperFragment testingPaperFragment;
    private TestedPaperRecordFragment testedPaperRecordFragment;
    private TestedPaperQuestionDetailFragment testedPaperQuestionDetailFragment;
    private TestPaperRecordHelper testPaperRecordHelper;

    private String serverIp;
    /**
     * Class id from the intent, -1 when absent; a TestQuestionCrop from the launch list overrides
     * it.
     */
    private int clsid;
    /**
     * Question position inside the paper, used only for a type 1 launch to select and open that
     * question.
     */
    private int index;
    private long mPaperid;
    private long recordId;

    private List<TestRecord> mTestRecords;
    private List<TeachQuestion> mTeachQuestions;
    private static final String TAG = "Test";
    /**
     * Mirrors the latest onConnected result, so it turns false again after a failed or lost
     * connection.
     */
    private boolean isConnected = false;
    /**
     * Becomes true only on a checkdevice reply with state "1", and is cleared by a failed reply or
     * a failed connection.
     */
    private boolean isDeviceChecked = false;
    /**
     * Set only when this activity shows its own no-card dialog, because no testing fragment was on
     * screen; nothing here resets it.
     */
    private boolean isCheckedNoDevice = false;

    /**
     * Launch mode from the TestQuestionCrop: 1 reopens a tested paper at one question, 2 opens a
     * test record, and 0 (no list) opens the main screen only.
     */
    private int type;

    @Override
    protected int getLayoutId() {
        return R.layout.act_test;
    }

    @Override
    public void initView() {
        // The order matters: the helper must exist before getIntentData queries paper records, and
        // the fragments must be built after it because the main fragment's arguments depend on
        // type.
        initHelper();
        getIntentData();
        initFragemnt();
        showFragment(testMainFragment);

        if (type == 1) {
            // The record fragment is stacked without animation and given mode 1, then the question
            // detail for the saved index is pushed on top, so going back returns to the paper's
            // record list.
            testedPaperRecordFragment.setParams(mPaperid, 1);
            showFragmentNoAnim(testedPaperRecordFragment);
            testedPaperRecordFragment.showSingle(index);
            showTestedPaperQuestDetail(index, mPaperid, mTestRecords, mTeachQuestions);
        }
        if (type == 2) {
            //直接进入做题记录
            showTestRecordQuestion(recordId);
        }
        // The connection is started for every launch mode, after any direct navigation has been
        // set up.
        initData(serverIp, clsid);

    }

    private void getIntentData() {

        Intent intent = getIntent();
        serverIp = intent.getStringExtra("serverIp");
        clsid = intent.getIntExtra("clsid", -1);
        List<TestQuestionCrop> tList = (List<TestQuestionCrop>) intent.getSerializableExtra("tList");
        if (tList != null && tList.size() > 0) {
            // Wkb.getPageIndex() picks which entry of the list this activity represents. When the
            // entry is null, the intent extras read above are kept and type stays 0.
            TestQuestionCrop testQuestionCrop = tList.get(Wkb.getPageIndex());
            if (testQuestionCrop == null) {
                return;
            }
            type = testQuestionCrop.getType();
            serverIp = testQuestionCrop.getServerIp();
            clsid = testQuestionCrop.getClsid();
            if (type == 1) {
                mPaperid = testQuestionCrop.getPaperid();
                index = testQuestionCrop.getIndex();

                // Records and questions are loaded now so that initView can open the detail
                // fragment directly.
                mTestRecords = testPaperRecordHelper.queryRecordByPaperId(mPaperid);
                mTeachQuestions = testPaperRecordHelper.getQuestionsInPaper(mPaperid);
            } else {
                recordId = testQuestionCrop.getRecordId();
            }

        }
    }

    private void initFragemnt() {
        testOnlineQuestionFragment = TestOnlineQuestionFragment.newInstance(1);
        testingFragment = new TestingFragment();
        testAnswerDetailFragment = new TestAnswerDetailFragment();
        testRecordQuestionFragment = new TestRecordQuestionFragment();

        // Launches of type 1 or 2 build the main fragment with a second argument of 1 instead of
        // 0.
        if (type == 1 || type == 2) {
            testMainFragment = TestMainFragment.newInstance(1, 1);
        } else {
            testMainFragment = TestMainFragment.newInstance(1, 0);
        }
        testSortFragment = TestSortFragment.newInstance();
        testingPaperFragment = TestingPaperFragment.newInstance();
        testedPaperRecordFragment = TestedPaperRecordFragment.newInstance();
        testedPaperQuestionDetailFragment = TestedPaperQuestionDetailFragment.newInstance();
    }

    private void initHelper() {
        testPaperRecordHelper = new TestPaperRecordHelper();
    }

    @Override
    public void showTestOnLineQuestion(String recordid, String questionId) {
        testOnlineQuestionFragment.setParams(recordid, questionId);
        showFragment(testOnlineQuestionFragment);
    }


    @Override
    public void showTestRecordQuestion(long recordid) {
        testRecordQuestionFragment.setRecordId(recordid);
        showFragment(testRecordQuestionFragment);
    }

    @Override
    public void showTestAnswerDetail(long id) {
        testAnswerDetailFragment.setRecordid(id);
        showFragment(testAnswerDetailFragment);
    }

    @Override
    public void showTesting(TeachQuestion teachQuestion) {
        testingFragment.setQuestionAndConnectInfo(teachQuestion);
        showFragment(testingFragment);
    }

    @Override
    public void showTestedPaperRecord(long paperid) {
        testedPaperRecordFragment.setParams(paperid, 0);
        showFragmentNoAnim(testedPaperRecordFragment);
    }

    @Override
    public void showTestingPaper(List<TeachQuestion> teachQuestions) {
        testingPaperFragment.setParams(teachQuestions);
        showFragment(testingPaperFragment);
    }

    @Override
    public void showTestedPaperQuestDetail(int index, long paperid, List<TestRecord> records, List<TeachQuestion> teachQuestion) {
        testedPaperQuestionDetailFragment.setParams(index, paperid, records, teachQuestion);
        showFragment(testedPaperQuestionDetailFragment);
    }

    @Override
    public void showTestSortFragment(List<TeachQuestion> teachQuestions) {
        testSortFragment.setParams(teachQuestions);
        showFragment(testSortFragment);
    }


    /**
     * Collects the fragments the manager holds that are TestFragment instances and treats the last
     * of them as the one on screen. It matches by class name, not by instance, so for example a
     * TestingFragment that ends the list counts as visible for testingFragment. With no
     * TestFragment present the answer is false.
     */
    private boolean isFragmentVisible(Fragment fragment) {

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        List<Fragment> testFragments = new ArrayList<>();

        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) instanceof TestFragment) {
                testFragments.add(fragments.get(i));
            }
        }
        if (testFragments.size() == 0) {
            return false;
        }
        Fragment currentFragment = testFragments.get(testFragments.size() - 1);

        if (currentFragment == null) {
            return false;
        }


        if (currentFragment.getClass().getName().equals(fragment.getClass().getName())) {//是当前显示的fragment
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void removeTestSort(List<TeachQuestion> teachQuestions) {
        testMainFragment.notifyData(teachQuestions);
        // The sort fragment is popped without animation once the main fragment has the reordered
        // list.
        removeFragmentNoAnimByName(testSortFragment);
    }

    @Override
    public void unCheck(List<TeachQuestion> teachQuestions) {
        testMainFragment.notifyData(teachQuestions);
    }

    @Override
    public void endPaperTest(long paperid) {
        testMainFragment.endPaperTest(paperid);
        //通知栈中的Fragment 改变已测状态
        removeTestSort(new ArrayList<TeachQuestion>());
    }

    @Override
    public void endTest(long recordid) {
        testMainFragment.endTest(recordid);
    }


    /**
     * Each message is an object holding an "action" string and a "data" object. A "state" of "1"
     * means success, and actions not listed are ignored. A missing key throws JSONException, which
     * is printed and stops handling of that message.
     */
    private void receiver(String json) {

        try {
            Log.i(TAG, json);
            JSONObject object = new JSONObject(json);

            String action = object.getString("action");
            JSONObject data = object.getJSONObject("data");
            switch (action) {
                case "checkdevice":
                    if ("1".equals(data.getString("state"))) {
                        isDeviceChecked = true;
                        // After a successful device check, any testing screen already open is told
                        // to send its start message.
                        sendStartMsg();

                        // A successful check can still be followed by a notice when no card ids
                        // are stored for this class.
                        String[] cardids = TeachClazzMemberDaoHelper.getInstance().queryCardId(clsid);
                        if (cardids == null || cardids.length == 0) {// 没有绑定卡
                            new NoticeDialog(Test.this, getString(R.string.binding_cad_notice)).show();
                        }

                    } else {
                        isDeviceChecked = false;
                        showNoCardDialog();
                    }
                    break;
                case "starttest":
                    if ("1".equals(data.getString("state"))) {
                        testingFragment.startTesting();
                    } else {
                        BaseApplication.showToast(getString(R.string.test_no_starttest_response));
                    }
                    break;
                case "answer":
                    // Answers are forwarded as the raw data JSON, and the fragment does its own
                    // parsing.
                    testingFragment.receiveAnswer(data.toString());

                    break;
                case "startexam":
                    if ("1".equals(data.getString("state"))) {
                        testingPaperFragment.startTesting();
                    } else {
                        BaseApplication.showToast(getString(R.string.test_no_starttest_response));
                    }

                    break;
                case "examanswer":
                    testingPaperFragment.receiveAnswer(data.toString());

                    break;
                case "error":
                    // errorcode 1：断开连接
                    if (data.getInt("errorcode") == 1) {
                        BaseApplication.showToast(getString(R.string.device_disconnected));
                    }
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The listener is set before connect so that the connection result and later messages reach
     * this activity's handlers.
     */
    public void initData(String serverip, final int clsid) {

        RaceUtil.getInstance().setMessageListener(new RaceUtil.MessageListener() {

            @Override
            public void onReceived(String result) {
                Log.i(TAG, result);
                receiver(result);
            }

            @Override
            public void onConnected(boolean success) {
                Log.i(TAG, "onConnected");
                isConnected = success;
                if (success) {
                    //连接成功
                    String[] cardids = TeachClazzMemberDaoHelper.getInstance().queryCardId(clsid);
                    if (cardids == null) {
                        cardids = new String[0];
                    }
                    String buffer = ParamsUtil.getCheckdeviceJson(cardids);
                    RaceUtil.getInstance().send(buffer);
                } else {
                    isDeviceChecked = false;
                    BaseApplication.showToast(getString(R.string.test_answer_engine_disconnect));
                }
            }
        });

        RaceUtil.getInstance().connect(serverip);
    }


    @Override
    public int getClsid() {

        return clsid;
    }

    @Override
    public String getServerIp() {

        return serverIp;
    }

    @Override
    public boolean isDeviceChecked() {
        return isDeviceChecked;
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * The two checks are separate, but only one fragment class can be the last TestFragment at a
     * time, so at most one start message goes out.
     */
    @Override
    public void sendStartMsg() {
        if (isFragmentVisible(testingFragment)) {
            testingFragment.sendStartMsg();
        }
        if (isFragmentVisible(testingPaperFragment)) {
            testingPaperFragment.sendStartMsg();
        }
    }

    @Override
    public void chooseShowItem(int index) {
        testedPaperRecordFragment.chooseCurrentShowItem(index);
    }

    @Override
    public void downloadSuccess(int size) {
        testMainFragment.downloadSuccess(size);
    }

    /**
     * The dialog is left to the visible testing fragment when there is one. Otherwise this
     * activity shows it itself and records that it did.
     */
    @Override
    public void showNoCardDialog() {
        if (isFragmentVisible(testingFragment)) {
            testingFragment.showNoCardDialog();
        } else if (isFragmentVisible(testingPaperFragment)) {
            testingPaperFragment.showNoCardDialog();
        } else {
            NoCardNoticeDialog dialog = new NoCardNoticeDialog(this, getString(R.string.testing_no_card));
            dialog.show();
            isCheckedNoDevice = true;
        }
    }

    @Override
    public boolean isCheckedNoDevice() {
        return isCheckedNoDevice;
    }

    @Override
    protected void onDestroy() {
        // The stop message is sent before disconnecting, while the connection is still open, and
        // both steps run before the activity is torn down.
        RaceUtil.getInstance().send(ParamsUtil.getStopRaceJson());
        RaceUtil.getInstance().disconnect();
        super.onDestroy();
    }

    @Override
    public void setRightTitle(String title) {

        testMainFragment.setRightText(title);
    }

    @Override
    public void deleteBatchs() {
    }

    @Override
    public void deleteComplete() {
    }

}
