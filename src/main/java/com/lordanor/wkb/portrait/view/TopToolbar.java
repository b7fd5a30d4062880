/*
 * Builds the whiteboard's top toolbar: three pen-color swatches, undo/redo, page navigation, a
 * project-menu button and screen-recording controls, all routed through one shared click listener.
 * The owner calls setParams once with the host activity, since the record, page-info and
 * project-menu clicks read it, and calls the refresh methods whenever pen, page or history state
 * changes. ScreenRecorder state callbacks swap the record views between idle and recording. While
 * recording, a background thread posts a message every 100 ms to a Handler, which updates the
 * timer text and blinks the recording dot.
 */
package com.lordanor.wkb.portrait.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.portrait.ToolbarUiListener;
import com.lordanor.wkb.portrait.colors.PopupManager;
import com.lordanor.wkb.ui6.edit.ProjectManager;
import com.lordanor.wkb.ui6.edit.ScreenRecorder;
import com.lordanor.wkb.util.LoginManager;
import com.lordanor.wkb.util.PermissionHelper;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.util.VipDialogs;
import com.lordanor.wkb.view.ColorIcon;
import com.lordanor.wkb.view.ImageIcon;

import app.math.StringUtils;

import java.lang.ref.WeakReference;

import wkb.core2.export.Wkb;

/**
 * Field initializers, including clickListener, run right after super(context, attrs) and before
 * the constructor body, so the listener is already set when the init methods attach it.
 */
public class TopToolbar extends LinearLayout {

    private ColorIcon colorIcon1;
    private ColorIcon colorIcon2;
    private ColorIcon colorIcon3;
    private ImageIcon toolbarResetIcon;
    private ImageIcon undoIcon;
    private ImageIcon redoIcon;
    private ImageIcon prePageIcon;
    private ImageIcon nextPageIcon;
    private TextView curPageText;
    private TextView totalPageText;

    private LinearLayout pageInfoLayout;

    private ImageIcon recordInitButton;
    private LinearLayout recordLayout;
    private ImageIcon recordingIcon;
    private ImageIcon pauseButton;
    private TextView timerText;


    /**
     * Looked up with the same id as toolbarResetIcon, so both fields refer to one view; the click
     * handler reads its disabled state through this field.
     */
    private ImageIcon resetIcon;

    private Runnable timerRunnable;
    private Handler timerHandler;
    /**
     * Written by the timer thread and reset on the thread that delivers recorder callbacks, hence
     * volatile; it counts 100 ms ticks since the last entry into recording or pause.
     */
    private volatile long elapsedTicks;
    /**
     * Identifies the one live timer thread: a running loop compares itself to this field on every
     * pass, so assigning a new thread makes any older one exit.
     */
    private volatile Thread timerThread;

    /**
     * Held weakly so the toolbar does not keep the activity alive; stays null until setParams is
     * called.
     */
    private WeakReference<AppCompatActivity> activityRef;

    private ScreenRecorder.RecordStateListener recordListener;

    public TopToolbar(Context context) {
        this(context, null);
    }

    public TopToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this view with attachToRoot true lets the findViewById calls below resolve
        // the inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_wb_toptoolbar, this, true);

