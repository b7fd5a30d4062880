/*
 * Loads two bundled sounds into a SoundPool, keyed by LIVE_START and LIVE_STOP, and plays them on
 * request. init must run before play or destroy, and destroy releases the pool.
 */
package com.lordanor.wkb.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.lordanor.wkb.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述:音频
 */
public class RingUtils {
    public static final String LIVE_START = "live_start";
    public static final String LIVE_STOP = "live_stop";

    private SoundPool soundPool;
    private Map<String, Integer> soundMap = new HashMap<>();

    public void init(Context context) {
        soundPool = new SoundPool(1, AudioManager.STREAM_ALARM, 5);
        soundMap.put(LIVE_START, soundPool.load(context, R.raw.ding, Integer.MAX_VALUE));
        soundMap.put(LIVE_STOP, soundPool.load(context, R.raw.ding2, Integer.MAX_VALUE));
    }

    public void play(final String name){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // name must be one of the two constants, since any other key makes get return null
                // and unboxing it throws inside the worker thread. A loop of 0 and a rate of 1
                // play the sound once at normal speed.
                soundPool.play(soundMap.get(name),1.1f,1.1f,1,0,1f);
            }
        }).start();
    }

    public void destroy(){
        soundPool.release();
    }



}
