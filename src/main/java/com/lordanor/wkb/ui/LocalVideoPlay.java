/*
 * Plays a stored lesson's video full screen. initView looks up the lesson by the weikeId extra,
 * finishing at once if none is found, and builds the file path. It then leaves sizing and playback
 * to a runnable posted on the video layout. The playback position is kept in mSeekPosition on
 * pause and through instance state, and the posted runnable seeks to it before starting. The
 * video-view callback methods only log.
 */
package com.lordanor.wkb.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

public class LocalVideoPlay extends BaseActivity implements UniversalVideoView.VideoViewCallback {
    private static final String TAG = "LocalVideoPlay";

    /**
     * Static, and set in initView before the posted runnable reads it to set the video path.
     */
    private static  String VIDEO_URL;

    private static final String SEEK_POSITION_KEY = "SEEK_POSITION_KEY";

    UniversalVideoView mVideoView;

    UniversalMediaController mMediaController;

    View mVideoLayout;

    /**
     * Playback position in milliseconds; 0 means playback starts from the beginning.
     */
    private int mSeekPosition;
    private int cachedHeight;

    private WeikeBean mWeikeBean;

    @Override
    protected int getLayoutId() {
        return R.layout.act_local_videoplay;
    }

    @Override
    public void initView() {
        // A missing extra gives id 0, and if no stored lesson matches, the activity finishes
        // before any view is set up.
        long weikeId = getIntent().getLongExtra("weikeId",0);
        mWeikeBean = WeikeBeanDaoHelper.getInstance().getDataById(weikeId);
        if(mWeikeBean == null) {
            finish();
            return;
        }

        String filename = mWeikeBean.getFile_name();
        // The file is expected at AppConfig.wkbDir + file_name + ".mp4".
        VIDEO_URL = AppConfig.wkbDir + filename + ".mp4";

        hideBottomUIMenu();
        mVideoLayout = findViewById(R.id.video_layout);

        mVideoView = (UniversalVideoView) findViewById(R.id.videoView);
        mMediaController = (UniversalMediaController) findViewById(R.id.media_controller);
        mVideoView.setMediaController(mMediaController);

        mVideoView.setFullscreen(true);
        setVideoAreaSize();

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d(TAG, "onCompletion ");
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause ");
        // The position is captured only while the video is playing, so pausing an already paused
        // video keeps the value saved before.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mSeekPosition = mVideoView.getCurrentPosition();
            Log.d(TAG, "onPause mSeekPosition=" + mSeekPosition);
            mVideoView.pause();
        }
    }

    private void setVideoAreaSize() {
        // Posted so it runs after layout, when getHeight() returns the measured height. The layout
        // is then fixed at full width and that pixel height.
        mVideoLayout.post(new Runnable() {
            @Override
            public void run() {
                cachedHeight = mVideoLayout.getHeight();
                ViewGroup.LayoutParams videoLayoutParams = mVideoLayout.getLayoutParams();
                videoLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                videoLayoutParams.height = cachedHeight;
                mVideoLayout.setLayoutParams(videoLayoutParams);

                mVideoView.setVideoPath(VIDEO_URL);
                mVideoView.requestFocus();

                // The controller's own back button leaves through super.onBackPressed().
                ImageButton backButton = (ImageButton) mMediaController.findViewById(R.id.back_btn);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onTopBackPressed();
                    }
                });
                TextView title = (TextView) mMediaController.findViewById(R.id.title);
                title.setText(mWeikeBean.getTitle());
                LinearLayout titlePart = (LinearLayout) mMediaController.findViewById(R.id.title_part);
                // Both touch listeners return true, so every touch on the title and control areas
                // is consumed.
                titlePart.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                RelativeLayout controlLayout = (RelativeLayout) mMediaController.findViewById(R.id.control_layout);
                controlLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });

                // A saved position is applied before start(), so a paused or restored video
                // resumes where it was.
                if (mSeekPosition > 0) {
                    mVideoView.seekTo(mSeekPosition);
                }
                mVideoView.start();

            }
        });


    }

    /**
     * Calls the superclass directly, which skips this class's onBackPressed override.
     */
    private void onTopBackPressed() {
        super.onBackPressed();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState Position=" + mVideoView.getCurrentPosition());
        // Stores the position captured in onPause; the current position is only logged.
        outState.putInt(SEEK_POSITION_KEY, mSeekPosition);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Puts the saved position back into mSeekPosition, which the posted runnable reads when it
        // runs.
        mSeekPosition = savedInstanceState.getInt(SEEK_POSITION_KEY);
        Log.d(TAG, "onRestoreInstanceState Position=" + mSeekPosition);
    }


    @Override
    public void onScaleChange(boolean isFullscreen) {
    }

    @Override
    public void onPause(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onPause UniversalVideoView callback");
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onStart UniversalVideoView callback");
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onBufferingStart UniversalVideoView callback");
    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {
        Log.d(TAG, "onBufferingEnd UniversalVideoView callback");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
