/*
 * Builds the drawing toolbar of a screen-recording page and links its buttons to the Wkb drawing
 * engine and to ScreenRecorder. Taps on tool icons send an action type, a pen color, undo or redo
 * to Wkb. handleWkbMsg works the other way, turning an engine code into the matching checked icon,
 * drawable and stored value, which the next tap on that icon resends. The record button asks
 * TestlibUtil for a lock, then asks for permissions, and only then starts recording; recorder
 * state callbacks switch between the idle, recording and paused layouts. While recording, a
 * background thread posts timer ticks to a Handler on the view's own thread, which updates the
 * time text and blinks the indicator. setParams, setOnBackListener and setTlid must be called
 * before the buttons that rely on them are tapped.
 */
package com.lordanor.wkb.testlib.view;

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
import com.lordanor.wkb.util.PermissionHelper;
import com.lordanor.wkb.testlib.listener.LockListener;
import com.lordanor.wkb.testlib.utils.MenuUtil;
import com.lordanor.wkb.testlib.utils.TestlibUtil;
import com.lordanor.wkb.ui6.edit.ScreenRecorder;
import com.lordanor.wkb.view.ColorIcon;
import com.lordanor.wkb.view.ImageIcon;

import app.math.StringUtils;

import java.lang.ref.WeakReference;

import wkb.core2.export.Wkb;

public class TopToolbar extends LinearLayout {
    /**
     * Held weakly so the toolbar does not keep its activity alive. get() yields null once the
     * activity is collected, and the eraser, bluetooth and lock-success paths dereference it, so
     * setParams must be called before those are used.
     */
    private WeakReference<Activity> mActivity;

    private ImageView mTbarBack;
    private ImageIcon mTbarBrush;
    private ColorIcon mTbarColors;
    private ImageIcon mTbarShape;
    private ImageIcon mTbarEraser;
    private ImageIcon mTbarMove;
    private ImageIcon mTbarUndo;
    private ImageIcon mTbarRedo;
    private ImageView mRecord;
    private LinearLayout mRecordingWrap;
    private TextView mTimer;
    private ImageView mRecording;
    private ImageView mPause;
    private ImageView mContinue;
    private ImageIcon mBth;

    private OnBackListener onBackListener;

    /**
     * Identifier handed to TestlibUtil.lock when the record button is tapped; stays null until
     * setTlid is called.
     */
    private String tlid;

    /**
     * The back-button branch calls this without a null check, so a listener must be set through
     * setOnBackListener before the back button can be tapped.
     */
    public interface OnBackListener {
        public void onBack();
    }

    public TopToolbar(Context context) {
        this(context, null);
    }

