/*
 * Coordinates three threads to record a view. start, on the caller's thread, prepares the writer
 * and starts the audio encoder. When the writer reports its audio track, startVideo builds the
 * encoder and a video thread. That thread posts drawView to the UI thread, renders through
 * SurfaceManager and drains the encoder into the same writer. frameSurface is shared between the
 * UI and video threads under drawView's lock. start must come before addChannel, removeChannel or
 * setPaused, and stop joins the video thread before freeing the codec and closing the writer.
 */
package app.core.capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.view.Surface;
import android.view.View;

import app.stream2.CircularByteBuffer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import wkb.core2.export.Watermark;
import wkb.core2.recorderutil2.AudioEncodeConfig;
import wkb.core2.recorderutil2.AudioEncoder;
import wkb.core2.recorderutil2.AudioEncoderDelegate;
import wkb.core2.recorderutil2.MovieWriter;
import wkb.core2.recorderutil2.RecorderException;
import wkb.core2.recorderutil2.RecoverableMovieWriter;
import wkb.core2.recorderutil2.SurfaceManager;
import wkb.core2.recorderutil2.TimerService;
import wkb.core2.recorderutil2.VideoEncoderDelegate;

/**
 * Records one view into an mp4. The view is drawn on its UI thread FRAME_RATE times a second into
 * the video encoder's input, with the watermark over its top-right corner; the microphone, mixed
 * with the added channels, is the audio track. Video starts once the audio track is ready, and both
 * take their timestamps from one TimerService, so a pause leaves no gap in the file.
 */
public class ProjectManager implements VideoEncoderDelegate, AudioEncoderDelegate {
    /**
     * The loop sleeps 1000 / 15 = 66 ms after each frame, so frames come at most about 15 a
     * second.
     */
    private static final int FRAME_RATE = 15;

    /**
     * Atomic because the UI, audio and video threads all read these flags.
     */
    private final AtomicBoolean recording = new AtomicBoolean(false);
    private final AtomicBoolean paused = new AtomicBoolean(false);
    private MovieWriter writer;
    private TimerService timer;
    private AudioEncoder audioEncoder;
    private MediaCodec videoCodec;
    private Thread videoThread;
    private View view;
    private Watermark watermark;
    private Surface frameSurface;

    private final Runnable drawView = new Runnable() {
        @Override
        public void run() {
            // this is the Runnable itself, the same object encodeVideo locks, so the surface
            // cannot be set or cleared while a draw is in progress.
            synchronized (this) {
                if (frameSurface != null) {
                    Canvas canvas = frameSurface.lockCanvas(null);
                    view.draw(canvas);
                    frameSurface.unlockCanvasAndPost(canvas);
                }
            }
        }
    };

