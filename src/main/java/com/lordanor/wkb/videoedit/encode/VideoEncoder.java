/*
 * Encodes video drawn onto the codec's input surface and writes the compressed samples to the
 * muxer. getSurface returns null until start has run, because the surface is created there.
 * process only drains output. It publishes each written sample's time in clock.end for the audio
 * encoder, and it waits while video runs more than 75 ms ahead of clock.start.
 */
package com.lordanor.wkb.videoedit.encode;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.lordanor.wkb.videoedit.codec.Muxer;
import com.lordanor.wkb.videoedit.codec.media.MediaUtils;
import com.lordanor.wkb.videoedit.codec.media.TimeRange;
import com.lordanor.wkb.videoedit.error.CodecException;
import com.lordanor.wkb.videoedit.error.EncodeException;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoEncoder extends Encoder {
    public VideoEncoder(Muxer config, MediaFormat format, TimeRange clock) {
        super(config, format, clock);
    }

    @Override
    public void start() throws CodecException {
        String mimeType = format.getString(MediaFormat.KEY_MIME);
        try {
            codec = MediaCodec.createEncoderByType(mimeType);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec requires createInputSurface to be called after configure and before
            // start.
            surface = codec.createInputSurface();
            codec.start();
        } catch (IOException e) {
            throw new CodecException(e.getMessage());
        }
    }

    @Override
    public void process() throws EncodeException {
        while (true) {
            // Drains until nothing arrives within 5 ms, the format changes, or end of stream is
            // seen; each of these returns.
            int outputIndex = codec.dequeueOutputBuffer(bufferInfo, 5 * 1000);
            if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return;
            } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format change registers the video track with the muxer before any video
                // sample is written.
                config.addVideoTrack(codec.getOutputFormat());
                return;
            } else if (outputIndex < 0) {
                return;
            } else {
                if (bufferInfo.flags != MediaCodec.BUFFER_FLAG_CODEC_CONFIG
                        && bufferInfo.size != 0) {
                    ByteBuffer output = codec.getOutputBuffer(outputIndex);
                    // Set before throttling so the audio side sees this time even while video is
                    // waiting.
                    clock.end = bufferInfo.presentationTimeUs;
                    throttle();
                    config.writeVideoSample(output, bufferInfo);
                    lastTimeUs = bufferInfo.presentationTimeUs;
                }
                codec.releaseOutputBuffer(outputIndex, false);

                if (MediaUtils.isEndOfStream(bufferInfo.flags)) {
                    // -1 tells the audio throttle to stop waiting on video.
                    clock.end = -1;
                    return;
                }
            }
        }
    }

    // Waits while the video written so far runs more than 75 ms ahead of the audio.
    private void throttle() {
        // Example: lastTimeUs 300000 and clock.start 200000 give 100000 > 75000, so it sleeps; a
        // clock.start of -1 ends the wait.
        while (clock.start != -1 && lastTimeUs - clock.start > 75000L) {
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void release() {
        clock.end = -1;
        codec.stop();
        codec.release();
    }
}
