/*
 * Shows a video's result in a pop-in card with a state line, star level, amount, reason and tips,
 * plus redo and OK buttons whose clicks go to a BtnOnClickListener. setData and setStartPosition
 * must be called before the view is created, since onCreateView uses the start point as the zoom
 * pivot and onViewCreated reads the video. Status 2 and status 3 each get their own label color
 * and sections. Any other status leaves the layout defaults, apart from the money text and the
 * star score.
 */
package com.lordanor.wkb.hbtestlib.fragment;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.hbtestlib.model.VideoDetailsBean;
import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.view.ScoreView;

import net.calritix.button.CustomButton;

public class HBResult extends Fragment {
    private View mBaseView;
    private float startX;
    private float startY;

    private VideoDetailsBean video;
    private BtnOnClickListener onClickListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.fragment_testlib_result, container, false);
        // Unlike the preview, the card scales all the way from 0 to 1, still over 100 ms.
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator sx = ObjectAnimator.ofFloat(mBaseView, "scaleX", 0.0f, 1.0f);
        ObjectAnimator sy = ObjectAnimator.ofFloat(mBaseView, "scaleY", 0.0f, 1.0f);
        //设置缩放中心点
        mBaseView.setPivotX(startX);
        mBaseView.setPivotY(startY);
        set.setDuration(100);
        set.play(sx).with(sy);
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
        TextView stateText = (TextView) mBaseView.findViewById(R.id.result_state);
        LinearLayout levelWrap = (LinearLayout) mBaseView.findViewById(R.id.result_level_wrap);
        ScoreView levelStar = (ScoreView) mBaseView.findViewById(R.id.result_level_star);
        levelStar.setSize(ScreenUtils2.dpToPx(18.0F));
        TextView levelText = (TextView) mBaseView.findViewById(R.id.result_level);
        LinearLayout moneyWrap = (LinearLayout) mBaseView.findViewById(R.id.result_money_wrap);
        TextView moneyText = (TextView) mBaseView.findViewById(R.id.result_money);
        TextView vipdayText = (TextView) mBaseView.findViewById(R.id.result_vipday);
        LinearLayout reasonWrap = (LinearLayout) mBaseView.findViewById(R.id.result_reason_wrap);
        TextView reasonText = (TextView) mBaseView.findViewById(R.id.result_reason);
        final Button redoButton = (CustomButton) mBaseView.findViewById(R.id.redo_btn);
        // Both this listener and the OK button's listener call onClickListener without a null
        // check, so setBtnOnClickListener must run before either button is tapped.
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onRedo();
            }
        });
        TextView tipsText = (TextView) mBaseView.findViewById(R.id.result_tips);

        // Redo is offered only while the revert time, in epoch seconds, is still ahead and the
        // status is 3.
        long nowTime = System.currentTimeMillis() / 1000;
        if (video.getRevert_time() > nowTime && 3 == video.getStatus()) {
            redoButton.setVisibility(View.VISIBLE);
        }

        // The amount text is wrapped between the currency sign and "元", so "12.5" shows as
        // "¥12.5元".
        moneyText.setText("¥" + video.getAmount() + "元");
        // Grades map to display levels in reverse: grade 1 becomes level 3, grade 2 becomes 4 and
        // grade 3 becomes 5, each with its own label. For example, grade 2 sets levelIndex 1, the
        // testlib_level_4 text and 4 stars. Any other grade leaves the label alone and passes the
        // grade's own digits on as the star score.
        String level = String.valueOf(video.getGrade());
        String reason = video.getComment();
        int levelIndex;
        switch (level) {
            case "1":
                levelIndex = 2;
                break;
            case "2":
                levelIndex = 1;
                break;
            case "3":
                levelIndex = 0;
                break;
            default:
                levelIndex = -1;
        }
        switch (levelIndex) {
            case 0:
                levelText.setText(getString(R.string.testlib_level_5));
                level = "5";
                break;
            case 1:
                levelText.setText(getString(R.string.testlib_level_4));
                level = "4";
                break;
            case 2:
                levelText.setText(getString(R.string.testlib_level_3));
                level = "3";
                break;
        }
        levelStar.setScore(Integer.parseInt(level));
        // Status 2 gets the green state label and shows the level, money and tips sections. The
        // reason section appears only when a comment is present.
        if (2 == video.getStatus()) {
            stateText.setTextColor(BaseApplication.resources().getColor(R.color.theme2_green));
            stateText.setText(getString(R.string.testlib_state_3));
            levelWrap.setVisibility(View.VISIBLE);
            moneyWrap.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(reason)) {
                reasonWrap.setVisibility(View.VISIBLE);
                // The Spanned from Html.fromHtml goes straight to setText, so styling from markup
                // in the reason is kept.
                reasonText.setText(Html.fromHtml(reason));
            }
            tipsText.setVisibility(View.VISIBLE);
        } else if (3 == video.getStatus()) {
            stateText.setTextColor(BaseApplication.resources().getColor(R.color.theme2_red));
            stateText.setText(getString(R.string.testlib_state_4));
            if (!TextUtils.isEmpty(reason)) {
                reasonWrap.setVisibility(View.VISIBLE);
                reasonText.setText(Html.fromHtml(reason));
            }
        }
        CustomButton okBtn = (CustomButton) mBaseView.findViewById(R.id.result_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onSubmit();
            }
        });
    }

    public interface BtnOnClickListener {
        public void onRedo();

        public void onSubmit();
    }

    public void setBtnOnClickListener(BtnOnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }


    public void setData(VideoDetailsBean video) {
        this.video = video;
    }

    public void setStartPosition(float x, float y) {
        this.startX = x;
        this.startY = y;
    }
}
