/*
 * A camera preview decoder that draws frames through OpenGL. When the GL surface is created, it
 * builds a FilterRenderer and a texture wrapped in a SurfaceTexture. The camera previews into that
 * texture, and every new frame requests a render, in which onDrawFrame latches the frame and draws
 * it through the filter with the texture's transform matrix. The camera opens either in start or
 * in onSurfaceCreated, whichever finds the other ready; synchronized(this) and previewStarted make
 * sure only one of them opens it. A SensorUtils trigger asks the open camera to autofocus, and
 * switchCamera restarts with the zoomed flag flipped.
 */
package net.calritix.camerapreview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.calritix.camerapreview.listener.PreviewCallbackListener;
import net.calritix.camerapreview.magiccamera.MagicBaseView;
import net.calritix.camerapreview.magiccamera.filter.base.FilterRenderer;
import net.calritix.camerapreview.magiccamera.utils.AppContext;
import net.calritix.camerapreview.magiccamera.utils.GlUtils;
import net.calritix.common.SensorUtils;

public class GLSurfaceViewRender extends MagicBaseView implements PreviewDecoder,
      PreviewCallbackListener {

    /**
     * Receives the opened frame size, already swapped for portrait, each time openCamera runs.
     */
    public interface CameraOpenedListener {
        void opened(int previewWidth, int previewHeight);
    }

    public GLSurfaceViewRender(Context context) {
        this(context, null);
    }

    public GLSurfaceViewRender(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stores the context in a static field that is shared by every user of AppContext.
        AppContext.context = context;
        // Field initializers run before this constructor body, so focusListener is already set
        // when it is passed here.
        sensorUtils = new SensorUtils(context, focusListener);
    }

    /**
     * Each new camera frame asks for a render; onDrawFrame then pulls that frame into the texture.
     */
    private SurfaceTexture.OnFrameAvailableListener frameListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            GLSurfaceViewRender.this.requestRender();
        }
    };

    private Camera camera;
    private CameraParams previewConfig;

    private SurfaceTexture surfaceTexture;

    /**
     * surfaceReady is set once the GL surface exists, and previewStarted is set once an open
     * attempt has been made; these two flags decide which of start and onSurfaceCreated opens the
     * camera.
     */
    private boolean surfaceReady;
    private boolean previewStarted;
    private FilterRenderer filter;
    private CameraOpenedListener openedListener;
    private StateChangeListener stateListener;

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

    /**
     * Last value applied by setZoom; it is not read back from the camera.
     */
    private int zoom; // 当前缩放值

    /**
     * The camera is reused if already open. In portrait, the preview size's width and height are
     * swapped so the stored size matches the displayed orientation. The size is recorded in the
     * zoomed or normal pair for CameraView.updatePreviewSize. The opened listener is called even
     * when no camera could be opened, and then it gets the previous size.
     */
    private void openCamera() throws Exception {
        if (camera == null) {
            camera = BitmapTransforms.openCamera(previewConfig);
        }
        if (camera != null) {
            Camera.Size size = BitmapTransforms.getPreviewSize(camera, previewConfig);
            if (previewConfig.portrait) {
                imageWidth = size.height;
                imageHeight = size.width;
            } else {
                imageWidth = size.width;
                imageHeight = size.height;
            }
            if (previewConfig.zoomed) {
                previewConfig.zoomedWidth = imageWidth;
                previewConfig.zoomedHeight = imageHeight;
            } else {
                previewConfig.normalWidth = imageWidth;
                previewConfig.normalHeight = imageHeight;
            }
            try {
                camera.setPreviewTexture(surfaceTexture);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            // Must follow the size calculation so the filter draws at the new dimensions.
            filter.setPreviewSize(imageWidth, imageHeight); // 预览大小变化时需要

            this.adjustTexture(0, false, true);

            // Preview starts only after the texture target and filter size are set.
            camera.startPreview();
        }

        if (openedListener != null) {
            openedListener.opened(imageWidth, imageHeight);
        }
    }

    private void releaseCamera() {
        // Locks on Camera.class, the same lock every decoder's releaseCamera uses, so releases
        // from different decoders don't interleave.
        synchronized (Camera.class) {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
            }

            destroy();
        }
    }

    @Override
    public void switchCamera() throws Exception {
        // stop leaves surfaceReady set, so start reopens at once, now with the opposite zoomed
        // flag.
        stop();
        previewConfig.zoomed = !previewConfig.zoomed;
        start(previewConfig);
    }

    public void takePicture(Camera.PictureCallback pictureCallback) {
        if (camera != null) {
            camera.takePicture(null, null, pictureCallback);
        }
    }

    public void setStateChangeListener(StateChangeListener stateListener) {
        this.stateListener = stateListener;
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
        // If the surface isn't ready yet, opening is left to onSurfaceCreated.
        this.previewConfig = previewConfig;
        this.getHolder().addCallback(this);
        synchronized (this) {
            if (!previewStarted && surfaceReady) {
                openCamera();
                previewStarted = true;
            }
        }
        // The filter exists only after the first surface creation; type 6 is chosen for the front,
        // zoomed case and type 0 otherwise, the same rule used in onSurfaceCreated.
        if (filter != null) { // 重置滤镜效果
            if (previewConfig.front && previewConfig.zoomed) {
                filter.setFilterType(6);
            } else {
                filter.setFilterType(0);
            }
        }

        sensorUtils.register();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        super.onDrawFrame(gl);
        if (surfaceTexture == null) {
            return;
        }
        surfaceTexture.updateTexImage();

        // A fresh 16-float matrix is allocated for every frame.
        float[] mtx = new float[16];
        surfaceTexture.getTransformMatrix(mtx);
        filter.setTransform(mtx);
        filter.draw(textureId, cubeBuffer, textureBuffer);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        super.onSurfaceChanged(gl, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The filter is kept across surface recreations but initialized again each time, because a
        // new GL surface needs its GL state set up again.
        super.onSurfaceCreated(gl, config);
        if (filter == null) {
            filter = new FilterRenderer();
        }
        filter.init();
        if (previewConfig.front && previewConfig.zoomed) {
            filter.setFilterType(6);
        } else {
            filter.setFilterType(0);
        }
        // The texture and its SurfaceTexture are created only while textureId is still -1.
        if (textureId == -1) {
            textureId = GlUtils.createTexture();
            if (textureId != -1) {
                surfaceTexture = new SurfaceTexture(textureId);
                surfaceTexture.setOnFrameAvailableListener(frameListener);
            }
        }

        synchronized (this) {
            surfaceReady = true;
            // An open failure is passed to the state listener as its message, and previewStarted
            // is still set, so a later start won't retry until stop clears it.
            if (!previewStarted) {
                try {
                    openCamera();
                } catch (Exception e) {
                    if (stateListener != null) {
                        stateListener.onStateChange(e.getMessage());
                    }
                }
                previewStarted = true;
            }
        }
    }

    public void setOnCameraOpenedListener(CameraOpenedListener openedListener) {
        this.openedListener = openedListener;
    }

    /**
     * Returns -1 when no camera is open or zoom is unsupported; otherwise it returns the camera's
     * maximum capped at 40.
     */
    public int getMaxZoom() {
        if (camera == null) {
            return -1;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) {
            return -1;
        }
        return parameters.getMaxZoom() <= 40 ? parameters.getMaxZoom() : 40;
    }

    public int getZoom() {
        return zoom;
    }

    /**
     * Does nothing without an open camera or zoom support; the field is updated only after
     * setParameters returns.
     */
    public void setZoom(int zoom) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) {
            return;
        }
        parameters.setZoom(zoom);
        camera.setParameters(parameters);
        this.zoom = zoom;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
    }
}
