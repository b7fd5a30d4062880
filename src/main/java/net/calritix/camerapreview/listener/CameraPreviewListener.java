package net.calritix.camerapreview.listener;

import net.calritix.camerapreview.CameraParams;

/**
 * Receives the preview parameters so they can be kept for the next preview.
 */
public abstract class CameraPreviewListener {

    public abstract void onParamsChanged(CameraParams params);

    /**
     * The closed preview's last layout is reported as changed parameters.
     */
    public void onPreviewClosed(CameraParams params) {
        onParamsChanged(params);
    }
}
