/*
 * Records the drawing canvas to an MP4 file as a single shared instance. A start request first
 * checks free storage, then asks for confirmation if media is playing without a wired headset. It
 * then gets a MediaProjection, asking the user through the system capture prompt when none is
 * held, and prepares the selected IRecorder with a crop rectangle and watermark. Pause, continue,
 * save and cancel go through dispatchAction, which keeps the RECORDING/PAUSE/STOP state machine
 * and notifies registered listeners. Saving renames the temporary MP4 to a title, stores a
 * thumbnail and database row, and reports the record to the server. setViewBounds must run before
 * any step that uses the activity.
 */
package com.lordanor.wkb.ui6.edit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.portrait.WhiteboardController;
import com.lordanor.wkb.portrait.colors.PopupManager;
import com.lordanor.wkb.remote.ProjectionHolder;
import com.lordanor.wkb.testlib.utils.MenuUtil;
import com.lordanor.wkb.importer.FullscreenManager;
import com.lordanor.wkb.importer.ImportManager;
import com.lordanor.wkb.importer.RecordService;
import com.lordanor.wkb.ui6.callback.PageNavListener;
import com.lordanor.wkb.util.BitmapUtils;
import com.lordanor.wkb.util.BitmapUtils2;
import com.lordanor.wkb.util.FileUtils2;
import com.lordanor.wkb.util.LoginManager;

import app.config.RequestSender;
import app.dialog.CustomAlertDialog;
import app.math.StringUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.Header;

import wkb.core2.export.Watermark;
import wkb.core2.export.Wkb;
import wkb.core2.recorderutil2.CropParams;
import wkb.core2.recorderutil2.IRecorder;
import wkb.core2.recorderutil2.OnErrorListener;
import wkb.core2.recorderutil2.Recorder;
import wkb.core2.recorderutil2.RecoverableRecorder;
import wkb.core2.recorderutil2.VideoEncodeConfig;
import wkb.core2.view.SuperMediaPlayer;

/**
 * Built only once, through InstanceHolder; the private constructor picks the recorder engine and
 * hands a page-navigation listener to several UI singletons.
 */
public class ScreenRecorder {

    static {
        // 最终视频文件夹
        String filePath =
                Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + "Mp4MuxerDemo";
    }

    /**
     * giveup is called when a start is refused or a recording is discarded; before is called only
     * in test mode, just ahead of the database insert; after is called on every completed save.
     */
    public interface RecordCallback {
        void giveup();

        void before(WeikeBean goalWeiKeBean);

        void after(WeikeBean goalWeiKeBean);
    }

    public enum RecordState {
        RECORDING,//录制中
        PAUSE,//已暂停
        STOP//已停止
    }

    /**
     * Called with the state that results from each applied action and from startRecording; an
     * onStop notification is also the point where RecordService is stopped.
     */
    public interface RecordStateListener {
        void onRecording();

        void onPause();

        void onStop();
    }

    /**
     * Held weakly so the instance does not keep the activity alive; set by setViewBounds and read
     * for dialogs, string lookups and stopping the service.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Assigned only in requestProjection when a new projection must be requested;
     * onProjectionResult uses it below Android 10 to turn the result into a MediaProjection.
     */
    private MediaProjectionManager projectionManager;

    /**
     * Commands accepted by dispatchAction; each is ignored unless the current state matches its
     * precondition.
     */
    private enum RecordAction {
        START,PAUSE,CONTINUE,SAVE,CANCEL
    }

    /**
     * Starts at STOP; written by dispatchAction and startRecording, and volatile so a write is
     * visible to every thread that reads it.
     */
    private volatile RecordState state = RecordState.STOP;

    private RecordCallback callback;

    /**
     * The engine in use, always one of the instances held in recorderCache.
     */
    private IRecorder recorder;

    private AsyncHttpResponseHandler responseCallback = new AsyncHttpResponseHandler(){

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {

        }
    };

