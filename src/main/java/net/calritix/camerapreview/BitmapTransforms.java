package net.calritix.camerapreview;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;

import java.util.List;

/**
 * Camera opening and preview size choice for the preview decoders, and bitmap mirroring.
 */
public class BitmapTransforms {

    /**
     * Opens the front camera while params.zoomed is set, else the back camera. Returns null when
     * no camera faces that way.
     */
    public static Camera openCamera(CameraParams params) {
        synchronized (Camera.class) {
            int facing = params.zoomed ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == facing) {
                    return Camera.open(i);
                }
            }
            return null;
        }
    }

    /**
     * Picks the widest supported preview size not wider than the width allowed for the open camera,
     * sets it on the camera and returns it.
     */
    public static Camera.Size getPreviewSize(Camera camera, CameraParams params) {
        int maxWidth = params.zoomed ? params.frontPreviewWidth : params.previewWidth;
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        Camera.Size best = null;
        Camera.Size smallest = sizes.get(0);
        for (Camera.Size s : sizes) {
            if (s.width <= maxWidth && (best == null || s.width > best.width)) {
                best = s;
            }
            if (s.width < smallest.width) {
                smallest = s;
            }
        }
        if (best == null) {
            best = smallest;
        }
        parameters.setPreviewSize(best.width, best.height);
        camera.setParameters(parameters);
        return best;
    }

    public static Bitmap mirror(Bitmap bitmap, int scaleX, int scaleY) {
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
