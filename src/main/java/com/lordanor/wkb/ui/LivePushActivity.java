/*
 * Runs the screen that broadcasts the drawing board live. initView reads the schedule from the
 * launching Intent, sizes the board once it is laid out, then logs into chat and starts a 500 ms
 * timer whose ticks move liveStatus from waiting, through optional warm-up, to start, live and
 * end-time states. Each status change also sets the main button's text and tag, and the click
 * listener maps the tag back to startWarmup, startLive or stopLive. Starting a stream fetches a
 * push URL, asks for screen-capture permission, and on approval hands the projection to LiveClient
 * together with music, video and mic audio channels. Chat messages and stream callbacks toggle a
 * two-way mic link, while board messages keep tool buttons and page labels in step with Wkb.
 */
package com.lordanor.wkb.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.db.bean.AudioBean;
import com.lordanor.wkb.db.dao.AudioBeanDaoHelper;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.presenter.LivePresenter;
import com.lordanor.wkb.utils.AnimPPTUtils;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.utils.LiveUIUtils;
import com.lordanor.wkb.utils.MenuUtils;
import com.lordanor.wkb.utils.RingUtils;
import com.lordanor.wkb.view.AnswerView;
import com.lordanor.wkb.view.ColorIconSquare;
import com.lordanor.wkb.view.ImageIcon;
import com.lordanor.wkb.view.Subject;
import com.lordanor.wkb.view.WkbWrapper;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.calritix.mp3player.MP3Info;
import net.ixrono.utils.ResultUtils;
import app.math.StringUtils;
import net.ixrono.utils.audioutils.AacDecode;
import net.ixrono.utils.audioutils.AudioPlayer;
import net.ixrono.utils.audioutils.OnBufferingUpdateListener;
import net.ixrono.utils.bean.Result;
import net.ixrito.awkwardchat.ChatMsgListener;
import net.ixrito.awkwardchat.ChatView;
import net.ixrito.live2.LiveClient;
import net.ixrito.live2.common.LiveCropParams;
import net.ixrito.live2.common.VideoStreamParams;
import net.ixrito.live2.micpull.MicPull;
import net.ixrito.live2.micpush.MicPush8;

import org.apache.http.Header;
import app.crop.CropCallback;
import app.crop.CropHelper;
import app.crop.CropParams2;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.RequestSender;
import app.stream2.CircularByteBuffer;

import wkb.core2.export.Type;
import wkb.core2.export.Wkb;

/**
 * Live-push screen. A 500 ms timer drives the LiveStatus state machine from the scheduled start to
 * the finish. The screen captures the drawing board and pushes it as a stream, and runs chat and
 * mic links alongside it. It implements CropCallback so cropped images land on the board.
 */
public class LivePushActivity extends BaseActivity implements CropCallback {

    static {
        // Loaded when the class is first initialized. If the native library cannot be found, class
        // initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("screenrecorderrtmp");
    }

    @Bind(R.id.wkzjlive_baseview)
    LinearLayout mBaseView;
    @Bind(R.id.live_titlebar)
    LinearLayout mTitleBar;
    @Bind(R.id.back)
    ImageView mBack;
    @Bind(R.id.live_total_time)
    TextView mTotalTime;
    @Bind(R.id.live_time)
    TextView mLiveTime;
    @Bind(R.id.live_countdown)
    TextView mCountdown;
    @Bind(R.id.live_toolsbar)
    FrameLayout mToolsBar;
    // 画板
    @Bind(R.id.wkzjlive_wkbwrapper)
    WkbWrapper mWkbWrapper;
    /**
     * The tag holds the name of the LiveStatus the button currently shows. The click listener
     * reads this tag, not liveStatus, to decide what a tap does.
     */
    @Bind(R.id.live_button)
    Button liveButton;
    /**
     * Shown while the countdown is still beyond the warm-up window and on FINISH ticks. Hidden
     * once warm-up becomes available.
     */
    @Bind(R.id.live_quit_button)
    Button quitButton;
    // toolsbar
    @Bind(R.id.live_toolsbar_btns)
    LinearLayout mTbarBtnsWrapper;

    @Bind(R.id.live_toolsbar_color)
    LinearLayout mTbarColor;
    @Bind(R.id.live_toolsbar_color_scroll)
    HorizontalScrollView mTbarColorScroll;
    @Bind(R.id.live_toolsbar_color_btns)
    LinearLayout mTbarColorBtns;

    @Bind(R.id.live_toolsbar_more)
    LinearLayout mTbarMore;
    @Bind(R.id.live_toolsbar_more_scroll)
    HorizontalScrollView mTbarMoreScroll;
    @Bind(R.id.live_toolsbar_more_btns)
    LinearLayout mTbarMoreBtns;

    @Bind(R.id.tbar_undo)
    ImageIcon mUndo;
    @Bind(R.id.tbar_redo)
    ImageIcon mRedo;
    @Bind(R.id.tbar_pen)
    ImageIcon mPen;
    @Bind(R.id.tbar_cursor)
    ImageIcon mCursor;
    @Bind(R.id.tbar_eraser)
    ImageIcon mEraser;
    @Bind(R.id.tbar_smartpen)
    ImageIcon mSmartPen;
    @Bind(R.id.tbar_selection)
    ImageIcon mSelection;
    /**
     * Its background mirrors the current pen color and is refreshed from several board messages.
     */
    @Bind(R.id.tbar_colors)
    ColorIconSquare mColors;
    @Bind(R.id.tbar_scroll)
    ImageIcon mScroll;
    @Bind(R.id.tbar_more)
    ImageIcon mMore;
    @Bind(R.id.tbar_page_pre)
    ImageIcon mPrePage;
    @Bind(R.id.tbar_page_curr)
    TextView mCurPage;
    @Bind(R.id.tbar_page_total)
    TextView mTotalPage;
    @Bind(R.id.tbar_page_next)
    ImageIcon mNextPage;
    /**
     * A tap opens page thumbnails in PDF mode and page settings otherwise.
     */
    @Bind(R.id.tbar_pageinfo)
    LinearLayout mPageInfo;

    // 聊天室
    @Bind(R.id.wkzjlive_chat)
    ChatView chatView;
    /**
     * Shown through test() only while LIVING. It is linked to chatView and answerView after the
     * board is set up.
     */
    @Bind(R.id.wkzjlive_test)
    Subject subjectView;
    @Bind(R.id.wkzjlive_answer)
    AnswerView answerView;

