/*
 * Builds a drawing-board top toolbar that turns button taps into calls on the Wkb drawing engine,
 * MenuUtil popups and the shared ScreenRecorder. All buttons except the brush's touch hook share
 * one click listener that dispatches by view id. The record button first asks TestlibUtil.lock for
 * the tlid; if that succeeds and permissions are granted, recording starts. A recorder state
 * listener swaps which record controls are visible and starts a polling thread. That thread sends
 * elapsed time to a Handler, which updates the timer and blinks the indicator. The host must call
 * setParams, setOnBackListener and setTlid before taps that use them, and it calls handleWkbMsg,
 * updateColor and updateBth to bring the buttons in line with engine state.
 */
package com.lordanor.wkb.hbtestlib.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.digitaltablet.TabletList;
import com.lordanor.wkb.hbtestlib.listener.LockListener;
import com.lordanor.wkb.hbtestlib.utils.MenuUtil;
import com.lordanor.wkb.hbtestlib.utils.TestlibUtil;
import com.lordanor.wkb.util.PermissionHelper;
import com.lordanor.wkb.ui6.edit.ScreenRecorder;
import com.lordanor.wkb.view.ColorIcon;
import com.lordanor.wkb.view.ImageIcon;

import app.math.StringUtils;

import java.lang.ref.WeakReference;

import wkb.core2.export.Wkb;

/**
 * 带录制控制的画板顶部工具栏
 */

public class TopToolbar extends LinearLayout {

    /**
     * Callback for the back button; the toolbar holds one listener at a time, set through
     * setOnBackListener.
     */
    public interface OnBackListener {
        public void onBack();
    }

    private ImageView mTbarBack;
    /**
     * Tool buttons keep a checked flag and an int value; a tap passes that value to
     * Wkb.setCurActionType, and handleWkbMsg rewrites it and the icon.
     */
    private ImageIcon mTbarBrush, mTbarShape, mTbarUndo, mTbarRedo, mTbarMove, mTbarEraser, mBth;
    private ColorIcon mTbarColors;
    /**
     * The record controls; record2Init, record2Pause and record2Recording decide which of them are
     * visible.
     */
    private ImageView mRecord, mRecording, mPause, mContinue;
    private LinearLayout mRecordingWrap;
    private TextView mTimer;

    /**
     * Called directly on a back tap, so it must be set before the user can press back.
     */
    private OnBackListener onBackListener;
    /**
     * Weak reference to the host activity, set by setParams and used for the eraser popup, the
     * permission request and starting TabletList.
     */
    private WeakReference<Activity> mActivity;
    /**
     * Id passed to TestlibUtil.lock when recording is requested.
     */
    private String tlid;

    public TopToolbar(Context context) {
        this(context, null);
    }

