package wkb.core2.opengllive.capture;

/**
 * Receives the captured screen frames, the microphone audio and the audio of the board's players.
 */
public interface OnBufferAvailableListener {
    void onScreenCaptureBufferAvailable(byte[] frame, int width, int height);

    void onAudioBufferAvailable(byte[] buffer, int sampleRate, int channels);

    void onMixAudioAdd(int channel, int sampleRate);

    void onMixAudioBufferAvailable(int channel, byte[] buffer, int sampleRate);
}
