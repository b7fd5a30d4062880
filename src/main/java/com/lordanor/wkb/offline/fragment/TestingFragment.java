/*
 * Runs one live answering session for a single question: it shows the question text, its options
 * and its attached images, starts and stops the answering hardware through RaceUtil, counts
 * incoming answers, and when the session ends saves a record and reveals the correct answer.
 * onViewCreated wires the views, sizes the image pager, fills in the question, creates the
 * TestingHelper and sends the start command if class members have cards. The switch state (0, 1 or
 * 2) decides whether incoming answers are counted and what a tap on the switch does. teachQuestion
 * must be set through setQuestionAndConnectInfo before the view is created, because the setup code
 * reads it without a null check. After a session ends, the title bar's right button renders the
 * question onto a blank whiteboard page and returns result 405 to the calling activity.
 */
package com.lordanor.wkb.offline.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachQuestion;
import com.lordanor.wkb.db.bean.TeachQuestionImage;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.db.dao.TestAnswerDaoHelper;
import com.lordanor.wkb.interaction.ClassroomInteraction;
import com.lordanor.wkb.looper.LooperThread;
import com.lordanor.wkb.util.BitmapSaver;
import com.lordanor.wkb.util.GsonUtils;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.offline.dialog.NoCardNoticeDialog;
import com.lordanor.wkb.offline.entity.TestQuestionCrop;
import com.lordanor.wkb.offline.helper.TestingHelper;
import com.lordanor.wkb.offline.ui.BaseQuestLibrary;
import com.lordanor.wkb.offline.ui.SeeMedia;
import com.lordanor.wkb.offline.utils.ParamsUtil;
import com.lordanor.wkb.offline.utils.RaceUtil;
import com.lordanor.wkb.offline.utils.TimeUtils;
import com.lordanor.wkb.offline.view.OptionsView;
import com.lordanor.wkb.offline.view.TestSwitchButton;
import com.lordanor.wkb.offline.view.TimingView;
import com.lordanor.wkb.ui6.edit.ScreenUtil2;
import com.lordanor.wkb.view.FontSize;
import com.lordanor.wkb.view.TitleBar;

import app.dialog.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;

import wkb.core2.export.Wkb;

/**
 * 答题模块下：正式答题
 */
public class TestingFragment extends TestFragment {

    private static final String TAG = "TestingFragment";

    /**
     * The question shown and answered. It is read directly in onViewCreated, receiveAnswer and
     * endTest, so it has to be set beforehand.
     */
    private TeachQuestion teachQuestion;

    private ViewPager qst_pic;

    private OptionsView options;

    private TextView qst_desc;

    private TextView qst_type;

    private TestSwitchButton test_switch;

    private TimingView timing;

    private TextView tv_answer_num;

    private FontSize fontSize;

    private TitleBar tb;

    //计时器最大时间
    private static final int ALL_TIME = 36000000;

    //内部计时器间隔
    private static final int INTERNAL_GAP = 1000;

    private CountDownTimer countDownTimer;

    private TestingHelper testingHelper;

    /**
     * Makes sure the "everyone has answered" dialog appears at most once for each created view.
     * onViewCreated resets it.
     */
    private boolean isEndWarnShow;

    /**
     * Wall-clock milliseconds set by startCounterDown and endTest. The elapsed time shown after
     * the end is their difference.
     */
    private long starttime, endtime;

    /**
     * Record id returned by testingHelper.endTest, where -1 means no record was saved. It is
     * passed back to the caller in the TestQuestionCrop extra.
     */
    private long recordid;

    private RelativeLayout rl_bottom;

    /**
     * Images to place on the whiteboard. insertImage rebuilds this list on every call.
     */
    private List<TeachQuestionImage> nexImages = new ArrayList<>();

    /**
     * Returning true consumes the back press, and back() decides whether a confirmation is needed.
     */
    @Override
    public boolean interceptBack() {
        back();
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_testing, null);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the timer so onTick no longer updates the time display once the view is gone.
        cancelCount();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // findView must run first, because each later step uses the view fields it assigns.
        findView(view);

        suitViewPager();//适配题目大小

        initHeader();

        showImageDetail();

        initHelper();

        updateAnswerNum();

        // Runs after initHelper and showImageDetail, since it may send the start command built
        // from teachQuestion.
        checkHasCard();