    //数据属性
    private int lcid;                       // 直播ID
    /**
     * Held in milliseconds after initView converts it from minutes. It is compared with the time
     * elapsed since startTime.
     */
    private long duration;                   // 持续时间
    /**
     * Must parse as "yyyy-MM-dd HH:mm:ss". Otherwise every live-state tick throws ParseException
     * and skips its update.
     */
    private String startTime;               // 开始时间
    private String endTime;                 // 结束时间
    private String serverTime;              // 服务器时间
    /**
     * Milliseconds until the scheduled start. Ticks in WAIT, WARMUP and WARMUPING subtract 500. A
     * value of 0 or below means the start has been reached, and a reconnect tap from BREAK uses
     * this to choose between live and warm-up.
     */
    private long countDownTime;             // 倒计时结束
    private String liveCode;                // 直播码
    private String groupId;
    //直播属性
    private String livePushUrl = null;      // 直播推流地址
    private String warmupPushUrl = null;    // 暖场推流地址
    /**
     * 600,000 ms. Once countDownTime falls to this or below, warm-up is offered.
     */
    private long warmupTime = 10 * 60 * 1000;   // 开始直播前的暖场时间（毫秒）

    /**
     * Counts stream error callbacks. It is reset only by a connected callback while LIVING, so
     * errors during warm-up accumulate.
     */
    private int exceptionTimes = 0;

