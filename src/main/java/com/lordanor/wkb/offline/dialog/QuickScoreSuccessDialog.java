/*
 * Shows a short popup with a name and a score, animates the text into place and dismisses itself
 * when the animation ends. newInStance puts the name and score into the fragment arguments, and
 * onViewCreated reads them back. A 1.5-second bounce animation drives both the text's vertical
 * offset and its fade-in. onDestroyView cancels the animation, so a torn-down view never triggers
 * the automatic dismiss.
 */
package com.lordanor.wkb.offline.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;

import com.lordanor.wkb.R;

/**
 * Function: 计算成功的dialog
 */

public class QuickScoreSuccessDialog extends DialogFragment {

    private String name;
    private int score;
    private ImageView iv_flower;
    private AppCompatTextView tv_name;
    private ValueAnimator animator;

    public static QuickScoreSuccessDialog newInStance(String name, int score) {
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putInt("score", score);
        QuickScoreSuccessDialog fragment = new QuickScoreSuccessDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A title-less window with a fully transparent background leaves only the layout's own
        // content visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return View.inflate(getContext(), R.layout.dialog_quick_score_success, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_name = (AppCompatTextView) view.findViewById(R.id.tv_name);
        iv_flower = (ImageView) view.findViewById(R.id.iv_flower);
        getIntentData();
        // E.g. a score of 3 shows as the name followed by " +3".
        tv_name.setText(name + " +" + score);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        valueAnimator.setDuration(1500);
        valueAnimator.setInterpolator(new BounceInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            // Once the value first reaches 0.9 the text stays fully opaque, so when the bounce
            // dips below 0.9 again the text moves but does not flicker.
            private boolean alphaLatched = false;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (tv_name == null || iv_flower == null) return;
                float cof = (float) animation.getAnimatedValue();
                // The offset runs from -80 px at value 0 to 0 at value 1; e.g. value 0.5 gives -40
                // px and, before latching, an alpha of 0.5.
                tv_name.setTranslationY(-80f * (1 - cof));
                if (!alphaLatched) {
                    if (cof >= 0.9) {
                        alphaLatched = true;
                    }
                }
                tv_name.setAlpha(alphaLatched ? 1f : cof);
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            // Android calls onAnimationEnd after onAnimationCancel as well, so this flag stops a
            // cancel from also dismissing.
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Allowing state loss lets the dismiss go through even if the host's state has
                // already been saved.
                if (!cancelled) dismissAllowingStateLoss();
            }
        });
        valueAnimator.start();
        animator = valueAnimator;
    }

    @Override
    public void onDestroyView() {
        if (animator != null) {
            // Cancelling here sets the flag above, so the end callback skips dismissing a fragment
            // whose view is gone.
            animator.cancel();
            animator = null;
        }
        super.onDestroyView();
    }

    private void getIntentData() {
        Bundle args = getArguments();
        name = args.getString("name");
        score = args.getInt("score");
    }
}
