// Stand-in for Leonids' ParticleSystem (com.plattysoft.leonids, not on Maven Central): a one-shot
// burst of drawables flying out from the emitter's centre in random directions, fading out at the
// end of their life, drawn in an overlay that removes itself afterwards.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.Random;

public class ParticleSystem {
    private final ViewGroup parent;
    private final int maxParticles;
    private final Drawable drawable;
    private final long timeToLive;
    private float speedMin, speedMax;
    private long fadeOutMs;
    private Interpolator fadeInterpolator = new LinearInterpolator();
    private final Random random = new Random();

    public ParticleSystem(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
        this((ViewGroup) activity.findViewById(android.R.id.content), maxParticles,
                activity.getResources().getDrawable(drawableRes, activity.getTheme()), timeToLive);
    }

    public ParticleSystem(ViewGroup parent, int maxParticles, Drawable drawable, long timeToLive) {
        this.parent = parent;
        this.maxParticles = maxParticles;
        this.drawable = drawable;
        this.timeToLive = timeToLive;
    }

    /** Speeds in dp per millisecond. */
    public ParticleSystem setSpeedRange(float min, float max) {
        speedMin = min;
        speedMax = max;
        return this;
    }

    public ParticleSystem setFadeOut(long milliseconds, Interpolator interpolator) {
        fadeOutMs = milliseconds;
        fadeInterpolator = interpolator;
        return this;
    }

    public void oneShot(View emitter, int numParticles) {
        int n = Math.min(numParticles, maxParticles);
        int[] e = new int[2];
        int[] p = new int[2];
        emitter.getLocationInWindow(e);
        parent.getLocationInWindow(p);
        final float cx = e[0] - p[0] + emitter.getWidth() / 2f;
        final float cy = e[1] - p[1] + emitter.getHeight() / 2f;
        float density = parent.getResources().getDisplayMetrics().density;
        final float[] vx = new float[n], vy = new float[n];
        for (int i = 0; i < n; i++) {
            double angle = random.nextDouble() * 2 * Math.PI;
            float speed = (speedMin + random.nextFloat() * (speedMax - speedMin)) * density;
            vx[i] = (float) Math.cos(angle) * speed;
            vy[i] = (float) Math.sin(angle) * speed;
        }
        final long[] elapsed = new long[1];
        final View overlay = new View(parent.getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                long t = elapsed[0];
                int alpha = 255;
                long fadeStart = timeToLive - fadeOutMs;
                if (fadeOutMs > 0 && t > fadeStart) {
                    alpha = (int) (255 * (1 - fadeInterpolator.getInterpolation((t - fadeStart) / (float) fadeOutMs)));
                }
                int hw = drawable.getIntrinsicWidth() / 2, hh = drawable.getIntrinsicHeight() / 2;
                drawable.setAlpha(Math.max(0, alpha));
                for (int i = 0; i < vx.length; i++) {
                    int x = (int) (cx + vx[i] * t), y = (int) (cy + vy[i] * t);
                    drawable.setBounds(x - hw, y - hh, x + hw, y + hh);
                    drawable.draw(canvas);
                }
            }
        };
        parent.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(timeToLive);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            elapsed[0] = a.getCurrentPlayTime();
            overlay.invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                parent.removeView(overlay);
            }
        });
        animator.start();
    }
}
