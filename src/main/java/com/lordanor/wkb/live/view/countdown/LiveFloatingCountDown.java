/*
 * Floating countdown timer that owns the run state and remaining time and pushes both to two child
 * panels: a large one built first and a mini one built second. A java.util.Timer ticks every 300
 * ms on its own thread, subtracts 300 ms under a lock on this object and posts the new value to a
 * Handler. The Handler updates the digits, turns them red in the last seconds, starts the
 * countdown sound within 4 s of the end, and finishes the run. changeState gates every RUNNING,
 * PAUSING and STOPPED transition, while hide() stops everything whatever the state.
 */
package com.lordanor.wkb.live.view.countdown;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.interaction.ClassroomInteraction;
import com.lordanor.wkb.offline.utils.TimeUtils;
import com.lordanor.wkb.offline.view.base.BaseListFloatingView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.calritix.mp3player.UIMP3Player;
import net.calritix.mp3player.Mp3Player;

import wkb.core2.export.Wkb;

public class LiveFloatingCountDown extends BaseListFloatingView<BaseLiveCountDownView> {

    /**
     * Tick period in milliseconds; it is also the amount subtracted per tick and the head start
     * added on each fresh start.
     */
    private static final int TIME_STEP = 300;

    /**
     * Volatile because the timer thread reads it on every tick while the UI side writes it.
     */
    private volatile State timerState = State.STOPPED;

    private TimerTask timerTask;
    private Timer timer;

    /**
     * 剩余时间
     */
    private long totaltime;

    private OnElementClickLister onElementClickLister;

    public LiveFloatingCountDown(Context context) {
        super(context);
    }

    /**
     * 时间到达少于或等于4秒开始播放音频
     */
    private boolean canCountDown(long time) {
        return time <= 4000;
    }

    private void changeChildState(State state) {
        if (getStateViews() == null) {
            return;
        }
        for (int index = 0; index < getStateViews().size(); index++) {
            BaseLiveCountDownView v = getChildSateViewAt(index);
            if (v != null) {
                v.changeState(state);
            }
        }
    }

    private String[] formatTime(long total) {
        int min = 0;
        int second = 0;
        if (total < 60000L) {
            min = 0;
            second = (int) (total / 1000L);
        } else {
            min = (int) (total / 60000L);
            second = (int) ((total % 60000L) / 1000L);
        }
        return new String[]{min < 10 ? "0" + min : String.valueOf(min), second < 10 ? "0" + second : String.valueOf(second)};
    }

    private BaseLiveCountDownView getBigCountDownView() {
        final BigLiveCountDownView view = new BigLiveCountDownView(getContext());
        view.setOnElementClickListener(new BigLiveCountDownView.OnElementClickListener() {
            @Override
            public void onCollapse(View v) {
                // Passes 1, the mini panel's position in the list filled by addFloatingView.
                showViewBottomRight(1);
            }

            @Override
            public void onClose(View v) {
                hide();
            }

            @Override
            public void onReset(View v) {
                reset();
            }

            @Override
            public void onStart(View v, long total) {
                State state;
                switch (timerState) {
                    case PAUSING:
                        // Resuming with 4 s or less left resumes the countdown clip that pause()
                        // halted.
                        if (canCountDown(LiveFloatingCountDown.this.totaltime)) {
                            replay();
                        }

                        state = State.RUNNING;
                        break;
                    case RUNNING:
                        pause();

                        state = State.PAUSING;
                        break;
                    case STOPPED:
                        // From STOPPED the wheel value becomes the remaining time; 0 ms is refused
                        // with a toast and the state stays STOPPED.
                        totaltime = total;
                        if (totaltime == 0) {
                            BaseApplication.showToast(BaseApplication.context().getString(R.string.please_set_countdown_totaltime));
                            return;
                        }

                        //通知开始倒计时
                        ClassroomInteraction.startCountdownTimer(TimeUtils.getStringByFormat(total, TimeUtils.dateFormatMS));

                        // The first tick fires at once and subtracts 300 ms, so this head start
                        // makes it land on the set value. For example, 60000 becomes 60300, shows
                        // 01:00 now, and the first tick brings it back to 60000, still 01:00.
                        totaltime += TIME_STEP;
                        updateTime(totaltime);

                        state = State.RUNNING;
                        break;
                    default:
                        return;
                }
                changeState(state);
            }
        });
        return view;
    }

