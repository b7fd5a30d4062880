/*
 * Attaches the platform echo canceller and noise suppressor to one audio session and enables them,
 * skipping any the device lacks; release frees whichever were made.
 */
package app.audio;

import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;

/**
 * Echo cancelling and noise suppression on a recording session, where the device offers them.
 */
public class AudioEffects {

    private AcousticEchoCanceler echoCanceler;
    private NoiseSuppressor noiseSuppressor;

    public void enableEffects(int audioSessionId) {
        if (AcousticEchoCanceler.isAvailable()) {
            echoCanceler = AcousticEchoCanceler.create(audioSessionId);
            // create returns null when the effect cannot be made for this session, so enabling is
            // skipped then.
            if (echoCanceler != null) {
                echoCanceler.setEnabled(true);
            }
        }
        if (NoiseSuppressor.isAvailable()) {
            noiseSuppressor = NoiseSuppressor.create(audioSessionId);
            if (noiseSuppressor != null) {
                noiseSuppressor.setEnabled(true);
            }
        }
    }

    public void release() {
        if (echoCanceler != null) {
            echoCanceler.release();
            // Nulling after release makes a second call do nothing and lets enableEffects attach
            // again.
            echoCanceler = null;
        }
        if (noiseSuppressor != null) {
            noiseSuppressor.release();
            noiseSuppressor = null;
        }
    }
}
