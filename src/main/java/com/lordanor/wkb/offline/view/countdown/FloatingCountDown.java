/*
 * Runs one countdown shown in two faces, a full panel and a mini badge, and switches which one
 * floats on screen. A java.util.Timer ticks every 300 ms on its own thread, lowers the shared
 * remaining-time field while running, and posts the value to a Handler. The Handler plays the
 * alert sound near the end and updates every face. Panel button presses drive a RUNNING, PAUSING
 * and STOPPED state machine whose transitions start, pause or cancel the timer and sound and
 * mirror the state into both faces.
 */
package com.lordanor.wkb.offline.view.countdown;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.interaction.ClassroomInteraction;
import com.lordanor.wkb.offline.utils.TimeUtils;
import com.lordanor.wkb.offline.view.base.BaseListFloatingView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.calritix.mp3player.UIMP3Player;
import net.calritix.mp3player.Mp3Player;

import wkb.core2.export.Wkb;

public class FloatingCountDown extends BaseListFloatingView<BaseCountDownView>
{

    /**
     * Tick period in milliseconds, used both for the timer schedule and for each decrement of the
     * remaining time.
     */
    private static final int TIME_STEP = 300;

    public FloatingCountDown(Context context)
    {
        super(context);
    }

    public enum State
    {
        RUNNING, STOPPED, PAUSING
    }

    /**
     * Volatile because the timer thread reads it each tick while the UI changes it.
     */
    private volatile State timerState = State.STOPPED;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Remaining time in milliseconds; the timer thread writes it, the handler's thread reads it,
     * and stop resets it to 0.
     */
    private volatile long totaltime;
    /**
     * Bound to the looper of the thread that builds this object, so each tick's sound and view
     * updates run there rather than on the timer thread.
     */
    private Handler timerHandler = new Handler(new Handler.Callback()
    {

        @Override
        public boolean handleMessage(Message msg)
        {
            long time = msg.getData().getLong("totaltime");
            playCountDownAudio(time);
            updateTime(time);
            return false;
        }
    });

    private OnElementClickLister onElementClickLister;

    @Override
    protected void addFloatingView(List<BaseCountDownView> views)
    {
        // Order matters: the full panel is index 0 and the mini badge index 1, the indices passed
        // to showViewInCenter and showViewBottomRight.
        BaseCountDownView big = getBigCountDownView();
        BaseCountDownView mini = getMiniCountView();
        views.add(big);
        views.add(mini);
    }

    @Override
    public void hide()
    {
        // State is forced to STOPPED directly because changeState only stops from PAUSING, and
        // closing must work from any state.
        stop();
        changeChildState(State.STOPPED);
        this.timerState = State.STOPPED;
        if (onElementClickLister != null)
        {
            onElementClickLister.onClose();
        }
        super.hide();
    }

    public interface OnElementClickLister
    {
        void onEvaluate();

        void onPick();

        void onClose();
    }

    public void setOnElementClickLister(OnElementClickLister onElementClickLister)
    {
        this.onElementClickLister = onElementClickLister;
    }

