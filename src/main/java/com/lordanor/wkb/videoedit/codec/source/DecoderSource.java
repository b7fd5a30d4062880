/*
 * Reads one track of a file with MediaExtractor and decodes it with MediaCodec, mapping the span
 * startUs..endUs onto the output timeline at offsetUs. execute opens the file, selects the track
 * MediaUtils.findTrackIndex returns for the prefix, configures the decoder with the surface from
 * seek and seeks to the sync sample at or before startUs. Each advance feeds at most one sample
 * and takes at most one decoded buffer, which becomes a pending FrameBuffer. process hands
 * released buffers back to the codec, and prepare stops and frees the codec and extractor.
 */
package com.lordanor.wkb.videoedit.codec.source;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.lordanor.wkb.videoedit.codec.media.MediaUtils;
import com.lordanor.wkb.videoedit.codec.segment.FrameBuffer;
import com.lordanor.wkb.videoedit.error.CodecException;
import com.lordanor.wkb.videoedit.error.EncodeException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Decodes the first track of a type from a file with MediaCodec. Decoded frames before startUs are
 * dropped and decoding ends after endUs.
 */
abstract class DecoderSource extends SampleSource {

    private final String mimePrefix;
    private MediaExtractor extractor;
    private MediaCodec decoder;
    private boolean inputDone;
    /**
     * lastTimeUs is -1 until the first frame is kept, and frameUs stays 0 until a second frame
     * gives a gap to measure.
     */
    private long lastTimeUs = -1, frameUs;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    DecoderSource(String path, long startUs, long endUs, String mimePrefix) {
        super(path, startUs, endUs);
        this.mimePrefix = mimePrefix;
    }

    @Override
    public void execute() throws CodecException {
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            int track = MediaUtils.findTrackIndex(extractor, mimePrefix);
            extractor.selectTrack(track);
            MediaFormat format = extractor.getTrackFormat(track);
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            // With a surface, decoded video is rendered there when a buffer is released. Audio
            // passes a null surface, so its output stays in ByteBuffers.
            decoder.configure(format, surface, null, 0);
            decoder.start();
        } catch (IOException e) {
            throw new CodecException(e.getMessage());
        }
        // Seeking to the previous sync sample lets the decoder start from a key frame. The frames
        // it yields before startUs are dropped further down.
        if (startUs > 0) {
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }
        setState(StageState.SETUPED);
    }

    @Override
    public void advance() throws EncodeException {
        if (!inputDone) {
            // A timeout of 0 keeps advance from blocking when no input buffer is free.
            int in = decoder.dequeueInputBuffer(0);
            if (in >= 0) {
                ByteBuffer buffer = decoder.getInputBuffer(in);
                int size = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                // End of stream is queued once the file runs out or the next sample lies past
                // endUs, so no sample beyond the span reaches the decoder.
                if (size < 0 || time > endUs) {
                    decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputDone = true;
                } else {
                    decoder.queueInputBuffer(in, 0, size, time, 0);
                    extractor.advance();
                }
            }
        }
        if (!isReady()) {
            int out = decoder.dequeueOutputBuffer(info, 0);
            if (out >= 0) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    decoder.releaseOutputBuffer(out, false);
                    setState(StageState.ALL_DATA_READY);
                } else if (info.presentationTimeUs < startUs || info.presentationTimeUs > endUs) {
                    decoder.releaseOutputBuffer(out, false);
                } else {
                    FrameBuffer frame = new FrameBuffer();
                    // trackIndex holds the codec's output buffer index, which process needs in
                    // order to release the buffer.
                    frame.trackIndex = out;
                    // Example: with offsetUs 5000000 and startUs 2000000, a frame at 2500000 in
                    // the file lands at 5500000 on the output.
                    frame.timeUs = offsetUs + info.presentationTimeUs - startUs;
                    frame.flags = 0;
                    frame.offset = 0;
                    frame.size = info.size;
                    ByteBuffer data = decoder.getOutputBuffer(out);
                    if (data != null) {
                        data.position(info.offset);
                        data.limit(info.offset + info.size);
                    }
                    frame.buffer = data;
                    // A frame lasts as long as the gap to the frame before it.
                    if (lastTimeUs >= 0) frameUs = frame.timeUs - lastTimeUs;
                    lastTimeUs = frame.timeUs;
                    // Example: frames at 5000000 and 5033333 give frameUs 33333 and sampleTimeUs
                    // 5066666.
                    sampleTimeUs = frame.timeUs + frameUs;
                    synchronized (this) {
                        pending.add(frame);
                    }
                }
            }
        }
        flush();
    }

    /**
     * Gives released frames back to the decoder; video frames are drawn to the surface then, with
     * their output time.
     */
    @Override
    protected void process(List<FrameBuffer> data) {
        for (FrameBuffer frame : data) {
            if (surface != null) {
                // Releasing with a timestamp renders the frame to the surface at that time, which
                // MediaCodec takes in nanoseconds, hence the factor 1000.
                decoder.releaseOutputBuffer(frame.trackIndex, frame.timeUs * 1000);
            } else {
                decoder.releaseOutputBuffer(frame.trackIndex, false);
            }
        }
    }

    @Override
    public void prepare() {
        if (decoder != null) {
            decoder.stop();
            decoder.release();
            decoder = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
