/*
 * Lets the user pick two cut points in a stored recording and saves a new video with the span
 * between them removed. The record comes from the id in the launching intent. Once the player is
 * prepared, a background thread extracts twenty thumbnails and hands them to the main thread
 * through thumbHandler, which shows the timeline. Points are added at the paused playback position
 * under spacing rules. save turns them into five FFmpeg commands run one after another, each
 * success starting the next; the last stores a new record, deletes intermediate files and finishes
 * with RESULT_OK. isRunning blocks a second save and stops back and onStop from closing mid-run.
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
import android.widget.FrameLayout.LayoutParams;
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import wkb.core2.export.Wkb;

public class VideoCut extends BaseActivity {
    @Bind(R.id.videocut_videoView)
    UniversalVideoView mVideoView;
    @Bind(R.id.videocut_btn)
    FrameLayout mBtns;
    @Bind(R.id.videocut_btn_play)
    ImageView mPlay;
    @Bind(R.id.videocut_btn_pause)
    ImageView mPause;
    @Bind(R.id.videocut_media_controller)
    SeekBar mSeekBar;
    @Bind(R.id.videocut_time)
    TextView mTime;
    @Bind(R.id.videocut_timeline)
    FrameLayout mTimeline;
    @Bind(R.id.videocut_thumbline)
    LinearLayout mThubmLine;
    @Bind(R.id.videocut_points)
    VideoCutPoint mPoints;
    @Bind(R.id.videocut_presec)
    TextView mPreSec;
    @Bind(R.id.videocut_nextsec)
    TextView mNextSec;
    @Bind(R.id.videocut_addpoint)
    TextView mAddPoint;
    @Bind(R.id.videocut_delpoint)
    TextView mDelPoint;
    @Bind(R.id.videocut_save)
    TextView mSave;
    @Bind(R.id.videocut_tbar)
    LinearLayout mTbar;

    /**
     * Pixels of screen width left unused; the thumbnail strip and the seek bar share the remaining
     * width.
     */
    private static final int MARGIN = 200;
    private FFmpeg ffmpeg;
    private List<String[]> commands;
    private MediaPlayer mMediaPlayer;
    private String videoPath;
    private String videoTimeString;
    private Bitmap[] thumbs;
    /**
     * Volatile because the seek bar thread reads it in its loop while close clears it on the main
     * thread; false ends that loop.
     */
    private volatile boolean seekBarAutoFlag = false;
    /**
     * Cut positions in milliseconds, in the order added. checkpoint keeps it to at most two, each
     * at least MIN_LENGHT from both ends and from each other.
     */
    private List<Integer> points = new ArrayList<Integer>();
    private int MIN_LENGHT = 5 * 1000;
    /**
     * Index of the next command to run; saveVideos treats a value equal to commands.size() as
     * done.
     */
    private int saveCount = 0;
    private WeikeBean weikeBean;
    private List<String> targets;
    /**
     * True from the start of a save until it finishes or fails. While true, save does nothing, and
     * neither back nor onStop closes the screen.
     */
    private boolean isRunning = false;
    /**
     * Set in onStop so thumbnails that arrive later from the background thread are not added to a
     * screen that is leaving.
     */
    private boolean isStop = false;

    @Override
    protected int getLayoutId() {
        return R.layout.act_videocut;
    }

    /**
     * thumbHandler must exist before initVideo, because the thumbnail thread started from the
     * prepared callback posts to it. The handler is created on the main thread, so its callback
     * runs there and may touch views.
     */
    @Override
    public void initView() {
        isStop = false;
        long weikeId = getIntent().getLongExtra("WeikeId", -1);
        weikeBean = WeikeBeanDaoHelper.getInstance().getDataById(weikeId);
        this.videoPath = AppConfig.wkbDir + weikeBean.getFile_name() + ".mp4";
        ffmpeg = FFmpeg.getInstance(this);
        loadFFMpegBinary();
        thumbs = new Bitmap[20];
        thumbHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (!isStop) {
                    // Slots the extraction did not fill are null but still get an ImageView each,
                    // so the strip receives twenty children.
                    for (Bitmap b : thumbs) {
                        addThumb(b);
                    }
                    initTimelinePoints();
                    mSeekBar.setVisibility(View.VISIBLE);
                    mTimeline.setVisibility(View.VISIBLE);
                    mBtns.setVisibility(View.VISIBLE);
                    mTbar.setVisibility(View.VISIBLE);
                    // The dialog shown in initView is dismissed only here, after the thumbnails
                    // and controls are in place.
                    waitDialog.dismiss();
                }
                return false;
            }
        });
        waitDialog.show();
        initVideo();
    }

    private void initVideo() {
        mVideoView.setVideoPath(videoPath);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer = mp;
                // Starting then pausing leaves the player paused, so presec and nextsec, which act
                // only while paused, work before the user presses play.
                mMediaPlayer.start();
                mMediaPlayer.pause();
                // Requires at least 20 000 ms, four times MIN_LENGHT. For example, a 19 000 ms
                // video shows a toast and closes, while a 20 000 ms video continues.
                if (mMediaPlayer.getDuration() < 4 * 5 * 1000) {
                    AppContext.showToast("视频太短，无法操作");
                    close();
                } else {
                    mSeekBar.setProgress(0);
                    // The seek bar counts in milliseconds, so a progress value equals a playback
                    // position and can go straight to seekTo.
                    mSeekBar.setMax(mMediaPlayer.getDuration());
                    mSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
                    // Set before the thread starts; otherwise its loop would see false and exit at
                    // once.
                    seekBarAutoFlag = true;
                    startSeekBarThread();
                    videoTimeString = getShowTime(mMediaPlayer.getDuration());
                    mTime.setText("00:00/"+videoTimeString);
                    mPoints.setTotal(mMediaPlayer.getDuration());
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            initTimeline();//extract thumbnails off the main thread
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Runs on a background thread. The metadata duration is in milliseconds and getFrameAtTime
     * takes microseconds, hence the factor 1000. Frames start 1 s in and step by a twentieth of
     * the length: for 40 000 ms the step is 2 000 000 µs, so frames come from 1 s, 3 s, … up to 39
     * s.
     */
    private void initTimeline() {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {

            mmr.setDataSource(videoPath);
            String videoLen = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long duration = Integer.parseInt(videoLen) * 1000L;

            long oneSec = duration / 20;

            for (int i = 0; i < 20; i++) {
                long startTime = 1000 * 1000;
                long index = startTime + i * oneSec;
                Bitmap b = mmr.getFrameAtTime(index, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                // The factor passed is the target width over the frame width. On a 1080 px screen,
                // (1080 - 200) / 20 = 44 px, so a 320 px frame gets 44 / 320 = 0.1375.
                b = BitmapUtils2.scaleBitmap(b, (Wkb.getScreenWidth() - MARGIN) / 20.0f / b.getWidth());
                thumbs[i] = b;
            }
            // Sent after all 20 slots are filled. If an exception stops the loop, the catch sends
            // it instead, and the unfilled slots stay empty.
            thumbHandler.sendEmptyMessage(0);
        } catch (Exception e) {
            e.printStackTrace();
            thumbHandler.sendEmptyMessage(0);
        } finally {
            // Released whether extraction succeeded or not; a failure during release is only
            // logged.
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Gives the seek bar the same width as the thumbnail strip so progress lines up with the
     * thumbnails. Sizes the point overlay to the timeline's measured size and centres it so it
     * covers the timeline.
     */
    private void initTimelinePoints() {
        if (!isStop) {
            int spaceW = Wkb.getScreenWidth() - MARGIN;
            LayoutParams params = new LayoutParams(spaceW, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            mSeekBar.setLayoutParams(params);

            int playPointW = getViewWidth(mTimeline);
            int playPointH = getViewHeight(mTimeline);
            params = new LayoutParams(playPointW, playPointH);
            params.gravity = Gravity.CENTER;
            mPoints.setLayoutParams(params);
        }
    }

    /**
     * Appends in call order, so the strip shows thumbnails left to right by time.
     */
    private void addThumb(Bitmap b) {
        if (!isStop) {
            ImageView img = new ImageView(mThubmLine.getContext());
            img.setImageBitmap(b);
            mThubmLine.addView(img);
        }
    }

    /**
     * Toggles playback and shows the icon for the next action: play while paused, pause while
     * playing.
     */
    @OnClick(R.id.videocut_btn)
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

    /**
     * Steps back one second only while paused, and does nothing if that would go below 0. At 600
     * ms, 600 - 1000 is negative, so nothing moves. The label and seek bar read the position back
     * from the player after seeking.
     */
    @OnClick(R.id.videocut_presec)
    public void presec() {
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

    /**
     * Steps forward one second while paused, but only if the new position stays below the
     * duration. In a 30 000 ms video at 29 500 ms nothing happens.
     */
    @OnClick(R.id.videocut_nextsec)
    public void nextsec() {
        if (!mMediaPlayer.isPlaying()) {
            int curtime = mMediaPlayer.getCurrentPosition();
            int nexttime = curtime + 1000;
            if (nexttime < mMediaPlayer.getDuration()) {
                mMediaPlayer.seekTo(nexttime);
                mSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
                mTime.setText(getShowTime(mMediaPlayer.getCurrentPosition()) + "/" + videoTimeString);
            }
        }
    }

    /**
     * Adds the current playback position if checkpoint accepts it, then redraws all points against
     * that position; otherwise it shows a toast.
     */
    @OnClick(R.id.videocut_addpoint)
    public void addpoint() {
        int point = mMediaPlayer.getCurrentPosition();
        if (checkpoint(point)) {
            points.add(point);
            mPoints.drawPoints(points,mMediaPlayer.getCurrentPosition());
        } else {
            AppContext.showToast("分割片段必须大于5秒");
        }
    }

    /**
     * Removes the most recently added point, not the nearest one; with no points it does nothing.
     */
    @OnClick(R.id.videocut_delpoint)
    public void delpoint() {
        if (points.size() > 0) {
            points.remove(points.size() - 1);
            mPoints.drawPoints(points,mMediaPlayer.getCurrentPosition());
        }

    }

    /**
     * getCommands must run before deleteTempFiles, because it sets the temp paths that
     * deleteTempFiles reads. Deleting then clears any files at those paths before FFmpeg writes
     * them. saveCount is reset so the chain starts at the first command.
     */
    @OnClick(R.id.videocut_save)
    public void save() {
        if (!isRunning) {
            if (points.size() == 0)
                AppContext.showToast("无分割点");
            else {
                mMediaPlayer.pause();
                this.getCommands();
                saveCount = 0;
                deleteTempFiles();
                this.saveVideos();
            }

        }
    }

    /**
     * Paths for the head and tail pieces, as .mp4 and as .ts, set by getCommands. For file name
     * abc, …/abc.mp4 gives …/abc_part01.mp4 and …/abc_part01.ts.
     */
    String tempfileMp41;
    String tempfileMp42;
    String tempfileTs1;
    String tempfileTs2;


    /**
     * Builds five commands that must run in this order, because each later one reads earlier
     * outputs. They cut the head, cut the tail, convert both to .ts, and merge. For example, with
     * points added as 8000 then 15000 and a 30000 ms video, the head is 0–8 s and the tail starts
     * at 15 s and lasts 15 s. The earlier and later points are used, whatever order they were added in.
     */
    private void getCommands() {
        this.commands = new ArrayList<String[]>();
        this.targets = new ArrayList<String>();
        tempfileMp41 = videoPath.replace(this.weikeBean.getFile_name(), this.weikeBean.getFile_name() + "_part01");
        tempfileMp42 = videoPath.replace(this.weikeBean.getFile_name(), this.weikeBean.getFile_name() + "_part02");
        tempfileTs1 = tempfileMp41.replace(".mp4", ".ts");
        tempfileTs2 = tempfileMp42.replace(".mp4", ".ts");
        String name = UUID.randomUUID().toString();
        targets.add(name);
        String target = videoPath.replace(this.weikeBean.getFile_name(), this.weikeBean.getFile_name()+"_"+name);
        int firstPoint = Collections.min(points);
        int lastPoint = Collections.max(points);
        commands.add(FFmpegUtils.getCutCommand(0, firstPoint / 1000f, videoPath, tempfileMp41));
        commands.add(FFmpegUtils.getCutCommand(lastPoint / 1000f, (this.mMediaPlayer.getDuration() - lastPoint) / 1000f, videoPath, tempfileMp42));
        commands.add(FFmpegUtils.getMp42TsCommand(tempfileMp41, tempfileTs1));
        commands.add(FFmpegUtils.getMp42TsCommand(tempfileMp42, tempfileTs2));
        commands.add(FFmpegUtils.getMergeCommand(tempfileTs1, tempfileTs2, target));
    }

    /**
     * Runs the commands one at a time, calling itself again from onSuccess after advancing
     * saveCount. The next command starts only after the previous one succeeded, which the merge
     * needs. The dialog and toast are shown on every step. When saveCount reaches commands.size(),
     * the result is stored, temp files are removed and the screen closes.
     */
    private void saveVideos() {
        isRunning = true;
        waitDialog.show();
        AppContext.showToast("正在处理. 当前操作耗时较长, 请勿退出");
        if (this.saveCount == this.commands.size()) {
            isRunning = false;
            AppContext.showToast("完成");
            waitDialog.dismiss();
            this.saveVideo2DB();
            deleteTempFiles();
            close();
        } else {
            String[] cmd = this.commands.get(this.saveCount);
            this.execFFmpegBinary(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(final String r) {
                    isRunning = false;
                    waitDialog.dismiss();
                    AppContext.showToast("出错啦");
                    deleteTempFiles();
                }

                @Override
                public void onSuccess(String s) {
                    saveCount++;
                    saveVideos();
                }

                @Override
                public void onProgress(final String r) {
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

    /**
     * Adds one record per entry in targets; getCommands puts one UUID there, so one record is
     * added. Its file name must match the target path built in getCommands. The duration is the
     * kept length: with points 8000 and 15000 in a 30 000 ms video, 8000 + 30 000 - 15 000 = 23
     * 000 ms, shown as 00:23.
     */
    private void saveVideo2DB() {
        for (int i = 0; i < this.targets.size(); i++) {
            WeikeBean wkBean = new WeikeBean();
            wkBean.setGuid(this.targets.get(i));
            wkBean.setTitle(this.weikeBean.getTitle() + "-副本("+i+")");
            wkBean.setFile_name(this.weikeBean.getFile_name()+"_"+this.targets.get(i));
            wkBean.setCreate_date(this.weikeBean.getCreate_date());
            wkBean.setThumbnail(this.weikeBean.getThumbnail());
            int firstPoint = Collections.min(this.points);
            wkBean.setDuration(this.getShowTime((firstPoint + mMediaPlayer.getDuration()) - Collections.max(this.points)));
            WeikeBeanDaoHelper.getInstance().addData(wkBean);
        }
    }

    /**
     * Clearing seekBarAutoFlag ends the seek bar thread's loop before finishing. The caller
     * receives RESULT_OK with an empty intent on every path that reaches here, including a video
     * that is too short.
     */
    private void close() {
        seekBarAutoFlag = false;
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Rejects a point when two already exist, when it is under 5000 ms from either end, or when it
     * is under 5000 ms from an existing point. In a 30 000 ms video, 3000 and 27 000 are rejected
     * and 8000 is accepted. After that, 12 000 is rejected because it is 4000 from 8000, and 15
     * 000 is accepted.
     */
    private boolean checkpoint(int point) {
        if (points.size() == 2) return false;//已经有2个点了
        if (point < MIN_LENGHT) return false;//第一个点小于5秒
        if (mMediaPlayer.getDuration() - point < MIN_LENGHT) return false;//第二个点与结尾小于5秒
        for (int p : points) {//判断所有点之间的间距
            if (Math.abs(point - p) < MIN_LENGHT) {
                return false;
            }
        }

        return true;
    }

    /**
     * Polls the player without pause and copies its position into the seek bar only while playing.
     * The loop ends once seekBarAutoFlag is false; an exception is logged and also ends it.
     */
    private void startSeekBarThread() {
        Thread seekBarThread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    while (seekBarAutoFlag) {
                        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            mSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        seekBarThread.start();
    }

    /**
     * Progress set by the polling thread arrives with fromUser false and only refreshes the time
     * label and points. Only a drag seeks the video, so automatic updates never seek back.
     */
    private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress >= 0) {
                if (fromUser)
                    mVideoView.seekTo(progress);
                mTime.setText(getShowTime(progress) + "/" + videoTimeString);
                mPoints.drawPoints(points,progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    /**
     * Formats a millisecond count as elapsed time, not a clock time. The formatter uses UTC, so no
     * local offset is added to the epoch-based value. For example, 83 000 gives 01:23 and 3 661
     * 000 gives 01:01:01.
     */
    @SuppressLint("SimpleDateFormat")
    public String getShowTime(long times) {
        String format = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(times);
        // The hour field is added only for durations of 60 minutes or more.
        if ((times / (1000 * 60)) >= 60)
            format = "HH:mm:ss";
        else format = "mm:ss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Prepares the FFmpeg binary when the screen opens; on failure or on an unsupported device it
     * only shows a toast.
     */
    private void loadFFMpegBinary() {
        try {
            this.ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    AppContext.showToast("出错啦");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            AppContext.showToast("出错啦");
        }
    }

    /**
     * An exception thrown while starting a command goes to the handler's onFailure, so it ends the
     * save chain the same way a failed command does.
     */
    private void execFFmpegBinary(final String[] command, final ExecuteBinaryResponseHandler executeBinaryResponseHandler) {
        try {
            ffmpeg.execute(command, executeBinaryResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
            executeBinaryResponseHandler.onFailure(e.getMessage());
        }
    }

    /**
     * Deletes each of the four intermediate files that exists. Called before a run, after a
     * failure and after a successful run.
     */
    private void deleteTempFiles() {
        File tempMp41File = new File(tempfileMp41);
        if (tempMp41File.exists())
            tempMp41File.delete();
        File tempMp42File = new File(tempfileMp42);
        if (tempMp42File.exists())
            tempMp42File.delete();
        File tempTs41File = new File(tempfileTs1);
        if (tempTs41File.exists())
            tempTs41File.delete();
        File tempTs42File = new File(tempfileTs2);
        if (tempTs42File.exists())
            tempTs42File.delete();
    }

    /**
     * Back is consumed in every case. While a save is running it is ignored; otherwise the screen
     * closes with RESULT_OK. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (!isRunning) {
                    close();
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Leaving the screen closes it unless a save is running, in which case the chain continues.
     * isStop also keeps thumbnails that arrive later from being shown.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isStop = true;
        if (!isRunning) {
            close();
        }
    }

    private Handler thumbHandler;

    /**
     * Measures the view with the given values and returns its measured width; getViewHeight does
     * the same for height.
     */
    private int getViewWidth(FrameLayout view) {
        view.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        return view.getMeasuredWidth();
    }

    private int getViewHeight(FrameLayout view) {
        view.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        return view.getMeasuredHeight();
    }
}
