/*
 * Full-size countdown panel where the user picks minutes and seconds on two wheels or with 30 s, 1
 * min and 5 min presets. Each action button is forwarded as a callback to the one registered
 * listener, and start carries the picked duration in milliseconds. The controller then pushes
 * state, time text, colour and page changes back through the base-class methods. The inner
 * settings helper owns the wheels and turns their selection into seconds. Both the start callback
 * and the end message read that selection at the moment they run.
 */
package com.lordanor.wkb.offline.view.countdown;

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

public class BigCountDownView extends BaseCountDownView
{
    private TextView txtTimerMin, txtTimerSec, txtTimerDop, txtStart, txtReset;
    private TextView tv_end_tip;
    private ImageView iv_collapse, iv_close;
    private LinearLayout mSetting, mTimer;
    private Settings settings;
    private View ll_end, ll_counting, countdown_reset, countdown_start;

    private View ll_pick, ll_evaluate, ll_reset;

    private OnElementClickListener onElementClickListener;

    public BigCountDownView(Context context)
    {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_big_countdown_view, this, true);
        // Settings looks up its views through this view's findViewById, so it must be built only
        // after the layout has been inflated above.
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

        ll_pick = findViewById(R.id.ll_pick);
        ll_pick.setOnClickListener(onClickListener);
        ll_evaluate = findViewById(R.id.ll_evaluate);
        ll_evaluate.setOnClickListener(onClickListener);
        ll_reset = findViewById(R.id.ll_reset);
        ll_reset.setOnClickListener(onClickListener);

