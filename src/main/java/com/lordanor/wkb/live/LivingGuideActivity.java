/*
 * Runs a guided walkthrough of the live-classroom screen, filling it with canned messages and
 * members from GuideFakeDataProvider. initView sets up the discussion and member lists, the start
 * countdown and toasts. A runnable posted on the whiteboard wrapper then initialises the Wkb core,
 * the top toolbar and a GuideHelper, and fetches a guidance zip that is unpacked and imported as
 * courseware. Most taps show a GuideHelper overlay instead of acting, while the tv_start button
 * moves through countdown, start, stop and end states, with the living flag choosing between
 * ending the session and finishing. Member rows can be moved onto the whiteboard as
 * FloatCameraView windows and back, and each move keeps a member in either rtcMessageList or
 * floatCameraViews.
 */
package com.lordanor.wkb.live;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.CustomCountDownTimer;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.PdfBean;
import com.lordanor.wkb.live.bean.ILiveMsg;
import com.lordanor.wkb.live.bean.LiveCustomMsg;
import com.lordanor.wkb.live.bean.LiveTextMsg;
import com.lordanor.wkb.live.bean.MessageData;
import com.lordanor.wkb.live.bean.RtcMember;
import com.lordanor.wkb.live.dialog.CreateLiveQuestionDialogFragment;
import com.lordanor.wkb.live.guide.GuideFakeDataProvider;
import com.lordanor.wkb.live.guide.GuideHelper;
import com.lordanor.wkb.live.helper.LivingTestHelper;
import com.lordanor.wkb.live.helper.RtcMemberCountDownHelper;
import com.lordanor.wkb.live.helper.ToastHelper;
import com.lordanor.wkb.live.utils.MenuUtil;
import com.lordanor.wkb.live.view.FloatCameraView;
import com.lordanor.wkb.live.view.FloatingLiveTestView;
import com.lordanor.wkb.live.view.LiveTopToolbar;
import com.lordanor.wkb.live.view.LivingSendFlowerView;
import com.lordanor.wkb.offline.itemdecoration.BottomLineItemDecoration;
import com.lordanor.wkb.offline.utils.TimeUtils;
import com.lordanor.wkb.importer.ImportManager;
import com.lordanor.wkb.ui6.edit.FileNameUtil;
import com.lordanor.wkb.ui6.edit.ScreenInfo;
import com.lordanor.wkb.util.BitmapUtils2;
import com.lordanor.wkb.util.ContinuousClickHandler;
import com.lordanor.wkb.util.FileUtils3;
import com.lordanor.wkb.util.PdfImporter;
import com.lordanor.wkb.view.WkbWrapper;
import com.lordanor.wkb.view.spotlight.SpotLight;
import com.lordanor.wkb.view.xrecyclerview.adapter.CommonRecycleViewAdapter;
import com.lordanor.wkb.view.xrecyclerview.adapter.MultiItemRecycleViewAdapter;
import com.lordanor.wkb.view.xrecyclerview.other.ViewHolderHelper;
import com.lordanor.wkb.view.xrecyclerview.support.MultiItemTypeSupport;

import app.dialog.CustomAlertDialog;
import app.math.Md5Utils;
import app.math.ZipUtils;

import app.crop.CropCallback;
import app.crop.CropParams2;
import app.crop.CropHelper;

import app.core.BoardController;

import app.editbar.DisplayUtils;
import app.config.ServerConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calritix.mp3player.UIMP3Player;

import wkb.core2.export.Type;
import wkb.core2.export.Wkb;
import wkb.core2.view.SuperMediaPlayer;

/**
 * description ： 直播间引导
 */

public class LivingGuideActivity extends BaseActivity implements CropCallback {
    @Bind(R.id.wkbwrapper)
    WkbWrapper mWkbWrapper;
    @Bind(R.id.topbar)
    LiveTopToolbar topbar;

    @Bind({R.id.fl_msg}) FrameLayout fl_msg;
    @Bind(R.id.et_msg)
    AppCompatEditText et_msg;
    @Bind(R.id.rv)
    RecyclerView rv;
    @Bind(R.id.tv_start)
    AppCompatTextView tv_start;
    @Bind(R.id.iv_msg)
    ImageView iv_msg;
    @Bind(R.id.rl_chat)
    RelativeLayout rl_chat;
    @Bind(R.id.rl_title)
    RelativeLayout rl_title;
    @Bind(R.id.iv_discuss_area)
    ImageView iv_discuss_area;
    @Bind(R.id.tv_member)
    AppCompatTextView tv_member;
    @Bind(R.id.ll_discuss_area)
    View ll_discuss_area;
    @Bind(R.id.tv_title)
    AppCompatTextView tv_title;

    @Bind(R.id.countdownView)
    CountdownView countdownView;
    @Bind(R.id.tv_now)
    AppCompatTextView tv_now;

    @Bind(R.id.spot_light)
    SpotLight spot_light;
    @Bind(R.id.rv_rtc)
    RecyclerView rv_rtc;

    @Bind(R.id.tv_apply_rtc_num)
    AppCompatTextView tv_apply_rtc_num;

    @Bind(R.id.fl_toast)
    View fl_toast;
    @Bind(R.id.toast_title_tv)
    TextView toast_title_tv;
    @Bind(R.id.sendFlowerView)
    LivingSendFlowerView sendFlowerView;

    @Bind({R.id.camera_container})
    FrameLayout camera_container;

    @Bind(R.id.iv_back)
    View iv_back;

    /**
     * Holds the intent's title until showDetail appends the room type to it, so afterwards it no
     * longer equals the raw extra.
     */
    private String title;
    /**
     * Parsed by TimeUtils.toDate in initCountDown to work out how long until the session starts.
     */
    private String starttime;
    //毫秒
    private long remaintime;
    /**
     * Created afresh in changeToStopState to drive the elapsed-time label, and stopped in
     * onDestroy when present.
     */
    private CustomCountDownTimer countDownTimer;
    /**
     * Read from the "duration" extra (0 when absent) and shown as duration followed by ":00" after
     * the elapsed time.
     */
    private int duration;
    /**
     * Six hours in milliseconds, 21,600,000, which fits in an int. The stop-state timer counts
     * down from this, so the elapsed time is FULL_TIME minus the time left.
     */
    private static final int FULL_TIME = 6 * 60 * 60 * 1000;
    private static final int CAPTURE_PERMISSION_REQUEST_CODE = 4387;

    /**
     * Stays null until the runnable posted in initWrapper calls initGuideHelper, which is why
     * every guide call first checks it.
     */
    private GuideHelper guideHelper;
    /**
     * Passed to Wkb.bind in initWkbCore and to Wkb.unbind in onDestroy. reSaveAndImport compares
     * it with Wkb.current() before importing courseware.
     */
    private static String WKBTAG = "com.lordanor.wkb.live.LivingGuideActivity";
    private static final String TAG = "LivingGuideActivity";
    private ToastHelper toastHelper;
    /**
     * Built in initToolBar and registered on topbar. It maps toolbar actions to starting a test,
     * pausing, resuming and toasts.
     */
    private LiveTopToolbar.onLiveOperationListener onLiveOperationListener;

    /**
     * All views wired by the binder land here, and the switch on the view ID chooses the action.
     * The input field and mute icon only show right-hand guides. The discussion and member tabs
     * first hide any open guide, then switch panels.
     */
    @OnClick(
            {
                    R.id.et_msg,
                    R.id.iv_back,
                    R.id.iv_discuss_area,
                    R.id.tv_start,
                    R.id.tv_send,
                    R.id.iv_msg,
                    R.id.member
            }
    )
    public void click(final View view) {
        switch (view.getId()) {
            case R.id.iv_back://返回
                if (guideHelper != null) {
                    // finish() runs only from the listener handed to the bottom guide, so with
                    // guideHelper null a back tap does nothing. The hardware back key goes through
                    // onBackPressed instead.
                    guideHelper.showBottomGuide(0, 2, iv_back, 16, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, null);
                }
                break;
            case R.id.et_msg://输入框
                if (guideHelper != null) {
                    guideHelper.showRightGuide(50, 52, fl_msg, 48,0);
                }
                break;
            case R.id.iv_discuss_area://讨论区
                hideAllGuide();
                showDiscussArea();
                break;
            case R.id.member://成员
                hideAllGuide();
                showMemberArea();
                break;
            // This case is reached only while tv_start still carries the binder's listener. The
            // changeTo*State methods replace that listener with one of their own, which bypasses
            // click.
            case R.id.tv_start://快速开课
                startLive();
                break;
            case R.id.tv_send://发送
                // sendMsg only logs non-blank text; nothing is sent or added to the list.
                sendMsg();
                break;
            case R.id.iv_msg://静音开关
                if (guideHelper != null) {
                    guideHelper.showRightGuide(50, 51, iv_msg, 48, 0);
                }
                break;

        }
    }

