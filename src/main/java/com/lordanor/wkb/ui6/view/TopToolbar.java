/*
 * Top toolbar view that inflates its own layout, then through init binds every control to one
 * shared ToolbarClickHandler and registers listeners with the screen recorder and the share
 * manager. Recorder and share callbacks swap between the idle and recording icon sets, and the
 * launch mode decides whether the share, interactive and zoom controls show. While recording, a
 * worker thread posts ticks to a Handler, which blinks the indicator and updates the elapsed time.
 * Callers set the activity and UI listener, then call setLaunchModel, which runs init, before
 * calling show or the refresh methods.
 */
package com.lordanor.wkb.ui6.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachUserClazz;
import com.lordanor.wkb.db.dao.TeachUserClazzDaoHelper;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.launch.InteractTeachActivity;
import com.lordanor.wkb.remote.ScreenShareManager;
import com.lordanor.wkb.importer.FullscreenManager;
import com.lordanor.wkb.importer.PageViewCallback;
import com.lordanor.wkb.ui6.edit.ScreenRecorder;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.view.ColorIcon;
import com.lordanor.wkb.view.ImageIcon;

import app.math.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import wkb.core2.export.Wkb;
import wkb.core2.listener.OnContinuousClickListener;

public class TopToolbar extends LinearLayout {
    /**
     * Read by bindToolbarViews and by the share and record callbacks. setLaunchModel assigns it
     * before init, so the first bind already sees it.
     */
    private FullscreenManager.LaunchMode launchMode;
    /**
     * A weak reference does not keep the activity reachable. Every use calls get() at that moment.
     */
    WeakReference<AppCompatActivity> activityRef;
    /**
     * Receives zoom-in and interactive-toolbar requests. Both call sites skip it when it is null.
     */
    PageViewCallback uiListener;
    /**
     * These are the three pen-colour slots, and each slot's tag is its index as a string.
     * refreshPenColors and slot clicks leave one slot checked.
     */
    ColorIcon penColorIcon1;
    ColorIcon penColorIcon2;
    ColorIcon penColorIcon3;
    ImageIcon resetIcon;
    /**
     * Counts 100 ms timer iterations since the last pause or recording start. It is volatile
     * because the worker thread increments it while the recorder callbacks reset it.
     */
    private volatile long timerTicks;
    /**
     * Only the worker stored here may keep looping. Storing a new worker makes the previous
     * worker's loop test fail, so it exits.
     */
    private volatile Thread timerThread;

    /**
     * One handler instance serves every control, so its intent field is shared across clicks.
     */
    private View.OnClickListener clickListener = new ToolbarClickHandler(this);
    /**
     * Told of touch-downs that reach the toolbar's own touch listener; null means no one is told.
     */
    private OnContinuousClickListener continuousClickListener = null;

    private ImageIcon undoIcon;
    private ImageIcon redoIcon;
    private ImageIcon nextPageIcon;
    private ImageIcon prePageIcon;
    private TextView curPageText;
    private TextView totalPageText;
    private LinearLayout pageInfoLayout;
    private ImageIcon writingBoardIcon;
    private ImageIcon zoomInIcon;
    private ImageIcon interactiveIcon;
    private ImageIcon messagesIcon;
    private ImageIcon helpIcon;
    private ImageIcon screenShareIcon;
    private LinearLayout recordLayout;
    private ImageIcon recordInitIcon;
    private ImageIcon recordingIcon;
    private TextView recordTimerText;
    private ImageIcon recordPauseIcon;
    private ScreenRecorder.RecordStateListener recordListener;
    private ScreenShareManager.ShareStateListener shareStateListener;
    private Runnable timerRunnable;
    private Handler timerHandler;

    public TopToolbar(Context context) {
        this(context, null);
    }

