/*
 * Loops an alpha animation over stacked full-size ImageView frames. animate(true) builds and
 * starts an AnimatorSet, and AnimLoopListener restarts it each time it ends while the shared
 * running flag is set and that set is still current. animate(false) only clears the flag, so the
 * cycle in progress plays to its end first. setFrames must run before animate or isRunning, since
 * it creates both frames and running.
 */
package net.calritix.vvview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.concurrent.atomic.AtomicBoolean;

public class AnimView extends FrameLayout {

    private ImageView[] frames;
    /**
     * Length in milliseconds of each single fade; it is read only when animate(true) builds the
     * set, so setDuration affects later starts, not a loop already playing.
     */
    private long duration = 120;
    private AtomicBoolean running;
    /**
     * Most recently started set; the listener restarts only this one, so a set replaced by a newer
     * animate(true) stops after its current cycle.
     */
    private AnimatorSet current;

    public AnimView(Context context) {
        this(context, null);
    }

    public AnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animate(boolean state) {
        if (!state) {
            running.set(false);
        } else if (!state || !(running.get())) {
            running.set(true);
            int pos = 0;
            // One fade-in and one fade-out per frame, so 2n animators for n frames; at least one
            // frame is needed because list[0] is read below.
            ObjectAnimator[] list = new ObjectAnimator[frames.length * 2];

            // Fade frames in from last to first, then fade them out from first to last
            for (int i = frames.length - 1; i >= 0; i--) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(frames[i], "alpha", 0.1f, 1f);
                animator.setDuration(duration);
                list[pos++] = animator;
            }
            for (int i = 0; i < frames.length; i++) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(frames[i], "alpha", 1f, 0.1f);
                animator.setDuration(duration);
                list[pos++] = animator;
            }

            AnimatorSet animationSet = new AnimatorSet();
            while (pos > 1) {
                // list[--pos] is evaluated before list[pos - 1], so each step makes the
                // lower-index animator start when the higher one ends, and after(duration) holds
                // the played one at least duration from the set's start. Playback therefore runs
                // from list[2n-1] down to list[0]; with 3 frames at 120 ms a cycle takes about 120
                // + 6 × 120 = 840 ms.
                animationSet.play(list[--pos]).before(list[pos - 1]).after(duration);
            }
            animationSet.play(list[0]);
            animationSet.addListener(new AnimLoopListener());
            current = animationSet;
            animationSet.start();
        }
    }


    /**
     * Each frame fills the parent. The frames stack in icons order, so the
     * last icon is drawn on top.
     */
    public void setFrames(int[] icons) {
        // A fresh flag starts false, so a loop still holding the old set reads this new flag at
        // its end and is not restarted.
        running = new AtomicBoolean(false);
        frames = new ImageView[icons.length];
        for (int i = 0; i < icons.length; i++) {
            ImageView frame = new ImageView(getContext());
            frame.setBackgroundColor(Color.TRANSPARENT);
            frame.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            frame.setImageResource(icons[i]);
            frames[i] = frame;
            addView(frame);
        }
    }

    public boolean isRunning() {
        return running.get();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    // Restarts the animation set while the animation is still running
    private class AnimLoopListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (running.get() && animation == current) {
                animation.start();
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