        isEndWarnShow = false;
    }

    /**
     * 将题目插入白板新页面
     * 1.截取文本生成图片
     * 2.跳转到空白页
     * 3.加入题目配图
     * 4.将图片放到白板
     */
    private void insertImage() {
        // Cleared so that repeated calls do not add images twice.
        nexImages.clear();

        Intent intent = new Intent();

        //1.截取文本生成图片写入进去
        String questDesc = saveImg();
        // saveImg returns null when there is no description. When there is one, its image goes in
        // first at index 0, so it sits at offset (0,0) and the attached images cascade after it.
        if (!TextUtils.isEmpty(questDesc)) {
            TeachQuestionImage teachQuestionImage = new TeachQuestionImage();
            teachQuestionImage.setPath(questDesc);
            nexImages.add(teachQuestionImage);
        }

        //3.加入题目配图
        if (teachQuestion != null) {
            List<TeachQuestionImage> teachQuestionImages = teachQuestion.getImages();
            nexImages.addAll(teachQuestionImages);
        }

        //2.跳转到空白页
        toNewPage();

        //4.将图片放到白板
        initCropImage(nexImages);

        String serverIp = test.getServerIp();
        int clsId = test.getClsid();
        TestQuestionCrop testQuestionCrop = new TestQuestionCrop();
        testQuestionCrop.setClsid(clsId);
        testQuestionCrop.setServerIp(serverIp);
        testQuestionCrop.setRecordId(recordid);
        testQuestionCrop.setType(2);
        intent.putExtra("testQuestionCrop", testQuestionCrop);
        // Result code 405 and the crop info go back to the caller, and finish closes this screen,
        // so nothing here may run after it.
        getActivity().setResult(405, intent);
        getActivity().finish();

    }

    /**
     * 跳转到空白页
     */
    private void toNewPage() {
        // In PDF mode ScreenUtil2 handles the move. Otherwise it keeps advancing pages while the
        // current page has actions, and stops at the first page that has none.
        if (Wkb.isPdfModel()) {
            ScreenUtil2.moveToBlank();
        } else {
            while (Wkb.getCurActionSize() > 0) {
                Wkb.nextPage();
            }
        }
    }

    /**
     * 截取图片
     */
    public String saveImg() {
        if (teachQuestion == null) {
            return null;
        }
        String questDesc = teachQuestion.getQuestdesc();
        if (TextUtils.isEmpty(questDesc)) {
            return null;
        }
        // The bitmap has the description view's current size and is erased to transparent, so only
        // the drawn text ends up on it.
        Bitmap bitmap = Bitmap.createBitmap(qst_desc.getWidth(), qst_desc.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0x00000000);
        Canvas canvas = new Canvas(bitmap);
        qst_desc.draw(canvas);
        return BitmapSaver.saveBitmap(getActivity(), bitmap);
    }

    /**
     * 设置图片到白板
     *
     * @param nexImages 要放到白板的图片
     */
    private void initCropImage(List<TeachQuestionImage> nexImages) {
        if (nexImages.size() > 0) {
            // Each image is offset by i*60 pixels on both axes. For example, the third image (i=2)
            // lands at (120,120), so images cascade instead of overlapping exactly. The action
            // type is set to one value before each addImage and to another value after it.
            for (int i = 0; i < nexImages.size(); i++) {
                TeachQuestionImage info = nexImages.get(i);
                if (info != null) {
                    Uri uriLocation = Uri.parse("file://" + info.getPath());
                    Wkb.setCurActionType(300001);
                    Wkb.addImage(uriLocation, i * 60, i * 60);
                    Wkb.setCurActionType(400002);
                }
            }
        }
    }

    private void initHelper() {
        // The helper is bound to the class id. It counts answers and saves the record when the
        // session ends.
        testingHelper = new TestingHelper(test.getClsid());
    }

    /**
     * 重启计时
     */
    public void startCounterDown() {
        // The old timer is cancelled first, so a restart never leaves two timers writing to the
        // time display.
        cancelCount();
        starttime = System.currentTimeMillis();
        countDownTimer = new CountDownTimer(ALL_TIME, INTERNAL_GAP) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The countdown is shown as a count-up. Elapsed time equals ALL_TIME minus the
                // remaining time, so after 5 seconds the remaining time is ALL_TIME-5000 and 5000
                // ms is shown.
                updateTime(TimeUtils.formatTime(ALL_TIME - millisUntilFinished));
            }

            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();
    }

    private void cancelCount() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void updateTime(String time) {
        if (timing == null) {
            return;
        }
        timing.updateTime(time);
    }

    /**
     * 订阅来自硬件的消息
     *
     * @param msg 答题消息
     */
    public void receiveAnswer(String msg) {
        // Answers are counted only in state 1. The correct answer string is split on commas, so
        // "A,C" becomes ["A","C"]. handleAnswerJson returns true when the count should be
        // refreshed.
        int curState = test_switch.getCurState();
        switch (curState) {
            case 0:
                Log.i(TAG, "答题未开始");
                break;
            case 1:
                if (testingHelper.handleAnswerJson(msg, teachQuestion.getCorrect().split(",")
                        , teachQuestion.getOptionnum())) {
                    updateAnswerNum();
                }
                break;
            case 2:
                Log.i(TAG, "答题已结束");
                break;
        }
    }

    /**
     * 更新答题人数
     */
    private void updateAnswerNum() {
        if (tv_answer_num != null) {
            // Offers to end the session once the answer count equals the total, for example 30/30,
            // and only if this dialog has not already been shown.
            boolean isAllAnswered = !isEndWarnShow && testingHelper.getAnswerNum() == testingHelper.getAllNum();
            if (isAllAnswered) {
                new CustomAlertDialog(getActivity())//所有人都答完了，是否结束答题
                        .setTitle(getString(R.string.test_all_answered_end_test))
                        .addCancel(getString(R.string.cancel))
                        .addBtn(getString(R.string.test_ensure), new CustomAlertDialog.ButtonClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog dialog) {
                                // Confirming moves the switch to state 2 first, then runs the full
                                // end sequence.
                                test_switch.switchState(2);
                                endTest();
                                dialog.close();
                            }
                        })
                        .show();
                isEndWarnShow = true;
            }
            tv_answer_num.setText(getString(R.string.test_testing) + "(" + testingHelper.getAnswerNum() + "/"
                    + testingHelper.getAllNum() + getString(R.string.test_has_assign) + ")");
        }
    }

    /**
     * 结束后显示答题人数
     */
    private void updateOverAnswerNum() {
        if (tv_answer_num != null) {
            // Shown after the session ends. It drops the "in progress" prefix and uses leading
            // spaces in its place.
            tv_answer_num.setText("        " + testingHelper.getAnswerNum() + "/" + testingHelper.getAllNum() + getString(R.string.test_has_assign));
        }
    }

    /**
     * 更新正确答案信息
     */
    private void updateRightAnswer() {
        String rightAnswer = teachQuestion.getCorrect();
        String[] rightAnswers = rightAnswer.split(",");
        options.setRightAnswer(rightAnswers);
    }

    /**
     * 设置题目
     *
     * @param teachQuestion 题目
     */
    public void setQuestionAndConnectInfo(TeachQuestion teachQuestion) {
        this.teachQuestion = teachQuestion;
    }

    /**
     * 查询是否有绑定卡号的人
     */
    private void checkHasCard() {
        // If no member of the class has a card id, it shows the no-card notice, but only while
        // connected, and sets the switch to state 0. If any card exists, it sends the start
        // command. When there are no cards and no connection, it does nothing.
        String[] cardIds = TeachClazzMemberDaoHelper.getInstance().queryCardId(test.getClsid());
        if (cardIds == null || cardIds.length == 0) {
            if (test.isConnected()) {
                showNoCardDialog();
            }
        } else {
            sendStartMsg();
        }
    }

    /**
     * 无卡提醒框
     */
    public void showNoCardDialog() {
        if (test == null || test_switch == null) {
            return;
        }
        new NoCardNoticeDialog(getActivity(), getString(R.string.testing_no_card))
                .show();
        test_switch.switchState(0);
    }

    /**
     * 发送开始答题指令
     */
    public void sendStartMsg() {
        // The command is sent only when connected and a device is checked. Otherwise it returns
        // without doing anything.
        if (test == null || !test.isConnected() || !test.isDeviceChecked()) {
            return;
        }
        Log.i(TAG, "sendStartMsg");
        // A stop is sent just before the start command, so any session still running on the
        // hardware is ended first.
        sendEndMsg();
        RaceUtil.getInstance().send(ParamsUtil.getStartTestJson(teachQuestion.getQuestid()
                , teachQuestion.getType(), teachQuestion.getOptionnum()));
    }

    /**
     * 发送结束答题指令
     */
    private void sendEndMsg() {
        RaceUtil.getInstance().send(ParamsUtil.getStopRaceJson());
    }

    /**
     * 开始答题并开始计时
     */
    public void startTesting() {
        // Restarts the timer and enters state 1, which is the only state in which receiveAnswer
        // counts answers.
        startCounterDown();
        test_switch.switchState(1);
    }

    /**
     * 根据剩余空间调整配图区域高度
     */
    private void suitViewPager() {
        // Posted to the decor view so it runs after layout, when screen positions and the measured
        // height are valid.
        getActivity().getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                int[] position1 = new int[2];
                qst_desc.getLocationOnScreen(position1);
                int top = position1[1];

                int[] position2 = new int[2];
                rl_bottom.getLocationOnScreen(position2);
                int bottom = position2[1];

                Log.i(TAG, "bottom=" + top + qst_desc.getMeasuredHeight() + "top=" + bottom);
                ViewGroup.LayoutParams layoutParams = qst_pic.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Uses the gap between the bottom of the description and the top of the bottom
                // bar. If that gap is under a third of the screen height, two thirds is used
                // instead. For example, with a 1200 px screen, a 300 px gap is below 400, so the
                // height becomes 800.
                int height = bottom - (top + qst_desc.getMeasuredHeight());
                int screenHeight = ScreenUtils2.getScreenSize((Context) getActivity()).y;
                if (height < screenHeight / 3) {
                    height = screenHeight * 2 / 3;
                }
                layoutParams.height = height;
                qst_pic.setLayoutParams(layoutParams);
            }
        });
    }

    private void initHeader() {

        tb.setTitle(getString(R.string.test_answer_seriously));
        tb.setLeftText(getString(R.string.back));
        tb.showLeftText();
        tb.setLeftColor(ContextCompat.getColor(getActivity(), R.color.theme2_green));
        tb.setLeftTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        tb.setRightText(getString(R.string.explaination));
        tb.setRightColor(ContextCompat.getColor(getActivity(), R.color.theme2_green));
        tb.setRightTextOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the explanation for this question id, then insertImage moves the
                // question to the whiteboard and closes this screen.
                ClassroomInteraction.lectureExplain(Integer.parseInt(teachQuestion.getQuestid()));
                insertImage();
            }
        });

    }

    private void back() {
        // While a session is running, leaving asks for confirmation. Confirming unchecks devices,
        // stops the hardware, then pops. In any other state it pops at once.
        if (test_switch != null && test_switch.getCurState() == 1) {//如果未结束答题，则需要有提示框提醒
            new CustomAlertDialog(getActivity())
                    .setTitle(BaseApplication.resources().getString(R.string.test_ensure_exit_testing_paper))
                    .addCancel(new CustomAlertDialog.ButtonClickListener() {
                        @Override
                        public void onClick(CustomAlertDialog dialog) {
                            dialog.close();
                        }
                    })
                    .addBtn(1, BaseApplication.resources().getString(R.string.menu_logout), new CustomAlertDialog.ButtonClickListener() {
                        @Override
                        public void onClick(CustomAlertDialog dialog) {
                            notifyUnCheck();
                            sendEndMsg();
                            dialog.close();
                            pop();
                        }
                    }).show();
        } else {
            pop();
        }
    }

    private void notifyUnCheck() {
        if (test != null) {
            test.unCheck(new ArrayList<>());
        }
    }

    /**
     * 结束答题
     */
    private void endTest() {
        // The hardware is stopped and the final count and correct answer are shown before the
        // record is saved.
        notifyUnCheck();
        sendEndMsg();
        updateOverAnswerNum();
        updateRightAnswer();
        cancelCount();
        endtime = System.currentTimeMillis();
        // The elapsed time comes from the two timestamps, not from the last tick. For example,
        // start 1000 and end 66000 give 65000 ms.
        updateTime(TimeUtils.formatTime(endtime - starttime));
        recordid = testingHelper.endTest(test.getClsid(), Integer.parseInt(teachQuestion.getQuestid()),
                teachQuestion.getCorrect(), starttime, endtime);
        // Only when a record was saved: it reports the question id and the ids of users who
        // answered on a separate LooperThread, tells the host the record id, and reveals the
        // explain button.
        if (recordid != -1) {
            new LooperThread(new Runnable() {
                @Override
                public void run() {
                    List<Integer> questionIds = new ArrayList<>();
                    questionIds.add(Integer.parseInt(teachQuestion.getQuestid()));
                    ClassroomInteraction.endQuestionAnswer(questionIds,
                            TestAnswerDaoHelper.getInstance().queryUserIdListByRecordId(recordid));
                }
            }).start();
            test.endTest(recordid);
            tb.showRightText();
        }
    }

    /**
     * 初始化控件
     *
     * @param view 根布局
     */
    private void findView(View view) {
        qst_pic = (ViewPager) view.findViewById(R.id.qst_pic);
        qst_desc = (TextView) view.findViewById(R.id.qst_desc);
        fontSize = (FontSize) view.findViewById(R.id.fontsize);
        fontSize.setSize(qst_desc.getTextSize());
        fontSize.setOnChangeListener(new FontSize.OnChangeListener() {
            @Override
            public void onChange(int size) {
                // Applies the chosen size in sp units.
                qst_desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            }
        });

        qst_type = (TextView) view.findViewById(R.id.qst_type);
        options = (OptionsView) view.findViewById(R.id.options);

        test_switch = (TestSwitchButton) view.findViewById(R.id.test_switch);
        timing = (TimingView) view.findViewById(R.id.timing);

        tv_answer_num = (TextView) view.findViewById(R.id.tv_answer_num);

        tb = (TitleBar) view.findViewById(R.id.tb);
        rl_bottom = (RelativeLayout) view.findViewById(R.id.rl_bottom);
    }

    /**
     * 显示详细信息
     */
    private void showImageDetail() {

        // Type "01" is shown as single choice, and any other type as multiple choice.
        if ("01".equals(teachQuestion.getType())) {
            qst_type.setText(getString(R.string.test_single));
        } else {
            qst_type.setText(getString(R.string.test_mutil));
        }

        // The description is hidden only when it is empty. saveImg returns early in exactly that
        // case.
        qst_desc.setVisibility(TextUtils.isEmpty(teachQuestion.getQuestdesc()) ? View.GONE : View.VISIBLE);
        qst_desc.setText(teachQuestion.getQuestdesc());
        // Posted so the options are set after the OptionsView has been laid out.
        options.post(new Runnable() {
            @Override
            public void run() {
                int optionNum = teachQuestion.getOptionnum();
                options.setOptions(optionNum, false);
            }
        });

        if (teachQuestion.getImages() == null || teachQuestion.getImages().size() == 0) {
            qst_pic.setVisibility(View.GONE);
        } else {
            qst_pic.setVisibility(View.VISIBLE);
            showQuestImg();
        }

        test_switch.setOnStateClickListener(new TestSwitchButton.OnStateClickListener() {

            @Override
            public void onClick(View root, int state) {
                // In state 0 a tap shows the no-card notice. In state 1 it ends the session. In
                // state 2 it opens the answer detail for the helper's record id, or shows a toast
                // when that id is -1.
                switch (state) {
                    case 0:
                        new NoCardNoticeDialog(getActivity(), getString(R.string.testing_no_card))
                                .show();
                        break;
                    case 1:
                        endTest();
                        break;
                    case 2:
                        long recordid = testingHelper.getRecordid();
                        if (recordid != -1) {
                            test.showTestAnswerDetail(testingHelper.getRecordid());
                        } else {
                            BaseApplication.showToast(getString(R.string.test_testing_no_record));
                        }
                        break;
                }
            }
        });

        //未选择设备时，切换为未开始状态
        if (test.isCheckedNoDevice()) {
            test_switch.switchState(0);
        }
    }

    /**
     * 显示配图图片
     */
    private void showQuestImg() {
        //每张配图对应一个ImageView
        final List<ImageView> imageViews = new ArrayList<>();
        // One ImageView is created up front for each image, and the adapter reuses it whenever
        // that page is instantiated.
        for (int pos = 0; pos < teachQuestion.getImages().size(); ++pos) {
            ImageView iv = new ImageView(getActivity());
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageViews.add(iv);
        }


        qst_pic.setAdapter(new PagerAdapter() {

            @Override
            public int getCount() {
                return imageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView iv = imageViews.get(position);
                // Glide loads the image only when its page is instantiated.
                Glide.with(getActivity()).load(teachQuestion.getImages().get(position).getPath()).into(iv);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The viewer gets every image path as a JSON array plus the tapped
                        // position, so it opens on the image that was tapped.
                        List<TeachQuestionImage> urls = teachQuestion.getImages();

                        String[] s = new String[urls.size()];

                        for (int i = 0; i < urls.size(); i++) {
                            s[i] = urls.get(i).getPath();
                        }

                        Intent intent = new Intent(getActivity(), SeeMedia.class);
                        intent.putExtra("json", GsonUtils.toJson(s));
                        intent.putExtra("index", position);
                        startActivity(intent);

                    }
                });
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The ImageView stays in imageViews, so it can be added again when the page comes
                // back.
                container.removeView((View) object);
            }
        });
    }
}
