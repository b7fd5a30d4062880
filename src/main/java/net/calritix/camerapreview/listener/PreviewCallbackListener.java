package net.calritix.camerapreview.listener;

/**
 * Marks a preview view that draws camera frames delivered through its own preview callbacks.
 */
public interface PreviewCallbackListener {
}
