/*
 * Chooses a working microphone configuration and builds Android AudioRecord instances. The static
 * entry points lazily create one factory instance. tryCreateRecorder then walks the rate list in
 * order and keeps the first rate at which a stereo 16-bit recorder with a 2048-byte buffer
 * initializes, storing that rate and recorder in static fields. initSampleRate probes only while
 * no recorder has been stored, and releases the probe afterwards. The rate it returns comes from
 * the last successful creation, or is the 44100 default if none succeeded.
 */
package app.audio.capture;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class AudioRecordFactory {

    /**
     * Order decides the result: the first rate that initializes wins, so 44100 is chosen over
     * 48000 when both work.
     */
    private int [] sampleRates = new int[] { 44100, 22050, 48000, 11025, 8000 };

    private static int sampleRate = 44100;
    private static AudioRecordFactory instance;
    private static AudioRecord sharedRecorder;

    private AudioRecordFactory() {
    }

    public static AudioRecord getRecorder() {
        return obtainRecorder(MediaRecorder.AudioSource.MIC);
    }

    // Tries each sample rate until a stereo 16-bit recorder initializes
    private AudioRecord tryCreateRecorder(int source) {
        for (int sampleRate: sampleRates) {
            int channelConfig    = AudioFormat.CHANNEL_IN_STEREO;
            int encodingFormat   = AudioFormat.ENCODING_PCM_16BIT;
            int minBufferSize    = AudioRecord.getMinBufferSize(sampleRate, channelConfig, encodingFormat);

            if (minBufferSize != AudioRecord.ERROR_BAD_VALUE) {
                AudioRecord recorder = new AudioRecord(source,
                        sampleRate,
                        channelConfig,
                        encodingFormat,
                        2048);

                if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                    AudioRecordFactory.sampleRate = sampleRate;
                    AudioRecordFactory.sharedRecorder = recorder;
                    return recorder;
                }
                // A recorder that failed to initialize is released before the next rate is tried,
                // so its native resources are not held.
                recorder.release();
            }
        }
        // Null when no rate works, so callers must check; AudioRecorder.start returns early in
        // that case.
        return null;
    }

    public static int getSampleRate() {
        return initSampleRate(MediaRecorder.AudioSource.MIC);
    }

    public static AudioRecord obtainRecorder(int source) {
        if (instance == null) {
            instance = new AudioRecordFactory();
        }
        return instance.tryCreateRecorder(source);
    }

    public static int initSampleRate(int source) {
        if (instance == null) {
            instance = new AudioRecordFactory();
        }

        if (sharedRecorder == null) {
            AudioRecord probe = instance.tryCreateRecorder(source);
            if (probe != null) {
                probe.release();
            }
        }
        return AudioRecordFactory.sampleRate;
    }
}
