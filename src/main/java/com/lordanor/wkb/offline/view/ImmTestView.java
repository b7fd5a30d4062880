/*
 * Shows a small live-test panel with elapsed time and a submission figure, fed by messages from
 * the shared ImmTestHelperManager. close must be called to unregister from that manager and stop
 * the timer. handleMsg routes incoming JSON by its action field: submitted answers go to the
 * manager and then refresh the figure. While the panel itself is visible, a one-second timer
 * redraws the time since the manager's start time; hiding it cancels the timer.
 */
package com.lordanor.wkb.offline.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.offline.helper.ImmTestHelperManager;
import com.lordanor.wkb.offline.utils.RaceUtil;
import com.lordanor.wkb.offline.utils.TimeUtils;

import java.text.NumberFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class ImmTestView extends BaseView implements RaceUtil.MessageListener, View.OnClickListener {
    private static final String TAG = "ImmTestView";
    private TextView tv_time;
    private TextView tv_submit_rate;
    private ImageView iv_close;
    private static final int INTERNAL_GAP = 1000;//1s
    /**
     * Once this timer length runs out onFinish does nothing, so the displayed time stops
     * advancing.
     */
    private static final int ALL_TIME = 10 * 60 * 60 * 1000;//10小时就自动停止计时好了
    private CountDownTimer countDownTimer;
    private OnElementClickListener onElementClickListener;

    public void setOnElementClickListener(OnElementClickListener onElementClickListener) {
        this.onElementClickListener = onElementClickListener;
    }

    public ImmTestView(Context context) {
        // Chains to the two-argument constructor, so this path also registers with the manager.
        this(context, null);
    }

    public ImmTestView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
        // Registers with the singleton manager at construction. Messages then arrive through
        // onReceived until close.
        ImmTestHelperManager.getInstance().addMessageListener(this);
    }

    private void handleMsg(final String msg) {
        try {
            Log.i(TAG, msg);
            JSONObject json = new JSONObject(msg);
            String action = json.getString("action");
            // Every message needs a data object: without one getJSONObject throws, the exception
            // is caught below and the action is dropped, whatever it is.
            JSONObject data = json.getJSONObject("data");
            switch (action) {
                case "answer":
                    break;
                case "error":
                    int errorcode = data.getInt("errorcode");
                    // Only error code 1 produces a toast; other codes are ignored.
                    if (errorcode == 1) {
                        //设备断开连接，则要提示用户
                        BaseApplication.showToast(getContext().getString(R.string.device_disconnected));
                    }
                    break;
                case "examanswer":
                    //收到卡片提交的答题结果
                    ImmTestHelperManager.getInstance().handlePaperAnswer(data.toString());
                    // Refreshed after the manager has taken the answer, so the figure includes it.
                    updateSubmitRate();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_mini_imm_test, this);
        tv_time = findViewById(R.id.tv_time);
        tv_submit_rate = findViewById(R.id.tv_submit_rate);
        iv_close = findViewById(R.id.iv_close);
        tv_submit_rate.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    private void startCounterDown() {
        // Stops any earlier timer first, so repeated visibility changes never leave two timers
        // writing to tv_time.
        cancelCount();
        countDownTimer = new CountDownTimer(ALL_TIME, INTERNAL_GAP) {
            @Override
            public void onTick(long millisUntilFinished) {
                //展示已经过去的时间
                long usedTime = System.currentTimeMillis() - ImmTestHelperManager.getInstance().getStarttime();
                String time = TimeUtils.formatTime(usedTime);
                updateTime(time);
            }

            @Override
            public void onFinish() {
            }
        };
        countDownTimer.start();
    }

    private void updateSubmitRate() {
        // Does nothing while tv_submit_rate is null, that is before initView has looked it up.
        if (null != tv_submit_rate) {
            ImmTestHelperManager mmh = ImmTestHelperManager.getInstance();
            int all = mmh.getQuestionCount();
            String text;
            // With more than one question a percentage is shown; otherwise the count of
            // submissions plus a unit string.
            if (all > 1) {
                //超过1题，才展示百分比
                if (mmh.getAllNum() != 0) {
                    //全部点亮的答案不为空才行
                    NumberFormat numberFormat = NumberFormat.getInstance();
                    // Scales by 10000 then divides by 100 to give whole percent points; e.g. all =
                    // 5, getAllNum() = 4, getAnswerNum() = 7 gives 70000 / 20 / 100 = 35, shown as
                    // 35%.
                    text = numberFormat.format(10000 * mmh.getAnswerNum() / (all * mmh.getAllNum()) / 100) + "%";
                } else {
                    text = "0%";
                }
            } else {
                //展示提交的人数
                text = mmh.getAnswerNum() + getContext().getString(R.string.unit_peron);
            }
            tv_submit_rate.setText(text);
        }
    }

    private void updateTime(String text) {
        if (null != tv_time) {
            tv_time.setText(text);
        }
    }

    public void cancelCount() {
        // The null check covers calls made before any timer was started.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void close() {
        cancelCount();
        // Cancels first, so no tick updates the view after it leaves the manager's listener list.
        ImmTestHelperManager.getInstance().removeMessageListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both ids forward to the same listener, which tells them apart by the view passed in.
        switch (v.getId()) {
            case R.id.iv_close:
                if (null == onElementClickListener) return;
                onElementClickListener.onClick(v);
                break;
            case R.id.tv_submit_rate:
                if (null == onElementClickListener) return;
                onElementClickListener.onClick(v);
                break;
        }
    }

    public interface OnElementClickListener {
        void onClick(View v);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // An ancestor's visibility change passes the ancestor as changedView, so it does not start
        // or stop the timer here.
        if (changedView instanceof ImmTestView) {
            Log.i(TAG, "onVisibilityChanged");
            //可见时开始计时并刷新提交率，不可见时停止计时
            if (visibility == VISIBLE) {
                // Restarts timing and refreshes the rate each time the panel becomes visible.
                startCounterDown();
                updateSubmitRate();
            } else {
                cancelCount();
            }
        }
    }

    @Override
    public void onReceived(String msg) {
        // Every received message goes straight to handleMsg for JSON parsing.
        handleMsg(msg);
    }

    @Override
    public void onConnected(boolean connectedOrDisconnected) {
    }
}
