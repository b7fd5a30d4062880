/*
 * Small draggable countdown badge that shows the remaining minutes and seconds or an end label and
 * ignores run-state changes. It reports two events: close from its close icon, and expand when a
 * touch ends without having moved beyond the touch slop.
 */
package com.lordanor.wkb.live.view.countdown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordanor.wkb.R;

public class MiniLiveCountDownView extends BaseLiveCountDownView {

    private TextView txtTimerMin, txtTimerSec, txtTimerDop;
    private View ll_normal, tv_end;
    private ImageView iv_close;

    private OnElementClickListener onElementClickListener;
    private float mLastTouchX, mLastTouchY;
    /**
     * Set once the finger has travelled past the touch slop, after which ACTION_UP no longer
     * counts as a tap.
     */
    private boolean isMove = false;
    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_close:
                    if (onElementClickListener != null) {
                        onElementClickListener.onClose(v);
                    }
                    break;
            }
        }
    };

    public MiniLiveCountDownView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_mini_count_down_view, this, true);
        txtTimerMin = (TextView) findViewById(R.id.timer_min);
        txtTimerSec = (TextView) findViewById(R.id.timer_sec);
        txtTimerDop = (TextView) findViewById(R.id.timer_dop);
        ll_normal = findViewById(R.id.ll_normal);
        tv_end = findViewById(R.id.tv_end);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(onClickListener);
        showCounting();
    }

    private void showCounting() {
        ll_normal.setVisibility(VISIBLE);
        tv_end.setVisibility(INVISIBLE);
    }

    /**
     * INVISIBLE rather than GONE, so the hidden child keeps its space when the two are swapped.
     */
    private void showEnd() {
        ll_normal.setVisibility(INVISIBLE);
        tv_end.setVisibility(VISIBLE);
    }

    /**
     * Left empty because the badge has no controls that depend on the timer state.
     */
    @Override
    public void changeState(LiveFloatingCountDown.State state) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Screen coordinates, since the floating parent follows the finger during a drag.
        float currX = e.getRawX();
        float currY = e.getRawY();
        //对于移动事件来说，使用getX(0)的方式，我们只返回主要按下的手指
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                final float dx = currX - mLastTouchX;
                final float dy = currY - mLastTouchY;
                // Euclidean distance from the down point is compared with the platform touch slop;
                // for example, dx 6 and dy 8 give 10 px. Once exceeded, the flag stays set until
                // the next ACTION_DOWN.
                if (!isMove && Math.sqrt(dx * dx + dy * dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    isMove = true;
                }
                // Measured from the down point until a drag starts, so small steps add up.
                if (isMove) {
                    mLastTouchX = currX;
                    mLastTouchY = currY;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                //对于按下事件来说，一般只使用getX(),即主要按下的手指位置
                mLastTouchX = currX;
                mLastTouchY = currY;
                isMove = false;
                break;
            case MotionEvent.ACTION_UP:
                // A touch that never passed the slop is treated as a tap and asks the owner to
                // expand to the big panel.
                if (!isMove && onElementClickListener != null) {
                    onElementClickListener.onExpand(MiniLiveCountDownView.this);
                }
                break;
        }
        // Returns false for every action, leaving the event unconsumed by this method.
        return false;
    }

    public void setOnElementClickListener(OnElementClickListener onElementClickListener) {
        this.onElementClickListener = onElementClickListener;
    }

    @Override
    public void updatePage(boolean isPlaying) {
        if (isPlaying) {
            showCounting();
        } else {
            showEnd();
        }
    }

    /**
     * Takes a resolved colour value despite the parameter name, since LiveFloatingCountDown passes
     * ContextCompat.getColor results.
     */
    @Override
    public void updateTextColor(int colorRes) {
        txtTimerMin.setTextColor(colorRes);
        txtTimerSec.setTextColor(colorRes);
        txtTimerDop.setTextColor(colorRes);
    }

    @Override
    public void updateTime(String min, String sec) {
        txtTimerMin.setText(min);
        txtTimerSec.setText(sec);
    }

    @Override
    public void close() {

    }

    /**
     * Implemented by LiveFloatingCountDown, which shows the big panel on expand and hides the
     * whole countdown on close.
     */
    public interface OnElementClickListener {

        void onExpand(View v);

        void onClose(View v);
    }
}
