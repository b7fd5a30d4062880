/*
 * Lets the user mark cut points on a video and splits it into segments with FFmpeg, then records
 * each segment as a new WeikeBean. On setup the video is loaded. Once the player is prepared, a
 * polling thread moves the seek bar and another thread extracts 20 thumbnails. Those threads hand
 * back to the UI thread through thumbHandler, which builds the timeline and reveals the controls.
 * Saving sorts the points, builds one cut command per segment, and runs them one after another
 * through FFmpeg callbacks. After the last command succeeds it writes the database rows and
 * closes. The isRunning and isStop flags gate input during export and UI work after closing.
 */
package com.lordanor.wkb.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.utils.FFmpegUtils;
import com.lordanor.wkb.util.BitmapUtils2;
import com.lordanor.wkb.view.VideoCutPoint;
import com.universalvideoview.UniversalVideoView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import wkb.core2.export.Wkb;

/**
 * <P> Desc: 视频截取</P>
 */
public class VideoReplaceAudio extends BaseActivity {

    /**
     * These fields are filled by the generated binder during setup. mBtns is the play/pause tap
     * area, and mPlay and mPause are the two icons it swaps.
     */
    @Bind(R.id.videorep_videoView) UniversalVideoView mVideoView;
    @Bind(R.id.videorep_btn) FrameLayout mBtns;
    @Bind(R.id.videorep_btn_play) ImageView mPlay;
    @Bind(R.id.videorep_btn_pause) ImageView mPause;
    @Bind(R.id.videorep_media_controller) SeekBar mSeekBar;
    @Bind(R.id.videorep_time) TextView mTime;
    @Bind(R.id.videorep_timeline) FrameLayout mTimeline;
    @Bind(R.id.videorep_thumbline) LinearLayout mThubmLine;
    @Bind(R.id.videorep_points) VideoCutPoint mPoints;
    @Bind(R.id.videorep_presec) TextView mPreSec;
    @Bind(R.id.videorep_nextsec) TextView mNextSec;
    @Bind(R.id.videorep_addpoint) TextView mAddPoint;
    @Bind(R.id.videorep_delpoint) TextView mDelPoint;
    @Bind(R.id.videorep_save) TextView mSave;
    @Bind(R.id.videorep_tbar) LinearLayout mTbar;

    private WeikeBean weikeBean;
    private String videoPath, videoTimeString;
    /**
     * Cut positions in milliseconds, kept in insertion order so delpoint removes the most recent
     * mark. getCommands sorts a copy instead.
     */
    private List<Integer> points;

    /**
     * Horizontal pixels left free beside the seek bar and thumbnail strip. Both are sized to
     * screen width minus this value.
     */
    private static final int MARGIN = 200;

    /**
     * Minimum gap, 5000 ms, that checkpoint requires between a cut and either video end or any
     * other cut.
     */
    private int MIN_LENGHT = 5 * 1000; // 截取的最小时长， 毫秒
    private MediaPlayer mMediaPlayer;
    private Bitmap[] thumbs;
    private Handler thumbHandler;
    /**
     * Written on the UI thread and read in the seek bar thread's loop. It is volatile so setting
     * it false in close stops that loop.
     */
    private volatile boolean seekBarAutoFlag = false;
    /**
     * Index into commands of the next FFmpeg command to run.
     */
    private int saveCount = 0;
    /**
     * Parallel to targets: entry i is the cut command for segment i, and targets holds that
     * segment's guid.
     */
    private List<String[]> commands;
    private List<String> targets;
    private FFmpeg ffmpeg;
    /**
     * True while an export is in progress. It blocks addpoint, delpoint, save and the back key.
     */
    private boolean isRunning = false;
    /**
     * Set by close so late callbacks from background work skip UI updates.
     */
    private boolean isStop = false;

    public VideoReplaceAudio() {
        points = new ArrayList<Integer>();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_videoreplaceaudio;
    }

