/*
 * Base for the audio and video encoders. It holds the MediaCodec, its format, the shared muxer,
 * and the TimeRange that both subclasses use to keep their written timestamps close together.
 * Subclasses create the codec in start, feed and drain it in process, and stop it in release.
 */
package com.lordanor.wkb.videoedit.encode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.lordanor.wkb.videoedit.codec.Muxer;
import com.lordanor.wkb.videoedit.codec.media.TimeRange;
import com.lordanor.wkb.videoedit.codec.segment.FrameBuffer;
import com.lordanor.wkb.videoedit.codec.stage.ObjectPool;
import com.lordanor.wkb.videoedit.error.CodecException;
import com.lordanor.wkb.videoedit.error.EncodeException;

public abstract class Encoder {
    protected MediaCodec codec;
    protected MediaFormat format;
    protected TimeRange clock;

    protected Muxer config;
    protected MediaCodec.BufferInfo bufferInfo;
    /**
     * Stays null unless a subclass creates an input surface in start.
     */
    protected Surface surface;
    /**
     * Timestamp of the last sample written to the muxer; each subclass compares it with the other
     * stream's time kept in clock.
     */
    protected long lastTimeUs;

    /**
     * Source of raw input frames; the audio encoder needs it set before process.
     */
    protected ObjectPool<FrameBuffer> outputQueue;

    public Encoder(Muxer config, MediaFormat format, TimeRange clock) {
        this.config = config;
        this.format = format;
        this.bufferInfo = new MediaCodec.BufferInfo();
        this.clock = clock;
    }

    public Surface getSurface() {
        return surface;
    }

    public void setOutputQueue(ObjectPool<FrameBuffer> outputQueue) {
        this.outputQueue = outputQueue;
    }

    public long getLastTimeUs() {
        return lastTimeUs;
    }

    public abstract void process() throws EncodeException;

    public abstract void release();

    public abstract void start() throws CodecException;
}
