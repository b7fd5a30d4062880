/*
 * Collapsed live-test view with an elapsed-time clock, a submit-count label and a close icon. Like
 * the full view, it starts a one-second timer in the constructor whose ticks show the time since
 * that timer began. The timer stops in state 1 and restarts from zero in any other state. Tapping
 * the time or the count asks the listener to expand, and the close icon asks it to close.
 */
package com.lordanor.wkb.live.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.offline.utils.TimeUtils;

/**
 * 即时测试收起状态的视图
 */
public class MiniLiveTestView extends BaseLiveTestView implements View.OnClickListener {

    private static final String TAG = "MiniLiveTestView";
    /**
     * Ticks stop after 10 hours, which is 36,000,000 ms.
     */
    private static final int ALL_TIME = 10 * 60 * 60 * 1000;//总共10小时
    private static final int INTERNAL_GAP = 1000;//时间间隔间隔
    private TextView tv_time;
    private TextView tv_submit_rate;
    private ImageView iv_close;

    private CountDownTimer countDownTimer;


    public MiniLiveTestView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_live_test_mini, this, true);

        tv_time = findViewById(R.id.tv_time);
        tv_submit_rate = findViewById(R.id.tv_submit_rate);
        iv_close = findViewById(R.id.iv_close);

        tv_submit_rate.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        tv_time.setOnClickListener(this);

        startCounterDown();
    }

    private void startCounterDown() {
        // Drops any running timer before making a new one, so only one timer writes the clock, and
        // the clock restarts from zero.
        cancelCount();
        final long startTime = System.currentTimeMillis();
        countDownTimer = new CountDownTimer(ALL_TIME, INTERNAL_GAP) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateTime(TimeUtils.formatTime(System.currentTimeMillis() - startTime));
            }

            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();
    }

    private void updateTime(String time) {
        if (tv_time != null) {
            tv_time.setText(time);
        }
    }

    @Override
    public void cancelCount() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void close() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_submit_rate:
            // Either label leads to the same expand call.
            case R.id.tv_time:
                if (onElementClickListener != null) {
                    onElementClickListener.onExpand(v);
                }
                break;
            case R.id.iv_close:
                if (onElementClickListener != null) {
                    onElementClickListener.onClose(v);
                }
                break;
        }
    }

    private OnElementClickListener onElementClickListener;

    public void setOnElementClickListener(OnElementClickListener onElementClickListener) {
        this.onElementClickListener = onElementClickListener;
    }

    public interface OnElementClickListener {
        /**
         * 展开
         */
        void onExpand(View view);


        /**
         * 关闭
         */
        void onClose(View view);
    }


    @Override
    protected void updateState(int state) {
        super.updateState(state);
        if (state == 1) {
            cancelCount();
        } else {
            startCounterDown();
        }
    }



    /**
     * Left empty, so this view takes the count only as ready-made text through the String
     * overload.
     */
    @Override
    protected void updateSubmitRate(int post, int total) {

    }

    @Override
    public void updateSubmitRate(String text) {
        // Text is written only in state 0, and after that the last text stays.
        if (tv_submit_rate != null&&getState()==0) {
            tv_submit_rate.setText(text);
        }
    }
}