    private BaseLiveCountDownView getMiniCountView() {
        MiniLiveCountDownView view = new MiniLiveCountDownView(getContext());
        view.setOnElementClickListener(new MiniLiveCountDownView.OnElementClickListener() {

            @Override
            public void onExpand(View v) {
                showViewInCenter(0);
            }

            @Override
            public void onClose(View v) {
                hide();
            }
        });
        return view;
    }

    private UIMP3Player getMp3Player() {
        return Wkb.getUIMP3Player();
    }

    private void pause() {
        //无音效下 不进行播放
        if (AppContext.getSoundType() == 1) {
            return;
        }
        UIMP3Player player = getMp3Player();
        // Pauses only a clip that is playing, so pausing with more than 4 s left leaves the audio
        // alone.
        if (player != null && player.getMp3Player() != null && player.getMp3Player().getState() == Mp3Player.PlayerState.PLAYING) {
            player.getMp3Player().pause();
        }
    }

    private void play() {
        //无音效下 不进行播放
        if (AppContext.getSoundType() == 1) {
            return;
        }
        UIMP3Player player = getMp3Player();
        // Starts the clip only from STOPPED, so the ticks every 300 ms within the last 4 s do not
        // restart it while it plays.
        if (player != null && player.getMp3Player() != null && player.getMp3Player().getState() == Mp3Player.PlayerState.STOPPED) {
            player.play(AppConfig.downloadDir + "countdown.mp3");
        }
    }

    private void playCountDownAudio(long total) {
        /*剩余时间不超过4秒时播放倒计时音效*/
        if (canCountDown(total)) {
            play();
        }
    }

    private void replay() {
        //无音效下 不进行播放
        if (AppContext.getSoundType() == 1) {
            return;
        }
        UIMP3Player player = getMp3Player();
        if (player != null && player.getMp3Player() != null && player.getMp3Player().getState() == Mp3Player.PlayerState.PAUSING) {
            player.getMp3Player().play();
        }
    }

    /**
     * Only stops a paused run, since changeState(STOPPED) ignores other states. The page switch
     * then brings a panel back from the end page to the counting page.
     */
    private void reset() {
        changeState(State.STOPPED);
        updateChildPage(true);
    }

