/*
 * Opens a camera and configures its preview. getDefaultCamera opens the first camera facing the
 * direction chosen by params.showFrontCamera, and returns null if none matches. setParameters then
 * needs that opened camera. It applies the first supported fps range, the widest supported preview
 * size within a width cap, and NV21 format, then returns the chosen size.
 */
package net.calritix.camerapreview;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import java.util.List;

/**
 * 定义preview分辨率和fps范围
 */

public class CameraUtils {
    public static Camera getDefaultCamera(CameraPreviewParams params) {
        // Locks on Camera.class so concurrent callers of this method cannot open cameras at the
        // same time.
        synchronized (Camera.class) {
            Camera camera = null;
            int mNumberOfCameras = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

            // Find the camera facing the requested direction and open it
            for (int i = 0; camera == null && i < mNumberOfCameras; i++) {
                // The loop condition stops at the first camera that was opened.
                Camera.getCameraInfo(i, cameraInfo);
                if (params.showFrontCamera && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    camera = Camera.open(i);
                }
                if (!params.showFrontCamera && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    camera = Camera.open(i);
                }
            }
            return camera;
        }
    }

    public static Camera.Size setParameters(Camera camera, CameraPreviewParams params) {
        Camera.Parameters parameters = camera.getParameters();

        // Uses the first supported range as given. fps[0] is the minimum and fps[1] the maximum.
        int[] fps = getFpsRange(camera);
        parameters.setPreviewFpsRange(fps[0], fps[1]);

        Camera.Size size = getPreviewSize(camera, params);
        parameters.setPreviewSize(size.width, size.height);

        parameters.setPreviewFormat(ImageFormat.NV21); // nv21格式
        camera.setParameters(parameters);

        return size;
    }

    private static Camera.Size getPreviewSize(Camera camera, CameraPreviewParams params) {
        int maxWidth;
        if (params.showFrontCamera) {
            // 前置摄像头时预览宽度上限固定为960，否则使用上层传递下来的屏幕渲染宽度
            maxWidth = 960;
        } else {
            maxWidth = params.screenWidth;
        }

        List<Camera.Size> previewSize = camera.getParameters().getSupportedPreviewSizes();
        // The first entry is the fallback when no size fits the cap. For example, with a cap of
        // 960 and sizes 1280, 640, 960: 640 replaces 1280 because 1280 exceeds the cap, then 960
        // replaces 640 because it is wider.
        Camera.Size best = previewSize.get(0);
        for (int i = 0; i < previewSize.size(); i++) {
            Camera.Size s = previewSize.get(i);
            if (s.width <= maxWidth && (s.width > best.width || best.width > maxWidth)) {
                best = s;
            }
        }

        return best;
    }

    private static int[] getFpsRange(Camera camera) {
        List<int[]> fps = camera.getParameters().getSupportedPreviewFpsRange();
        return fps.get(0);
    }
}