    private void hideAllGuide() {
        if (guideHelper != null) {
            guideHelper.hideAll();
        }
    }

    /**
     * Adapter over messageList for the discussion panel. The row layout is chosen per message type
     * in initMsgRv.
     */
    private MultiItemRecycleViewAdapter<ILiveMsg> adapter;
    /**
     * Backing list shared with adapter. getMessageList fills it through adapter.addAll, so items
     * are added via the adapter.
     */
    private List<ILiveMsg> messageList = new ArrayList<>();
    /**
     * Declared as a CommonRecycleViewAdapter but built in initRtcMemberRv as a
     * MultiItemRecycleViewAdapter over rtcMessageList.
     */
    private CommonRecycleViewAdapter<RtcMember> rtcAdapter;
    /**
     * Member rows, indexed by adapter position. The findFirst* searches stop at the first offline
     * member, so they rely on online members coming before offline ones.
     */
    private List<RtcMember> rtcMessageList = new ArrayList<>();
    /**
     * Members moved onto the whiteboard, each mapped to its window. A member leaves rtcMessageList
     * when added here and is reinserted into the list when removed, so the badge counts add this
     * map's size.
     */
    private Map<RtcMember, FloatCameraView> floatCameraViews = new HashMap<>();
    /**
     * Multiplier for the on-canvas offset of added images. It is reset to 0 in handleIntent and
     * overwritten by the count delivered through mCropHandler.
     */
    private int mCropCount;
    private CropParams2 mCropParams;
    /**
     * Written only by changeSlienceState, which also swaps the iv_msg icon to match.
     */
    private boolean slience = false;
    /**
     * Set to true after getMemberList loads the members, and to false when a test ends; it is
     * passed to LivingTestHelper.initParams.
     */
    private boolean resetMembers = false;

    /**
     * Shared by reference with RtcMemberCountDownHelper in initRtcCountDownHelper, and emptied by
     * clearAllRtc.
     */
    private List<String> applyRtcUer = new ArrayList<>();
    private RtcMemberCountDownHelper rtcMemberCountDownHelper;


    /**
     * Maps a user ID to the row holder of a video member whose camera is tracked. Each tick of the
     * stop-state timer writes that member's connect duration into the row.
     */
    private Map<String/*userid*/, ViewHolderHelper> rtcHolders = new HashMap<>();

    /**
     * True from onStartTest until the test window is closed or the result screen returns 1. While
     * it is true, the toolbar refuses to start another test.
     */
    private boolean testing = false;
    private boolean isTesting() {
        return testing;
    }
    private void updateTestingState(boolean testing) {
        this.testing = testing;
    }
    private FloatingLiveTestView floatView;
    /**
     * Finds the bottom-right corner of the canvas, which sits centred in the wrapper. For example,
     * a wrapper 1200 wide with a canvas 1000 wide has a margin of (1200 - 1000) / 2 = 100, so
     * bottomX = 1100; bootomY is worked out the same way from the heights.
     */
    private void updateLivingTestViewDisplayPos() {
        int canvasContainerWidth = Wkb.getCanvasContainerWidth();
        int canvasContainerHeight = Wkb.getCanvasContainerHeight();
        bottomX = mWkbWrapper.getWidth() - (mWkbWrapper.getWidth() - canvasContainerWidth) / 2f;
        bootomY = mWkbWrapper.getHeight() - (mWkbWrapper.getHeight() - canvasContainerHeight) / 2f;
    }

    /**
     * Written only by updateLivingTestViewDisplayPos and read by addFloatView to place the test
     * window.
     */
    private float bottomX, bootomY;

    private static final int SEE_TEST_RESULT_REQUEST_CODE = 999;

    /**
     * The window's tag is the user ID set in addCameraToWhiteBoard. The lookup searches only
     * floatCameraViews, so it returns null for a member who is back in the list.
     */
    private RtcMember findRtcMemberByFloatCameraView(FloatCameraView floatCameraView) {
        String strUserId = (String) floatCameraView.getTag();
        return findRtcMemberInFloatCameraViewByUseid(strUserId);
    }

    /**
     * 显示考试进度浮窗
     *
     */
    private void showTestAnswerView() {
        addFloatView();
    }

