/*
 * Shows a recorded lesson video for review, with redo, cancel and submit buttons whose clicks go
 * to a BtnOnClickListener along with the video. Callers set the WeikeBean through setData, and
 * optionally the animation origin and the redo flag, before the view is created, because
 * onCreateView, onViewCreated and onStart read them. onViewCreated fills in the fee, VIP-day and
 * tip text from the bean. onStart sizes and prepares the VideoPlayer after layout and wires
 * touches to an IdleTimer that shows and hides the player controls; onPause and onStop stop
 * playback.
 */
package com.lordanor.wkb.testlib.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.view.VideoPlayer;

import common.util.timer.IdleTimer;

import net.calritix.button.CustomButton;

/**
 * 微课预览
 */
public class Preview extends Fragment {
    /**
     * Pivot for the opening scale animation, set by setStartPosition; both stay 0 if it is never
     * called.
     */
    private float startX;
    private float startY;
    /**
     * One-shot flag set by showRedo; onViewCreated acts on it once and clears it, so a recreated
     * view does not act on it again unless showRedo is called again.
     */
    private boolean showRedo;
    private BtnOnClickListener onClickListener;
    private View mBaseView;
    private TextView mTips5;
    private TextView mMoney;
    private TextView mVipday;
    private CustomButton mRedo;
    private CustomButton mCancel;
    private CustomButton mSubmit;

    private IdleTimer onOperateListener;
    private VideoPlayer player;
    private WeikeBean video;
    /**
     * One handler for all three buttons, dispatching by view id; onClickListener must be set
     * before any click.
     */
    private View.OnClickListener btnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.redo:
                    onClickListener.onRedo(video);
                    break;
                case R.id.submit:
                    onClickListener.onSubmit(video);
                    break;
                case R.id.cancel:
                    onClickListener.onCancel(video);
                    break;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_testlib_preview, container, false);

        // 动画
        AnimatorSet set = new AnimatorSet();
        // Grows the view from nothing to 85% of its size in 100 ms, around the point given to
        // setStartPosition.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mBaseView, "scaleX", 0.0f, 0.85f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mBaseView, "scaleY", 0.0f, 0.85f);
        mBaseView.setPivotX(startX);
        mBaseView.setPivotY(startY);
        set.setDuration(100);
        set.play(scaleX).with(scaleY);
        set.start();

        return mBaseView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after layout, so getWidth and getHeight report the measured size rather than 0.
        mBaseView.post(new Runnable() {
            @Override
            public void run() {
                player = (VideoPlayer) mBaseView.findViewById(R.id.palyer);
                player.shareAudio(false);
                player.autoplay(false);// 不要自动播放
                int width = mBaseView.getWidth();
                int height = mBaseView.getHeight();
                // On screens of 7 inches or more the player gets a fixed 600 x 337.5 dp box, a
                // 16:9 shape, instead of the fragment's own size.
                if (ScreenUtils2.getScreenInches(getActivity()) >= 7) {/** 7寸屏 */
                    width = ScreenUtils2.dpToPx(600);
                    height = ScreenUtils2.dpToPx(337.5f);
                    LinearLayout.LayoutParams playerLp = (LinearLayout.LayoutParams) player.getLayoutParams();
                    playerLp.width = width;
                    playerLp.height = height;
                    player.setLayoutParams(playerLp);
                }
                player.setScreenSize(width, height);
                // The bean's file name plus .mp4 under AppConfig.wkbDir; for example, file name
                // abc gives wkbDir + abc.mp4.
                String path = AppConfig.wkbDir + video.getFile_name() + ".mp4";
                player.prepare(path);
            }
        });

        // onNoOperate hides the player controls; each touch calls onOperate and shows them again.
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
                onOperateListener.onOperate();
                showButtons(true);
                // Returning false leaves the touch unconsumed, so views below still receive it.
                return false;
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTips5 = (TextView) mBaseView.findViewById(R.id.tips5);
        mMoney = (TextView) mBaseView.findViewById(R.id.money);
        mVipday = (TextView) mBaseView.findViewById(R.id.vipday);
        mRedo = (CustomButton) mBaseView.findViewById(R.id.redo);
        mCancel = (CustomButton) mBaseView.findViewById(R.id.cancel);
        mSubmit = (CustomButton) mBaseView.findViewById(R.id.submit);

        if (showRedo) {
            showRedo = false;
            mRedo.setVisibility(View.VISIBLE);
        }

        // State 101 hides the submit button and shows the tip; a duration above 1800000 swaps in
        // the other tip text. getDuration must hold a number, because Long.parseLong parses it.
        if ("101".equals(video.getState())) {
            mSubmit.setVisibility(View.GONE);
            if (Long.parseLong(video.getDuration()) > 1800000L) {
                mTips5.setText(getString(R.string.testlib_tip6));
            }
            mTips5.setVisibility(View.VISIBLE);
        }

        String fee = video.getFee();
        if ("0.00".equals(fee)) {
            mMoney.setVisibility(View.GONE);
        } else {
            // Shows a range around the fee: for example, fee 10.00 passes 8.0, 10.0 and 12.0
            // (0.8x, 1x, 1.2x) into the testlib_fees format.
            mMoney.setText(String.format(getString(R.string.testlib_fees), Float.valueOf(fee) * 0.8f, Float.valueOf(fee), Float.valueOf(fee) * 1.2f));
        }

        String vipday = video.getVipday();
        // A VIP-day value of exactly 0 hides the line; any other string is shown as given.
        if ("0".equals(vipday)) {
            mVipday.setVisibility(View.GONE);
        } else {
            mVipday.setText(String.format(getString(R.string.testlib_vipday), vipday));
        }

        mRedo.setOnClickListener(btnOnClickListener);
        mCancel.setOnClickListener(btnOnClickListener);
        mSubmit.setOnClickListener(btnOnClickListener);
    }

    public void setBtnOnClickListener(BtnOnClickListener btnOnClickListener) {
        this.onClickListener = btnOnClickListener;
    }

    /**
     * Restarts the idle timer on every call, including when hiding, and needs player, which is
     * only assigned inside the onStart post.
     */
    private void showButtons(boolean show) {
        onOperateListener.onOperate();
        if (show) {
            player.showControl();
        } else {
            player.hideControl();
        }
    }

    public void setData(WeikeBean testInfo) {
        this.video = testInfo;
    }

    /**
     * The coordinates become the scale pivot, so they are in the fragment view's own space.
     */
    public void setStartPosition(float x, float y) {
        this.startX = x;
        this.startY = y;
    }

    public void showRedo() {
        this.showRedo = true;
    }

    public interface BtnOnClickListener {
        public void onRedo(WeikeBean video);

        public void onSubmit(WeikeBean video);

        public void onCancel(WeikeBean video);
    }
}
