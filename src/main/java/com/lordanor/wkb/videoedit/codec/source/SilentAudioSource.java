/*
 * Produces zero-filled PCM buffers on the output timeline until the span's length is covered, with
 * no file or decoder behind it. Each advance adds one frame only when none is pending, and process
 * and prepare have nothing to hand back or free.
 */
package com.lordanor.wkb.videoedit.codec.source;

import com.lordanor.wkb.videoedit.codec.segment.FrameBuffer;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Silence lasting endUs - startUs, as 16-bit PCM at 44.1 kHz stereo (the format of the app's
 * recordings), in frames of 1024 samples.
 */
public class SilentAudioSource extends SampleSource {

    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 2;
    private static final int SAMPLES_PER_FRAME = 1024;

    private long producedUs;

    public SilentAudioSource(String path, long startUs, long endUs) {
        super(path, startUs, endUs);
    }

    @Override
    public void execute() {
        producedUs = 0;
        setState(StageState.SETUPED);
    }

    @Override
    public void advance() throws com.lordanor.wkb.videoedit.error.EncodeException {
        synchronized (this) {
            if (!isReady() && pending.isEmpty()) {
                if (producedUs >= endUs - startUs) {
                    setState(StageState.ALL_DATA_READY);
                } else {
                    FrameBuffer frame = new FrameBuffer();
                    // 1024 samples × 2 channels × 2 bytes gives 4096 bytes. ByteBuffer.allocate
                    // fills them with zeros, which is silence for 16-bit PCM.
                    frame.size = SAMPLES_PER_FRAME * CHANNELS * 2;
                    frame.buffer = ByteBuffer.allocate(frame.size);
                    frame.timeUs = offsetUs + producedUs;
                    // 1024 × 1000000 / 44100 is 23219 µs after integer division, so a 1 s span
                    // takes 44 frames and ends at 1021636, past the span by part of a frame.
                    producedUs += SAMPLES_PER_FRAME * 1000000L / SAMPLE_RATE;
                    sampleTimeUs = offsetUs + producedUs;
                    pending.add(frame);
                }
            }
        }
        flush();
    }

    @Override
    protected void process(List<FrameBuffer> data) {
    }

    @Override
    public void prepare() {
    }
}
