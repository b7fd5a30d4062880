/*
 * Encodes raw audio frames taken from a pool into compressed samples and hands them to the muxer.
 * process takes one frame and keeps trying to queue it, draining finished output between attempts
 * so a full codec input can free up. It then drains again and returns the frame to the pool.
 * Pacing is shared with the video encoder through the TimeRange: audio publishes its latest output
 * time in clock.start and waits on clock.end. start must run before process, and release comes
 * last.
 */
package com.lordanor.wkb.videoedit.encode;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.lordanor.wkb.videoedit.codec.Muxer;
import com.lordanor.wkb.videoedit.codec.media.MediaUtils;
import com.lordanor.wkb.videoedit.codec.media.TimeRange;
import com.lordanor.wkb.videoedit.codec.segment.FrameBuffer;
import com.lordanor.wkb.videoedit.error.CodecException;
import com.lordanor.wkb.videoedit.error.EncodeException;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioEncoder extends Encoder {

    public AudioEncoder(Muxer config, MediaFormat format, TimeRange range) {
        super(config, format, range);
    }

    @Override
    public void start() throws CodecException {
        String mimeType = format.getString(MediaFormat.KEY_MIME);
        try {
            codec = MediaCodec.createEncoderByType(mimeType);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
        } catch (IOException e) {
            e.printStackTrace();
            throw new CodecException(e.getMessage());
        }
    }

    @Override
    public void process() throws EncodeException {
        // A null acquire means no frame is ready, so nothing is encoded on this call.
        FrameBuffer frame = outputQueue.acquire();
        if (frame == null) {
            return;
        }
        // Each failed attempt drains output first, freeing codec buffers so a later dequeue can
        // succeed.
        while (!queueInput(frame)) {
            drainOutput();
        }
        drainOutput();
        outputQueue.release(frame);
    }

    // Waits while the audio written so far runs more than 75 ms ahead of the video.
    private void throttle() {
        // A clock.end of -1 means video has ended or been released, and it lifts the wait.
        // Example: lastTimeUs 200000 and clock.end 100000 give 100000 > 75000, so it sleeps in 2
        // ms steps until video catches up.
        while (clock.end != -1 && lastTimeUs - clock.end > 75000L) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // Waits at most 5 ms for an input buffer and returns whether the frame was queued.
    protected boolean queueInput(FrameBuffer frame) {
        int index = codec.dequeueInputBuffer(5 * 1000);
        if (index >= 0) {
            ByteBuffer input = codec.getInputBuffer(index);
            // Clearing resets the position to zero so put copies the frame from the start; the
            // frame's own offset and size are passed to the codec unchanged.
            input.clear();
            input.put(frame.buffer);
            codec.queueInputBuffer(index, frame.offset, frame.size, frame.timeUs, frame.flags);
            return true;
        }
        return false;
    }

    /**
     * False until the first sample is written, so the first output is never dropped by the spacing
     * check.
     */
    private boolean sampleWritten;

    protected void drainOutput() throws EncodeException {
        while (true) {
            int outputIndex = codec.dequeueOutputBuffer(bufferInfo, 5 * 1000);
            if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return;
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                return;
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format change registers the audio track with the muxer; returning here
                // leaves further draining to the next call.
                config.addAudioTrack(codec.getOutputFormat());
                return;
            } else if (outputIndex < 0) {
                return;
            } else {
                if (bufferInfo.flags != MediaCodec.BUFFER_FLAG_CODEC_CONFIG
                        && bufferInfo.size != 0) {
                    ByteBuffer output = codec.getOutputBuffer(outputIndex);
                    output.position(bufferInfo.offset);
                    output.limit(bufferInfo.offset + bufferInfo.size);
                    // Publishing this time lets the video throttle measure how far video runs
                    // ahead of audio.
                    clock.start = bufferInfo.presentationTimeUs;
                    throttle();
                    // Samples too close to the last written one are dropped
                    if (!sampleWritten || bufferInfo.presentationTimeUs > lastTimeUs + 7739L) {
                        // With lastTimeUs at 100000, a sample must be later than 107739 to be
                        // written; earlier ones are discarded, but their buffer is still released
                        // below.
                        config.writeAudioSample(output, bufferInfo);
                        lastTimeUs = bufferInfo.presentationTimeUs;
                        sampleWritten = true;
                    } else {
                        output.clear();
                    }
                }
                codec.releaseOutputBuffer(outputIndex, false);
                // Setting clock.start to -1 on end of stream stops the video side from waiting on
                // audio.
                if (MediaUtils.isEndOfStream(bufferInfo.flags)) {
                    clock.start = -1;
                    return;
                }
            }
        }
    }

    @Override
    public void release() {
        clock.start = -1;
        codec.stop();
        codec.release();
    }
}