    // 推流状态回调
    private Handler mLiveHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int handlerStatus = msg.getData().getInt("liveStatus");
            switch (handlerStatus) {
                // Codes 1001 and 1002 announce the stream to chat: live start while LIVING, which
                // also clears the error count, or warm-up start while WARMUPING. A null liveButton
                // means the views were unbound, and chat is then left alone.
                case 1001:
                case 1002:
                    if (liveStatus == LiveStatus.LIVING) {
                        if (liveButton != null) {
                            chatView.liveStart();
                        }
                        exceptionTimes = 0;
                    } else if (liveStatus == LiveStatus.WARMUPING) {
                        if (liveButton != null) {
                            chatView.warmupStart();
                        }
                    }
                    break;
                // Codes 1005 and 1006 move LIVING or END_TIME_UP to BREAK, so the button offers a
                // reconnect. The toast is suppressed when actDisconn is set, because the stop was
                // requested from this screen.
                case 1005:
                case 1006:
                    liveStatusChange(LiveStatus.BREAK);
                    if (!actDisconn) {
                        liveStatusChange(LiveStatus.BREAK);
                        AppContext.showToast("直播连接中断");
                    }
                    break;
                case 1010:
                case 1011:
                case 1012:
                case 1013:
                    // Worked example: 100 error callbacks leave the count at 100 and the stream
                    // running; the 101st stops the stream.
                    exceptionTimes++;
                    if (exceptionTimes > 100) {     // 连续出错超过100次后结束推流
                        if (!actDisconn) {
                            liveStatusChange(LiveStatus.BREAK);
                            AppContext.showToast("连接中断...");
                        }
                        stopStream();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Set true before stopLive or exitLive so that the disconnect callbacks they trigger show no
     * toast. Reset to false when the presenter reports "cancel".
     */
    private boolean actDisconn = false;

    /**
     * A new client is created on each startScreenCapture. The reference is kept after stop, so
     * stopStream and onDestroy still find it non-null.
     */
    private LiveClient liveClient;
    /**
     * Request code for the screen-capture permission prompt, matched in onActivityResult.
     */
    public static final int CAPTURE_PERMISSION_REQUEST_CODE = 4387;
    private MediaProjectionManager mMediaProjectionManager;

    private LivePresenter livePresenter;
    /**
     * The order of transitions is enforced by liveStatusChange, not by the enum's order.
     */
    private enum LiveStatus {
        WAIT,       // 等待开始时间
        WARMUP,     // 可以开始暖场
        WARMUPING,  // 暖场进行中
        TIME_UP,    // 开始时间到
        LIVING,     // 直播中
        BREAK,      // 中断
        END_TIME_UP, // 结束时间到
        FINISH      // 已经结束
    }

    /**
     * Starts at WAIT. Only liveStatusChange writes it.
     */
    private LiveStatus liveStatus = LiveStatus.WAIT;


    /**
     * Runs the ticks on its own thread. Cancelled in close and onDestroy.
     */
    private Timer globalTimer;
    /**
     * Timer ticks arrive here on the looper thread, so views can be updated. Each tick acts only
     * on the current liveStatus.
     */
    private Handler globalHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                switch (liveStatus) {
                    case WAIT:          // 等待开始时间到
                        // 显示开始倒计时
                        if (countDownTime > warmupTime) {
                            quitButton.setVisibility(View.VISIBLE);
                            mCountdown.setVisibility(View.VISIBLE);
                            mCountdown.setText(StringUtils.formatTime(countDownTime));
                            countDownTime -= 500;
                        }
                        // 同时提供暖场
                        else if (countDownTime > 0) {
                            quitButton.setVisibility(View.GONE);
                            liveStatusChange(LiveStatus.WARMUP);
                        } else {
                            mCountdown.setVisibility(View.GONE);
                            if (chatView.isReady()) {
                                liveStatusChange(LiveStatus.TIME_UP);
                            }
                        }
                        break;
                    case WARMUP:        // 启动暖场
                        // 同时显示暖场倒计时
                        if (countDownTime > 0) {
                            mCountdown.setVisibility(View.VISIBLE);
                            mCountdown.setText(StringUtils.formatTime(countDownTime));
                            countDownTime -= 500;
                        } else {
                            mCountdown.setVisibility(View.GONE);
                            if (chatView.isReady()) {
                                liveStatusChange(LiveStatus.TIME_UP);
                            }
                        }
                        break;
                    // Until chat is ready the status stays WARMUPING, so stopWarmup runs again on
                    // each tick after the countdown ends.
                    case WARMUPING:   // 启动暖场
                        // 同时显示暖场倒计时
                        if (countDownTime > 0) {
                            mCountdown.setVisibility(View.VISIBLE);
                            mCountdown.setText(StringUtils.formatTime(countDownTime));
                            countDownTime -= 500;
                        } else {
                            mCountdown.setVisibility(View.GONE);
                            // 暖场时间到停止暖场，进入等待直播时间
                            stopWarmup();
                            if (chatView.isReady()) {
                                liveStatusChange(LiveStatus.TIME_UP);
                            }
                        }
                        break;
                    case TIME_UP:       // 开始直播
                        mTotalTime.setText("");
                        mLiveTime.setText("");
                        break;
                    // Elapsed time is measured from the scheduled startTime, not from when
                    // streaming began. Example: duration 2,700,000 ms and a tick 46 minutes after
                    // startTime gives 2,760,000 ms, which triggers END_TIME_UP.
                    case LIVING:       // 直播中
                    case BREAK:        // 网络中断
                    case END_TIME_UP:   // 结束时间到
                        // 显示直播总时长
                        mTotalTime.setText(StringUtils.formatTime(duration));
                        long liveDuration = System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTime).getTime();
                        mLiveTime.setText(StringUtils.formatTime(liveDuration) + "/");
                        // 直播超时
                        if (liveDuration > duration ) {
                            liveStatusChange(LiveStatus.END_TIME_UP);
                        }
                        break;
                    // Each FINISH tick shows the quit button and clears both time labels.
                    case FINISH:       // 已经结束
                        liveStatusChange(LiveStatus.FINISH);
                        quitButton.setVisibility(View.VISIBLE);
                        mTotalTime.setText("");
                        mLiveTime.setText("");
                        break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return false;
        }
    });


    /**
     * Created by initMicPull, so it is null until the first mic pull starts.
     */
    private AudioPlayer audioPlayer;
    @Override
    protected int getLayoutId() {
        return R.layout.act_live_push;
    }

    @Override
    public void initView() {

        Intent intent = getIntent();
        lcid = intent.getIntExtra("lcid", 0);
        String title = intent.getStringExtra("title");

        // Example: "45" becomes 2,700,000 ms. A missing or non-numeric extra throws
        // NumberFormatException and ends initView.
        duration = Long.valueOf(intent.getStringExtra("duration"))*60*1000;
        startTime = intent.getStringExtra("startTime");
        endTime = intent.getStringExtra("endTime");
        serverTime = intent.getStringExtra("serverTime");   // 服务器时间
        // With the default of 0, the WAIT tick skips warm-up and heads straight for TIME_UP.
        countDownTime = intent.getLongExtra("countDownTime", 0);  // 单位毫秒
        liveCode = intent.getStringExtra("liveCode");
        groupId = intent.getStringExtra("groupId");

        //隐藏操作条
        hideBottomUIMenu();
        //标题
        int height = (int) ScreenUtils2.dpToPx(42f);
        LinearLayout.LayoutParams titleBarLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        mTitleBar.setLayoutParams(titleBarLayout);
        TextView liveTitle = (TextView)findViewById(R.id.live_title);
        liveTitle.setText(title);
        //颜色条
        height = (int) ScreenUtils2.dpToPx(42f);
        LinearLayout.LayoutParams toolsBarLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        mToolsBar.setLayoutParams(toolsBarLayout);

        //presenter
        livePresenter = new LivePresenter();

        // 获取屏幕尺寸
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Full display size in pixels, handed to Wkb once the board exists.
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        // Posted so that it runs after layout, when getWidth and getHeight are no longer 0. Board
        // setup, chat login and the timer all wait for this, so no tick runs before the board is
        // sized.
        mWkbWrapper.post(new Runnable() {   // 等待视图初始化完毕
            @Override
            public void run() {
                int wrapperWidth = mWkbWrapper.getWidth();
                int wrapperHeight = mWkbWrapper.getHeight();
                // The presenter returns a canvas that fits the wrapper, and the wrapper is then
                // shrunk to exactly that size.
                int[] canvasSize = livePresenter.getCanvasSize(wrapperWidth,wrapperHeight);
                // 设置画板尺寸
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(canvasSize[0], canvasSize[1]);
                mWkbWrapper.setLayoutParams(layoutParams);

                // 初始化画板
                Wkb.init(getApplicationContext(), mWkbWrapper, canvasSize[0], canvasSize[1], canvasSize[0], canvasSize[1], canvasSize[0], canvasSize[1], wkbMsgHandler);
                Wkb.setScreenWidth(mScreenWidth);
                Wkb.setScreenHeight(mScreenHeight);
                Wkb.setCanvasAspectratio(43, false);
                Wkb.setPenWidth(2.2f);
                //聊天室初始化
                initChat();
                subjectView.setChatView(chatView);
                subjectView.setAnswerView(answerView);
                //启动全局定时器
                globalTimerStart();
            }
        });

        // 截图参数
        mCropParams = new CropParams2(LivePushActivity.this);

        // 声音管理者
        ringUtils = new RingUtils();
        ringUtils.init(this);

        // Toolsbar 分支菜单
        mTbarColor.setOnClickListener(mOnClickListener);
        mTbarColorScroll.setOnClickListener(mOnClickListener);
        mTbarColorBtns.setOnClickListener(mOnClickListener);
        // Color choices made in the panel report back through wkbMsgHandler, which recolors
        // mColors.
        LiveUIUtils.colorListener(mColors, mTbarColorBtns, wkbMsgHandler);

        mTbarMore.setOnClickListener(mOnClickListener);
        mTbarMoreScroll.setOnClickListener(mOnClickListener);
        mTbarMoreBtns.setOnClickListener(mOnClickListener);
        LiveUIUtils.moreListener(this, mTbarMoreBtns, wkbMsgHandler, mCropParams);

        // 设置直播初始状态
        liveStatusChange(LiveStatus.WAIT);
        liveButton.setTag("WAIT");
        liveButton.setOnClickListener(mOnClickListener);
        quitButton.setOnClickListener(mOnClickListener);
        // 监听返回
        mBack.setOnClickListener(mOnClickListener);
    }

    /**
     * Panel taps close both sub-panels and restore the main row. The live button dispatches on its
     * tag, and the quit and back views lead to teardown.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.live_toolsbar_color:
                case R.id.live_toolsbar_color_scroll:
                case R.id.live_toolsbar_color_btns:
                case R.id.live_toolsbar_more:
                case R.id.live_toolsbar_more_scroll:
                case R.id.live_toolsbar_more_btns:
                    mTbarBtnsWrapper.setVisibility(View.VISIBLE);
                    mTbarColor.setVisibility(View.GONE);
                    mTbarMore.setVisibility(View.GONE);
                    break;
                case R.id.live_button:  //开启暖场和开始直播
                    // The tag string is turned into an index. An unknown tag leaves -1, which
                    // falls to the no-op default.
                    String tag = (String) v.getTag();
                    int action = -1;
                    if (tag == null) {
                        return;
                    } else {
                        switch (tag) {
                            case "WAIT":
                                action = 0;
                                break;
                            case "WARMUP":
                                action = 1;
                                break;
                            case "WARMUPING":
                                action = 2;
                                break;
                            case "TIME_UP":
                                action = 3;
                                break;
                            case "LIVING":
                                action = 4;
                                break;
                            case "BREAK":
                                action = 5;
                                break;
                            case "END_TIME_UP":
                                action = 6;
                                break;
                            case "FINISH":
                                action = 7;
                                break;
                        }
                        switch (action) {
                            case 1:
                                startWarmup();
                                break;
                            case 2:
                                // do nothing
                                break;
                            case 3:
                                startLive();
                                break;
                            case 4:
                                // do nothing
                                break;
                            // A reconnect repeats whichever stream was due. For example,
                            // countDownTime 0 restarts live, while 120,000 remaining restarts
                            // warm-up.
                            case 5:
                                if (countDownTime <= 0) {
                                    startLive();
                                } else {
                                    startWarmup();
                                }
                                break;
                            // Tapping the end-time button asks the presenter to stop the
                            // broadcast.
                            case 6:
                                stopLive();
                                break;
                            case 7:
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                case R.id.live_quit_button:  //退出
                    close();
                    break;
                case R.id.back:                // 点击返回
                    onBackClick();
                    break;
            }
        }
    };

    /**
     * The status is switched to LIVING before the stream starts, so a second tap hits the guard
     * above. The switch only takes effect from TIME_UP or BREAK. A failed URL request returns the
     * button to TIME_UP.
     */
    private void startLive() {
        if (liveStatus == LiveStatus.LIVING) {
            AppContext.showToast("直播已经开始");
            return;
        }
        liveStatusChange(LiveStatus.LIVING);
        // 请求直播地址
        if (livePushUrl != null) {
            prepareStream();
        } else {
            livePresenter.getLivePushUrl(lcid, new LivePresenter.LiveListener() {
                @Override
                public void onReturn(boolean success, String msg, String msg2, String msg3) {
                    if (success) {
                        livePushUrl = msg;
                        // The same response carries the mic push and pull URLs. A later start that
                        // uses the cached livePushUrl keeps these values.
                        micPushUrl = msg2;
                        micPullUrl = msg3;
                        prepareStream();
                    } else {
                        liveStatusChange(LiveStatus.TIME_UP);
                        AppContext.showToast(msg);
                    }
                }
            });
        }
    }

    /**
     * Mirrors startLive for warm-up. A failure returns to WARMUP so the button offers warm-up
     * again.
     */
    private void startWarmup() {
        if (liveStatus == LiveStatus.WARMUPING) {
            AppContext.showToast("暖场已经开始");
            return;
        }
        liveStatusChange(LiveStatus.WARMUPING);
        //请求暖场地址
        if (warmupPushUrl != null) {
            prepareStream();
        } else {
            livePresenter.startwarmup(lcid, new LivePresenter.LiveListener() {
                @Override
                public void onReturn(boolean success, String msg, String msg2, String msg3) {
                    if (success) {
                        warmupPushUrl = msg;
                        prepareStream();
                    } else {
                        liveStatusChange(LiveStatus.WARMUP);
                        AppContext.showToast(msg);
                    }
                }
            });
        }
    }

    /**
     * Also used by close. stopStream stops whatever stream the client is carrying.
     */
    private void stopWarmup() {
        chatView.warmupStop();
        stopStream();
    }

    /**
     * Warm-up and live both end here. The status at capture time decides which URL is pushed.
     * Below API 21 the button falls back to TIME_UP even when warm-up was requested.
     */
    private void prepareStream() {
        if (Build.VERSION.SDK_INT >= 21) {
            // 确认录屏权限
            mMediaProjectionManager = (MediaProjectionManager) getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), CAPTURE_PERMISSION_REQUEST_CODE);
        } else {
            liveStatusChange(LiveStatus.TIME_UP);
            Toast.makeText(this, "录屏需要5.0版本以上", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called from onActivityResult only after the user grants capture with RESULT_OK.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startScreenCapture(int resultCode, Intent data) {

        MediaProjection mediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
        // Without a projection nothing can be captured, so the button returns to TIME_UP.
        if (mediaProjection == null) {
            liveStatusChange(LiveStatus.TIME_UP);
            return;
        }

        liveClient = new LiveClient();
        // 获取设置画板的尺寸和裁剪参数
        int wrapperWidth = mWkbWrapper.getWidth();
        int wrapperHeight = mWkbWrapper.getHeight();
        int[] liveCanvassize = livePresenter.getCanvasSize(wrapperWidth,wrapperHeight);
        // The crop is derived from the canvas size and the title and tools bar heights, so the
        // stream shows only the board area.
        LiveCropParams cropParams = livePresenter.getScreenCropParams(this, liveCanvassize[0], liveCanvassize[1], mTitleBar.getHeight(), mToolsBar.getHeight());

        VideoStreamParams videoStreamParams = new VideoStreamParams();
        videoStreamParams.width = liveCanvassize[0];
        videoStreamParams.height = liveCanvassize[1];
        videoStreamParams.context = this;
        videoStreamParams.mediaProjection = mediaProjection;
        // The URL is chosen from the status at the moment capture starts: WARMUPING pushes to the
        // warm-up address, and any other status pushes to the live address.
        videoStreamParams.pushUrl = liveStatus == LiveStatus.WARMUPING ? warmupPushUrl : livePushUrl;

        // The stream size is clamped to fixed pairs. A 2000-wide canvas streams at 1600x1200, an
        // 800-wide one at 960x720, and widths from 960 to 1600 keep the canvas size.
        if (videoStreamParams.width > 1600) {
            videoStreamParams.width = 1600;
            videoStreamParams.height = 1200;
        }
        if (videoStreamParams.width < 960) {
            videoStreamParams.width = 960;
            videoStreamParams.height = 720;
        }

        try {
            Log.d("######", "1");
            // Status callbacks go to mLiveHandler. Audio channels are added only after startStream
            // returns. If it throws, they are removed and the exception message is shown.
            liveClient.startStream(videoStreamParams, cropParams, mLiveHandler);
            setShareAudio(true);

        } catch (Exception e) {
            liveStatusChange(LiveStatus.TIME_UP);
            setShareAudio(false);
            AppContext.showToast(e.getMessage());
        }
    }

    /**
     * On success the order is: close chat, stop the stream, tell the server with no listener, then
     * FINISH. FINISH takes effect only from END_TIME_UP.
     */
    private void stopLive() {
        actDisconn = true;
        livePresenter.stopLive(this, new LivePresenter.LiveListener() {
            @Override
            public void onReturn(boolean success, String msg, String msg2, String msg3) {
                if (success) {
                    chatView.liveStop();   // 结束聊天室
                    stopStream();
                    livePresenter.stopLiveServer(lcid, null);    // 结束直播
                    liveStatusChange(LiveStatus.FINISH);
                } else if ("cancel".equals(msg)) {
                    actDisconn = false;
                }
            }
        });
    }

    /**
     * Does nothing before the first capture. The client reference is not cleared afterwards.
     */
    private void stopStream() {
        if (liveClient != null) {
            liveClient.stop();
            setShareAudio(false);
        }
    }

    /**
     * Keeps the button's text, tag, colors and liveStatus in step. A request that is not allowed
     * from the current status is ignored, so callers may repeat it safely each tick.
     */
    private void liveStatusChange(LiveStatus currStatus) {
        switch (currStatus) {
            case WAIT:
                liveButton.setVisibility(View.GONE);
                liveStatus = LiveStatus.WAIT;
                break;
            case WARMUP:
                // Warm-up can be offered only from WAIT.
                if (liveStatus == LiveStatus.WAIT) {
                    liveButton.setVisibility(View.VISIBLE);
                    liveButton.setText("开启暖场");
                    liveButton.setTag("WARMUP");
                    liveButton.setTextColor(Color.WHITE);
                    liveButton.setBackground(getResources().getDrawable(R.drawable.live_button_green));
                    liveStatus = LiveStatus.WARMUP;
                }
                break;
            case WARMUPING:
                // Warm-up can begin from WARMUP or resume from BREAK.
                if (liveStatus == LiveStatus.WARMUP || liveStatus == LiveStatus.BREAK) {
                    liveButton.setText("正在暖场");
                    liveButton.setTag("WARMUPING");
                    liveButton.setTextColor(0xFF41BE56);
                    liveButton.setBackground(getResources().getDrawable(R.drawable.live_button_white));
                    liveStatus = LiveStatus.WARMUPING;
                }
                break;
            case TIME_UP:
                // TIME_UP is accepted from any other status, and the start sound plays only on an
                // actual change.
                if (liveStatus != LiveStatus.TIME_UP) {
                    liveButton.setVisibility(View.VISIBLE);
                    liveButton.setText("开始直播");
                    liveButton.setTag("TIME_UP");
                    liveButton.setTextColor(Color.WHITE);
                    liveButton.setBackground(getResources().getDrawable(R.drawable.live_button_green));
                    liveStatus = LiveStatus.TIME_UP;
                    ringUtils.play("live_start");
                }
                break;
            case LIVING:
                // Live can begin from TIME_UP or resume from BREAK.
                if (liveStatus == LiveStatus.TIME_UP || liveStatus == LiveStatus.BREAK) {
                    liveButton.setText("直播中");
                    liveButton.setTag("LIVING");
                    liveButton.setTextColor(0xFF41BE56);
                    liveButton.setBackground(getResources().getDrawable(R.drawable.live_button_white));
                    liveStatus = LiveStatus.LIVING;
                }
                break;
            case BREAK:
                // A drop is recorded only while live or past end time.
                if (liveStatus == LiveStatus.LIVING || liveStatus == LiveStatus.END_TIME_UP) {
                    liveButton.setText("重新连接");
                    liveButton.setTag("BREAK");
                    liveButton.setTextColor(Color.WHITE);
                    liveButton.setBackground(getResources().getDrawable(R.drawable.live_button_yellow));
                    liveStatus = LiveStatus.BREAK;
                }
                break;
            case END_TIME_UP:
                if (liveStatus == LiveStatus.LIVING ||
                        liveStatus == LiveStatus.BREAK) {
                    if (liveStatus != LiveStatus.END_TIME_UP) {
                        liveButton.setText("结束直播");
                        liveButton.setTag("END_TIME_UP");
                        liveButton.setTextColor(Color.WHITE);
                        liveButton.setBackground(getResources().getDrawable(R.drawable.live_button_red));
                        liveStatus = LiveStatus.END_TIME_UP;
                        ringUtils.play("live_stop");
                    }
                }
                break;
            case FINISH:
                // FINISH is accepted only from END_TIME_UP and hides the button for good.
                if (liveStatus == LiveStatus.END_TIME_UP) {
                    liveButton.setVisibility(View.GONE);
                    liveStatus = LiveStatus.FINISH;
                }
                break;
        }
    }

    /**
     * The first tick fires immediately and then every 500 ms. The timer thread only posts a
     * message; all work runs in globalHandler.
     */
    private void globalTimerStart() {
        globalTimer = new Timer();
        globalTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                globalHandler.sendEmptyMessage(0);
            }
        }, 0, 500);
    }

    /**
     * Set by importFile for every import type. It is passed as the thumbnail source by pageInfo.
     */
    private String pdfPath;

    /**
     * 转入PDF模式
     */
    private void toPdfModel(File pdfFile) throws Exception {
        Wkb.importPdf(pdfFile, false);
        updatePageInfo();
    }

    /**
     * resid is an animated PPT identifier, not a file path.
     */
    private void toPdfModel(String resid) {
        AnimPPTUtils.importPPT(this, resid);
        updatePageInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            CropHelper.onActivityResult(this, requestCode, resultCode, data);

            // The capture prompt returned no data, for example when it was dismissed, so the
            // button is reset to TIME_UP.
            if (data == null && requestCode == CAPTURE_PERMISSION_REQUEST_CODE) {
                liveStatusChange(LiveStatus.TIME_UP);
            }
            if (data != null) {
                Bundle bundle = data.getExtras();
                switch (requestCode) {
                    case CAPTURE_PERMISSION_REQUEST_CODE:
                        if (resultCode == Activity.RESULT_OK) {
                            startScreenCapture(resultCode, data);
                        } else {
                            liveStatusChange(LiveStatus.TIME_UP);
                        }
                        break;
                    // For request 1010, result 1017 carries an animated PPT id. Any other result
                    // code is treated as a PDF path.
                    case 1010:
                        if (resultCode == 1017) {
                            String pptId = bundle.getString("result");
                            importFile("video/animppt", pptId, null);
                        } else {
                            String pdfpath = bundle.getString("result");
                            importFile("application/pdf", pdfpath, null);
                        }
                        break;
                    case 1011:
                        long audioId = bundle.getLong("result");
                        AudioBean audioBean = AudioBeanDaoHelper.getInstance().getDataById(audioId);
                        // The audio file path is the audio directory plus the bean's guid and
                        // ".3pm". The bean's title is used as the display name.
                        String path = AppConfig.audioDir + audioBean.getGuid() + ".3pm";
                        importFile("audio/mpeg", path, audioBean.getTitle());
                        break;
                    case 1014:  // 视频
                        // Only the first selected video is imported.
                        List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                        if (selectList.size() > 0) {
                            importFile("video/mp4", selectList.get(0).getPath(), "");
                        }
                        break;
                    case 1018:  // 选择翻页
                        // -1 means no page was chosen. Animated PDFs use their own page-turn call.
                        int page = bundle.getInt("result");
                        if (page > -1) {
                            if (Wkb.isPdfModel() && Wkb.getPdfType() == Type.ANIMPDF) {
                                Wkb.pptTrun2page(page);
                            } else {
                                Wkb.trun2Page(page);
                            }
                        }
                        break;
                }
            }
        } catch (RuntimeException re) {
            re.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // The audio channels are removed before the client stops. ringUtils was created in
        // initView and is released here.
        CropHelper.clearCacheFolder();
        if (liveClient != null) {
            setShareAudio(false);
            liveClient.stop();
        }
        if (chatView != null) {
            chatView.logout();
        }
        if (globalTimer != null) {
            globalTimer.cancel();
        }
        ringUtils.destroy();
        super.onDestroy();
    }

    // 隐藏底部操作菜单
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Hides the bottom bar again on every focus change.
        super.onWindowFocusChanged(hasFocus);
        hideBottomUIMenu();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed and routed to onBackClick. Other keys go to the default
        // handling.
        boolean dKey = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {    // 监听回退键
            onBackClick();
            dKey = true;
        } else {
            dKey = super.onKeyDown(keyCode, event);
        }
        return dKey;
    }

    /**
     * WAIT, TIME_UP and FINISH have no stream to end, so the screen closes directly. Other states
     * go through the presenter's exit call: success stops chat and stream and closes, while
     * "cancel" re-enables the disconnect toast.
     */
    private void onBackClick() {
        if (liveStatus == LiveStatus.WAIT
                || liveStatus == LiveStatus.TIME_UP
                || liveStatus == LiveStatus.FINISH) {
            close();
        } else {
            actDisconn = true;
            livePresenter.exitLive(this, new LivePresenter.LiveListener() {
                @Override
                public void onReturn(boolean success, String msg, String msg2, String msg3) {
                    if (success) {
                        chatView.liveStop();   // 结束聊天室
                        stopStream();
                        close();
                    } else if ("cancel".equals(msg)) {
                        actDisconn = false;
                    }
                }
            });
        }
    }

    /**
     * Hides the media players, logs out of chat, stops the timer, the mic links and any stream,
     * then returns result 1022 to the caller.
     */
    private void close() {
        Wkb.getUIMP3Player().hide();
        Wkb.getSuperMP4Player().hideAll(false);
        chatView.logout();
        if (globalTimer != null) {
            globalTimer.cancel();
        }
        destroyMic();
        stopWarmup();

        Intent intent = new Intent();
        setResult(1022, intent);
        finish();
    }

    /**
     * Animated PPT imports skip the file check because path holds an id. An unrecognised type does
     * nothing.
     */
    private void importFile(String type, String path, String title) {
        pdfPath = path;
        File file = new File(path);
        if (!"video/animppt".equals(type) && !file.exists()) {
            AppContext.showToast("文件不存在");
            return;
        }
        try {
            switch (type) {
                case "video/mp4":
                    // Result 0 and result 1 each show a toast. Other results are silent.
                    int result = Wkb.importVideo(path, true, AppContext.isMediaAutoplay());
                    switch (result) {
                        case 0:
                            AppContext.showToast("仅支持导入MP4格式视频");
                            break;
                        case 1:
                            AppContext.showToast("每页只能导入一个视频");
                            break;
                    }
                    break;
                case "application/pdf":
                    toPdfModel(file);
                    break;
                case "video/animppt":
                    toPdfModel(path);
                    break;
                case "audio/mpeg":
                    // An empty title falls back to the file name. For audio from request 1011 that
                    // name is the guid plus ".3pm".
                    if (StringUtils.isEmpty(title)) {
                        title = file.getName();
                    }
                    List<MP3Info> mp3List = new ArrayList<>();
                    mp3List.add(new MP3Info(title, "", path));
                    Wkb.showMP3Player(mp3List, AppContext.isMediaAutoplay());
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppContext.showToast("导入失败");
        }
    }

    private CropParams2 mCropParams;

    private int mScreenWidth;
    private int mScreenHeight;
    private RingUtils ringUtils;

    /**
     * Unchecks the six mutually exclusive tool icons. The color and more buttons are not toggles
     * and are left alone.
     */
    private void changeTbarButtons() {
        mPen.setChecked(false);
        mEraser.setChecked(false);
        mSmartPen.setChecked(false);
        mSelection.setChecked(false);
        mScroll.setChecked(false);
        mCursor.setChecked(false);
    }

    /**
     * After stepping back, updateStepBtns re-enables or disables undo and redo.
     */
    @OnClick(R.id.tbar_undo)
    public void undo() {
        Wkb.preStep();
        updateStepBtns();
    }

    @OnClick(R.id.tbar_redo)
    public void redo() {
        Wkb.nextStep();
        updateStepBtns();
    }

    @OnClick(R.id.tbar_pen)
    public void pen() {
        changeTbarButtons();
        mPen.setChecked(true);
        // Uses the icon's stored value, which wkbMsgHandler may overwrite. A pen type reported by
        // the board is therefore the one restored here. The width is reset to 2.2 each time.
        Wkb.setCurActionType(mPen.getValue());
        Wkb.setPenWidth(2.2f);
    }

    @OnClick(R.id.tbar_cursor)
    public void cursor() {
        changeTbarButtons();
        mCursor.setChecked(true);
        // A fixed type that matches the cursor case in wkbMsgHandler.
        Wkb.setCurActionType(3000002);
    }

    @OnClick(R.id.tbar_eraser)
    public void eraser() {
        // A second tap on an already active eraser clears the current page.
        if (mEraser.isChecked()) {
            Wkb.clearCurPage();
        } else {
            changeTbarButtons();
            mEraser.setChecked(true);
            Wkb.setCurActionType(mEraser.getValue());
        }
    }

    @OnClick(R.id.tbar_smartpen)
    public void smartpen() {
        changeTbarButtons();
        mSmartPen.setChecked(true);
        Wkb.setCurActionType(mSmartPen.getValue());
        Wkb.setPenWidth(2.2f);
    }

    @OnClick(R.id.tbar_selection)
    public void selection() {
        changeTbarButtons();
        mSelection.setChecked(true);
        Wkb.setCurActionType(mSelection.getValue());
    }

    @OnClick(R.id.tbar_colors)
    public void colors() {
        mTbarBtnsWrapper.setVisibility(View.GONE);
        mTbarColor.setVisibility(View.VISIBLE);
        mTbarMore.setVisibility(View.GONE);
        // Refreshes the color panel's buttons each time it opens.
        LiveUIUtils.refreshColor(mTbarColorBtns);
    }

    @OnClick(R.id.tbar_scroll)
    public void move() {
        changeTbarButtons();
        mScroll.setChecked(true);
        Wkb.setCurActionType(mScroll.getValue());
    }

    @OnClick(R.id.tbar_more)
    public void more() {
        mTbarBtnsWrapper.setVisibility(View.GONE);
        mTbarColor.setVisibility(View.GONE);
        mTbarMore.setVisibility(View.VISIBLE);
    }

    /**
     * Ignored unless the stream is live.
     */
    @OnClick(R.id.tbar_test)
    public void test() {
        if (liveStatus == LiveStatus.LIVING) {
            subjectView.show();
        }
    }

    @OnClick(R.id.tbar_page_pre)
    public void prepage() {
        Wkb.prePage();
    }

    @OnClick(R.id.tbar_pageinfo)
    public void pageInfo() {
        if (Wkb.isPdfModel()) {
            MenuUtils.showThumb(LivePushActivity.this, pdfPath, Wkb.getPageIndex(), pdfUpdateTime, 1);
        } else {
            LiveUIUtils.showPageSettings(LivePushActivity.this, mPageInfo);
        }
    }

    @OnClick(R.id.tbar_page_next)
    public void nextpage() {
        Wkb.nextPage();
    }

    /**
     * Worked example: index -1 with 0 actions disables both buttons. Index 2 of 5 enables both.
     * Index 4 of 5 enables undo and disables redo.
     */
    private void updateStepBtns() {
        int curActionIndex = Wkb.getActionIndex();
        long totalAction = Wkb.getCurActionSize();
        if (curActionIndex == -1) {
            mUndo.setDisabled(true);
        } else {
            mUndo.setDisabled(false);
        }

        if (curActionIndex == (totalAction - 1)) {
            mRedo.setDisabled(true);
        }

        if (curActionIndex < (totalAction - 1)) {
            mRedo.setDisabled(false);
        }
    }

    // 画板消息
    private Handler wkbMsgHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int msgType = bundle.getInt("wkb.core.handler.msgType");
            int actionType = bundle.getInt("wkb.core.handler.actionType");
            switch (msgType) {
                case 10014:
                    // Re-applies 43 whenever the board reports a different value.
                    if (Wkb.getCurrentCanvasAspectRatio() != 43) {
                        Wkb.setCanvasAspectratio(43, false);
                    }
                    break;
                case 10015:
                    mColors.setBackgroundColor(Wkb.getPenColor());
                    break;
                case 10012:
                    updatePageInfo();
                    break;
                case 10011:
                    updateStepBtns();
                    break;
                case 10010:      // 画笔类型改变
                    switch (actionType) {
                        case 300003:
                            changeTbarButtons();
                            break;
                        case 100002:
                            changeTbarButtons();
                            // Also stores 100002 on the pen icon, so a later pen() reselects this
                            // type.
                            mPen.setBackgroundId(AppContext.resources().getDrawable(R.drawable.brush_solid_pen));
                            mPen.setChecked(true);
                            mPen.setValue(100002);
                            mColors.setBackgroundColor(Wkb.getPenColor());
                            break;
                        case 400001:
                            changeTbarButtons();
                            mScroll.setChecked(true);
                            break;
                        case 900001:
                            changeTbarButtons();
                            mEraser.setChecked(true);
                            break;
                        case 3000002:
                            changeTbarButtons();
                            mCursor.setChecked(true);
                            break;
                        case 400002:
                            changeTbarButtons();
                            // 400002 and 400004 switch the selection icon between its two
                            // drawables and values, so the next selection() restores the last one
                            // reported.
                            mSelection.setValue(400002);
                            mSelection.setBackgroundId(AppContext.resources().getDrawable(R.drawable.main_selection));
                            mSelection.setChecked(true);
                            break;
                        case 900003:
                            changeTbarButtons();
                            break;
                        case 400004:
                            changeTbarButtons();
                            mSelection.setValue(400004);
                            mSelection.setBackgroundId(AppContext.resources().getDrawable(R.drawable.main_crop));
                            mSelection.setChecked(true);
                            break;
                        case 400003:
                            break;
                        default:
                            // Any other action type only refreshes the pen color swatch.
                            mColors.setBackgroundColor(Wkb.getPenColor());
                            break;
                    }
                    break;
                default:
                    mTbarBtnsWrapper.setVisibility(View.VISIBLE);
                    mTbarColor.setVisibility(View.GONE);
                    mTbarMore.setVisibility(View.GONE);
                    break;
            }
            return false;
        }
    });


    @Override
    public void onPhotoCropped(Uri uri) {
        // The action type is set just for adding the image, then switched to 400002. The board
        // then reports 400002, which wkbMsgHandler shows as the selection tool.
        Wkb.setCurActionType(300001);
        Wkb.addImage(uri);
        Wkb.setCurActionType(400002);
    }

    /**
     * Compression, cancel and failure results are ignored.
     */
    @Override
    public void onCompressed(Uri uri) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onFailed(String message) {

    }

    @Override
    public CropParams2 getCropParams() {
        return mCropParams;
    }

    @Override
    public void handleIntent(Intent intent, int requestCode) {
        // The crop handler is registered globally before launching, so the result comes back as a
        // message with an "output" URI string and ends in onPhotoCropped.
        AppContext.getInstance().setHandler(mCropHandler);
        startActivityForResult(intent, requestCode);
    }

    private Handler mCropHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            String uri = msg.getData().getString("output");
            onPhotoCropped(Uri.parse(uri));
            return false;
        }
    });

    // 聊天室初始化
    private ChatMsgListener chatMsgListener;
    /**
     * Requests a chat signature with the login token, then initialises and logs into chat. Result
     * code 1 succeeds, 101 asks for a new login and 9 shows the server's message. Other codes and
     * a null body are ignored. Chat readiness later gates TIME_UP through isReady.
     */
    private void initChat() {
        final LoginUserBean loginUserBean = AppContext.getLoginUserBean();
        RequestSender.getUserSig(loginUserBean.getToken(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody == null) {
                    return;
                }
                String response = new String(responseBody);
                Result result = ResultUtils.getResult(response);
                switch (result.getCode()) {
                    case 1:
                        try {
                            String usersig = ((JSONObject) result.getData()).getString("usersig");
                            chatView.init(getWindow(), loginUserBean.getUserid(), usersig, liveCode, lcid, groupId, loginUserBean.getToken());
                            chatView.login();
                            chatMsgListener = chatView.getChatMsgListener();
                            // Registers actMsgListener so chat mic start and stop messages reach
                            // micPush and micPull.
                            chatView.setActMsgLisnster(actMsgListener);
                        } catch (JSONException e) {
                            AppContext.showToast("获取聊天室数据出错: 0");
                        }
                        break;
                    case 101:
                        AppContext.showToast("请重新登录");
                        break;
                    case 9:
                        String msg = result.getMsg();
                        AppContext.showToast("获取聊天室数据出错: 1 " + msg);
                        break;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String response = "";
                if (responseBody != null) {
                    response = new String(responseBody);
                }
                AppContext.showToast("获取聊天室数据出错: 2 " + response);
            }
        });
    }

    /**
     * A 524,288-byte ring buffer. Pulled mic audio is written into it and LiveClient reads it as a
     * stream audio channel.
     */
    private CircularByteBuffer micOutputStream = new CircularByteBuffer(1024*512);
    // 设置音源和连麦开关
    private void setShareAudio(boolean shareAudio) {
        if (shareAudio) {
            liveClient.addAudioChannel(Wkb.getUIMP3Player().getOutputBuffer(3));
            Wkb.getUIMP3Player().setOutputFlag(3, true);
            liveClient.addAudioChannel(Wkb.getSuperMP4Player().getOutputByteBuffer(3));
            Wkb.getSuperMP4Player().setFlag(3, true);
            liveClient.addAudioChannel(micOutputStream);
            micFlag = true;
        } else {
            Wkb.getUIMP3Player().setOutputFlag(3, false);
            liveClient.removeAudioChannel(Wkb.getUIMP3Player().getOutputBuffer(3));
            Wkb.getSuperMP4Player().setFlag(3, false);
            liveClient.removeAudioChannel(Wkb.getSuperMP4Player().getOutputByteBuffer(3));
            micFlag = false;
            liveClient.removeAudioChannel(micOutputStream);
        }
    }

    // 连麦行为监听
    private ChatMsgListener actMsgListener = new ChatMsgListener() {
        @Override
        public void onReceive(String code, String data) {
            switch (code) {
                case "startmic": // 开麦
                    Log.d("######", "receive MIC_START");
                    micPush(true);
                    micPull(true);
                    break;
                case "stopmic":  // 关麦
                    Log.d("######", "receive MIC_STOP");
                    micPush(false);
                    micPull(false);
                    break;
            }
        }
    };

    private String micPushUrl;  // 连麦推流地址
    private String micPullUrl;  // 连麦拉流地址
    // 是否已经连麦
    private boolean micFlag;
    private MicPull micPull;
    // 编码器
    private MicPush8 micPush8;

    /**
     * 连麦拉流
     */
    private void micPull(boolean start){
        if (liveClient == null || !liveClient.isRunning()) {
            return;
        } else if (StringUtils.isEmpty(micPullUrl)) {
            AppContext.showToast("无效的连麦地址");
        } else {
            if (start) {
                if (micPull == null) {
                    initMicPull();
                }
                if (!micPull.isRunning()) {
                    // 初始化音频播放器
                    audioPlayer.init(liveClient.getAudioSessionId());
                    micPull.start(micPullUrl);
                }
            } else {
                if (micPull != null && micPull.isRunning()) {
                    micPull.stop();
                    audioPlayer.release();
                    micOutputStream.clear();
                }
            }
        }
    }
    private void initMicPull(){
        // Plays pulled audio as 44,100 Hz mono 16-bit PCM.
        audioPlayer = new AudioPlayer(44100,AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT);
        micPull = new MicPull(new AacDecode.AacDecodeListener() {
            @Override
            public void decode(byte[] data, int offset, int size) {
                audioPlayer.playAudioTrack(data, 0, size);
                if (micFlag) {
                    try {
                        // getSize() minus available2() must exceed data.length. For example,
                        // 524,288 − 520,000 = 4,288 admits a 4,096-byte array but not an
                        // 8,192-byte one. A rejected chunk is still played locally but not relayed
                        // into the stream.
                        if (micOutputStream.getSize() - micOutputStream.available2() > data.length) {
                            micOutputStream.getOutputStream().write(data, 0, size);
                            micOutputStream.getOutputStream().flush();
                        }
                    } catch (IOException ie) {
                        ie.printStackTrace();
                    }
                }
            }
        });
        micPull.setHandler(micPullHandler);
    }

    /**
     * Code 1015 tells chat the mic has stopped, through chat's own listener, and stops both mic
     * directions.
     */
    private Handler micPullHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int handlerStatus = msg.getData().getInt("liveStatus");
            switch (handlerStatus) {
                case 1015:
                    AppContext.showToast("连麦播放已断开");
                    Log.d("######","连麦播放已断开@"+System.nanoTime());
                    chatMsgListener.onReceive("stopmic",null);
                    micPull(false);
                    micPush(false);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 连麦推流
     */
    private void micPush(boolean start) {
        if (liveClient == null || !liveClient.isRunning()) {
            return;
        } else if (StringUtils.isEmpty(micPushUrl)) {
            AppContext.showToast("无效的连麦地址");
        } else {
            if (start) {
                if (micPush8 == null) {
                    micPush8 = new MicPush8();
                }
                if (!micPush8.isRunning()) {
                    micPush8.prepare();
                    micPush8.start(micPushUrl,micPushHandler);
                    liveClient.setOnBufferingUpdateListener(onBufferingUpdateListener);
                }
            } else {
                if (micPush8 != null && micPush8.isRunning()) {
                    liveClient.setOnBufferingUpdateListener(null);
                    micPush8.stop();
                }
            }
        }
    }

    /**
     * Stops whichever mic parts exist. micPush8 is only created while liveClient is running, so
     * liveClient is non-null in the last branch.
     */
    private void destroyMic() {
        if (micPull != null) {
            micPull.stop();
        }
        if (audioPlayer != null) {
            audioPlayer.release();
        }
        if (micPush8 != null) {
            liveClient.setOnBufferingUpdateListener(null);
            micPush8.stop();
        }
    }

    /**
     * Forwards LiveClient's buffered audio to the mic encoder. It is installed only while micPush8
     * is running.
     */
    private OnBufferingUpdateListener onBufferingUpdateListener = new OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(byte[] data, int offset, int size) {
            micPush8.push(data,offset,size);
        }
    };

    /**
     * Code 1014 tells chat the mic has started. Code 1010 announces the stop and shuts down both
     * directions.
     */
    private Handler micPushHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int handlerStatus = msg.getData().getInt("liveStatus");
            switch (handlerStatus) {
                case 1014:
                    chatMsgListener.onReceive("startmic",null);
                    break;
                case 1010:
                    AppContext.showToast("连麦推流已断开");
                    Log.d("######","连麦推流已断开@"+System.nanoTime());
                    chatMsgListener.onReceive("stopmic",null);
                    micPush(false);
                    micPull(false);
                    break;
            }
            return false;
        }
    });

    /**
     * Passed with pdfPath to the thumbnail menu.
     */
    private long pdfUpdateTime;

    /**
     * Worked example: page index 0 of 5 shows "1" and "5" and disables previous. In PDF mode,
     * index 4 of 5 disables next. Outside PDF mode, next stays enabled even on the last page.
     */
    private void updatePageInfo() {
        int curPageNum = Wkb.getPageIndex() + 1;
        int totalPage = Wkb.getTotalPages();
        mCurPage.setText("" + curPageNum);
        mTotalPage.setText("" + totalPage);
        if (curPageNum == 1) {
            mPrePage.setDisabled(true);
        }
        if (curPageNum > 1) {
            mPrePage.setDisabled(false);
        }
        if (curPageNum == totalPage && Wkb.isPdfModel()) {
            mNextPage.setDisabled(true);
        } else {
            mNextPage.setDisabled(false);
        }
    }
}
