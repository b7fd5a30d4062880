/*
 * Full-size countdown panel. Before a run it shows minute and second wheels with 30 s, 1 min and 5
 * min presets; during a run it shows the remaining time with start/pause and reset controls. Taps
 * become OnElementClickListener calls, and start carries the wheel setting in milliseconds. The
 * owner then pushes state, time, colour and page changes back through the BaseLiveCountDownView
 * methods. The inner Settings object owns the wheels and is read both when starting and when
 * building the end message.
 */
package com.lordanor.wkb.live.view.countdown;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.weigan.loopview.LoopView;

import java.util.ArrayList;
import java.util.List;

public class BigLiveCountDownView extends BaseLiveCountDownView {

    private LinearLayout mSetting, mTimer;
    private TextView txtTimerMin, txtTimerSec, txtTimerDop, txtStart, txtReset, tv_end_tip;
    private ImageView iv_collapse, iv_close;
    private Settings settings;
    private View countdown_reset, countdown_start;
    private View ll_reset, ll_counting, ll_end;
    private OnElementClickListener onElementClickListener;
    /**
     * Shared by the start, reset, collapse and close controls and routed by view id. Both the
     * reset button and the reset row on the end page report onReset, and each call is skipped
     * while no listener is set.
     */
    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_collapse:
                    if (onElementClickListener != null) {
                        onElementClickListener.onCollapse(v);
                    }
                    break;
                case R.id.iv_close:
                    if (onElementClickListener != null) {
                        onElementClickListener.onClose(v);
                    }
                    break;
                case R.id.countdown_reset:
                case R.id.ll_reset:
                    if (onElementClickListener != null) {
                        onElementClickListener.onReset(v);
                    }
                    break;
                case R.id.countdown_start:
                    if (onElementClickListener != null) {
                        // getTime() is whole seconds, at most 59 * 60 + 59 = 3599, so the int
                        // product of up to 3,599,000 ms cannot overflow before it widens to long.
                        onElementClickListener.onStart(v, settings.getTime() * 1000);
                    }
                    break;
            }
        }
    };

    public BigLiveCountDownView(Context context) {
        super(context);
        // Inflation has to come first because every lookup below searches the inflated layout,
        // including the ones Settings makes through this view.
        LayoutInflater.from(context).inflate(R.layout.view_big_live_countdown_view, this, true);
        settings = new Settings();

        txtTimerMin = (TextView) findViewById(R.id.timer_min);
        txtTimerSec = (TextView) findViewById(R.id.timer_sec);
        txtTimerDop = (TextView) findViewById(R.id.timer_dop);

        mSetting = (LinearLayout) findViewById(R.id.countdown_setting);
        mTimer = (LinearLayout) findViewById(R.id.countdown_timer);

        ll_counting = findViewById(R.id.ll_counting);
        ll_end = findViewById(R.id.ll_end);
        tv_end_tip = (TextView) findViewById(R.id.tv_end_tip);

        txtStart = (TextView) findViewById(R.id.countdown_start_text);
        txtReset = (TextView) findViewById(R.id.countdown_reset_text);

        countdown_reset = findViewById(R.id.countdown_reset);
        countdown_start = findViewById(R.id.countdown_start);
        countdown_start.setOnClickListener(onClickListener);
        countdown_reset.setOnClickListener(onClickListener);

        iv_collapse = (ImageView) findViewById(R.id.iv_collapse);
        iv_collapse.setOnClickListener(onClickListener);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        iv_close.setOnClickListener(onClickListener);
        ll_reset = findViewById(R.id.ll_reset);
        ll_reset.setOnClickListener(onClickListener);
        // Starts on the counting page; the end row stays hidden until updatePage(false) is called.
        showCounting();
    }

    /**
     * Splits milliseconds into zero-padded minute and second strings, and both branches give the
     * same result. For example, 125500 gives 2 min and 5500 / 1000 = 5 s, so "02","05", while
     * 45000 gives "00","45".
     */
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

    private void showCounting() {
        ll_counting.setVisibility(VISIBLE);
        ll_end.setVisibility(INVISIBLE);
    }

    private void showEnd() {
        ll_counting.setVisibility(INVISIBLE);
        ll_end.setVisibility(VISIBLE);
        // Rebuilds the message from the configured wheel setting, not the remaining time. Parsing
        // the padded strings back to ints drops leading zeros so a zero part can be left out: 90 s
        // gives 1 minute and 30 seconds, while 60 s gives the minute part and an empty second
        // part.
        String[] times = formatTime(settings.getTime() * 1000);
        int min = Integer.parseInt(times[0]);
        int sec = Integer.parseInt(times[1]);
        tv_end_tip.setText(String.format(BaseApplication.context().getString(R.string.count_down_end_tip),
                min == 0 ? "" : min + BaseApplication.context().getString(R.string.umit_minute),
                sec == 0 ? "" : (sec + BaseApplication.context().getString(R.string.unit_second))));
    }

    /**
     * Switches between the setting wheels and the running timer and relabels the start button as a
     * pause/start toggle. The reset label turns green only in PAUSING, the one state from which
     * the owner's reset actually stops the timer.
     */
    @Override
    public void changeState(LiveFloatingCountDown.State state) {
        switch (state) {
            case RUNNING:
                mSetting.setVisibility(GONE);
                mTimer.setVisibility(VISIBLE);

                txtStart.setText(BaseApplication.context().getString(R.string.pause));
                txtReset.setTextColor(BaseApplication.resources().getColor(R.color.theme2_grey));
                break;
            case PAUSING:
                txtStart.setText(BaseApplication.context().getString(R.string.start));
                txtReset.setTextColor(BaseApplication.resources().getColor(R.color.theme2_green));
                break;
            case STOPPED:
                txtStart.setText(BaseApplication.context().getString(R.string.start));
                txtReset.setTextColor(BaseApplication.resources().getColor(R.color.theme2_grey));
                mSetting.setVisibility(VISIBLE);
                mTimer.setVisibility(GONE);
                break;
        }
    }

    public void setOnElementClickListener(OnElementClickListener onElementClickListener) {
        this.onElementClickListener = onElementClickListener;
    }

    @Override
    public void updatePage(boolean isPlaying) {
        if (!isPlaying) {
            showEnd();
        } else {
            showCounting();
        }
    }

    /**
     * The argument is handed straight to setTextColor, so despite its name it must be a resolved
     * colour value, not a resource id.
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
     * Holds the two wheel pickers that set the duration. Both list 00 to 59, so a wheel position
     * equals its number, which the preset buttons and getTime rely on.
     */
    class Settings {
        private LoopView min, sec;
        private OnClickListener onClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Presets set wheel positions directly: 30 selects 0 min 30 s, 60 selects 1
                    // min 0 s, and 300 selects 5 min 0 s.
                    case R.id.countdown_setting_30:
                        min.setCurrentPosition(0);
                        sec.setCurrentPosition(30);
                        break;
                    case R.id.countdown_setting_60:
                        min.setCurrentPosition(1);
                        sec.setCurrentPosition(0);
                        break;
                    case R.id.countdown_setting_300:
                        min.setCurrentPosition(5);
                        sec.setCurrentPosition(0);
                        break;
                }
            }
        };

        public Settings() {
            initLoopView();
            initButtons();
        }

        private void initButtons() {
            TextView btn30 = (TextView) findViewById(R.id.countdown_setting_30);
            btn30.setOnClickListener(onClickListener);
            TextView btn60 = (TextView) findViewById(R.id.countdown_setting_60);
            btn60.setOnClickListener(onClickListener);
            TextView btn300 = (TextView) findViewById(R.id.countdown_setting_300);
            btn300.setOnClickListener(onClickListener);
        }

        private void initLoopView() {
            List<String> items = new ArrayList<>();
            for (int i = 0; i < 60; i++) {
                items.add(i < 10 ? "0" + i : String.valueOf(i));
            }

            min = (LoopView) findViewById(R.id.countdown_setting_min);
            min.setTextSize(30);
            min.setDividerColor(Color.TRANSPARENT);
            min.setItems(items);
            min.setNotLoop();
            min.setItemsVisibleCount(5);
            // Default duration is 1 min 0 s, the same as the 60 preset.
            min.setCurrentPosition(1);

            sec = (LoopView) findViewById(R.id.countdown_setting_sec);
            sec.setTextSize(30);
            sec.setDividerColor(Color.TRANSPARENT);
            sec.setItems(items);
            sec.setNotLoop();
            sec.setItemsVisibleCount(5);
            sec.setCurrentPosition(0);
        }

        /**
         * Total seconds from the selected labels. For example, "02" and "15" give 2 * 60 + 15 =
         * 135; the maximum is 3599, and 00:00 gives 0, which the owner rejects with a toast.
         */
        public int getTime() {
            return Integer.parseInt(min.getSelectedItem().string) * 60 + Integer.parseInt(sec.getSelectedItem().string);
        }
    }

    public interface OnElementClickListener {
        void onCollapse(View v);

        void onClose(View v);

        void onReset(View v);

        /**
         * total is the wheel setting in milliseconds.
         */
        void onStart(View v, long total);
    }
}