    private BaseCountDownView getBigCountDownView()
    {
        BigCountDownView big = new BigCountDownView(getContext());
        big.setOnElementClickListener(new BigCountDownView.OnElementClickListener()
        {
            @Override
            public void onReset(View v)
            {
                reset();
            }

            @Override
            public void onStart(View v, long time)
            {
                // The start button doubles as pause and resume and picks its action from the
                // current state.
                switch (timerState)
                {
                    case RUNNING:
                        pause();
                        changeState(State.PAUSING);
                        break;
                    case PAUSING:
                        // On resume the sound is resumed only inside the last 4 s, where it would
                        // have been playing.
                        if (canCountDown(totaltime))
                        {
                            replay();
                        }
                        // From PAUSING this only flips the state; the existing timer kept firing
                        // while paused and now resumes decrementing.
                        changeState(State.RUNNING);
                        break;
                    case STOPPED:
                        // A 00:00 pick stays STOPPED and only shows a toast.
                        totaltime = time;
                        if (totaltime == 0)
                        {
                            BaseApplication.showToast(BaseApplication.context().getString(R.string.please_set_countdown_totaltime));
                            return;
                        }
                        ClassroomInteraction.startCountdownTimer(TimeUtils.getStringByFormat(time, TimeUtils.dateFormatMS));
                        // The first tick fires with no delay and subtracts one step, so the extra
                        // 300 ms makes it land on the full time. For example, 60000 becomes 60300,
                        // shown as 01:00, and the first tick brings it back to 60000.
                        totaltime += TIME_STEP;
                        updateTime(totaltime);
                        changeState(State.RUNNING);
                        break;
                }
            }

            @Override
            public void onCollapse(View v)
            {
                showViewBottomRight(1);
            }

            @Override
            public void onClose(View v)
            {
                hide();
            }

            @Override
            public void onPick(View v)
            {
                if (onElementClickLister != null)
                {
                    onElementClickLister.onPick();
                }
            }

            @Override
            public void onEvaluate(View v)
            {
                if (onElementClickLister != null)
                {
                    onElementClickLister.onEvaluate();
                }
            }
        });
        return big;
    }

    private BaseCountDownView getMiniCountView()
    {
        MiniCountDownView mini = new MiniCountDownView(getContext());
        mini.setOnElementClickListener(new MiniCountDownView.OnElementClickListener()
        {
            @Override
            public void onClose(View v)
            {
                hide();
            }

            @Override
            public void onExpand(View v)
            {
                showViewInCenter(0);
            }
        });
        return mini;
    }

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

    /**
     * True at 4000 ms or less, which is when the alert sound is started or resumed.
     */
    private boolean canCountDown(long time)
    {
        return time <= 4000;
    }

    /**
     * Allowed moves: STOPPED to RUNNING starts the timer, PAUSING to RUNNING only changes state,
     * RUNNING to PAUSING pauses the sound, and PAUSING to STOPPED cancels the timer. Any other
     * request is ignored, so stopping a running count has to pass through PAUSING first.
     */
    public void changeState(FloatingCountDown.State state)
    {
        switch (state)
        {
            case RUNNING:
                if (timerState == State.RUNNING)
                {
                    return;
                }

                if (timerState == State.STOPPED)
                {
                    this.timerState = state;
                    start();
                }
                break;
            case PAUSING:
                if (timerState != State.RUNNING)
                {
                    return;
                }
                // Pausing finishes here and returns so the shared update below is not repeated.
                changeChildState(state);
                this.timerState = state;
                pause();
                return;
            case STOPPED:
                if (timerState != State.PAUSING)
                {
                    return;
                }

                stop();
                break;
        }

        changeChildState(state);
        this.timerState = state;
    }

    /**
     * Ends the count once the time falls in the window from 1300 ms down to -300 ms. A 60 s run
     * ticks to 1500 ms, shown as 00:01, then to 1200 ms, which ends it.
     */
    private void updateTime(long time)
    {
        if (time <= TIME_STEP + 1000 && time > -TIME_STEP - 1)
        {
            // Two calls are needed because STOPPED is only accepted from PAUSING; the full panel
            // is then brought forward showing its end page.
            changeState(State.PAUSING);
            changeState(State.STOPPED);
            showViewInCenter(0);
            updateChildPage(false);
        } else
        {
            String[] timeStr = formatTime(time);
            updateChildTime(timeStr[0], timeStr[1]);

            // Digits turn red from 11000 ms down, and stop sets them back to dark grey.
            if (time <= 11000)
            {
                updateChildTextColor(ContextCompat.getColor(getContext(), R.color.red));
            }
        }
    }

    private UIMP3Player getMp3Player()
    {
        return Wkb.getUIMP3Player();
    }

    /**
     * Each audio helper does nothing when the sound type is 1 or no player is available. play
     * starts the file only when the player is stopped, so ticks inside the last 4 s don't restart
     * it.
     */
    private void play()
    {
        if (AppContext.getSoundType() == 1)
            return;

        UIMP3Player player = getMp3Player();
        if (player != null && player.getMp3Player() != null)
        {
            if (player.getMp3Player().getState() == Mp3Player.PlayerState.STOPPED)
            {
                player.play(AppConfig.downloadDir + "countdown.mp3");
            }
        }
    }

