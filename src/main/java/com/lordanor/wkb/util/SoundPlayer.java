/*
 * Holds a SoundPool on the alarm stream and a map from cue name to raw resource id for three cues;
 * release frees the pool.
 */
package com.lordanor.wkb.util;

import android.media.AudioManager;
import android.media.SoundPool;

import com.lordanor.wkb.R;

import java.util.HashMap;
import java.util.Map;

public class SoundPlayer {
    private SoundPool soundPool;
    private Map<String, Integer> soundIds;

    public SoundPlayer() {
        // One stream at a time, so a new sound stops one still playing.
        soundPool = new SoundPool(1, AudioManager.STREAM_ALARM, 5);
        soundIds = new HashMap<>();
        soundIds.put("live_start", R.raw.ding);
        soundIds.put("live_stop", R.raw.ding2);
        soundIds.put("time_up", R.raw.ding3);
    }

    public void release() {
        soundPool.release();
    }
}