    /**
     * Builds a fresh progress window for every test and adds it to the wrapper, seeded with the
     * submit and total counts from LivingTestHelper. floatView then points at the newest window.
     */
    private void addFloatView() {
        floatView = new FloatingLiveTestView(this);
        floatView.updateSubmitRate(LivingTestHelper.getInstance().getSubmitCount(), LivingTestHelper.getInstance().getAllCount());
        mWkbWrapper.addView(floatView);
        floatView.setOnElementClickLister(new FloatingLiveTestView.OnElementClickLister() {
            @Override
            public void onClose(final View view, final int state/*0 统计习题中 1 统计结束*/) {
                pausePusher();
                new CustomAlertDialog(LivingGuideActivity.this)
                        .setTitle(BaseApplication.resources().getString(R.string.imm_test_close_testing))
                        .addCancel(new CustomAlertDialog.ButtonClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog dialog) {
                                dialog.close();
                                resumePusher();
                            }
                        }).addBtn(1, BaseApplication.resources().getString(R.string.ensure), new CustomAlertDialog.ButtonClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog dialog) {
                                dialog.close();
                                resumePusher();
                                //关闭进度浮窗
                                if (state == 0) {//统计习题中
                                    if (floatView == null) return;
                                    //退出考试状态
                                    updateTestingState(false);
                                    floatView.hide();
                                } else {//统计结束
                                    if(floatView == null)return;
                                    updateTestingState(false);
                                    floatView.hide();
                                }
                            }
                        }).show();
            }

            @Override
            public void onNext(View view, int state/*0 统计习题中 1 统计结束*/) {
                // In state 0 this ends the test and switches the window to state 1. In state 1 it
                // opens the result screen, whose return is handled in onActivityResult under
                // SEE_TEST_RESULT_REQUEST_CODE.
                if (state == 0) {
                    LivingTestHelper.getInstance().endTest();
                    resetMembers = false;
                    if (floatView != null) floatView.updateState(1);
                } else {
                    pausePusher();
                    //开启详情界面
                    toLivingTestResult();
                }
            }
        });
        // The position is computed only after the window is added, from the wrapper's size at that
        // moment, so the window is placed at the canvas's bottom-right corner.
        updateLivingTestViewDisplayPos();
        floatView.showViewBottomRight(0, bottomX, bootomY);
    }

    /**
     * 统计结束&& 点击显示详细考试结果
     */
    private void toLivingTestResult() {
        // Started for a result so onActivityResult can resume the pusher and, on result 1, close
        // the test window.
        Intent intent = new Intent(this, LivingTestResultActivity.class);
        startActivityForResult(intent, SEE_TEST_RESULT_REQUEST_CODE);
    }

    /**
     * Pauses the pusher while the question dialog is open. Dismissing the dialog resumes it, and
     * starting a test also dismisses it.
     */
    private void startLiveTest() {
        pausePusher();
        final CreateLiveQuestionDialogFragment dialogFragment = CreateLiveQuestionDialogFragment.newInstance();
        dialogFragment.show(getSupportFragmentManager().beginTransaction(), "CreateLiveQuestionDialogFragment");
        dialogFragment.setOnElementClickListener(new CreateLiveQuestionDialogFragment.onElementClickListener() {
            @Override
            public void onDismiss() {
                resumePusher();
            }

            @Override
            public void onStartTest(View view, String name, int answerTime, List<String> options, String answer) {
                dialogFragment.dismiss();
                // The test is initialised before the testing flag and start time are set, and the
                // window appears last, so the window reads counts that already belong to the new
                // test.
                LivingTestHelper.getInstance().initParams(name, answerTime, options, answer, null, rtcAdapter.getAll(), "0", resetMembers, false);
                updateTestingState(true);
                LivingTestHelper.getInstance().setStartTime(System.currentTimeMillis());
                showTestAnswerView();
            }
        });
    }

    /**
     * When not living this only finishes, without hiding guides. When living it hides guides,
     * pauses and hands off to realEndLive, which either finishes or shows the end state.
     */
    private void exitLive(boolean finishActivity, boolean notifyWeb, boolean notifyServer) {
        if (living) {
            hideAllGuide();
            pausePusher();
            realEndLive(finishActivity,notifyServer);
        }else{
            finish();
        }
    }

    /**
     * Clears living first, so a later exitLive on the end-state button takes the plain finish
     * branch.
     */
    private void realEndLive(boolean finishActivity,boolean notifyServer){
        updateLivingState(false);
        if (finishActivity) {
            finish();
        } else
            changeToLiveEndState();

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * Returns null until the runnable posted in initWrapper creates the crop parameters.
     */
    @Override
    public CropParams2 getCropParams() {
        return mCropParams;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_living_guide;
    }

    /**
     * Resets the image-offset count and installs mCropHandler on AppContext before launching, so
     * crop results delivered through that handler reach this activity.
     */
    @Override
    public void handleIntent(Intent intent, int requestCode) {
        mCropCount = 0;
        AppContext.getInstance().setHandler(mCropHandler);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Order matters here. The intent data is read before showDetail and initCountDown use title
     * and starttime, and each adapter is built before its list is filled. The countdown helper is
     * created after the members load, so it gets the filled list. The wait dialog shown first is
     * hidden only by downloadGuidePPT's cached, completed or error paths.
     */
    @Override
    public void initView() {
        super.initView();
        showWaitDialog("正在初始化直播间数据...");
        getIntentData();
        showDetail();
        initWrapper();
        initMsgRv();
        getMessageList();
        initRtcMemberRv();
        getMemberList();
        initCountDown();
        showDiscussArea();
        setListener();
        initRtcCountDownHelper();
        initToastHelper();
        updateRtcMember();
    }

    @Override
    public void onBackPressed() {
        // Behaves like the end-state button: while living it ends the session and finishes,
        // otherwise it just finishes.
        exitLive(true, false, false);
    }

    /**
     * Audio by default, and replaced in getIntentData by the "rtctype" extra.
     */
    private int rtcType = TYPE_RTC_AUDIO;
    private static final int TYPE_RTC_AUDIO = 0;
    private static final int TYPE_RTC_VIDEO = 1;

    private boolean isVideoRtc() {
        return rtcType == TYPE_RTC_VIDEO;
    }

    /**
     * Only the rtctype "10" selects audio. Any other value, including a missing extra, selects
     * video.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        starttime = intent.getStringExtra("starttime");
        title = intent.getStringExtra("title");
        duration = intent.getIntExtra("duration", 0);
        String rtctype = intent.getStringExtra("rtctype");
        rtcType = "10".equals(rtctype) ? TYPE_RTC_AUDIO : TYPE_RTC_VIDEO;
    }

    private void showDetail() {
        // Appends " | " and the room name to the title, so a title "Math" in a video room reads
        // "Math | " followed by the video_room string. A second call would append again.
        title += " | " + getString(isVideoRtc() ? R.string.video_room : R.string.audio_room);
        tv_title.setText(title);
    }


    /**
     * FileNameUtil.enabled is switched on here and off in onDestroy. post queues the rest behind
     * the current initView pass, and that is where the wrapper, base view and title bar sizes are
     * read.
     */
    private void initWrapper() {
        if (!FileNameUtil.enabled) {
            FileNameUtil.enabled = true;
        }
        mWkbWrapper.post(new Runnable() {
            @Override
            public void run() {
                initWkbCore();

                ContinuousClickHandler.installClickListener();
                ScreenInfo.getInstance().measure(LivingGuideActivity.this, mBaseView);
                MenuUtil.getInstance().reset();

                bindEventHandler();

                initToolBar();
                initGuideHelper();
                mCropParams = new CropParams2(LivingGuideActivity.this);

                // The guide courseware is fetched last, after the Wkb core is bound, because
                // reSaveAndImport imports only while Wkb.current() equals WKBTAG.
                downloadGuidePPT();

            }
        });
    }

    private void bindEventHandler() {
        // Both views go to the shared EventHandler instance, whose message handler was already
        // given to Wkb.init.
        EventHandler.getInstance().bindTopToolbar(topbar).bindSpotLight(spot_light);
    }

    /**
     * getRealSize gives the full display size, including system bars. Wkb.bind must come before
     * Wkb.init so that later Wkb calls and the tag check in reSaveAndImport refer to this
     * activity.
     */
    private void initWkbCore() {
        Display display = getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        int screenWidth = point.x;
        int screenHeight = point.y;
        Wkb.bind(WKBTAG);
        Wkb.init(BaseApplication.context(), mWkbWrapper, screenWidth, screenHeight, mBaseView.getWidth(), mBaseView.getHeight(),
                mWkbWrapper.getWidth(), mWkbWrapper.getHeight(), EventHandler.getInstance().getWkbMsgHandler());
        // Any stored ratio other than 169 is normalised to 43 before being applied.
        int aspectRatio = Wkb.getCanvasAspectratio() == 169 ? 169 : 43;
        Wkb.setCanvasAspectratio(aspectRatio, true);
        Wkb.setPPTStateListener(ImportManager.getInstance().getReadyStateListener());
        //单指移动画布
        Wkb.onewaymovement(AppContext.isOnewayMove());
        //笔锋
        Wkb.stylusMode(AppContext.isStylusMode());
        Wkb.setCurActionType(100002);
    }

    private void initGuideHelper() {
        guideHelper = new GuideHelper(this);
    }

    /**
     * Passes rl_title's measured height, which is why this runs from the posted runnable. onToast
     * shows the tip for 2000 ms.
     */
    private void initToolBar() {
        topbar.setParams(this, mCropParams, rl_title.getHeight());
        onLiveOperationListener = new LiveTopToolbar.onLiveOperationListener() {
            @Override
            public void onStartTest() {
                //考试中不可再开始新的考试
                if (isTesting()) {
                    BaseApplication.showToast(AppContext.getStringById(R.string.living_is_testing));
                    return;
                }
                startLiveTest();
            }

            @Override
            public void onPause(boolean test) {
                Log.i(TAG, "onPause");
                pausePusher();
            }

            @Override
            public void onResume() {
                Log.i(TAG, "onResume");
                resumePusher();

            }

            @Override
            public void onToast(String toast) {
                showTips(toast, 2000);
            }
        };
        topbar.addOnLiveOperationListener(onLiveOperationListener);
    }

    /**
     * Reads the "output" path and the "count" from the message. The count overwrites mCropCount,
     * then the image is placed using that count as its offset step.
     */
    private Handler mCropHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            Bundle data = msg.getData();
            String outputPath = data.getString("output");
            int count = data.getInt("count");
            mCropCount = count;
            onPhotoCropped(Uri.parse(outputPath), count);
            return false;
        }
    });

    @Override
    public void onCancel() {
        resumePusher();
    }

    @Override
    public void onFailed(String message) {
        resumePusher();
    }

    /**
     * Post-increments the count, so the first image lands at offset 0. If mCropCount is 2, the
     * image goes to (60, 60) and the count becomes 3.
     */
    @Override
    public void onPhotoCropped(Uri fileUri) {
        onPhotoCropped(fileUri, mCropCount++);
    }

    @Override
    public void onCompressed(Uri fileUri) {
    }

    /**
     * Sets the action type before addImage. Each image shifts 30 units in both axes per count, so
     * successive images do not stack exactly.
     */
    private void onPhotoCropped(Uri fileUri, int count) {
        Log.i(TAG, "onPhotoCropped");
        Wkb.setCurActionType(400002);
        Wkb.addImage(fileUri, 30 * count, 30 * count);
        resumePusher();
    }

    /**
     * remaintime is the start time minus now. With a start 90 s ahead it is 90,000 ms, so the
     * countdown runs and, at its end, switches tv_start to the start state and hides itself. If
     * the start is now or past, nothing is shown and tv_start keeps the binder's listener.
     */
    private void initCountDown() {
        remaintime = TimeUtils.toDate(starttime).getTime() - System.currentTimeMillis();
        if (remaintime > 0) {
            countdownView.setVisibility(View.VISIBLE);
            countdownView.start(remaintime);
            countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                @Override
                public void onEnd(CountdownView cv) {
                    changeToStartState();
                    cv.setVisibility(View.GONE);
                }
            });
            changeToCountDownState();
        }
    }

    /**
     * Changed only through updateLivingState. It decides whether exitLive ends the session and
     * picks the import mode in onActivityResult.
     */
    private boolean living = false;

    /**
     * topbar is null-checked because this can run after unbind.
     */
    private void updateLivingState(boolean living){
        this.living = living;
        if(topbar != null){
            topbar.setLiving(living);
        }
    }

    private void changeSlienceState(boolean slience) {
        this.slience = slience;
        iv_msg.setImageResource(slience ? R.drawable.silence : R.drawable.msg);
    }

    private void slience() {
    }

    private void clearEditText() {
        et_msg.setText("");
    }

    /**
     * The IME send action sends the text and returns true to consume the event. Any other action
     * returns false, so the default handling still runs.
     */
    private void setListener() {
        et_msg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMsg();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows the discussion panel and hides the member list. showMemberArea mirrors it by swapping
     * visibility and the two tab colours.
     */
    private void showDiscussArea() {
        ll_discuss_area.setVisibility(View.VISIBLE);
        rv_rtc.setVisibility(View.GONE);
        tv_member.setBackgroundColor(ContextCompat.getColor(BaseApplication.context(), R.color.background_gray1));
        iv_discuss_area.setBackgroundColor(ContextCompat.getColor(BaseApplication.context(), R.color.white));
        tv_member.setTextColor(ContextCompat.getColor(BaseApplication.context(), R.color.text_color));
    }

    private void showMemberArea() {
        ll_discuss_area.setVisibility(View.GONE);
        rv_rtc.setVisibility(View.VISIBLE);
        tv_member.setBackgroundColor(ContextCompat.getColor(BaseApplication.context(), R.color.white));
        iv_discuss_area.setBackgroundColor(ContextCompat.getColor(BaseApplication.context(), R.color.background_gray1));
        tv_member.setTextColor(ContextCompat.getColor(BaseApplication.context(), R.color.theme2_green));
    }

    private void sendMsg() {
        // The text is trimmed, so input made only of whitespace counts as empty. The field is not
        // cleared afterwards.
        String entity = et_msg.getText().toString().trim();
        if (!TextUtils.isEmpty(entity)) {
            Log.i("eee", "sendMsg");
        }
    }

    /**
     * The message type picks both the row layout and the binding. convert casts TYPE_TEXT items to
     * LiveTextMsg and the other known types to LiveCustomMsg, so an item of the wrong class for
     * its type throws. Unknown types get item_unknow and nothing is set.
     */
    private void initMsgRv() {
        MultiItemTypeSupport<ILiveMsg> multiItemTypeSupport = new MultiItemTypeSupport<ILiveMsg>() {
            @Override
            public int getLayoutId(int itemType) {
                switch (itemType) {
                    case ILiveMsg.TYPE_TEXT://普通文本
                        return R.layout.item_live_msg;
                    case ILiveMsg.TYPE_JOIN://加入了直播间
                    case ILiveMsg.TYPE_QUIT://退出了直播间
                        return R.layout.item_live_join_quit;
                    case ILiveMsg.TYPE_APPLY_RTC://举手 / 互动申请
                    case ILiveMsg.TYPE_ANSWER_TEST://提交了答案
                        return R.layout.item_live_apply_rtc;
                    default:
                        return R.layout.item_unknow;
                }

            }

            @Override
            public int getItemViewType(int position, ILiveMsg item) {
                return item.getMsgType();
            }
        };
        adapter = new MultiItemRecycleViewAdapter<ILiveMsg>(this, messageList, multiItemTypeSupport) {
            @Override
            public void convert(ViewHolderHelper helper, ILiveMsg item) {
                switch (item.getMsgType()) {
                    case ILiveMsg.TYPE_TEXT:
                        LiveTextMsg textMsg = (LiveTextMsg) item;
                        helper.setText(R.id.tv_name, textMsg.getName() + ":");
                        helper.setText(R.id.tv_msg, textMsg.getText() + "");
                        break;
                    case ILiveMsg.TYPE_JOIN:
                        MessageData joinMsg = ((LiveCustomMsg) item).getData();
                        helper.setText(R.id.tv_msg, joinMsg.getUsername() + "  加入了直播间");
                        break;
                    case ILiveMsg.TYPE_QUIT:
                        MessageData quit = ((LiveCustomMsg) item).getData();
                        helper.setText(R.id.tv_msg, quit.getUsername() + "  退出了直播间");
                        break;
                    case ILiveMsg.TYPE_APPLY_RTC://连麦(RTC)请求
                        MessageData applyMsg = ((LiveCustomMsg) item).getData();
                        // In a video room an applying user's row says the application was ignored;
                        // in an audio room it shows the HH:mm time and a raised-hand line.
                        if(LivingGuideActivity.this.isVideoRtc()){
                            helper.setText(R.id.tv_rtc_msg, applyMsg.getUsername() + "  的互动申请被忽略，请将APP更新到最新版后重试");
                        }else{
                            helper.setText(R.id.tv_rtc_msg, TimeUtils.getStringByFormat(applyMsg.getOptime(), TimeUtils.dateFormatHM) + "  " + applyMsg.getUsername() + "举手了");
                        }
                        break;
                    case ILiveMsg.TYPE_ANSWER_TEST:
                        MessageData submitMsg = ((LiveCustomMsg) item).getData();
                        helper.setText(R.id.tv_rtc_msg, submitMsg.getUsername() + "  提交了答案");
                        break;
                }
            }
        };
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(this));
    }


    /**
     * Only TYPE_VIDEO_RTC_LIVING gets the video row layout, and every other type gets
     * item_living_rtc. convert then binds the four default types with displayDefault. Any other
     * type keeps the layout but is left unbound.
     */
    private void initRtcMemberRv() {
        MultiItemTypeSupport<RtcMember> multiItemTypeSupport = new MultiItemTypeSupport<RtcMember>() {
            @Override
            public int getLayoutId(int viewType) {
                switch (viewType) {
                    case ILiveMsg.TYPE_VIDEO_RTC_LIVING:
                        return R.layout.item_video_living_rtc;
                    default:
                        return R.layout.item_living_rtc;
                }

            }

            @Override
            public int getItemViewType(int position, RtcMember livingRtc) {
                return livingRtc.getMsgtype();
            }
        };
        rtcAdapter = new MultiItemRecycleViewAdapter<RtcMember>(this, rtcMessageList, multiItemTypeSupport) {
            @Override
            public void convert(final ViewHolderHelper helper, final RtcMember rtcMember) {
                switch (helper.getItemViewType()) {
                    case ILiveMsg.TYPE_APPLY_RTC:
                    case ILiveMsg.TYPE_AUDIO_RTC_LIVING:
                    case ILiveMsg.TYPE_APPLY_VIDEO_RTC:
                    case ILiveMsg.TYPE_NO_RTC:
                        displayDefault(helper, rtcMember);
                        break;
                    case ILiveMsg.TYPE_VIDEO_RTC_LIVING:
                        displayVideoLiving(helper, rtcMember);
                        break;
                }

            }

            // The camera area is as wide as the row and three quarters of rl_chat's width high.
            // With rl_chat 400 px wide that is 300 px.
            private void displayVideoLiving(final ViewHolderHelper helper, final RtcMember rtcMember) {
                ImageView iv_cover = (ImageView) helper.getView(R.id.iv_cover);
                ImageView iv_close_camera = (ImageView) helper.getView(R.id.iv_close_camera);
                helper.setText(R.id.tv_name, rtcMember.getUsername());

                View iv_closed_camera_hover = helper.getView(R.id.iv_closed_camera_hover);
                boolean isTracked = rtcMember.isCameratracked();
                iv_closed_camera_hover.setVisibility(isTracked ? View.GONE : View.VISIBLE);
                iv_close_camera.setImageResource(isTracked ? R.drawable.rtc_close_camera : R.drawable.rtc_open_camera);

                final FrameLayout surface_container = (FrameLayout) helper.getView(R.id.surface_container);
                ViewGroup.LayoutParams params = surface_container.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = rl_chat.getWidth() * 3 / 4;
                surface_container.setLayoutParams(params);
                // Holders are recycled, so any placeholder left from an earlier binding is dropped
                // before the current state is applied.
                surface_container.removeAllViews();

                // Removes whichever user this recycled holder served before, then this member's
                // old entry. The member is re-registered only when tracked, so the timer never
                // writes into a row now showing someone else.
                rtcHolders.values().remove(helper);
                rtcHolders.remove(rtcMember.getUserid());
                if (isTracked) {
                    surface_container.addView(getLivingVideoImageView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rl_chat.getWidth() * 3 / 4));
                    rtcHolders.put(rtcMember.getUserid(), helper);
                }

                helper.setText(R.id.tv_flower_num, rtcMember.getScore() == 0 ? getString(R.string.send_flower) : ("+" + rtcMember.getScore()));
                helper.getView(R.id.ll_flower).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so it follows any moves made since
                        // binding.
                        sendFlower(rtcMember, helper.getAdapterPosition());
                    }
                });

                final View iv_connect = helper.getView(R.id.iv_connect);
                iv_connect.setClickable(true);
                iv_connect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (guideHelper != null) {
                            // The connect icon and the row root only show guides here; neither
                            // changes the member's state.
                            guideHelper.showRightGuide(20, 27, iv_connect);
                        }
                    }
                });

                final View root = helper.getView(R.id.root);
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (guideHelper != null) {
                            guideHelper.showRightGuide(20, 22, root);
                        }
                    }
                });
                iv_close_camera.setClickable(true);
                helper.getView(R.id.iv_close_camera).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeOrOpenCamera(v, rtcMember);
                    }
                });
                helper.getView(R.id.iv_move).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The placeholder is taken out of the row and handed to
                        // addCameraToWhiteBoard. With the camera untracked the container is empty,
                        // getChildAt(0) is null, and the move does nothing.
                        hideAllGuide();
                        View view = surface_container.getChildAt(0);
                        surface_container.removeAllViews();
                        addCameraToWhiteBoard(view, rtcMember, helper);
                    }
                });
            }


        };

        rv_rtc.setLayoutManager(new LinearLayoutManager(this));
        rv_rtc.addItemDecoration(new BottomLineItemDecoration());
        //不使用changeAnimation
        SimpleItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        rv_rtc.setItemAnimator(animator);
        rv_rtc.setAdapter(rtcAdapter);
    }

    /**
     * The icon and state text are set in steps, and each later match overrides the earlier ones.
     * So connected wins over connecting, connecting over applying, and applying over the plain
     * online or default icon.
     */
    private void displayDefault(final ViewHolderHelper helper, final RtcMember rtcMember) {
        helper.setText(R.id.tv_name, rtcMember.getUsername());
        ImageView iv_connect = (ImageView) helper.getView(R.id.iv_connect);
        TextView tv_rtc_state = (TextView) helper.getView(R.id.tv_state);
        if (rtcMember.isVideortc()) {
            iv_connect.setImageResource(rtcMember.isOnline() ? R.drawable.rtc_video_online : R.drawable.rtc_video_default);
        } else {
            iv_connect.setImageResource(rtcMember.isOnline() ? R.drawable.rtc_audio_online : R.drawable.rtc_audio_default);
        }
        tv_rtc_state.setVisibility(View.GONE);
        if (rtcMember.isApply()) {
            iv_connect.setImageResource(R.drawable.rtc_apply);
            tv_rtc_state.setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_state, getString(R.string.applying));
        }

        if (rtcMember.isConnecting()) {
            iv_connect.setImageResource(R.drawable.rtc_connected);
            tv_rtc_state.setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_state, getString(R.string.connecting));
        }

        if (rtcMember.isConnected()) {
            iv_connect.setImageResource(R.drawable.rtc_connected);
            tv_rtc_state.setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_state, getString(R.string.connected));
        }

        boolean sendFlower = rtcMember.getScore() == 0;
        View ll = helper.getView(R.id.ll_flower);
        // Offline members get a hidden flower button, no click on the logo, a grey name and a
        // dimmed logo. INVISIBLE keeps the row layout from shifting.
        ll.setVisibility(rtcMember.isOnline() ? View.VISIBLE : View.INVISIBLE);
        View fl_logo = helper.getView(R.id.fl_logo);
        ll.setBackgroundResource(rtcMember.isOnline() ? R.drawable.shape_big_round_theme2_green : 0);
        helper.setText(R.id.tv_flower_num, sendFlower ? getString(R.string.send_flower) : ("+" + rtcMember.getScore()));
        ImageView iv_logo = (ImageView) helper.getView(R.id.iv_logo);
        TextView tv_name = (TextView) helper.getView(R.id.tv_name);
        tv_name.setTextColor(ContextCompat.getColor(BaseApplication.context(), rtcMember.isOnline() ? R.color.black : R.color.text_gray2));
        iv_logo.setColorFilter(ContextCompat.getColor(BaseApplication.context(), rtcMember.isOnline() ? R.color.transparent : R.color.half_black_transparent));

        ImageView iv_flower = (ImageView) helper.getView(R.id.iv_flower);
        iv_flower.setVisibility(rtcMember.isOnline() ? View.VISIBLE : View.INVISIBLE);
        // Passing null removes any listener left on a recycled row when the member is offline.
        fl_logo.setOnClickListener(rtcMember.isOnline() ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFlower(rtcMember, helper.getAdapterPosition());
            }
        } : null);

        iv_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline members ignore the tap. For online members the first matching state
                // picks the guide layout: connected, then applying, then video or audio.
                if (!rtcMember.isOnline()) return;
                if (guideHelper != null) {
                    int layoutId;
                    if(rtcMember.isConnected()){
                        layoutId = 23;
                    }else if(rtcMember.isApply()){
                        layoutId = 21;
                    }else if(rtcMember.isVideortc()){
                        layoutId = 24;
                    }else if(!rtcMember.isVideortc()){
                        layoutId = 25;
                    }else{
                        layoutId = 26;
                    }
                    // Rows 0 and 1 use a space of 32 and offset 0. From row 2 on the guide uses 48
                    // and 20, so position 3 gets 48 and 20.
                    int position = helper.getAdapterPosition();
                    boolean pastSecondRow = position > 1;
                    int space = pastSecondRow ? 48 : 32;
                    int offset = pastSecondRow ? 20 : 0;
                    guideHelper.showRightGuide(20, layoutId, v, space, offset);
                }
            }
        });
    }

    /**
     * For a single insertion. The list scrolls to the top only when the row went in at 0, so the
     * new top row is visible.
     */
    private void notifyAndScrollToPos(int position) {
        rtcAdapter.notifyItemInserted(position);
        if (position == 0) {
            rv_rtc.scrollToPosition(0);
        }
    }

    private void notifyAndScrollToPos(int oldPosition, int newPosition) {
        // oldPosition must be an existing index and newPosition may be at most the list size.
        // Calls outside those bounds notify nothing.
        if (oldPosition >= rtcMessageList.size() || newPosition >= rtcMessageList.size() + 1) return;
        // Equal positions mean the member stayed in place, so only its row is rebound.
        if (oldPosition == newPosition) {
            rtcAdapter.notifyItemChanged(oldPosition);
        } else {
            rtcAdapter.notifyItemMoved(oldPosition, newPosition);
            rtcAdapter.notifyItemRangeChanged(Math.min(oldPosition, newPosition), Math.abs(oldPosition - newPosition + 1));
            // If either end of the move is the top row, the list scrolls to 0 so that row stays in
            // view.
            if (newPosition == 0 || oldPosition == 0) {
                rv_rtc.scrollToPosition(0);
            }
        }
    }

    private void getMessageList() {
        // The canned messages go through adapter.addAll, which fills messageList.
        adapter.addAll(GuideFakeDataProvider.getMessageList());
    }

    /**
     * Replaces the whole member list, refreshes the online count, then rebinds every row.
     * resetMembers is raised so the next test starts with the members reset.
     */
    private void getMemberList() {
        List<RtcMember> rtcMessages = GuideFakeDataProvider.getMemberList();
        rtcMessageList.clear();
        rtcMessageList.addAll(rtcMessages);
        updateClazzNum();
        rtcAdapter.notifyDataSetChanged();
        resetMembers = true;
    }

    private void updateClazzNum() {
        if (tv_member == null) return;
        // Shows online over total from the provider, for example "3/10". It is skipped after
        // unbind.
        tv_member.setText(GuideFakeDataProvider.getOnlineNum() + "/" + GuideFakeDataProvider.getAllNum());
    }

    private void scrollToBottom() {
        if (rv == null) {
            return;
        }
        rv.scrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * Reads the field once into a local so the null check and the call see the same view. The
     * score rises by one and the row at adapterPosition is rebound.
     */
    private void sendFlower(RtcMember member, int adapterPosition) {
        LivingSendFlowerView sendFlowerView = this.sendFlowerView;
        if (sendFlowerView == null) return;
        this.sendFlowerView.sendFlower(member.getUsername(), 1);
        member.setScore(member.getScore() + 1);
        rtcAdapter.notifyItemChanged(adapterPosition);
    }

    /**
     * Replaces tv_start's listener, so from now on clicks go straight to startLive and no longer
     * pass through click.
     */
    private void changeToStartState() {
        tv_start.setText(getString(R.string.start_live));
        tv_start.setBackgroundResource(R.drawable.theme2_button_green);
        tv_start.setClickable(true);
        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLive();
            }
        });
        tv_now.setVisibility(View.GONE);
    }

    /**
     * Same button state as changeToCountDownState. Both turn tv_start red and make it exit and
     * finish.
     */
    public void changeToLiveEndState() {
        tv_start.setText(getString(R.string.exit_live_room_1));
        tv_start.setBackgroundResource(R.drawable.red_button_background);
        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLive(true, false, false);
            }
        });
        tv_now.setVisibility(View.GONE);
    }

    private void changeToCountDownState() {
        tv_start.setText(getString(R.string.exit_live_room_1));
        tv_start.setBackgroundResource(R.drawable.red_button_background);
        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLive(true, false, false);
            }
        });
        tv_now.setVisibility(View.GONE);
    }

    /**
     * The stop button shows a bottom guide, and that guide's second listener calls exitLive(false,
     * true, true). While living, this ends the session without finishing, leaving tv_start in the
     * end state.
     */
    private void changeToStopState() {
        tv_start.setText(getString(R.string.stop_live));
        tv_start.setBackgroundResource(R.drawable.red_button_background);
        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guideHelper != null) {
                    guideHelper.showBottomGuide(0, 3, tv_start, 48, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitLive(false, true, true);
                        }
                    });

                }


            }
        });
        // Ticks every 1000 ms. With 21,540,000 ms left, the elapsed value is 21,600,000 -
        // 21,540,000 = 60,000 ms.
        countDownTimer = new CustomCountDownTimer(FULL_TIME, 1000) {
            @Override
            public void onFinish() {
            }

            @Override
            public void onTick(long millisUntilFinished) {
                //已用时长
                if (tv_now == null) return;
                tv_now.setText(TimeUtils.formatTime(FULL_TIME - millisUntilFinished) + " / " + duration + ":00");
                // In video rooms each tick also refreshes the connect duration of every tracked
                // row in rtcHolders and of every whiteboard window. Members no longer in the list
                // are skipped.
                if (rtcHolders != null && rtcHolders.size() > 0 && isVideoRtc()) {
                    for (Map.Entry<String, ViewHolderHelper> entry : rtcHolders.entrySet()) {
                        ViewHolderHelper viewHolderHelper = entry.getValue();
                        String userid = entry.getKey();
                        RtcMember member = findMemberByUserid(userid);
                        if (member == null) continue;
                        AppCompatTextView tv_countdown = (AppCompatTextView) viewHolderHelper.getView(R.id.tv_countdown);
                        tv_countdown.setText(TimeUtils.formatTime(System.currentTimeMillis() - member.getConnecttime()));
                    }

                }
                if (floatCameraViews != null && floatCameraViews.size() > 0 && isVideoRtc()) {
                    for (Map.Entry<RtcMember, FloatCameraView> entry : floatCameraViews.entrySet()) {
                        FloatCameraView floatCameraView = entry.getValue();
                        RtcMember member = entry.getKey();
                        if (member == null) continue;
                        floatCameraView.updateDuration(TimeUtils.formatTime(System.currentTimeMillis() - member.getConnecttime()));
                    }
                }

            }
        };
        countDownTimer.start();
        tv_now.setVisibility(View.VISIBLE);
    }

    /**
     * Linear search that returns the first member with a matching user ID. It returns null for
     * members on the whiteboard, because they are not in rtcMessageList.
     */
    private RtcMember findMemberByUserid(String userid) {
        for (int i = 0; i < rtcMessageList.size(); i++) {
            RtcMember rtcMember = rtcMessageList.get(i);
            if (!rtcMember.getUserid().equals(userid)) continue;
            return rtcMember;
        }
        return null;
    }

    /**
     * living becomes true at once, but tv_start switches to the stop state only when the guide's
     * listener runs. With guideHelper null the flag is set and the button is left unchanged.
     */
    private void startLive() {
        if (guideHelper != null) {
            guideHelper.showBottomGuide(0, 4, tv_start, 48, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeToStopState();
                }
            });
        }
        updateLivingState(true);
    }


    private void showTips(final String tips) {
        toastHelper.showUpdateTips(tips);
    }

    /**
     * The toast view is shown with the message and, at the end, made INVISIBLE rather than GONE so
     * the layout does not shift.
     */
    private void initToastHelper() {
        toastHelper = new ToastHelper();
        toastHelper.setOnToastListener(new ToastHelper.OnToastListener() {
            @Override
            public void onToast(int type, String message) {
                toast_title_tv.setText(message);
                fl_toast.setVisibility(View.VISIBLE);
            }

            @Override
            public void onToastEnd() {
                fl_toast.setVisibility(View.INVISIBLE);
                toast_title_tv.setText("");
            }
        });
    }

    /**
     * length is in milliseconds, as in the 2000 passed from the toolbar.
     */
    private void showTips(final String tips, long length) {
        toastHelper.showUpdateTips(tips, length);
    }

    /**
     * The helper receives the live list objects rather than copies taken here, so it sees later
     * changes to rtcMessageList and applyRtcUer.
     */
    private void initRtcCountDownHelper() {
        rtcMemberCountDownHelper = new RtcMemberCountDownHelper();
        rtcMemberCountDownHelper.updateRegisteList(rtcMessageList, applyRtcUer);
        rtcMemberCountDownHelper.setOnMemberListUpdateListener(new RtcMemberCountDownHelper.onMemberListUpdateListener() {
            @Override
            public void onUpdate(List<RtcMember> members) {
            }
        });
    }

    /**
     * Drops all applications, stops the countdown helper and marks every list member offline, then
     * refreshes rows and the badge. Whiteboard windows are left as they are.
     */
    private void clearAllRtc() {
        applyRtcUer.clear();
        rtcMemberCountDownHelper.destroy();
        for (int i = 0; i < rtcMessageList.size(); i++) {
            rtcMessageList.get(i).changeToOffline();
        }
        rtcAdapter.notifyDataSetChanged();
        updateRtcMember();
    }

    /**
     * The badge counts connected, connecting and applying rows plus every whiteboard window; two
     * applicants and one window show "3". It is hidden at zero and skipped before the adapter or
     * badge exists.
     */
    private void updateRtcMember() {
        if (rtcAdapter == null || tv_apply_rtc_num == null) return;
        int applyRtcnum = findNowRtcAndApplyNum();
        if (applyRtcnum == 0) {
            tv_apply_rtc_num.setVisibility(View.INVISIBLE);
        } else {
            tv_apply_rtc_num.setVisibility(View.VISIBLE);
            tv_apply_rtc_num.setText("" + applyRtcnum);
        }
    }

    /**
     * The member is removed before the search so the insertion index is taken from the list
     * without it. For example, a member at 4 with the first connected row at 1 is inserted at 1
     * and notified as a move from 4 to 1.
     */
    private void updateToConnected(RtcMember member, int position) {
        member.changeToConnected();
        removeItem(position);
        int firstConnected = findFirstConnected();
        rtcMessageList.add(firstConnected, member);
        notifyAndScrollToPos(position, firstConnected);
    }

    private void resumePusher() {
    }

    private void pausePusher() {
    }

    /**
     * The cache file name is the MD5 of the URL plus ".fdp" in downloadDir. If it exists, the
     * network is skipped and the file is imported at once; otherwise FileDownloader fetches it to
     * that path.
     */
    private void downloadGuidePPT() {
        String url = ServerConfig.getWebBaseUrl() + "/web%2Fsitestatic%2Fapp%2Fguidance.zip";
        final String savePath = AppConfig.downloadDir + Md5Utils.md5(url) + ".fdp";
        File file = new File(savePath);
        String localPath = savePath;
        if (file.exists()) {
            hideWaitDialog("");
            reSaveAndImport(localPath);
            return;
        }
        com.liulishuo.filedownloader.BaseDownloadTask task = FileDownloader.getImpl().create(url);
        // false tells FileDownloader that savePath is the file itself, not a directory.
        task.setPath(savePath, false);
        task.setCallbackProgressTimes(300);
        task.setMinIntervalUpdateSpeed(400);
        task.setListener(new FileDownloadSampleListener() {
            @Override
            protected void pending(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.pending(task, soFarBytes, totalBytes);
            }

            @Override
            protected void connected(com.liulishuo.filedownloader.BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            }

            @Override
            protected void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);
                // Multiplying as a long keeps soFarBytes * 100 from overflowing once soFarBytes
                // passes 21,474,836. For example, 512 of 2048 bytes gives 25%, and an unknown
                // total of 0 or less shows 0%.
                int curProgress = totalBytes > 0 ? (int) ((long) soFarBytes * 100 / totalBytes) : 0;
                setWaitTitle("正在初始化直播间数据(" + curProgress + "%)...");
            }

            @Override
            protected void paused(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.paused(task, soFarBytes, totalBytes);
            }

            @Override
            protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
                super.completed(task);
                hideWaitDialog("");
                // The import runs only after the file is complete at savePath, and the wait dialog
                // is closed first.
                reSaveAndImport(savePath);
            }

            @Override
            protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
                super.error(task, e);
                hideWaitDialog("");
                // Appending "" lets a null exception message still produce a string for the toast.
                BaseApplication.showToast(e.getMessage() + "");
            }

            @Override
            protected void warn(com.liulishuo.filedownloader.BaseDownloadTask task) {
                super.warn(task);
            }
        });
        task.start();
    }

    /**
     * Copies the cached download to <md5>_ppt.zip under downloadDir, unpacks it into <md5>_ppt/ and
     * deletes the zip. The .fdp copy is kept, so later launches skip the network. Any exception,
     * including the one raised when data/ or Thumbnails/ is missing and listFiles returns null,
     * ends the import and returns false.
     */
    private boolean reSaveAndImport(String localPath) {
        try {
            String url = "https://cdn.example/web%2Fsitestatic%2Fapp%2Fguidance.zip";
            String md5url = Md5Utils.md5(url);
            String zipPath = AppConfig.downloadDir + md5url + "_ppt" + ".zip";
            FileUtils3.copyFile(localPath, zipPath);
            // Drops the ".zip" extension and adds a separator, so ".../<md5>_ppt.zip" unpacks into
            // ".../<md5>_ppt/".
            String folderPath = zipPath.substring(0, zipPath.lastIndexOf(".")) + File.separator;
            File folder = new File(folderPath);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            ZipUtils.extractZip(zipPath, folderPath);
            File source = new File(zipPath);
            source.delete();
            //重命名
            for (File file1 : new File(folderPath).listFiles()) {
                // Every top-level file ending in .html is renamed to index.html, the name used as
                // the import path below.
                if (file1.getName().endsWith(".html")) {
                    File dst = new File(folderPath + "index.html");
                    file1.renameTo(dst);
                }
            }

            String audioFolder = folderPath + "data" + File.separator;
            File[] dataList = new File(audioFolder).listFiles();
            for (int i = 0; i < dataList.length; i++) {
                // Inside data/, each ".mp4" in a file name becomes ".4pm".
                if (dataList[i].getName().endsWith(".mp4")) {
                    dataList[i].renameTo(new File(audioFolder + dataList[i].getName().replace(".mp4", ".4pm")));
                }
            }
            audioFolder = audioFolder + "Thumbnails" + File.separator;
            File[] slideList = new File(audioFolder).listFiles();
            // The page count is the number of entries in data/Thumbnails/, and the first entry is
            // decoded to get the page width and height.
            int pageTotal = slideList.length;
            Bitmap sampleBM = BitmapUtils2.decodeBitmap(slideList[0].getAbsolutePath());
            sampleBM.recycle();
            //保存缩略图
            String thumbPath = folderPath.substring(0, folderPath.lastIndexOf("_ppt")) + File.separator;
            File thumbFolder = new File(thumbPath);
            if (!thumbFolder.exists()) {
                thumbFolder.mkdir();
                for (int i = 0; i < pageTotal; i++) {
                    FileUtils3.copyFile(audioFolder + "Slide" + (i + 1) + ".png", thumbPath + i + ".gnp");
                }
            }
            //导入课件
            if (WKBTAG.equals(Wkb.current())) {
                String pptPath = AppConfig.downloadDir + md5url + "_ppt" + File.separator + "index.html";
                PdfBean pdfBean = new PdfBean();
                pdfBean.setImportPath(pptPath);
                pdfBean.setTotalpage((long) pageTotal);
                pdfBean.setWidth((long) sampleBM.getWidth());
                pdfBean.setHeight((long) sampleBM.getHeight());
                PdfImporter.importPdfFromPath(pdfBean, 0);
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Toggles tracking and rebinds every row. displayVideoLiving then adds or removes the
     * placeholder and the rtcHolders entry to match.
     */
    private void closeOrOpenCamera(View v, RtcMember member) {
        member.setCamerTracked(!member.isCameratracked());
        rtcAdapter.notifyDataSetChanged();
    }

    /**
     * The window gets the row's camera view, sized rl_chat's width by three quarters of it, and is
     * tagged with the user ID for later lookups. Each window already open shifts the next one 22
     * dp down and 30 dp right from the canvas's top-left corner.
     */
    private void addCameraToWhiteBoard(View view, RtcMember member, ViewHolderHelper helper) {
        if (view == null) return;
        FloatCameraView floatCameraView = new FloatCameraView(this);
        floatCameraView.updateUserName(member.getUsername());
        floatCameraView.updateFlowerNum(member.getScore());
        floatCameraView.setOnFloatCameraClickListener(onFloatCameraClickListener);
        int fcd = rl_chat.getWidth();
        floatCameraView.addSurfaceView(fcd, fcd * 3 / 4, Wkb.getBaseContainerWidth(), Wkb.getBaseContainerHeight(), view);
        if (member.isCameratracked()) {
            floatCameraView.openCamera();
        } else {
            floatCameraView.closeCamera();
        }
        floatCameraView.setTag(member.getUserid());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        int dpToPx = (int) DisplayUtils.dpToPx(22.0f);
        int dpToPx2 = (int) DisplayUtils.dpToPx(30.0f);

        // The canvas is centred in the base container, so half of each size difference is its
        // top-left offset. A base 1920 wide with a canvas 1600 wide starts at 160 px, plus 30 dp
        // for each window already open.
        layoutParams.topMargin = (Wkb.getBaseContainerHeight() - Wkb.getCanvasContainerHeight()) / 2 + floatCameraViews.size() * dpToPx;
        layoutParams.leftMargin = (Wkb.getBaseContainerWidth() - Wkb.getCanvasContainerWidth()) / 2 + floatCameraViews.size() * dpToPx2;

        camera_container.addView(floatCameraView, layoutParams);
        floatCameraViews.put(member, floatCameraView);
        // The member leaves rtcHolders so the timer stops writing to the row, and the row is
        // removed from the list before the adapter is told.
        rtcHolders.remove(member.getUserid());
        int adapterPosition = helper.getAdapterPosition();
        removeItem(adapterPosition);
        notifyItemRemoved(adapterPosition);
    }

    /**
     * Call this after removal. If the removed row was not the last, the rows after it rebind. For
     * example, position = 2 with 5 rows left rebinds rows 2 to 4.
     */
    private void notifyItemRemoved(int position) {
        rtcAdapter.notifyItemRemoved(position);
        if (position != rtcMessageList.size()) {
            rtcAdapter.notifyItemRangeChanged(position, rtcMessageList.size() - position);
        }
    }

    /**
     * Positions at or past the end are ignored.
     */
    private void removeItem(int adapterPosition) {
        if (adapterPosition >= rtcMessageList.size()) return;
        rtcMessageList.remove(adapterPosition);
    }

    /**
     * A new placeholder image is built for every call, so each row or window owns its own view.
     */
    private ImageView getLivingVideoImageView() {
        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setImageResource(R.drawable.live_chat_living_member);
        return iv;
    }

    /**
     * Each branch resumes the pusher paused before launching. Any RuntimeException from these
     * branches is caught and printed, so a bad result cannot crash the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            switch (requestCode) {
                case SEE_TEST_RESULT_REQUEST_CODE:
                    resumePusher();
                    // Result code 1 from the result screen leaves test mode and hides the progress
                    // window.
                    if (resultCode == 1 && floatView != null) {
                        updateTestingState(false);
                        floatView.hide();
                    }
                    break;
                case 1014:
                case 1011:
                    resumePusher();
                    ImportManager.getInstance().onActivityResultWithMode(this, requestCode, resultCode, data, 0);
                    break;
                case 1018: {
                    resumePusher();
                    if (data == null)
                        return;
                    // A missing extras bundle throws a NullPointerException here, which the
                    // RuntimeException catch absorbs. A negative page leaves the board unchanged.
                    int page = data.getExtras().getInt("result");
                    if (page > -1) {
                        if (Wkb.isPdfModel() && Wkb.getPdfType() == Type.ANIMPDF) {
                            Wkb.pptTrun2page(page);
                        } else {
                            Wkb.trun2Page(page);
                        }
                    }
                    break;
                }
                case 7001:
                    resumePusher();
                    break;
                case 1010:
                    resumePusher();
                    if (data == null)
                        return;
                    // Passes mode 1 while living and 2 otherwise. When not living, the canvas
                    // ratio is re-derived from BoardController's canvas width over height and
                    // forced to 169 or 43.
                    ImportManager.getInstance().onActivityResultWithMode(this, requestCode, resultCode, data, living ? 1 : 2);
                    if (!living) {
                        int aspectRatio = DisplayUtils.isSixteenByNine((double) (BoardController.getInstance().getCanvasWidth() * 1.0f / BoardController.getInstance().getCanvasHeight())) ? 169 : 43;
                        Wkb.forceCanvasAspectratio(aspectRatio);
                    }
                    break;
                default:
                    Log.i(TAG, "default");
                    // Request codes not matched above are handed to CropHelper.
                    CropHelper.onActivityResult(this, requestCode, resultCode, data);
                    break;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles taps inside whiteboard windows. Each action first finds the member through the
     * window's user-ID tag and does nothing if none is found.
     */
    private FloatCameraView.OnFloatCameraClickListener onFloatCameraClickListener = new FloatCameraView.OnFloatCameraClickListener() {
        @Override
        public void onCloseCamera(FloatCameraView floatCameraView, View view) {
            RtcMember member = findRtcMemberByFloatCameraView(floatCameraView);
            if (member == null) return;
            // The flipped value is passed on, and updateFloatCameraViewByUserId writes it back
            // while marking the member as a connected video member and opening or closing the
            // camera.
            member.setCamerTracked(!member.isCameratracked());
            updateFloatCameraViewByUserId(member.getUserid(), member.isCameratracked(), getLivingVideoImageView());
        }

        @Override
        public void onStopRtc(FloatCameraView floatCameraView, View view) {
        }

        @Override
        public void onSendFlower(FloatCameraView floatCameraView, View view) {
            RtcMember member = findRtcMemberByFloatCameraView(floatCameraView);
            if (member == null) return;
            sendFlower(member, rtcMessageList.indexOf(member));
            // The window shows the score that sendFlower has just increased.
            floatCameraView.updateFlowerNum(member.getScore());
        }

        @Override
        public void onMoveBack(FloatCameraView floatCameraView, View view) {
            RtcMember member = findRtcMemberByFloatCameraView(floatCameraView);
            if (member == null) return;
            // Disables the tapped view so a second tap cannot move the same member back twice. The
            // window is removed before the map entry, and the member is reinserted at the top of
            // the list.
            view.setClickable(false);

            removeFloatCameraView(member.getUserid());
            floatCameraViews.remove(member);
            //放回成员列表首位
            rtcMessageList.add(0, member);
            notifyAndScrollToPos(0);
        }

    };

    /**
     * The findFirst* methods form a chain: connected, then connecting, then applying, then just
     * online, then offline, then 0. Each scan stops at the first offline member and falls through
     * to the next state. For [applying B, online D, offline C], findFirstConnected stops at C,
     * findFirstConnecting stops at C, and findFirstApply returns 0.
     */
    private int findFirstConnecting() {
        RtcMember ML;
        for (int i = 0; i < rtcMessageList.size(); i++) {
            ML = rtcMessageList.get(i);
            if (ML.isConnecting()) return i;
            if (!ML.isOnline()) break;
        }
        return findFirstApply();
    }

    private int findFirstConnected() {
        RtcMember ML;
        for (int i = 0; i < rtcMessageList.size(); i++) {
            ML = rtcMessageList.get(i);
            if (ML.isConnected()) return i;
            if (!ML.isOnline()) break;
        }
        return findFirstConnecting();
    }

    private int findFirstApply() {
        RtcMember ML;
        for (int i = 0; i < rtcMessageList.size(); i++) {
            ML = rtcMessageList.get(i);
            if (ML.isApply()) return i;
            if (!ML.isOnline()) break;
        }
        return findFirstOnline();
    }

    private int findFirstOnline() {
        RtcMember ML;
        for (int i = 0; i < rtcMessageList.size(); i++) {
            ML = rtcMessageList.get(i);
            if (ML.justOnline()) return i;
            if (!ML.isOnline()) break;
        }
        return findFirstOffline();
    }

    /**
     * Returns 0 when every member is online, so the caller inserts at the top.
     */
    private int findFirstOffline() {
        for (int i = 0; i < rtcMessageList.size(); i++) {
            if (!rtcMessageList.get(i).isOnline()) return i;
        }
        return 0;
    }


    /**
     * Only entries with a matching user ID change. A tracked member gets the given view added to
     * its window and the camera opened; otherwise the camera is closed.
     */
    private void updateFloatCameraViewByUserId(String userid, boolean tracked, View view) {
        if (floatCameraViews.size() == 0) return;
        for (Map.Entry<RtcMember, FloatCameraView> entry : floatCameraViews.entrySet()) {
            RtcMember member = entry.getKey();
            FloatCameraView floatCameraView = entry.getValue();
            if (!member.getUserid().equals(userid)) continue;
            member.setCamerTracked(tracked);
            member.setMsgtype(ILiveMsg.TYPE_VIDEO_RTC_LIVING);
            member.changeToConnected();
            if (member.isCameratracked()) {
                floatCameraView.addSurfaceView(view);
                floatCameraView.openCamera();
            } else {
                floatCameraView.closeCamera();
            }
        }
    }

    /**
     * Takes every window off camera_container but leaves the floatCameraViews entries in place.
     */
    private void removeAllFloatCamerView() {
        if (floatCameraViews == null) return;
        for (Map.Entry<RtcMember, FloatCameraView> entry : floatCameraViews.entrySet()) {
            FloatCameraView floatCameraView = entry.getValue();
            if (camera_container == null) return;
            camera_container.removeView(floatCameraView);
        }
    }

    /**
     * Resets the member to no-RTC and online, then reinserts it at the first just-online position
     * and notifies that insertion. The map entry is removed last, because the member lookup reads
     * the map.
     */
    private void removeFloatCameraViewAndMoveBack(String userId) {
        removeFloatCameraView(userId);
        RtcMember member = findRtcMemberInFloatCameraViewByUseid(userId);
        if (member == null) return;
        member.setMsgtype(ILiveMsg.TYPE_NO_RTC);
        member.changeToOnline();
        int firstOnline = findFirstOnline();
        rtcMessageList.add(firstOnline, member);
        notifyAndScrollToPos(firstOnline);

        floatCameraViews.remove(member);
    }

    private RtcMember findRtcMemberInFloatCameraViewByUseid(String userId) {
        for (Map.Entry<RtcMember, FloatCameraView> entry : floatCameraViews.entrySet()) {
            RtcMember member = entry.getKey();
            if (member.getUserid().equals(userId)) return member;
        }
        return null;
    }

    /**
     * Returns the window's surface view, captured before removeAllViews detaches it. Returns null
     * when the user has no window or the container is gone.
     */
    private View removeFloatCameraView(String userId) {
        FloatCameraView floatCameraView = findFloatCameraViewByUseid(userId);
        if (floatCameraView == null) {
            return null;
        }
        if (camera_container == null) return null;

        View surface = floatCameraView.getSurfaceView();
        floatCameraView.removeAllViews();
        floatCameraView.setVisibility(View.GONE);
        camera_container.removeView(floatCameraView);
        return surface;
    }

    private FloatCameraView findFloatCameraViewByUseid(String userId) {
        for (Map.Entry<RtcMember, FloatCameraView> entry : floatCameraViews.entrySet()) {
            RtcMember member = entry.getKey();
            if (member.getUserid().equals(userId)) return entry.getValue();
        }
        return null;
    }

    /**
     * Counts list members who are connected, connecting or applying, then adds every whiteboard
     * window as an active member.
     */
    private int findNowRtcAndApplyNum() {
        int count = 0;
        RtcMember member = null;
        for (int i = 0; i < rtcMessageList.size(); i++) {
            member = rtcMessageList.get(i);
            if (member.isConnected() || member.isConnecting() || member.isApply()) {
                count++;
            }
        }
        return count + floatCameraViews.size();
    }

    /**
     * Like findNowRtcAndApplyNum, but without applicants.
     */
    private int findNowRtcNum() {
        int count = 0;
        for (int i = 0; i < rtcMessageList.size(); i++) {
            RtcMember member = rtcMessageList.get(i);
            if (member.isConnected() || member.isConnecting())
                count++;
        }
        return count + floatCameraViews.size();
    }

    /**
     * Releases what this screen set up: the file-name switch, the Wkb binding, downloads, windows,
     * timers, media players, crop cache and handler, the test helper and menu state.
     * super.onDestroy runs last.
     */
    @Override
    protected void onDestroy() {
        FileNameUtil.enabled = false;
        Wkb.unbind(WKBTAG);
        FileDownloader.getImpl().pauseAll();
        removeAllFloatCamerView();
        if (countdownView != null) countdownView.stop();
        if (countDownTimer != null) countDownTimer.stop();
        if (rtcMemberCountDownHelper != null) rtcMemberCountDownHelper.destroy();
        UIMP3Player uiMP3Player = Wkb.getUIMP3Player();
        if(uiMP3Player != null){
            uiMP3Player.hide();
        }
        SuperMediaPlayer wrapMP4 = Wkb.getSuperMP4Player();
        if(wrapMP4 != null){
            wrapMP4.hideAll(true);
        }
        CropHelper.clearCacheFolder();
        AppContext.getInstance().setHandler(null);
        if(floatView != null){
            floatView.cancelCount();
        }
        LivingTestHelper.getInstance().destroy();
        MenuUtil.getInstance().reset();
        ImportManager.getInstance().clearTitle();
        super.onDestroy();

    }
}
