/*
 * Small floating badge that shows either the running minutes and seconds or an end notice. A tap
 * without dragging asks the listener to expand to the full panel, and the close icon asks it to
 * close. State changes are ignored.
 */
package com.lordanor.wkb.offline.view.countdown;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordanor.wkb.R;

public class MiniCountDownView extends BaseCountDownView
{
    private TextView txtTimerMin, txtTimerSec, txtTimerDop;
    private ImageView iv_close;
    private View ll_normal, tv_end;

    private OnElementClickListener onElementClickListener;

    private float mLastTouchX, mLastTouchY;

    /**
     * Set once a gesture passes the touch slop, so the release that ends a drag is not taken as a
     * tap.
     */
    private boolean isMove = false;

    public MiniCountDownView(Context context)
    {
        super(context);
        initView();
    }

    private void initView()
    {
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

    private void showCounting()
    {
        ll_normal.setVisibility(VISIBLE);
        tv_end.setVisibility(INVISIBLE);
    }

    private void showEnd()
    {
        ll_normal.setVisibility(INVISIBLE);
        tv_end.setVisibility(VISIBLE);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.iv_close:
                    if (onElementClickListener != null)
                    {
                        onElementClickListener.onClose(v);
                    }
                    break;
            }
        }
    };

    /**
     * The badge has no per-state controls, so state changes leave it unchanged.
     */
    @Override
    public void changeState(FloatingCountDown.State state)
    {

    }

    public void setOnElementClickListener(OnElementClickListener onElementClickListener)
    {
        this.onElementClickListener = onElementClickListener;
    }

    public void updateTime(String min, String sec)
    {
        txtTimerMin.setText(min);
        txtTimerSec.setText(sec);
    }

    /**
     * Same convention as the full panel: true shows the counting digits and false the end notice.
     */
    public void updatePage(boolean isEnd)
    {
        if (isEnd)
        {
            showCounting();
        } else
        {
            showEnd();
        }
    }

    /**
     * Tells a tap from a drag; the method always returns false and never consumes the touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Screen coordinates, since the floating parent follows the finger during a drag.
        final float x = event.getRawX();
        final float y = event.getRawY();

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                mLastTouchX = x;
                mLastTouchY = y;
                isMove = false;
                break;
            }

            case MotionEvent.ACTION_MOVE:
            {
                // a drag starts once the finger has passed the touch slop
                final float dx = x - mLastTouchX;
                final float dy = y - mLastTouchY;

                // Distance is measured from the press point, not the previous move, because the
                // last position is only saved on ACTION_DOWN. With a slop of 8 px, two 5 px moves
                // in the same direction total 10 px and count as a drag.
                if (!isMove && Math.sqrt(dx * dx + dy * dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
                {
                    isMove = true;
                }

                break;
            }
            case MotionEvent.ACTION_UP:
            {
                // A release with no drag counts as a tap and expands to the full panel.
                if (!isMove && onElementClickListener != null)
                {
                    onElementClickListener.onExpand(this);
                }
            }
        }
        return false;
    }

    @Override
    public void updateTextColor(int color)
    {
        txtTimerMin.setTextColor(color);
        txtTimerSec.setTextColor(color);
        txtTimerDop.setTextColor(color);
    }

    /**
     * Callbacks for the badge's close icon and its tap-to-expand.
     */
    public interface OnElementClickListener
    {
        void onClose(View v);

        void onExpand(View v);
    }

    @Override
    public void close()
    {

    }
}