        initToolbarViews();
        initRecordViews();
    }


    private void initToolbarViews() {
        colorIcon1 = findViewById(R.id.tbar_colors);
        colorIcon1.setOnClickListener(clickListener);
        colorIcon2 = findViewById(R.id.tbar_colors2);
        colorIcon2.setOnClickListener(clickListener);
        colorIcon3 = findViewById(R.id.tbar_colors3);
        colorIcon3.setOnClickListener(clickListener);

        toolbarResetIcon = findViewById(R.id.tbar_reset);
        toolbarResetIcon.setOnClickListener(clickListener);
        undoIcon = findViewById(R.id.tbar_undo);
        undoIcon.setOnClickListener(clickListener);
        redoIcon = findViewById(R.id.tbar_redo);
        redoIcon.setOnClickListener(clickListener);

        prePageIcon = findViewById(R.id.tbar_prepage);
        prePageIcon.setOnClickListener(clickListener);
        nextPageIcon = findViewById(R.id.tbar_nextpage);
        nextPageIcon.setOnClickListener(clickListener);
        curPageText = findViewById(R.id.tbar_curPageNum);
        curPageText.setOnClickListener(clickListener);
        totalPageText = findViewById(R.id.tbar_totalPage);
        totalPageText.setOnClickListener(clickListener);
        pageInfoLayout = findViewById(R.id.tbar_pageinfo);
        pageInfoLayout.setOnClickListener(clickListener);

        resetIcon = findViewById(R.id.tbar_reset);
        resetIcon.setOnClickListener(clickListener);

    }

    private void initRecordViews() {
        recordInitButton = findViewById(R.id.record_init);
        recordInitButton.setOnClickListener(clickListener);

        recordLayout = findViewById(R.id.record);
        recordLayout.setOnClickListener(clickListener);
        recordingIcon = findViewById(R.id.record_recording);

        pauseButton = findViewById(R.id.record_pause);
        pauseButton.setOnClickListener(clickListener);

        timerText = findViewById(R.id.record_timer);

        recordListener = new ScreenRecorder.RecordStateListener() {
            @Override
            public void onRecording() {
                // Restarting the tick count at 0 makes the first message of each recording run
                // toggle the indicator at once, since 0 % 5 == 0.
                elapsedTicks = 0;
                showRecordingViews();
                pauseButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.record_pause));
                // Each entry into recording starts a new timer thread. That thread ends once
                // getState() is no longer RECORDING or a newer timer thread has replaced it.
                timerThread = new Thread(timerRunnable);
                timerThread.start();
            }

            @Override
            public void onPause() {
                // Pausing changes the recorder state away from RECORDING, so the running timer
                // loop exits and sends its final not-running message, which leaves the indicator
                // visible.
                elapsedTicks = 0;
                pauseButton.setBackgroundId(BaseApplication.resources().getDrawable(R.drawable.record_paused));
            }

            @Override
            public void onStop() {
                showIdleRecordViews();
            }
        };

        // Dropped again when the toolbar leaves its window, and registered anew when it returns.
        ScreenRecorder.getInstance().addStateListener(this, recordListener);

        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // Each message this thread sends gets its own Bundle.
                while (Thread.currentThread() == timerThread
                        && ScreenRecorder.getInstance().getState() == ScreenRecorder.RecordState.RECORDING) {
                    // Runs on the timer thread, but the Handler was built on the constructing
                    // thread, so every view change happens when the message is handled there.
                    Message msg = timerHandler.obtainMessage();
                    Bundle data = new Bundle();
                    data.putBoolean("isRunning", true);
                    // The timer text is formatted from the recorder's own duration rather than
                    // from elapsedTicks, so it stays correct across the pause and resume cycles
                    // that reset the tick count.
                    data.putString("timer", StringUtils.formatDuration(ScreenRecorder.getInstance().getDuration() / 1000000));
                    // The tick goes with the message, so the blink test sees the tick it was sent at.
                    data.putLong("ticks", elapsedTicks);
                    msg.setData(data);
                    // sendMessage hands this message's Bundle to the Handler's thread, so reusing
                    // one Bundle across iterations would let later ticks overwrite data that has
                    // not been read yet.
                    timerHandler.sendMessage(msg);
                    elapsedTicks++;
                    try {
                        // One tick every 100 ms; with the blink test on every fifth tick, the
                        // indicator flips about every 500 ms, one full on-off cycle per second.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt only cuts this sleep short; the loop condition alone
                        // decides whether the thread keeps running.
                        e.printStackTrace();
                    }
                }
                // Sent once after the loop ends, whether through stop, pause or a newer thread, so
                // the handler can restore the recording dot to visible.
                Message msg = timerHandler.obtainMessage();
                Bundle data = new Bundle();
                data.putBoolean("isRunning", false);
                msg.setData(data);
                timerHandler.sendMessage(msg);
            }
        };
        // Handler(Callback) binds to the Looper of the thread that runs this constructor, normally
        // the main thread for a view.
        timerHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Bundle data = msg.getData();
                boolean running = data.getBoolean("isRunning");
                String timer = data.getString("timer");
                if (recordingIcon != null && timerText != null) {
                    if (running) {
                        // Blink the recording indicator every fifth tick
                        if (data.getLong("ticks") % 5 == 0) {
                            if (recordingIcon.getVisibility() == View.VISIBLE) {
                                recordingIcon.setVisibility(View.INVISIBLE);
                            } else {
                                recordingIcon.setVisibility(View.VISIBLE);
                            }
                        }
                        timerText.setText(timer);
                    } else {
                        recordingIcon.setVisibility(View.VISIBLE);
                    }
                }
                // Returning false lets the Handler's own handleMessage run after this callback;
                // the base Handler does nothing there.
                return false;
            }
        });
    }


    private void showIdleRecordViews() {
        recordInitButton.setVisibility(View.VISIBLE);
        recordLayout.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);
        toolbarResetIcon.setVisibility(View.VISIBLE);
    }

    private void showRecordingViews() {
        recordInitButton.setVisibility(View.GONE);

        recordingIcon.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.VISIBLE);

        recordLayout.setVisibility(View.VISIBLE);
        pauseButton.setVisibility(View.VISIBLE);
        toolbarResetIcon.setVisibility(View.GONE);
    }


    /**
     * Expects getPenColor3() to return at least three colors, one per swatch by position. Every
     * swatch is unchecked first, so exactly one ends up checked, and that swatch shows the live
     * pen color instead of its stored one.
     */
    public void refreshPenColors() {
        int[] penColors = Wkb.getPenColor3();
        colorIcon1.setColor(penColors[0]);
        colorIcon2.setColor(penColors[1]);
        colorIcon3.setColor(penColors[2]);

        colorIcon1.setChecked(false);
        colorIcon2.setChecked(false);
        colorIcon3.setChecked(false);

        int colorIndex = Wkb.getPenColorIndex();
        // One swatch's tag must equal the index as a string (for example, index 2 needs tag "2").
        // Otherwise checkedIcon is null and the next line throws.
        ColorIcon checkedIcon = findViewWithTag(colorIndex + "");
        checkedIcon.setChecked(true);
        checkedIcon.setColor(Wkb.getPenColor());
    }

    /**
     * The core page index starts at 0, so index 0 is shown as page 1; with 3 pages on the last
     * page the texts read "3" and "3".
     */
    public void refreshPageNumbers() {
        int curPageNum = Wkb.getPageIndex() + 1;
        int totalPage = Wkb.getTotalPages();
        curPageText.setText(curPageNum + "");
        totalPageText.setText(totalPage + "");
    }

    /**
     * An action index of -1 means no action has been applied yet, so undo is disabled. With 5
     * actions, index 4 disables redo and index 2 enables it. An index above size - 1 leaves redo
     * as it was.
     */
    public void refreshUndoRedoState() {
        int preCount = Wkb.getActionIndex();
        long maxCount = Wkb.getCurActionSize();
        if (preCount == -1) {
            undoIcon.setDisabled(true);
        } else {
            undoIcon.setDisabled(false);
        }

        if (preCount == maxCount - 1) {
            redoIcon.setDisabled(true);
        }

        if (preCount < maxCount - 1) {
            redoIcon.setDisabled(false);
        }
    }

    /**
     * Must be called before any click that uses the activity. Screens under 7 inches hide the
     * third swatch, leaving two pen colors.
     */
    public void setParams(AppCompatActivity activity) {
        activityRef = new WeakReference<>(activity);
        double size = ScreenUtils2.getScreenInches(activityRef.get());
        if (size < 7.0) {
            colorIcon3.setVisibility(View.GONE);
        }
    }

    public void setUIListener(ToolbarUiListener uiListener) {

    }


    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every clickable child built in the init methods shares this listener, so each case
            // is keyed by view id.
            switch (v.getId()) {
                case R.id.record_init:
                    // A logged-out user is sent to the login screen. A logged-in user at VIP level
                    // 0 gets the VIP dialog and no recording. Otherwise recording starts only once
                    // the permissions are granted.
                    if (BaseApplication.getLoginUserBean().isLogin()) {
                        if (LoginManager.getVipLevel() == 0) {
                            VipDialogs.showVipDialogWithTitle(activityRef.get(), BaseApplication.resources().getString(R.string.vip_portrait));
                            return;
                        }

                        PermissionHelper.requestPermissions(activityRef.get(), new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onPermissionGranted(int id) {
                                ScreenRecorder.getInstance().checkStorageAndStart();
                            }
                        }, PermissionHelper.permissions);

                    } else {

                        Intent intent = new Intent(BaseApplication.context(), AccountInput.class);
                        activityRef.get().startActivity(intent);
                    }
                    break;
                case R.id.record:
                    // Tapping the recording area stops through the recorder's confirmation dialog;
                    // the onStop callback then restores the idle views.
                    ScreenRecorder.getInstance().stopWithDialog();
                    break;
                case R.id.record_pause:
                    ScreenRecorder.getInstance().togglePause();
                    break;
                case R.id.tbar_prepage:
                    // Only the backward step is guarded here, at page index 0; forward paging is
                    // left to ProjectManager.
                    if (Wkb.getPageIndex() > 0) {
                        ProjectManager.getInstance().prePage();
                    }
                    break;
                case R.id.tbar_nextpage:
                    ProjectManager.getInstance().nextPage();
                    break;
                case R.id.tbar_totalPage:
                case R.id.tbar_curPageNum:
                case R.id.tbar_pageinfo:
                    // The toolbar height is passed along with the activity, so the player can be
                    // placed relative to this bar.
                    ProjectManager.getInstance().openPlayer(activityRef.get(), TopToolbar.this.getHeight());
                    break;
                case R.id.tbar_reset:
                    if (!resetIcon.isDisabled()) {
                        PopupManager.getInstance().showProjectMenu(activityRef.get(), resetIcon);
                    }
                    break;
                case R.id.tbar_undo:
                    Wkb.preStep();
                    break;
                case R.id.tbar_redo:
                    Wkb.nextStep();
                    break;
                // Each swatch case follows one rule. Tapping the already checked swatch opens the
                // color picker for it. Tapping another swatch makes it the only checked one and
                // sets its color as the pen color. Either way the pen color index becomes the
                // swatch's tag parsed as an int, the same tag refreshPenColors looks up, so tags
                // must be numeric strings.
                case R.id.tbar_colors3:
                    if (colorIcon3.isChecked()) {
                        PopupManager.getInstance().showColorPopup(colorIcon3);
                    } else {
                        (colorIcon1).setChecked(false);
                        (colorIcon2).setChecked(false);
                        (colorIcon3).setChecked(true);
                        Wkb.setPenColor(colorIcon3.getValue());
                    }
                    Wkb.setPenColorIndex(Integer.parseInt((String) colorIcon3.getTag()));
                    break;
                case R.id.tbar_colors2:
                    if (colorIcon2.isChecked()) {
                        PopupManager.getInstance().showColorPopup(colorIcon2);
                    } else {
                        (colorIcon1).setChecked(false);
                        (colorIcon2).setChecked(true);
                        (colorIcon3).setChecked(false);
                        Wkb.setPenColor(colorIcon2.getValue());
                    }
                    Wkb.setPenColorIndex(Integer.parseInt((String) colorIcon2.getTag()));
                    break;
                case R.id.tbar_colors:
                    if (colorIcon1.isChecked()) {
                        PopupManager.getInstance().showColorPopup(colorIcon1);
                    } else {
                        (colorIcon1).setChecked(true);
                        (colorIcon2).setChecked(false);
                        (colorIcon3).setChecked(false);
                        Wkb.setPenColor(colorIcon1.getValue());
                    }
                    Wkb.setPenColorIndex(Integer.parseInt((String) colorIcon1.getTag()));
                    break;
            }
        }
    };

}