    /**
     * Resumes the sound only if the player is paused.
     */
    private void replay()
    {
        if (AppContext.getSoundType() == 1)
            return;

        UIMP3Player player = getMp3Player();
        if (player != null && player.getMp3Player() != null)
        {
            if (player.getMp3Player().getState() == Mp3Player.PlayerState.PAUSING)
            {
                player.getMp3Player().play();
            }
        }
    }

    private void pause()
    {
        if (AppContext.getSoundType() == 1)
            return;

        UIMP3Player player = getMp3Player();
        if (player != null && player.getMp3Player() != null)
        {
            if (player.getMp3Player().getState() == Mp3Player.PlayerState.PLAYING)
            {
                player.getMp3Player().pause();
            }
        }
    }

    private void stopPlay()
    {
        if (AppContext.getSoundType() == 1)
            return;

        UIMP3Player player = getMp3Player();
        if (player != null && player.getMp3Player() != null)
        {
            player.getMp3Player().stop(true);
        }
    }

    /**
     * Called on every tick; play ignores ticks while the file is already playing.
     */
    private void playCountDownAudio(long timeLeft)
    {
        if (canCountDown(timeLeft))
        {
            play();
        }
    }

    /**
     * Each start builds a new Timer. The task fires at once and then every step, and while paused
     * it keeps firing without decrementing.
     */
    private void start()
    {
        timer = new Timer();
        timerTask = new TimerTask()
        {
            public void run()
            {
                if (timerState == State.RUNNING)
                {
                    totaltime -= TIME_STEP;
                    Message message = timerHandler.obtainMessage();
                    Bundle bundle = message.getData();
                    // The bundle carries a snapshot, so the handler sees this tick's value even if
                    // totaltime changes before it runs.
                    bundle.putLong("totaltime", totaltime);
                    message.setData(bundle);
                    timerHandler.sendMessage(message);
                }
            }
        };

        timer.schedule(timerTask, 0, TIME_STEP);
    }

    /**
     * The state change only acts while paused, but the faces return to the counting page in any
     * case.
     */
    private void reset()
    {
        changeState(State.STOPPED);
        updateChildPage(true);
    }

    private void stop()
    {
        // Does nothing when no timer exists. Otherwise it clears the digits to 00:00 in dark grey,
        // cancels the timer, zeroes the remaining time and stops the sound.
        if (timer != null)
        {
            updateChildTime("00", "00");
            updateChildTextColor(ContextCompat.getColor(getContext(), R.color.theme2_darkgrey));
            timer.cancel();
            totaltime = 0;
            timer = null;
            stopPlay();
        }
    }

    /**
     * Same pattern in each child loop: it returns when there is no view list, skips null entries,
     * and applies the call to every face.
     */
    private void changeChildState(State state)
    {
        if (getStateViews() == null)
            return;

        for (int i = 0; i < getStateViews().size(); i++)
        {
            BaseCountDownView base = getChildSateViewAt(i);
            if (base != null)
            {
                base.changeState(state);
            }
        }
    }

    private void updateChildTime(String min, String sec)
    {
        if (getStateViews() == null)
            return;

        for (int i = 0; i < getStateViews().size(); i++)
        {
            BaseCountDownView base = getChildSateViewAt(i);
            if (base != null)
            {
                base.updateTime(min, sec);
            }
        }
    }

    private void updateChildPage(boolean isEnd)
    {
        if (getStateViews() == null)
            return;

        for (int i = 0; i < getStateViews().size(); i++)
        {
            BaseCountDownView base = getChildSateViewAt(i);
            if (base != null)
            {
                base.updatePage(isEnd);
            }
        }
    }

    private void updateChildTextColor(int color)
    {
        if (getStateViews() == null)
            return;

        for (int i = 0; i < getStateViews().size(); i++)
        {
            BaseCountDownView base = getChildSateViewAt(i);
            if (base != null)
            {
                base.updateTextColor(color);
            }
        }
    }
}