        // Starts on the counting page; the end page is shown only when updatePage is called with
        // false.
        showCounting();
    }

    /**
     * Splits a millisecond duration into two-digit minute and second strings, e.g. 125000 ms gives
     * min 2 and sec 5, so "02" and "05". Minutes are not capped, so 6000000 ms gives "100". Below
     * one minute only the seconds are computed.
     */
    private String[] formatTime(long time)
    {
        int min = 0, sec = 0;

        if (time < 60 * 1000)
        {
            sec = (int) (time / 1000);
        } else
        {
            min = (int) (time / 1000 / 60);
            sec = (int) (time % (1000 * 60) / 1000);
        }

        String[] timeStr = new String[2];
        timeStr[1] = sec < 10 ? "0" + sec : String.valueOf(sec);
        timeStr[0] = min < 10 ? "0" + min : String.valueOf(min);

        return timeStr;
    }

    private void showCounting()
    {
        ll_counting.setVisibility(VISIBLE);
        ll_end.setVisibility(INVISIBLE);
    }

    /**
     * Builds the end message from the duration currently picked on the wheels, not from the time
     * that actually elapsed.
     */
    private void showEnd()
    {
        ll_counting.setVisibility(INVISIBLE);
        ll_end.setVisibility(VISIBLE);

        String[] time = formatTime(settings.getTime() * 1000);

        // Parsing the padded strings back to ints drops the leading zeros, and a zero part becomes
        // an empty string, so 90 s reads as 1 minute and 30 seconds while 60 s leaves the seconds
        // slot blank.
        int min = Integer.parseInt(time[0]);
        int sec = Integer.parseInt(time[1]);

        String minStr = min == 0 ? "" : min + BaseApplication.context().getString(R.string.umit_minute);
        String secStr = sec == 0 ? "" : sec + BaseApplication.context().getString(R.string.unit_second);

        tv_end_tip.setText(String.format(BaseApplication.context().getString(R.string.count_down_end_tip), minStr, secStr));
    }

    /**
     * Routes each clickable element to the listener; every branch does nothing while no listener
     * is set, and the two reset controls share one callback.
     */
    private OnClickListener onClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.countdown_start:
                    if (onElementClickListener != null)
                    {
                        // The wheels give seconds, so the duration is converted to milliseconds
                        // before it is passed on.
                        onElementClickListener.onStart(v, settings.getTime() * 1000);
                    }
                    break;
                case R.id.countdown_reset:
                case R.id.ll_reset:
                    if (onElementClickListener != null)
                    {
                        onElementClickListener.onReset(v);
                    }
                    break;
                case R.id.iv_collapse:
                    if (onElementClickListener != null)
                    {
                        onElementClickListener.onCollapse(v);
                    }
                    break;
                case R.id.iv_close:
                    if (onElementClickListener != null)
                    {
                        onElementClickListener.onClose(v);
                    }
                    break;
                case R.id.ll_pick:
                    if (onElementClickListener != null)
                    {
                        onElementClickListener.onPick(v);
                    }
                    break;
                case R.id.ll_evaluate:
                    if (onElementClickListener != null)
                    {
                        onElementClickListener.onEvaluate(v);
                    }
                    break;
            }
        }
    };

    /**
     * STOPPED shows the setting wheels and RUNNING shows the running digits. PAUSING keeps the
     * current panel and only relabels the start button and recolours the reset text with the green
     * theme colour instead of grey.
     */
    @Override
    public void changeState(FloatingCountDown.State state)
    {
        switch (state)
        {
            case STOPPED:
                txtReset.setTextColor(BaseApplication.resources().getColor(R.color.theme2_grey));
                txtStart.setText(BaseApplication.context().getString(R.string.start));
                mTimer.setVisibility(GONE);
                mSetting.setVisibility(VISIBLE);
                break;
            case RUNNING:
                mTimer.setVisibility(VISIBLE);
                mSetting.setVisibility(GONE);

                txtReset.setTextColor(BaseApplication.resources().getColor(R.color.theme2_grey));
                txtStart.setText(BaseApplication.context().getString(R.string.pause));
                break;
            case PAUSING:
                txtReset.setTextColor(BaseApplication.resources().getColor(R.color.theme2_green));
                txtStart.setText(BaseApplication.context().getString(R.string.start));
                break;
        }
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
     * A false argument shows the end page and true returns to the counting page; the controller
     * passes false when the time runs out and true on reset.
     */
    @Override
    public void updatePage(boolean isEnd)
    {
        if (!isEnd)
        {
            showEnd();
        } else
        {
            showCounting();
        }
    }

    @Override
    public void updateTextColor(int color)
    {
        txtTimerMin.setTextColor(color);
        txtTimerSec.setTextColor(color);
        txtTimerDop.setTextColor(color);
    }

    /**
     * Owns the two wheels and the preset buttons; as an inner class it reads views from the
     * enclosing panel.
     */
    class Settings
    {
        private LoopView min, sec;

        public Settings()
        {
            initLoopView();
            initButtons();
        }

        private View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Presets move the wheels by index, which works because the item at position i
                // reads as i, e.g. the 5 min preset selects positions 5 and 0.
                switch (v.getId())
                {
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

        private void initButtons()
        {

            ((TextView) findViewById(R.id.countdown_setting_30)).setOnClickListener(onClickListener);
            ((TextView) findViewById(R.id.countdown_setting_60)).setOnClickListener(onClickListener);
            ((TextView) findViewById(R.id.countdown_setting_300)).setOnClickListener(onClickListener);
        }

        private void initLoopView()
        {
            // One list of "00" to "59" serves both wheels, so a pick ranges from 00:00 to 59:59
            // and the index of an item equals its value.
            List<String> seconds = new ArrayList<>();
            for (int i = 0; i < 60; i++)
            {
                seconds.add(i < 10 ? "0" + i : String.valueOf(i));
            }

            min = (LoopView) findViewById(R.id.countdown_setting_min);
            min.setTextSize(30.0F);
            min.setDividerColor(Color.TRANSPARENT);
            min.setItems(seconds);
            min.setNotLoop();
            min.setItemsVisibleCount(5);
            // Default pick is one minute and zero seconds.
            min.setCurrentPosition(1);

            sec = (LoopView) findViewById(R.id.countdown_setting_sec);
            sec.setTextSize(30.0F);
            sec.setDividerColor(Color.TRANSPARENT);
            sec.setItems(seconds);
            sec.setNotLoop();
            sec.setItemsVisibleCount(5);
            sec.setCurrentPosition(0);
        }

        /**
         * Returns the picked duration in seconds from the selected item text, e.g. "05" and "30"
         * give 5 * 60 + 30 = 330; a pick of 00:00 gives 0.
         */
        public int getTime()
        {
            int minTime = Integer.parseInt(min.getSelectedItem().string) * 60;
            int secTime = Integer.parseInt(sec.getSelectedItem().string);
            return minTime + secTime;
        }
    }

    /**
     * Callbacks fired by the panel's buttons; onStart receives the picked duration in
     * milliseconds.
     */
    public interface OnElementClickListener
    {
        void onReset(View v);

        void onStart(View v, long time);

        void onCollapse(View v);

        void onClose(View v);

        void onPick(View v);

        void onEvaluate(View v);
    }

    /**
     * Nothing to release for this panel.
     */
    @Override
    public void close()
    {

    }
}