    @Override
    public void initView() {
        isStop = false;

        // The missing-id default of -1 is passed straight to the lookup.
        long weikeId = getIntent().getLongExtra("WeikeId", -1);
        weikeBean = WeikeBeanDaoHelper.getInstance().getDataById(weikeId);
        // Segment outputs are derived from this path by inserting "_" plus a guid after the file
        // name.
        videoPath = AppConfig.wkbDir + weikeBean.getFile_name() + ".mp4";

        ffmpeg = FFmpeg.getInstance(this);
        loadFFMpegBinary();
        thumbs = new Bitmap[20];

        // The handler is built on the UI thread, so handleMessage runs there even though
        // initTimeline sends from a worker thread.
        thumbHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (!isStop) {
                    // initTimeline sends the message once extraction ends; slots it could not fill stay null.
                    for (Bitmap bmp : thumbs) {
                        addThumb(bmp);
                    }
                    initTimelinePoints();
                    mSeekBar.setVisibility(View.VISIBLE);
                    mTimeline.setVisibility(View.VISIBLE);
                    mBtns.setVisibility(View.VISIBLE);
                    mTbar.setVisibility(View.VISIBLE);
                    waitDialog.dismiss();
                }
                return false;
            }
        });

        // Only thumbHandler dismisses this dialog, so initTimeline must send its message on both
        // success and failure.
        waitDialog.show();

        initVideo();
    }

    // 初始化视频信息
    private void initVideo() {
        mVideoView.setVideoPath(videoPath);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The prepared player is kept for seeking, stepping and duration reads. Calls that
                // use it before this point would hit null.
                mMediaPlayer = mp;
                mMediaPlayer.start();
                mMediaPlayer.pause();
                // Videos under 20 s are rejected, e.g. a 15000 ms clip shows the toast and closes
                // without building the timeline.
                if (mMediaPlayer.getDuration() < 20 * 1000) {
                    AppContext.showToast(R.string.library_video_tooshort);
                    close();
                } else {
                    mSeekBar.setProgress(0);
                    // The seek bar range equals the duration in milliseconds, so progress values
                    // are playback positions.
                    mSeekBar.setMax(mMediaPlayer.getDuration());
                    mSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
                    seekBarAutoFlag = true;
                    startSeekBarThread();
                    videoTimeString = getShowTime(mMediaPlayer.getDuration());
                    mTime.setText("00:00/" + videoTimeString);
                    mPoints.setTotal(mMediaPlayer.getDuration());
                    // Frame extraction runs off the UI thread because it decodes 20 frames.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            initTimeline();
                        }
                    }).start();
                }
            }
        });
    }

    // 在新线程中初始化时间线
    private void initTimeline() {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            //得到所要分析的文件的路径（多媒体文件）
            mmr.setDataSource(videoPath);
            //取得视频的长度(单位为毫秒)
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            //把当前的视频的长度换算成微秒
            long playTime = Long.parseLong(duration) * 1000;

            long space = playTime / 20;

            for (int i = 0; i < 20; i++) {
                // Sample times start 1 s in and step by one twentieth of the length. For 60 s that
                // is 1 s, 4 s, … 58 s.
                long time = 1000000 + i * space;
                Bitmap bitmap = mmr.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                // The factor is the slot width divided by the frame width. On a 1080 px screen
                // that is (1080 − 200) / 20 = 44 px per slot, so a 640 px frame is scaled by
                // 0.06875.
                bitmap = BitmapUtils2.scaleBitmap(bitmap, ((Wkb.getScreenWidth() - MARGIN) / (float) 20) / (float) bitmap.getWidth());
                thumbs[i] = bitmap;
            }
            thumbHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
            thumbHandler.sendEmptyMessage(0);
        } finally {
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 初始化
    private void initTimelinePoints() {
        if (!isStop) {
            // 调整进度条的宽度
            int w = Wkb.getScreenWidth() - MARGIN;
            // The seek bar gets the same width as the thumbnail strip so progress positions line
            // up with the thumbnails.
            FrameLayout.LayoutParams linearParams = new FrameLayout.LayoutParams(w, FrameLayout.LayoutParams.WRAP_CONTENT);
            linearParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            mSeekBar.setLayoutParams(linearParams);

            // 调整线条的宽度
            FrameLayout.LayoutParams linearParams2 = new FrameLayout.LayoutParams(getViewWidth(mTimeline), getViewHeight(mTimeline));
            linearParams2.gravity = Gravity.CENTER;
            mPoints.setLayoutParams(linearParams2);
        }
    }

    // 添加缩略图
    private void addThumb(Bitmap bmp) {
        if (!isStop) {
            // One ImageView per slot, appended left to right in the order of thumbs.
            ImageView image = new ImageView(mThubmLine.getContext());
            image.setImageBitmap(bmp);
            mThubmLine.addView(image);
        }
    }

    @OnClick(R.id.videorep_btn)
    public void play() {
        if (mVideoView.isPlaying()) {
            mVideoView.pause();
            mPlay.setVisibility(View.VISIBLE);
            mPause.setVisibility(View.GONE);
        } else {
            mVideoView.start();
            mPlay.setVisibility(View.GONE);
            mPause.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.videorep_presec)
    public void presec() {
        // Stepping works only while paused. Going back from 700 ms would give −300, so it is
        // ignored.
        if (!mMediaPlayer.isPlaying()) {
            int curtime = mMediaPlayer.getCurrentPosition();
            int pretime = curtime - 1000;
            if (pretime >= 0) {
                mMediaPlayer.seekTo(pretime);
                mSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
                mTime.setText(getShowTime(mMediaPlayer.getCurrentPosition()) + "/" + videoTimeString);
            }
        }
    }

    @OnClick(R.id.videorep_nextsec)
    public void nextsec() {
        if (!mMediaPlayer.isPlaying()) {
            int curtime = mMediaPlayer.getCurrentPosition();
            int nexttime = curtime + 1000;
            // A forward step is ignored if it would reach or pass the end, e.g. 59500 ms in a
            // 60000 ms video.
            if (nexttime < mMediaPlayer.getDuration()) {
                mMediaPlayer.seekTo(nexttime);
                mSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
                mTime.setText(getShowTime(mMediaPlayer.getCurrentPosition()) + "/" + videoTimeString);
            }
        }
    }

    @OnClick(R.id.videorep_addpoint)
    public void addpoint() {
        if (isRunning) {
            AppContext.showToast(R.string.library_video_wait);
            return;
        }
        // The cut is taken at the current playback position and redrawn with it as the cursor.
        int point = mMediaPlayer.getCurrentPosition();
        if (checkpoint(point)) {
            points.add(point);
            mPoints.drawPoints(points, mMediaPlayer.getCurrentPosition());
        } else {
            AppContext.showToast(R.string.library_video_tips5);
        }
    }

    @OnClick(R.id.videorep_delpoint)
    public void delpoint() {
        if (isRunning) {
            AppContext.showToast(R.string.library_video_wait);
            return;
        }
        if (points.size() > 0) {
            // Removes the last point added, not the latest in time.
            points.remove(points.size() - 1);
            mPoints.drawPoints(points, mMediaPlayer.getCurrentPosition());
        }
    }

    @OnClick(R.id.videorep_save)
    public void save() {
        if (isRunning) {
            AppContext.showToast(R.string.library_video_wait);
            return;
        }
        if (points.size() == 0) {
            AppContext.showToast(R.string.library_video_nocutpoint);
            return;
        }
        // Commands are rebuilt and the counter reset on every save, so a retry after a failure
        // starts again from the first segment.
        getCommands();
        saveCount = 0;
        isRunning = true;
        saveVideos();
    }

    // 获取所有命令
    private void getCommands() {
        commands = new ArrayList<String[]>();
        targets = new ArrayList<String>();
        // Sorting a copy keeps the insertion order that delpoint relies on.
        List<Integer> points = new ArrayList<Integer>(this.points);
        Collections.sort(points);
        // n points give n+1 segments. Points 30000 and 10000 in a 60 s video sort to 10000, 30000
        // and give cuts (0 s, 10 s), (10 s, 20 s) and (30 s, 30 s), each as start then length.
        for (int i = 0; i <= points.size(); i++) {
            String guid = UUID.randomUUID().toString();
            // Only the guid is stored in targets. saveVideo2DB rebuilds the same file name from
            // it.
            String target = videoPath.replace(weikeBean.getFile_name(), weikeBean.getFile_name() + "_" + guid);
            targets.add(guid);
            if (i == 0) {// 第0段
                commands.add(FFmpegUtils.getCutCommand(
                        0f,
                        points.get(0) / 1000f,
                        videoPath, target));
            } else if (i == points.size()) {// 最后一段
                // The last segment's length runs from the final point to the player's duration.
                commands.add(FFmpegUtils.getCutCommand(
                        points.get(points.size() - 1) / 1000f,
                        (mMediaPlayer.getDuration() - points.get(points.size() - 1)) / 1000f,
                        videoPath, target));
            } else {
                commands.add(FFmpegUtils.getCutCommand(
                        points.get(i - 1) / 1000f,
                        (points.get(i) - points.get(i - 1)) / 1000f,
                        videoPath, target));
            }
        }
    }

    // 保存视频
    private void saveVideos() {
        AppContext.showToast(R.string.library_video_wait);
        // Each call either finishes or launches one command, and onSuccess calls back here. This
        // makes the commands run strictly in order.
        if (saveCount == commands.size()) {
            AppContext.showToast(R.string.library_video_complete);
            // 保存到数据库
            isRunning = false;
            saveVideo2DB();
        } else {
            String[] cmd = commands.get(saveCount);
            execFFmpegBinary(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    // A failure stops the chain. Segments already written stay on disk, but no
                    // database rows are added.
                    isRunning = false;
                    AppContext.showToast(R.string.library_video_failure);
                }

                @Override
                public void onSuccess(String s) {
                    // The counter moves to the next command only after success.
                    saveCount++;
                    saveVideos();
                }

                @Override
                public void onProgress(String s) {
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }
            });
        }
    }

    // 保存视频到数据库
    private void saveVideo2DB() {
        // Rows are numbered from 0 in the title and share the source's create date and thumbnail.
        for (int i = 0; i < targets.size(); i++) {
            WeikeBean wkBean = new WeikeBean();
            wkBean.setGuid(targets.get(i));
            wkBean.setTitle(weikeBean.getTitle() + "-副本(" + i + ")");
            wkBean.setFile_name(weikeBean.getFile_name() + "_" + targets.get(i));
            wkBean.setCreate_date(weikeBean.getCreate_date());
            wkBean.setThumbnail(weikeBean.getThumbnail());
            // Element 3 of the command array is parsed as seconds and formatted as the duration.
            // For the segment (10 s, 20 s) this gives 20000 ms, shown as "00:20".
            wkBean.setDuration(getShowTime((int) (Float.parseFloat(commands.get(i)[3]) * 1000)));
            WeikeBeanDaoHelper.getInstance().addData(wkBean);
        }
        close();
    }

    // 关闭当前Activity
    private void close() {
        // Stops the seek bar thread and makes pending handler work a no-op before the activity
        // finishes with RESULT_OK.
        seekBarAutoFlag = false;
        isStop = true;
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private int getViewWidth(FrameLayout v) {
        v.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        return v.getMeasuredWidth();
    }

    private int getViewHeight(FrameLayout v) {
        v.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        return v.getMeasuredHeight();
    }

    /**
     * 检查秒点是否符合要求
     *
     * @param point
     * @return
     */
    private boolean checkpoint(int point) {
        // With a 60000 ms video, 3000 is rejected as too near the start and 57000 as too near the
        // end. With 10000 already marked, 13000 is also rejected.
        if (point < MIN_LENGHT) {
            return false;
        }
        if (mMediaPlayer.getDuration() - point < MIN_LENGHT) {
            return false;
        }
        for (int p : points) {
            if (Math.abs(point - p) < MIN_LENGHT) {
                return false;
            }
        }
        return true;
    }

    /**
     * SeekBarChangeListener
     */
    private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress >= 0) {
                if (fromUser)
                    mVideoView.seekTo(progress);
                mTime.setText(getShowTime(progress) + "/" + videoTimeString);
                mPoints.drawPoints(points, progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            //开始拖动SeekBar
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            //停止拖动SeekBar
        }
    }

    // 开个线程来更新SeekBar
    private void startSeekBarThread() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Polls continuously without sleeping and updates progress only while playing.
                    // It ends when close clears the flag.
                    while (seekBarAutoFlag) {
                        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            mSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 返回该毫秒数换算成的 小时：分钟：秒
     *
     * @param milliseconds 毫秒数
     */
    @SuppressLint("SimpleDateFormat")
    public String getShowTime(long milliseconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(milliseconds);
        SimpleDateFormat df = null;
        // One hour or more switches to the hour pattern: 75000 ms gives "01:15" and 3725000 ms
        // gives "01:02:05".
        if (milliseconds / 1000 / 60 >= 60) {
            df = new SimpleDateFormat("HH:mm:ss");
        } else {
            df = new SimpleDateFormat("mm:ss");
        }
        // 按时长格式化，不受本地时区影响
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.format(c.getTime());
    }

    /**
     * Load FFMpeg binary
     */
    private void loadFFMpegBinary() {
        try {
            // The binary load runs at setup so it is ready before the first save. Failure only
            // shows a toast, and later execute calls go to execFFmpegBinary's catch.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    AppContext.showToast(R.string.system_error);
                }
            });
        } catch (FFmpegNotSupportedException e) {
            AppContext.showToast(R.string.system_error);
        }
    }

    /**
     * Executing ffmpeg binary
     */
    private void execFFmpegBinary(final String[] command, final ExecuteBinaryResponseHandler executeBinaryResponseHandler) {
        try {
            ffmpeg.execute(command, executeBinaryResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions are routed to the same onFailure path as command failures, so isRunning
            // is reset and the failure toast shown.
            executeBinaryResponseHandler.onFailure(e.getMessage());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While an export runs, back is consumed and ignored so the command chain is not cut
            // off.
            if (!isRunning) {
                close();
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen always finishes it, which stops the polling thread and blocks late UI
        // updates.
        close();
    }
}
