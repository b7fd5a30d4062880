/*
 * Opens one camera through camera2 and streams a repeating preview into the SurfaceTexture handed
 * to initialize, which only stores settings. start settles the camera id, preview size, mirroring
 * and display orientation, then opens the camera on a new HandlerThread. stateCallback then builds
 * the output Surface and capture session, and sessionCallback starts the repeating request and
 * reports onCameraOpened. stop tears these down in reverse, and switchCamera runs stop then start
 * with an opposite-facing id. All state lives in the shared INSTANCE and is guarded by its
 * monitor, while openSettled lets a callback from an earlier start close its camera instead of
 * adopting it.
 */
package com.ixrito.wkbcamera.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Size;
import android.view.Surface;

import java.util.Arrays;

/**
 * Opens one camera with the camera2 API and streams its preview into the given SurfaceTexture, at
 * the supported size closest to the one asked for. switchCamera reopens with the camera facing the
 * other way.
 */
public class Camera2HelperPro {

    /**
     * The one shared instance, so every caller works on the same camera, thread and listener.
     */
    private static final Camera2HelperPro INSTANCE = new Camera2HelperPro();

    private Context context;
    private Camera2Listener listener;
    private String cameraId;
    private int width, height;
    private SurfaceTexture surfaceTexture;
    private int rotation;

    private HandlerThread thread;
    private Handler handler;
    private CameraDevice cameraDevice;
    private CameraCaptureSession session;
    private Surface surface;
    private Size previewSize;
    private int displayOrientation;
    private boolean mirror;
    /**
     * True from openCamera until the first device callback passes openSettled; while it is true,
     * stop leaves the old thread running so that pending callback can still arrive and clean up.
     */
    private boolean opening;

    public static Camera2HelperPro getInstance() {
        return INSTANCE;
    }

    /**
     * @param cameraId  camera to open; when there is no such camera the first one is used
     * @param width     wanted preview width
     * @param height    wanted preview height
     * @param rotation  display rotation (Surface.ROTATION_*)
     */
    public void initialize(Context context, Camera2Listener listener, String cameraId, int width, int height,
                           int viewWidth, int viewHeight, SurfaceTexture surfaceTexture, int rotation) {
        // Keeping the application context means the long-lived singleton holds no reference to the
        // calling screen.
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.cameraId = cameraId;
        this.width = width;
        this.height = height;
        this.surfaceTexture = surfaceTexture;
        this.rotation = rotation;
    }

    @SuppressLint("MissingPermission")
    public synchronized void start() throws CameraAccessException {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        String[] ids = manager.getCameraIdList();
        if (ids.length == 0) {
            throw new CameraAccessException(CameraAccessException.CAMERA_DISCONNECTED, "no camera");
        }
        // A null or unknown id falls back to the first camera, and the field is overwritten, so
        // onCameraOpened and switchCamera see the id actually opened.
        if (!Arrays.asList(ids).contains(cameraId)) {
            cameraId = ids[0];
        }
        CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        previewSize = chooseSize(map.getOutputSizes(SurfaceTexture.class));
        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        mirror = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
        Integer sensor = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        // rotation is a Surface.ROTATION_* index 0 to 3, giving 0, 90, 180 or 270 degrees.
        int degrees = rotation * 90;
        // Back camera, sensor 90, rotation 3: (90 - 270 + 360) % 360 = 180. Front camera, sensor
        // 270, rotation 1: (360 - (270 + 90) % 360) % 360 = 0, where the extra subtraction from
        // 360 undoes the mirrored direction.
        displayOrientation = mirror ? (360 - ((sensor == null ? 0 : sensor) + degrees) % 360) % 360
                : ((sensor == null ? 0 : sensor) - degrees + 360) % 360;

        // A fresh thread on each start; callbacks compare their own looper with this field's to
        // tell whether their open is still the current one.
        thread = new HandlerThread("camera2");
        thread.start();
        handler = new Handler(thread.getLooper());
        // Set before openCamera, so a stop that comes before the callback does not quit the thread
        // the callback must run on.
        opening = true;
        manager.openCamera(cameraId, stateCallback, handler);
    }

