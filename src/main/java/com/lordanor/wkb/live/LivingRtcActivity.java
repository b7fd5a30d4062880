/*
 * Runs the host side of a live RTC class: a Wkb whiteboard whose on-screen canvas region is
 * screen-captured and pushed through LivingRtcPushHelper, an IM group chat through LiveChatHelper
 * that carries text and JSON action messages, and a member list whose rows move between connected,
 * connecting, applying, online and offline groups. initView does the synchronous setup and posts
 * the whiteboard, chat, push and toolbar setup until the wrapper has been laid out. Starting a
 * session runs getChannelDetail, startLive, startScreenCapture, and then startPush from
 * onActivityResult; ending runs exitLive, optionally removeTerminalsFirst, then
 * notifyServerEndLive or realEndLive. RTC engine callbacks and chat messages are both moved onto
 * the UI thread and change the shared rtcMessageList, floatCameraViews, onlineUer and applyRtcUer,
 * with camera windows moved onto the whiteboard held outside the list.
 */
package com.lordanor.wkb.live;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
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
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.CustomCountDownTimer;

import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineNotify;
import com.alivc.rtc.AliRtcRemoteUserInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.live.bean.ILiveMsg;
import com.lordanor.wkb.live.bean.LiveClazz;
import com.lordanor.wkb.live.bean.LiveCustomMsg;
import com.lordanor.wkb.live.bean.LiveTextMsg;
import com.lordanor.wkb.live.bean.MessageData;
import com.lordanor.wkb.live.bean.RTCAuthInfo;
import com.lordanor.wkb.live.bean.RtcMember;
import com.lordanor.wkb.live.dialog.CreateLiveQuestionDialogFragment;
import com.lordanor.wkb.live.helper.LiveChatHelper;
import com.lordanor.wkb.live.helper.LivingRtcPushHelper;
import com.lordanor.wkb.live.helper.LivingTestHelper;
import com.lordanor.wkb.live.helper.RtcMemberCountDownHelper;
import com.lordanor.wkb.live.helper.ToastHelper;
import com.lordanor.wkb.live.utils.LiveUtils;
import com.lordanor.wkb.live.utils.MenuUtil;
import com.lordanor.wkb.live.view.FloatCameraView;
import com.lordanor.wkb.live.view.FloatingLiveTestView;
import com.lordanor.wkb.live.view.LiveTopToolbar;
import com.lordanor.wkb.live.view.LivingSendFlowerView;
import com.lordanor.wkb.offline.itemdecoration.BottomLineItemDecoration;
import com.lordanor.wkb.offline.utils.ParamsUtil;
import com.lordanor.wkb.offline.utils.TimeUtils;
import com.lordanor.wkb.importer.ImportManager;
import com.lordanor.wkb.ui6.edit.FileNameUtil;
import com.lordanor.wkb.ui6.edit.ScreenInfo;
import com.lordanor.wkb.util.ContinuousClickHandler;
import com.lordanor.wkb.util.GsonUtils;
import com.lordanor.wkb.util.ResponseHandler;
import com.lordanor.wkb.util.SpannableText;
import com.lordanor.wkb.view.WkbWrapper;
import com.lordanor.wkb.view.spotlight.SpotLight;
import com.lordanor.wkb.view.xrecyclerview.adapter.CommonRecycleViewAdapter;
import com.lordanor.wkb.view.xrecyclerview.adapter.MultiItemRecycleViewAdapter;
import com.lordanor.wkb.view.xrecyclerview.other.ViewHolderHelper;
import com.lordanor.wkb.view.xrecyclerview.support.MultiItemTypeSupport;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import app.config.RequestSender;
import app.core.BoardController;
import app.crop.CropCallback;
import app.crop.CropHelper;
import app.crop.CropParams2;
import app.dialog.CustomAlertDialog;
import app.editbar.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.calritix.mp3player.UIMP3Player;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.alirtcInterface.ALI_RTC_INTERFACE;
import org.webrtc.alirtcInterface.AliParticipantInfo;
import org.webrtc.alirtcInterface.AliStatusInfo;
import org.webrtc.alirtcInterface.AliSubscriberInfo;

import wkb.core2.export.Type;
import wkb.core2.export.Wkb;
import wkb.core2.recorderutil2.CropParams;
import wkb.core2.view.SuperMediaPlayer;

/**
 * 直播-rtc
 */

public class LivingRtcActivity extends BaseActivity implements CropCallback {

    /**
     * Request code for LivingTestResultActivity; onActivityResult resumes the pusher for it and,
     * when the result code is 1 and a test view exists, ends the testing state and hides that
     * view.
     */
    private final static int SEE_TEST_RESULT_REQUEST_CODE = 999;
    /**
     * Request code for the MediaProjection consent screen; only a RESULT_OK answer under this code
     * reaches startPush, so declining consent leaves the session not living.
     */
    private final static int CAPTURE_PERMISSION_REQUEST_CODE = 4387;

    /**
     * Passed to Wkb.bind just before Wkb.init in initWkbCore.
     */
    private static String WKBTAG = "com.lordanor.wkb.live.LivingRtcActivity";

    /**
     * getIntentData maps an rtctype extra of "10" to audio and any other value, including a
     * missing extra, to video.
     */
    private static final int TYPE_RTC_AUDIO = 0;//音频互动
    private static final int TYPE_RTC_VIDEO = 1;//视频互动

    private final static String TAG = "LivingRtcActivity";
    /**
     * 6 × 3,600,000 = 21,600,000 ms; the stop-state timer shows FULL_TIME minus
     * millisUntilFinished, so its display counts up from zero for up to six hours.
     */
    private static final int FULL_TIME = 3600000 * 6;//六个小时

    private String groupid;
    private String liveid;
    private String starttime;
    private String title;
    /**
     * Shown after the elapsed time as "duration:00" on tv_now; defaults to 0 when the intent has
     * no duration extra.
     */
    private int duration;//rtc课程时长，rtc课程特有

    private RTCAuthInfo rtcAuthInfo;
    private int rtcType = TYPE_RTC_AUDIO;//0 音频，1 视频

    /**
     * Set true in startPush and false in realEndLive; it gates connect, stop and test actions and
     * decides whether exitLive asks for confirmation or simply finishes.
     */
    private boolean living = false;
    /**
     * Mirrors the server silence setting; while true, every TYPE_JOIN message makes the host
     * re-send setnospeaking so late joiners are muted too.
     */
    private boolean slience = false;
    private boolean testing = false;
    /**
     * Set true once getMemberList has rebuilt the member list and false after a test is stopped
     * from the floating test view; its value is handed to LivingTestHelper.initParams when a test
     * starts.
     */
    private boolean resetMembers = false;
    /**
     * Recorded by the toolbar onPause callback; onActivityResult reads it for request code 125 to
     * decide whether to resume the Wkb preview.
     */
    private boolean cameraVisible = false;

    /**
     * Backing list of the chat adapter; adapter.add appends to it and scrollToBottom follows the
     * last entry.
     */
    private List<ILiveMsg> messageList = new ArrayList<>();
    /**
     * Backing list of rtcAdapter; the find* helpers keep it grouped as connected, connecting,
     * applying, merely online, then offline, and members moved onto the whiteboard are taken out
     * of it and held in floatCameraViews instead.
     */
    private List<RtcMember> rtcMessageList = new ArrayList<>();
    private List<LiveClazz> liveClazzList = new ArrayList<>();
    /**
     * Group members reported by the IM conversation; getMemberList marks each one online once the
     * server member list exists, then clears this list.
     */
    List<TIMGroupMemberInfo> timGroupMemberInfos = new ArrayList<>();

    //添加到白板上的摄像头视频窗口
    private Map<RtcMember, FloatCameraView> floatCameraViews = new HashMap<>();

    /**
     * Userids seen as online; its size over studentNum is shown in tv_member, and a join is no
     * longer placed in the list once its size reaches studentNum.
     */
    private List<String> onlineUer = new ArrayList<>();//在线用户id
    /**
     * Userids with a pending apply; a second apply from the same user is ignored, and the list is
     * shared with RtcMemberCountDownHelper through updateRegisteList.
     */
    private List<String> applyRtcUer = new ArrayList<>(); //正在申请的用户id
    private int studentNum = 0;
    /**
     * Maximum count of connected, connecting and floating members; it is 1 until startLive reads
     * rtcnum from the server response.
     */
    private int rtcnum = 1;

    /**
     * Milliseconds from now until starttime; only a positive value starts the visible countdown.
     */
    private long remaintime;
    /**
     * Sequence number of the next cropped image, used to cascade image positions; reset to 0
     * before each crop activity.
     */
    private int mCropCount;
    /**
     * Bottom-right corner of the centred canvas inside the wrapper, filled by
     * updateLivingTestViewDisplayPos and used to anchor the floating test view.
     */
    private float bottomX, bootomY;

    private ToastHelper toastHelper;
    private CustomCountDownTimer countDownTimer;
    private MediaProjectionManager mediaProjectionManager;
    private MultiItemRecycleViewAdapter<ILiveMsg> adapter;
    private CommonRecycleViewAdapter<RtcMember> rtcAdapter;
    /**
     * Userid to the view holder currently showing that user's camera surface; the stop-state timer
     * writes each user's connection time into these holders every second.
     */
    private Map<String, ViewHolderHelper> rtcHolders = new HashMap<>();
    private RtcMemberCountDownHelper rtcMemberCountDownHelper;
    private CropParams2 mCropParams;
    private LiveTopToolbar.onLiveOperationListener onLiveOperationListener;

    private FloatingLiveTestView floatView;
    private LiveChatHelper liveChatHelper;
    private LivingRtcPushHelper livingRtcPushHelper;

