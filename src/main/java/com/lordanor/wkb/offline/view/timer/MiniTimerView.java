package com.lordanor.wkb.offline.view.timer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordanor.wkb.R;

/**
 * Compact timer view. A tap on it, as opposed to a drag, asks the owner to expand to the big view.
 */
public class MiniTimerView extends BaseTimerView {

    private TextView txtTimerMin;
    private TextView txtTimerSec;
    private ImageView iv_close;

    private OnElementClickListener onElementClickListener;

    private float mLastTouchX = 0;
    private float mLastTouchY = 0;
    private boolean isMove = false;

    private static final String TAG = MiniTimerView.class.getSimpleName();

    public MiniTimerView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_mini_timer_view, this, true);
        txtTimerMin = (TextView) findViewById(R.id.timer_min);
        txtTimerSec = (TextView) findViewById(R.id.timer_sec);

        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_close:
                    if (onElementClickListener != null)
                        onElementClickListener.onClose(view);
                    break;
            }
        }
    };

    /**
     * Nothing to switch here: the mini view has no start or reset buttons and shows only the time.
     */
    @Override
    public void changeState(FloatingTimer.State state) {

    }

    /**
     * Separates a tap from a drag. Once the finger is farther than the touch slop from the down
     * position, the gesture counts as a move and ACTION_UP no longer expands. For example, with a
     * slop of 8 px an offset of 3 and 4 is 5 (still a tap), while 6 and 8 is 10 (a drag).
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Screen coordinates, since the floating parent follows the finger during a drag.
        float x = ev.getRawX();
        float y = ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float xMove = x - mLastTouchX;
                float yMove = y - mLastTouchY;
                double dragTrigger = Math.sqrt(xMove * xMove + yMove * yMove);
                if (!isMove && dragTrigger > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    isMove = true;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = x;
                mLastTouchY = y;
                // Every new gesture starts out as a possible tap.
                isMove = false;
                break;
            case MotionEvent.ACTION_UP:
                if (!isMove && onElementClickListener != null) {
                    onElementClickListener.onExpand(this);
                }
                break;
        }
        return false;
    }


    public void setOnElementClickListener(OnElementClickListener onElementClickListener) {
        this.onElementClickListener = onElementClickListener;
    }

    @Override
    public void updateTime(String min, String sec) {
        txtTimerMin.setText(min);
        txtTimerSec.setText(sec);
    }

    public interface OnElementClickListener {

        void onExpand(View view);

        void onClose(View view);
    }
}
