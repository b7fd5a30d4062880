/*
 * Shows the result of an evaluation as an overlay. A logo bitmap from ruleItemInfo is placed at
 * its recorded screen position, grows toward the centre, shrinks away, and then a praise or
 * censure panel fades in showing the member names and the signed score. The intent, rule and
 * ruleItemInfo setters must all be called before onViewCreated, because that method and the
 * helpers it calls read those fields without null checks. Three seconds after the view is created,
 * a Timer thread sends a message to msgHandler. The handler calls close(), which passes msg
 * (MSG_OK unless the cancel text was tapped) and the rule to the close listener.
 */
package com.lordanor.wkb.offline.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.TeachRule;
import com.lordanor.wkb.offline.entity.RuleItemInfo;

import app.dialog.AnimationLoader;

import java.util.Timer;
import java.util.TimerTask;

import wkb.core2.export.Wkb;

public class EvaluateResultFragment extends Fragment {
    /**
     * Serves two purposes: it is compared with rule.getType() to choose praise or censure, and it
     * is the default msg handed to the close listener.
     */
    public static final String MSG_OK = "1";
    public static final String MSG_CANCEL = "2";

    private LinearLayout dialog;
    private FrameLayout  wrapper;
    private View         mBaseView;
    private OnCloseListener onCloseListener;
    /**
     * Starts as MSG_OK and becomes MSG_CANCEL once the cancel text is clicked; nothing in this
     * class sets it back.
     */
    private String msg = MSG_OK;
    private String[]     userName;
    private Intent       intent;
    private AnimationSet censureAnim;
    private AnimationSet praiseAnim;
    /**
     * Created when the fragment is constructed, so it runs messages on that thread's looper; this
     * lets the Timer thread reach close() on it. Any message, whatever its what value, triggers
     * close().
     */
    private Handler msgHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            close();
            return false;
        }
    });
    private RuleItemInfo ruleItemInfo;

    /**
     * Does nothing when no listener was set, so a missing listener just leaves the overlay open.
     */
    private void close() {
        if (onCloseListener != null) {
            onCloseListener.onClose(msg, rule);
        }
    }

    /**
     * Shrinks the text linearly by one unit per character from 47: a length of 10 gives 37, 20
     * gives 27, and 24 gives 23.
     */
    private float getTextSize(float length) {
        return 47 - 20 * (length / 20);
    }

    /**
     * Joins all names with a trailing space after each one. If the result is longer than 24
     * characters, its first 24 characters and the name count are put into the
     * evaluate_choose_person format string. For example, names "Ann" and "Bob" give "Ann Bob ",
     * which is 8 characters and is kept as is. userName must not be null.
     */
    private String getUserName() {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < userName.length; i++) {
            buffer.append(userName[i]).append(" ");
        }
        String text = buffer.toString();
        if (text.length() > 24) {
            text = String.format(getString(R.string.evaluate_choose_person), text.substring(0, 24), userName.length);
        }

        return text.toString();
    }

    private void hideResult() {
        // A new one-shot Timer is used per call. Its task sends the message and then cancels the
        // timer, so the timer thread ends after one run.
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                msgHandler.sendEmptyMessage(0);
                timer.cancel();
            }
        };
        // Both branches use the same 3000 ms delay.
        if (MSG_OK.equals(rule.getType())) {
            timer.schedule(task, 3000);
        } else {
            timer.schedule(task, 3000);
        }
    }

    /**
     * A single name is shown as is, with no trailing space; two or more names go through
     * getUserName(). The font size is then derived from the final text length.
     */
    private void showMember(TextView textView) {
        String text;
        if (userName.length == 1) {
            text = userName[0];
        } else {
            text = getUserName();
        }
        textView.setText(text);
        textView.setTextSize(getTextSize(text.length()));
    }

    /**
     * Read by showResult, showScore and hideResult. Its type selects praise or censure, and its
     * score is displayed.
     */
    private TeachRule rule;

    /**
     * Builds one chained animation. From 0 to 320 ms the logo grows 1.7x and moves to the centre.
     * It holds until 800 ms, then fades and shrinks to nothing over 410 ms. After that the panel
     * fades and scales in over 420 ms (praise) or 820 ms (otherwise).
     */
    private void showResult() {
        final ImageView imageView = new ImageView(wrapper.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ruleItemInfo.getWidth(), ruleItemInfo.getHeight());
        imageView.setImageBitmap(ruleItemInfo.getLogo());
        imageView.setBackgroundColor(Color.WHITE);
        params.leftMargin = ruleItemInfo.getLocation()[0];
        params.topMargin = ruleItemInfo.getLocation()[1];

        imageView.setLayoutParams(params);
        // Index 0 places the logo behind the wrapper's existing children, such as the dialog
        // panel.
        wrapper.addView(imageView, 0);

        AnimatorSet bigAnimator = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 1.7f);
        int duration0 = 320;
        scaleX.setDuration(duration0);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, "scaleY", 1f, 1.7f);
        scaleY.setDuration(duration0);
        float screenWidth = Wkb.getScreenWidth();
        float screenHeight = Wkb.getScreenHeight();
        float width = ruleItemInfo.getWidth();
        float height = ruleItemInfo.getHeight();
        // Scaling is around the view's centre, so this offset moves the view's centre onto the
        // screen centre. For example, a screen width of 1920, a logo width of 200 and x 100 give
        // (1920-200)/2-100 = 760. The +30 on Y puts the logo slightly below centre.
        float translateX = (screenWidth - width) / 2 - ruleItemInfo.getLocation()[0];
        float translateY = (screenHeight - height) / 2 - ruleItemInfo.getLocation()[1] + 30;
        ObjectAnimator translationX = ObjectAnimator.ofFloat(imageView, "translationX", 0, translateX);
        translationX.setDuration(duration0);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(imageView, "translationY", 0, translateY);
        translationY.setDuration(duration0);
        bigAnimator.play(scaleX).with(scaleY).with(translationX).with(translationY);

        AnimatorSet smallAnimator = new AnimatorSet();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(imageView, "alpha", 1f, .2f);
        int duration = 410;
        alpha.setDuration(duration);
        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(imageView, "scaleX", 1.7f, 0);
        scaleX1.setDuration(duration);
        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(imageView, "scaleY", 1.7f, 0);
        scaleY1.setDuration(duration);
        // Both after() calls add predecessors that start together when this set starts: an 800 ms
        // (320*2+160) delay and bigAnimator's 320 ms grow. The shrink therefore starts at 800 ms.
        smallAnimator.play(alpha).with(scaleX1).with(scaleY1).after(duration0 * 2 + 160).after(bigAnimator);
        smallAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Recycles the bitmap that came from ruleItemInfo, so the caller must not draw
                // that bitmap again after this point.
                releaseImageViewResouce(imageView);
                dialog.setVisibility(View.VISIBLE);
            }
        });
        if (MSG_OK.equals(rule.getType())) {
            dialog.setBackgroundResource(R.drawable.praise);
        } else {
            dialog.setBackgroundResource(R.drawable.censure);
        }
        // The censure panel animates in almost twice as slowly as the praise panel.
        int duration1 = MSG_OK.equals(rule.getType()) ? 420 : 820;
        AnimatorSet showDialog = new AnimatorSet();
        ObjectAnimator alpha1 = ObjectAnimator.ofFloat(dialog, "alpha", .2f, 1f);
        alpha1.setDuration(duration1);
        ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(dialog, "scaleX", .1f, .9f);
        scaleX2.setDuration(duration1);
        ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(dialog, "scaleY", .1f, .9f);
        scaleY2.setDuration(duration1);
        // smallAnimator, and through it bigAnimator, are nested inside showDialog, so this one
        // start() runs the whole chain in order.
        showDialog.play(alpha1).with(scaleX2).with(scaleY2).after(smallAnimator);
        showDialog.start();

    }

    private void showScore(TextView textView) {
        // Green text with "+ " for MSG_OK rules and orange with "- " for others; for example, a
        // score of 5 gives "+ 5" or "- 5".
        textView.setTextColor(Color.parseColor(MSG_OK.equals(rule.getType()) ? "#41BE56" : "#EB570A"));
        textView.setText((MSG_OK.equals(rule.getType()) ? "+ " : "- ") + rule.getScore());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.frg_eva_result, container, false);

        praiseAnim = AnimationLoader.loadAnimation(BaseApplication.context(), R.anim.modal_in_blink);
        censureAnim = AnimationLoader.loadAnimation(BaseApplication.context(), R.anim.modal_in_slow);

        return mBaseView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        wrapper = (FrameLayout) view.findViewById(R.id.wrapper);
        // Returning true consumes every touch that reaches the wrapper itself, so touches do not
        // pass through to views behind the overlay.
        wrapper.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // The intent must already be set through setIntent, or this call fails.
        userName = intent.getStringArrayExtra("userName");

        // For optype "3", the supplied names are replaced with the single localized whole-class
        // label.
        if ("3".equals(intent.getStringExtra("optype"))) {
            userName = new String[1];
            userName[0] = getString(R.string.whole_class);
        }

        showMember((TextView) view.findViewById(R.id.eva_member));

        showScore((TextView) view.findViewById(R.id.eva_score));

        TextView eva_cancel = (TextView) view.findViewById(R.id.eva_cancel);
        // Only changes the value later reported to the listener and shows a toast; the overlay
        // still closes on the same timer.
        eva_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                msg = MSG_CANCEL;
                BaseApplication.showToast(getString(R.string.rescinded));
            }
        });

        // Must be assigned before showResult(), which sets this panel's background and animates
        // it.
        dialog = (LinearLayout) view.findViewById(R.id.dialog);
        showResult();
        // The close delay starts now, alongside the animation rather than after it. The animation
        // lasts 1630 or 2030 ms, so it finishes before the 3000 ms close.
        hideResult();
    }

    /**
     * 释放ImageView占用的bitmap资源
     */
    public void releaseImageViewResouce(ImageView imageView) {
        // Only BitmapDrawable content is recycled. A null view, another drawable type, or an
        // already recycled bitmap is skipped, so calling this twice does no harm.
        if (imageView == null) return;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * The intent must be set before the view is created; onViewCreated reads its "userName" and
     * "optype" extras.
     */
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        this.onCloseListener = onCloseListener;
    }

    /**
     * Must be set before the view is created; showScore, showResult and hideResult all dereference
     * it.
     */
    public void setRule(TeachRule rule) {
        this.rule = rule;
    }

    /**
     * Must be set before the view is created; showResult reads its size, location and logo bitmap.
     */
    public void setRuleItemInfo(RuleItemInfo ruleItemInfo) {
        this.ruleItemInfo = ruleItemInfo;
    }

    /**
     * Receives either MSG_OK or MSG_CANCEL together with the rule this overlay was showing.
     */
    public interface OnCloseListener {
        void onClose(String msg, TeachRule rule);
    }
}
