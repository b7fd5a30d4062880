/*
 * A plain View decoder that converts camera frames to a bitmap on the CPU side. The camera
 * previews into an off-screen SurfaceTexture and also delivers every frame to onPreviewFrame.
 * There, RenderScript's YUV-to-RGB intrinsic turns the frame into an ARGB bitmap, and an
 * invalidate is posted so onDraw stretches that bitmap over the view. The RenderScript objects are
 * rebuilt for each camera open to match the preview size, and the view is mirrored horizontally
 * while zoomed is set.
 */
package net.calritix.camerapreview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.IOException;

import net.calritix.common.SensorUtils;

public class ImageViewRender extends View implements
        PreviewDecoder,
        Camera.PreviewCallback {

    public ImageViewRender(Context context) {
        super(context);
        init(context);
    }

    public ImageViewRender(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The SurfaceTexture only gives the camera a preview target; the pixels shown come from
        // the preview callback.
        surfaceTexture = new SurfaceTexture(10);
        sensorUtils = new SensorUtils(context, focusListener);
    }

    private void mirrorView() {
        // A scaleX of -1 flips the whole view left to right.
        this.setScaleX(previewConfig.zoomed ? -1 : 1);
    }

    private Paint paint = new Paint();

    private void releaseRenderScript() {
        // Each object is destroyed if present and then nulled, so setup can be repeated after
        // every camera open.
        if (yuvScript != null) yuvScript.destroy();
        if (inputAllocation != null) inputAllocation.destroy();
        if (outputAllocation != null) outputAllocation.destroy();
        if (renderScript != null) renderScript.destroy();
        yuvScript = null;
        inputAllocation = null;
        outputAllocation = null;
        renderScript = null;
    }

    /**
     * Rebuilds all conversion objects for the current preview size. The input buffer holds
     * width*height*3/2 bytes, the size of a YUV 4:2:0 frame: 640x480 gives 460800. Any failure is
     * printed, and the view is still mirrored.
     */
    private void setupRenderScript() {
        releaseRenderScript();
        try {
            renderScript = RenderScript.create(context);
            yuvScript = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));

            int yuvSize = previewWidth * previewHeight * 3/2;
            inputAllocation = Allocation.createSized(renderScript,
                    Element.U8(renderScript), yuvSize);

            bitmap = Bitmap.createBitmap(previewWidth, previewHeight, Bitmap.Config.ARGB_8888);
            // The output allocation is backed by a bitmap of the preview size, so copyTo can fill
            // that bitmap each frame.
            outputAllocation = Allocation.createFromBitmap(renderScript, bitmap);

            yuvScript.setInput(inputAllocation);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mirrorView();
    }

    private int previewWidth, previewHeight;
    /**
     * Unlike the GL decoder, no portrait swap is made; the raw preview size is recorded in the
     * zoomed or normal pair. RenderScript setup runs after the camera branch whether or not a
     * camera opened.
     */
    private void openCamera() throws Exception {
        if (camera == null) {
            camera = BitmapTransforms.openCamera(previewConfig);
        }
        if (camera != null) {
            Camera.Size size = BitmapTransforms.getPreviewSize(camera, previewConfig);
            previewWidth = size.width;
            previewHeight = size.height;
            if (previewConfig.zoomed) {
                previewConfig.zoomedWidth = previewWidth;
                previewConfig.zoomedHeight = previewHeight;
            } else {
                previewConfig.normalWidth = previewWidth;
                previewConfig.normalHeight = previewHeight;
            }
            try {
                camera.setPreviewTexture(surfaceTexture);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            // The callback is installed before preview starts, so the first frame already reaches
            // onPreviewFrame.
            camera.setPreviewCallback(this);
            camera.startPreview();
        }

        setupRenderScript();
    }

    private void releaseCamera() {
        // Clearing the callback before stopping keeps frames from reaching onPreviewFrame during
        // release.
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
        // stop clears started first, so the start call that follows reopens instead of taking its
        // stop-only branch.
        previewConfig.zoomed = !previewConfig.zoomed;
        start(previewConfig);
    }

    @Override
    public void setDecoderListener(DecoderListener decoderListener) {

    }

    public void setStateChangeListener(StateChangeListener stateChangeListener) {

    }

    @Override
    public void stop() {
        releaseCamera();
        started = false;

        sensorUtils.unregister();
    }

    private CameraParams previewConfig;
    private RenderScript renderScript;
    private ScriptIntrinsicYuvToRGB yuvScript;
    private Allocation inputAllocation, outputAllocation;
    private Bitmap bitmap;
    private boolean started;
    private SurfaceTexture surfaceTexture;
    private Context context;
    private Camera camera;
    /**
     * 事件回调前 start
     */
    @Override
    public void start(CameraParams previewConfig) throws Exception {
        // A call while already started only stops the camera and returns.
        this.previewConfig = previewConfig;
        if (started) {
            stop();
            return;
        }
        openCamera();
        started = true;

        sensorUtils.register();
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Only right and bottom are updated when drawing; left and top stay 0, so each rectangle's
     * right and bottom equal its width and height.
     */
    private Rect src = new Rect(0, 0, 0, 0), dst = new Rect(0, 0, 0, 0); // left + width

    @Override
    public void onDraw(Canvas canvas) {
        if (bitmap != null) {
            src.right = bitmap.getWidth();
            src.bottom = bitmap.getHeight();
            dst.right = getWidth();
            dst.bottom = getHeight();
            canvas.drawBitmap(bitmap, src, dst, paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        inputAllocation.copyFrom(data);
        yuvScript.forEach(outputAllocation);
        outputAllocation.copyTo(bitmap);

        this.post(new Runnable() {
            @Override
            public void run() {
                Log.d("######", System.nanoTime() + ", " + (bitmap == null));
                ImageViewRender.this.invalidate();
            }
        });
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
