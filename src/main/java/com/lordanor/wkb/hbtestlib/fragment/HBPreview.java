/*
 * Shows a recorded video in a pop-in preview with a player and redo, cancel and submit buttons,
 * whose clicks go with the video to a BtnHbOnClickListener. setData, and setStartPosition for the
 * zoom pivot, must be called before the view is created, because onCreateView, onViewCreated and
 * onStart read those fields. onViewCreated sets button and tip visibility from the video's revert
 * time, length and status. onStart sizes and prepares the player once layout has run, and an
 * IdleTimer's onNoOperate hides the player controls while touches show them again.
 */
package com.lordanor.wkb.hbtestlib.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.hbtestlib.model.VideoDetailsBean;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.view.VideoPlayer;

import common.util.timer.IdleTimer;

import net.calritix.button.CustomButton;

public class HBPreview extends Fragment {
    private View mBaseView;

    private float startX;
    private float startY;

    private boolean showRedo;

    private TextView mTips5;
    private TextView mMoney;
    private CustomButton mRedo;
    private CustomButton mCancel;
    private CustomButton mSubmit;
    private VideoDetailsBean video;
    private VideoPlayer player;
    private BtnHbOnClickListener onClickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root grows from scale 0 to 0.85 over 100 ms around the start point, so the preview
        // ends smaller than its container.
        mBaseView = inflater.inflate(R.layout.fragment_testlib_preview, container, false);
        AnimatorSet start = new AnimatorSet();
        ObjectAnimator sx = ObjectAnimator.ofFloat(mBaseView, "scaleX", 0.0f, 0.85f);
        ObjectAnimator sy = ObjectAnimator.ofFloat(mBaseView, "scaleY", 0.0f, 0.85f);
        //设置缩放中心点
        mBaseView.setPivotX(startX);
        mBaseView.setPivotY(startY);
        start.setDuration(100);
        start.play(sx).with(sy);
        start.start();
        return mBaseView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // player is null until the runnable posted in onStart has run, hence the check here and in
        // onStop.
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posted so it runs after layout, when getWidth and getHeight return the measured size
        // instead of 0.
        mBaseView.post(new Runnable() {
            @Override
            public void run() {
                player = (VideoPlayer) mBaseView.findViewById(R.id.palyer);
                player.shareAudio(false);
                player.autoplay(false);
                int w = mBaseView.getWidth();
                int h = mBaseView.getHeight();
                // screens of 7 inches or more get a fixed 16:9 player size
                double inches = ScreenUtils2.getScreenInches(getActivity());
                // Here the box is 600 by 337.5 dp, and 600 / 16 * 9 = 337.5. Smaller screens pass
                // the root view's own size to the player.
                if (inches >= 7.0) {
                    w = ScreenUtils2.dpToPx(600.0F);
                    h = ScreenUtils2.dpToPx(337.5f);
                    // This cast requires the player's parent in the layout to be a LinearLayout.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) player.getLayoutParams();
                    params.width = w;
                    params.height = h;
                    player.setLayoutParams(params);
                }
                player.setScreenSize(w, h);
                String url = video.getUrl();
                player.prepare(url);
            }
        });
        onOperateListener = new IdleTimer(1300) {
            @Override
            public void onNoOperate() {
                showButtons(false);
            }
        };
        onOperateListener.onOperate();
        mBaseView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch restarts the idle countdown and shows the controls; returning false
                // leaves the touch unconsumed.
                onOperateListener.onOperate();
                showButtons(true);
                return false;
            }
        });
    }

    /**
     * onOperate is called on every call, including when hiding, so the idle timer restarts either
     * way.
     */
    private void showButtons(boolean show) {
        onOperateListener.onOperate();
        if (show) {
            player.showControl();
        } else {
            player.hideControl();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            player.stop();
        }
    }

    private IdleTimer onOperateListener;

    @Override
    @SuppressLint("StringFormatMatches")
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTips5 = (TextView) mBaseView.findViewById(R.id.tips5);
        mMoney = (TextView) mBaseView.findViewById(R.id.money);
        mRedo = (CustomButton) mBaseView.findViewById(R.id.redo);
        mCancel = (CustomButton) mBaseView.findViewById(R.id.cancel);
        mSubmit = (CustomButton) mBaseView.findViewById(R.id.submit);

        // Revert time is compared in epoch seconds. Redo shows while it is still ahead, and submit
        // also needs a video time above 60000.
        long nowTime = System.currentTimeMillis() / 1000;

        if (video.getRevert_time() > nowTime) {
            mRedo.setVisibility(View.VISIBLE);
        }
        if (video.getRevert_time() > nowTime && video.getVideo_time() > 60 * 1000) {
            mSubmit.setVisibility(View.VISIBLE);
        }
        // For status 0, the tip shows the testlib_tip9 text above 3600000, shows the layout's own
        // text below 60000, and is hidden otherwise. Any other status keeps the layout's default
        // visibility.
        if (video.getStatus() == 0) {
            if (video.getVideo_time() > 60 * 60 * 1000) {
                mTips5.setText(getString(R.string.testlib_tip9));
                mTips5.setVisibility(View.VISIBLE);
            } else if (video.getVideo_time() < 60 * 1000) {
                mTips5.setVisibility(View.VISIBLE);
            } else {
                mTips5.setVisibility(View.GONE);
            }
        }

        // A null amount counts as "0.00". The string is parsed with Float.valueOf for the fee
        // format, so non-numeric text throws NumberFormatException.
        String money = video.getOriginal_amount();
        if (money == null) {
            money = "0.00";
        }
        if ("0.00".equals(money)) {
            mMoney.setText(String.format(getString(R.string.testlib_preview_fee), Float.valueOf(money)));
        } else {
            mMoney.setText(String.format(getString(R.string.testlib_preview_fee), Float.valueOf(money)));
        }

        mRedo.setOnClickListener(btnOnClickListener);
        mCancel.setOnClickListener(btnOnClickListener);
        mSubmit.setOnClickListener(btnOnClickListener);
    }

    /**
     * There is no null check, so setBtnOnClickListener must be called before any button can be
     * tapped.
     */
    private View.OnClickListener btnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.redo:
                    onClickListener.onRedo(video);
                    break;
                case R.id.cancel:
                    onClickListener.onCancel(video);
                    break;
                case R.id.submit:
                    onClickListener.onSubmit(video);
                    break;
            }
        }
    };

    public interface BtnHbOnClickListener {
        public void onRedo(VideoDetailsBean video);

        public void onCancel(VideoDetailsBean video);

        public void onSubmit(VideoDetailsBean video);
    }

    public void setBtnOnClickListener(BtnHbOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setData(VideoDetailsBean video) {
        this.video = video;
    }

    public void setStartPosition(float x, float y) {
        this.startX = x;
        this.startY = y;
    }

    public void showRedo(boolean showRedo) {
        this.showRedo = showRedo;
    }
}