    public TopToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates with attachToRoot set to true, so the layout's views become children of this
        // toolbar. The findViewById calls in init rely on that.
        LayoutInflater.from(context).inflate(R.layout.theme6_toolbar_topbar, this, true);

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (continuousClickListener != null) continuousClickListener.onTouchDown();
                }
                // Not consuming the event keeps the toolbar's normal touch handling; only the
                // touch-down is reported.
                return false;
            }
        });
    }

    /**
     * Shared by every toolbar instance and every caller of isDoubleClick. It starts at 0, so the
     * first call returns false.
     */
    private static long lastClickTime;

    // Returns true when called again within one second of the previous call.
    public static boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        boolean isDoub = (timeD < 1000);
        // Updated even when the call counts as a double click. For example, calls at 5000, 5600
        // and 6200 ms return false, true, true, because each later gap is 600 ms.
        lastClickTime = time;
        return isDoub;
    }

    /**
     * Restricted builds and builds with messages disabled always hide the messages icon, whatever
     * visibility is requested.
     */
    private void setMessageVisibility(int visibility) {
        if (DeviceUtils.isRestrictedBuild() || DeviceUtils.isMessagesDisabled()) {
            messagesIcon.setVisibility(View.GONE);
        } else {
            messagesIcon.setVisibility(visibility);
        }
    }

    /**
     * Looks up each toolbar control in the inflated layout and gives it the shared click handler.
     */
    private void bindToolbarViews() {
        penColorIcon1 = (ColorIcon) findViewById(R.id.tbar_colors);
        penColorIcon1.setOnClickListener(clickListener);

        penColorIcon2 = (ColorIcon) findViewById(R.id.tbar_colors2);
        penColorIcon2.setOnClickListener(clickListener);

        penColorIcon3 = (ColorIcon) findViewById(R.id.tbar_colors3);
        penColorIcon3.setOnClickListener(clickListener);

        messagesIcon = (ImageIcon) findViewById(R.id.tbar_messages);
        messagesIcon.setOnClickListener(clickListener);

        screenShareIcon = (ImageIcon) findViewById(R.id.tbar_screenshare);
        screenShareIcon.setOnClickListener(clickListener);

        interactiveIcon = (ImageIcon) findViewById(R.id.tbar_interactive);
        interactiveIcon.setOnClickListener(clickListener);

        zoomInIcon = (ImageIcon) findViewById(R.id.tbar_zoomin);
        zoomInIcon.setOnClickListener(clickListener);

        helpIcon = (ImageIcon) findViewById(R.id.tbar_help);
        helpIcon.setOnClickListener(clickListener);

        resetIcon = (ImageIcon) findViewById(R.id.tbar_reset);
        resetIcon.setOnClickListener(clickListener);

        undoIcon = (ImageIcon) findViewById(R.id.tbar_undo);
        undoIcon.setOnClickListener(clickListener);

        redoIcon = (ImageIcon) findViewById(R.id.tbar_redo);
        redoIcon.setOnClickListener(clickListener);

        prePageIcon = (ImageIcon) findViewById(R.id.tbar_prepage);
        prePageIcon.setOnClickListener(clickListener);

        nextPageIcon = (ImageIcon) findViewById(R.id.tbar_nextpage);
        nextPageIcon.setOnClickListener(clickListener);

        curPageText = (TextView) findViewById(R.id.tbar_curPageNum);
        curPageText.setOnClickListener(clickListener);

        totalPageText = (TextView) findViewById(R.id.tbar_totalPage);
        totalPageText.setOnClickListener(clickListener);

        pageInfoLayout = (LinearLayout) findViewById(R.id.tbar_pageinfo);
        pageInfoLayout.setOnClickListener(clickListener);

        writingBoardIcon = (ImageIcon) findViewById(R.id.tbar_writingboard);
        writingBoardIcon.setOnClickListener(clickListener);

        // A share-screen launch while a share is already running shows the share icon with the
        // screenshare_off drawable, the same state that onStart sets.
        if (launchMode == FullscreenManager.LaunchMode.SHARESCREEN && ScreenShareManager.getInstance().isSharing()) {
            screenShareIcon.setVisibility(View.VISIBLE);
            screenShareIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.screenshare_off));
        }

        // Still subject to the build checks in setMessageVisibility.
        setMessageVisibility(View.VISIBLE);
    }

    /**
     * Each call replaces this toolbar's listener on the recorder and its listener on the share
     * manager.
     */
    private void bindRecordViews() {
        // The removal uses the previous listener objects, so it has to run before they are
        // replaced below.
        ScreenRecorder.getInstance().removeStateListener(recordListener);
        ScreenShareManager.getInstance().removeListener(shareStateListener);

        recordInitIcon = (ImageIcon) findViewById(R.id.record_init);
        recordInitIcon.setOnClickListener(clickListener);

        recordLayout = (LinearLayout) findViewById(R.id.record);
        recordLayout.setOnClickListener(clickListener);

        // The recording indicator and the timer text get no click handler; only the pause icon and
        // the record layout react to taps.
        recordingIcon = (ImageIcon) findViewById(R.id.record_recording);

        recordPauseIcon = (ImageIcon) findViewById(R.id.record_pause);
        recordPauseIcon.setOnClickListener(clickListener);

        recordTimerText = (TextView) findViewById(R.id.record_timer);

        recordListener = new ScreenRecorder.RecordStateListener() {
            @Override
            public void onStop() {
                showRecordStopped();
            }

            @Override
            public void onPause() {
                // A pause resets the tick count and shows the paused drawable on the pause icon.
                timerTicks = 0;
                recordPauseIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.record_paused));
            }

            @Override
            public void onRecording() {
                // Resetting to 0 gives the new worker's first message tick 0. That first message
                // then hides the indicator that showRecordingUi has just made visible.
                timerTicks = 0;
                showRecordingUi();
                recordPauseIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.record_pause));
                // Starts a new worker on each onRecording. The worker exits once the recorder
                // leaves RECORDING or a newer worker has replaced it.
                timerThread = new Thread(timerRunnable);
                timerThread.start();
            }
        };

        ScreenRecorder.getInstance().addStateListener(recordListener);

        shareStateListener = new ScreenShareManager.ShareStateListener() {

            @Override
            public void onStart() {
                // When sharing starts, the share icon switches to screenshare_off and the
                // interactive icon shows. Zoom-in shows only while the recorder is not running.
                screenShareIcon.setVisibility(VISIBLE);
                screenShareIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.screenshare_off));
                interactiveIcon.setVisibility(VISIBLE);
                zoomInIcon.setVisibility(ScreenRecorder.getInstance().isRunning() ? GONE : VISIBLE);
            }

            @Override
            public void onStop() {
                // When sharing stops, share-screen launches keep the controls and show the
                // screenshare_on drawable; other launches hide all three.
                if (launchMode == FullscreenManager.LaunchMode.SHARESCREEN) {
                    screenShareIcon.setVisibility(VISIBLE);
                    screenShareIcon.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.screenshare_on));
                    interactiveIcon.setVisibility(VISIBLE);
                    zoomInIcon.setVisibility(ScreenRecorder.getInstance().isRunning() ? GONE : VISIBLE);
                } else {
                    screenShareIcon.setVisibility(GONE);
                    interactiveIcon.setVisibility(GONE);
                    zoomInIcon.setVisibility(GONE);
                }
            }
        };
        ScreenShareManager.getInstance().addListener(shareStateListener);

        // Posts the elapsed recording time every 100 ms while recording.
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                Message message;
                Bundle b;
                // Both checks run once per iteration, so a replaced or stopped worker exits after
                // its current sleep.
                while (Thread.currentThread() == timerThread
                        && ScreenRecorder.getInstance().getState() == ScreenRecorder.RecordState.RECORDING) {
                    message = timerHandler.obtainMessage();
                    b = new Bundle();
                    b.putBoolean("isRunning", true);
                    b.putLong("ticks", timerTicks);
                    // The elapsed time comes from the recorder's duration divided by 1,000,000,
                    // not from the tick count.
                    b.putString("timer", StringUtils.formatDuration(ScreenRecorder.getInstance().getDuration() / 1000000L));
                    message.setData(b);
                    timerHandler.sendMessage(message);
                    // The tick count drives only the blink in handleMessage.
                    timerTicks++;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // On exit the worker posts one isRunning=false message, which leaves the indicator
                // visible.
                message = timerHandler.obtainMessage();
                b = new Bundle();
                b.putBoolean("isRunning", false);
                message.setData(b);
                timerHandler.sendMessage(message);
            }
        };

        // Created without a Looper argument, so it binds to the thread running bindRecordViews,
        // and every view update below happens on that thread.
        timerHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                Bundle bundle = message.getData();
                boolean isRunning = bundle.getBoolean("isRunning");
                String timerStr = bundle.getString("timer");

                // Ignores messages while either view is unbound.
                if (recordingIcon == null || recordTimerText == null) return false;

                if (isRunning) {
                    // Blink the recording indicator every fifth tick.
                    if (bundle.getLong("ticks") % 5 == 0) {
                        // With 100 ms ticks, visibility flips at ticks 0, 5, 10 and so on, which
                        // is every 500 ms.
                        if (recordingIcon.getVisibility() == VISIBLE) {
                            recordingIcon.setVisibility(INVISIBLE);
                        } else {
                            recordingIcon.setVisibility(VISIBLE);
                        }
                    }

                    recordTimerText.setText(timerStr);
                } else {
                    recordingIcon.setVisibility(VISIBLE);
                }

                // Returning false also lets the Handler's own handleMessage run.
                return false;
            }
        });
    }

    /**
     * The interactive button's handler calls this only after checking for a logged-in user, whose
     * id is read here. Outside restricted builds, a user with no stored class rows is sent to
     * InteractTeachActivity instead. Everyone else gets the interactive toolbar.
     */
    final void onInteractiveClick() {
        if (!DeviceUtils.isRestrictedBuild()) {
            LoginUserBean userBean = BaseApplication.getLoginUserBean();
            List<TeachUserClazz> teachUserClazzes = TeachUserClazzDaoHelper.getInstance().queryByUser(userBean.getUserid());
            if (teachUserClazzes == null || teachUserClazzes.size() == 0) {
                Intent intent = new Intent(activityRef.get(), InteractTeachActivity.class);
                activityRef.get().startActivity(intent);
                return;
            }
        }
        showInteractiveToolbar();
    }

    /**
     * Restores the idle icon set: the record button returns, pause and the record layout go, and
     * reset shows. Share-screen launches show the share controls, with the drawable chosen by
     * whether a share is running, and hide help. Other launches do the opposite.
     */
    private void showRecordStopped() {
        recordInitIcon.setVisibility(VISIBLE);
        recordLayout.setVisibility(GONE);
        recordPauseIcon.setVisibility(GONE);
        resetIcon.setVisibility(VISIBLE);

        if (launchMode == FullscreenManager.LaunchMode.SHARESCREEN) {
            screenShareIcon.setVisibility(VISIBLE);
            interactiveIcon.setVisibility(VISIBLE);
            zoomInIcon.setVisibility(VISIBLE);
            screenShareIcon.setBackgroundId(BaseApplication.resources().getDrawable(ScreenShareManager.getInstance().isSharing() ? R.drawable.screenshare_off : R.drawable.screenshare_on));
            helpIcon.setVisibility(GONE);
        } else {
            screenShareIcon.setVisibility(GONE);
            interactiveIcon.setVisibility(GONE);
            zoomInIcon.setVisibility(GONE);
            helpIcon.setVisibility(VISIBLE);
        }
        setMessageVisibility(View.VISIBLE);
    }

    /**
     * The recording icon set: the indicator, timer and pause show, and reset, help, messages and
     * zoom-in hide. Only share-screen launches keep the share and interactive icons.
     */
    private void showRecordingUi() {
        recordInitIcon.setVisibility(GONE);
        recordingIcon.setVisibility(VISIBLE);
        recordTimerText.setVisibility(VISIBLE);
        recordLayout.setVisibility(VISIBLE);
        recordPauseIcon.setVisibility(VISIBLE);
        resetIcon.setVisibility(GONE);
        helpIcon.setVisibility(GONE);
        setMessageVisibility(View.GONE);
        zoomInIcon.setVisibility(GONE);

        if (launchMode == FullscreenManager.LaunchMode.SHARESCREEN) {
            screenShareIcon.setVisibility(VISIBLE);
            interactiveIcon.setVisibility(VISIBLE);
            screenShareIcon.setBackgroundId(BaseApplication.resources().getDrawable(ScreenShareManager.getInstance().isSharing() ? R.drawable.screenshare_off : R.drawable.screenshare_on));
        } else {
            screenShareIcon.setVisibility(GONE);
            interactiveIcon.setVisibility(GONE);
        }
    }

    /**
     * Passes the interactive icon's on-screen x position together with WRAP_CONTENT. Does nothing
     * when there is no UI listener.
     */
    private void showInteractiveToolbar() {
        if (uiListener != null) {
            int[] location = new int[2];
            interactiveIcon.getLocationOnScreen(location);
            uiListener.showInteractiveToolbar(location[0], LayoutParams.WRAP_CONTENT);
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Toggles share, interactive and zoom-in together. The recording and share callbacks may later
     * set zoom-in apart from the other two.
     */
    public void setShareControlsVisible(boolean visible) {
        screenShareIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        interactiveIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        zoomInIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Must run after inflation and before any show or refresh call. setLaunchModel calls it;
     * calling both binds twice, and bindRecordViews removes its earlier listeners each time.
     */
    public void init() {
        bindToolbarViews();
        bindRecordViews();
    }

    /**
     * The listeners exist only once init() has run; they leave the recorder and the share manager
     * while the toolbar is out of its window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Before init there are no listeners to register.
        if (recordListener == null) return;
        ScreenRecorder.getInstance().addStateListener(recordListener);
        ScreenShareManager.getInstance().addListener(shareStateListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Runs before super.onDetachedFromWindow, so neither listener stays registered while the
        // toolbar is detached.
        ScreenRecorder.getInstance().removeStateListener(recordListener);
        ScreenShareManager.getInstance().removeListener(shareStateListener);
        super.onDetachedFromWindow();
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // Re-syncs the pen slots with the drawing core each time the toolbar is shown.
        refreshPenColors();
    }

    public void refreshPenColors() {
        // The array needs at least three colours, one per slot.
        int[] colors = Wkb.getPenColor3();
        penColorIcon1.setColor(colors[0]);
        penColorIcon2.setColor(colors[1]);
        penColorIcon3.setColor(colors[2]);

        penColorIcon1.setChecked(false);
        penColorIcon2.setChecked(false);
        penColorIcon3.setChecked(false);
        // The core's index is matched to a slot by its string tag. For example, index 1 finds the
        // icon tagged "1", which is checked and given the core's current pen colour in place of
        // its palette colour.
        int index = Wkb.getPenColorIndex();
        ((ColorIcon) findViewWithTag("" + index)).setChecked(true);
        ((ColorIcon) findViewWithTag("" + index)).setColor(Wkb.getPenColor());
    }

    public void refreshPageNumber() {
        // The core index is zero-based and the display is one-based, so index 0 shows as 1.
        int curPageNum = Wkb.getPageIndex() + 1;
        int totalPage = Wkb.getTotalPages();
        curPageText.setText("" + curPageNum);
        totalPageText.setText("" + totalPage);
    }

    /**
     * An actionIndex of -1 means there is nothing to undo. Redo is disabled when actionIndex is
     * the last action (size - 1) and enabled when it is below that, so with 4 actions index 3
     * disables redo and index 1 enables it. Any larger index leaves redo unchanged.
     */
    public void refreshUndoRedo() {
        int actionIndex = Wkb.getActionIndex();
        long curActionSize = Wkb.getCurActionSize();

        if (actionIndex == -1) {
            undoIcon.setDisabled(true);
        } else {
            undoIcon.setDisabled(false);
        }

        if (actionIndex == curActionSize - 1) {
            redoIcon.setDisabled(true);
        }

        if (actionIndex < curActionSize - 1) {
            redoIcon.setDisabled(false);
        }
    }

    public ImageIcon getWritingBordIcon() {
        return writingBoardIcon;
    }

    /**
     * Null-checked so it can run before init. VISIBLE shows the notice, and any other value clears
     * it.
     */
    public void setDotVisible(int dotVisible) {
        if (messagesIcon != null) {
            messagesIcon.showUploadNotice(dotVisible == VISIBLE ? 1 : 0);
        }
    }

    /**
     * Stores the mode before init, because bindToolbarViews and the record callbacks read it. It
     * then applies the per-mode visibility of help, messages and the share controls.
     */
    public void setLaunchModel(FullscreenManager.LaunchMode launchMode) {
        this.launchMode = launchMode;
        init();
        if (this.launchMode == FullscreenManager.LaunchMode.SHARESCREEN) {
            helpIcon.setVisibility(GONE);
            setShareControlsVisible(true);
        } else {
            helpIcon.setVisibility(View.VISIBLE);
            setMessageVisibility(View.VISIBLE);
            setShareControlsVisible(false);
        }
    }

    public void setOnContinuousClickListener(OnContinuousClickListener listener) {
        this.continuousClickListener = listener;
    }

    /**
     * Clicks and launches fetch the activity from this reference when they run.
     */
    public void setParams(AppCompatActivity activity) {
        this.activityRef = new WeakReference<AppCompatActivity>(activity);
    }

    public void setUIListener(PageViewCallback listener) {
        this.uiListener = listener;
    }

}
