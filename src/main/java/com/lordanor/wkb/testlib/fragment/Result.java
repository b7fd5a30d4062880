/*
 * Shows the review outcome of a submitted lesson: a status line, a star score with a level label,
 * the fee and VIP days, and an optional reason. An OK button calls the listener's onSubmit.
 * setData must be called before the view is created, since onViewCreated reads the WeikeBean's
 * state and explain text. The score comes from a prefix of the explain text when one is present,
 * and otherwise from the state.
 */
package com.lordanor.wkb.testlib.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.view.ScoreView;

import net.calritix.button.CustomButton;

public class Result extends Fragment {
    private float startX;
    private float startY;
    /**
     * Receives the OK button click; it must be set before the user taps OK.
     */
    private BtnOnClickListener onClickListener;

    private View mBaseView;
    private WeikeBean video;

    public interface BtnOnClickListener {
        void onSubmit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_testlib_result, container, false);

        AnimatorSet set = new AnimatorSet();
        // Grows the view from zero to full size in 100 ms, around the setStartPosition point.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mBaseView, "scaleX", 0.0f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mBaseView, "scaleY", 0.0f, 1f);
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
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView mStateView = (TextView) mBaseView.findViewById(R.id.result_state);// 状态

        LinearLayout mLevelWrap = (LinearLayout) mBaseView.findViewById(R.id.result_level_wrap);
        ScoreView mScoreView = (ScoreView) mBaseView.findViewById(R.id.result_level_star);
        mScoreView.setSize(ScreenUtils2.dpToPx(18));
        TextView mLevelView = (TextView) mBaseView.findViewById(R.id.result_level);

        LinearLayout mMoneyWrap = (LinearLayout) mBaseView.findViewById(R.id.result_money_wrap);
        TextView mMoneyView = (TextView) mBaseView.findViewById(R.id.result_money);
        TextView mVipdayView = (TextView) mBaseView.findViewById(R.id.result_vipday);

        LinearLayout mReasonWrap = (LinearLayout) mBaseView.findViewById(R.id.result_reason_wrap);// 原因
        TextView mTipsView = (TextView) mBaseView.findViewById(R.id.result_tips);

        // Default score when the explain text carries none: 2 for state 20, and 3 for any other
        // state.
        String scoreStr = "20".equals(video.getState()) ? "2" : "3";
        String reason = video.getExplain();
        // the explain text may carry the score in front: "<score>#sCoRe#<reason>"
        if (reason.indexOf("#sCoRe#") > -1) {
            // split drops trailing empty strings, so 4#sCoRe#Good gives score 4 and reason Good,
            // while 4#sCoRe# yields one part and a null reason; text with the marker twice gives
            // three parts and also a null reason.
            String[] parts = reason.split("#sCoRe#");
            scoreStr = parts[0];
            if (parts.length == 2) {
                reason = parts[1];
            } else {
                reason = null;
            }
        }

        // Picks the level label: 1 and 2 share one label, 0 is shown as 4 with the level-4 label,
        // and any other value leaves the label text unchanged.
        switch (scoreStr) {
            case "0":
                mLevelView.setText(getString(R.string.testlib_level_4));
                scoreStr = "4";
                break;
            case "1":
            case "2":
                mLevelView.setText(getString(R.string.testlib_state_0));
                break;
            case "3":
                mLevelView.setText(getString(R.string.testlib_level_3));
                break;
            case "4":
                mLevelView.setText(getString(R.string.testlib_level_4));
                break;
            case "5":
                mLevelView.setText(getString(R.string.testlib_level_5));
                break;
        }

        // By this point a prefix of 0 has already become 4, and scoreStr must be numeric for
        // parseInt.
        int score = Integer.parseInt(scoreStr);
        mScoreView.setScore(score);
        // State 10 shows a green status, level, fee, VIP days, the optional reason and the tips;
        // state 20 shows a red status and only the optional reason; any other state sets just the
        // score.
        if ("10".equals(video.getState())) {

            mStateView.setTextColor(BaseApplication.resources().getColor(R.color.theme2_green));
            mStateView.setText(getString(R.string.testlib_state_3));

            mLevelWrap.setVisibility(View.VISIBLE);
            mMoneyWrap.setVisibility(View.VISIBLE);
            mMoneyView.setText(String.format(getString(R.string.testlib_fee), video.getFee()));
            mVipdayView.setText(String.format(getString(R.string.testlib_vipday), video.getVipday()));

            // The reason is rendered as HTML; an empty or null reason leaves the reason block
            // untouched.
            if (!TextUtils.isEmpty(reason)) {
                mReasonWrap.setVisibility(View.VISIBLE);

                ((TextView) mBaseView.findViewById(R.id.result_reason)).setText(Html.fromHtml(reason));

            }
            mTipsView.setVisibility(View.VISIBLE);
        } else if ("20".equals(video.getState())) {

            mStateView.setTextColor(BaseApplication.resources().getColor(R.color.theme2_red));
            mStateView.setText(getString(R.string.testlib_state_4));

            if (!TextUtils.isEmpty(reason)) {
                mReasonWrap.setVisibility(View.VISIBLE);
                ((TextView) mBaseView.findViewById(R.id.result_reason)).setText(Html.fromHtml(reason));
            }
        }

        ((CustomButton) mBaseView.findViewById(R.id.result_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onSubmit();
            }
        });
    }

    public void setData(WeikeBean testInfo) {
        this.video = testInfo;
    }

    public void setBtnOnClickListener(BtnOnClickListener btnOnClickListener) {
        this.onClickListener = btnOnClickListener;
    }

    /**
     * Stored for the pivot used in onCreateView, so it must be called before the view is created.
     */
    public void setStartPosition(float x, float y) {
        this.startX = x;
        this.startY = y;
    }
}