    public void start(View view, String path, Bitmap waterMark) {
        // A second start while recording is ignored, so its arguments are dropped.
        if (recording.get()) {
            return;
        }
        this.view = view;
        watermark = null;
        if (waterMark != null) {
            // x, y, width and height as fractions of the frame, as SurfaceManager draws them.
            float w = waterMark.getWidth() / (float) view.getWidth();
            watermark = new Watermark();
            // A 200 px wide watermark on a 1000 px view gives w = 0.2 and x = 0.8, so it ends at
            // the right edge; a 100 px height on a 500 px view gives 0.2.
            watermark.addWatermark(waterMark, new RectF(1 - w, 0, w, waterMark.getHeight() / (float) view.getHeight()));
        }
        writer = new MovieWriter();
        writer.setAudioTrackReadyListener(new RecoverableMovieWriter.AudioTrackReadyListener() {
            @Override
            public void onReady() {
                startVideo();
            }
        });
        timer = new TimerService();
        audioEncoder = new AudioEncoder(new AudioEncodeConfig(), timer, MediaRecorder.AudioSource.MIC);
        audioEncoder.setAudioEncoderDelegate(this);
        try {
            writer.prepare(path);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Flags are set before the audio starts, so startVideo's recording check passes when the
        // audio track comes up.
        paused.set(false);
        recording.set(true);
        timer.start();
        audioEncoder.start();
    }

    private void startVideo() {
        if (!recording.get()) {
            return;
        }
        // Rounded down to a multiple of 16: 1080 gives 1072 and 1920 stays 1920.
        final int width = view.getWidth() / 16 * 16;
        final int height = view.getHeight() / 16 * 16;
        try {
            MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // Two bits per pixel per second, so 1072 by 1920 gives 4,116,480 bit/s.
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 2);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            videoCodec = MediaCodec.createEncoderByType("video/avc");
            videoCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // MediaCodec requires the input surface to be made after configure and before start.
        final Surface codecSurface = videoCodec.createInputSurface();
        videoCodec.start();
        videoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                encodeVideo(codecSurface, width, height);
            }
        });
        videoThread.start();
    }

    private void encodeVideo(Surface codecSurface, int width, int height) {
        // The GL context belongs to this thread; the view draws into its input surface.
        SurfaceManager surfaceManager = new SurfaceManager();
        surfaceManager.initialize(codecSurface);
        // The full view size is the input, and the rounded size is the output.
        surfaceManager.setDefaultBufferSize(view.getWidth(), view.getHeight());
        surfaceManager.setOutputSize(width, height);
        surfaceManager.setWatermark(watermark);
        surfaceManager.setStaticFrameRate(true);
        synchronized (drawView) {
            frameSurface = surfaceManager.getSurface();
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (recording.get()) {
            if (!paused.get()) {
                // view.post returns without waiting for the draw; a frame is only timestamped and
                // sent when drawImage returns true.
                view.post(drawView);
                if (surfaceManager.drawImage()) {
                    // The timestamp comes from the shared timer, so paused time is left out, just
                    // as it is for audio.
                    surfaceManager.setPresentationTime(timer.getTimeNs());
                    surfaceManager.swapBuffers();
                }
                drainVideo(info);
            }
            try {
                Thread.sleep(1000 / FRAME_RATE);
            } catch (InterruptedException e) {
                break;
            }
        }
        // Clearing the surface under the lock makes any drawView still queued do nothing after
        // release.
        synchronized (drawView) {
            frameSurface = null;
        }
        surfaceManager.release();
    }

    private void drainVideo(MediaCodec.BufferInfo info) {
        int index;
        // With a zero timeout this empties every ready buffer and returns. Negative codes other
        // than a format change are skipped.
        while ((index = videoCodec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                onVideoFormatChanged(videoCodec.getOutputFormat());
            } else if (index >= 0) {
                // The buffer array is fetched again for each index, so a change of buffer set is
                // picked up.
                ByteBuffer data = videoCodec.getOutputBuffers()[index];
                data.position(info.offset);
                data.limit(info.offset + info.size);
                onVideoBufferAvailable(data, info);
                videoCodec.releaseOutputBuffer(index, false);
            }
        }
    }

    public void stop() {
        if (!recording.get()) {
            return;
        }
        // Clearing the flag first ends the video loop, so the join below can return.
        recording.set(false);
        // The audio thread is the one that starts the video, so it ends first.
        audioEncoder.stop();
        try {
            if (videoThread != null) {
                videoThread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The codec is stopped only after the join, so the video thread no longer dequeues from
        // it; the writer closes after both tracks end.
        videoThread = null;
        if (videoCodec != null) {
            videoCodec.stop();
            videoCodec.release();
            videoCodec = null;
        }
        writer.stop();
        timer.stop();
    }

    public void setPaused(boolean pause) {
        if (!recording.get() || paused.get() == pause) {
            return;
        }
        paused.set(pause);
        // Audio stops before the timer freezes and restarts after it runs again, so audio only
        // runs while the timer runs.
        if (pause) {
            audioEncoder.pause();
            timer.pause();
        } else {
            timer.contine();
            audioEncoder.contine();
        }
    }

    public boolean isPaused() {
        return paused.get();
    }

    public boolean isRecording() {
        return recording.get();
    }

    /**
     * Milliseconds recorded, pauses left out.
     */
    public long getDuration() {
        // Nanoseconds divided by 1,000,000: 5,000,000,000 ns gives 5000 ms. Before the first start
        // it returns 0.
        return timer == null ? 0 : timer.getDuration() / 1000000;
    }

    public void addChannel(CircularByteBuffer channel) {
        // audioEncoder exists only after start, so calling this earlier throws
        // NullPointerException.
        audioEncoder.addAudioChannel(channel);
    }

    public void removeChannel(CircularByteBuffer channel) {
        audioEncoder.removeAudioChannel(channel);
    }

    @Override
    public void onAudioFormatChanged(MediaFormat format) {
        // These callbacks print writer errors and carry on, so a failed write does not stop the
        // recording.
        try {
            writer.addAudioTrack(format);
        } catch (RecorderException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAudioBufferAvailable(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        try {
            writer.writeAudio(buffer, info);
        } catch (RecorderException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoFormatChanged(MediaFormat format) {
        try {
            writer.addVideoTrack(format);
        } catch (RecorderException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVideoBufferAvailable(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        try {
            writer.writeVideo(buffer, info);
        } catch (RecorderException e) {
            e.printStackTrace();
        }
    }
}
