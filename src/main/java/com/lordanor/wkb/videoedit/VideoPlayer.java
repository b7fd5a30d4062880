/*
 * Base screen that plays one stored video and gives the editing screens built on it play, pause,
 * seek and close. initAll loads the record named by the WeikeId extra, derives source and output
 * paths and starts loading the video. Once the player is prepared, it keeps the MediaPlayer, shows
 * the total time, sends the video size to sizeListener and starts a background thread. That thread
 * posts the playback position to the main-thread handler every 20 ms. The playing flag ties the
 * thread to close, which clears the flag before releasing the player.
 */
package com.lordanor.wkb.videoedit;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.videoedit.codec.VideoEditor;
import com.universalvideoview.UniversalVideoView;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 视频播放器基类
 * 功能：播放控制，播放状态更新回调
 */


public class VideoPlayer extends BaseActivity {

    /**
     * 控件
     */
    @Bind(R.id.loading)
    public LinearLayout loading;
    @Bind(R.id.video_wrapper)
    public LinearLayout mVideoWrapper;
    @Bind(R.id.video_player)
    public UniversalVideoView mVideoPlayer;
    @Bind(R.id.play)
    public ImageView mPlay;
    @Bind(R.id.current_time)
    public TextView mCurrentTime;
    @Bind(R.id.total_time)
    public TextView mTotalTime;
    @Bind(R.id.progress)
    protected RoundCornerProgressBar mProgressBar;

    /**
     * 实体
     */
    protected WeikeBean bean;
    protected String videoPath;
    protected String outputPath;
    protected String guid;
    protected MediaPlayer mediaPlayer;
    protected VideoEditor encoder;
    protected int videoWidth;
    protected int videoHeight;
    protected SizeListener sizeListener;
    /**
     * Runs on the main thread, so view updates from the polling thread go through it. Code 1
     * carries a position in milliseconds for mCurrentTime. Code 2 carries the video size, so a
     * subclass must set sizeListener before preparation ends.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (bundle.getInt("code")) {
                // 更新当前播放时间
                case 1:
                    mCurrentTime.setText(formatTime(bundle.getLong("time")));
                    break;
                case 2:
                    int videoWidth = bundle.getInt("width");
                    int videoHeight = bundle.getInt("height");
                    sizeListener.onVideoSize(videoWidth, videoHeight);
                    break;
            }
            return false;
        }
    });
    /**
     * Loop condition for the polling thread; set when the player is prepared and cleared by close.
     */
    private boolean playing;
    private SimpleDateFormat timeFormat;

    protected interface SizeListener {
        void onVideoSize(int width, int height);
    }

    /**
     * 格式化时长
     */
    private String formatTime(long time) {
        // Fixing the zone to GMT makes a millisecond count format as elapsed time, so 83000
        // becomes 01:23. The mm:ss pattern wraps past an hour, so 3723000 shows 02:03.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return timeFormat.format(time);
    }

    /**
     * 播放初始化
     */
    private void prepare() {
        // Registered before setVideoPath starts loading. mediaPlayer stays null until this fires;
        // pausePlayback and resumePlayback require it, and play and close skip it until then.
        mVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                mTotalTime.setText(formatTime(mediaPlayer.getDuration()));
                // Set before the thread starts, because its loop exits at once while this is
                // false.
                playing = true;
                startProgressThread();
                Message msg = handler.obtainMessage();
                Bundle bundle = msg.getData();
                bundle.putInt("code", 2);
                bundle.putInt("width", mp.getVideoWidth());
                bundle.putInt("height", mp.getVideoHeight());
                handler.sendMessage(msg);
            }
        });
        mVideoPlayer.setVideoPath(videoPath);
    }

    /**
     * 开启播放进度线程
     */
    private void startProgressThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    seekTo(10);
                    // Posts only while the player is actually playing, so pausing leaves the last
                    // shown time in place; any exception ends the thread.
                    while (playing) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            long time = mediaPlayer.getCurrentPosition();
                            Message msg = handler.obtainMessage();
                            Bundle bundle = msg.getData();
                            bundle.putInt("code", 1);
                            bundle.putLong("time", time);
                            handler.sendMessage(msg);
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
     * 显示加载中
     */
    protected void showLoading(String tips, boolean showProgress) {
        // The overlay swallows touches (see initAll), so showing it blocks the controls until
        // hideLoading.
        loading.setVisibility(View.VISIBLE);
        ((TextView) loading.findViewById(R.id.loading_tips)).setText(tips);
        if (showProgress) {
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 隐藏加载中
     */
    protected void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    /**
     * 返回
     */
    @OnClick(R.id.back)
    public void back() {
        close(false);
    }

    /**
     * 播放、暂停
     */
    @OnClick(R.id.play)
    public void play() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            pausePlayback();
        } else {
            resumePlayback();
        }
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed, so the screen is left only through the back button or
        // a subclass calling close.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 暂停播放
     */
    protected void pausePlayback() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        ImageView play = (ImageView) findViewById(R.id.play);
        play.setImageResource(R.drawable.weike_play);
    }

    /**
     * 恢复播放
     */
    protected void resumePlayback() {
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
        ImageView play = (ImageView) findViewById(R.id.play);
        play.setImageResource(R.drawable.weike_pause);
    }

    /**
     * 关闭页面
     */
    protected void close(boolean isEdited) {
        // Cleared first so the polling thread stops reading the player. Pausing before release
        // also resets the play icon.
        playing = false;
        if (mediaPlayer != null) {
            pausePlayback();
            mediaPlayer.release();
        }
        // Only an edited close sets RESULT_OK; otherwise the result stays at Android's default of
        // RESULT_CANCELED.
        if (isEdited) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * 跳转到指定时间播放
     */
    protected void seekTo(int time) {
        try {
            // An IllegalStateException from a player in the wrong state is logged and ignored.
            mediaPlayer.seekTo(time);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void initAll() {
        // A missing extra falls back to -1 as the id to look up.
        long weikeId = getIntent().getLongExtra("WeikeId", -1);
        bean = WeikeBeanDaoHelper.getInstance().getDataById(weikeId);
        videoPath = AppConfig.wkbDir + bean.getFile_name() + ".mp4";
        guid = UUID.randomUUID().toString();
        outputPath = AppConfig.wkbDir + bean.getFile_name() + "_" + guid + ".mp4";
        timeFormat = new SimpleDateFormat("mm:ss");
        // Consumes every touch on the loading overlay, so views beneath it cannot be used while it
        // shows.
        loading.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Called last because it reads videoPath, which is set above.
        prepare();
    }
}