    /**
     * Inflating with attachToRoot true makes the layout's views children of this toolbar, so
     * initBtns can find them by id; initRecord then hooks into the recorder.
     */
    public TopToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_recording_toptoolbar, this, true);
        initBtns();
        initRecord();
    }


    private void initBtns() {

        mTbarBack = (ImageView) this.findViewById(R.id.tbar_back);
        mTbarBack.setOnClickListener(onClickListener);

        mTbarBrush = (ImageIcon) this.findViewById(R.id.tbar_brush);
        // Reads the tool type of pointer 0 and turns on stylus support when a stylus touches the
        // brush; it returns false so the click listener still receives the tap.
        mTbarBrush.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int toolType = event.getToolType(0);
                if (toolType == MotionEvent.TOOL_TYPE_STYLUS) {
                    AppContext.enableSupportStylus(true);
                }
                return false;
            }
        });

        mTbarBrush.setOnClickListener(onClickListener);

        mTbarColors = (ColorIcon) this.findViewById(R.id.tbar_colors);
        mTbarColors.setOnClickListener(onClickListener);

        mTbarShape = (ImageIcon) this.findViewById(R.id.tbar_shape);
        mTbarShape.setOnClickListener(onClickListener);

        mTbarEraser = (ImageIcon) this.findViewById(R.id.tbar_eraser);
        mTbarEraser.setOnClickListener(onClickListener);
        mTbarMove = (ImageIcon) this.findViewById(R.id.tbar_move);
        mTbarMove.setOnClickListener(onClickListener);

        mTbarUndo = (ImageIcon) this.findViewById(R.id.tbar_undo);
        mTbarUndo.setOnClickListener(onClickListener);
        mTbarRedo = (ImageIcon) this.findViewById(R.id.tbar_redo);
        mTbarRedo.setOnClickListener(onClickListener);

        mRecord = (ImageView) this.findViewById(R.id.record);
        mRecord.setOnClickListener(onClickListener);
        mRecordingWrap = (LinearLayout) this.findViewById(R.id.recording_wrap);
        mRecordingWrap.setOnClickListener(onClickListener);
        mTimer = (TextView) this.findViewById(R.id.record_timer);
        mRecording = (ImageView) this.findViewById(R.id.recording);
        mPause = (ImageView) this.findViewById(R.id.pause);
        mPause.setOnClickListener(onClickListener);
        mContinue = (ImageView) this.findViewById(R.id.continu);
        mContinue.setOnClickListener(onClickListener);

        mBth = (ImageIcon) this.findViewById(R.id.tbar_bluetooth);
        mBth.setOnClickListener(onClickListener);
    }

    /**
     * Set when a lock request is sent and cleared in lockListener.locked, so repeated taps on
     * record while a request is pending are ignored.
     */
    private boolean statechecking = false;

    /**
     * Dispatches every button tap by view id; only the brush also has a touch listener.
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tbar_back:
                    onBackListener.onBack();
                    break;
                case R.id.tbar_brush:
                    // A tap on the brush when it is already checked opens its settings popup;
                    // otherwise the brush's stored value becomes the action type, and this branch
                    // leaves the checked state unchanged.
                    if (mTbarBrush.isChecked()) {
                        MenuUtil.getInstance().showBrushSettings(mTbarBrush);
                    } else {
                        Wkb.setCurActionType(mTbarBrush.getValue());
                    }
                    break;
                case R.id.tbar_colors:
                    // The first tap checks the color button and applies its color; later taps open
                    // the color palette.
                    if (mTbarColors.isChecked()) {
                        MenuUtil.getInstance().showColors(mTbarColors);
                    } else {
                        mTbarColors.setChecked(true);
                        Wkb.setPenColor(mTbarColors.getValue());
                    }
                    // Runs in both branches; the button's tag must be a String holding a number,
                    // e.g. "2" gives index 2, or parseInt throws.
                    Wkb.setPenColorIndex(Integer.parseInt((String) mTbarColors.getTag()));
                    break;
                case R.id.tbar_shape:
                    // The shape branch unchecks all four tool buttons before checking shape, so
                    // only one of them stays checked.
                    if (mTbarShape.isChecked()) {
                        MenuUtil.getInstance().showShapeSettings(mTbarShape);
                    } else {
                        uncheckedAll();
                        mTbarShape.setChecked(true);
                        Wkb.setCurActionType(mTbarShape.getValue());
                    }
                    break;
                case R.id.tbar_undo:
                    // Undo steps back only while the action index is above 0; redo is passed to
                    // the engine with no check.
                    if (Wkb.getActionIndex() > 0)
                        Wkb.preStep();
                    break;
                case R.id.tbar_redo:
                    Wkb.nextStep();
                    break;
                case R.id.tbar_eraser:
                    if (mTbarEraser.isChecked()) {
                        MenuUtil.getInstance().showEraserSettings(mActivity.get(), mTbarEraser);
                    } else {
                        Wkb.setCurActionType(mTbarEraser.getValue());
                    }
                    break;
                case R.id.tbar_move:
                    Wkb.setCurActionType(mTbarMove.getValue());
                    break;
                case R.id.record:
                    // The lock request is async; the result arrives in lockListener.
                    if (!statechecking) {
                        statechecking = true;
                        TestlibUtil.lock(tlid, lockListener);
                    }
                    break;
                case R.id.recording_wrap:
                    // A tap on the recording area stops the recording through a dialog instead of
                    // stopping it directly.
                    ScreenRecorder.getInstance().stopWithDialog();
                    break;
                case R.id.pause:
                // Pause and continue share one toggle; record2Pause and record2Recording show only
                // one of them at a time.
                case R.id.continu:
                    ScreenRecorder.getInstance().togglePause();
                    break;
                case R.id.tbar_bluetooth:
                    // Opens the tablet list for a result with request code 1012; the result goes
                    // to the host activity's onActivityResult.
                    Intent tabletListActivityIntent = new Intent(mActivity.get(),
                            TabletList.class);
                    (mActivity.get()).startActivityForResult(
                            tabletListActivityIntent, 1012);
                    break;
            }
        }
    };

    /**
     * Receives the lock result and clears the pending flag first, so record can be tapped again
     * whether or not the lock succeeded.
     */
    private LockListener lockListener = new LockListener() {
        @Override
        public void locked(boolean locked) {
            statechecking = false;
            if (locked) {
                // Recording starts only after PermissionHelper reports the permissions as granted.
                // The action type is then set to 100002, the value handleWkbMsg shows as the brush
                // with the testlib_brush icon.
                PermissionHelper.requestPermissions(mActivity.get(), new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionGranted(int requestCode) {
                        ScreenRecorder.getInstance().checkStorageAndStart();
                        Wkb.setCurActionType(100002);
                    }
                }, PermissionHelper.PERMISSIONS);
            } else {
                // If the lock is refused, the user gets a toast and the recorder is not touched.
                BaseApplication.showToast(BaseApplication.resources().getString(R.string.testlib_tips4));
            }
        }
    };

    /**
     * Kept in a field so the same listener instance can be registered with ScreenRecorder.
     */
    private ScreenRecorder.RecordStateListener recordStateChangeListener;

    /**
     * Counts poll ticks since the last pause or recording transition; the poll thread increments
     * it and the main-thread handler reads it to time the blink.
     */
    private long blinkTimes;

    private void initRecord() {
        // Maps each recorder state to a toolbar layout; only onRecording starts a timer thread.
        recordStateChangeListener = new ScreenRecorder.RecordStateListener() {
            @Override
            public void onPause() {
                // The counter is reset before the layout changes; the running poll thread exits on
                // its next check because the state is no longer RECORDING.
                blinkTimes = 0;
                record2Pause();
            }

            @Override
            public void onRecording() {
                blinkTimes = 0;
                record2Recording();
                // A new polling thread starts on each transition to recording. The previous one
                // leaves its loop once it is no longer the current polling thread.
                recordTimerThread = new Thread(updateRecordTimerRunnable);
                recordTimerThread.start();
            }

            @Override
            public void onStop() {
                // On stop the toolbar returns to the idle layout; the poll thread ends itself once
                // the state is no longer RECORDING.
                record2Init();
            }
        };
        // The listener is registered with the shared recorder instance when the toolbar is built,
        // dropped when the toolbar leaves its window and registered again when it comes back.
        ScreenRecorder.getInstance().addStateListener(this, recordStateChangeListener);
        updateRecordTimerRunnable = new Runnable() {
            @Override
            public void run() {
                // The loop continues only while this thread is still the one in recordTimerThread
                // and the recorder is RECORDING. Each pass, about every 100 ms, it sends a message
                // carrying the formatted duration.
                while (Thread.currentThread() == recordTimerThread
                        && ScreenRecorder.getInstance().getState() == ScreenRecorder.RecordState.RECORDING) {
                    Message msg = recordMessageHandle.obtainMessage();
                    Bundle record_bundle = new Bundle();
                    record_bundle.putBoolean("isRunning", true);
                    // The recorder duration is divided by 1,000,000 before formatting, e.g.
                    // 65,000,000,000 becomes 65,000.
                    record_bundle.putString("timer", StringUtils.formatTime(ScreenRecorder.getInstance().getDuration() / 1000000L));
                    msg.setData(record_bundle);
                    recordMessageHandle.sendMessage(msg);
                    // With a 100 ms sleep, five ticks take roughly half a second, which sets how
                    // fast the indicator blinks.
                    blinkTimes++;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // After the loop a final message with isRunning false is sent and no timer text,
                // so the handler can leave the indicator visible rather than stopped mid-blink.
                Message msg = recordMessageHandle.obtainMessage();
                Bundle record_bundle = new Bundle();
                record_bundle.putBoolean("isRunning", false);
                msg.setData(record_bundle);
                recordMessageHandle.sendMessage(msg);
            }
        };
        // A Handler built with only a Callback uses the looper of the constructing thread, so view
        // updates run on the thread that created the toolbar.
        recordMessageHandle = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Bundle data = msg.getData();
                boolean isRunning = data.getBoolean("isRunning");
                String sTime = data.getString("timer");
                // A final isRunning false message makes the indicator visible again, and the timer
                // keeps its last text.
                if (mRecording != null && mTimer != null) {
                    if (isRunning) {
                        // The indicator toggles only when the tick count is a multiple of 5, e.g.
                        // at 0, 5 and 10, so it changes roughly every 500 ms.
                        if (blinkTimes % 5 == 0) {
                            if (mRecording.getVisibility() == View.VISIBLE) {
                                mRecording.setVisibility(View.INVISIBLE);
                            } else {
                                mRecording.setVisibility(View.VISIBLE);
                            }
                        }
                        mTimer.setText(sTime);
                    } else {
                        mRecording.setVisibility(View.VISIBLE);
                    }
                }
                // Returning false lets Handler.handleMessage run as well after the callback.
                return false;
            }
        });
    }

    private Runnable updateRecordTimerRunnable;
    private Handler recordMessageHandle;
    private volatile Thread recordTimerThread;

    /**
     * Idle layout: only the record button is shown, and pause and continue are hidden.
     */
    private void record2Init() {
        mRecord.setVisibility(View.VISIBLE);
        mRecordingWrap.setVisibility(View.GONE);
        mPause.setVisibility(View.GONE);
        mContinue.setVisibility(View.GONE);
    }

    /**
     * Paused layout: the recording area, timer and indicator stay visible, and continue replaces
     * pause.
     */
    private void record2Pause() {
        mRecord.setVisibility(View.GONE);
        mRecordingWrap.setVisibility(View.VISIBLE);
        mTimer.setVisibility(View.VISIBLE);
        mRecording.setVisibility(View.VISIBLE);
        mPause.setVisibility(View.GONE);
        mContinue.setVisibility(View.VISIBLE);
    }

    /**
     * Recording layout: pause is shown and continue is hidden.
     */
    private void record2Recording() {
        mRecord.setVisibility(View.GONE);
        mRecordingWrap.setVisibility(View.VISIBLE);
        mTimer.setVisibility(View.VISIBLE);
        mRecording.setVisibility(VISIBLE);
        mPause.setVisibility(VISIBLE);
        mContinue.setVisibility(View.GONE);
    }

    /**
     * Clears brush, shape, eraser and move; the color button's checked state is left as it is.
     */
    public void uncheckedAll() {
        mTbarBrush.setChecked(false);
        mTbarShape.setChecked(false);
        mTbarEraser.setChecked(false);
        mTbarMove.setChecked(false);
    }

    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    /**
     * Must be called before taps that need the activity, such as eraser settings, record and
     * bluetooth.
     */
    public void setParams(Activity activity) {
        mActivity = new WeakReference<>(activity);
    }

    public void setTlid(String tlid) {
        this.tlid = tlid;
    }

    /**
     * Unchecks all tools, then checks the button that matches the engine action type. For brush
     * and shape types it also swaps the icon and stores the type, so a later tap on that button
     * selects that type again through getValue. Types with no case leave all four unchecked.
     */
    public void handleWkbMsg(int type) {
        uncheckedAll();
        switch (type) {
            // These four values go to the brush button, each with its own icon.
            case 100002:
                mTbarBrush.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.testlib_brush));
                mTbarBrush.setChecked(true);
                mTbarBrush.setValue(type);
                break;
            case 100003:
                mTbarBrush.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_dash_pen));
                mTbarBrush.setChecked(true);
                mTbarBrush.setValue(type);
                break;
            case 100004://钢笔
                mTbarBrush.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_pen));
                mTbarBrush.setChecked(true);
                mTbarBrush.setValue(type);
                break;
            case 100005:
                mTbarBrush.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_mark_pen));
                mTbarBrush.setChecked(true);
                mTbarBrush.setValue(type);
                break;
            // All values from here through 201019 go to the shape button, each with its own icon;
            // the cases differ only in the drawable.
            case 200001:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_solid_line));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 200002:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_dash_line));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 200003:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_ellipse));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 200004:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_rectangle));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 200005:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_polygon));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 200006:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_arrow));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 200007:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_star));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 200008:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_bubble));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 200009:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_curve));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 200010://坐标轴
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_axis));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 200011://等腰三角形
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_isoceles_triangle));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 200012:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_regular_triangle));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 200013:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_square));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 200014:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_circle));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 200015://角
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_angle));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 200016:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_parabola));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 200017:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_cube));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 200019://菱形
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_rhombus));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 200020://直角三角形
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_right_triangle));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 200021://等腰直角三角形
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_isosceles_right_triangle));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 200022://圆柱体
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_cylinder));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 200023://圆锥形
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_cone));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 200024:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.testlib_shape));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 200025://平行四边形
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_parallelogram));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 200026://坐标轴
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_pure_axis));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 200027://量角器
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_protractor));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 200028:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_grid));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 200029://抛物线
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_parabola2));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 200030://椭圆
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_ellipse));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 200031://椭圆
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_ellipse2));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 202001:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_caliper));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 202002:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_ruler));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 202003:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_compass));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 201001:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_01));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 201002:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_02));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 201003:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_03));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 201004:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_04));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 201005:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_05));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 201006:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_06));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 201007:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_07));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 201008:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_08));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 201009:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_09));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 201010:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_10));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 201011:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_11));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 201012:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_12));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 201013:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_13));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 201014:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_14));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 201015:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_15));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 201016:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_16));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 201017:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_17));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 201018:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_18));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            case 201019:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_19));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(type);
                break;
            // Eraser and move cases only set the checked flag; they keep the icon and the stored
            // value.
            case 900001://橡皮
                mTbarEraser.setChecked(true);
                break;
            case 400001://移动
            // Two separate values both select the move button.
            case 3000004:
                mTbarMove.setChecked(true);
                break;

        }
    }


    /**
     * Chooses between two bluetooth icons from the connection flag passed in.
     */
    public void updateBth(boolean isConnected) {
        if (isConnected) {
            mBth.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.bth_on_large));
        } else {
            mBth.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.bth_off_large));
        }
    }

    /**
     * The main color button takes the first of the three engine colors and is unchecked.
     */
    public void updateColor() {
        int[] colors = Wkb.getPenColor3();
        mTbarColors.setColor(colors[0]);
        mTbarColors.setChecked(false);
        // The palette entry is found by a tag equal to the index as a string, e.g. index 3 matches
        // tag "3". It is searched within this toolbar and must exist and be a ColorIcon; it is
        // then checked and takes the current pen color.
        int penColorIndex = Wkb.getPenColorIndex();
        ((ColorIcon) findViewWithTag(penColorIndex + "")).setChecked(true);
        ((ColorIcon) findViewWithTag(penColorIndex + "")).setColor(Wkb.getPenColor());
    }
}
