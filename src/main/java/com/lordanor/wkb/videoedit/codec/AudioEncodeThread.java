/*
 * Encodes the audio track on its own thread. setUp builds an AudioEncoder from the input track's
 * sample rate and channel count and opens the first queued source. Each processStep advances the
 * current source, may switch to the next source, lets the encoder process, and reports the
 * encoder's last timestamp as progress. onFinish reports 10 toward the shared done mask.
 */
package com.lordanor.wkb.videoedit.codec;

import android.media.MediaFormat;

import com.lordanor.wkb.videoedit.codec.source.SampleSource;
import com.lordanor.wkb.videoedit.encode.AudioCodecConfig;
import com.lordanor.wkb.videoedit.encode.AudioEncoder;
import com.lordanor.wkb.videoedit.error.CodecException;
import com.lordanor.wkb.videoedit.error.EncodeException;
import com.lordanor.wkb.videoedit.codec.media.TimeRange;

import java.util.Queue;

public class AudioEncodeThread extends CodecThread {

    public AudioEncodeThread(Queue<SampleSource> sources, Muxer muxer, TimeRange timeRange) {
        super(sources, muxer, timeRange);
    }

    /**
     * Calls prepare() on the outgoing source, then polls the next one and seeks it to startTime.
     * If the queue is empty, it only clears running, which ends the loop in CodecThread.run.
     */
    private void feedSample(long startTime) throws CodecException {
        if (currentSource != null) {
            currentSource.prepare();
        }

        if (sources.isEmpty()) {
            running = false;
            return;
        }

        currentSource = sources.poll();
        // Audio has no output surface, so null goes where the video thread passes the renderer's
        // surface.
        this.currentSource.seek(null, startTime);
        this.currentSource.execute();
        encoder.setOutputQueue(currentSource);
    }

    @Override
    protected void processStep() throws EncodeException {
        currentSource.advance();
        if (currentSource.hasSample()) {
            try {
                feedSample(currentSource.getSampleTimeUs());
            } catch (CodecException e) {
                e.printStackTrace();
                throw new EncodeException(e.getMessage());
            }
        }
        encoder.process();

        if (progressListener != null) {
            // The value is in microseconds, and VideoEditor divides it by the total duration. For
            // example, 5,000,000 of 20,000,000 gives 0.25.
            progressListener.onProgress(encoder.getLastTimeUs(), 0);
        }
    }

    @Override
    protected void onFinish() {
        progressListener.onStepDone(10);
        encoder.release();
    }

    @Override
    protected void setUp() throws CodecException {
        int sampleRate = this.format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        int channelCount = this.format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        AudioCodecConfig config = new AudioCodecConfig(sampleRate, channelCount);
        encoder = new AudioEncoder(muxer, config.toMediaFormat(), bufferPool);
        encoder.start();
        feedSample(0);
    }
}
