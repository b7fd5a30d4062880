/*
 * Base screen for editing a stored video. initAll loads the record named by the WeikeId extra,
 * starts thumbnail extraction on a worker thread and prepares the player. When extraction signals
 * prepareHandler, the Scaler timeline is built with the three adapters defined here, which map a
 * timeline point (a fraction of the duration) to a time, a thumbnail and a tick label. Once the
 * player is prepared, a polling thread reports its position to playbackHandler every 20 ms to
 * scroll the timeline, and timeline changes come back through the same handler to update the label
 * or seek. close stops the polling loop and releases the extractor and the player.
 */
package com.lordanor.wkb.videoedit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.videoedit.utils.DrawUtils;
import com.lordanor.wkb.videoedit.utils.Scaler;
import com.lordanor.wkb.videoedit.utils.ThumbnailExtractor;
import com.universalvideoview.UniversalVideoView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;

/**
 * 视频编辑基类
 *
 * 注意：时长 duration 以微秒 (1e-6 s) 为单位，播放进度以毫秒为单位
 */
public class EditorBase extends BaseActivity {

    /**
     * Full-screen overlay; showLoading makes it visible, and initAll makes it swallow touches
     * while it is shown.
     */
    @Bind(R.id.loading)         public LinearLayout loading;
    @Bind(R.id.video_wrapper)   public LinearLayout mVideoWrapper;
    @Bind(R.id.video_player)    public UniversalVideoView mVideoPlayer;
    @Bind(R.id.play)            public ImageView mPlay;
    @Bind(R.id.current_time)    public TextView mCurrentTime;
    @Bind(R.id.total_time)      public TextView mTotalTime;
    @Bind(R.id.scaler)          public Scaler mTimeline;
    @Bind(R.id.progress)        public RoundCornerProgressBar mProgressBar;

    protected WeikeBean weike;
    /**
     * Keeps the position-polling thread alive; set true in initAll before the player is prepared
     * and cleared by close.
     */
    private boolean playing;                                    // 继续或停止播放
    protected String videoPath;                                 // 视频路径
    protected boolean exactMode = true;                         // 精确编辑模式
    protected ThumbnailExtractor extractor;                     // 打开视频时的预览缩略图提取对象
    /**
     * Microseconds, taken from the thumbnail extractor; stays 0 until initTimeline has run.
     */
    protected float duration;                                   // 视频文件时长
    private float timelineScale;                                // 时间刻度的单位，ms = 1e3, us = 1e6
    private SimpleDateFormat timeFormat;                        // 进度时间的格式化 mm:ss
    protected MediaPlayer mediaPlayer;                          // 视频播放的实例

