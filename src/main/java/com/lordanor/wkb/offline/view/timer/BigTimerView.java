/*
 * Expanded timer face that inflates its layout into itself and forwards taps on the start, reset,
 * collapse and close controls to one listener. It repaints the start label and the reset colour
 * for each timer state. It keeps no time of its own: FloatingTimer drives it through changeState
 * and updateTime and decides what each tap means.
 */
package com.lordanor.wkb.offline.view.timer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;

public class BigTimerView extends BaseTimerView {

    private View timer_start;
    private View timer_reset;

    private TextView txtStart;
    private TextView txtReset;
    private TextView txtTimerMin;
    private TextView txtTimerSec;

    private ImageView iv_collapse;
    private ImageView iv_close;
    private onElementClickListener onElementClickLister;

    /**
     * One click handler shared by all four controls, which dispatches on view id; each branch
     * checks the listener, so taps before setOnElementClickLister are dropped. As a field
     * initializer it is assigned before the constructor body runs, so the setOnClickListener calls
     * below never receive null.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_collapse:
                    if (onElementClickLister != null)
                        onElementClickLister.onCollapse(view);
                    break;
                case R.id.iv_close:
                    if (onElementClickLister != null)
                        onElementClickLister.onClose(view);
                    break;
                case R.id.timer_reset:
                    if (onElementClickLister != null)
                        onElementClickLister.onReset(view);
                    break;
                case R.id.timer_start:
                    if (onElementClickLister != null)
                        onElementClickLister.onStart(view);
                    break;
            }
        }
    };

    public BigTimerView(Context context) {
        super(context);

        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // the inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.view_big_timer_view, this, true);

        timer_start = view.findViewById(R.id.timer_start);
        timer_reset = view.findViewById(R.id.timer_reset);
        timer_start.setOnClickListener(onClickListener);
        timer_reset.setOnClickListener(onClickListener);

        txtStart = (TextView) view.findViewById(R.id.timer_start_text);
        txtReset = (TextView) view.findViewById(R.id.timer_reset_text);
        txtTimerMin = (TextView) view.findViewById(R.id.timer_min);
        txtTimerSec = (TextView) view.findViewById(R.id.timer_sec);

        iv_collapse = (ImageView) view.findViewById(R.id.iv_collapse);
        iv_collapse.setOnClickListener(onClickListener);

        iv_close = (ImageView) view.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(onClickListener);

        // Starts in the stopped look: 00:00, a Start label and a grey reset control.
        changeState(FloatingTimer.State.STOPPED);
    }

    @Override
    public void changeState(FloatingTimer.State state) {
        // The reset text turns green only while PAUSING, which matches FloatingTimer accepting a
        // reset only from that state; while RUNNING the start control reads Pause.
        switch (state) {
            case RUNNING:
                txtReset.setTextColor(BaseApplication.resources().getColor(R.color.theme2_grey));
                txtStart.setText(R.string.pause);
                break;
            case PAUSING:
                txtReset.setTextColor(BaseApplication.resources().getColor(R.color.theme2_green));
                txtStart.setText(R.string.start);
                break;
            case STOPPED:
                updateTime("00", "00");
                txtReset.setTextColor(BaseApplication.resources().getColor(R.color.theme2_grey));
                txtStart.setText(R.string.start);
                break;
        }
    }

    public void setOnElementClickLister(onElementClickListener onElementClickLister) {
        this.onElementClickLister = onElementClickLister;
    }

    @Override
    public void updateTime(String min, String sec) {
        txtTimerMin.setText(min);
        txtTimerSec.setText(sec);
    }

    /**
     * Raw tap callbacks whose meaning the owner decides; FloatingTimer, for example, turns onStart
     * into start, pause or resume depending on its current state.
     */
    public interface onElementClickListener {

        void onStart(View view);

        void onReset(View view);

        void onCollapse(View view);

        void onClose(View view);
    }
}
