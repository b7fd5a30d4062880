package com.lordanor.wkb.videoedit.codec;

import android.media.MediaFormat;
import android.os.SystemClock;

import com.lordanor.wkb.videoedit.codec.source.SampleSource;
import com.lordanor.wkb.videoedit.encode.Encoder;
import com.lordanor.wkb.videoedit.error.CodecException;
import com.lordanor.wkb.videoedit.error.EncodeException;
import com.lordanor.wkb.videoedit.codec.media.OutputSink;
import com.lordanor.wkb.videoedit.codec.media.TimeRange;

import java.util.Queue;

/**
 * Runs setUp once, then calls processStep until running is cleared, then calls onFinish.
 * Subclasses clear running when their source queue runs out. If any of them throws, the listener
 * gets onStepDone(-1) instead.
 */
public abstract class CodecThread extends Thread {

    protected volatile boolean running;
    protected SurfaceRenderer renderer;
    protected MediaFormat format;
    protected OutputSink outputSink;
    protected Encoder encoder;
    protected Muxer muxer;
    protected ProgressListener progressListener;
    protected Queue<SampleSource> sources;
    protected SampleSource currentSource;
    /**
     * VideoEditor passes the same instance to the audio and video threads.
     */
    protected TimeRange bufferPool;

    public CodecThread(Queue<SampleSource> sources, Muxer muxer, TimeRange bufferPool) {
        this.muxer = muxer;
        this.sources = sources;
        this.bufferPool = bufferPool;
    }

    @Override
    public void run() {
        try {
            setUp();
            // Set only after setUp returns. If setUp throws, both the loop and onFinish are
            // skipped and the failure is reported below.
            running = true;
            while (running) {
                long start = SystemClock.elapsedRealtime();
                processStep();
                long cost = SystemClock.elapsedRealtime() - start;
                // Each step takes at least about 1 ms. A step that measured 0 ms sleeps 1 ms.
                if (cost < 1) {
                    try {
                        Thread.sleep(1 - cost);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Catching InterruptedException clears the flag, so it is set again here.
                        // The loop keeps running.
                        Thread.currentThread().interrupt();
                    }
                }
            }
            onFinish();
        } catch (Exception e) {
            e.printStackTrace();
            progressListener.onStepDone(-1);
        }
    }

    protected abstract void setUp() throws CodecException;

    protected abstract void processStep() throws EncodeException;

    protected abstract void onFinish();


    public void setFormat(MediaFormat format) {
        this.format = format;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setOutputSink(OutputSink outputSink) {
        this.outputSink = outputSink;
    }


}