    /**
     * Runs on the camera thread. When that thread is no longer the current one, closes the camera,
     * ends the thread and returns false.
     */
    private synchronized boolean openSettled(CameraDevice camera) {
        // A null thread means stop ran; a different looper means a later start replaced the
        // thread. Either way this camera is unwanted, and because stop skipped quitSafely while
        // opening was true, the old looper is quit here.
        if (thread == null || thread.getLooper() != Looper.myLooper()) {
            camera.close();
            Looper.myLooper().quitSafely();
            return false;
        }
        // From here on a stop quits the thread itself.
        opening = false;
        return true;
    }

    /**
     * The size with the aspect ratio nearest to the wanted one, and among those the one nearest in
     * width.
     */
    private Size chooseSize(Size[] sizes) {
        float wanted = width / (float) height;
        Size best = sizes[0];
        for (Size s : sizes) {
            float d = Math.abs(s.getWidth() / (float) s.getHeight() - wanted);
            float bestD = Math.abs(best.getWidth() / (float) best.getHeight() - wanted);
            // Ratios within 0.01 count as equal, and then the width nearer the wanted one wins;
            // strict comparisons keep the earlier size on a full tie. For 1280x720 wanted (1.778),
            // both 1920x1080 and 1280x720 tie on ratio, and 1280x720 wins with a width gap of 0;
            // 640x480 (1.333) is 0.444 off and loses.
            if (d < bestD - 0.01f || (Math.abs(d - bestD) <= 0.01f
                    && Math.abs(s.getWidth() - width) < Math.abs(best.getWidth() - width))) {
                best = s;
            }
        }
        return best;
    }

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // The stale check and the adoption of cameraDevice happen under the same lock as stop
            // and start, so neither can slip between them.
            synchronized (Camera2HelperPro.this) {
                if (!openSettled(camera)) {
                    return;
                }
                cameraDevice = camera;
            }
            try {
                // The buffer size must be set before the Surface is made, so the camera delivers
                // frames at previewSize.
                surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
                surface = new Surface(surfaceTexture);
                // Session callbacks run on the same camera thread as the device callbacks.
                camera.createCaptureSession(Arrays.asList(surface), sessionCallback, handler);
            } catch (CameraAccessException e) {
                listener.onCameraError(e);
            }
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // A stale camera has already been closed by openSettled; a current one is closed here
            // and reported as closed.
            if (!openSettled(camera)) {
                return;
            }
            camera.close();
            cameraDevice = null;
            listener.onCameraClosed();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            if (!openSettled(camera)) {
                return;
            }
            camera.close();
            cameraDevice = null;
            // The camera2 error code is carried only in the message text.
            listener.onCameraError(new Exception("camera error " + error));
        }
    };

    private final CameraCaptureSession.StateCallback sessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession captureSession) {
            // Null means stop, a disconnect or an error cleared the device before configuration
            // finished, so the new session is left unused.
            if (cameraDevice == null) {
                return;
            }
            session = captureSession;
            try {
                CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                builder.addTarget(surface);
                builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
                captureSession.setRepeatingRequest(builder.build(), null, handler);
                // The listener hears onCameraOpened only once the repeating preview request is
                // running.
                listener.onCameraOpened(cameraDevice, cameraId, previewSize, displayOrientation, mirror);
            } catch (CameraAccessException e) {
                listener.onCameraError(e);
            }
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession captureSession) {
            listener.onCameraError(new Exception("camera session configuration failed"));
        }
    };

    /**
     * Tears down in order: the session, then the device, then the surface the session drew into,
     * then the thread.
     */
    public synchronized void stop() {
        if (session != null) {
            session.close();
            session = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
            // onCameraClosed fires only when a device was actually open, and listener is null when
            // initialize never ran.
            if (listener != null) {
                listener.onCameraClosed();
            }
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (thread != null) {
            // While an open is pending, the thread stays alive so its callback can find itself
            // stale in openSettled, close that camera and quit the looper.
            if (!opening) {
                thread.quitSafely();
            }
            thread = null;
        }
    }

    /**
     * Reopens with the first camera facing the other way; errors go to the listener.
     */
    public synchronized void switchCamera() {
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            // Takes the first id whose facing differs from the current one, with unknown facing
            // counted as not front; when none differs, nothing changes.
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                boolean front = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
                if (front != mirror) {
                    // stop runs before cameraId is replaced, and start runs inside the same
                    // reentrant lock, so no other call can act on the half-switched state.
                    stop();
                    cameraId = id;
                    start();
                    return;
                }
            }
        } catch (CameraAccessException e) {
            listener.onCameraError(e);
        }
    }
}
