package com.ixrito.wkbcamera.camera;

import android.hardware.camera2.CameraDevice;
import android.util.Size;

/**
 * Events of the camera opened by Camera2HelperPro; they arrive on its camera thread.
 */
public interface Camera2Listener {
    void onCameraOpened(CameraDevice cameraDevice, String cameraId, Size previewSize, int displayOrientation, boolean isMirror);

    void onPreview(byte[] y, byte[] u, byte[] v, Size previewSize, int stride);

    void onCameraClosed();

    void onCameraError(Exception e);
}
