/*
 * Plays one-shot bursts of petals with the leonids ParticleSystem. Each call creates one particle
 * system per petal drawable, so seven bursts start from the same emitter view. A single shared
 * instance holds the Params that both show methods read. config replaces those Params for every
 * later call.
 */
package com.lordanor.wkb.offline.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import com.lordanor.wkb.R;
import com.plattysoft.leonids.ParticleSystem;

public class ParticleUtil {

    private int[] drawables = new int[]{
            R.drawable.osmanthus_1, R.drawable.osmanthus_2, R.drawable.osmanthus_3,
            R.drawable.osmanthus_4, R.drawable.osmanthus_5, R.drawable.osmanthus_6,
            R.drawable.osmanthus_7
    };

    /**
     * Shared settings read on every show call. config swaps the whole object rather than single
     * values.
     */
    private Params params;

    private ParticleUtil() {
        this.params = new Params();
    }

    private static class ParticleUtilHolder {
        private static final ParticleUtil INSTANCE = new ParticleUtil();
    }

    public static final ParticleUtil getInstance() {
        return ParticleUtilHolder.INSTANCE;
    }

    /**
     * Params is an inner class, so a new one must be created through an instance, e.g.
     * ParticleUtil.getInstance().new Params(). Passing null makes the next show throw when it
     * reads a field.
     */
    public void config(Params params) {
        this.params = params;
    }

    /**
     * 全屏花瓣
     *
     * @param activity activity
     */
    public void show(Activity activity, View emiter) {
        // Each drawable gets its own system of up to maxParticles particles that live timeToLive
        // ms. oneShot emits numParticles of them at once from the emitter; with the defaults that
        // is 16 of a possible 20.
        for (int i = 0; i < drawables.length; i++) {
            ParticleSystem ps = new ParticleSystem(activity, params.maxParticles, drawables[i], params.timeToLive);
            ps.setSpeedRange(params.speedMin, params.speedMax);   // 设置速度范围
            ps.setFadeOut(params.milisecondsBeforeEnd, new AccelerateInterpolator());
            ps.oneShot(emiter, params.numParticles);
        }
    }

    /**
     * 在container内部花瓣
     *
     * @param container container
     */
    public void show(Context context, ViewGroup container, View emiter) {
        for (int i = 0; i < drawables.length; i++) {
            // Unlike the Activity variant, this one gives the library the container as parent and
            // loads each Drawable through the context.
            ParticleSystem ps = new ParticleSystem(container, params.maxParticles, context.getDrawable(drawables[i]), params.timeToLive);
            ps.setSpeedRange(params.speedMin, params.speedMax);   // 设置速度范围
            ps.setFadeOut(params.milisecondsBeforeEnd, new AccelerateInterpolator());
            ps.oneShot(emiter, params.numParticles);
        }
    }


    /**
     * Defaults: particles live 2500 ms, start fading 500 ms before they end, and move at speeds
     * between 0.25 and 0.65.
     */
    public class Params {
        public long timeToLive = 2500;
        public long milisecondsBeforeEnd = 500;
        public int maxParticles = 20;
        public int numParticles = 16;
        public float speedMin = .25f;
        public float speedMax = .65f;
    }

}
