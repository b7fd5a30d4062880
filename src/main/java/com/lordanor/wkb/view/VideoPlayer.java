/*
 * Wraps an MP4 player in a FrameLayout with play/pause, volume, a seek bar and two time labels.
 * The constructor inflates the layout and posts prepareInternal, which builds the player and a
 * circular byte buffer. prepare(src) stores the source and loads it as soon as both the params and
 * the player exist, so either call order works. Player callbacks move the seek bar and post status
 * codes to playStatusHandler, which swaps the play icon or shows the elapsed time. resetUI fits
 * the video to the size given by setScreenSize or updateScreenSize, and the audio delegate copies
 * player output into the byte buffer while screen sharing with audio is active.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.remote.ScreenShareManager;

import app.math.StringUtils;
import app.stream2.CircularByteBuffer;

import java.io.IOException;

import net.calritix.mp4player.MP4PlayerParams;
import net.calritix.mp4player.PlayerController;
import net.calritix.mp4player.PlayerEventListener;
import net.calritix.mp4player.VideoViewPlayer;

public class VideoPlayer extends FrameLayout
{
    /**
     * Read only in onPrepared: true keeps playback running, while false pauses right after the
     * start-up play call.
     */
    private boolean autoplay = true;
    private View.OnClickListener mOnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The play button toggles against the player's current state and posts 0 (show play
            // icon) or 1 (show pause icon). The volume button toggles between 0 and 1000 and swaps
            // its icon to match.
            switch (view.getId()) {
                case R.id.mp4_play_btn:
                    if (player.isPlaying()) {
                        player.pause();
                        playStatusHandler.sendMessage(playStatusHandler.obtainMessage(0));
                    } else {
                        player.play();
                        playStatusHandler.sendMessage(playStatusHandler.obtainMessage(1));
                    }
                    break;
                case R.id.mp4_play_volume:
                    if (player.getVolume() == 0) {
                        player.setVolume(1000);
                        mVolume.setImageDrawable(BaseApplication.context().getDrawable(R.drawable.media_volume));
                    } else {
                        player.setVolume(0);
                        mVolume.setImageDrawable(BaseApplication.context().getDrawable(R.drawable.media_mute));
                    }

                    break;
            }
        }
    };
    /**
     * True while the user drags the seek bar; player progress callbacks then leave the bar alone
     * so they don't fight the drag.
     */
    private boolean onSeekBarTouch;
    private LinearLayout mControlWrapper;
    private ImageView mPlayBtn;
    private SeekBar mSeekbar;
    private TextView mTime1;
    private TextView mTime2;
    private ImageView mVolume;
    private LinearLayout mPlayerWrapper;
    private View mBaseView;

    public VideoPlayer(Context context)
    {
        this(context, null);
    }

    public VideoPlayer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Inflated with attachToRoot true, so the lookups below search the new children of this
        // view.
        mBaseView = LayoutInflater.from(context).inflate(R.layout.view_videoplayer_, this, true);
        mControlWrapper = mBaseView.findViewById(R.id.control_wrapper);
        mPlayBtn = mBaseView.findViewById(R.id.mp4_play_btn);
        mSeekbar = mBaseView.findViewById(R.id.mp4_progressbar);
        mTime1 = mBaseView.findViewById(R.id.mp4_time1);
        mTime2 = mBaseView.findViewById(R.id.mp4_time2);
        mVolume = mBaseView.findViewById(R.id.mp4_play_volume);
        mPlayerWrapper = mBaseView.findViewById(R.id.player_wrapper);
        // Player creation is deferred to a runnable on the wrapper's message queue, so it runs
        // after construction; until it has run, player is null.
        mPlayerWrapper.post(new Runnable() {
            @Override
            public void run()
            {
                prepareInternal();
            }
        });
    }

    private int screenWidth;
    private int screenHeight;

    /**
     * Only stores the size; unlike updateScreenSize it does not relayout, so it has to come before
     * onPrepared, where resetUI reads it.
     */
    public void setScreenSize(int screenWidth, int screenHeight)
    {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    /**
     * Sizes the wrapper and tells the player the same size, so the view and the video agree.
     */
    private void changeUI(int width, int height)
    {
        FrameLayout.LayoutParams lpBg = (LayoutParams) mPlayerWrapper.getLayoutParams();
        lpBg.width = width;
        lpBg.height = height;
        mPlayerWrapper.setLayoutParams(lpBg);
        player.setVideoSize(width, height, 0);

    }

    private float mVideoWidth;
    private float mVideoHeight;

    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            if (null != params) {
                // Records every progress change, whether from the user or from setProgress, into
                // params.msec.
                params.msec = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            onSeekBarTouch = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            // The seek happens only on release and uses the final bar position, in the same units
            // as the duration set as the bar's max.
            player.seekTo(seekBar.getProgress());
            onSeekBarTouch = false;
        }
    };

    private MP4PlayerParams params;
    private PlayerEventListener mp4PlayerListener = new PlayerEventListener()
    {
        @Override
        public void onCompletion()
        {
            //播放完成
        }

        @Override
        public void onError(String s)
        {
            //播放错误
        }

        @Override
        public void onFrameChange(int currentPosition)
        {
            //视频播放帧
            //if isn't change by touch
            //更改视屏播放进度
            if (!onSeekBarTouch) {
                mSeekbar.setProgress(currentPosition);
                // Within 500 units of the end the play icon is shown instead of a time. For
                // example, duration 60000 at position 59600 leaves 400, so message 0 is posted.
                // Otherwise the position itself becomes the message code, which the handler
                // formats into mTime2.
                if (params.duration - currentPosition < 500) {
                    playStatusHandler.sendMessage(playStatusHandler.obtainMessage(0));
                } else {
                    playStatusHandler.sendMessage(playStatusHandler.obtainMessage(currentPosition));
                }
            }
        }

        @Override
        public void onInfo(String s)
        {
            //通知
        }

        @Override
        public void onPrepared(int width, int height, int duration)
        {
            //视频准备
            mVideoWidth = width;
            mVideoHeight = height;
            // resetUI runs after the width and height are stored because it computes the aspect
            // ratio from them.
            resetUI();
            params.duration = duration;
            mSeekbar.setMax(duration);
            // mTime1 shows the total length, while mTime2 is updated with the current position.
            mTime1.setText(StringUtils.formatTime(duration));
            // Playback always starts with a seek to 10 and a play call. Without autoplay it is
            // paused straight after, leaving the player at that position.
            player.seekTo(10);
            player.play();

            if (autoplay) {
                playStatusHandler.sendMessage(playStatusHandler.obtainMessage(1));
            } else {
                player.pause();
            }
        }

        @Override
        public void onSeek(int currentFrame)
        {
            //视频Seek帧
            if (!onSeekBarTouch) {
                mSeekbar.setProgress(currentFrame);
            }
        }

        @Override
        public void onSeekComplete(int currentFrame)
        {
            //Seek完成
            if (!onSeekBarTouch) {
                mSeekbar.setProgress(currentFrame);
            }
        }
    };

    private PlayerController player;

    private boolean isFullScreen;
    private float displayWidth;
    private float displayHeight;

    /**
     * Fits the video inside the stored screen size and keeps its aspect ratio: the width is filled
     * first, and if the height overflows, the height is capped and the width scaled down. Each
     * side is then lowered by 1 if it is odd or fractional. For example, a 720x1280 video on
     * 1920x1080 gives a height of 3413.3, which is above 1080, so the height becomes 1080 and the
     * width 607.5, then 606.5, cast to 606.
     */
    private void resetUI()
    {
        float screenW = screenWidth;
        float screenH = screenHeight;
        float per = mVideoHeight / mVideoWidth;
        displayWidth = screenW;
        displayHeight = displayWidth * per;
        if (displayHeight > screenH) {
            displayHeight = screenH;
            displayWidth = displayHeight / per;
        }
        if (displayWidth % 2 != 0) {
            displayWidth -= 1;
        }
        if (displayHeight % 2 != 0) {
            displayHeight -= 1;
        }
        changeUI((int) displayWidth, (int) displayHeight);
        // The fitted size stays in displayWidth and displayHeight so fullscreen(false) can restore
        // it.
        isFullScreen = false;
    }

    private void prepareInternal()
    {
        // 512 KiB buffer that the audio delegate fills and getByteBuffer exposes.
        byteBuffer = new CircularByteBuffer(512 * 1024);
        // Passing mAudioDelegate routes the player's audio data to onPlayerWriteData.
        player = new VideoViewPlayer(mPlayerWrapper.getContext(), mp4PlayerListener,mAudioDelegate);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPlayerWrapper.addView(this.player.getView(), lp);
        mPlayBtn.setOnClickListener(mOnClickListener);
        mSeekbar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        mVolume.setOnClickListener(mOnClickListener);
        // Loads a source given to prepare before this runnable ran; if prepare comes later, it
        // does the load itself.
        if (null != params) {
            player.load(params);
        }
    }

    public void updateScreenSize(int screenWidth, int screenHeight)
    {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        // Before prepareInternal has run there is no player to resize, so only the size is stored.
        if (player != null) {
            resetUI();
        }
    }

    public void prepare(String src)
    {
        // Each call replaces params, so later seek bar changes and onPrepared write into the new
        // object.
        this.params = new MP4PlayerParams();
        params.src = src;
        if (null != player) {
            player.load(params);
        }
    }

    private Handler playStatusHandler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            // 1 and 0 are icon switches; any other code is a position to show as elapsed time.
            switch (msg.what) {
                case 1:
                    mPlayBtn.setImageResource(R.drawable.media_pause);
                    break;
                case 0:
                    mPlayBtn.setImageResource(R.drawable.media_play);
                    break;
                default:
                    //播放状态
                    int currentTime = msg.what;
                    mTime2.setText(StringUtils.formatTime(currentTime));
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which does nothing
            // here because it is not overridden.
            return false;
        }
    });
    private net.protyposis.android.mediaplayer.AudioDelegate mAudioDelegate = new net.protyposis.android.mediaplayer.AudioDelegate()
    {
        @Override
        public void onPlayerWriteData(byte[] data, int offset, int len)
        {
            if (!shareAudio){
                return;
            }
            // The volatile field is read once into a local, so stop() setting it to null cannot
            // take effect between the null check and the writes.
            CircularByteBuffer buffer = byteBuffer;
            // Data is appended only while sharing with audio enabled; otherwise the buffer is
            // cleared so stale audio is not kept for a later share.
            if (ScreenShareManager.getInstance().isSharing() && ScreenShareManager.getInstance().isAudioEnabled() && buffer != null) {
                try {
                    buffer.getOutputStream().write(data, offset, len);
                    buffer.getOutputStream().flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                if (buffer != null) {
                    buffer.clear();
                }
            }
        }
    };
    /**
     * Volatile so that the null written by stop() is seen by the audio callback on whatever thread
     * it runs.
     */
    private volatile CircularByteBuffer byteBuffer;

    public CircularByteBuffer getByteBuffer()
    {
        return byteBuffer;
    }

    public void stop()
    {
        if (null != player) {
            player.stop();
        }
        // After stop the buffer is dropped, so audio writes are skipped and getByteBuffer returns
        // null; only prepareInternal makes a new one.
        if (byteBuffer != null) {
            byteBuffer.clear();
            byteBuffer = null;
        }
    }

    public void fullscreen(boolean fullscreen)
    {
        if (fullscreen) {
            int w, h;
            // A video wider than it is tall takes the screen size as given; otherwise width and
            // height are swapped, so a 1920x1080 screen gives a portrait video 1080x1920. Unlike
            // resetUI, this does not keep the aspect ratio.
            if (mVideoWidth > mVideoHeight) {
                w = screenWidth;
                h = screenHeight;
            } else {
                w = screenHeight;
                h = screenWidth;
            }
            changeUI(w, h);
            isFullScreen = true;
        } else {
            // Restores the size last computed by resetUI.
            changeUI((int) displayWidth, (int) displayHeight);
            isFullScreen = false;
        }
    }

    /**
     * 是否开启了全屏
     */
    public boolean isFullScreen()
    {
        return isFullScreen;
    }

    /**
     * 显示控制界面
     */
    public void showControl()
    {
        mControlWrapper.setVisibility(VISIBLE);
    }

    /**
     * 隐藏控制界面
     */
    public void hideControl()
    {
        mControlWrapper.setVisibility(GONE);
    }

    public void play()
    {
        // Needs the player created by the posted prepareInternal.
        player.play();
    }

    /**
     * 是否自动播放
     */
    public void autoplay(boolean autoplay)
    {
        this.autoplay = autoplay;
    }
    /**
     * Checked on every audio write; false drops the data without clearing the buffer.
     */
    private boolean shareAudio = true;
    public void shareAudio(boolean shareAudio)
    {
        this.shareAudio = shareAudio;
    }
}
