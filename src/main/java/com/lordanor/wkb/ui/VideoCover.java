/*
 * Lets the user put a still title picture before a stored video and a trailer picture after it,
 * each shown for a chosen number of seconds, and saves the result as a new copy. The activity
 * plays the original video, and a background thread keeps the seek bar in step with it. Picking a
 * picture goes through a gallery picker (request 1015) and then a crop screen (request 1016), and
 * the path of the cropped copy is kept in the picture view's tag. Saving builds a list of ffmpeg
 * command arrays in getCommands and runs them one at a time, each success starting the next. It
 * then records the copy in the database and removes the intermediate files. isPicking and
 * isRunning keep onStop from closing the screen while those flows are under way.
 */
package com.lordanor.wkb.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.lordanor.wkb.util.UriPathResolver;
import com.lordanor.wkb.utils.FFmpegUtils;
import com.lordanor.wkb.util.FileUtils3;
import com.lordanor.wkb.util.BitmapUtils2;
import com.lordanor.wkb.view.NumberSelector;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.soundcloud.android.crop.CropImageActivity;
import com.universalvideoview.UniversalVideoView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 视频封面设置
 */
public class VideoCover extends BaseActivity {

    /**
     * These ten views are filled in by VideoCover$$ViewBinder.bind from the act_videocover layout
     * and set back to null by its unbind.
     */
    @Bind(R.id.videocover_videoView)
    UniversalVideoView mVideoView;

    @Bind(R.id.videocover_btn)
    FrameLayout mBtns;

    @Bind(R.id.videocover_btn_play)
    ImageView mPlay;

    @Bind(R.id.videocover_btn_pause)
    ImageView mPause;

    @Bind(R.id.videocover_media_controller)
    SeekBar mSeekBar;

    @Bind(R.id.videocover_time)
    TextView mTime;

    /**
     * Its tag holds the path of the chosen title picture copy and is null until one is chosen;
     * mTrailerPicture works the same way.
     */
    @Bind(R.id.title_picture)
    ImageView mTitlePicture;

    @Bind(R.id.title_duration)
    NumberSelector mTitleDuration;

    @Bind(R.id.trailer_picture)
    ImageView mTrailerPicture;

    @Bind(R.id.trailer_duration)
    NumberSelector mTrailerDuration;

    private FFmpeg ffmpeg;
    private MediaPlayer mMediaPlayer;

    private WeikeBean mWeikeBean;
    private String mVideoPath;
    private String mVideoDuration;

    /**
     * Path of the crop output in the image cache, set when request 1016 is started and read back
     * when that result arrives.
     */
    private String mOutputUri;
    /**
     * 0 means the title picture and 1 the trailer picture; showPicture uses it to pick the view
     * and the copy name.
     */
    private int curCropIndex;
    /**
     * True while the gallery or crop screen is in front, so onStop does not close this screen.
     */
    private boolean isPicking;

    /**
     * Intermediate ffmpeg files with fresh UUID names under the image cache. getCommands assigns
     * them on each save and deleteStepFiles removes them.
     */
    private String tempVideo;
    private String tempAudio;
    private String tempAudio2;
    private String tempVideoTs;

    private String tempTitle;
    private String tempTitleTs;
    private String tempTrailer;
    private String tempTrailerTs;

    private String tempConcat;
    /**
     * The final copy sits next to the source video; outputUUID is used both in its file name and
     * as the database guid.
     */
    private String output;
    private String outputUUID;

    /**
     * Commands of the current save, and the index of the next one to run.
     */
    private List<String[]> commands;
    private int saveCount;

    /**
     * True from the first command until the save ends either way; it blocks a second save and
     * keeps onStop from closing the screen.
     */
    private boolean isRunning;

    /**
     * Frame size taken in onPrepared; it stays 0 until that callback runs.
     */
    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * Volatile because the seek bar thread reads it while close writes it from the UI thread.
     */
    private volatile boolean seekBarAutoFlag = false;