    public TopToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's views become children of this LinearLayout and the
        // findViewById calls in initBtns can find them.
        LayoutInflater.from(context).inflate(R.layout.view_recording_toptoolbar, this, true);
        // Field initializers such as onClickListener and lockListener have already run at this
        // point, because Java runs them after super() and before the rest of the constructor body,
        // so the listeners passed in initBtns are non-null. initBtns runs before initRecord, so
        // the view fields that the record-state callbacks touch are already assigned.
        initBtns();
        initRecord();
    }

    private void initBtns() {
        mTbarBack = (ImageView) findViewById(R.id.tbar_back);
        mTbarBack.setOnClickListener(onClickListener);
        mTbarBrush = (ImageIcon) findViewById(R.id.tbar_brush);
        mTbarBrush.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the first pointer's tool type is checked. A stylus touch switches stylus
                // support on for the whole app, and nothing in this class switches it off.
                if (event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
                    //检测到手写笔
                    AppContext.enableSupportStylus(true);
                }
                // Returning false leaves the event unconsumed, so normal click handling still
                // fires and the brush click branch runs.
                return false;
            }
        });
        mTbarBrush.setOnClickListener(onClickListener);
        mTbarColors = (ColorIcon) findViewById(R.id.tbar_colors);
        mTbarColors.setOnClickListener(onClickListener);
        mTbarShape = (ImageIcon) findViewById(R.id.tbar_shape);
        mTbarShape.setOnClickListener(onClickListener);
        mTbarEraser = (ImageIcon) findViewById(R.id.tbar_eraser);
        mTbarEraser.setOnClickListener(onClickListener);
        mTbarMove = (ImageIcon) findViewById(R.id.tbar_move);
        mTbarMove.setOnClickListener(onClickListener);
        mTbarUndo = (ImageIcon) findViewById(R.id.tbar_undo);
        mTbarUndo.setOnClickListener(onClickListener);
        mTbarRedo = (ImageIcon) findViewById(R.id.tbar_redo);
        mTbarRedo.setOnClickListener(onClickListener);
        mRecord = (ImageView) findViewById(R.id.record);
        mRecord.setOnClickListener(onClickListener);
        // The recording wrap is clickable and a tap on it stops the recording, while mTimer and
        // mRecording get no listener of their own.
        mRecordingWrap = (LinearLayout) findViewById(R.id.recording_wrap);
        mRecordingWrap.setOnClickListener(onClickListener);
        mTimer = (TextView) findViewById(R.id.record_timer);
        mRecording = (ImageView) findViewById(R.id.recording);
        mPause = (ImageView) findViewById(R.id.pause);
        mPause.setOnClickListener(onClickListener);
        mContinue = (ImageView) findViewById(R.id.continu);
        mContinue.setOnClickListener(onClickListener);
        mBth = (ImageIcon) findViewById(R.id.tbar_bluetooth);
        mBth.setOnClickListener(onClickListener);
    }

    public void setParams(Activity activity) {
        // Each call replaces the previously held activity.
        mActivity = new WeakReference<Activity>(activity);
    }

    public void setOnBackListener(OnBackListener onBackListener) {
        this.onBackListener = onBackListener;
    }

    /**
     * 工具栏按钮点击处理
     */
    private View.OnClickListener onClickListener = new OnClickListener() {
        // Dispatches on the clicked view's id. Branches that only open a menu or run a one-off
        // command return early. Only the brush, shape, eraser and move branches break out of the
        // switch and reach the final Wkb.setCurActionType call with that icon's stored value.
        public void onClick(View v) {
            int actionType;
            switch (v.getId()) {
                case R.id.tbar_back:
                    onBackListener.onBack();
                    return;
                case R.id.tbar_brush:
                    // A tap on the already selected brush opens its settings menu instead of
                    // reselecting it. Otherwise the brush's last stored value, set in handleWkbMsg
                    // (for example 100003), becomes the action type; this branch does not change
                    // the icon's checked state.
                    if (mTbarBrush.isChecked()) {
                        MenuUtil.getInstance().showBrushSettings(mTbarBrush);
                        return;
                    }
                    actionType = mTbarBrush.getValue();
                    break;
                case R.id.tbar_colors:
                    // The first tap selects the swatch and applies its color; a tap while it is
                    // already selected opens the color menu instead.
                    if (mTbarColors.isChecked()) {
                        MenuUtil.getInstance().showColors(mTbarColors);
                    } else {
                        mTbarColors.setChecked(true);
                        Wkb.setPenColor(mTbarColors.getValue());
                    }
                    // Runs in both cases. The swatch's tag must be a String holding an integer, or
                    // the cast or Integer.parseInt throws.
                    Wkb.setPenColorIndex(Integer.parseInt((String) mTbarColors.getTag()));
                    return;
                case R.id.tbar_shape:
                    if (mTbarShape.isChecked()) {
                        MenuUtil.getInstance().showShapeSettings(mTbarShape);
                        return;
                    }
                    // Unlike brush, eraser and move, the shape branch sets the checked state
                    // itself: it clears all four tool icons and selects the shape icon before
                    // sending its value.
                    uncheckedAll();
                    mTbarShape.setChecked(true);
                    actionType = mTbarShape.getValue();
                    break;
                case R.id.tbar_eraser:
                    if (mTbarEraser.isChecked()) {
                        // The eraser settings menu receives the activity from setParams through
                        // the weak reference.
                        MenuUtil.getInstance().showEraserSettings(mActivity.get(), mTbarEraser);
                        return;
                    } else {
                        actionType = mTbarEraser.getValue();
                        break;
                    }
                case R.id.tbar_move:
                    // Move has no settings menu, so every tap just resends its value.
                    actionType = mTbarMove.getValue();
                    break;
                case R.id.tbar_undo:
                    // Undo only steps back when the engine's action index is above zero, while
                    // redo below calls nextStep with no such guard.
                    if (Wkb.getActionIndex() > 0) {
                        Wkb.preStep();
                    }
                    return;
                case R.id.tbar_redo:
                    Wkb.nextStep();
                    return;
                case R.id.record:
                    // statechecking blocks repeated taps while a lock request is outstanding. It
                    // is cleared only in lockListener.locked, so a second tap before that callback
                    // does nothing.
                    if (!statechecking) {
                        statechecking = true;
                        TestlibUtil.lock(tlid, lockListener);
                    }
                    return;
                case R.id.recording_wrap:
                    ScreenRecorder.getInstance().stopWithDialog();
                    return;
                case R.id.pause:
                case R.id.continu:
                    // Pause and continue share one toggle; record2Recording and record2Pause show
                    // only one of the two at a time.
                    ScreenRecorder.getInstance().togglePause();
                    return;
                case R.id.tbar_bluetooth:
                    // Opens the tablet list for a result with request code 1012, so the result
                    // arrives in the host activity's onActivityResult rather than in this view.
                    Intent intent = new Intent(mActivity.get(), TabletList.class);
                    mActivity.get().startActivityForResult(intent, 1012);
                    return;
                default:
                    return;
            }

            // Reached only from the brush, shape, eraser and move branches, each of which assigns
            // actionType before breaking.
            Wkb.setCurActionType(actionType);
        }
    };

    /**
     * True from a record tap until the lock callback arrives.
     */
    private boolean statechecking = false;
    private LockListener lockListener = new LockListener() {

        @Override
        public void locked(boolean isSuccess) {
            // Cleared first so that, whatever the outcome, the next record tap can request the
            // lock again.
            statechecking = false;
            if (isSuccess) {
                // Recording starts only after both the lock succeeds and RECORD_PERMISSIONS are
                // granted; only the grant callback is handled here.
                PermissionHelper.requestPermissions(mActivity.get(), new PermissionHelper.PermissionCallback() {

                    @Override
                    public void onPermissionGranted(int requestCode) {
                        ScreenRecorder.getInstance().checkStorageAndStart();
                        // After starting, the action type is set to 100002, the code that
                        // handleWkbMsg maps to the brush icon with the testlib_brush drawable.
                        Wkb.setCurActionType(100002);
                    }
                }, PermissionHelper.RECORD_PERMISSIONS);
            } else {
                // A failed lock only shows the testlib_tips4 string as a toast and starts nothing.
                BaseApplication.showToast(BaseApplication.resources().getString(R.string.testlib_tips4));
            }
        }

    };

    public void updateColor() {
        // Only the first entry of the pen color array colors the main swatch, which is then
        // unchecked.
        int color[] = Wkb.getPenColor3();
        mTbarColors.setColor(color[0]);
        mTbarColors.setChecked(false);
        // The current index becomes a String tag: index 3, for example, looks up the view tagged
        // "3" in this toolbar's hierarchy. findViewWithTag compares with equals, so the tag must
        // be that String, and a view with it must exist or the lines below throw. If the main
        // swatch carries the same tag, it ends up checked again because those lines run after the
        // uncheck above.
        int currentIndex = Wkb.getPenColorIndex();
        ((ColorIcon) (findViewWithTag(currentIndex + ""))).setChecked(true);
        ((ColorIcon) (findViewWithTag(currentIndex + ""))).setColor(Wkb.getPenColor());
    }

    /**
     * 处理底层消息
     *
     * @param msg
     */
    public void handleWkbMsg(int msg) {
        // Clearing all four tool icons first means exactly one ends up selected for a listed code,
        // and none for a code that no case lists.
        uncheckedAll();
        switch (msg) {
            // Two different codes both select the move tool.
            case 400001:
            case 3000004:
                mTbarMove.setChecked(true);
                break;
            case 900001:
                mTbarEraser.setChecked(true);
                break;

            // For each brush code, the case swaps the brush icon's drawable, selects the icon and
            // stores the code with setValue, so the next brush tap sends that same code to
            // Wkb.setCurActionType.
            case 100002:
                mTbarBrush.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.testlib_brush));
                mTbarBrush.setChecked(true);
                mTbarBrush.setValue(100002);
                break;
            case 100003:
                mTbarBrush.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_dash_pen));
                mTbarBrush.setChecked(true);
                mTbarBrush.setValue(100003);
                break;
            case 100004:
                mTbarBrush.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_pen));
                mTbarBrush.setChecked(true);
                mTbarBrush.setValue(100004);
                break;
            case 100005:
                mTbarBrush.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_mark_pen));
                mTbarBrush.setChecked(true);
                mTbarBrush.setValue(100005);
                break;

            // Shape codes follow the same pattern on the shape icon, and the run continues through
            // the 2010xx and 2020xx blocks below. A later tap on the shape icon resends whichever
            // code was stored last.
            case 200001:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_solid_line));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200001);
                break;
            case 200002:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_dash_line));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200002);
                break;
            case 200003:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_ellipse));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200003);
                break;
            case 200004:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_rectangle));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200004);
                break;
            case 200005:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_polygon));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200005);
                break;
            case 200006:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_arrow));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200006);
                break;
            case 200007:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_star));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200007);
                break;
            case 200008:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_bubble));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200008);
                break;
            case 200009:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_curve));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200009);
                break;
            case 200010:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_axis));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200010);
                break;
            case 200011:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_isoceles_triangle));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200011);
                break;
            case 200012:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_regular_triangle));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200012);
                break;
            case 200013:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_square));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200013);
                break;
            case 200014:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_circle));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200014);
                break;
            case 200015:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_angle));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200015);
                break;
            case 200016:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_parabola));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200016);
                break;
            case 200017:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_cube));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200017);
                break;
            case 200019:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_rhombus));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200019);
                break;
            case 200020:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_right_triangle));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200020);
                break;
            case 200021:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_isosceles_right_triangle));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200021);
                break;
            case 200022:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_cylinder));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200022);
                break;
            case 200023:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_cone));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200023);
                break;
            case 200024:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.testlib_shape));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200024);
                break;
            case 200025:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_parallelogram));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200025);
                break;
            case 200026:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_pure_axis));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200026);
                break;
            case 200027:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_protractor));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200027);
                break;
            case 200028:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_grid));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200028);
                break;
            case 200029:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_parabola2));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200029);
                break;
            case 200030:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_ellipse));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200030);
                break;
            case 200031:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_ellipse2));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(200031);
                break;

            // The 2010xx block uses the func_ drawables, but each case still updates only the
            // shape icon.
            case 201001:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_01));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(201001);
                break;
            case 201002:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_02));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(201002);
                break;
            case 201003:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_03));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(201003);
                break;
            case 201004:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_04));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(201004);
                break;
            case 201005:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_05));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(201005);
                break;
            case 201006:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_06));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(201006);
                break;
            case 201007:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_07));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(201007);
                break;
            case 201008:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_08));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(201008);
                break;
            case 201009:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_09));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(201009);
                break;
            case 201010:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_10));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(201010);
                break;
            case 201011:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_11));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(201011);
                break;
            case 201012:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_12));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(201012);
                break;
            case 201013:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_13));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(201013);
                break;
            case 201014:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_14));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(201014);
                break;
            case 201015:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_15));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(201015);
                break;
            case 201016:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_16));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(201016);
                break;
            case 201017:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_17));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(201017);
                break;
            case 201018:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_18));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(201018);
                break;
            case 201019:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.func_19));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(201019);
                break;

            // The 2020xx block, with the caliper, ruler and compass drawables, also lands on the
            // shape icon rather than on a separate tool.
            case 202001:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_caliper));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(202001);
                break;
            case 202002:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_ruler));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(202002);
                break;
            case 202003:
                mTbarShape.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.brush_compass));
                mTbarShape.setChecked(true);
                mTbarShape.setValue(202003);
                break;
            // Unlisted codes change nothing beyond the uncheck at the top.
            default:
                break;
        }
    }

    /**
     * 取消所有选中
     */
    public void uncheckedAll() {
        // Leaves the color swatch and the bluetooth icon alone; the shape click branch and
        // handleWkbMsg rely on this to reset only the four tool icons.
        mTbarBrush.setChecked(false);
        mTbarShape.setChecked(false);
        mTbarEraser.setChecked(false);
        mTbarMove.setChecked(false);
    }

    private ScreenRecorder.RecordStateListener recordStateChangeListener;
    private Runnable updateRecordTimerRunnable;
    private Handler recordMessageHandle;
    /**
     * Volatile so that when a newer timer thread is stored here from the callback thread, the
     * older thread's loop check sees it and exits.
     */
    private volatile Thread recordTimerThread;
    /**
     * Tick counter shared by the timer thread, which increments it, and the handler, which reads
     * it. It is reset to 0 on each onRecording and onPause.
     */
    private long blinkTimes;

    private void initRecord() {
        recordStateChangeListener = new ScreenRecorder.RecordStateListener() {

            @Override
            public void onStop() {//录屏结束
                // Returns to the idle layout, where only the record button is shown.
                record2Init();
            }

            @Override
            public void onRecording() {//录屏开始
                // Reset before the new thread starts, so the handler's blink test counts from zero
                // again.
                blinkTimes = 0;
                record2Recording();
                // A fresh thread is started on every onRecording. Its loop exits once the state
                // leaves RECORDING or a newer thread has started, so a pause ends it and resuming
                // starts another.
                recordTimerThread = new Thread(updateRecordTimerRunnable);
                // The listener reads updateRecordTimerRunnable here, when onRecording runs, not
                // when the listener was created, so the runnable assigned further down in
                // initRecord is the one that runs.
                recordTimerThread.start();
            }

            @Override
            public void onPause() {//录屏暂停
                blinkTimes = 0;
                // Once the state is no longer RECORDING, the timer thread's loop exits and its
                // final message leaves the indicator visible, which matches record2Pause.
                record2Pause();
            }
        };
        // Registered while this view is in its window; it is dropped when the view leaves it.
        ScreenRecorder.getInstance().addStateListener(this, recordStateChangeListener);

        updateRecordTimerRunnable = new Runnable() {
            @Override
            public void run() {
                // Each message gets its own Bundle, so queued messages keep their values.
                while (Thread.currentThread() == recordTimerThread
                        && ScreenRecorder.getInstance().getState() == ScreenRecorder.RecordState.RECORDING) {
                    // Each pass posts one tick and then sleeps 100 ms, so the handler receives
                    // about ten ticks a second. The duration is divided by 1,000,000 before
                    // formatting: 65,000,000, for example, is passed to formatTime as 65.
                    Message msg = recordMessageHandle.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isRunning", true);
                    bundle.putString("timer", StringUtils.formatTime(ScreenRecorder.getInstance().getDuration() / 1000000));
                    msg.setData(bundle);
                    recordMessageHandle.sendMessage(msg);
                    blinkTimes++;
                    try {
                        // An interrupt is only logged and does not end the loop, which stops only
                        // on the two conditions above.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // After the loop, one last message with isRunning false and no timer string tells
                // the handler to leave the indicator showing.
                Message msg = recordMessageHandle.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isRunning", false);
                msg.setData(bundle);
                recordMessageHandle.sendMessage(msg);
            }
        };

        // Handler(Callback) binds to the Looper of the thread that constructs this view, so
        // handleMessage runs there and can touch views even though the messages come from the
        // timer thread.
        recordMessageHandle = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                boolean isRunning = bundle.getBoolean("isRunning");
                String timer = bundle.getString("timer");

                if (mRecording != null && mTimer != null) {
                    if (isRunning) {
                        // The handler reads blinkTimes when it runs, not the value at send time.
                        // With ticks 100 ms apart it flips the indicator about every fifth tick,
                        // roughly twice a second: readings of 0, 5 and 10 make it invisible,
                        // visible, then invisible.
                        if (blinkTimes % 5 == 0) {
                            if (mRecording.getVisibility() == View.VISIBLE) {
                                mRecording.setVisibility(View.INVISIBLE);
                            } else {
                                mRecording.setVisibility(View.VISIBLE);
                            }
                        }
                        // The timer text changes only on running ticks, so the final stop message
                        // leaves the last shown time in place.
                        mTimer.setText(timer);
                    } else {
                        mRecording.setVisibility(View.VISIBLE);
                    }
                }
                // Returning false lets Handler.handleMessage run after this callback as well.
                return false;
            }
        });
    }

    /**
     * Hides pause and continue along with the wrap, so none of the live controls can be tapped
     * while idle.
     */
    private void record2Init() {
        mRecord.setVisibility(View.VISIBLE);
        mRecordingWrap.setVisibility(View.GONE);
        mPause.setVisibility(View.GONE);
        mContinue.setVisibility(View.GONE);
    }

    /**
     * Recording layout: the record button is hidden, the timer and blinking indicator are shown,
     * and pause is offered while continue is hidden.
     */
    private void record2Recording() {
        mRecord.setVisibility(View.GONE);
        mRecordingWrap.setVisibility(View.VISIBLE);
        mTimer.setVisibility(View.VISIBLE);
        mRecording.setVisibility(View.VISIBLE);
        mPause.setVisibility(View.VISIBLE);
        mContinue.setVisibility(View.GONE);
    }

    /**
     * Differs from the recording layout only by offering continue instead of pause; the indicator
     * stays visible and steady because the timer thread has stopped.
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
     * Only swaps the bluetooth icon's drawable between its on and off images; its click behaviour
     * does not change.
     */
    public void updateBth(boolean isBthConnected) {
        if (isBthConnected) {
            mBth.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.bth_on_large));
        } else {
            mBth.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.bth_off_large));
        }
    }

    /**
     * Read when the record button is tapped, so it must be set before that tap for the lock to use
     * the intended identifier.
     */
    public void setTlid(String tlid) {
        this.tlid = tlid;
    }
}
