/*
 * Stopwatch view with a start/pause toggle and a reset label, showing elapsed time as two-digit
 * minutes and seconds. Clicks go through changeState, which moves between STOPPED, RUNNING and
 * PAUSING. Leaving STOPPED creates a java.util.Timer whose task adds TIME_STEP to time every 300
 * ms while the state is RUNNING. The task formats the time off the UI thread and posts the strings
 * in a Message to timerHandler, which sets the two text views. Pausing leaves the timer ticking
 * but idle; reset from PAUSING cancels it and zeroes the count, and close cancels it without
 * touching the state.
 */
package com.lordanor.wkb.offline.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p/>
 * 计时器
 */

public class TimerView extends BaseView {
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Serves as both the schedule period and the amount added per tick, so the count keeps pace
     * with real time at 300 ms resolution.
     */
    private static final int TIME_STEP = 300;
    private State timerState = State.STOPPED;
    /**
     * Elapsed milliseconds; the timer thread adds to it in start's task and stop zeroes it on the
     * UI thread.
     */
    private long time = 0;
    private TextView txtTimerMin, txtTimerSec;
    private TextView txtReset, txtStart;

    public TimerView(Context context) {
        this(context, null);
    }

    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rootView = layoutInflater.inflate(R.layout.timer_view, this, true);
        txtStart = (TextView) rootView.findViewById(R.id.timer_start_text);
        txtStart.setOnClickListener(onClickListener);
        txtReset = (TextView) rootView.findViewById(R.id.timer_reset_text);
        txtReset.setOnClickListener(onClickListener);
        txtTimerMin = (TextView) rootView.findViewById(R.id.timer_min);
        txtTimerSec = (TextView) rootView.findViewById(R.id.timer_sec);
        changeState(State.STOPPED);
    }

    /**
     * 使用handle来更新ui
     */
    private Handler timerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            // The keys must match the ones the timer task puts into the bundle.
            String min = bundle.getString("min");
            String sec = bundle.getString("sec");
            txtTimerMin.setText(min);
            txtTimerSec.setText(sec);
            return false;
        }
    });

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.timer_start_text:
                    // The start label toggles: from RUNNING it pauses, and from STOPPED or PAUSING
                    // it runs.
                    if (timerState == State.RUNNING) {
                        changeState(State.PAUSING);
                    } else {
                        changeState(State.RUNNING);
                    }
                    break;
                case R.id.timer_reset_text:
                    changeState(State.STOPPED);
                    break;
            }
        }
    };

    private void changeState(State state) {
        switch (state) {
            case RUNNING:
                // Only a STOPPED timer is started afresh; resuming from PAUSING reuses the
                // existing timer, whose task counts again once the state is RUNNING.
                if (timerState == State.RUNNING) {
                    return;
                } else if (timerState == State.STOPPED) {
                    start();
                }
                timerState = State.RUNNING;
                txtReset.setTextColor(BaseApplication.resources().getColor(R.color.theme2_grey));
                txtStart.setText(R.string.pause);
                break;
            case PAUSING:
                if (timerState == State.PAUSING) {
                    return;
                }
                timerState = State.PAUSING;
                // While paused the reset label turns green, and this is the only state in which
                // reset acts.
                txtReset.setTextColor(BaseApplication.resources().getColor(R.color.theme2_green));
                txtStart.setText(R.string.start);
                break;
            case STOPPED:
                // Reset is accepted only while paused; from RUNNING or STOPPED it is ignored, so a
                // running count has to be paused first.
                if (timerState != State.PAUSING) {
                    return;
                }
                timerState = State.STOPPED;
                stop();
                txtReset.setTextColor(BaseApplication.resources().getColor(R.color.theme2_grey));
                txtStart.setText(R.string.start);
                break;
        }
    }
    /**
     * 把时间转换成min 和 sec 两个部分
     */
    private String[] formatTime() {
        int min = 0;
        int sec = 0;
        // Example: time 75300 gives min 75300/60000 = 1 and sec 15300/1000 = 15, returned as "01"
        // and "15"; 9300 takes this branch and gives "00" and "09".
        if (time < 60 * 1000) {
            sec = (int) (time / 1000);
        } else {
            min = (int) (time / (60 * 1000));
            sec = (int) ((time % (60 * 1000)) / 1000);
        }
        String minStr;
        String secStr;
        if (sec < 10) {
            secStr = "0" + sec;
        } else {
            secStr = String.valueOf(sec);
        }
        // Minutes are zero-padded to at least two digits but not capped, so 100 minutes shows as
        // "100".
        if (min < 10) {
            minStr = "0" + min;
        } else {
            minStr = String.valueOf(min);
        }
        return new String[]{minStr, secStr};
    }

    private void start() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.d("######", "time running");
                // The task fires every period even while paused; only this check decides whether
                // time advances.
                if (timerState == State.RUNNING) {
                    time += TIME_STEP;
                    String[] timeArr = formatTime();
                    Message message = timerHandler.obtainMessage();
                    Bundle bundle = message.getData();
                    bundle.putString("min", timeArr[0]);
                    bundle.putString("sec", timeArr[1]);
                    message.setData(bundle);
                    timerHandler.sendMessage(message);
                }
            }
        };
        timer.schedule(timerTask, 0, TIME_STEP);
    }

    private void stop() {
        // The display reset and zeroing happen only when a timer exists.
        if (timer != null) {
            txtTimerMin.setText("00");
            txtTimerSec.setText("00");
            timer.cancel();
            time = 0;
            timer = null;
        }
    }

    /**
     * 计时器状态
     */
    private enum State {RUNNING, STOPPED, PAUSING}

    @Override
    public void close() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