    private void start() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The lock pairs with stop(): a cancelled or replaced task finds that timerTask no
                // longer points at itself and skips. A paused run keeps ticking without changing
                // totaltime.
                synchronized (LiveFloatingCountDown.this) {
                    if (timerTask == this && timerState == State.RUNNING) {
                        totaltime -= TIME_STEP;
                        android.os.Message msg = timerHandler.obtainMessage();
                        Bundle data = msg.getData();
                        data.putLong("totaltime", totaltime);
                        msg.setData(data);

                        timerHandler.sendMessage(msg);
                    }
                }
            }
        };
        // Delay 0, so the first decrement happens immediately after start.
        timer.schedule(timerTask, 0, TIME_STEP);
    }

    /**
     * Has no effect when no timer exists, so a second call, or a call before any start, changes
     * nothing.
     */
    private void stop() {
        if (timer != null) {
            updateChildTime("00", "00");
            updateChildTextColor(ContextCompat.getColor(getContext(), R.color.theme2_darkgrey));
            synchronized (this) {
                timer.cancel();
                timerTask = null;
                totaltime = 0;
            }
            // Drops ticks already posted, so none can redraw the digits after they were reset to
            // 00:00.
            timerHandler.removeCallbacksAndMessages(null);
            timer = null;
            stopPlay();
        }
    }

    private void stopPlay() {
        //无音效下 不进行播放
        if (AppContext.getSoundType() == 1) {
            return;
        }
        UIMP3Player player = getMp3Player();
        if (player != null && player.getMp3Player() != null) {
            player.getMp3Player().stop(true);
        }
    }

    /**
     * Bound to the looper of the thread that constructed this object. It plays the sound when due,
     * then redraws or finishes the run.
     */
    private Handler timerHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(android.os.Message msg) {

            long total = msg.getData().getLong("totaltime");
            playCountDownAudio(total);

            updateTime(total);
            return false;
        }
    });

    private void updateChildPage(boolean isPlaying) {
        if (getStateViews() == null) {
            return;
        }
        for (int index = 0; index < getStateViews().size(); index++) {
            BaseLiveCountDownView v = getChildSateViewAt(index);
            if (v != null) {
                v.updatePage(isPlaying);
            }
        }
    }

    private void updateChildTextColor(int colorRes) {
        if (getStateViews() == null) {
            return;
        }
        for (int index = 0; index < getStateViews().size(); index++) {
            BaseLiveCountDownView v = getChildSateViewAt(index);
            if (v != null) {
                v.updateTextColor(colorRes);
            }
        }
    }

    private void updateChildTime(String min, String sec) {
        if (getStateViews() == null) {
            return;
        }
        for (int index = 0; index < getStateViews().size(); index++) {
            BaseLiveCountDownView v = getChildSateViewAt(index);
            if (v != null) {
                v.updateTime(min, sec);
            }
        }
    }

    private void updateTime(long total) {
        // The end window is 1300 ms or less, down to -300 ms. A 60 s run ticks 60300 - 300k,
        // reaching 1500 (shown as 00:01) and then 1200, which ends it, so 00:01 is the last second
        // displayed.
        if (total <= TIME_STEP + 1000 && total > -1 * (TIME_STEP + 1)) {
            //计时结束：暂停后停止计时，并显示结束页面
            changeState(State.PAUSING);
            changeState(State.STOPPED);
            showViewInCenter(0);
            updateChildPage(false);
        } else {
            String[] times = formatTime(total);
            updateChildTime(times[0], times[1]);

            //倒数十秒颜色改为红色
            if (total <= 11000L) {
                updateChildTextColor(ContextCompat.getColor(getContext(), R.color.red));
            }
        }
    }

    @Override
    protected void addFloatingView(List<BaseLiveCountDownView> childs) {
        // Order fixes the positions: big at 0 and mini at 1, the values passed to showViewInCenter
        // and showViewBottomRight.
        BaseLiveCountDownView big = getBigCountDownView();
        BaseLiveCountDownView mini = getMiniCountView();
        childs.add(big);
        childs.add(mini);
    }

    /**
     * Allowed moves are RUNNING to PAUSING, STOPPED or PAUSING to RUNNING, and PAUSING to STOPPED;
     * anything else returns without effect.
     */
    public void changeState(State state) {
        switch (state) {
            case PAUSING:
                if (timerState != State.RUNNING) {
                    return;
                }
                changeChildState(state);
                synchronized (this) {
                    timerState = state;
                }
                pause();
                break;
            case RUNNING:
                if (timerState == State.RUNNING) {
                    return;
                }
                if (timerState == State.STOPPED) {
                    // Set before start() so the tick fired at delay 0 already sees RUNNING.
                    timerState = state;
                    start();
                }
                changeChildState(state);
                // From PAUSING only the state changes, and the existing timer resumes decrementing
                // on its next tick.
                timerState = state;
                break;
            case STOPPED:
                if (timerState != State.PAUSING) {
                    return;
                }
                stop();
                changeChildState(state);
                timerState = state;
                break;
        }
    }

    /**
     * Unlike changeState, this stops the run from any state, including RUNNING, before notifying
     * the listener and hiding.
     */
    @Override
    public void hide() {
        stop();
        changeChildState(State.STOPPED);
        timerState = State.STOPPED;
        if (onElementClickLister != null) {
            onElementClickLister.onClose();
        }
        super.hide();
    }

    public void setOnElementClickLister(OnElementClickLister onElementClickLister) {
        this.onElementClickLister = onElementClickLister;
    }

    public enum State {
        RUNNING, STOPPED, PAUSING
    }

    public interface OnElementClickLister {
        void onClose();
    }
}