    // 裁剪完成后带回输出地址和序号
    private Handler mCropHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Installed into AppContext by handleIntent before the crop activity starts; the
            // bundle brings back the output URI and its sequence number, which is stored so a
            // later single-argument onPhotoCropped continues from it. Returning false lets the
            // Handler's own handleMessage run too, which a plain Handler leaves empty.
            Bundle data = message.getData();
            String output = data.getString("output");
            int count = data.getInt("count");
            mCropCount = count;
            onPhotoCropped(Uri.parse(output), count);
            return false;
        }
    });

    @Bind(R.id.topbar)
    LiveTopToolbar topbar;
    @Bind(R.id.wkbwrapper)
    WkbWrapper mWkbWrapper;
    @Bind(R.id.rv)
    RecyclerView rv;
    @Bind(R.id.et_msg)
    AppCompatEditText et_msg;
    @Bind(R.id.spot_light)
    SpotLight spot_light;
    @Bind(R.id.rl_title)
    RelativeLayout rl_title;
    @Bind(R.id.rl_chat)
    RelativeLayout rl_chat;
    @Bind(R.id.tv_title)
    AppCompatTextView tv_title;
    @Bind(R.id.tv_start)
    AppCompatTextView tv_start;
    @Bind(R.id.countdownView)
    CountdownView countdownView;
    @Bind(R.id.tv_now)
    AppCompatTextView tv_now;
    @Bind(R.id.tv_msg)
    AppCompatTextView tv_msg;
    @Bind(R.id.rv_rtc)
    RecyclerView rv_rtc;
    @Bind(R.id.sendFlowerView)
    LivingSendFlowerView sendFlowerView;
    @Bind(R.id.tv_apply_rtc_num)
    AppCompatTextView tv_apply_rtc_num;
    @Bind(R.id.iv_msg)
    ImageView iv_msg;
    @Bind(R.id.camera_container)
    FrameLayout camera_container;
    @Bind(R.id.fl_toast)
    View fl_toast;
    @Bind(R.id.toast_title_tv)
    TextView toast_title_tv;

    @Bind(R.id.ll_discuss_area)
    View ll_discuss_area;
    @Bind(R.id.iv_discuss_area)
    ImageView iv_discuss_area;
    @Bind(R.id.tv_member)
    AppCompatTextView tv_member;


    /**
     * Chooses the push type sent to RequestSender.startLive: a canvas aspect value of 169 gives
     * "10" and any other value gives "20".
     */
    private String getPushType() {
        int pushSize = Wkb.getCanvasAspectratio();
        return pushSize == 169 ? "10" : "20";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_living_rtc;
    }

    /**
     * Order matters: getIntentData fills title, starttime and rtcType before showDetail and
     * initCountDown read them, and initWrapper only schedules the whiteboard-dependent setup,
     * which runs after layout.
     */
    @Override
    public void initView() {
        super.initView();
        // Dismissed by hideLoading once getMemberList finishes, fails or gets a string result.
        showWaitDialog("正在登陆聊天服务器");

        getIntentData();
        showDetail();
        initWrapper();
        initMsgRv();
        initRtcMemberRv();
        initCountDown();
        showDiscussArea();
        getSlicenceSetting();
        setListener();
        initRtcCountDownHelper();
        initToastHelper();
    }

    /**
     * Once a changeTo*State method calls setOnClickListener on tv_start, that listener replaces
     * the tv_start handling here, since a view keeps a single click listener.
     */
    @OnClick({R.id.iv_back, R.id.iv_discuss_area, R.id.tv_msg, R.id.iv_msg, R.id.member, R.id.tv_send, R.id.tv_start})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // Back means finish, do not tell the server the live has ended, and send pauselive
                // rather than stoplive.
                exitLive(true, false, false);
                break;
            case R.id.iv_discuss_area:
            case R.id.tv_msg:
                showDiscussArea();
                break;
            case R.id.iv_msg:
                slience();
                break;
            case R.id.member:
                showMemberArea();
                break;
            case R.id.tv_send:
                sendMsg();
                break;
            case R.id.tv_start:
                getChannelDetail();
                break;
            default:
                break;
        }
    }

    @Override
    public CropParams2 getCropParams() {
        return mCropParams;
    }

    @Override
    public void onCompressed(Uri uri) {

    }

    /**
     * A cancelled or failed crop resumes the pusher, as a finished crop does in onPhotoCropped.
     */
    @Override
    public void onCancel() {
        resumePusher();
    }

    @Override
    public void onFailed(String message) {
        resumePusher();
    }

    /**
     * Resets the image sequence so the first image of this crop is placed without offset, and
     * installs mCropHandler so results can come back through AppContext.
     */
    @Override
    public void handleIntent(Intent intent, int requestCode) {
        mCropCount = 0;
        AppContext.getInstance().setHandler(mCropHandler);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Post-increment: the first image uses sequence 0 and the counter moves on for the next one.
     */
    @Override
    public void onPhotoCropped(Uri uri) {
        onPhotoCropped(uri, mCropCount++);
    }

    /**
     * Each image is shifted 30 px per sequence number so several images do not stack exactly;
     * sequence 2 lands at offset (60, 60). The action type is set before addImage, and the pusher
     * is resumed afterwards.
     */
    private void onPhotoCropped(Uri uri, int count) {
        Log.i(TAG, "onPhotoCropped");
        Wkb.setCurActionType(400002);
        int offset = count * 30;
        Wkb.addImage(uri, offset, offset);
        resumePusher();
    }

    /**
     * Builds the member adapter: a row's msgtype picks the layout, so changing a member's msgtype
     * and notifying its position switches that row between the list layout and the video layout.
     */
    private void initRtcMemberRv(){
        MultiItemTypeSupport<RtcMember> multiItemTypeSupport = new MultiItemTypeSupport<RtcMember>() {
            @Override
            public int getLayoutId(int viewType) {
                // Only TYPE_VIDEO_RTC_LIVING uses the video layout; every other msgtype falls back
                // to item_living_rtc.
                switch (viewType){
                    case ILiveMsg.TYPE_VIDEO_RTC_LIVING:
                        return R.layout.item_video_living_rtc;
                }
                return R.layout.item_living_rtc;
            }

            @Override
            public int getItemViewType(int position, RtcMember rtcMember) {
                return rtcMember.getMsgtype();
            }
        };
        rtcAdapter = new MultiItemRecycleViewAdapter<RtcMember>(this, rtcMessageList, multiItemTypeSupport) {
            @Override
            public void convert(final ViewHolderHelper helper, final RtcMember rtcMember) {
                // Apply, audio-living, video-apply and no-RTC rows share displayDefault; an
                // unlisted view type is left unbound.
                int viewType = helper.getItemViewType();
                switch (viewType){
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


            // Binds a row that shows a member's live camera: attaches the remote SurfaceView when
            // the camera is tracked, wires flower, stop, camera toggle and move-to-whiteboard
            // buttons, and shows an options overlay that hides itself.
            private void displayVideoLiving(final ViewHolderHelper helper, final RtcMember rtcMember){
                final ImageView iv_cover = helper.getView(R.id.iv_cover);
                final ImageView closeCameraIcon = helper.getView(R.id.iv_close_camera);
                helper.setText(R.id.tv_name, rtcMember.getUsername());
                View hoverView = helper.getView(R.id.iv_closed_camera_hover);
                boolean camerTracked = rtcMember.isCameratracked();

                // The hover image covers the surface area while the member's camera is off.
                hoverView.setVisibility(camerTracked ? View.GONE : View.VISIBLE);
                closeCameraIcon.setImageResource(camerTracked ? R.drawable.rtc_close_camera : R.drawable.rtc_open_camera);

                final FrameLayout surface_container = helper.getView(R.id.surface_container);
                ViewGroup.LayoutParams params = surface_container.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                // Height is three quarters of the chat panel width, so a 400 px wide panel gives a
                // 300 px tall video area.
                params.height = rl_chat.getWidth() * 3 / 4;
                surface_container.setLayoutParams(params);
                // Holders are recycled, so any surface left from a previous binding is cleared
                // before this member's surface is attached.
                surface_container.removeAllViews();

                // Drops one mapping that still points at this recycled holder and then this user's
                // own mapping; the user is mapped again only if a surface is actually attached
                // below.
                rtcHolders.values().remove(helper);
                rtcHolders.remove(rtcMember.getUserid());
                if (camerTracked){
                    AliRtcRemoteUserInfo remoteUserInfo = rtcMember.getRemoteUserInfo();
                    if (remoteUserInfo != null){
                        AliRtcEngine.AliVideoCanvas cameraCanvas = remoteUserInfo.getCameraCanvas();
                        if (cameraCanvas != null){
                            SurfaceView cameraView = cameraCanvas.view;
                            if (cameraView != null){
                                // A SurfaceView can have only one parent, and adding a view that
                                // already has one throws IllegalStateException, so it is detached
                                // from its previous FrameLayout first.
                                ViewParent parentView = cameraView.getParent();
                                if (parentView != null){
                                    if (parentView instanceof FrameLayout){
                                        FrameLayout parentContainer = (FrameLayout) parentView;
                                        parentContainer.removeAllViews();
                                    }
                                    surface_container.removeAllViews();
                                }

                                surface_container.addView(cameraCanvas.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rl_chat.getWidth() * 3 / 4));
                                // Registering the holder lets the stop-state timer update this
                                // row's tv_countdown every second.
                                rtcHolders.put(rtcMember.getUserid(), helper);
                            }
                        }
                    }
                }
                // A zero score shows the send-flower label; otherwise the count is shown, for
                // example "+3".
                helper.setText(R.id.tv_flower_num, rtcMember.getScore() == 0 ? getString(R.string.send_flower) : "+" + rtcMember.getScore());
                helper.getView(R.id.ll_flower).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendFlower(rtcMember, helper.getAdapterPosition());
                    }
                });
                // The stop button is re-enabled on every bind because a click disables it until
                // the send fails or the row is rebound.
                helper.getView(R.id.iv_connect).setClickable(true);
                helper.getView(R.id.iv_connect).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Stopping is refused before the live starts; this row uses a system
                        // toast, while displayDefault uses the in-page tips.
                        if (!living) {
                            BaseApplication.showToast(getString(R.string.please_start_live));
                            return;
                        }
                        v.setClickable(false);

                        singleRtcAction(rtcMember, "stoprtc", new TIMValueCallBack<TIMMessage>() {
                            @Override
                            public void onError(int i, String s) {
                                v.setClickable(true);
                            }

                            @Override
                            public void onSuccess(TIMMessage timMessage) {
                            }
                        });
                    }
                });

                // The overlay hides after three seconds; tapping the row toggles it, and re-arms
                // the timer when it is about to be shown again.
                final View options = helper.getView(R.id.options);
                delayHideOptions(options, iv_cover, rtcMember);
                helper.getView(R.id.root).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int curV = options.getVisibility();
                        // The overlay is currently hidden and about to become visible, so the hide
                        // timer is restarted for the new display.
                        if (curV == View.INVISIBLE){
                            delayHideOptions(options, iv_cover, rtcMember);
                        }

                        options.setVisibility(curV == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                        iv_cover.setVisibility(curV == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                    }
                });
                helper.getView(R.id.iv_close_camera).setClickable(true);
                helper.getView(R.id.iv_close_camera).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closeOrOpenCamera(v, rtcMember);
                    }
                });
                helper.getView(R.id.iv_move).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Takes the surface out of the row and hands it to addCameraToWhiteBoard,
                        // which also removes this member from the list.
                        SurfaceView cameraView = (SurfaceView) surface_container.getChildAt(0);
                        surface_container.removeAllViews();
                        addCameraToWhiteBoard(cameraView, rtcMember, helper);
                    }
                });


            }

            // Keeps one Runnable per options view in its tag, so each call cancels the pending
            // hide and schedules it again 3000 ms later instead of queueing several hides.
            private void delayHideOptions(final View options, final View coverView, final RtcMember rtcMember){
                Object object = options.getTag(R.id.tag_runnable);
                Runnable runnable;
                if (object == null){
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            options.setVisibility(View.INVISIBLE);
                            coverView.setVisibility(View.INVISIBLE);
                        }
                    };
                    options.setTag(R.id.tag_runnable, runnable);
                }else {
                    runnable = (Runnable) object;
                }
                options.removeCallbacks(runnable);

                options.postDelayed(runnable, 3000);

            }

            // Binds a member row that has no video surface: the icon and state text are chosen
            // from rtcType and the member's state, and the connect button decides which RTC
            // command to send.
            private void displayDefault(final ViewHolderHelper helper, final RtcMember rtcMember){
                helper.setText(R.id.tv_name, rtcMember.getUsername());
                ImageView iv_connect = helper.getView(R.id.iv_connect);
                TextView tv_state = helper.getView(R.id.tv_state);

                boolean videoRtc = rtcType == TYPE_RTC_VIDEO;
                // Base icon by room type and presence; the checks below overwrite it, so with more
                // than one flag set the later check wins, connected over connecting over applying.
                iv_connect.setImageResource(videoRtc ? (rtcMember.isOnline() ? R.drawable.rtc_video_online : R.drawable.rtc_video_default) : (
                        rtcMember.isOnline() ? R.drawable.rtc_audio_online : R.drawable.rtc_audio_default
                ));
                tv_state.setVisibility(View.GONE);
                if (rtcMember.isApply()) {
                    iv_connect.setImageResource(R.drawable.rtc_apply);
                    tv_state.setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_state, getString(R.string.applying));
                }
                if (rtcMember.isConnecting()){
                    iv_connect.setImageResource(R.drawable.rtc_connected);
                    tv_state.setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_state, getString(R.string.connecting));

                }
                if (rtcMember.isConnected()){
                    iv_connect.setImageResource(R.drawable.rtc_connected);
                    tv_state.setVisibility(View.VISIBLE);
                    helper.setText(R.id.tv_state, getString(R.string.connected));
                }

                boolean isZero = rtcMember.getScore() == 0;
                View ll_flower = helper.getView(R.id.ll_flower);

                // INVISIBLE rather than GONE keeps the row layout stable for offline members; the
                // green background appears only for an online member with a non-zero score.
                ll_flower.setVisibility(rtcMember.isOnline() ? View.VISIBLE : View.INVISIBLE);
                ll_flower.setBackgroundResource(
                        !isZero && rtcMember.isOnline() ? R.drawable.shape_big_round_theme2_green : 0
                );
                helper.setText(R.id.tv_flower_num, isZero ? getString(R.string.send_flower) : "+" + rtcMember.getScore());

                ImageView logo = helper.getView(R.id.iv_logo);
                TextView nameView = helper.getView(R.id.tv_name);
                nameView.setTextColor(ContextCompat.getColor(BaseApplication.context(), rtcMember.isOnline() ? R.color.black : R.color.text_gray2));
                logo.setColorFilter(ContextCompat.getColor(BaseApplication.context(), rtcMember.isOnline() ? R.color.transparent : R.color.half_black_transparent));
                final ImageView iv_flower = helper.getView(R.id.iv_flower);
                final boolean online = rtcMember.isOnline();
                iv_flower.setVisibility(online ? View.VISIBLE : View.INVISIBLE);

                View fl_logo = helper.getView(R.id.fl_logo);
                // Tapping the avatar sends a flower only for online members; offline rows get a
                // null listener so old listeners from recycled holders are cleared.
                fl_logo.setOnClickListener(online ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendFlower(rtcMember, helper.getAdapterPosition());
                    }
                } : null);

                helper.getView(R.id.iv_connect).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (!living) {
                            showTips(getString(R.string.please_start_live), 1000);
                            return;
                        }
                        if (!rtcMember.isOnline()){
                            showTips(getString(R.string.member_not_online), 1000);
                            return;
                        }

                        // Position is read at click time because the row may have moved since it
                        // was bound.
                        int position = helper.getAdapterPosition();
                        String command = "";
                        // A member who is only online is invited directly, unless the room is
                        // full: with rtcnum 1 and one member already connected, findNowRtcNum
                        // returns 1 and the tip is shown instead.
                        if (rtcMember.justOnline()){
                            if (findNowRtcNum() >= rtcnum) {
                                showTips(getString(R.string.rtc_max_num), 1000);
                                return;
                            }
                            // The command name follows the room type, not the row type.
                            command = isVideoRtc() ? "forcevideortc" : "forcertc";
                            updateToConnecting(rtcMember, position);
                        }else if (rtcMember.isConnected()){
                            command = "stoprtc";
                        }else if (rtcMember.isConnecting()){

                        }else if (rtcMember.isApply()){
                            // Allowing an applicant is subject to the same room limit as a direct
                            // invite.
                            if (findNowRtcNum() >= rtcnum) {
                                showTips(getString(R.string.rtc_max_num), 1000);
                                return;
                            }

                            // Item view type 6 selects allowvideortc; any other applying row gets
                            // allowrtc.
                            command = helper.getItemViewType() == 6 ? "allowvideortc" : "allowrtc";

                            // The row moves to the connecting group before the message is sent;
                            // updateToConnecting also registers it with RtcMemberCountDownHelper,
                            // whose onUpdate later moves members back to online.
                            updateToConnecting(rtcMember, position);
                        }
                        if (TextUtils.isEmpty(command)){
                            return;
                        }
                        Log.i(TAG, "command=" + command);
                        v.setClickable(false);
                        singleRtcAction(rtcMember, command, new TIMValueCallBack<TIMMessage>() {
                            @Override
                            public void onError(int i, String s) {

                            }

                            @Override
                            public void onSuccess(TIMMessage timMessage) {
                            }
                        });
                    }
                });
            }


        };

        // Change animations are turned off so notifyItemChanged rebinds rows in place, which these
        // handlers call often when member states change.
        rv_rtc.setLayoutManager(new LinearLayoutManager(this));
        BottomLineItemDecoration itemDecoration = new BottomLineItemDecoration();
        rv_rtc.addItemDecoration(itemDecoration);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        rv_rtc.setItemAnimator(animator);
        rv_rtc.setAdapter(rtcAdapter);
    }

    /**
     * 更新白板摄像头的状态
     * @param uid
     * @param camerTracked
     * @param remoteUserInfo
     */
    private void updateFloatCameraViewByUserId(final String uid, String userId, boolean camerTracked, AliRtcRemoteUserInfo remoteUserInfo){
        // Finds floating camera windows whose member has this userid, refreshes that member with
        // the new RTC uid, remote info and camera state, and opens or closes the window's camera
        // to match; nothing is done when no window is floating.
        if (floatCameraViews.size() == 0){
            return;
        }
        for (Map.Entry<RtcMember, FloatCameraView> entry : floatCameraViews.entrySet()) {
            RtcMember uidRtcMember = entry.getKey();
            FloatCameraView rtcFloatView = entry.getValue();

            if (uidRtcMember.getUserid().equals(userId)) {
                uidRtcMember.setUid(uid);
                uidRtcMember.setRemoteUserInfo(remoteUserInfo);
                uidRtcMember.setCamerTracked(camerTracked);
                uidRtcMember.setMsgtype(ILiveMsg.TYPE_VIDEO_RTC_LIVING);
                uidRtcMember.changeToConnected();

                // When the camera is off the canvas view reference is cleared first, so a later
                // getSurfaceView returns null instead of the old surface.
                updateRemoteCameraView(camerTracked, uidRtcMember.getRemoteUserInfo());

                if (uidRtcMember.isCameratracked()){
                    // May be null when the remote info has no camera canvas or view yet.
                    SurfaceView cameraView = getSurfaceView(remoteUserInfo);
                    rtcFloatView.addSurfaceView(cameraView);
                    rtcFloatView.openCamera();
                }else {
                    rtcFloatView.closeCamera();
                }
            }
        }
    }

    /**
     * 关闭摄像头时清空remoteuserinfo里的view
     * @param camerTracked
     * @param remoteUserInfo
     */
    private void updateRemoteCameraView(boolean camerTracked, AliRtcRemoteUserInfo remoteUserInfo){
        // Acts only when the camera is off: the remote canvas keeps no view, so the next bind or
        // float update attaches no surface for this member.
        if (!camerTracked){
            if (remoteUserInfo != null){
                AliRtcEngine.AliVideoCanvas cameraCanvas = remoteUserInfo.getCameraCanvas();
                if (cameraCanvas != null){
                    if (cameraCanvas.view != null){
                        cameraCanvas.view = null;
                    }
                }
            }
        }
    }

    /**
     * Sends closecamera when the member's camera is tracked and opencamera otherwise, as a JSON
     * LiveCustomMsg serialised with the RTC exclusion strategy. The member's camera flag is not
     * changed here; it changes when track callbacks reach updateRemoteUser. The button stays
     * disabled until the send finishes either way.
     */
    private void closeOrOpenCamera(final View v, RtcMember rtcMember){
        if (liveChatHelper != null){
            v.setClickable(false);
            LiveCustomMsg msg = new LiveCustomMsg();
            msg.setAction(rtcMember.isCameratracked() ? "closecamera" : "opencamera");

            MessageData data = new MessageData();
            data.setUserid(rtcMember.getUserid());
            data.setUsername(rtcMember.getUsername());

            msg.setData(data);
            Gson gson = new GsonBuilder().setExclusionStrategies(MessageData.getRtcExclusionStrategy()).create();
            String json = gson.toJson(msg);
            liveChatHelper.sendCustomMsg(json, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int i, String s) {
                    v.setClickable(true);
                }

                @Override
                public void onSuccess(TIMMessage timMessage) {
                    v.setClickable(true);

                }
            });

        }
    }

    /**
     * Registers the member list and apply list with the countdown helper; members it reports
     * through onUpdate are reset to online and moved to the first online slot.
     */
    private void initRtcCountDownHelper(){
        rtcMemberCountDownHelper = new RtcMemberCountDownHelper();
        rtcMemberCountDownHelper.updateRegisteList(rtcMessageList, applyRtcUer);
        rtcMemberCountDownHelper.setOnMemberListUpdateListener(new RtcMemberCountDownHelper.onMemberListUpdateListener() {
            @Override
            public void onUpdate(List<RtcMember> rtcMembers) {
                if (rtcAdapter != null){
                    for (int i = 0; i < rtcMembers.size(); i++){
                        RtcMember rtcMember = rtcMembers.get(i);
                        // A member still connecting when reported gets the timeout tip before
                        // being reset.
                        if (rtcMember.isConnecting()){
                            showTips(getString(R.string.rtc_timeout_tips));
                        }
                        rtcMember.changeToOnline();
                        // Each member is removed first so findFirstOnline searches the list
                        // without it, then reinserted and the adapter told about the move.
                        int position = rtcMessageList.indexOf(rtcMember);
                        removeItem(position);

                        int newPosition = findFirstOnline();
                        rtcMessageList.add(newPosition, rtcMember);

                        notifyAndScrollToPos(position, newPosition);
                    }
                    updateRtcMember();
                }

            }
        });
    }

    /**
     * Routes ToastHelper messages into the in-page fl_toast banner instead of system toasts; the
     * banner is hidden and its text cleared when the helper signals the end.
     */
    private void initToastHelper() {
        toastHelper = new ToastHelper();
        toastHelper.setOnToastListener(new ToastHelper.OnToastListener() {
            @Override
            public void onToast(int i, String s) {
                toast_title_tv.setText(s);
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
     * Binds the toolbar and spotlight to the EventHandler singleton whose message handler was
     * given to Wkb.init, so it must run after initWkbCore.
     */
    private void bindEventHandler() {
        EventHandler.getInstance()
                .bindTopToolbar(topbar)
                .bindSpotLight(spot_light);
    }

    /**
     * Reads the stored silence flag: "1" silences the room and any other value un-silences it; a
     * response without data.silence throws JSONException and leaves the state unchanged.
     */
    private void getSlicenceSetting() {
        RequestSender.getSilenceSetting(AppContext.getToken(), liveid, new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
            @Override
            public void onError() {

            }

            @Override
            public void onResult(String msg) {

            }

            @Override
            public void onResult(JSONObject response) {
                try {
                    String silence = response.getJSONObject("data").getString("silence");
                    changeSlienceState("1".equals(silence));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }));


    }

    /**
     * Updates both the flag and the message icon, so the icon always reflects the last applied
     * state.
     */
    private void changeSlienceState(boolean isSlience) {
        this.slience = isSlience;
        iv_msg.setImageResource(isSlience ? R.drawable.silence : R.drawable.msg);
    }

    /**
     * The keyboard's send action sends the message and consumes the event; other actions fall
     * through.
     */
    private void setListener() {
        et_msg.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEND:
                        sendMsg();
                        return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        exitLive(true, false, false);
    }


    /**
     * When not living, finishes at once whatever the flags are. When living, pauses the pusher and
     * asks for confirmation; cancel resumes it. Confirming in a video room with any connected,
     * connecting or floating members removes them on the server first. Back passes (true, false,
     * false), the stop button (false, true, true).
     */
    private void exitLive(final boolean needFinish, final boolean notifyServerEndLive, final boolean stopOrPause) {
        if (living) {
            pausePusher();
            new CustomAlertDialog(LivingRtcActivity.this)
                    .setTitle(BaseApplication.resources().getString(notifyServerEndLive ? R.string.ensure_end_live : R.string.ensure_exit_live))
                    .addCancel(new CustomAlertDialog.ButtonClickListener() {
                        @Override
                        public void onClick(CustomAlertDialog dialog) {
                            dialog.close();
                            resumePusher();
                        }
                    })
                    .addBtn(1, BaseApplication.resources().getString(R.string.ensure), new CustomAlertDialog.ButtonClickListener() {
                        @Override
                        public void onClick(CustomAlertDialog dialog) {
                            dialog.close();
                            showWaitDialog();
                            //先踢掉所有的终端
                            if (findNowRtcNum() > 0 && isVideoRtc()) {
                                removeTerminalsFirst(notifyServerEndLive, needFinish, stopOrPause);
                            }else{
                                endOrPauseLive(notifyServerEndLive, needFinish, stopOrPause);
                            }
                        }
                    })
                    .show();
        } else {
            finish();
        }
    }

    /**
     * Either tells the server the live ended and continues in realEndLive on success, or goes
     * straight to realEndLive without a server call.
     */
    private void endOrPauseLive(boolean notifyServerEndLive, boolean needFinish, boolean stopOrPause){
        if (notifyServerEndLive) {
            notifyServerEndLive(needFinish, stopOrPause);
        } else {
            realEndLive(needFinish, stopOrPause);
        }
    }

    /**
     * Collects the RTC uids of connected, connecting and floating members, skipping null or empty
     * ones, and asks the server to remove them. Both the error and the JSON result continue the
     * shutdown, so a failed removal does not block ending the live.
     */
    private void removeTerminalsFirst(final boolean notifyServerEndLive, final boolean needFinish, final boolean stopOrPause) {

        JSONArray jsonArray = new JSONArray();
        List<String> uidList = findNowRtcUidList();
        for (int i = 0; i < uidList.size(); i++){
            String userUId = uidList.get(i);
            if (!TextUtils.isEmpty(userUId)){
                jsonArray.put(userUId);
            }
        }
        RequestSender.removeRtcUsers(BaseApplication.context(), AppContext.getToken(), liveid, jsonArray, new ResponseHandler()
                .setResultListener(new ResponseHandler.ResultListener() {
                    @Override
                    public void onError() {
                        endOrPauseLive(notifyServerEndLive, needFinish, stopOrPause);
                    }

                    @Override
                    public void onResult(String msg) {

                    }

                    @Override
                    public void onResult(JSONObject response) {
                        endOrPauseLive(notifyServerEndLive, needFinish, stopOrPause);
                    }
                }));



    }

    /**
     * On failure the loading dialog closes and the pusher resumes, so the host stays live; only
     * success reaches realEndLive.
     */
    private void notifyServerEndLive(final boolean needFinish, final boolean stopOrPause) {
        RequestSender.endLive(AppContext.getToken(), liveid, new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
            @Override
            public void onError() {
                hideLoading();
                resumePusher();
            }

            @Override
            public void onResult(String msg) {

            }

            @Override
            public void onResult(JSONObject response) {
                realEndLive(needFinish, stopOrPause);
            }
        }));
    }

    /**
     * Tears the session down in order: stop the push, reset the start button, mark every member
     * offline, take floating camera windows off the screen, announce stop or pause to the group,
     * and clear the living flag. Then it either finishes the activity or switches the button to
     * the exit state.
     */
    private void realEndLive(boolean needFinish, final boolean stopOrPause) {
        if (livingRtcPushHelper != null) {
            livingRtcPushHelper.endPush();
        }
        changeToStartState();
        clearAllRtc();
        removeAllFloatCamerView();
        hideLoading();
        if (liveChatHelper != null) {
            // stopOrPause true sends stoplive; false sends pauselive.
            liveChatHelper.sendCustomMsg(stopOrPause ? "{\"action\":\"stoplive\",\"data\":{}}" : "{\"action\":\"pauselive\",\"data\":{}}", new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onSuccess(TIMMessage timMessage) {
                    Log.i(TAG, stopOrPause + "realEndLive onSuccess");
                }
            });
        }
        updateLivingState(false);
        // changeToLiveEndState overrides the start state set above, so a host who stayed on the
        // page sees an exit button rather than a start button.
        if (needFinish) {
            finish();
        } else {
            changeToLiveEndState();
        }

    }

    /**
     * Drops all pending applies, destroys the countdown helper and marks every listed member
     * offline; onlineUer is left as it is.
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

    private void initToolBar() {


        // Needs rl_title's measured height, which is why this runs inside the posted setup in
        // initWrapper.
        topbar.setParams(this, mCropParams, rl_title.getHeight());

        onLiveOperationListener = new LiveTopToolbar.onLiveOperationListener() {
            @Override
            public void onPause(boolean cameraVisible) {
                Log.i(TAG, "onPause");
                // Remembers whether the camera preview was showing when the toolbar paused, for
                // the request-code-125 branch of onActivityResult.
                LivingRtcActivity.this.cameraVisible = cameraVisible;
                pausePusher();
            }

            @Override
            public void onResume() {
                Log.i(TAG, "onResume");
                resumePusher();
            }

            // A test can only start while live and when no other test is running.
            @Override
            public void onStartTest() {
                if (!living){
                    BaseApplication.showToast(getString(R.string.please_start_live));
                    return;
                }

                if (isTesting()) {
                    BaseApplication.showToast(AppContext.getStringById(R.string.living_is_testing));
                } else {
                    startLiveTest();
                }
            }

            @Override
            public void onToast(String msg) {
                showTips(msg, 2000);
            }
        };

        topbar.addOnLiveOperationListener(onLiveOperationListener);
    }

    /**
     * Initialises the whiteboard with the real display size plus the measured base view and
     * wrapper sizes, so it must run after layout; the aspect value is then normalised and input
     * modes are taken from AppContext.
     */
    private void initWkbCore() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);

        Wkb.bind(WKBTAG);
        Wkb.init(BaseApplication.context(), mWkbWrapper, size.x, size.y,
                mBaseView.getWidth(), mBaseView.getHeight(), mWkbWrapper.getWidth(), mWkbWrapper.getHeight(),
                EventHandler.getInstance().getWkbMsgHandler());

        // Any stored aspect value other than 169 is forced to 43.
        int aspectRatio = Wkb.getCanvasAspectratio() == 169 ? 169 : 43;
        Wkb.setCanvasAspectratio(aspectRatio, true);
        Wkb.setPPTStateListener(ImportManager.getInstance().getReadyStateListener());

        Wkb.onewaymovement(AppContext.isOnewayMove());
        Wkb.stylusMode(AppContext.isStylusMode());
        Wkb.setCurActionType(100002);

    }

    /**
     * The posted Runnable runs after the wrapper is laid out, so widths are non-zero. initWkbCore
     * must come first because initPushHelper, bindEventHandler and initToolBar read Wkb state;
     * chat is set up before push so onPublishResult has a chat helper to announce through.
     */
    private void initWrapper() {
        FileNameUtil.enabled = true;
        mWkbWrapper.post(new Runnable() {
            @Override
            public void run() {
                initWkbCore();// Wkb lib 初始化
                ContinuousClickHandler.installClickListener();
                ScreenInfo.getInstance().measure(LivingRtcActivity.this, mBaseView);
                // 初始化MenuUtil
                MenuUtil.getInstance().reset();

                initChatHelper();

                initPushHelper();
                bindEventHandler();
                initToolBar();
                mCropParams = new CropParams2(LivingRtcActivity.this);
            }
        });

    }

    /**
     * Computes the test view anchor from the canvas, creates the push helper and routes its engine
     * callbacks: user online to addRemoteUser, track changes and unpublish to updateRemoteDisplay,
     * user offline to removeRemoteUser; the other callbacks are ignored.
     */
    private void initPushHelper() {
        updateLivingTestViewDisplayPos();
        livingRtcPushHelper = new LivingRtcPushHelper();
        livingRtcPushHelper.setEngineNotify(new AliRtcEngineNotify() {
            @Override
            public void onAudioPlayingStateChanged(AliRtcEngine.AliRtcAudioPlayingStatus aliRtcAudioPlayingStatus, int i) {

            }

            @Override
            public void onAliRtcStats(ALI_RTC_INTERFACE.AliRtcStats aliRtcStats) {

            }

            @Override
            public void onFirstRemoteVideoFrameDrawn(String s, AliRtcEngine.AliRtcVideoTrack aliRtcVideoTrack) {

            }

            @Override
            public void onBye(int i) {
                Log.i(TAG, "onBye=" + i);
            }

            @Override
            public void onSubscribeChangedNotify(String s, AliRtcEngine.AliRtcAudioTrack aliRtcAudioTrack, AliRtcEngine.AliRtcVideoTrack aliRtcVideoTrack) {

            }

            @Override
            public void onRemoteUserUnPublish(AliRtcEngine aliRtcEngine, String s) {
                Log.i(TAG, "onRemoteUserUnPublish=" + s);
                // Passing no audio and no video makes updateRemoteDisplay remove the user from the
                // connected group.
                updateRemoteDisplay(s, AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo);
            }

            @Override
            public void onParticipantStatusNotify(AliStatusInfo[] aliStatusInfo, int i) {

            }

            @Override
            public void onRemoteUserOnLineNotify(String s) {
                Log.i(TAG, "onRemoteUserOnLineNotify=" + s);
                addRemoteUser(s);
            }

            @Override
            public void onRemoteTrackAvailableNotify(String s, AliRtcEngine.AliRtcAudioTrack aliRtcAudioTrack, AliRtcEngine.AliRtcVideoTrack aliRtcVideoTrack) {
                Log.i(TAG, "onRemoteTrackAvailableNotify=" + s);
                updateRemoteDisplay(s, aliRtcAudioTrack, aliRtcVideoTrack);
            }

            @Override
            public void onRemoteUserOffLineNotify(String s) {
                Log.i(TAG, "onRemoteUserOffLineNotify=" + s);
                removeRemoteUser(s);
            }

            @Override
            public void onFirstFramereceived(String s, String s1, String s2, int i) {

            }

            @Override
            public void onFirstPacketSent(String s, String s1, String s2, int i) {

            }

            @Override
            public void onFirstPacketReceived(String s, String s1, String s2, int i) {

            }

            @Override
            public void onFirstLocalVideoFrameDrawn() {

            }

            @Override
            public void onParticipantSubscribeNotify(AliSubscriberInfo[] aliSubscriberInfo, int i) {

            }

            @Override
            public void onParticipantUnsubscribeNotify(AliParticipantInfo[] aliParticipantInfo, int i) {

            }

            @Override
            public void onUserAudioInterruptedBegin(String s) {

            }

            @Override
            public void onUserAudioInterruptedEnded(String s) {

            }

            @Override
            public void onUserVideoMuted(String s, boolean b) {

            }

            @Override
            public void onUserAudioMuted(String s, boolean b) {

            }

            @Override
            public void onUserWillResignActive(String s) {

            }

            @Override
            public void onUserWillBecomeActive(String s) {

            }
        });

        livingRtcPushHelper.setEventListener(new AliRtcEngineEventListener() {
            @Override
            public void onOccurWarning(int i) {

            }

            @Override
            public void onUpdateRoleNotify(ALI_RTC_INTERFACE.AliRTCSDK_Client_Role aliRTCSDK_client_role, ALI_RTC_INTERFACE.AliRTCSDK_Client_Role aliRTCSDK_client_role1) {

            }

            @Override
            public void onOccurError(int i) {
                Log.i(TAG, "onOccurError+=" + i);
            }

            @Override
            public void onJoinChannelResult(int i) {
                Log.i(TAG, "onJoinChannelResult=" + i);

            }

            @Override
            public void onSubscribeResult(String s, int i, AliRtcEngine.AliRtcVideoTrack aliRtcVideoTrack, AliRtcEngine.AliRtcAudioTrack aliRtcAudioTrack) {
                Log.i(TAG, "onSubscribeResult=" + s);
                // Only a subscribe result of 0 updates the display; other codes are logged only.
                if (i == 0) {
                    updateRemoteDisplay(s, aliRtcAudioTrack, aliRtcVideoTrack);
                }
            }

            @Override
            public void onUnsubscribeResult(int i, String s) {
                Log.i(TAG, "onUnsubscribeResult=" + s);
                updateRemoteDisplay(s, AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo);

            }

            @Override
            public void onPublishResult(int i, String s) {
                Log.i(TAG, "onPublishResult=" + i);

                // The publish result is announced to the group on the UI thread as startlive
                // whatever its result code.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        liveChatHelper.sendCustomMsg("{\"action\":\"startlive\",\"data\":{}}", new TIMValueCallBack<TIMMessage>() {
                            @Override
                            public void onError(int i, String s) {

                            }

                            @Override
                            public void onSuccess(TIMMessage timMessage) {
                                Log.i(TAG, "LIVE_START_JSON onSuccess");
                            }
                        });

                    }
                });
            }

            @Override
            public void onUnpublishResult(int i) {

            }

            @Override
            public void onLeaveChannelResult(int i) {
                Log.i(TAG, "onLeaveChannelResult=" + i);

            }

            @Override
            public void onPerformanceLow() {

            }

            @Override
            public void onPermormanceRecovery() {

            }

            @Override
            public void onConnectionLost() {

            }

            @Override
            public void onTryToReconnect() {

            }

            @Override
            public void onConnectionRecovery() {

            }

            @Override
            public void onNetworkQualityProbeTest(AliRtcEngine.AliRtcNetworkQuality aliRtcNetworkQuality) {

            }

            @Override
            public void onNetworkQualityChanged(String s, AliRtcEngine.AliRtcNetworkQuality aliRtcNetworkQuality, AliRtcEngine.AliRtcNetworkQuality aliRtcNetworkQuality1) {

            }
        });
    }

    /**
     * Called from engine threads; on the UI thread it sets up remote canvases for the tracks the
     * user publishes and then refreshes the member. Audio rooms ignore video entirely, an unknown
     * user or a user with neither track is removed, and an unrecognised video track value stops
     * processing.
     */
    private void updateRemoteDisplay(final String userUid, final AliRtcEngine.AliRtcAudioTrack aliRtcAudioTrack, final AliRtcEngine.AliRtcVideoTrack aliRtcVideoTrack) {
        Log.i(TAG, "updateRemoteDisplay------aliRtcAudioTrack=" + aliRtcAudioTrack.getValue() + "aliRtcVideoTrack=" + aliRtcVideoTrack.getValue());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Audio rooms keep members in the list layout, so no canvas is configured.
                if (livingRtcPushHelper == null || !isVideoRtc()){
                    return;
                }
                final AliRtcRemoteUserInfo remoteUserInfo = livingRtcPushHelper.getUserInfo(userUid);
                // The engine no longer knows this uid, so the member is treated as gone.
                if (remoteUserInfo == null) {
                    removeRemoteUser(userUid);
                    Log.e(TAG, "updateRemoteDisplay remoteUserInfo = null, uid = " + userUid);
                    return;
                }


                // No audio and no video means the user left the call; this is how unpublish and
                // unsubscribe are turned into a removal.
                if (aliRtcAudioTrack == AliRtcEngine.AliRtcAudioTrack.AliRtcAudioTrackNo
                        && aliRtcVideoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo) {
                    removeRemoteUser(userUid);
                    return;
                }
                AliRtcEngine.AliVideoCanvas cameraCanvas = remoteUserInfo.getCameraCanvas();
                remoteUserInfo.getScreenCanvas();

                if (aliRtcVideoTrack != AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo) {
                    if (aliRtcVideoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) { //订阅摄像头流
                        // Reuses the user's existing camera canvas if it has one, so its
                        // SurfaceView stays the same across track updates.
                        cameraCanvas = LivingRtcPushHelper.createCanvasIfNull(LivingRtcActivity.this, cameraCanvas);

                        livingRtcPushHelper.setRemoteViewConfig(cameraCanvas, userUid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
                    } else if (aliRtcVideoTrack ==  AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen) { //订阅屏幕流
                        // The screen stream always gets a fresh canvas here, unlike the
                        // camera-and-screen case below, which reuses the existing one.
                        AliRtcEngine.AliVideoCanvas screenCanvas = LivingRtcPushHelper.createCanvasIfNull(LivingRtcActivity.this, null);
                        livingRtcPushHelper.setRemoteViewConfig(screenCanvas, userUid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                    } else if (aliRtcVideoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackBoth) { //摄像头和屏幕流都订阅
                        cameraCanvas = LivingRtcPushHelper.createCanvasIfNull(LivingRtcActivity.this, cameraCanvas);
                        livingRtcPushHelper.setRemoteViewConfig(cameraCanvas, userUid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);

                        AliRtcEngine.AliVideoCanvas screenCanvas = LivingRtcPushHelper.createCanvasIfNull(LivingRtcActivity.this, remoteUserInfo.getScreenCanvas());
                        livingRtcPushHelper.setRemoteViewConfig(screenCanvas, userUid, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackScreen);
                    } else { //不显示视频流
                        return;
                    }
                }
                // The camera-only and AliRtcVideoTrackBoth track values yield true; screen-only
                // gives false.
                boolean hasCameraTrack = aliRtcVideoTrack.getValue() == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera.getValue()
                        || aliRtcVideoTrack.getValue() == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackBoth.getValue();
                updateRemoteUser(userUid, hasCameraTrack);

            }
        });


    }

    /**
     * 关闭摄像头或者打开摄像头。
     */
    private void updateRemoteUser(final String uid, final boolean camerTracked){
        // Updates floating windows first and then the matching list row, since a member is held in
        // only one of the two; a member not in the list is skipped by the null check.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Audio rooms and a push helper that is not yet built are ignored.
                if (!isVideoRtc() || livingRtcPushHelper == null){
                    return;
                }
                AliRtcRemoteUserInfo remoteUserInfo = livingRtcPushHelper.getUserInfo(uid);
                if (remoteUserInfo == null) {
                    return;
                }
                // RTC uids carry the userid after a "u"; a uid that yields no userid cannot be
                // matched to a member.
                String userid = getUserIdByUid(uid);
                if (TextUtils.isEmpty(userid)){
                    return;
                }

                //这里需要刷新已添加到白板的rtc窗口
                updateFloatCameraViewByUserId(uid, userid, camerTracked, remoteUserInfo);


                //RTC部分
                RtcMember rtcMember = findMemberByUserid(userid);
                if (rtcMember != null){
                    rtcMember.setUid(uid);
                    rtcMember.setRemoteUserInfo(remoteUserInfo);
                    rtcMember.setCamerTracked(camerTracked);
                    rtcMember.setMsgtype(ILiveMsg.TYPE_VIDEO_RTC_LIVING);
                    rtcMember.changeToConnected();

                    // The row's msgtype is now video living, so notifyItemChanged rebinds it with
                    // the video layout and its surface.
                    int position = rtcMessageList.indexOf(rtcMember);
                    rtcAdapter.notifyItemChanged(position);
                }
                updateRtcMember();

            }
        });
    }

    /**
     * Splits on "u" and returns the piece after the first one: "u123" gives ["", "123"] and so
     * "123", "u12u3" gives "12", and a uid without "u" yields one piece and so null.
     */
    private String getUserIdByUid(String uid) {
        String[] userSplit = uid.split("u");
        if (userSplit != null && userSplit.length > 1) {
            return userSplit[1];
        }
        return null;
    }

    /**
     * Marks the matching member connected with a fresh connect time (which the timers show as
     * elapsed time) and moves the row to the connected group; an unknown uid or userid is ignored.
     */
    private void addRemoteUser(final String uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (livingRtcPushHelper == null){
                    return;
                }
                AliRtcRemoteUserInfo remoteUserInfo = livingRtcPushHelper.getUserInfo(uid);
                if (remoteUserInfo == null) {
                    return;
                }
                String userid = getUserIdByUid(uid);
                if (TextUtils.isEmpty(userid)){
                    return;
                }
                RtcMember rtcMember = findMemberByUserid(userid);
                if (rtcMember != null) {
                    rtcMember.setUid(uid);
                    rtcMember.setRemoteUserInfo(remoteUserInfo);
                    rtcMember.setCamerTracked(true);
                    rtcMember.setConnecttime(System.currentTimeMillis());
                    rtcMember.changeToConnected();
                    if (isVideoRtc()) {
                        rtcMember.setCamerTracked(true);
                    }
                    // The row type follows the room type, so video rooms switch to the video
                    // layout.
                    rtcMember.setMsgtype(isVideoRtc() ? ILiveMsg.TYPE_VIDEO_RTC_LIVING : ILiveMsg.TYPE_AUDIO_RTC_LIVING);
                    int position = rtcMessageList.indexOf(rtcMember);
                    // A member already at the head of the list is refreshed in place instead of
                    // being removed and reinserted.
                    if (position != 0){
                        removeItem(position);
                        rtcMessageList.add(findFirstConnected(), rtcMember);
                        // After the insert the second findFirstConnected call returns the slot
                        // just filled, so both indexes describe the same move.
                        notifyAndScrollToPos(position, findFirstConnected());
                    }else {
                        rtcAdapter.notifyItemChanged(position);

                    }
                }
                updateRtcMember();
            }
        });
    }

    /**
     * Moves any floating camera window of this user back into the list, then returns a connected
     * row to the online group and forgets its holder and apply entry; members connecting or
     * applying are not changed.
     */
    private void removeRemoteUser(final String uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String userid = getUserIdByUid(uid);
                if (TextUtils.isEmpty(userid)){
                    return;
                }

                removeFloatCameraViewAndMoveBack(userid);

                RtcMember rtcMember = findMemberByUserid(userid);
                // Only a connected member is demoted; rows in other states keep their place.
                if (rtcMember != null && rtcMember.isConnected()) {
                    rtcMember.setMsgtype(ILiveMsg.TYPE_NO_RTC);
                    rtcMember.changeToOnline();
                    int oldPosition = rtcMessageList.indexOf(rtcMember);
                    removeItem(oldPosition);
                    int newPosition = findFirstOnline();
                    rtcMessageList.add(newPosition, rtcMember);
                    notifyAndScrollToPos(oldPosition, newPosition);

                    rtcHolders.remove(rtcMember.getUserid());
                    applyRtcUer.remove(rtcMember.getUserid());
                }

                updateRtcMember();
            }
        });
    }

    /**
     * Returns the remote camera SurfaceView, or null when the info, its canvas or the canvas view
     * is missing.
     */
    private SurfaceView getSurfaceView(AliRtcRemoteUserInfo remoteUserInfo) {
        if (remoteUserInfo == null) {
            return null;
        }
        if (remoteUserInfo.getCameraCanvas() == null || remoteUserInfo.getCameraCanvas().view == null) {
            return null;
        }
        return remoteUserInfo.getCameraCanvas().view;
    }


    /**
     * Builds the chat adapter: text, join, quit, apply and answer messages each get a layout, and
     * any other type uses item_unknow with nothing bound.
     */
    private void initMsgRv() {
        adapter = new MultiItemRecycleViewAdapter<ILiveMsg>(this, messageList, new MultiItemTypeSupport<ILiveMsg>() {
            @Override
            public int getLayoutId(int itemType) {
                switch (itemType) {
                    case ILiveMsg.TYPE_TEXT:
                        return R.layout.item_live_msg;
                    case ILiveMsg.TYPE_JOIN:
                    case ILiveMsg.TYPE_QUIT:
                        return R.layout.item_live_join_quit;
                    case ILiveMsg.TYPE_APPLY_RTC:
                    case ILiveMsg.TYPE_ANSWER_TEST:
                        return R.layout.item_live_apply_rtc;
                }
                return R.layout.item_unknow;
            }

            @Override
            public int getItemViewType(int position, ILiveMsg item) {
                return item.getMsgType();
            }
        }) {
            @Override
            public void convert(ViewHolderHelper helper, ILiveMsg msg) {
                int itemViewType = msg.getMsgType();
                switch (itemViewType) {
                    case ILiveMsg.TYPE_TEXT:
                        LiveTextMsg textMsg = (LiveTextMsg) msg;
                        helper.setText(R.id.tv_name, textMsg.getName() + ":");
                        helper.setText(R.id.tv_msg, textMsg.getText());
                        break;
                    case ILiveMsg.TYPE_JOIN:
                        MessageData joinData = ((LiveCustomMsg) msg).getData();
                        helper.setText(R.id.tv_msg, joinData.getUsername() + "  加入了直播间");
                        break;
                    case ILiveMsg.TYPE_QUIT:
                        MessageData quitData = ((LiveCustomMsg) msg).getData();
                        helper.setText(R.id.tv_msg, quitData.getUsername() + "  退出了直播间");
                        break;

                    case ILiveMsg.TYPE_APPLY_RTC:
                        MessageData applyData = ((LiveCustomMsg) msg).getData();
                        // In a video room an audio apply is shown as ignored and asks for an
                        // update; in an audio room the apply time in hours and minutes is shown
                        // with the name.
                        helper.setText(R.id.tv_rtc_msg, isVideoRtc() ? applyData.getUsername() + "  的互动申请被忽略，请将APP更新到最新版后重试" :
                                TimeUtils.getStringByFormat(applyData.getOptime(), TimeUtils.dateFormatHM) + "  " + applyData.getUsername() + "举手了");
                        break;
                    case ILiveMsg.TYPE_ANSWER_TEST:
                        MessageData answerData = ((LiveCustomMsg) msg).getData();
                        helper.setText(R.id.tv_rtc_msg, answerData.getUsername() + "  提交了答案");
                        break;
                }
            }
        };
        rv.setAdapter(adapter);
        rv.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * 初始化聊天
     */
    private void initChatHelper() {
        // Connects to the IM group: custom messages drive member states, tests and silence, text
        // messages go to the chat and a short preview, and the group member list triggers
        // getMemberList.
        liveChatHelper = new LiveChatHelper(groupid);
        liveChatHelper.setOnReceiverMsgListener(new LiveChatHelper.onReceiverMsgListener() {
            // One shared Runnable, so each new text message cancels the pending hide and the
            // preview stays three seconds after the latest message.
            private MsgWarnRunnable msgWarnRunnable = new MsgWarnRunnable(tv_msg);

            @Override
            public void onReceiveCustomMsg(final TIMMessage msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Custom messages are assumed to produce a LiveCustomMsg; the member list
                        // is passed in with the message.
                        LiveCustomMsg displayMsg = (LiveCustomMsg) LiveChatHelper.createDisplayMsg(rtcMessageList, msg);
                        Log.i(TAG, new Gson().toJson(displayMsg));

                        final MessageData data = displayMsg.getData();
                        // A message without data is neither handled nor shown in the chat.
                        if (data == null) {
                            return;
                        }

                        String userid = data.getUserid();
                        int msgType = displayMsg.getMsgType();

                        switch (msgType) {
                            case ILiveMsg.TYPE_ANSWER_TEST:
                                if (floatView != null) {
                                    final MessageData messageData = displayMsg.getData();
                                    // The answer is stamped with the local receive time before
                                    // LivingTestHelper records it; answers are not counted when no
                                    // test view exists.
                                    messageData.setCreatetime(TimeUtils.getStringByFormat(System.currentTimeMillis(), TimeUtils.dateFormatYMDHMS));
                                    floatView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            LivingTestHelper.getInstance().handleTestAnswer(messageData);
                                            floatView.updateSubmitRate(LivingTestHelper.getInstance().getSubmitCount(), LivingTestHelper.getInstance().getAllCount());
                                        }
                                    });
                                }
                                break;
                            case ILiveMsg.TYPE_JOIN:
                                //禁言中则通知新加入的成员
                                if (slience) {
                                    liveChatHelper.sendCustomMsg("{\"action\":\"setnospeaking\",\"data\":{}}", new TIMValueCallBack<TIMMessage>() {
                                        @Override
                                        public void onError(int i, String s) {

                                        }

                                        @Override
                                        public void onSuccess(TIMMessage timMessage) {

                                        }
                                    });
                                }
                                // A user who rejoins while shown on the whiteboard has their
                                // floating window moved back into the list.
                                removeFloatCameraViewAndMoveBack(userid);
                                // Once onlineUer holds studentNum users, further joins only appear
                                // in the chat and do not change the list.
                                if ((onlineUer == null || onlineUer.size() >= studentNum)){

                                    break;
                                }

                                //移到在线区域
                                int[] onlinePositions = updateMemberOnlineStateByUserid(userid, true);
                                // -1 means the user is not in the list yet, so a new online member
                                // is created at the first online slot and inserted.
                                if (onlinePositions[0] == -1){
                                    onlineUer.add(userid);
                                    int onlinePos = findFirstOnline();
                                    rtcMessageList.add(onlinePos, createRtcMember(data));
                                    notifyAndScrollToPos(onlinePos);
                                }else{
                                    notifyAndScrollToPos(onlinePositions[0], onlinePositions[1]);
                                }
                                break;
                            case ILiveMsg.TYPE_QUIT:
                                // A quit is ignored while no one is recorded online.
                                if (onlineUer == null || onlineUer.size() <= 0) {
                                    break;
                                }

                                int[] positions = updateMemberOnlineStateByUserid(userid, false);
                                if (positions[0] != -1){
                                    notifyAndScrollToPos(positions[0], positions[1]);
                                }

                                break;
                            case ILiveMsg.TYPE_FORCE_REPLY:
                                MessageData messageData = displayMsg.getData();
                                String errorMesg = messageData.getMessage();
                                // A code of 1 or an empty message means there is nothing to
                                // report; otherwise the error is shown and the member returns to
                                // the online group.
                                if (messageData.getCode() == 1 || TextUtils.isEmpty(errorMesg)){
                                    break;
                                }
                                showTips(errorMesg);

                                String uid = messageData.getUserid();
                                RtcMember rtcMember = findMemberByUserid(uid);
                                // return rather than break, so the reply is not added to the chat
                                // when the member is unknown.
                                if (rtcMember == null){
                                    return;
                                }
                                updateToDefault(rtcMember, rtcMessageList.indexOf(rtcMember));
                                break;
                            case ILiveMsg.TYPE_APPLY_RTC:
                                RtcMember oldRtcMember = findMemberByUserid(userid);
                                // An apply from a member already connecting or connected is
                                // dropped and not shown in the chat.
                                if (oldRtcMember != null && (oldRtcMember.isConnecting() || oldRtcMember.isConnected())){
                                    return;
                                }
                                // Video rooms turn down audio applies with a group message and a
                                // local tip, and the apply is not added to the chat.
                                if (isVideoRtc()){
                                    liveChatHelper.sendMsg("当前直播间仅支持视频互动"+ "," + data.getUsername() + "同学请升级客户端后重试", new TIMValueCallBack<TIMMessage>() {
                                        @Override
                                        public void onError(int i, String s) {
                                        }

                                        @Override
                                        public void onSuccess(TIMMessage timMessage) {
                                            Log.i(TAG, "TYPE_APPLY_RTC is VIDEO onSuccess");

                                        }
                                    });
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showUpdateTips(data.getUsername());

                                        }
                                    });
                                    return;
                                }

                                if (applyRtcUer != null) {
                                    updateApplyUserStateByUserid(displayMsg);
                                }
                                break;
                            // A stop only clears the pending apply here; the row's state changes
                            // through the RTC offline callbacks.
                            case ILiveMsg.TYPE_STOP_RTC:
                                if (applyRtcUer != null) {
                                    removeRtcMemberById(displayMsg.getData().getUserid());
                                }
                                break;
                            case ILiveMsg.TYPE_APPLY_VIDEO_RTC:
                                RtcMember videoApplicant = findMemberByUserid(userid);
                                if (videoApplicant != null && (videoApplicant.isConnecting() || videoApplicant.isConnected())) {
                                    return;
                                }
                                if (applyRtcUer != null){
                                    updateApplyUserStateByUserid(displayMsg);
                                }
                                break;
                        }
                        // Runs only for messages that reached the end of the switch; the early
                        // returns above skip the counters and the chat entry.
                        updateClazzNum();
                        updateRtcMember();

                        adapter.add(displayMsg);
                        scrollToBottom();
                    }
                });
            }

            @Override
            public void onReceiveTextMsg(final TIMMessage msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LiveTextMsg displayMsg = (LiveTextMsg) LiveChatHelper.createDisplayMsg(rtcMessageList, msg);
                        adapter.add(displayMsg);
                        scrollToBottom();
                        // The preview line is shown only while the member list is visible, because
                        // the chat itself is hidden then.
                        if (tv_msg == null || rv_rtc.getVisibility() != View.VISIBLE){
                            return;
                        }
                        if (tv_msg.getVisibility() == View.INVISIBLE){
                            tv_msg.setVisibility(View.VISIBLE);
                        }
                        // Name in the theme green followed by the text in the normal text colour.
                        SpannableText.SpanBuilder builder = SpannableText.newBuilder(displayMsg.getName() + ":");
                        builder.setForegroundColor(ContextCompat.getColor(BaseApplication.context(), R.color.theme2_green));
                        builder.append(displayMsg.getText());
                        builder.setForegroundColor(ContextCompat.getColor(BaseApplication.context(), R.color.text_color));

                        SpannableStringBuilder stringBuilder = builder.build();
                        tv_msg.setText(stringBuilder);


                        tv_msg.removeCallbacks(msgWarnRunnable);
                        tv_msg.postDelayed(msgWarnRunnable, 3000);

                    }
                });
            }
        });

        // Stores the IM member list and loads the server member list, which marks these members
        // online once its rows exist.
        liveChatHelper.setOnGetGroupConversationSuccessListener(new LiveChatHelper.onGetGroupConversationSuccessListener() {
            @Override
            public void onGet(List<TIMGroupMemberInfo> tims) {
                setWaitTitle("正在获取成员列表");

                timGroupMemberInfos = tims;
                updateClazzNum();
                getMemberList();
            }
        });
    }

    private boolean isTesting() {
        return testing;
    }

    private boolean isVideoRtc() {
        return rtcType == TYPE_RTC_VIDEO;
    }

    /**
     * Marks a member as applying: a user already in applyRtcUer or not in the list is ignored;
     * otherwise the apply time and the message type (audio or video apply) are copied, the user is
     * registered with the countdown helper and the row moves to the apply group.
     */
    private void updateApplyUserStateByUserid(LiveCustomMsg displayMsg) {
        MessageData data = displayMsg.getData();
        if (applyRtcUer.contains(data.getUserid())) {
            return;
        }
        RtcMember rtcMember = findMemberByUserid(displayMsg.getData().getUserid());
        if (rtcMember == null){
            return;
        }
        rtcMember.setOptime(data.getOptime());
        rtcMember.setMsgtype(displayMsg.getMsgType());
        applyRtcUer.add(rtcMember.getUserid());

        rtcMemberCountDownHelper.updateRegisteList(rtcAdapter.getAll(), applyRtcUer);

        updateRtcMember();
        updateToApply(rtcMember, rtcMessageList.indexOf(rtcMember));
    }

    /**
     * Stamps the connect request time, moves the row to the connecting group and re-registers the
     * list with the countdown helper.
     */
    private void updateToConnecting(RtcMember rtcMember, int oldPosition) {
        rtcMember.setOptime(TimeUtils.getStringByFormat(System.currentTimeMillis(), TimeUtils.dateFormatYMDHMS));
        removeItem(oldPosition);

        int newPosition = findFirstConnecting();
        rtcMessageList.add(newPosition, rtcMember);
        notifyAndScrollToPos(oldPosition, newPosition);

        // The state changes after the slot is found; the member is out of the list during the
        // search, so its old state cannot affect the slot.
        rtcMember.changeToConnecting();
        rtcMemberCountDownHelper.updateRegisteList(rtcAdapter.getAll(), applyRtcUer);
    }

    /**
     * Sets the member connected and moves its row to the first connected slot.
     */
    private void updateToConnected(RtcMember rtcMember, int oldPosition) {
        rtcMember.changeToConnected();
        removeItem(oldPosition);

        int newPosition = findFirstConnected();
        rtcMessageList.add(newPosition, rtcMember);
        notifyAndScrollToPos(oldPosition, newPosition);
    }

    /**
     * Moves the row to the first online slot and resets the member to plain online.
     */
    private void updateToDefault(RtcMember rtcMember, int oldPosition) {
        removeItem(oldPosition);
        int newPosition = findFirstOnline();
        rtcMessageList.add(newPosition, rtcMember);
        notifyAndScrollToPos(oldPosition, newPosition);

        rtcMember.changeToOnline();
    }

    /**
     * Returns the list size when no member is offline. A caller that falls through to here then
     * appends at the end of the list.
     */
    private int findFirstOffline(){
        for (int i = 0; i < rtcMessageList.size(); i++){
            RtcMember rtcMember = rtcMessageList.get(i);
            if (!rtcMember.isOnline()){
                return i;
            }
        }
        return rtcMessageList.size();
    }

    /**
     * Returns the first plain-online slot, stopping the scan at the first offline member; with no
     * plain-online member before it, the member goes just before the first offline one. For
     * [connected, applying, offline] the scan breaks at index 2, so 2 is returned.
     */
    private int findFirstOnline(){
        for (int i = 0; i < rtcMessageList.size(); i++){
            RtcMember rtcMember = rtcMessageList.get(i);
            if (rtcMember.justOnline()){
                return i;
            }

            //遇到offline就不再往后找，放到第一个offline前面
            if (!rtcMember.isOnline()){
                break;
            }
        }

        return findFirstOffline();
    }

    /**
     * Finds the first connecting member, falling back to the apply slot; for [connected, online,
     * offline] there is no connecting or applying member, so the online slot 1 is returned.
     */
    private int findFirstConnecting(){
        for (int i = 0; i < rtcMessageList.size(); i++){
            RtcMember rtcMember = rtcMessageList.get(i);
            if (rtcMember.isConnecting()){
                return i;
            }

            //遇到offline就不再往后找
            if (!rtcMember.isOnline()){
                break;
            }
        }

        return findFirstApply();
    }

    /**
     * Start of the connected group, falling back through connecting, apply and online, so
     * connected members always go before the other groups.
     */
    private int findFirstConnected(){
        for (int i = 0; i < rtcMessageList.size(); i++){
            RtcMember rtcMember = rtcMessageList.get(i);
            if (rtcMember.isConnected()){
                return i;
            }

            //遇到offline就不再往后找
            if (!rtcMember.isOnline()){
                break;
            }
        }

        return findFirstConnecting();
    }

    /**
     * Start of the apply group, falling back to the online slot when no member is applying.
     */
    private int findFirstApply(){
        for (int i = 0; i < rtcMessageList.size(); i++){
            RtcMember rtcMember = rtcMessageList.get(i);
            if (rtcMember.isApply()){
                return i;
            }

            //遇到offline就不再往后找
            if (!rtcMember.isOnline()){
                break;
            }
        }

        return findFirstOnline();
    }

    /**
     * Moves the row to the apply group, then sets its state; as in updateToConnecting the member
     * is out of the list during the search.
     */
    private void updateToApply(RtcMember rtcMember, int oldPosition) {
        removeItem(oldPosition);

        int newPosition = findFirstApply();
        rtcMessageList.add(newPosition, rtcMember);
        notifyAndScrollToPos(oldPosition, newPosition);

        rtcMember.changeToApply();
    }

    /**
     * A member built from a join message: plain online, no RTC, score 0, and the current time as
     * its operation time.
     */
    private RtcMember createRtcMember(MessageData data) {
        RtcMember rtcMember = new RtcMember();
        rtcMember.setScore(0);
        rtcMember.setMsgtype(ILiveMsg.TYPE_NO_RTC);
        rtcMember.setOptime(TimeUtils.getStringByFormat(System.currentTimeMillis(), TimeUtils.dateFormatYMDHMS));
        rtcMember.setUserid(data.getUserid());
        rtcMember.setUsername(data.getUsername());
        rtcMember.changeToOnline();

        return rtcMember;
    }

    /**
     * Positions at or past the end are ignored; callers pass indexes from indexOf or the adapter,
     * so the index must not be negative.
     */
    private void removeItem(int position) {
        if (position >= rtcMessageList.size()){
            return;
        }
        rtcMessageList.remove(position);
    }

    /**
     * Reads the RTC auth data for this live, stores it in rtcAuthInfo and goes on to startLive; a
     * JSON error stops there, and the loading dialog is hidden in every result path.
     */
    private void getChannelDetail() {
        showWaitDialog("正在获取必要信息");
        RequestSender.getChannelInfo(AppContext.getToken(), liveid, new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
            @Override
            public void onError() {
                    hideLoading();
            }

            @Override
            public void onResult(String msg) {
                    hideLoading();

            }

            @Override
            public void onResult(JSONObject response) {
                try {
                    RTCAuthInfo.RTCAuthInfo_Data rtcAuthInfo_data = GsonUtils.fromJson(response.getString("data"), RTCAuthInfo.RTCAuthInfo_Data.class);
                    rtcAuthInfo = new RTCAuthInfo();
                    rtcAuthInfo.data = rtcAuthInfo_data;
                    startLive();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                hideLoading();
            }
        }));
    }

    /**
     * Clears the dialog title as well, since setWaitTitle changes it during member loading.
     */
    private void hideLoading() {
        setWaitTitle("");
        hideWaitDialog("");
    }


    /**
     * Blank or whitespace-only input is ignored. The message is added to the local chat only after
     * the IM send succeeds, with the host's username set as its custom string, and the input is
     * cleared only then, so a failed send keeps the text.
     */
    private void sendMsg() {
        String text = et_msg.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            Log.i("eee", "sendMsg");
            liveChatHelper.sendMsg(text, new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int i, String s) {
                    Log.i("eee", "onError" + s);
                }

                @Override
                public void onSuccess(TIMMessage timMessage) {
                    Log.i("eee", "onSuccess");
                    timMessage.setCustomStr(BaseApplication.getLoginUserBean().getUsername());
                    ILiveMsg msg = LiveChatHelper.createDisplayMsg(rtcMessageList, timMessage);
                    adapter.add(msg);
                    clearEditText();
                    scrollToBottom();

                }
            });

        }
    }

    private void clearEditText() {
        et_msg.setText("");
    }

    private void scrollToBottom() {
        if (rv == null) {
            return;
        }
        rv.scrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * Reads group, live, start time, title, duration and room type; these must be set before
     * showDetail and initCountDown run.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        groupid = intent.getStringExtra("groupid");
        liveid = intent.getStringExtra("liveid");
        starttime = intent.getStringExtra("starttime");
        title = intent.getStringExtra("title");
        duration = intent.getIntExtra("duration", 0);
        rtcType = "10".equals(intent.getStringExtra("rtctype")) ? TYPE_RTC_AUDIO : TYPE_RTC_VIDEO;

    }

    /**
     * Starts the countdown only when starttime is still ahead; when it ends the button turns into
     * the start button. A start time already passed leaves the button as the layout and
     * ButterKnife set it.
     */
    private void initCountDown() {
        remaintime = TimeUtils.toDate(starttime).getTime() - System.currentTimeMillis();
        Log.i(TAG, "initCountDown" + remaintime);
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
     * Appends the room type to the title field itself, for example "Physics | video room", so a
     * second call would append it again.
     */
    private void showDetail() {
        title = title + " | " + getString(isVideoRtc() ? R.string.video_room : R.string.audio_room);
        tv_title.setText(title);

    }

    /**
     * Before the start time the button only leaves the room, without notifying the server.
     */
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
     * Same exit button as the countdown state, used after a live ends without finishing the
     * activity.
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

    /**
     * Re-enables the button and makes it fetch channel details, which leads to startLive.
     */
    private void changeToStartState() {
        tv_start.setText(getString(R.string.start_live));
        tv_start.setBackgroundResource(R.drawable.theme2_button_green);
        tv_start.setClickable(true);
        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getChannelDetail();
            }
        });
        tv_now.setVisibility(View.GONE);
    }

    /**
     * The stop button keeps the page open, tells the server the live ended and sends stoplive. A
     * six-hour timer ticks every second, showing the elapsed time and each connected or floating
     * member's connection time; after 65 s the elapsed value is FULL_TIME minus about 21,535,000
     * ms, i.e. 65,000 ms.
     */
    private void changeToStopState() {
        tv_start.setText(getString(R.string.stop_live));
        tv_start.setBackgroundResource(R.drawable.red_button_background);
        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitLive(false, true, true);
            }
        });
        countDownTimer = new CustomCountDownTimer(FULL_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (tv_now == null){
                    return;
                }
                tv_now.setText(TimeUtils.formatTime(FULL_TIME - millisUntilFinished) + " / " + duration + ":00");

                // Only video rooms show per-member connection time, in the holders registered by
                // displayVideoLiving.
                if (rtcHolders != null && rtcHolders.size() > 0 && isVideoRtc()){
                    for(Map.Entry<String, ViewHolderHelper> entry : rtcHolders.entrySet()) {
                        ViewHolderHelper helper = entry.getValue();
                        String userid = entry.getKey();
                        RtcMember rtcMember = findMemberByUserid(userid);
                        if (rtcMember == null){
                            continue;
                        }
                        ((AppCompatTextView)helper.getView(R.id.tv_countdown)).setText(TimeUtils.formatTime(System.currentTimeMillis() - rtcMember.getConnecttime()));

                    }

                }

                if (floatCameraViews != null && floatCameraViews.size() > 0 && isVideoRtc()){
                    for (Map.Entry<RtcMember, FloatCameraView> entry : floatCameraViews.entrySet()){
                        final FloatCameraView floatCameraView = entry.getValue();
                        RtcMember rtcMember = entry.getKey();
                        if (rtcMember == null){
                            continue;
                        }
                        floatCameraView.updateDuration(TimeUtils.formatTime(System.currentTimeMillis() - rtcMember.getConnecttime()));
                    }
                }

            }

            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();
        tv_now.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the member list with the server list after LiveUtils sorts and filters it, keeps
     * the raw list for tests, then marks the IM group members online and counts them.
     */
    private void getMemberList() {

        RequestSender.getMemberList(AppContext.getToken(), liveid, new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
            @Override
            public void onError() {
                hideLoading();
            }

            @Override
            public void onResult(String msg) {
                hideLoading();
            }

            @Override
            public void onResult(JSONObject response) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    studentNum = data.getInt("studentNum");
                    List<LiveClazz> liveClazzs = GsonUtils.fromJsonArray(data.getJSONArray("list"), LiveClazz.class);
                    rtcMessageList.clear();
                    rtcMessageList.addAll(LiveUtils.sortAndFilterMembers(liveClazzs));
                    liveClazzList.clear();
                    liveClazzList.addAll(liveClazzs);

                    // IM members may arrive before the server list, so they are only applied here,
                    // once rows exist for them.
                    for (int i = 0; i < timGroupMemberInfos.size(); i++) {
                        String userid = timGroupMemberInfos.get(i).getUser();
                        updateMemberOnlineStateByUserid(userid, true);
                    }
                    timGroupMemberInfos.clear();

                    updateClazzNum();
                    rtcAdapter.notifyDataSetChanged();
                    resetMembers = true;
                    hideLoading();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideLoading();
                }
            }
        }));
    }

    /**
     * @param userid
     * @param online
     * @return int 长度为2的数组，int[0]是原始的position,int[1]是移动后的position,-1表示没有,一般iteminserted和itemremove会使用int[1]
     */
    private int[] updateMemberOnlineStateByUserid(String userid, boolean online) {
        // changeToOnline first clears any RTC state whether the user is coming or going; an
        // offline user then goes to the end of the list. Example: a 5-row list with the user at
        // index 1 going offline gives {1, 4}, and an unknown user gives {-1, 0}. A null member
        // userid is compared as the text "null".
        int[] positions = {-1, 0};
        for (RtcMember member : rtcMessageList) {
            if (userid.equals("" + member.getUserid())) {
                member.changeToOnline();
                positions[0] = rtcMessageList.indexOf(member);
                removeItem(positions[0]);

                if (online){
                    int position = findFirstOnline();
                    rtcMessageList.add(position, member);
                    positions[1] = position;

                    if (onlineUer != null && !onlineUer.contains(userid)){
                        onlineUer.add(userid);
                    }
                }else {
                    member.changeToOffline();
                    int position = rtcMessageList.size();
                    rtcMessageList.add(position, member);
                    positions[1] = position;

                    if (onlineUer != null && onlineUer.contains(userid)){
                        onlineUer.remove(userid);
                    }
                }

                break;
            }
        }
        return positions;
    }

    /**
     * Shows online users over total students, e.g. "12/30".
     */
    private void updateClazzNum() {
        if (tv_member == null){
            return;
        }
        tv_member.setText(onlineUer.size() + "/" + studentNum);
    }

    /**
     * The badge counts connected, connecting, applying and floating members and is hidden when
     * that is zero.
     */
    private void updateRtcMember() {
        if (rtcAdapter == null || tv_apply_rtc_num == null) {
            return;
        }

        int applyNum = findNowRtcAndApplyNum();
        if (applyNum == 0) {
            tv_apply_rtc_num.setVisibility(View.INVISIBLE);
        } else {
            tv_apply_rtc_num.setVisibility(View.VISIBLE);
            tv_apply_rtc_num.setText(applyNum + "");
        }

    }

    private int findNowRtcAndApplyNum() {
        int applyNum = 0;
        for (int i = 0; i < rtcMessageList.size(); i++) {
            RtcMember rtcMember = rtcMessageList.get(i);
            if (rtcMember.isConnected() || rtcMember.isConnecting() || rtcMember.isApply()) {
                applyNum++;
            }


        }

        return applyNum + floatCameraViews.size();
    }

    /**
     * Counts members using an RTC slot, floating windows included; compared with rtcnum before any
     * invite or allow.
     */
    private int findNowRtcNum() {
        int num = 0;
        for (int i = 0; i < rtcMessageList.size(); i++) {
            RtcMember rtcMember = rtcMessageList.get(i);
            if (rtcMember.isConnected() || rtcMember.isConnecting()) {
                num++;
            }
        }

        return num + floatCameraViews.size();
    }

    /**
     * Floating members are added too; a uid may still be null or empty for members the engine has
     * not reported, and removeTerminalsFirst skips those.
     */
    private List<String> findNowRtcUidList(){
        List<String> listUid = new ArrayList<>();
        for (int i = 0; i < rtcMessageList.size(); i++) {
            RtcMember rtcMember = rtcMessageList.get(i);
            if (rtcMember.isConnected() || rtcMember.isConnecting()) {
                listUid.add(rtcMember.getUid());
            }
        }
        for(Map.Entry<RtcMember, FloatCameraView> entry : floatCameraViews.entrySet()) {
            RtcMember rtcMember = entry.getKey();

            listUid.add(rtcMember.getUid());
        }
        return listUid;
    }

    /**
     * Searches only the list, so a member shown on the whiteboard is not found here.
     */
    private RtcMember findMemberByUserid(String userid) {
        for (int i = 0; i < rtcMessageList.size(); i++) {
            RtcMember rtcMember = rtcMessageList.get(i);
            if (rtcMember.getUserid().equals(userid)) {
                return rtcMember;
            }
        }
        return null;
    }

    /**
     * Looks up a floating member by userid, or null when none is floating.
     */
    private RtcMember findRtcMemberInFloatCameraViewByUseid(String userid){
        for(Map.Entry<RtcMember, FloatCameraView> entry : floatCameraViews.entrySet()) {
            RtcMember rtcMember = entry.getKey();
            if (rtcMember.getUserid().equals(userid)) {
                return rtcMember;
            }
        }

        return null;
    }

    /**
     * Same lookup as above but returns the window instead of the member.
     */
    private FloatCameraView findFloatCameraViewByUseid(String userid){
        for(Map.Entry<RtcMember, FloatCameraView> entry : floatCameraViews.entrySet()) {
            RtcMember rtcMember = entry.getKey();
            if (rtcMember.getUserid().equals(userid)){
                return entry.getValue();
            }
        }

        return null;
    }


    /**
     * Index of the member with this userid in the list, or -1.
     */
    private int findPositionByUserid(String userid) {
        for (int i = 0; i < rtcMessageList.size(); i++) {
            RtcMember rtcMember = rtcMessageList.get(i);
            if (rtcMember.getUserid().equals(userid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Toggles room silence; the local state and the server setting change only after the IM
     * message is sent, so a failed send leaves everything as it was.
     */
    private void slience() {
        if (!slience) {
            liveChatHelper.sendCustomMsg("{\"action\":\"setnospeaking\",\"data\":{}}", new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onSuccess(TIMMessage timMessage) {
                    changeSlienceState(true);
                    updateSlience("1");
                }
            });
        } else {
            liveChatHelper.sendCustomMsg("{\"action\":\"setspeaking\",\"data\":{}}", new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onSuccess(TIMMessage timMessage) {
                    changeSlienceState(false);
                    updateSlience("0");
                }
            });
        }
    }

    /**
     * Stores the silence value, "1" or "0", on the server; its result is not used.
     */
    private void updateSlience(String value) {
        RequestSender.updateSilence(AppContext.getToken(), liveid, value, new ResponseHandler(true).setResultListener(new ResponseHandler.ResultListener() {
            @Override
            public void onError() {

            }

            @Override
            public void onResult(String msg) {

            }

            @Override
            public void onResult(JSONObject response) {

            }
        }));

    }

    /**
     * Shows the chat tab and hides the member list; the tab colours show which one is active.
     */
    private void showDiscussArea(){
        ll_discuss_area.setVisibility(View.VISIBLE);
        rv_rtc.setVisibility(View.GONE);
        tv_msg.setVisibility(View.INVISIBLE);
        tv_member.setBackgroundColor(ContextCompat.getColor(BaseApplication.context(), R.color.background_gray1));
        iv_discuss_area.setBackgroundColor(ContextCompat.getColor(BaseApplication.context(), R.color.white));
        tv_member.setTextColor(ContextCompat.getColor(BaseApplication.context(), R.color.text_color));
    }

    /**
     * Shows the member list; the text preview may then appear over it for new messages.
     */
    private void showMemberArea(){
        ll_discuss_area.setVisibility(View.GONE);
        rv_rtc.setVisibility(View.VISIBLE);
        tv_msg.setVisibility(View.INVISIBLE);

        tv_member.setBackgroundColor(ContextCompat.getColor(BaseApplication.context(), R.color.white));
        iv_discuss_area.setBackgroundColor(ContextCompat.getColor(BaseApplication.context(), R.color.background_gray1));
        tv_member.setTextColor(ContextCompat.getColor(BaseApplication.context(), R.color.theme2_green));
    }

    private void startLive() {
        //投屏处理
        RequestSender.startLive(AppContext.getToken(), liveid, getPushType(), new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
            // A startLive error leaves the loading dialog to the hideLoading call that follows in
            // getChannelDetail.
            @Override
            public void onError() {

            }

            @Override
            public void onResult(String msg) {

            }

            @Override
            public void onResult(JSONObject response) {
                hideLoading();

                try {
                    JSONObject jsonObject = response.getJSONObject("data");
                    // Replaces the default limit of 1 with the server's limit before any invite
                    // can happen.
                    rtcnum = jsonObject.getInt("rtcnum");
                    // Screen capture is requested only when the push helper's pusher exists.
                    if (!livingRtcPushHelper.isPuserNull()) {
                        startScreenCapture();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }));
    }

    /**
     * The pusher pauses while the question dialog is open and resumes when it is dismissed.
     * Starting sends the test's start JSON to the group, and only a successful send closes the
     * dialog, records the start time, marks testing and shows the floating test view.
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
            public void onStartTest(final View view, String answer, int duration, List<String> memberids, String optionsJson) {
                view.setClickable(false);
                LivingTestHelper.getInstance().initParams(answer, duration, memberids, optionsJson, liveClazzList, null, liveid, resetMembers, true);
                String startJson = LivingTestHelper.getInstance().getStartJson();
                Log.i(TAG, "startTestJson" + startJson);
                if (liveChatHelper != null) {
                    liveChatHelper.sendCustomMsg(startJson, new TIMValueCallBack<TIMMessage>() {
                        @Override
                        public void onError(int i, String s) {
                            view.setClickable(true);
                        }

                        @Override
                        public void onSuccess(TIMMessage timMessage) {
                            dialogFragment.dismiss();
                            LivingTestHelper.getInstance().setStartTime(System.currentTimeMillis());
                            updateTestingState(true);
                            showTestAnswerView();
                        }
                    });
                }
            }
        });
    }

    /**
     * Keeps the toolbar's living flag in step with this activity's.
     */
    private void updateLivingState(boolean isLiving) {
        this.living = isLiving;
        if (topbar != null) {
            topbar.setLiving(isLiving);
        }
    }

    /**
     * Releases in order: file naming off, floating windows, IM login, push engine, both timers,
     * the member countdown helper, media players, crop cache, the crop handler, the test countdown
     * and the test helper, before the base class runs.
     */
    @Override
    protected void onDestroy() {
        FileNameUtil.enabled = false;
        removeAllFloatCamerView();
        if (liveChatHelper != null){
            liveChatHelper.logoutIM();
        }
        if (livingRtcPushHelper != null) {
            livingRtcPushHelper.destroy();
        }
        if (countdownView != null) {
            countdownView.stop();
        }
        if (countDownTimer != null) {
            countDownTimer.stop();
        }
        if (rtcMemberCountDownHelper != null) {
            rtcMemberCountDownHelper.destroy();
        }
        UIMP3Player mp3Player = BoardController.getInstance().getMp3Player();
        if (mp3Player != null) {
            mp3Player.hide();
        }
        SuperMediaPlayer mediaPlayer = BoardController.getInstance().getMediaPlayer();
        if (mediaPlayer != null) {
            mediaPlayer.hideAll(true);
        }
        CropHelper.clearCacheFolder();
        AppContext.getInstance().setHandler(null);
        if (floatView != null) {
            floatView.cancelCount();
        }
        LivingTestHelper.getInstance().destroy();
        MenuUtil.getInstance().reset();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every branch runs inside one try so a RuntimeException from the importer or the
        // whiteboard is logged instead of closing the activity.
        try {
            if (requestCode == SEE_TEST_RESULT_REQUEST_CODE) {
                resumePusher();
                if (resultCode == 1 && floatView != null) {
                    updateTestingState(false);
                    floatView.hide();
                }
            } else if (requestCode == 1014) {
                resumePusher();
                ImportManager.getInstance().onActivityResultWithMode(this, requestCode, resultCode, intent, 0);
            } else if (requestCode == 1018) {
                resumePusher();
                if (intent == null) {
                    return;
                }
                // A page below 0 means no page was chosen; animated PDFs use pptTrun2page and
                // everything else trun2Page.
                int page = intent.getExtras().getInt("result");
                if (page > -1) {
                    if (Wkb.isPdfModel() && Wkb.getPdfType() == Type.ANIMPDF) {
                        Wkb.pptTrun2page(page);
                    } else {
                        Wkb.trun2Page(page);
                    }
                }
            } else if (requestCode == 1010) {
                resumePusher();
                if (intent == null) {
                    return;
                }
                // Import mode 1 is used while living and 2 otherwise; when not living the canvas
                // aspect is forced to match the board's size, so a 1920 by 1080 board passes a
                // ratio of about 1.78 to the check.
                int impType = living ? 1 : 2;
                ImportManager.getInstance().onActivityResultWithMode(this, requestCode, resultCode,
                        intent, impType);
                if (!living) {
                    int mode = DisplayUtils.isSixteenByNine(BoardController.getInstance().getCanvasWidth() * 1.0f / BoardController.getInstance().getCanvasHeight()) ? 169 : 43;
                    Wkb.forceCanvasAspectratio(mode);
                }
            } else if (requestCode == 1011) {
                resumePusher();
                ImportManager.getInstance().onActivityResultWithMode(this, requestCode, resultCode, intent, 0);
            }else if (requestCode == 7001) {
                resumePusher();
            } else if (requestCode == CAPTURE_PERMISSION_REQUEST_CODE) {
                // Declining consent keeps the session not living and the button unchanged.
                if (resultCode == RESULT_OK) {
                    startPush(resultCode, intent);
                }
            }else {
                // Request code 125 resumes the camera preview only if it was visible when the
                // toolbar paused; every unmatched code then goes to CropHelper.
                if (requestCode == 125 && resultCode == RESULT_OK && cameraVisible){
                    try {
                        Wkb.resumePreview();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                CropHelper.onActivityResult(this, requestCode, resultCode, intent);
            }

        } catch (RuntimeException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shown in the in-page banner through ToastHelper.
     */
    private void showTips(String msg) {
        toastHelper.showUpdateTips(msg);
    }

    /**
     * Fills the need-update text with the member's name.
     */
    private void showUpdateTips(String username) {
        showTips(String.format(getString(R.string.need_update_tips), username));
    }

    private void showTips(String msg, long time) {
        toastHelper.showUpdateTips(msg, time);
    }

    /**
     * Does nothing before initPushHelper has run, so early dialogs do not fail.
     */
    private void pausePusher() {
        if (livingRtcPushHelper != null) {
            livingRtcPushHelper.pause();
        }
    }

    private void resumePusher() {
        if (livingRtcPushHelper != null) {
            livingRtcPushHelper.resume();
        }
    }

    /**
     * Static, so it keeps only the view it hides and not the activity.
     */
    private static class MsgWarnRunnable implements Runnable {
        private View container;

        public MsgWarnRunnable(View container) {
            this.container = container;
        }

        @Override
        public void run() {
            if (container != null) {
                container.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Creates a new floating test view on each test start and wires its buttons. With state 0
     * closing or moving on first sends stoptest; otherwise closing just hides the view and moving
     * on opens the results page.
     */
    private void addFloatView() {
        floatView = new FloatingLiveTestView(this);

        floatView.updateSubmitRate(LivingTestHelper.getInstance().getSubmitCount(), LivingTestHelper.getInstance().getAllCount());
        mWkbWrapper.addView(floatView);

        floatView.setOnElementClickLister(new FloatingLiveTestView.OnElementClickLister() {
            @Override
            public void onClose(View v, final int sate) {
                pausePusher();
                new CustomAlertDialog(LivingRtcActivity.this)
                        .setTitle(BaseApplication.resources().getString(R.string.imm_test_close_testing))
                        .addCancel(new CustomAlertDialog.ButtonClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog dialog) {
                                dialog.close();
                                resumePusher();
                            }
                        })
                        .addBtn(1, BaseApplication.resources().getString(R.string.ensure), new CustomAlertDialog.ButtonClickListener() {
                            @Override
                            public void onClick(CustomAlertDialog dialog) {
                                dialog.close();
                                resumePusher();
                                // State 0 needs stoptest sent first and hides the view only after
                                // it succeeds; other states hide it at once.
                                if (sate == 0) {
                                    if (liveChatHelper != null) {
                                        liveChatHelper.sendCustomMsg("{\"action\":\"stoptest\", \"data\":{}}", new TIMValueCallBack<TIMMessage>() {
                                            @Override
                                            public void onError(int i, String s) {

                                            }

                                            @Override
                                            public void onSuccess(TIMMessage timMessage) {
                                                Log.i(TAG, "TEST_STOP_JSON onSuccess");
                                                if (floatView == null) {
                                                    return;
                                                }
                                                updateTestingState(false);
                                                floatView.hide();
                                            }
                                        });

                                    }
                                } else {
                                    if (floatView == null) {
                                        return;
                                    }
                                    updateTestingState(false);
                                    floatView.hide();
                                }

                            }
                        })
                        .show();
            }

            @Override
            public void onNext(final View v, int sate) {
                if (liveChatHelper != null) {
                    if (sate == 0) {
                        v.setClickable(false);
                        liveChatHelper.sendCustomMsg("{\"action\":\"stoptest\", \"data\":{}}", new TIMValueCallBack<TIMMessage>() {
                            @Override
                            public void onError(int i, String s) {
                                v.setClickable(true);
                            }

                            @Override
                            public void onSuccess(TIMMessage timMessage) {
                                //显示结束了
                                v.setClickable(true);
                                // After a successful stop the test is ended locally, resetMembers
                                // cleared and the view switched to state 1, so the next press
                                // opens the results.
                                LivingTestHelper.getInstance().endTest();
                                resetMembers = false;
                                if (floatView != null) {
                                    floatView.updateState(1);
                                }
                            }
                        });
                    } else {
                        pausePusher();
                        toLivingTestResult();
                    }

                }
            }
        });
        updateLivingTestViewDisplayPos();


        floatView.showViewBottomRight(0, bottomX, bootomY);
    }

    /**
     * Bottom-right corner of the canvas centred in the wrapper: with a 1000 px wrapper and an 800
     * px canvas, bottomX is 1000 − 100 = 900.
     */
    private void updateLivingTestViewDisplayPos() {
        int cutWidth = Wkb.getCanvasContainerWidth();
        int cutHeight = Wkb.getCanvasContainerHeight();
        bottomX = mWkbWrapper.getWidth() - (mWkbWrapper.getWidth() - cutWidth) / 2.0F;
        bootomY = mWkbWrapper.getHeight() - (mWkbWrapper.getHeight() - cutHeight) / 2.0F;
    }

    private void showTestAnswerView() {
        addFloatView();
    }

    /**
     * Result comes back under SEE_TEST_RESULT_REQUEST_CODE, which resumes the pusher paused before
     * this call.
     */
    private void toLivingTestResult() {
        Intent intent = new Intent(this, LivingTestResultActivity.class);
        startActivityForResult(intent, SEE_TEST_RESULT_REQUEST_CODE);
    }

    private void updateTestingState(boolean isTesting) {
        this.testing = isTesting;
    }


    /**
     * Sends {action, data{userid, username}} to the group with the RTC exclusion strategy; when
     * the chat helper is not set nothing is sent and the callback is never called.
     */
    private void singleRtcAction(RtcMember rtcMember, String action, TIMValueCallBack<TIMMessage> valueCallBack){
        if (liveChatHelper != null) {
            LiveCustomMsg msg = new LiveCustomMsg();
            msg.setAction(action);

            MessageData data = new MessageData();
            data.setUserid(rtcMember.getUserid());
            data.setUsername(rtcMember.getUsername());

            msg.setData(data);
            Gson gson = new GsonBuilder().setExclusionStrategies(MessageData.getRtcExclusionStrategy()).create();
            String json = gson.toJson(msg);
            liveChatHelper.sendCustomMsg(json, valueCallBack);

        }

    }

    /**
     * Raises the score and refreshes the row before the server request, and the request's result
     * is not used, so the shown count does not depend on the server.
     */
    private void sendFlower(RtcMember rtcMember, int position) {
        if (sendFlowerView != null) {
            String[] values = new String[]{rtcMember.getUserid()};
            JSONObject jsonObject = ParamsUtil.getLiveRemarkJson(liveid, values);
            sendFlowerView.sendFlower(rtcMember.getUsername(), 1);
            rtcMember.setScore(rtcMember.getScore() + 1);
            rtcAdapter.notifyItemChanged(position);
            RequestSender.sendFlower(BaseApplication.context(), AppContext.getToken(), jsonObject, new ResponseHandler()
                    .setResultListener(new ResponseHandler.ResultListener() {
                        @Override
                        public void onError() {

                        }

                        @Override
                        public void onResult(String msg) {

                        }

                        @Override
                        public void onResult(JSONObject response) {

                        }
                    }));

        }
    }

    /**
     * 屏幕录制 Android 版本 >= 5.0
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startScreenCapture() {

        // The consent screen returns under CAPTURE_PERMISSION_REQUEST_CODE; a device without that
        // screen gets a toast and the session stays not living.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mediaProjectionManager = (MediaProjectionManager) getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            try {
                startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), CAPTURE_PERMISSION_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Start ScreenRecording failed, current device is NOT suuported!", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        } else {
            Toast.makeText(this, "录屏需要5.0版本以上", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Needs the consent result and the MediaProjectionManager from startScreenCapture; configures
     * the crop region and resolution, starts pushing with the auth data, then switches to the stop
     * state and marks the session living.
     */
    private void startPush(int resultCode, Intent intent) {
        Log.i(TAG, "Wkb.getCanvasAspectratio()="+Wkb.getCanvasAspectratio());
        livingRtcPushHelper.configCapture(getCaptureCropParams());
        livingRtcPushHelper.setResolution(Wkb.getCanvasAspectratio());
        livingRtcPushHelper.startPushWithoutSurface(mediaProjectionManager.getMediaProjection(resultCode, intent),
                rtcAuthInfo, liveid, BaseApplication.getLoginUserBean().getUsername());
        changeToStopState();
        updateLivingState(true);
    }

    /**
     * Describes the canvas as fractions of the screen. Example in landscape with no notch or nav
     * bar: screen 2000x1200, canvas 1200x900, chat panel 400, wrapper 1600, bars 100 gives x = 400
     * + 200 = 600 and y = (1200 − 100 − 900) / 2 = 100, so 0.3, about 0.083, 0.6 and 0.75.
     */
    private CropParams getCaptureCropParams() {
        int screenWidth = Wkb.getScreenWidth();
        int screenHeight = Wkb.getScreenHeight();

        int notchHeight = ScreenInfo.getInstance().getNotchHeight();

        int cutWidth = Wkb.getCanvasContainerWidth();
        int cutHeight = Wkb.getCanvasContainerHeight();
        int toolBarWidth = rl_chat.getWidth();
        int topBarHeight = topbar.getHeight() + rl_title.getHeight();

        boolean isVertical = screenWidth < screenHeight;
        int navBarHeight = ScreenInfo.getInstance().getNavBarHeight();

        int vNavBarHeight = 0;
        // In portrait the notch height is taken from the screen height instead of shifting the
        // canvas horizontally.
        if (isVertical) {
            vNavBarHeight = notchHeight;
            notchHeight = 0;
        }

        int screenVHeight = screenHeight - vNavBarHeight;

        float canvasX = toolBarWidth + (mWkbWrapper.getWidth() - cutWidth) / 2.0F + notchHeight;
        float canvasY = navBarHeight + (screenVHeight - navBarHeight - topBarHeight - cutHeight) / 2.0F;

        CropParams cropParams = new CropParams();
        cropParams.screenWidth = screenWidth;
        cropParams.screenHeight = screenHeight;
        cropParams.x = canvasX / cropParams.screenWidth;
        cropParams.y = canvasY / cropParams.screenHeight;
        cropParams.width = cutWidth * 1.0f / cropParams.screenWidth;
        cropParams.height = cutHeight * 1.0f / cropParams.screenHeight;
        cropParams.cutWidth = cutWidth;
        cropParams.cutHeight = cutHeight;

        Log.i(TAG, "x=" + screenWidth * cropParams.x + "y=" + screenHeight * cropParams.y + "screenWidth=" + screenWidth +
                "screenHeight=" + screenHeight + "cutWidth=" + cutWidth + "cutHeight=" + cutHeight + "mWkbWrapper.getWidth()=" +
                mWkbWrapper.getWidth() + "navBarHeight=" + navBarHeight + "bottomX=" + bottomX + "bootomY=" + bootomY +
                "mLeftBarWidth=" + toolBarWidth
        );

        return cropParams;
    }

    /**
     * Takes the windows off the screen but leaves floatCameraViews as it is.
     */
    private void removeAllFloatCamerView() {
        if (floatCameraViews == null) {
            return;
        }
        for (Map.Entry<RtcMember, FloatCameraView> entry : floatCameraViews.entrySet()) {
            FloatCameraView floatCameraView = entry.getValue();
            if (camera_container != null){
                camera_container.removeView(floatCameraView);
            }
        }
    }

    /**
     * Moves a member's camera onto the whiteboard: a floating window gets the surface drawn above
     * the board, is offset from the canvas top-left by 22 dp down and 30 dp right per window
     * already floating, and is added to floatCameraViews; the member leaves the list. A null
     * surface does nothing.
     */
    private void addCameraToWhiteBoard(SurfaceView surfaceView, RtcMember rtcMember, final ViewHolderHelper viewHolderHelper){
        if (surfaceView == null){
            return;
        }
        FloatCameraView floatCameraView = new FloatCameraView(this);
        floatCameraView.updateUserName(rtcMember.getUsername());
        floatCameraView.updateFlowerNum(rtcMember.getScore());
        floatCameraView.setOnFloatCameraClickListener(onFloatCameraClickListener);
        int width = rl_chat.getWidth();
        floatCameraView.addSurfaceView(width, width * 3 / 4, Wkb.getBaseContainerWidth(), Wkb.getBaseContainerHeight(), surfaceView);
        if (rtcMember.isCameratracked()){
            floatCameraView.openCamera();
        }else {
            floatCameraView.closeCamera();
        }

        surfaceView.setZOrderOnTop(true);
        surfaceView.setZOrderMediaOverlay(true);

        floatCameraView.setTag(rtcMember.getUserid());

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int leadMargin = (int) DisplayUtils.dpToPx(22.0F);

        // The second window, for example, starts one 22 dp step below the canvas top.
        layoutParams.topMargin = (Wkb.getBaseContainerHeight() - Wkb.getCanvasContainerHeight()) / 2 + floatCameraViews.size() * leadMargin;
        int leadMarginX = (int) DisplayUtils.dpToPx(30.0F);

        layoutParams.leftMargin = (Wkb.getBaseContainerWidth() - Wkb.getCanvasContainerWidth()) / 2 + floatCameraViews.size() * leadMarginX;

        int num = camera_container.getChildCount();
        View[] views = null;
        if (num > 0) {
            views = new View[num];
            for (int i = 0; i < num; i++) {
                View view = camera_container.getChildAt(i);
                views[i] = view;
            }
        }
        // Rebuilding the children puts the new window last: old [A, B] becomes [N], then [A, N],
        // then [B, A, N], so the new window is drawn on top and the older ones reverse order.
        camera_container.removeAllViews();
        camera_container.addView(floatCameraView, 0, layoutParams);
        if (views != null && views.length > 0) {
            for (int i = 0; i < views.length; i++) {
                View view = views[i];
                ViewParent parent = view.getParent();
                if (parent != null) {
                    if (parent instanceof ViewGroup) {
                        ViewGroup parentView = (ViewGroup) parent;
                        parentView.removeView(view);
                    }
                }
                camera_container.addView(view, 0, view.getLayoutParams());
            }

        }

        // From here the member lives only in the map, and its holder no longer gets countdown
        // updates.
        floatCameraViews.put(rtcMember, floatCameraView);
        rtcHolders.remove(rtcMember.getUserid());
        int oldPostion = viewHolderHelper.getAdapterPosition();
        removeItem(oldPostion);
        notifyItemRemoved(oldPostion);
    }

    /**
     * Rebinds every row after the removed one so their stored positions stay correct.
     */
    private void notifyItemRemoved(int position){
        rtcAdapter.notifyItemRemoved(position);

        if (position != rtcMessageList.size()){
            rtcAdapter.notifyItemRangeChanged(position, rtcMessageList.size() - position);

        }
    }
    /**
     * An insert at the head also scrolls there so the new top row is visible.
     */
    private void notifyAndScrollToPos(int position){
        rtcAdapter.notifyItemInserted(position);
        if (position == 0){
            rv_rtc.scrollToPosition(0);
        }
    }
    /**
     * Skips indexes past the list, then either refreshes one row or moves it and rebinds the span
     * between: old 4 and new 1 rebinds rows 1 to 4.
     */
    private void notifyAndScrollToPos(int oldPosition, int newPosition){
        if (oldPosition >= rtcMessageList.size() || newPosition >= rtcMessageList.size() + 1){
            return;
        }
        if (oldPosition == newPosition){
            rtcAdapter.notifyItemChanged(oldPosition);
        }else {
            rtcAdapter.notifyItemMoved(oldPosition, newPosition);
            rtcAdapter.notifyItemRangeChanged(Math.min(oldPosition, newPosition), Math.abs(oldPosition - newPosition) + 1);
            if (newPosition == 0 || oldPosition == 0){
                rv_rtc.scrollToPosition(0);
            }
        }
    }

    /**
     * Only the pending apply is dropped; the row keeps its state until an RTC callback changes it.
     */
    private void removeRtcMemberById(String userid) {
        applyRtcUer.remove(userid);
    }
    /**
     * Removes the user's floating window and, if the user was floating, puts them back in the list
     * as a plain online member without RTC and drops them from the map.
     */
    private void removeFloatCameraViewAndMoveBack(String userid){
        removeFloatCameraView(userid);

        RtcMember rtcMember = findRtcMemberInFloatCameraViewByUseid(userid);
        if (rtcMember == null){
            return;
        }
        rtcMember.setMsgtype(ILiveMsg.TYPE_NO_RTC);
        rtcMember.changeToOnline();

        int newPosition = findFirstOnline();
        rtcMessageList.add(newPosition, rtcMember);
        notifyAndScrollToPos(newPosition);

        floatCameraViews.remove(rtcMember);
    }

    /**
     * Returns the window's surface, or null when the user has no window or the container is
     * missing.
     */
    private SurfaceView removeFloatCameraView(final String userid) {
        FloatCameraView floatCameraView = findFloatCameraViewByUseid(userid);
        if (floatCameraView == null || camera_container == null) {
            return null;
        }
        SurfaceView surfaceView = (SurfaceView) floatCameraView.getSurfaceView();
        floatCameraView.removeAllViews();
        floatCameraView.setVisibility(View.GONE);
        camera_container.removeView(floatCameraView);
        return surfaceView;

    }

    /**
     * Handles buttons on floating camera windows, finding the member through the userid stored in
     * the window's tag.
     */
    private FloatCameraView.OnFloatCameraClickListener onFloatCameraClickListener = new FloatCameraView.OnFloatCameraClickListener() {


        @Override
        public void onCloseCamera(FloatCameraView floatCameraView, final View view) {
            RtcMember rtcMember = findRtcMemberByFloatCameraView(floatCameraView);
            if (rtcMember == null){
                return;
            }


            closeOrOpenCamera(view, rtcMember);
        }

        @Override
        public void onMoveBack(final FloatCameraView floatCameraView, final View view) {
            RtcMember rtcMember = findRtcMemberByFloatCameraView(floatCameraView);
            if (rtcMember == null){
                return;
            }

            view.setClickable(false);
            removeFloatCameraView(rtcMember.getUserid());
            floatCameraViews.remove(rtcMember);
            rtcMessageList.add(0, rtcMember);
            notifyAndScrollToPos(0);

        }

        @Override
        public void onSendFlower(FloatCameraView floatCameraView, View view) {
            RtcMember rtcMember = findRtcMemberByFloatCameraView(floatCameraView);
            if (rtcMember == null){
                return;
            }

            // The member is not in the list while floating, so its list index is not found and the
            // window's own count is updated directly.
            sendFlower(rtcMember, rtcMessageList.indexOf(rtcMember));
            floatCameraView.updateFlowerNum(rtcMember.getScore());


        }

        @Override
        public void onStopRtc(FloatCameraView floatCameraView, final View view) {
            // Stopping is refused before the live starts; the button stays disabled until the send
            // fails.
            if (!living){
                BaseApplication.showToast(getString(R.string.please_start_live));
                return;
            }
            RtcMember rtcMember = findRtcMemberByFloatCameraView(floatCameraView);
            if (rtcMember == null){
                return;
            }
            view.setClickable(false);
            singleRtcAction(rtcMember, "stoprtc", new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int i, String s) {
                    view.setClickable(true);
                }

                @Override
                public void onSuccess(TIMMessage timMessage) {
                }
            });
        }
    };

    /**
     * Uses the userid set as the tag in addCameraToWhiteBoard.
     */
    private RtcMember findRtcMemberByFloatCameraView(FloatCameraView floatCameraView){
        String userid = (String) floatCameraView.getTag();
        return findRtcMemberInFloatCameraViewByUseid(userid);
    }

}
