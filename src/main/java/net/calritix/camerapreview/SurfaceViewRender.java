/*
 * A SurfaceView decoder in which the camera draws its preview straight into the view's
 * SurfaceHolder, with no frame processing. The camera opens from start or from surfaceCreated,
 * whichever finds the other ready, and previewStarted keeps it from being opened twice.
 * surfaceDestroyed releases the camera and clears both flags, so the next surfaceCreated opens it
 * again. A SensorUtils trigger asks the open camera to autofocus.
 */
package net.calritix.camerapreview;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

import net.calritix.common.SensorUtils;

public class SurfaceViewRender extends SurfaceView implements PreviewDecoder, SurfaceHolder.Callback {

    public SurfaceViewRender(Context context) {
        super(context);
        init(context);
    }

    public SurfaceViewRender(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Transparent background, so nothing is painted over the area until the camera draws into
        // the surface.
        this.setBackgroundColor(Color.TRANSPARENT);
        this.previewStarted = false;
        this.surfaceReady = false;
        this.holder = this.getHolder();
        sensorUtils = new SensorUtils(context, focusListener);
    }

    private SurfaceHolder holder;
    /**
     * surfaceReady follows the surface's lifetime through the holder callbacks; previewStarted
     * marks that an open attempt has been made.
     */
    private boolean surfaceReady;
    private boolean previewStarted;
    private Camera camera;
    private CameraParams previewConfig;

    /**
     * The camera is reused if already open, and the raw preview size goes into the zoomed or
     * normal pair that CameraView reads.
     */
    private void openCamera() throws Exception {
        if (camera == null) {
            camera = BitmapTransforms.openCamera(previewConfig);
        }
        if (camera != null) {
            Camera.Size size = BitmapTransforms.getPreviewSize(camera, previewConfig);
            int width = size.width;
            int height = size.height;
            if (previewConfig.zoomed) {
                previewConfig.zoomedWidth = width;
                previewConfig.zoomedHeight = height;
            } else {
                previewConfig.normalWidth = width;
                previewConfig.normalHeight = height;
            }
            try {
                // Failure to attach the holder releases the camera and is passed to the caller.
                camera.setPreviewDisplay(holder);
            } catch (IOException ioe) {
                releaseCamera();
                throw ioe;
            }
            // Preview starts only once the display holder is attached.
            camera.startPreview();
        }
    }

    private void releaseCamera() {
        synchronized (Camera.class) {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }

    @Override
    public void switchCamera() throws Exception {
        stop();
        // stop leaves surfaceReady alone, so while the surface exists start reopens at once with
        // the flipped flag.
        previewConfig.zoomed = !previewConfig.zoomed;
        start(previewConfig);
    }

    public void setStateChangeListener(StateChangeListener stateChangeListener) {

    }

    @Override
    public void setDecoderListener(DecoderListener decoderListener) {

    }

    @Override
    public void stop() {
        releaseCamera();
        previewStarted = false;

        sensorUtils.unregister();
    }

    /**
     * 事件回调前 start
     */
    @Override
    public void start(CameraParams previewConfig) throws Exception {
        this.previewConfig = previewConfig;
        // Registers for surface events on every start; opening waits for surfaceCreated if the
        // surface doesn't exist yet.
        holder.addCallback(this);
        if (!previewStarted && surfaceReady) {
            openCamera();
            previewStarted = true;
        }

        sensorUtils.register();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // An open failure is only printed, and previewStarted is set anyway, so start won't retry
        // while the surface lives.
        surfaceReady = true;
        if (!previewStarted) {
            try {
                openCamera();
            } catch (Exception e) {
                e.printStackTrace();
            }
            previewStarted = true;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The camera is released with the surface; the sensor stays registered until stop.
        surfaceReady = false;
        releaseCamera();
        previewStarted = false;
    }

    private SensorUtils sensorUtils;
    private SensorUtils.TriggerListener focusListener = new SensorUtils.TriggerListener() {
        @Override
        public void trigger() {
            if (camera != null) {
                try {
                    camera.autoFocus(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
