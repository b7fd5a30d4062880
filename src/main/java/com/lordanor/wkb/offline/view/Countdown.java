/*
 * Countdown timer view: the user sets minutes and seconds on two wheels, and Start launches a
 * java.util.Timer that subtracts 300 ms per tick on its own thread and posts the remaining time to
 * a Handler. The Handler redraws mm:ss, turns the digits red in the last seconds, starts a
 * countdown sound near the end and resets the view when time runs out. A three-state machine of
 * STOPPED, RUNNING and PAUSING drives the two buttons. Pausing leaves the timer scheduled but
 * skips its decrements, and reset is accepted only while paused. Audio goes through Wkb's MP3
 * player unless the sound type is 1.
 */
package com.lordanor.wkb.offline.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.SoundPlayer;
import com.weigan.loopview.LoopView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.calritix.mp3player.UIMP3Player;
import net.calritix.mp3player.Mp3Player;

import wkb.core2.export.Wkb;

public class Countdown extends BaseView {

    /**
     * Tick period in milliseconds; it is also the amount subtracted per tick and the padding added
     * to the starting time.
     */
    private static final int TIME_STEP = 300;

    private enum State {
        RUNNING, STOPPED, PAUSING
    }

    private TextView txtStart, txtReset;
    private TextView txtTimerMin, txtTimerSec, txtTimerDop;
    private LinearLayout mSetting, mTimer;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Remaining milliseconds, written by both the timer thread and the UI code, hence volatile.
     */
    private volatile long totaltime;
    /**
     * Starts as PAUSING so that the constructor's changeState(STOPPED) passes its PAUSING guard
     * and builds the stopped layout.
     */
    private volatile State timerState = State.PAUSING;

    private Settings settings;

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Null means no transition; only the start and reset ids set a state.
            State state = null;
            switch (v.getId()) {
                case R.id.countdown_start_text:
                    switch (timerState) {
                        case RUNNING:
                            // Pauses audio straight away; changeState(PAUSING) below updates the
                            // labels and pauses it again.
                            pause();
                            state = State.PAUSING;
                            break;
                        case PAUSING:
                            // Resumes the countdown sound only inside its final 4000 ms window;
                            // the existing timer resumes decrementing once changeState sets
                            // RUNNING.
                            if (canCountDown(totaltime)) {
                                replay();
                            }
                            state = State.RUNNING;
                            break;
                        case STOPPED:
                            // Converts the wheel selection from seconds to milliseconds, e.g.
                            // 01:00 gives 60000.
                            totaltime = settings.getTime() * 1000;
                            if (totaltime == 0) {
                                BaseApplication.showToast(getContext().getString(R.string.please_set_count_down_time));
                                return;
                            }
                            // The padding offsets the undelayed first tick. For example, 60300 is
                            // first shown as 60000 (01:00), later as 1500 (00:01), and it resets
                            // at 1200.
                            totaltime += TIME_STEP;
                            // A one-second setting gives 1300, which falls into the end branch,
                            // but both changeState calls are rejected while STOPPED, so the timer
                            // still starts.
                            showTotaltime(totaltime);
                            state = State.RUNNING;
                            break;
                        default:
                            return;
                    }
                    break;
                case R.id.countdown_reset_text:
                    // Takes effect only while paused, since changeState(STOPPED) requires PAUSING.
                    state = State.STOPPED;
                    break;
            }

