/*
 * Draws frames from an external OES texture onto the encoder's input surface through EGL. execute
 * builds the EGL context, the texture, the SurfaceTexture and the Surface handed to sources, and
 * prepare tears them down. frameState links the SurfaceTexture callback with flush:
 * onFrameAvailable sets 3, flush then draws, and drawFrame sets it back to 1. Overlays are drawn
 * in the order they were added, so later ones go on top.
 */
package com.lordanor.wkb.videoedit.codec;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.Surface;

import com.lordanor.wkb.videoedit.error.EncodeException;
import com.lordanor.wkb.videoedit.codec.stage.BufferedStage;
import com.lordanor.wkb.videoedit.codec.stage.ObjectPool;
import com.lordanor.wkb.videoedit.codec.media.TextureRenderer;
import com.lordanor.wkb.videoedit.codec.segment.FrameBuffer;

import java.util.ArrayList;

import wkb.core2.opengllive.eglcore.gles.EglCore;
import wkb.core2.opengllive.eglcore.gles.OpenGlUtils;
import wkb.core2.opengllive.eglcore.gles.WindowSurface;
import java.util.List;

public class SurfaceRenderer extends BufferedStage<Object> implements SurfaceTexture.OnFrameAvailableListener {
    private final int width;
    private final int height;
    /**
     * Overwritten by getTransformMatrix on each drawn frame, before the overlays use it.
     */
    private float[] texMatrix = new float[]{
            0, 1f, 0, 1f,
            0, 0, 0, 1,
            1f, 0, 0, 1,
            1f, 1f, 0, 1
    };

    private EglCore eglCore;
    private Surface surface;
    private WindowSurface eglSurface;
    private SurfaceTexture surfaceTexture;
    private int textureId;

    private List<TextureRenderer> overlays;
    private Surface inputSurface;
    private ObjectPool<FrameBuffer> frameSource;

    private boolean released = false;
    /**
     * 1 after a draw or at start, 2 once flush finds that the frame source had a buffer, 3 after
     * the SurfaceTexture reports a new frame. It is written under stateLock because
     * onFrameAvailable can be called on another thread.
     */
    private volatile int frameState = 1;
    private final Object stateLock = new Object();

    public SurfaceRenderer(Surface output, int width, int height) {
        this.inputSurface = output;
        this.width = width;
        this.height = height;
    }

    private void drawFrame() {
        if (released) {
            return;
        }
        synchronized (stateLock) {
            frameState = 1;
        }
        eglSurface.makeCurrent();
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(texMatrix);

        long timestamp = surfaceTexture.getTimestamp();
        // The SurfaceTexture timestamp is carried into the encoded frame, so the output keeps the
        // source's timing.
        eglSurface.setPresentationTime(timestamp);

        for (TextureRenderer overlay : overlays) {
            overlay.draw(texMatrix);
        }

        eglSurface.swapBuffers();
        GLES20.glFinish();
    }

    public void setFrameSource(ObjectPool<FrameBuffer> frameSource) {
        this.frameSource = frameSource;
    }

    public void addOverlay(TextureRenderer overlay) {
        overlays.add(overlay);
    }

    @Override
    protected void process(List<Object> elements) {
        released = false;
    }

    @Override
    public void prepare() {
        // release resources
        for (TextureRenderer overlay : overlays) {
            overlay.release();
        }

        surface.release();
        surfaceTexture.release();
        // The texture is deleted before the EGL surface and core are released, which is the
        // reverse of the order in which execute built them.
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        eglSurface.release();
        eglCore.release();
    }

    // set up
    @Override
    public void execute() {
        eglCore = new EglCore();
        eglSurface = new WindowSurface(eglCore, inputSurface, true);
        // The context must be current here so that the OES texture is created in it.
        eglSurface.makeCurrent();
        textureId = OpenGlUtils.getExternalOESTextureID();
        surfaceTexture = new SurfaceTexture(textureId);
        surfaceTexture.setDefaultBufferSize(width, height);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
        // The overlay list is created only here, so calling addOverlay before execute would hit a
        // null list.
        overlays = new ArrayList<>();
    }

    @Override
    public void flush() throws EncodeException {
        super.flush();
        if (frameState == 1) {
            FrameBuffer buffer = frameSource.acquire();
            if (buffer != null) {
                frameSource.release(buffer);
                synchronized (stateLock) {
                    // Rechecked under the lock so that a frame reported between the outer check
                    // and here is not changed from 3 to 2.
                    if (frameState == 1) {
                        frameState = 2;
                    }
                }
            }
        } else if (frameState == 3) {
            drawFrame();
        }
    }

    public Surface getSurface() {
        return surface;
    }

    public int getTextureId() {
        return textureId;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (stateLock) {
            frameState = 3;
        }
    }
}
