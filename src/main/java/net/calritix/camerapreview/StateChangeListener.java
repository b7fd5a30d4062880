package net.calritix.camerapreview;

/**
 * Receives the message of a camera that failed to open.
 */
public interface StateChangeListener {
    void onStateChange(String message);
}