    @Override
    protected int getLayoutId() {
        return R.layout.act_videocover;
    }

    @Override
    public void initView() {
        // -1 is used when the extra is absent. The bean's file name gives the source path under
        // AppConfig.wkbDir and the base of the copy's name.
        long weikeId = getIntent().getLongExtra("WeikeId", -1);
        mWeikeBean = WeikeBeanDaoHelper.getInstance().getDataById(weikeId);
        mVideoPath = AppConfig.wkbDir + mWeikeBean.getFile_name() + ".mp4";

        // The ffmpeg binary is loaded once as the screen opens; the save commands run later
        // through the same instance.
        ffmpeg = FFmpeg.getInstance(this);
        loadFFMpegBinary();

        initVideo();
        initBtns();
    }


    private void initVideo() {
        mVideoView.setVideoPath(mVideoPath);
        // Duration, seek bar range and frame size depend on the decoded video, so they are read
        // only here, once the player is prepared.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mMediaPlayer = mp;
                // Starting and at once pausing leaves the player paused at the beginning; playback
                // then begins only through play().
                mMediaPlayer.start();
                mMediaPlayer.pause();

                mSeekBar.setProgress(0);
                // Seek bar units are milliseconds: max is the duration and the thread sets
                // progress to the current position, so a 125,000 ms video gives max 125000.
                mSeekBar.setMax(mMediaPlayer.getDuration());
                mSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
                seekBarAutoFlag = true;
                startSeekBarThread();
                mVideoDuration = getShowTime(mMediaPlayer.getDuration());
                mTime.setText("00:00/" + mVideoDuration);
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
            }
        });
    }

    private void initBtns() {
        List<String> list = new ArrayList<String>();

        // Eleven choices, "0" through "10"; the selected string reaches getCommands as a number of
        // seconds.
        for (int i = 0; i <= 10; i++) {
            list.add(String.valueOf(i));
        }

        mTitleDuration.init(list, 3);
        mTrailerDuration.init(list, 3);
    }

    @OnClick(R.id.title_picture)
    public void titlePicture() {
        curCropIndex = 0;
        selectPicture();
    }

    @OnClick(R.id.trailer_picture)
    public void trailerPicture() {
        curCropIndex = 1;
        selectPicture();
    }

    private void selectPicture() {
        isPicking = true;
        // One image, with no camera and no built-in crop. The result returns to onActivityResult
        // with request code 1015, where cropping is started separately.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_white_style)
                .maxSelectNum(1)
                .minSelectNum(1)
                .selectionMode(1)
                .previewImage(false)
                .previewVideo(false)
                .enablePreviewAudio(false)
                .isCamera(false)
                .enableCrop(false)
                .compress(false)
                .glideOverride(160, 160)
                .previewEggs(false)
                .forResult(1015);
    }

    private void showPicture(Uri uri) {
        String newPath = "";
        // The 80x80 bitmap is only the on-screen preview; ffmpeg later uses the full cropped file
        // copied below.
        Bitmap bitmap = UriPathResolver.loadBitmap(this, uri);
        bitmap = BitmapUtils2.scaleBitmapToSize(bitmap, 80, 80);
        switch (this.curCropIndex) {
            case 0:
                this.mTitlePicture.setImageBitmap(bitmap);
                newPath = AppConfig.wkbDir + "0.jpg";
                // The tag holds a fixed copy path, 0.jpg for the title and 1.jpg for the trailer,
                // so choosing again overwrites the same file. A non-null tag is what marks a
                // picture as chosen.
                mTitlePicture.setTag(newPath);
                break;
            case 1:
                this.mTrailerPicture.setImageBitmap(bitmap);
                newPath = AppConfig.wkbDir + "1.jpg";
                mTrailerPicture.setTag(newPath);
                break;
        }
        // Copies the cropped file from the cache to the tagged path; getCommands checks that path
        // with File.exists before using it.
        FileUtils3.copyFile(uri.getPath(), newPath);
    }

    /**
     * Builds the save pipeline as an ordered list of ffmpeg argument arrays and assigns every temp
     * path and the output path, so the delete methods can find them. With only a title picture of
     * duration "3" there are eight commands: audio, video, title clip, title ts, 3000 ms audio
     * delay, video ts, concat, mux. Neither picture gives five and both give ten.
     */
    private List<String[]> getCommands(String titlePicturePath, String titleDuration,
                                       String trailerPicturePath, String trailerDuration) {
        tempAudio = AppConfig.cacheImagesDir + UUID.randomUUID().toString() + ".m4a";
        tempAudio2 = AppConfig.cacheImagesDir + UUID.randomUUID().toString() + ".m4a";
        tempVideo = AppConfig.cacheImagesDir + UUID.randomUUID().toString() + ".mp4";
        tempVideoTs = AppConfig.cacheImagesDir + UUID.randomUUID().toString() + ".ts";
        tempTitle = AppConfig.cacheImagesDir + UUID.randomUUID().toString() + ".mp4";
        tempTitleTs = AppConfig.cacheImagesDir + UUID.randomUUID().toString() + ".ts";
        tempTrailer = AppConfig.cacheImagesDir + UUID.randomUUID().toString() + ".mp4";
        tempTrailerTs = AppConfig.cacheImagesDir + UUID.randomUUID().toString() + ".ts";
        tempConcat = AppConfig.cacheImagesDir + UUID.randomUUID().toString() + ".mp4";
        outputUUID = UUID.randomUUID().toString();
        // Appends the UUID to the name, e.g. <wkbDir>abc.mp4 becomes <wkbDir>abc_<uuid>.mp4;
        // saveVideo2DB stores the same name.
        output = mVideoPath.replace(mWeikeBean.getFile_name(), mWeikeBean.getFile_name() + "_" + outputUUID);

        List<String[]> list = new ArrayList<String[]>();
        // inputs collects the ts segments in play order, title then main video then trailer, for
        // the concat step.
        List<String> inputs = new ArrayList<String>();

        // 最终使用的音频: 无片头时为原音频, 有片头时为延时后的音频
        String audio = tempAudio;

        // 1. 提取音频 -> audio
        list.add(FFmpegUtils.getAudio(mVideoPath, tempAudio));
        // 2. 提取视频 -> video
        list.add(FFmpegUtils.getVideo(mVideoPath, tempVideo));

        // 3. 生成片头 -> title
        if (mTitlePicture.getTag() != null) {
            // A picture with duration 0 is left out entirely, as is a tag whose file no longer
            // exists.
            if (Integer.parseInt(titleDuration) > 0) {
                File file = new File((String) mTitlePicture.getTag());
                if (file.exists()) {
                    list.add(FFmpegUtils.getGenerateCommand(titlePicturePath, mVideoWidth + "x" + mVideoHeight, titleDuration, tempTitle));

                    // 3.1. 将片头转换为 ts
                    list.add(FFmpegUtils.getMp42TsCommand(tempTitle, tempTitleTs));

                    inputs.add(tempTitleTs);

                    // 3.2. 声音文件延时
                    list.add(FFmpegUtils.delayAudio(tempAudio, Integer.parseInt(titleDuration) * 1000, tempAudio2));
                    // The delay passed is the title length in milliseconds (3 s gives 3000), and
                    // the delayed file replaces tempAudio as the track muxed in the last step.
                    audio = tempAudio2;
                }
            }
        }

        // 4. 2 -> video
        // 4.1. 将 2 转 ts
        list.add(FFmpegUtils.getMp42TsCommand(tempVideo, tempVideoTs));
        inputs.add(tempVideoTs);

        // 5. 生成片尾 -> trailer
        if (mTrailerPicture.getTag() != null) {
            if (Integer.parseInt(trailerDuration) > 0) {
                File file = new File((String) mTrailerPicture.getTag());
                if (file.exists()) {
                    list.add(FFmpegUtils.getGenerateCommand(trailerPicturePath, mVideoWidth + "x" + mVideoHeight, trailerDuration, tempTrailer));

                    // 5.1. 将片尾转换为 ts
                    list.add(FFmpegUtils.getMp42TsCommand(tempTrailer, tempTrailerTs));

                    // A trailer adds only a video segment; the audio is not changed for it.
                    inputs.add(tempTrailerTs);
                }

            }
        }

        // 6. 合并为新 mp4
        list.add(FFmpegUtils.getMergeCommand(inputs.toArray(new String[inputs.size()]), tempConcat));

        // 7. 合并音频到新的视频文件
        list.add(FFmpegUtils.mergeAudioAndVideo(audio, tempConcat, output));

        return list;
    }

    @OnClick(R.id.videocover_save)
    public void save() {
        // A second press while commands are running is ignored.
        if (isRunning) {
            return;
        }
        // saveCount restarts at 0 on each save.
        saveCount = 0;
        // A null tag means no picture, and getCommands then leaves that part out.
        commands = getCommands((String) mTitlePicture.getTag(), mTitleDuration.getValue(),
                (String) mTrailerPicture.getTag(), mTrailerDuration.getValue());
        saveVideos();
    }

    /**
     * Runs commands[saveCount]; on success it increments saveCount and calls itself again, so each
     * command starts only after the previous one has finished. The call after the last command
     * finishes the save. Each call shows the dialog and the toast again.
     */
    private void saveVideos() {
        isRunning = true;
        waitDialog.show();

        AppContext.showToast("正在处理. 当前操作耗时较长, 请勿退出");

        if (saveCount == commands.size()) {
            isRunning = false;
            AppContext.showToast("完成");
            waitDialog.dismiss();

            // The database row is written first; then the temporary files and picture copies are
            // removed and the screen closes with RESULT_OK.
            saveVideo2DB();
            deleteTempFiles();

            close();

        } else {
            String[] cmd = commands.get(saveCount);
            execFFmpegBinary(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    saveCount++;
                    saveVideos();
                }

                @Override
                public void onProgress(String message) {
                }

                @Override
                public void onFailure(String message) {
                    // One failed step ends the chain, and later commands are not run.
                    saveFailed();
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
     * Removes the intermediate files and any partial output but keeps the picture copies and tags,
     * so the user can press save again.
     */
    private void saveFailed() {
        isRunning = false;
        waitDialog.dismiss();
        AppContext.showToast("出错啦");
        deleteStepFiles();
        delete(output);
    }

    /**
     * The file name is the original name plus _UUID, matching the output path built in
     * getCommands. The date and thumbnail are taken from the original.
     */
    private void saveVideo2DB() {
        WeikeBean wkBean = new WeikeBean();
        wkBean.setGuid(outputUUID);
        wkBean.setTitle(mWeikeBean.getTitle() + "-副本(1)");
        wkBean.setFile_name(mWeikeBean.getFile_name() + "_" + outputUUID);
        wkBean.setCreate_date(mWeikeBean.getCreate_date());
        wkBean.setThumbnail(mWeikeBean.getThumbnail());
        wkBean.setDuration("1");
        WeikeBeanDaoHelper.getInstance().addData(wkBean);
    }

    /**
     * Missing files are skipped, so this can be called for steps that never ran.
     */
    private void delete(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Removes the files the ffmpeg steps write before the output.
     */
    private void deleteStepFiles() {
        // All these paths are assigned in getCommands, so this must run only after it; before that
        // they are null, and new File(null) throws.
        delete(tempAudio);
        delete(tempAudio2);
        delete(tempVideo);
        delete(tempVideoTs);
        delete(tempTitle);
        delete(tempTitleTs);
        delete(tempTrailer);
        delete(tempTrailerTs);
        delete(tempConcat);
    }

    /**
     * Called after a successful save; besides the step files, it removes the 0.jpg and 1.jpg
     * picture copies named by the tags.
     */
    private void deleteTempFiles() {
        deleteStepFiles();

        if (mTitlePicture.getTag() != null) {
            delete((String) mTitlePicture.getTag());
        }

        if (mTrailerPicture.getTag() != null) {
            delete((String) mTrailerPicture.getTag());
        }
    }

    @OnClick(R.id.videocover_btn)
    public void play() {
        // Toggles playback and swaps which of the play and pause icons is visible.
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
     * Polls the player until close clears seekBarAutoFlag. Progress is set only while the video is
     * playing, and any exception ends the loop.
     */
    private void startSeekBarThread() {
        new Thread() {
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
        }.start();
    }

    /**
     * Clearing the flag stops the seek bar thread, which would otherwise keep polling after the
     * activity finishes.
     */
    private void close() {
        seekBarAutoFlag = false;
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @SuppressLint("SimpleDateFormat")
    private String getShowTime(long milliseconds) {

        // The duration is placed on the epoch and formatted in UTC, so the clock fields read as
        // elapsed time: 125,000 ms gives "02:05".
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);

        SimpleDateFormat dateFormat = null;

        // A duration of 60 whole minutes or more adds an hour field: 3,599,000 ms uses mm:ss,
        // while 3,600,000 ms (60 min) uses HH:mm:ss.
        if (milliseconds / 60000 >= 60) {
            dateFormat = new SimpleDateFormat("HH:mm:ss");
        } else {
            dateFormat = new SimpleDateFormat("mm:ss");
        }

        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(calendar.getTime());
    }

    /**
     * A load failure or an unsupported device only shows a toast; the screen stays open.
     */
    private void loadFFMpegBinary() {
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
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
     * An exception from execute goes to the same handler's onFailure, so it ends the save through
     * saveFailed just like an ffmpeg error.
     */
    private void execFFmpegBinary(String[] command, ExecuteBinaryResponseHandler executeBinaryResponseHandler) {
        try {
            ffmpeg.execute(command, executeBinaryResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
            executeBinaryResponseHandler.onFailure(e.getMessage());
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Gallery result: the chosen file is sent to the crop screen, and its output path is
            // kept in mOutputUri for request 1016.
            case 1015:
                isPicking = false;
                try {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList.size() > 0) {
                        String path = selectList.get(0).getPath();
                        Intent intent = new Intent(this, CropImageActivity.class);
                        intent.putExtra("INPUT_URI", Uri.parse("file://" + path));
                        mOutputUri = AppConfig.cacheImagesDir + UUID.randomUUID().toString() + ".jpg";
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + mOutputUri));
                        //as PNG
                        intent.putExtra("as_png", false);
                        //max crop count
                        intent.putExtra("max_crop_count", 1);
                        // Set again because the crop screen now comes to the front; without it,
                        // onStop would close this activity.
                        isPicking = true;
                        startActivityForResult(intent, 1016);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1016:
                isPicking = false;
                try {
                    // Any exception while loading or copying the cropped picture is caught and
                    // only logged.
                    showPicture(Uri.parse("file://" + mOutputUri));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes with RESULT_OK instead of taking the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen finishes the activity, unless a picture is being picked or a save is running.
        if (!isPicking && !isRunning) {
            close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles only progress changes; the touch start and stop callbacks do nothing.
     */
    private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress >= 0) {
                if (fromUser) {
                    // Only drags by the user seek the video; updates from the polling thread just
                    // refresh the label.
                    mVideoView.seekTo(progress);
                }
                // The label shows position/total, both formatted by getShowTime.
                mTime.setText(getShowTime(progress) + "/" + mVideoDuration);
            }
        }
    }

}
