package wkb.core2.opengllive.rtccapture;

/**
 * Receives the captured board frames (I420) and the mixed audio (16-bit PCM) for the live push.
 */
public interface OnRtcBufferAvailableListener {
    void onAudioBufferAvailable(byte[] buffer, int sampleRate, int channels);

    void onScreenCaptureBufferAvailable(byte[] i420, int width, int height);

    void onFirstFrameAvailable();
}