    /**
     * Created while the activity is constructed, so its callback runs on the main thread; any
     * message from the extraction thread builds the timeline and hides the overlay, whatever it
     * carries.
     */
    private Handler prepareHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            initTimeline();
            hideLoading();
            return false;
        }
    });

    /**
     * Main-thread handler for two message kinds keyed by the Bundle entry "code": 1 is a position
     * report from the polling thread, and 2 is a timeline point change from pointListener.
     */
    private Handler playbackHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle data = msg.getData();
            int code = data.getInt("code");
            switch (code) {
                case 1:
                    // The reported time is in ms while duration is in µs, so time*1000/duration
                    // gives the timeline fraction: 5 000 ms in a 10 000 000 µs video scrolls to
                    // 0.5.
                    long time = data.getLong("time");
                    // 播放结束暂停在结尾时间刻度
                    if (Math.abs(time - getPlayerDuration()) < 125) {
                        // For example, a polled 9 880 ms against a 10 000 ms player length is
                        // within 125 ms, so playback pauses and the timeline recenters instead of
                        // scrolling.
                        pausePlayback();
                        mTimeline.recenter();
                    } else mTimeline.scrollTo(time * 1000f / duration);
                    break;
                case 2:
                    time = data.getLong("time");
                    boolean fromUser = data.getBoolean("fromUser");
                    mCurrentTime.setText(formatTime(time));
                    // Changes not flagged as coming from the user only refresh the label; user
                    // drags also seek the player to that time and pause it.
                    if (fromUser) {
                        seekPlayer((int) time);
                        pausePlayback();
                    }
                    break;
            }
            return false;
        }
    });

    // 时间线拖动回调
    private Scaler.PointChangeListener pointListener = new Scaler.PointChangeListener() {
        @Override
        public void onPointChange(float point, final boolean fromUser) {
            // Point 0.5 of a 10 000 000 µs video gives 5 000 000 µs / 1000 = 5 000 ms.
            long time = (long) (duration * point) / 1000;        // 毫秒
            Message msg = playbackHandler.obtainMessage();
            Bundle data = msg.getData();
            data.putInt("code", 2);
            data.putBoolean("fromUser", fromUser);
            data.putLong("time", time);
            playbackHandler.sendMessage(msg);
        }
    };

    // 时间线缩略图提供
    private Scaler.ThumbnailProvider thumbListener = new Scaler.ThumbnailProvider() {
        @Override
        public Bitmap getThumbnail(float point) {
            // Returns null, so no thumbnail is drawn, while extraction has not produced a list.
            List<Bitmap> list = extractor.getThumbnails();
            if (list == null) return null;
            float micros = duration * point;
            // One thumbnail per second, matching the 1 000 000 µs interval passed to extract in
            // initAll: point 0.35 of 10 000 000 µs is 3 500 000 µs, which is index 3.
            int frameIndex = (int) (((long) Math.floor(micros)) / 1000000);
            if (frameIndex < 0 || frameIndex >= list.size()) return null;
            return list.get(frameIndex);
        }
    };

    // 时间线显示刻度
    private Scaler.LabelFormatter markAdapter = new Scaler.LabelFormatter() {
        @Override
        public String format(float point, int index) {
            // Points past the end of the video get an empty label.
            if (point > 1) return "";
            // Odd tick indices are separator dots; only even indices show a time.
            if (index % 2 == 1) return "    •   ";
            long time = (long) (duration * point / 1000);       // ms
            // 刻度按125毫秒对齐，不足一秒的部分以帧数显示
            int ms = (int) (time % 125);
            if (ms != 0) {
                if (ms < 50) time -= ms;
                else if (Math.abs(ms - 125) < 50) time += 125 - ms;
            }
            // Worked example: 1 240 ms leaves remainder 115, which is within 50 of 125, so it
            // rounds up to 1 250. The 250 ms below the whole second becomes 250/125*3 = 6, shown
            // as "6f". A value of 2 000 ms has no remainder and shows as "00:02".
            long waste = time % 1000;
            time -= waste;
            return waste != 0 ? (waste / 125 * 3) +  "f" : formatTime(time);
        }
    };

    private String formatTime(long time) {
        // Formatting a millisecond count as a date in a zero-offset zone makes mm:ss read as
        // elapsed time, e.g. 65 000 ms gives "01:05". This needs initAll to have created
        // timeFormat.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return timeFormat.format(time);
    }

    /**
     * Player length in ms, or 0 when getDuration throws IllegalStateException in the player's
     * current state.
     */
    private int getPlayerDuration() {
        int duration = 0;
        try {
            duration = mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return duration;
    }

    private void initTimeline() {
        // 缩略图提取得到的时长以微秒为单位
        duration = extractor.getDuration();
        // The label takes ms, hence the division of the µs duration by 1000.
        mTotalTime.setText(formatTime((long) duration / 1000));

        timelineScale = 1000000f;
        mTimeline.setMarkAdapter(markAdapter);
        mTimeline.setOnDrawThumbListener(thumbListener);
        mTimeline.setOnPointChangeListener(pointListener);
        // The first argument is the length in seconds (10 000 000 µs / 1e6 = 10); reset repeats
        // this same call.
        mTimeline.init(duration / timelineScale, duration, timelineScale);
    }

    private void initPlayer() {
        // mediaPlayer is only assigned once preparation completes, so until then play() ignores
        // taps.
        mVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                startPlaybackThread();
            }
        });
        mVideoPlayer.setVideoPath(videoPath);
    }

    private void startPlaybackThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    seekPlayer(10);          // 准备完成后定位到起点附近
                    // Polls every 20 ms but reports only while the player is actually playing. The
                    // loop ends when close clears playing, and any exception, including an
                    // interrupt during sleep, also ends the thread after logging.
                    while (playing) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            long time = mediaPlayer.getCurrentPosition();
                            Message msg = playbackHandler.obtainMessage();
                            Bundle data = msg.getData();
                            data.putInt("code", 1);
                            data.putLong("time", time);
                            playbackHandler.sendMessage(msg);
                        }
                        Thread.sleep(20);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The tips text and the progress bar are looked up inside the overlay on each call; progress
     * decides whether that bar is shown or removed from layout.
     */
    protected void showLoading(String tips, boolean progress) {
        loading.setVisibility(View.VISIBLE);
        TextView loadingTips = (TextView) loading.findViewById(R.id.loading_tips);
        loadingTips.setText(tips);
        if (progress) loading.findViewById(R.id.progress).setVisibility(View.VISIBLE);
        else loading.findViewById(R.id.progress).setVisibility(View.GONE);
    }

    /**
     * An IllegalStateException from the player is only logged, and the button icon is switched to
     * the play image in either case.
     */
    protected void pausePlayback() {
        try {
            if (mediaPlayer.isPlaying()) mediaPlayer.pause();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        ImageView play = (ImageView) findViewById(R.id.play);
        play.setImageResource(R.drawable.weike_play);
    }

    protected void seekPlayer(int time) {
        try { mediaPlayer.seekTo(time); } catch (IllegalStateException e) { e.printStackTrace(); }
    }

    @OnClick(R.id.back)
    public void back() {
        close(false);
    }

    /**
     * Mirrors pausePlayback: the player is started only if idle, and the icon shows the pause
     * image.
     */
    protected void startPlayback() {
        try {
            if (!mediaPlayer.isPlaying()) mediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        ImageView play = (ImageView) findViewById(R.id.play);
        play.setImageResource(R.drawable.weike_pause);
    }

    /**
     * Clearing playing first ends the polling loop. The result is set before finish, so a caller
     * sees RESULT_OK only when withData is true.
     */
    protected void close(boolean withData) {
        playing = false;
        if (withData) setResult(RESULT_OK, new Intent());
        mTimeline.stopScrolling();
        if (extractor != null) extractor.release();
        if (mediaPlayer != null) mediaPlayer.release();
        finish();
    }

    /**
     * Flips exactMode, which starts true, and swaps the radio icon to match.
     */
    @OnClick(R.id.exact)
    public void exact() {
        ImageView radio;
        if (exactMode) {
            exactMode = false;
            radio = (ImageView) findViewById(R.id.exact_radio);
            radio.setImageResource(R.drawable.test_question_check_default);
        } else {
            exactMode = true;
            radio = (ImageView) findViewById(R.id.exact_radio);
            radio.setImageResource(R.drawable.test_question_checked);
        }
    }

    protected void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    @OnClick(R.id.play)
    public void play() {
        if (mediaPlayer == null) return;
        if (mediaPlayer.isPlaying()) pausePlayback();
        else startPlayback();
    }

    /**
     * Rewinds to 0 and pauses; the timeline is rebuilt only once mTimeline reports that it is
     * ready.
     */
    @OnClick(R.id.reset)
    public void reset() {
        seekPlayer(0);
        mCurrentTime.setText("00:00");
        pausePlayback();
        if (mTimeline.isReady()) mTimeline.init(duration / timelineScale, duration, timelineScale);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed and does nothing here; leaving goes through the
        // on-screen back button, which runs close and releases the player.
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("ClickableViewAccessibility")
    protected void initAll() {
        // The id is -1 when the extra is absent. The record's file name gives the video path under
        // AppConfig.wkbDir with an .mp4 suffix.
        long id = getIntent().getLongExtra("WeikeId", -1);
        this.weike = WeikeBeanDaoHelper.getInstance().getDataById(id);
        this.videoPath = AppConfig.wkbDir + weike.getFile_name() + ".mp4";
        timeFormat = new SimpleDateFormat("mm:ss");
        new Matrix();
        DrawUtils.createPaint(Color.CYAN, 1, Paint.Style.FILL);
        // Returning true consumes every touch on the overlay, blocking the controls beneath it
        // while it is visible.
        loading.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        showLoading(getString(R.string.videoedior_wait_thumb), false);
        // Extraction runs off the main thread. prepareHandler builds the timeline and hides the
        // overlay when signalled; a failed extraction closes the editor instead.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    extractor = new ThumbnailExtractor();
                    extractor.extract(videoPath, 1000000, prepareHandler);
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BaseApplication.showToast(R.string.library_video_failure);
                            close(false);
                        }
                    });
                }
            }
        }).start();
        // Set before initPlayer so that the polling thread started on preparation finds its loop
        // enabled.
        playing = true;
        initPlayer();
    }
}
