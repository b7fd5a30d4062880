/*
 * Encodes the video track on its own thread. setUp builds a VideoEncoder from the input track's
 * width, height and frame rate, plus a SurfaceRenderer that draws onto the encoder's input
 * surface. Each processStep advances the current source, may switch to the next source, lets the
 * renderer draw any new frame, then lets the encoder process. Unlike the audio thread, it reports
 * no progress; onFinish reports 1 toward the shared done mask.
 */
package com.lordanor.wkb.videoedit.codec;

import android.media.MediaFormat;

import java.io.IOException;
import java.util.Queue;

import com.lordanor.wkb.videoedit.codec.source.SampleSource;
import com.lordanor.wkb.videoedit.encode.VideoCodecConfig;
import com.lordanor.wkb.videoedit.encode.VideoEncoder;
import com.lordanor.wkb.videoedit.error.CodecException;
import com.lordanor.wkb.videoedit.error.EncodeException;
import com.lordanor.wkb.videoedit.codec.media.TextureRenderer;
import com.lordanor.wkb.videoedit.codec.media.TimeRange;

public class VideoEncodeThread extends CodecThread {

    public VideoEncodeThread(Queue<SampleSource> sources, Muxer muxer, TimeRange bufferPool) {
        super(sources, muxer, bufferPool);
    }

    private void feedSample(long startTime) throws CodecException {
        if (currentSource != null) {
            currentSource.prepare();
        }
        if (sources.isEmpty()) {
            running = false;
            return;
        }
        currentSource = sources.poll();
        // The renderer's Surface is handed to the new source, which is also set as the renderer's
        // frame source below.
        this.currentSource.seek(renderer.getSurface(), startTime);
        this.currentSource.execute();
        renderer.setFrameSource(currentSource);
    }

    @Override
    protected void processStep() throws EncodeException {
        currentSource.advance();
        if (currentSource.hasSample()) {
            try {
                feedSample(currentSource.getSampleTimeUs());
            } catch (CodecException e) {
                throw new EncodeException(e.getMessage());
            }
        }
        // flush draws only after onFrameAvailable has marked a new frame; otherwise nothing
        // reaches the encoder's surface in this step.
        renderer.flush();
        encoder.process();
    }

    @Override
    protected void onFinish() {
        progressListener.onStepDone(1);
        encoder.release();
        // Releases the renderer's GL objects and EGL context after the encoder has been released.
        renderer.prepare();
    }

    @Override
    protected void setUp() throws CodecException {
        try {
            int width = this.format.getInteger(MediaFormat.KEY_WIDTH);
            int height = this.format.getInteger(MediaFormat.KEY_HEIGHT);
            int frameRate = this.format.getInteger(MediaFormat.KEY_FRAME_RATE);
            VideoCodecConfig config = new VideoCodecConfig(width, height, frameRate);
            encoder = new VideoEncoder(muxer, config.toMediaFormat(), bufferPool);
            encoder.start();
            // The renderer wraps the encoder's surface, so the encoder has to be created and
            // started first.
            renderer = new SurfaceRenderer(encoder.getSurface(), width, height);
            // execute must run before addOverlay, because execute creates the overlay list.
            renderer.execute();
            // video
            TextureRenderer videoRender = new TextureRenderer(1);
            videoRender.init(width, height, 0, 0, 1, 1);
            videoRender.setTextureId(renderer.getTextureId());
            // The video layer is added first, so the image overlay added below is drawn over it.
            renderer.addOverlay(videoRender);
            // image overlay
            if (outputSink != null) {
                TextureRenderer outSink = new TextureRenderer(2);
                outSink.init(width, height, outputSink.x, outputSink.y, outputSink.width, outputSink.height);
                outSink.setBitmap(outputSink.bitmap);
                renderer.addOverlay(outSink);
            }
            feedSample(0);
        } catch (IOException e) {
            // Wrapping the IOException lets the catch in run report the failure as onStepDone(-1).
            throw new CodecException(e.getMessage());
        }
    }

}
