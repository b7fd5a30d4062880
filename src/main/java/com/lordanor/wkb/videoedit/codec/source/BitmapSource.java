/*
 * Turns a still bitmap into a timed run of video frames for the edit pipeline. execute builds an
 * EGL context and a window surface over the Surface passed to seek. advance queues one empty
 * FrameBuffer per 100 ms step, stamped with its output time, and process draws the bitmap for each
 * frame that comes back, using that time. prepare frees the filter, the window and the EGL core in
 * the reverse order of their creation.
 */
package com.lordanor.wkb.videoedit.codec.source;

import android.graphics.Bitmap;

import com.lordanor.wkb.videoedit.codec.segment.FrameBuffer;
import com.lordanor.wkb.videoedit.error.EncodeException;

import java.util.List;

import wkb.core2.opengllive.eglcore.filter.WaterFilter;
import wkb.core2.opengllive.eglcore.gles.EglCore;
import wkb.core2.opengllive.eglcore.gles.WindowSurface;

/**
 * A still image shown for endUs - startUs: it is drawn onto the surface given to seek ten times a
 * second, each time with its output time.
 */
public class BitmapSource extends SampleSource {

    /**
     * Each frame covers 100 ms, so a 2 s span gives 20 frames, timed offsetUs, offsetUs + 100000,
     * and so on up to offsetUs + 1900000.
     */
    private static final long FRAME_US = 100000;

    private Bitmap bitmap;
    private EglCore eglCore;
    private WindowSurface window;
    private WaterFilter filter;
    private long producedUs;

    public BitmapSource(String path, long startUs, long endUs) {
        super(path, startUs, endUs);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void execute() {
        eglCore = new EglCore();
        // The surface comes from seek, so seek must be called before execute.
        window = new WindowSurface(eglCore, surface, false);
        // Makes the new context current on this thread so the filter is created with it bound.
        window.makeCurrent();
        filter = new WaterFilter(window.getWidth(), window.getHeight());
        producedUs = 0;
        setState(StageState.SETUPED);
    }

    @Override
    public void advance() throws EncodeException {
        synchronized (this) {
            // A frame is only queued when pending is empty and outstanding is zero, which keeps at
            // most one frame in pending at a time.
            if (!isReady() && pending.isEmpty() && outstanding == 0) {
                if (producedUs >= endUs - startUs) {
                    setState(StageState.ALL_DATA_READY);
                } else {
                    FrameBuffer frame = new FrameBuffer();
                    frame.timeUs = offsetUs + producedUs;
                    // sampleTimeUs marks where this frame ends, which is the next source's start.
                    sampleTimeUs = frame.timeUs + FRAME_US;
                    producedUs += FRAME_US;
                    pending.add(frame);
                }
            }
        }
        flush();
    }

    /**
     * Draws the image for each released frame.
     */
    @Override
    protected void process(List<FrameBuffer> data) {
        for (FrameBuffer frame : data) {
            window.makeCurrent();
            android.opengl.GLES20.glClearColor(0, 0, 0, 1);
            android.opengl.GLES20.glClear(android.opengl.GLES20.GL_COLOR_BUFFER_BIT);
            filter.drawFrame(bitmap, null);
            // setPresentationTime takes nanoseconds, hence the factor 1000 on the microsecond
            // time.
            window.setPresentationTime(frame.timeUs * 1000);
            window.swapBuffers();
        }
    }

    @Override
    public void prepare() {
        if (filter != null) {
            // The window is made current first so the filter's GL resources are released in its
            // context.
            window.makeCurrent();
            filter.release();
            filter = null;
        }
        if (window != null) {
            window.release();
            window = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }
}
