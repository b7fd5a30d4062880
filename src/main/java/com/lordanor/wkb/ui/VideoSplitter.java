/*
 * Lets the user split one stored recording into several clips. initView loads the record named by
 * the intent's id and starts loading the FFmpeg binary and the video. Once the player is prepared,
 * a background thread extracts twenty thumbnails and posts to thumbHandler, which shows the
 * timeline and controls. The user seeks and marks cut points; save turns them into one FFmpeg cut
 * command per segment and runs them one after another. After the last command, a record is stored
 * per clip and close finishes the activity, which onStop also does.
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

public class VideoSplitter extends BaseActivity {

    /**
     * Created in initView with the looper of the thread running it. The thumbnail thread posts to
     * it, so thumbnails and controls are attached on that thread.
     */
    private Handler thumbHandler;
    /**
     * Pixels subtracted from the screen width for both the thumbnail strip and the seek bar, so
     * the two share the same total width.
     */
    private static final int MARGIN = 200;
    @Bind(R.id.videosplt_videoView)
    UniversalVideoView mVideoView;
    @Bind(R.id.videosplt_btn)
    FrameLayout mBtns;
    @Bind(R.id.videosplt_btn_play)
    ImageView mPlay;
    @Bind(R.id.videosplt_btn_pause)
    ImageView mPause;
    @Bind(R.id.videosplt_media_controller)
    SeekBar mSeekBar;
    @Bind(R.id.videosplt_time)
    TextView mTime;
    @Bind(R.id.videosplt_timeline)
    FrameLayout mTimeline;
    @Bind(R.id.videosplt_thumbline)
    LinearLayout mThubmLine;
    @Bind(R.id.videosplt_points)
    VideoCutPoint mPoints;

    @Bind(R.id.videosplt_presec)
    TextView mPreSec;
    @Bind(R.id.videosplt_nextsec)
    TextView mNextSec;
    @Bind(R.id.videosplt_addpoint)
    TextView mAddPoint;
    @Bind(R.id.videosplt_delpoint)
    TextView mDelPoint;
    @Bind(R.id.videosplt_save)
    TextView mSave;
    @Bind(R.id.videosplt_tbar)
    LinearLayout mTbar;

    private String videoPath;
    /**
     * While true, the polling thread started by startSeekBarThread keeps looping; close sets it to
     * false to end that loop.
     */
    private boolean seekBarAutoFlag = false;
    private MediaPlayer mMediaPlayer;
    private String videoTimeString;
    /**
     * Cut positions in milliseconds, kept in the order they were added. getCommands sorts a copy,
     * and delpoint removes the most recently added one.
     */
    private List<Integer> points = new ArrayList<Integer>();
    /**
     * Minimum gap in milliseconds that checkpoint enforces between a cut point and the video's
     * start, its end and every other point.
     */
    private int MIN_LENGHT = 5000;
    private FFmpeg ffmpeg;
    /**
     * getCommands fills commands and targets together, index for index: entry i of targets is the
     * id used in the output file name of command i.
     */
    private List<String[]> commands;
    private List<String> targets;
    private WeikeBean weikeBean;
    /**
     * Index of the next command to run in the save chain; save resets it to 0.
     */
    private int saveCount = 0;
    /**
     * True from save until the chain finishes or fails. While it is set, adding, deleting, saving
     * and the back key are refused.
     */
    private boolean isRunning = false;
    /**
     * Twenty slots filled by initTimeline on the background thread and read by thumbHandler after
     * its message arrives.
     */
    private Bitmap[] thumbs;
    /**
     * Set by close. The handler, addThumb and initTimelinePoints check it, so a thumbnail message
     * arriving after the screen has closed changes no views.
     */
    private boolean isStop = false;

    @Override
    protected int getLayoutId() {
        return R.layout.act_videosplitter;
    }

    @Override
    public void initView() {
        isStop = false;
        // Falls back to -1 when the intent has no "WeikeId". The record looked up by this id
        // supplies the file name from which the .mp4 path is built.
        long weikeId = getIntent().getLongExtra("WeikeId", -1);
        weikeBean = WeikeBeanDaoHelper.getInstance().getDataById(weikeId);
        videoPath = AppConfig.wkbDir + weikeBean.getFile_name() + ".mp4";
        ffmpeg = FFmpeg.getInstance(this);
        loadFFMpegBinary();

        thumbs = new Bitmap[20];

        thumbHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The message carries no data. Its arrival only means initTimeline has finished,
                // whether or not every frame was extracted.
                if (!isStop) {
                    for (Bitmap bitmap : thumbs)
                        addThumb(bitmap);
                    initTimelinePoints();
                    mSeekBar.setVisibility(View.VISIBLE);
                    mTimeline.setVisibility(View.VISIBLE);
                    mBtns.setVisibility(View.VISIBLE);
                    mTbar.setVisibility(View.VISIBLE);

                    // This dismisses the dialog shown before initVideo, so it stays up through
                    // preparation and thumbnail extraction.
                    waitDialog.dismiss();
                }
                return false;
            }
        });

        waitDialog.show();
        initVideo();
    }

    /************************************************************************************************************************
     * video
     ************************************************************************************************************************/

    private void initVideo() {
        mVideoView.setVideoPath(videoPath);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer = mp;
                // Calling start immediately followed by pause leaves the player paused. isPlaying
                // is then false, so presec and nextsec can step its position from the start.
                mMediaPlayer.start();
                mMediaPlayer.pause();

                // Videos shorter than 20000 ms are rejected with a toast, and the screen closes
                // without cutting.
                if (mMediaPlayer.getDuration() < 20000) {
                    AppContext.showToast(R.string.library_video_tooshort);
                    close();
                } else {
                    mSeekBar.setProgress(0);
                    // The bar's maximum is the duration in milliseconds, so progress values are
                    // playback positions in milliseconds throughout this class.
                    mSeekBar.setMax(mMediaPlayer.getDuration());
                    mSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
                    seekBarAutoFlag = true;
                    startSeekBarThread();
                    videoTimeString = getShowTime(mMediaPlayer.getDuration());
                    mTime.setText("00:00/" + videoTimeString);

                    mPoints.setTotal(mMediaPlayer.getDuration());
                    // Thumbnail extraction runs off the calling thread; its result comes back
                    // through thumbHandler.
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

    private void initTimeline() {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(videoPath);
            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // duration in microseconds
            long dura = Long.parseLong(duration) * 1000;
            // Frames are sampled at a 1 s offset plus multiples of one twentieth of the duration.
            // For a 40 s video, dura is 40,000,000 µs and step is 2,000,000, so frames are taken
            // at 1 s, 3 s, up to 39 s.
            long step = dura / 20;
            for (int i = 0; i < 20; i++) {
                long time = 1000000 + i * step;
                Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                // Each frame is scaled to one twentieth of the screen width minus MARGIN. On a
                // 1080 px screen that is 880 / 20 = 44 px.
                bitmap = BitmapUtils2.scaleBitmap(bitmap, ((Wkb.getScreenWidth() - MARGIN) / 20f) / bitmap.getWidth());
                thumbs[i] = bitmap;
            }

            // Posts to the main-thread handler, which attaches the thumbnails and reveals the
            // controls. If a frame fails, the catch posts it instead and the unfilled slots stay
            // empty.
            thumbHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
            thumbHandler.sendEmptyMessage(0);
        } finally {
            try {
                // The retriever is released on both paths, and a failure while releasing is only
                // logged.
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initTimelinePoints() {
        if (isStop)
            return;

        // The seek bar gets the same width as the twenty thumbnails together, so a position along
        // the bar lines up with the thumbnail above it.
        int width = Wkb.getScreenWidth() - MARGIN;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        mSeekBar.setLayoutParams(layoutParams);

        // mPoints is sized to the measured size of mTimeline, so the marks it draws span the
        // timeline.
        layoutParams = new FrameLayout.LayoutParams(getViewWidth(mTimeline), getViewHeight(mTimeline));
        layoutParams.gravity = Gravity.CENTER;
        mPoints.setLayoutParams(layoutParams);
    }

    private void addThumb(Bitmap bitmap) {
        if (isStop)
            return;

        ImageView thumb = new ImageView(mThubmLine.getContext());
        thumb.setImageBitmap(bitmap);
        mThubmLine.addView(thumb);
    }

    @OnClick(R.id.videosplt_btn)
    public void play() {
        // After each tap, mPlay is visible while paused and mPause while playing, so the icon
        // shows the state a further tap would switch to.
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

    @OnClick(R.id.videosplt_presec)
    public void presec() {
        // Stepping works only while paused and uses the MediaPlayer handed over by onPrepared. A
        // step that would go below 0 ms is ignored; at 600 ms, for example, nothing happens.
        if (!mMediaPlayer.isPlaying()) {
            final int curtime = mMediaPlayer.getCurrentPosition();
            final int pretime = curtime - 1000;
            if (pretime >= 0) {
                mMediaPlayer.seekTo(pretime);
                // Progress and time text are read back from the player after seeking, so they show
                // the position it actually reached.
                mSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
                mTime.setText(getShowTime(mMediaPlayer.getCurrentPosition()) + "/" + videoTimeString);
            }
        }
    }

    @OnClick(R.id.videosplt_nextsec)
    public void nextsec() {
        if (!mMediaPlayer.isPlaying()) {
            final int curtime = mMediaPlayer.getCurrentPosition();
            final int nexttime = curtime + 1000;
            // A step that reaches or passes the duration is ignored. In a 30000 ms video, 29500 ms
            // stays where it is.
            if (nexttime < mMediaPlayer.getDuration()) {
                mMediaPlayer.seekTo(nexttime);
                mSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
                mTime.setText(getShowTime(mMediaPlayer.getCurrentPosition()) + "/" + videoTimeString);
            }
        }
    }

    @OnClick(R.id.videosplt_addpoint)
    public void addpoint() {
        if (isRunning) {
            AppContext.showToast(R.string.library_video_wait);
            return;
        }
        // The cut goes at the player's current position, and drawPoints redraws every mark against
        // that position.
        final int point = mMediaPlayer.getCurrentPosition();
        if (checkpoint(point)) {
            points.add(point);
            mPoints.drawPoints(points, mMediaPlayer.getCurrentPosition());
        } else {
            AppContext.showToast(R.string.library_video_tips5);
        }
    }

    @OnClick(R.id.videosplt_delpoint)
    public void delpoint() {
        if (isRunning) {
            AppContext.showToast(R.string.library_video_wait);
            return;
        }
        if (points.size() > 0) {
            // Removes the latest addition, not the largest position, because points keeps
            // insertion order.
            points.remove(points.size() - 1);
            mPoints.drawPoints(points, mMediaPlayer.getCurrentPosition());
        }
    }

    @OnClick(R.id.videosplt_save)
    public void save() {
        if (isRunning) {
            AppContext.showToast(R.string.library_video_wait);
            return;
        }
        // getCommands reads the first point for its first segment, so at least one point must
        // exist before it runs.
        if (points.size() == 0) {
            AppContext.showToast(R.string.library_video_nocutpoint);
            return;
        }

        // Commands are built before isRunning is set and before the chain starts with saveCount at
        // 0.
        getCommands();

        saveCount = 0;
        isRunning = true;
        saveVideos();
    }

    // 计算当前所有剖尖点的需切割的视频指令
    private void getCommands() {
        commands = new ArrayList<>();
        targets = new ArrayList<>();
        // Sorting a copy leaves points in insertion order for delpoint. n sorted points yield n +
        // 1 segments, each given as a start and a length in seconds. With points 20000 and 8000 in
        // a 30000 ms video, the segments are (0, 8.0), (8.0, 12.0) and (20.0, 10.0).
        List<Integer> points = new ArrayList<Integer>(this.points);
        Collections.sort(points);

        for (int i = 0; i <= points.size(); i++) {
            String guid = UUID.randomUUID().toString();
            // The output path is the source path with the file name replaced by the name, an
            // underscore and a fresh random id; only the id is kept in targets.
            final String target = videoPath.replace(weikeBean.getFile_name(), weikeBean.getFile_name() + "_" + guid);
            targets.add(guid);

            if (i == 0) {
                commands.add(FFmpegUtils.getCutCommand(0f, points.get(0) / 1000f, videoPath, target));
            } else if (i == points.size()) {
                commands.add(FFmpegUtils.getCutCommand(points.get(points.size() - 1) / 1000f, (mMediaPlayer.getDuration() - points.get(points.size() - 1)) / 1000f,
                        videoPath, target));
            } else {
                commands.add(FFmpegUtils.getCutCommand(points.get(i - 1) / 1000f, (points.get(i) - points.get(i - 1)) / 1000f,
                        videoPath, target));
            }
        }
    }

    // 批量切割视频
    private void saveVideos() {
        AppContext.showToast(R.string.library_video_wait);
        // Each call runs the command at saveCount; onSuccess advances the index and calls back
        // here. Commands therefore run strictly one after another, and this branch is reached only
        // once every command has succeeded.
        if (saveCount == commands.size()) {
            AppContext.showToast(R.string.library_video_complete);
            isRunning = false;
            saveVideo2DB();
        } else {
            String[] cmd = commands.get(saveCount);
            ExecuteBinaryResponseHandler executeBinaryResponseHandler = new ExecuteBinaryResponseHandler() {

                @Override
                public void onFailure(String output) {
                    // A failure ends the chain without storing any records. Clearing isRunning
                    // lets the user edit the points and save again.
                    isRunning = false;
                    AppContext.showToast(R.string.library_video_failure);
                }

                @Override
                public void onSuccess(String output) {
                    saveCount++;
                    saveVideos();
                }

                @Override
                public void onProgress(String output) {}

                @Override
                public void onStart() {}

                @Override
                public void onFinish() {}
            };

            execFFmpegBinary(cmd, executeBinaryResponseHandler);
        }
    }

    // 存入被剖分的视频
    private void saveVideo2DB() {
        // One record per clip, matched to the command at the same index: the guid and file name
        // reuse the id from getCommands, and the title carries the index i as a suffix.
        for (int i = 0; i < targets.size(); i++) {
            WeikeBean wkBean = new WeikeBean();
            wkBean.setGuid(targets.get(i));
            wkBean.setTitle(weikeBean.getTitle()+"-副本("+i+")");
            wkBean.setFile_name(weikeBean.getFile_name() + "_" + targets.get(i));
            wkBean.setCreate_date(weikeBean.getCreate_date());
            wkBean.setThumbnail(weikeBean.getThumbnail());
            // Element 3 of the command array is parsed as seconds and converted to milliseconds
            // for getShowTime; for example, 12.0 becomes 12000 ms and shows as 00:12.
            wkBean.setDuration(getShowTime((int) (Float.parseFloat(commands.get(i)[3]) * 1000)));
            WeikeBeanDaoHelper.getInstance().addData(wkBean);
        }
        close();
    }

    private void close() {
        // Clearing the flag ends the polling loop, and isStop keeps a late thumbnail message from
        // touching views. The result is RESULT_OK with an empty intent whether or not clips were
        // saved.
        seekBarAutoFlag = false;
        isStop = true;
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        this.finish();
    }

    private boolean checkpoint(int point) {
        // With MIN_LENGHT 5000 in a 30000 ms video that already has a point at 10000: 3000 fails
        // the start check, 27000 fails the end check, 12000 fails the gap check, and 16000 passes.
        if(point < MIN_LENGHT)
            return false;
        if(mMediaPlayer.getDuration() - point < MIN_LENGHT)
            return false;
        for(int p : points){
            if(Math.abs(point - p) < MIN_LENGHT)
                return false;
        }
        return true;
    }

    private int getViewWidth(FrameLayout view){
        // The WRAP_CONTENT constants are passed to measure directly as its specs, and the
        // resulting measured size is returned.
        view.measure(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        return view.getMeasuredWidth();
    }

    private int getViewHeight(FrameLayout view){
        view.measure(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        return view.getMeasuredHeight();
    }

    private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser separates drags from programmatic updates: only drags seek the video, while
            // both refresh the time text and redraw the marks at the new position.
            if (progress >= 0) {
                if (fromUser) {
                    mVideoView.seekTo(progress);
                }
                mTime.setText(getShowTime(progress) + "/" + videoTimeString);
                mPoints.drawPoints(points, progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    private void startSeekBarThread() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Polls with no pause between iterations, copying the player's position to the
                    // bar while it plays. The loop ends when close clears seekBarAutoFlag or when
                    // an exception is thrown.
                    while (seekBarAutoFlag) {
                        if (mMediaPlayer != null) {
                            if (mMediaPlayer.isPlaying()) {
                                mSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @SuppressLint("SimpleDateFormat")
    public String getShowTime(long milliseconds) {
        SimpleDateFormat dateFormat = null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);

        // Durations of 60 minutes or more include the hour field. Shorter ones show mm:ss.
        if (milliseconds / 60000 >= 60) {
            dateFormat = new SimpleDateFormat("HH:mm:ss");
        } else {
            dateFormat = new SimpleDateFormat("mm:ss");
        }
        // Formatting in UTC makes the milliseconds read as an elapsed time rather than a local
        // clock time: 125000 gives 02:05, and 3725000, being 62 minutes, gives 01:02:05.
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(calendar.getTime());
    }

    /************************************************************************************************************************
     * ffmpeg
     ************************************************************************************************************************/

    private void loadFFMpegBinary() {
        try {
            // Only a load failure is handled, with a toast; an unsupported device gets the same
            // toast through the catch.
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

    private void execFFmpegBinary(final String[] command, final ExecuteBinaryResponseHandler executeBinaryResponseHandler) {
        try {
            // If execute throws, the handler's onFailure is called and the cutting chain stops.
            ffmpeg.execute(command, executeBinaryResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
            executeBinaryResponseHandler.onFailure(e.getMessage());
        }
    }

    /************************************************************************************************************************
     * control
     ************************************************************************************************************************/

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is always consumed. While cutting is running it does nothing; otherwise it
            // closes with RESULT_OK.
            case KeyEvent.KEYCODE_BACK:
                if (!isRunning)
                    close();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop, such as the screen leaving the foreground, finishes the activity through
        // close.
        close();
    }
}