            if (state == null) {
                return;
            }
            changeState(state);
        }
    };

    /**
     * Timers schedule用
     */
    private Handler timerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Uses the value carried by the message, so each update reflects the tick that sent
            // it.
            final long totaltime = msg.getData().getLong("totaltime");
            playCountDownAudio(totaltime);
            showTotaltime(totaltime);
            return false;
        }
    });

    private void playCountDownAudio(long totaltime) {
        // play() starts the file only when the player is STOPPED, so calling it every 300 ms
        // during the final window does not restart it.
        if (canCountDown(totaltime)) play();
    }

    private boolean canCountDown(long totaltime) {
        // Final 4000 ms window, e.g. 3900, which shows as 00:03, qualifies.
        return totaltime <= 4000;
    }

    public Countdown(Context context) {
        this(context, null);
    }

    public Countdown(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.countdown_view, this, true);
        ringUtils = new SoundPlayer();
        // Settings looks up the wheels and preset buttons, so it must be built after the layout is
        // inflated.
        settings = new Settings();

        txtTimerMin = (TextView) findViewById(R.id.timer_min);
        txtTimerSec = (TextView) findViewById(R.id.timer_sec);
        txtTimerDop = (TextView) findViewById(R.id.timer_dop);

        mSetting = (LinearLayout) findViewById(R.id.countdown_setting);
        mTimer = (LinearLayout) findViewById(R.id.countdown_timer);
        txtStart = (TextView) findViewById(R.id.countdown_start_text);
        txtStart.setOnClickListener(onClickListener);

        txtReset = (TextView) findViewById(R.id.countdown_reset_text);
        txtReset.setOnClickListener(onClickListener);
        // Because timerState starts as PAUSING, the full stop path runs here: stop() does nothing
        // as no timer exists yet, the setting panel is shown and the state becomes STOPPED.
        changeState(State.STOPPED);
    }

    /**
     * Applies a transition only from its allowed source: STOPPED from PAUSING, PAUSING from
     * RUNNING, and RUNNING from STOPPED or PAUSING; any other request returns silently.
     */
    private void changeState(State state) {
        switch (state) {
            case STOPPED:
                if (timerState != State.PAUSING) {
                    return;
                }
                stop();
                txtReset.setTextColor(BaseApplication.resources().getColor(R.color.theme2_grey));
                txtStart.setText(R.string.start);
                mTimer.setVisibility(GONE);
                mSetting.setVisibility(VISIBLE);
                timerState = State.STOPPED;
                break;
            case PAUSING:
                if (timerState != State.RUNNING) {
                    return;
                }
                txtReset.setTextColor(BaseApplication.resources().getColor(R.color.theme2_green));
                txtStart.setText(R.string.start);
                timerState = State.PAUSING;
                // This pauses only the audio; the timer keeps firing, but its task skips the
                // decrement while the state is not RUNNING.
                pause();
                return;
            case RUNNING:
                if (timerState == State.RUNNING) {
                    return;
                }
                // A new timer is started only from STOPPED; resuming from PAUSING reuses the timer
                // that is still scheduled.
                if (timerState == State.STOPPED) {
                    // Set before start() so that the first run, which is scheduled with no delay,
                    // already sees RUNNING and decrements.
                    timerState = State.RUNNING;
                    start();
                }
                mTimer.setVisibility(VISIBLE);
                mSetting.setVisibility(GONE);
                txtReset.setTextColor(BaseApplication.resources().getColor(R.color.theme2_grey));
                txtStart.setText(R.string.pause);
                timerState = State.RUNNING;
                break;
            default:
                return;
        }
    }

    private void changeTextColor(int color) {
        txtTimerDop.setTextColor(color);
        txtTimerMin.setTextColor(color);
        txtTimerSec.setTextColor(color);
    }

    /**
     * 设置timerTv显示
     */
    private void showTotaltime(long totaltime) {
        // End condition is a remaining time at or below 1300 ms but above -301. Both calls are
        // needed because STOPPED is accepted only from PAUSING: from RUNNING this pauses first,
        // then stops and resets.
        if (totaltime <= (TIME_STEP + 1000) && totaltime > -301) {
            changeState(State.PAUSING);
            changeState(State.STOPPED);
        } else {
            String[] texts = formatTime(totaltime);

            txtTimerMin.setText(texts[0]);
            txtTimerSec.setText(texts[1]);

            // 改变文字颜色变为红色
            if (totaltime <= (10 * 1000 + 1000)) {
                int color = ContextCompat.getColor(getContext(), R.color.red);
                changeTextColor(color);
            }
        }
    }

    /**
     * Truncates to whole seconds and zero-pads each part. For example, 61500 gives m=1 and s=1, so
     * it returns {"01","01"}; below 60000 the minutes stay 0.
     */
    private String[] formatTime(long ms) {
        String[] texts = new String[2];
        int s = 0, m = 0;
        if (ms < 60 * 1000) {
            s = (int) (ms / 1000);
        } else {
            m = (int) (ms / (60 * 1000));
            s = (int) ((ms % (60 * 1000)) / 1000);
        }

        if (s < 10) {
            texts[1] = "0" + s;
        } else {
            texts[1] = String.valueOf(s);
        }

        if (m < 10) {
            texts[0] = "0" + m;
        } else {
            texts[0] = String.valueOf(m);
        }

        return texts;
    }

    /**
     * 暂停
     */
    private void pause() {
        if (AppContext.getSoundType() == 1) {
            return;
        }
        UIMP3Player mp3Player = getMp3Player();
        if (mp3Player != null && mp3Player.getMp3Player() != null) {
            if (mp3Player.getMp3Player().getState() == Mp3Player.PlayerState.PLAYING) {
                mp3Player.getMp3Player().pause();
            }
        }
    }

    /**
     * 播放
     */
    private void play() {
        if (AppContext.getSoundType() == 1) {
            return;
        }
        UIMP3Player mp3Player = getMp3Player();
        if (mp3Player != null && mp3Player.getMp3Player() != null) {
            if (mp3Player.getMp3Player().getState() == Mp3Player.PlayerState.STOPPED) {
                mp3Player.play(AppConfig.downloadDir + "countdown.mp3");
            }
        }
    }

    /**
     * 继续播放
     */
    private void replay() {
        if (AppContext.getSoundType() == 1) {
            return;
        }
        UIMP3Player mp3Player = getMp3Player();
        if (mp3Player != null && mp3Player.getMp3Player() != null) {
            if (mp3Player.getMp3Player().getState() == Mp3Player.PlayerState.PAUSING) {
                mp3Player.getMp3Player().play();
            }
        }
    }

    private UIMP3Player getMp3Player() {
        return Wkb.getUIMP3Player();
    }

    /**
     * 开始countdown
     */
    private void start() {
        // A fresh Timer with its own thread is created for each start from STOPPED; stop() and
        // close() cancel it.
        timer = new java.util.Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // While paused, the task still runs every 300 ms but leaves totaltime untouched
                // and posts nothing.
                if (timerState == State.RUNNING) {
                    totaltime -= TIME_STEP;

                    //发通知给主线程，来使其设置计时的TextView
                    Message msg = timerHandler.obtainMessage();
                    Bundle data = msg.getData();
                    data.putLong("totaltime", totaltime);
                    msg.setData(data);
                    timerHandler.sendMessage(msg);
                }
            }
        };
        //delay为0，period为每次间隔多长时间再执行
        timer.schedule(timerTask, 0, TIME_STEP);
    }

    /**
     * 停止计时，重置显示并停止播放
     */
    private void stop() {
        // With no timer, as on the constructor's first call, the display reset and the audio stop
        // are both skipped.
        if (timer != null) {
            txtTimerMin.setText("00");
            txtTimerSec.setText("00");

            changeTextColor(ContextCompat.getColor(getContext(), R.color.theme2_darkgrey));

            timer.cancel();
            totaltime = 0;
            timer = null;

            stopPlay();
        }
    }

    /**
     * 停止播放
     */
    private void stopPlay() {
        if (AppContext.getSoundType() == 1) {
            return;
        }
        UIMP3Player mp3Player = getMp3Player();
        if (mp3Player != null && mp3Player.getMp3Player() != null) {
            mp3Player.getMp3Player().stop(true);
        }
    }

    @Override
    public void close() {
        // Unlike stop(), this cancels the timer without resetting the display or stopping
        // playback.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        ringUtils.release();
    }

    private SoundPlayer ringUtils;

    /**
     * Owns the two wheels and three preset buttons, found through the outer view's findViewById.
     */
    class Settings {
        private LoopView min, sec;

        public Settings() {
            initLoopView();
            initButtons();
        }

        private void initButtons() {
            TextView mStep30 = (TextView) findViewById(R.id.countdown_setting_30);
            // Inside Settings this name resolves to Settings' own listener, which shadows the
            // outer one; field initializers run before the constructor body, so it is already set
            // here.
            mStep30.setOnClickListener(onClickListener);

            TextView mStep60 = (TextView) findViewById(R.id.countdown_setting_60);
            mStep60.setOnClickListener(onClickListener);

            TextView mStep300 = (TextView) findViewById(R.id.countdown_setting_300);
            mStep300.setOnClickListener(onClickListener);
        }

        private void initLoopView() {
            List<String> data = new ArrayList<>();
            // Items run from "00" to "59", so each index equals its value, letting the presets set
            // positions directly and getTime parse the text.
            for (int i = 0; i < 60; i++) {
                data.add(i >= 10 ? String.valueOf(i) : "0" + i);
            }

            min = (LoopView) findViewById(R.id.countdown_setting_min);
            min.setTextSize(30);
            min.setDividerColor(Color.TRANSPARENT);
            min.setItems(data);
            min.setNotLoop();
            min.setItemsVisibleCount(5);
            // The default selection is 01:00, minute index 1 and second index 0.
            min.setCurrentPosition(1);

            sec = (LoopView) findViewById(R.id.countdown_setting_sec);
            sec.setTextSize(30);
            sec.setDividerColor(Color.TRANSPARENT);
            sec.setItems(data);
            sec.setNotLoop();
            sec.setItemsVisibleCount(5);
            sec.setCurrentPosition(0);
        }

        public int getTime() {
            int m = Integer.parseInt(min.getSelectedItem().string);
            int s = Integer.parseInt(sec.getSelectedItem().string);
            // For example, minute "02" and second "30" give 150 seconds.
            return m * 60 + s;
        }

        private OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Presets only move the wheels: 30 selects 00:30, 60 selects 01:00 and 300 selects
                // 05:00; a running countdown is unaffected.
                switch (v.getId()) {
                    case R.id.countdown_setting_30:
                        min.setCurrentPosition(0);
                        sec.setCurrentPosition(30);
                        break;
                    case R.id.countdown_setting_60:
                        min.setCurrentPosition(1);
                        sec.setCurrentPosition(0);
                        break;
                    case R.id.countdown_setting_300:
                        min.setCurrentPosition(5);
                        sec.setCurrentPosition(0);
                        break;
                    default:
                        break;
                }
            }
        };
    }
}