    /**
     * Moves recorder error reports onto the Looper of the thread that first called getInstance, so
     * the toasts and actions below run there; that thread must have a Looper.
     */
    private Handler messageHandler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The text is the error code that errorListener put in the bundle; codes other than
            // "1" and "2" match no case and are ignored.
            String errorCode=msg.getData().getString("msg");

            switch (errorCode) {
                case "1":
                    // Code 1 turns on the record M16 setting, which startRecording later passes to
                    // VideoEncodeConfig, shows the switch_rec_scale_in_setting message, then ends
                    // the recording.
                    AppContext.setRecordM16(true);
                    BaseApplication.showToast(getStringRes(R.string.switch_rec_scale_in_setting));

                    // PAUSE comes first because CANCEL is only accepted from PAUSE; if the
                    // recording is already paused, PAUSE returns early and CANCEL still runs.
                    dispatchAction(RecordAction.PAUSE);
                    dispatchAction(RecordAction.CANCEL);
                    break;
                case "2":
                    BaseApplication.showToast(getStringRes(R.string.audio_is_occupied_by_other_device));
                    dispatchAction(RecordAction.PAUSE);
                    dispatchAction(RecordAction.CANCEL);
                    break;
            }

            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // by default.
            return false;
        }
    });

    private String recordName;//录制视频的名字  不带后缀

    /** 是不是单元测试 */
    private boolean testMode;

    /**
     * Set only by autoPause, so resumeIfAutoPaused continues a recording it paused itself but
     * never one the user paused; cleared by CONTINUE and SAVE.
     */
    private boolean autoPaused;

    /**
     * Canvas view position and width on screen, in the same units as ScreenInfo's screen size;
     * startRecording uses them to place the crop rectangle.
     */
    private int viewX;
    private int viewY;
    private int viewWidth;

    /**
     * One instance per engine index, so switching engines back and forth reuses the same objects.
     */
    private Map<Integer, IRecorder> recorderCache = new HashMap<>();

    /**
     * @param x view的位置
     * @param width view的宽度
     */
    public void setViewBounds(Activity activity, int x, int y, int width) {
        // Replaces the activity on every call; later dialogs, strings and the service stop all use
        // this activity.
        activityRef = new WeakReference<>(activity);

        this.viewX = x;
        this.viewY = y;
        this.viewWidth = width;
    }

    /**
     * Handles the result of the capture prompt started by requestProjection; a different request
     * code or a refused prompt reports giveup.
     */
    public void onProjectionResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // 4387 is the request code requestProjection passes to startActivityForResult.
        if (requestCode == 4387) {
            if (resultCode == Activity.RESULT_OK) {
                // On Android 10 and later the result code and data are handed to RecordService,
                // started as a foreground service; this branch does not call startRecording.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 适配 Android 10
                    Intent intent = new Intent(activity, RecordService.class);
                    intent.putExtra("code", resultCode);
                    intent.putExtra("data",data);
                    activity.startForegroundService(intent);
                } else {
                    // Below Android 10 the projection is created here and stored in
                    // ProjectionHolder, which is where startRecording looks for it.
                    MediaProjection mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                    ProjectionHolder.getInstance().setProjection(mediaProjection);

                    startRecording();
                }
            } else {
                notifyGiveUp();
            }
        }else{
            notifyGiveUp();
        }
    }

    /**
     * Created in the constructor; addStateListener keeps it free of duplicates.
     */
    private List<RecordStateListener> stateListeners;
    public void addStateListener(RecordStateListener listener) {
        // Uses equals, so adding the same listener twice keeps a single entry and it is notified
        // only once per change.
        if (stateListeners.contains(listener)) return;
        stateListeners.add(listener);
    }

    /**
     * Drops a listener given to addStateListener; one not registered is ignored.
     */
    public void removeStateListener(RecordStateListener listener) {
        stateListeners.remove(listener);
    }

    /**
     * Registers the listener for as long as owner is in its window: it is dropped when owner
     * leaves the window and registered again when owner comes back.
     */
    public void addStateListener(View owner, final RecordStateListener listener) {
        // Registers at once even if owner is not yet attached; each later attach adds it again,
        // which the duplicate check makes harmless.
        addStateListener(listener);
        owner.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                addStateListener(listener);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                removeStateListener(listener);
            }
        });
    }

    /**
     * Forwards recorder error text to messageHandler; attached to the recorder in startRecording.
     */
    private OnErrorListener errorListener;

    private ScreenRecorder() {
        // Runs first so that recorder is non-null for every later method.
        initRecorderFromConfig();
        errorListener = new OnErrorListener() {
            @Override
            public void onError(String message) {
                Message m = messageHandler.obtainMessage();
                m.getData().putString("msg", message);
                messageHandler.sendMessage(m);
            }
        };

        stateListeners = new ArrayList<>();

        // Going to the next page resumes video capture and going back pauses it, through the
        // recorder's video-only calls; state and listeners are not touched.
        PageNavListener pageNavListener = new PageNavListener() {
            @Override
            public void onNext() {
                resumeVideoCapture();
            }

            @Override
            public void onPrevious() {
                pauseVideoCapture();
            }
        };
        ToolbarPopupManager.getInstance().setCallback(pageNavListener);
        FullscreenManager.getInstance().setPageNavListener(pageNavListener);
        PopupManager.getInstance().setCallback(pageNavListener);
        WhiteboardController.getInstance().setCallback(pageNavListener);
        MenuUtil.getInstance().setCoverListener(pageNavListener);
    }

    /**
     * Builds the watermark layers drawn into the video: none in test mode; otherwise the first
     * layer from BitmapUtils if it returns one, plus the drawable watermark when the VIP level is
     * 0.
     */
    private Watermark createWatermark(VideoEncodeConfig config, float CanvasWidth, float CanvasHeight) {
        Watermark result = new Watermark();

        if (testMode) { // 单元测试模式  不设置水印
            return result;
        }

        Watermark waterTemp;
        waterTemp = BitmapUtils.createWatermark(new PointF(config.getWidth(), config.getHeight()), Wkb.getCurrentCanvasAspectRatio());
        if (waterTemp != null) {
            // Only layer 0 of the returned watermark is copied into the result.
            result.addWatermark(waterTemp.getBitmap(0), waterTemp.getRectf(0));
        }

        if (LoginManager.getVipLevel() == 0) {
            Bitmap temp = BitmapFactory.decodeResource(BaseApplication.resources(), R.drawable.watermark);
            RectF rect = new RectF();
            // Left and top are the offsets that centre the bitmap, as fractions of the canvas;
            // right and bottom hold the bitmap's size as fractions. For example, a 1000x800 canvas
            // and a 200x100 bitmap give 0.4, 0.4375, 0.2 and 0.125.
            rect.left = (CanvasWidth - temp.getWidth()) / 2 / CanvasWidth;
            rect.top = (CanvasHeight - temp.getHeight()) / 2 / CanvasHeight;
            rect.right = temp.getWidth() / CanvasWidth;
            rect.bottom = temp.getHeight() / CanvasHeight;
            result.addWatermark(temp, rect);
        }
        return result;
    }

    /**
     * Applies one action only if the current state allows it and otherwise returns without
     * notifying. After an applied PAUSE, CONTINUE, SAVE or CANCEL, listeners receive the state
     * that results. START only requests a projection; RECORDING is set later by startRecording.
     */
    private void dispatchAction(RecordAction action) {
        switch (action) {
            case START:
                if (state != RecordState.STOP) return; // 未开始录制才去执行

                requestProjection();
                return;
            case PAUSE:
                if (state != RecordState.RECORDING) return; // 录制中才可以暂停

                if (pauseRecording()) {
                    state = RecordState.PAUSE;
                }
            break;
            case CONTINUE:
                if (state != RecordState.PAUSE) return; // 暂停中才可以继续录制

                autoPaused = false;

                if (resumeRecording()) {
                    state = RecordState.RECORDING;
                }
            break;
            case SAVE:
                if (state != RecordState.PAUSE) return; // 暂停中才可以保存

                autoPaused = false;

                // Set to STOP before saveRecording runs, so listeners see STOP and a second SAVE
                // is ignored.
                state = RecordState.STOP; // 停止录制

                saveRecording();
            break;
            case CANCEL:
                if (state != RecordState.PAUSE) return; // 暂停才可以取消

                // Resumes the recorder before discardRecording stops it and clears autoPaused; the
                // nested CONTINUE notifies listeners with RECORDING before this call notifies
                // STOP.
                dispatchAction(RecordAction.CONTINUE); // 取消前先继续
                state = RecordState.STOP;

                discardRecording();
            break;
        }

        notifyStateChanged(state);
    }

    /**
     * The service stop sits inside the loop, so it runs once per registered listener and does not
     * run when no listener is registered; activityRef must still hold an activity.
     */
    private void notifyStateChanged(RecordState state) {
        for (RecordStateListener listener : stateListeners) {
            switch (state) {
                case PAUSE:
                    listener.onPause();
                break;
                case STOP:
                    listener.onStop();

                    // 关闭 service
                    Intent intent = new Intent(activityRef.get(), RecordService.class);
                    activityRef.get().stopService(intent);
                break;
                case RECORDING:
                    listener.onRecording();
                break;
            }
        }
    }

    public void setCallback(RecordCallback callback) {
        this.callback = callback;
    }

    /** 选择一个video-recorder, 可以动态修改录制引擎 */
    public void selectRecorder(int recordIndex) {
        // Already on this engine, so the current recorder is kept unchanged.
        if (recorder != null && recorder.getIndex() == recordIndex) {
            return;
        }

        // Only 0, which gives Recorder, and 1, which gives RecoverableRecorder, are accepted; any
        // other value throws.
        if (recordIndex != 0 && recordIndex != 1)
            throw new RuntimeException("不合法的recordIndex");

        IRecorder cached = recorderCache.get(recordIndex);
        if (cached == null) {
            recorder = recordIndex == 0 ? new Recorder() : new RecoverableRecorder();
            recorderCache.put(recordIndex, recorder);
        } else {
            recorder = cached;
        }
    }

    /**
     * Sends device serial, MAC address, app version, screen size as WIDTHxHEIGHT (for example
     * 1920x1080), the logged-in user's details and the title through RequestSender; a login user
     * bean must exist.
     */
    private void uploadRecord(String title){
        LoginUserBean loginUserBean = BaseApplication.getLoginUserBean();

        RequestSender.sendRecordInfo(
                AppContext.getInstance().getDeviceSn(),
                AppContext.getInstance().getMacAddress(),
                AppContext.getInstance().getAppVersion(true),
                Wkb.getScreenWidth() + "x" + Wkb.getScreenHeight(),
                loginUserBean.getUserid(), loginUserBean.getUsertitle(), loginUserBean.getUsername(), responseCallback, title);
    }

    /**
     * Resolves through the activity given to setViewBounds, so it fails if none was set or it has
     * been collected.
     */
    private String getStringRes(int redId){
        return activityRef.get().getString(redId);
    }

    /**
     * Stops the recorder and releases the projection, then saves under a fixed title in test mode
     * or asks for a title in a dialog. Returns true in both cases, even before the user has
     * confirmed the dialog.
     */
    private boolean saveRecording() {

        // Read before stop. The raw value is divided by 1,000,000 and this scaled value is what
        // saveRecord stores and compares with 60 * 1000; for example, 90,000,000,000 becomes
        // 90,000.
        final long duration = recorder.getDuration() / 1000000;

        recorder.stop();

        ProjectionHolder.getInstance().release(); // 释放MediaProjection

        if(testMode){//单元测试录制视频 直接保存

            saveRecord(getStringRes(R.string.main_save_testlib),duration);

        }else {

            // The title input accepts at most 32 characters; the save button keeps the dialog open
            // on an empty or invalid name and whenever saveRecord returns false.
            CustomAlertDialog saveDialog = new CustomAlertDialog(activityRef.get())
                    .addInput(getStringRes(R.string.input_video_title_again), 32)
                    .addBtn(getStringRes(R.string.save), new CustomAlertDialog.ButtonClickListener() {
                        @Override
                        public void onClick(CustomAlertDialog dialog) {
                            String title = dialog.getText();

                            if (StringUtils.isEmpty(title)) {
                                BaseApplication.showToast(getStringRes(R.string.main_save_title_5));
                                return;
                            }

                            if (!FileNameUtil.isValidName(title)) {
                                BaseApplication.showToast(getStringRes(R.string.main_save_title_6));
                                return;
                            }

                            if (saveRecord(dialog.getText(), duration)) {
                                dialog.close();

                                BaseApplication.showToastShort(getStringRes(R.string.save_success));
                            }
                        }
                    });
            // Consumes the Back key so the dialog cannot be dismissed that way; otherwise the file
            // would keep its temporary name and get no database row.
            saveDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return keyCode == KeyEvent.KEYCODE_BACK;
                }
            });
            saveDialog.show();
            // Prefills the input with the title held by ImportManager once the dialog is showing.
            saveDialog.setText(ImportManager.getInstance().getTitle());
        }
        return true;
    }

    /**
     * Stops the recorder and releases the projection without renaming or storing anything, then
     * reports giveup.
     */
    private boolean discardRecording() {
        recorder.stop();

        ProjectionHolder.getInstance().release(); // 释放MediaProjection

        notifyGiveUp();

        return true;
    }

    private void startWithHeadsetCheck(){
        AudioManager audioManager = (AudioManager) activityRef.get().getSystemService(Context.AUDIO_SERVICE);
        boolean wiredHeadsetConnected = audioManager.isWiredHeadsetOn();

        LinearLayout ll = Wkb.getUIMP3Player();
        boolean uimp3Playing = ll != null && ll.getVisibility() == View.VISIBLE;
        SuperMediaPlayer smp = Wkb.getSuperMP4Player();
        boolean supermp4Playing = smp != null && smp.hasMedia();// 是否有媒体
        // Without a wired headset, playing media would be picked up by the recording, so the user
        // must confirm first. With a headset, or with no visible MP3 player and no MP4 media, the
        // recording starts directly.
        if (!wiredHeadsetConnected && (uimp3Playing || supermp4Playing)) {
            new CustomAlertDialog(activityRef.get())
                    .setTitle(getStringRes(R.string.user_earphone))
                    .addBtn(2, getStringRes(R.string.ensure), new CustomAlertDialog.ButtonClickListener() {
                        @Override
                        public void onClick(CustomAlertDialog dialog) {
                            dialog.close();
                            dispatchAction(RecordAction.START);
                        }
                    }).show();
        } else {
            dispatchAction(RecordAction.START);
        }
    }

    /**
     * The confirm button dispatches CANCEL, which only takes effect from PAUSE; the other button
     * only closes the dialog, so the recording stays paused.
     */
    private void showStopConfirm(){
        new CustomAlertDialog(activityRef.get())
                .setTitle(getStringRes(R.string.ensure_to_stop_record))
                .addBtn(1, getStringRes(R.string.main_save_cancel2), new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        dispatchAction(RecordAction.CANCEL);
                        dialog.close();
                    }
                })
                .addBtn(3, getStringRes(R.string.cancel), new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {
                        dialog.close();
                    }
                })
                .show();
    }

    /**
     * Reports success whether or not the recorder was paused, so an accepted CONTINUE always moves
     * the state to RECORDING.
     */
    private boolean resumeRecording() {
        if (recorder.isPause()) {
            recorder.contine(); // 只要当前是在暂停 就继续  并认为是成功的
        }

        return true;
    }

    public static final ScreenRecorder getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * Reads the field into a local once, so a concurrent setCallback cannot change it between the
     * null check and the call.
     */
    private void notifyGiveUp(){
        RecordCallback callback = this.callback;
        if (callback != null) {
            callback.giveup();
        }
    }

    /**
     * Returns true whether it paused now or the recorder was already paused, so an accepted PAUSE
     * always moves the state to PAUSE.
     */
    private boolean pauseRecording() {
        if (recorder.isPause()) return true;

        recorder.pause();// 直接认为是成功

        return true;
    }

    /**
     * Shown by stopWithDialog after the pause. Save dispatches SAVE, which opens the title dialog
     * before this one closes. Continue dispatches CONTINUE. Give up goes through showStopConfirm
     * before anything is cancelled.
     */
    private void showEndDialog(){
        new CustomAlertDialog(activityRef.get())
                .setTitle(getStringRes(R.string.end_rec))
                .addBtn(getStringRes(R.string.save), new CustomAlertDialog.ButtonClickListener() {
                    @Override
                    public void onClick(CustomAlertDialog dialog) {

                        dispatchAction(RecordAction.SAVE);

                        dialog.close();
                    }
                }).addBtn(3, getStringRes(R.string.continue_to_rec), new CustomAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(CustomAlertDialog dialog) {

                dialog.close();

                dispatchAction(RecordAction.CONTINUE);
            }
        }).addBtn(3, getStringRes(R.string.give_up), new CustomAlertDialog.ButtonClickListener() {
            @Override
            public void onClick(CustomAlertDialog dialog) {
                dialog.close();
                showStopConfirm();
            }
        }).show();
    }

    /**
     * Reuses a held projection and starts at once; otherwise it launches the system capture
     * prompt, whose answer must be passed to onProjectionResult. Below Android 5.0 the recording
     * is refused with giveup.
     */
    private void requestProjection() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (ProjectionHolder.getInstance().hasProjection()) {
                startRecording();
            } else {
                projectionManager =
                        (MediaProjectionManager) activityRef.get()
                                .getApplication()
                                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                try {
                    activityRef.get().startActivityForResult(
                            projectionManager.createScreenCaptureIntent(),
                            4387);
                } catch (ActivityNotFoundException e) {// 没有可处理录屏请求的界面
                    notifyGiveUp();
                    BaseApplication.showToast(BaseApplication.context().getString(R.string.device_do_not_support_screen_rec));
                }
            }
        } else {
            notifyGiveUp();
            BaseApplication.showToast(BaseApplication.context().getString(R.string.screen_cut_need_above_5_0));
        }
    }

    /**
     * Video-only continue used for page navigation; it neither checks nor changes state.
     */
    private void resumeVideoCapture() {
        recorder.videoContinue();
    }

    private void pauseVideoCapture() {
        recorder.videoPause();
    }

    /**
     * Only continues a recording that autoPause paused; a user pause leaves autoPaused false and
     * stays paused.
     */
    public void resumeIfAutoPaused() {
        if (autoPaused) { // 是被自动暂停的  则继续
            autoPaused = false;

            dispatchAction(RecordAction.CONTINUE);
        }
    }

    /**
     * Needs a projection in ProjectionHolder and reports giveup without one. It computes the crop
     * rectangle as fractions of the screen, prepares and starts the recorder into a temporary MP4,
     * then sets RECORDING and notifies listeners.
     */
    public void startRecording() {
        if (!ProjectionHolder.getInstance().hasProjection()) {
            notifyGiveUp();

            BaseApplication.showToast(BaseApplication.context().getString(R.string.device_do_not_support_screen_rec));
            return;
        }

        int width = ScreenInfo.getInstance().getWidth();
        int height = ScreenInfo.getInstance().getHeight();
        int dpi = ScreenInfo.getInstance().getDensityDpi();

        int notchXPadding = 0; // 横向的刘海宽度
        int notchYPadding = 0; // 竖向的刘海高度

        // The notch is counted along the long side: in portrait it shifts the rectangle
        // vertically, in landscape horizontally.
        if (width < height) {
            notchYPadding = ScreenInfo.getInstance().getNotchHeight();
        } else {
            notchXPadding = ScreenInfo.getInstance().getNotchHeight();
        }

        int navHeight = ScreenInfo.getInstance().getNavBarHeight(); // 底部导航栏的高度

        int CanvasWidth = Wkb.getCanvasContainerWidth();
        int CanvasHeight = Wkb.getCanvasContainerHeight();

        int bitrate = AppContext.getRecordBitrate();

        CropParams cropParams = new CropParams();
        cropParams.screenWidth = width;
        cropParams.screenHeight = height;
        cropParams.screenDensityDpi = dpi;

        // 录制内容矩形 x等比  总是水平居中 加上刘海
        cropParams.x = (viewX + (viewWidth - CanvasWidth) / 2.0f + notchXPadding) / cropParams.screenWidth;

        // y等比  垂直居中, 加上导航栏的高度
        float y = navHeight + (cropParams.screenHeight - notchYPadding - navHeight - viewY - CanvasHeight) / 2.0f;
        cropParams.y = y / cropParams.screenHeight;

        // Canvas size as fractions of the screen; for example, 1920 / 2340 ≈ 0.82.
        cropParams.width = (float) CanvasWidth / cropParams.screenWidth;
        cropParams.height = (float) CanvasHeight / cropParams.screenHeight;

        VideoEncodeConfig config = new VideoEncodeConfig(CanvasWidth, CanvasHeight,
                AppContext.getRecordSizeWidth(), bitrate, cropParams, AppContext.isRecordM16());

        // acquire hands the stored projection to the recorder; errorListener is attached only
        // after prepare.
        recorder.prepare(ProjectionHolder.getInstance().acquire(), config, AppContext.getAudioSource());

        recorder.setOnErrorListener(errorListener);

        // Temporary base name; saveRecord later renames this file to the chosen title.
        recordName = StringUtils.generateName(); // 临时文件名

        // 画入水印
        Watermark watermark = createWatermark(config, CanvasWidth, CanvasHeight);

        // Output path is AppConfig.wkbDir plus the temporary name and .mp4, the same path that
        // saveRecord renames.
        recorder.start(AppConfig.wkbDir + this.recordName + ".mp4", watermark);

        state = RecordState.RECORDING;

        notifyStateChanged(state);
    }

    /**
     * Pauses, then shows the end dialog; if the recording is not running, PAUSE is ignored but the
     * dialog still appears.
     */
    public void stopWithDialog() {
        dispatchAction(RecordAction.PAUSE);
        showEndDialog();
    }

    /**
     * Works from RECORDING or PAUSE; from STOP both actions are ignored.
     */
    public void cancelRecording() {
        dispatchAction(RecordAction.PAUSE);
        dispatchAction(RecordAction.CANCEL);
    }

    public MediaProjectionManager getProjectionManager() {
        return projectionManager;
    }

    public void togglePause() {
        // From STOP this dispatches PAUSE, which is ignored.
        dispatchAction(state == RecordState.PAUSE ? RecordAction.CONTINUE : RecordAction.PAUSE);
    }

    public RecordState getState() {
        return state;
    }

    public void initRecorderFromConfig() {
        // A setting of "recoverable" selects index 1; any other setting selects index 0.
        selectRecorder("recoverable".equals(AppContext.getRecorder()) ? 1 : 0);
    }

    public boolean isRunning() {
        return recorder.isRunning();
    }

    /**
     * Renames the temporary MP4 to a unique version of the title, stores a 400x300 thumbnail of
     * the canvas and a WeikeBean row, then uploads the record info. Returns false only for an
     * empty title.
     */
    public boolean saveRecord(String title, long duration) {

        if(StringUtils.isEmpty(title)){
            BaseApplication.showToast(BaseApplication.resources().getString(R.string.main_save_title_2));
            return false;
        }

        File record = new File(AppConfig.wkbDir + this.recordName + ".mp4");
        // The unique version of the title is what the file, the bean and the upload all use.
        title = FileNameUtil.makeUniqueName(title);
        File dest = new File(AppConfig.wkbDir + title + ".mp4");
        record.renameTo(dest);

        Bitmap bitmap = Wkb.openDrawingCache();//获取截图的bitmap
        Bitmap Thumbnail = BitmapUtils2.scaleBitmapToSize(bitmap, 400, 300);//生成缩略图400x300
        String uuid = UUID.randomUUID().toString();
        try {//保存缩略图
            // Saved at quality 50; an IOException is printed and saving goes on, with the
            // thumbnail name still stored in the bean.
            BitmapUtils2.saveBitmapToFile(BaseApplication.context(), AppConfig.imagesDir + uuid + ".gnp", Thumbnail, 50);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Paired with openDrawingCache above and runs even when the thumbnail fails to save.
        Wkb.closeDrawingCache();

        WeikeBean weikeBean = new WeikeBean();

        weikeBean.setGuid(UUID.randomUUID().toString());
        weikeBean.setTitle(title);
        weikeBean.setFile_name(title);
        weikeBean.setDuration(String.valueOf(duration));
        // Size of the renamed file.
        weikeBean.setFile_size(dest.length());
        weikeBean.setCreate_date(StringUtils.formatNow("yyyy-MM-dd HH:mm"));
        weikeBean.setThumbnail(uuid + ".gnp");
        weikeBean.setIsUploaded("0");
        weikeBean.setType("10");
        // A duration of 60,000 or more gives state "100", a shorter one "101"; for example, 90,000
        // gives "100".
        weikeBean.setState(duration >= 60 * 1000 ? "100" : "101");

        // before runs only in test mode, ahead of the insert; after runs on every save.
        if (testMode) {// 单元测试
            RecordCallback callback = this.callback;
            if (callback != null) {
                callback.before(weikeBean);
            }
        }

        WeikeBeanDaoHelper.getInstance().addData(weikeBean);

        RecordCallback callback = this.callback;
        if (callback != null) {
            callback.after(weikeBean);
        }

        ToolbarPopupManager.getInstance().refreshUploadNotice();

        uploadRecord(title);

        return true;
    }

    /** 在未暂停的时候 才会自动暂停 */
    public void autoPause() {
        Log.i("ddd","autoPause=mRecorder.isRunning()="+recorder.isRunning()+
                "!mRecorder.isPause()="+!recorder.isPause());
        // Only a running, unpaused recorder is paused here, so a user pause is never marked as
        // automatic.
        if (recorder.isRunning()) {// 是否还在进行中

            if (!recorder.isPause()) {
                autoPaused = true;
                dispatchAction(RecordAction.PAUSE);
            }

        }
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    /**
     * Raw value from the recorder, not the value saveRecord stores after dividing by 1,000,000.
     */
    public long getDuration() {
        return recorder.getDuration();
    }

    /** 录制前检测剩余存储空间 */
    public void checkStorageAndStart() {
        float unit = 1024.0f;
        // Divides by 1024 twice for the figure the dialog shows as MB, then once more for the GB
        // check; for example, 524,288,000 gives 500 and then about 0.49, which shows the warning.
        float freeSpace = FileUtils2.getExternalFreeSpace()/unit/unit;
        float spaceGB = freeSpace/unit;

        if(spaceGB < 1){// 如果空余空间不足1G的话,提醒用户
            new CustomAlertDialog(activityRef.get())
                    .setTitle("您的设备存储空间剩余: "+String.format("%.2f",freeSpace)+"MB,如果录制较大的视频,可能会因存储不足导致失败,请注意并及时清理存储空间,然后再确定后继续录制")
                    .addBtn(2, getStringRes(R.string.ensure), new CustomAlertDialog.ButtonClickListener() {
                        @Override
                        public void onClick(CustomAlertDialog dialog) {
                            dialog.close();
                            startWithHeadsetCheck();
                        }
                    }).show();
        }else {
            startWithHeadsetCheck();
        }
    }

    /**
     * Loaded on the first getInstance call, giving lazy creation that the class loader makes
     * thread-safe.
     */
    private static class InstanceHolder {
        private static final ScreenRecorder INSTANCE = new ScreenRecorder();
    }

    public void cropRecording(boolean crop) {
        // Forwards the flag to the engine currently selected.
        recorder.crop(crop);
    }
}
