/*
 * Expanded live-test panel that shows how long the test has run, the submit count, and end and
 * close buttons. The constructor inflates the layout and starts a one-second timer at once. Each
 * tick writes the time elapsed since the timer started, so the clock counts up even though a
 * CountDownTimer drives it. updateState stops the timer for state 1 and restarts it from zero for
 * any other state, while submit-rate text is written only in state 0. Taps become calls on the
 * single OnElementClickListener.
 */
package com.lordanor.wkb.live.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.offline.utils.TimeUtils;

/**
 * 即时测试问题
 */
public class LiveTestView extends BaseLiveTestView implements View.OnClickListener {
    private static final String TAG = "ImmTestView";
    /**
     * 10 hours is 36,000,000 ms, the longest the clock keeps ticking, and the value fits in an
     * int.
     */
    private static final int ALL_TIME = 10 * 60 * 60 * 1000;//总共10小时
    private static final int INTERNAL_GAP = 1000;//时间间隔间隔
    private TextView tv_time;
    private TextView tv_submit_rate;
    private TextView tv_end;
    private AppCompatTextView tv_close;

    private CountDownTimer countDownTimer;


    public LiveTestView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_live_test, this, true);

        tv_time = findViewById(R.id.tv_time);
        tv_submit_rate = findViewById(R.id.tv_submit_rate);
        tv_end = findViewById(R.id.tv_end);
        tv_close = findViewById(R.id.tv_close);


        tv_submit_rate.setOnClickListener(this);
        tv_end.setOnClickListener(this);
        tv_close.setOnClickListener(this);

        startCounterDown();
    }

    private void startCounterDown() {
        // Cancelling first keeps a restart from leaving an older timer still writing to tv_time.
        // The new startTime makes the shown time begin again at zero.
        cancelCount();
        final long startTime = System.currentTimeMillis();
        countDownTimer = new CountDownTimer(ALL_TIME, INTERNAL_GAP) {
            @Override
            public void onTick(long millisUntilFinished) {
                // millisUntilFinished is ignored and the text shows elapsed time instead; for
                // example, 65,000 ms after the start, 65000 is passed to TimeUtils.formatTime.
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
        // A tap on the submit count collapses the view, as the same tap on the mini view expands it.
        switch (id) {
            case R.id.tv_submit_rate:
                if (onElementClickListener != null) {
                    onElementClickListener.onCollapse(v);
                }
                break;
            case R.id.tv_end:
                if (onElementClickListener != null) {
                    onElementClickListener.onEnd(v);
                }
                break;
            case R.id.tv_close:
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

    /**
     * 设置查看结果是否可以点击
     */
    public void updateEndClickable(boolean clickable) {
        // Lets callers block taps on the end button, which setOnClickListener in initView had made
        // clickable.
        if(tv_end!=null){
            tv_end.setClickable(clickable);
        }
    }

    public interface OnElementClickListener {
        /**
         * 收起
         */
        void onCollapse(View view);

        /**
         * 结束测试
         */
        void onEnd(View view);

        /**
         * 关闭
         */
        void onClose(View view);
    }


    @Override
    protected void updateState(int state) {
        super.updateState(state);
        // The end button's text is reset on every state change, whatever the new state is.
        tv_end.setText(AppContext.getStringById(R.string.see_living_test_result));

        if (state == 1) {
            cancelCount();
        } else {
            startCounterDown();
        }
    }

    @Override
    public void updateSubmitRate(int post, int total) {
        // Only state 0 shows the count, and in other states the old text stays; for example, post
        // 12 shows 12人.
        if (tv_submit_rate != null&&getState()==0) {
            tv_submit_rate.setText(post + "人");
        }
    }


    @Override
    public void updateSubmitRate(String text) {
        if (tv_submit_rate != null&&getState()==0) {
            tv_submit_rate.setText(text);
        }
    }
}
