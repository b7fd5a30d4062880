/*
 * Plays one video full screen, taken from a "videouri" extra or from a stored WeikeBean looked up
 * by its "weikeId". It shares the player's byte buffer with ScreenShareManager while playing. The
 * buffer is attached just before prepare and detached in close, before the player is stopped. The
 * title bar and player controls hide after an idle period and come back when the screen is
 * touched. init runs again after each configuration change, so it re-measures the screen and
 * restarts playback.
 */
package com.lordanor.wkb.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseActivity;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.remote.ScreenShareManager;
import com.lordanor.wkb.ui6.edit.ScreenUtil2;
import com.lordanor.wkb.view.VideoPlayer;

import common.util.timer.IdleTimer;

public class LocalVideoPlay2 extends BaseActivity {

    private static final String TAG = "LocalVideoPlay";

    private String videoURI;
    private IdleTimer onOperateListener;

    @Bind(R.id.video_player)
    VideoPlayer mVideoPlayer;
    @Bind(R.id.tbar)
    LinearLayout mTbar;
    @Bind(R.id.close)
    TextView mClose;
    @Bind(R.id.zoom)
    ImageView mZoom;

    private void close() {
        ScreenShareManager.getInstance().detachBuffer(mVideoPlayer.getByteBuffer());
        mVideoPlayer.stop();
        finish();
    }

    private void init() {
        // A missing or unresolved source ends the activity before any player setup happens.
        if (videoURI == null) {
            finish();
            return;
        }
        hideBottomUIMenu();
        try {
            // Stops any earlier playback first, because init also reruns on configuration changes.
            // Any exception from stopping is printed and ignored.
            mVideoPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Point point = ScreenUtil2.getRealSize(this);
        int width = point.x;
        int height = point.y;
        mVideoPlayer.updateScreenSize(width, height);
        // hides the controls after 3.5 s without interaction
        onOperateListener = new IdleTimer(3500) {
            @Override
            public void onNoOperate() {
                showButtons(false);
            }
        };
        // Each touch restarts the idle countdown and shows the controls. Returning false leaves
        // the touch unconsumed, so other handlers still receive it.
        mBaseView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onOperateListener.onOperate();
                showButtons(true);
                return false;
            }
        });
        // Posted so that it runs from the message queue after the current setup finishes. The
        // buffer is attached before prepare, and the idle timer is restarted both before and after
        // prepare.
        mTbar.post(new Runnable() {
            @Override
            public void run() {
                initTbar();
                onOperateListener.onOperate();
                ScreenShareManager.getInstance().attachBuffer(mVideoPlayer.getByteBuffer());
                mVideoPlayer.prepare(videoURI);
                onOperateListener.onOperate();
            }
        });
    }

    private void initTbar() {
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    private void initUri() {
        Intent intent = getIntent();
        long weikeId = intent.getLongExtra("weikeId", 0);
        // A weikeId of 0, which is also the value when the extra is absent, means the "videouri"
        // extra is used as the source. Otherwise the path is wkbDir plus the record's file name
        // plus ".mp4"; for a file name "abc" that is wkbDir + "abc.mp4". If no record matches the
        // id, videoURI stays null and init finishes the activity.
        if (weikeId == 0) {
            videoURI = intent.getStringExtra("videouri");
        } else {
            WeikeBean weike = WeikeBeanDaoHelper.getInstance().getDataById(weikeId);
            if (weike != null) {
                videoURI = AppConfig.wkbDir + weike.getFile_name() + ".mp4";
            }
        }
    }

    private void showButtons(boolean isShow) {
        // Returns early when mTbar is null, such as after the views are unbound.
        if (mTbar == null) {
            return;
        }

        // Hiding also restarts the idle timer, including when the timer itself asks for the hide.
        onOperateListener.onOperate();
        if (isShow) {
            mTbar.setVisibility(View.VISIBLE);
            mVideoPlayer.showControl();
        } else {
            mTbar.setVisibility(View.GONE);
            mVideoPlayer.hideControl();
        }
    }

    @OnClick(R.id.zoom)
    public void zoom() {
        // Toggles full screen. The icon switches to zoomout_white while full screen and back to
        // zoomin_white otherwise.
        if (mVideoPlayer.isFullScreen()) {
            mVideoPlayer.fullscreen(false);
            mZoom.setImageResource(R.drawable.zoomin_white);
        } else {
            mVideoPlayer.fullscreen(true);
            mZoom.setImageResource(R.drawable.zoomout_white);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_local_videoplay2;
    }

    @Override
    public void initView() {
        initUri();
        init();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            close();
        }
        return super.onKeyDown(keyCode, event);
    }
}
