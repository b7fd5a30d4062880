/*
 * Floating stopwatch that counts up in 300 ms steps and mirrors the elapsed time onto a big face
 * and a mini face, which addFloatingView registers in that order. Taps on the faces call
 * changeState, which guards the RUNNING, PAUSING and STOPPED transitions and then repaints every
 * face. While RUNNING, a java.util.Timer thread advances time, formats it and posts it through
 * timerHandler, whose callback writes the text on the thread that created this view. The timer
 * thread and stop() share time and the timer under this object's monitor.
 */
package com.lordanor.wkb.offline.view.timer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import com.lordanor.wkb.interaction.ClassroomInteraction;
import com.lordanor.wkb.offline.view.base.BaseListFloatingView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FloatingTimer extends BaseListFloatingView<BaseTimerView> {

    /**
     * The timer thread reads this on every tick while tap handlers write it, hence volatile.
     */
    private volatile State timerState = State.STOPPED;
    private OnElementClickListener onElementClickListener;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Only grows while RUNNING, and returns to 0 in stop().
     */
    private long time = 0; //毫秒
    private final static int TIME_STEP = 300;
    /**
     * Created without an explicit Looper, so it is bound to the looper of the constructing thread;
     * this is how ticks from the Timer thread reach the views.
     */
    private Handler timerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String min = bundle.getString("min");
            String sec = bundle.getString("sec");
            updateChildTime(min, sec);
            return false;
        }
    });

    public FloatingTimer(@NonNull Context context) {
        super(context);
    }

    private void changeChildState(State state) {
        if (getStateViews() == null)
            return;
        for (int i = 0; i < getStateViews().size(); i++) {
            BaseTimerView view = getChildSateViewAt(i);
            if (view != null)
                view.changeState(state);
        }
    }

    /**
     * A reset to STOPPED is accepted only from PAUSING. RUNNING from STOPPED creates the timer,
     * while RUNNING from PAUSING only flips the flag so the existing task resumes adding time.
     * Requests that change nothing return before the faces are repainted.
     */
    private void changeState(State state) {
        switch (state) {
            case STOPPED:
                if (timerState != State.PAUSING)
                    return;
                timerState = State.STOPPED;
                stop();
                break;
            case PAUSING:
                if (timerState == State.PAUSING)
                    return;
                timerState = State.PAUSING;
                break;
            case RUNNING:
                if (timerState == State.RUNNING)
                    return;
                // timerState is set before start() because the task is scheduled with no delay and
                // may tick on the timer thread at once, and it counts only while RUNNING.
                if (timerState == State.STOPPED) {
                    timerState = State.RUNNING;
                    start();
                }
                timerState = State.RUNNING;
                break;
        }
        changeChildState(state);
    }

    /**
     * Splits time into zero-padded minutes and seconds and drops the sub-second rest. For 125400
     * ms: 125400 / 60000 = 2 min, 125400 % 60000 = 5400, and 5400 / 1000 = 5 s, giving "02" and
     * "05". Minutes are not capped, so 100 minutes shows as "100".
     */
    private String[] formatTime() {
        long left = time;
        int min = 0;
        int sec = 0;

        if (left < 60 * 1000) {
            min = 0;
            sec = (int) (left / 1000);
        } else {
            min = (int) (left / (60 * 1000));
            sec = (int) ((left % (60 * 1000)) / 1000);
        }

        String[] timer = new String[2];
        if (sec < 10)
            timer[1] = "0" + sec;
        else
            timer[1] = String.valueOf(sec);

        if (min < 10)
            timer[0] = "0" + min;
        else
            timer[0] = String.valueOf(min);

        return timer;
    }

    @NonNull
    private BaseTimerView getBigTimerView() {
        BigTimerView bigTimerView = new BigTimerView(getContext());
        bigTimerView.setOnElementClickLister(new BigTimerView.onElementClickListener() {
            @Override
            public void onStart(View view) {
                // Start toggles: a running timer pauses, a stopped one starts afresh, and a paused
                // one resumes; the ClassroomInteraction call is made only on a fresh start.
                if (timerState == State.RUNNING) {
                    changeState(State.PAUSING);
                } else if (timerState == State.STOPPED) {
                    ClassroomInteraction.startCountdownNormal();
                    changeState(State.RUNNING);
                } else if (timerState == State.PAUSING) {
                    changeState(State.RUNNING);
                }

            }

            @Override
            public void onReset(View view) {
                // changeState ignores this unless the timer is paused.
                changeState(State.STOPPED);
            }

            @Override
            public void onCollapse(View view) {
                // Index 1 is where addFloatingView placed the mini view; 0 is the big view.
                showViewBottomRight(1);
            }

            @Override
            public void onClose(View view) {
                hide();
            }
        });
        return bigTimerView;
    }

    private BaseTimerView getMiniTimerView() {
        MiniTimerView miniTimerView = new MiniTimerView(getContext());
        miniTimerView.setOnElementClickListener(new MiniTimerView.OnElementClickListener() {
            @Override
            public void onExpand(View view) {
                showViewInCenter(0);
            }

            @Override
            public void onClose(View view) {
                hide();
            }
        });
        return miniTimerView;
    }

    private void start() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.d("######", "time running");
                // Takes the same monitor as stop(), so a tick cannot add time while stop() is
                // resetting it.
                synchronized (FloatingTimer.this) {
                    if (timerState == State.RUNNING) {
                        time += TIME_STEP;
                        String[] _time = formatTime();
                        Message message = timerHandler.obtainMessage();
                        Bundle bundle = message.getData();
                        bundle.putString("min", _time[0]);
                        bundle.putString("sec", _time[1]);
                        message.setData(bundle);
                        timerHandler.sendMessage(message);
                    }
                }
            }
        };
        // Runs with no delay, then every TIME_STEP ms. Each run adds exactly TIME_STEP, so the
        // shown time follows the tick count rather than the wall clock.
        timer.schedule(timerTask, 0, TIME_STEP);
    }

    private synchronized void stop() {
        if (timer != null) {
            updateChildTime("00", "00");
            timer.cancel();
            // Drops ticks already queued, which would otherwise overwrite the 00:00 written just
            // above.
            timerHandler.removeCallbacksAndMessages(null);
            time = 0;
            timer = null;
        }
    }

    private void updateChildTime(String min, String sec) {
        if (getStateViews() == null)
            return;
        for (int i = 0; i < getStateViews().size(); i++) {
            BaseTimerView view = getChildSateViewAt(i);
            if (view != null)
                view.updateTime(min, sec);
        }
    }

    @Override
    protected void addFloatingView(List<BaseTimerView> stateViews) {
        BaseTimerView bigView = getBigTimerView();
        BaseTimerView miniView = getMiniTimerView();
        stateViews.add(bigView);
        stateViews.add(miniView);
    }

    @Override
    protected void hide() {
        // Forces STOPPED from any state and bypasses the PAUSING-only rule in changeState, so
        // closing always resets the count and the faces before the listener is told.
        timerState = State.STOPPED;
        stop();
        changeChildState(State.STOPPED);
        if (onElementClickListener != null) {
            onElementClickListener.onClose();
        }
        super.hide();
    }

    public void setOnElementClickListener(OnElementClickListener listener) {
        this.onElementClickListener = listener;
    }

    /**
     * Cancels the timer thread without touching time, timerState or the displayed text.
     */
    public void close() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public interface OnElementClickListener {

        void onClose();
    }

    public enum State {
        RUNNING, STOPPED, PAUSING
    }
}
