package net.calritix.camerapreview;

/**
 * Told by a preview decoder about its state and the size of its frames.
 */
public interface DecoderListener {
    void onDecoderState(int state);

    void onDecoderSize(int width, int height);
}
