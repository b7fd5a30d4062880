/*
 * Collects the encoded audio and video samples of an edit into one MPEG-4 file through a
 * MediaMuxer created on first use. Each add*Track call registers a track and then tries
 * startIfReady, which starts the muxer only once both tracks exist and flushes the samples queued
 * in the meantime. write passes samples straight through after start and queues copies before it.
 * Every change to this state happens under this object's monitor, and finish stops and releases
 * the muxer.
 */
package com.lordanor.wkb.videoedit.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the edited audio and video into the output mp4. The audio track comes first and makes the
 * muxer ready (the video encoder starts then); the file is started once the video track is added
 * too, and samples written before that are kept until then.
 */
public class Muxer {

    public interface ReadyListener {
        void onReady();
    }

    private static class Sample {
        final boolean video;
        final ByteBuffer data;
        final MediaCodec.BufferInfo info;

        Sample(boolean video, ByteBuffer data, MediaCodec.BufferInfo info) {
            this.video = video;
            this.data = data;
            this.info = info;
        }
    }

    private String outputPath;
    private ReadyListener readyListener;
    private MediaMuxer mediaMuxer;
    private int audioTrack = -1;
    private int videoTrack = -1;
    private boolean started;
    /**
     * Holds samples that arrive before start, in arrival order, each with its own copy of the
     * data.
     */
    private final List<Sample> waiting = new ArrayList<>();

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setReadyListener(ReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    /**
     * The muxer is created on the first track, so setOutputPath must be called before either
     * add*Track; the IOException is rethrown unchecked so callers need no catch.
     */
    private MediaMuxer muxer() {
        if (mediaMuxer == null) {
            try {
                mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return mediaMuxer;
    }

    public void addAudioTrack(MediaFormat format) {
        synchronized (this) {
            audioTrack = muxer().addTrack(format);
            startIfReady();
        }
        // The listener runs after the lock is released, so if it starts work that calls
        // addVideoTrack or a write method on another thread, that thread is not kept waiting on
        // this monitor while onReady runs.
        if (readyListener != null) {
            readyListener.onReady();
        }
    }

    public synchronized void addVideoTrack(MediaFormat format) {
        videoTrack = muxer().addTrack(format);
        startIfReady();
    }

    private void startIfReady() {
        // MediaMuxer accepts tracks only before start, so starting after just one track would shut
        // out the other; a repeated call after start returns here.
        if (started || audioTrack < 0 || videoTrack < 0) {
            return;
        }
        mediaMuxer.start();
        started = true;
        // Queued samples go out in the order they came, each sent to its track index now that both
        // indexes are known.
        for (Sample s : waiting) {
            mediaMuxer.writeSampleData(s.video ? videoTrack : audioTrack, s.data, s.info);
        }
        waiting.clear();
    }

    private void write(boolean video, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (started) {
            mediaMuxer.writeSampleData(video ? videoTrack : audioTrack, data, info);
            return;
        }
        // The codec may reuse the caller's buffer once the call returns, so only the bytes in
        // [offset, offset + size) are copied; with offset 16 and size 100 the copy holds 100 bytes
        // and its BufferInfo gets offset 0, size 100 and the same time and flags.
        ByteBuffer copy = ByteBuffer.allocate(info.size);
        // duplicate shares the bytes but has its own position and limit, so the caller's buffer
        // state is left unchanged.
        ByteBuffer src = data.duplicate();
        src.position(info.offset);
        src.limit(info.offset + info.size);
        copy.put(src);
        copy.flip();
        MediaCodec.BufferInfo copyInfo = new MediaCodec.BufferInfo();
        copyInfo.set(0, info.size, info.presentationTimeUs, info.flags);
        waiting.add(new Sample(video, copy, copyInfo));
    }

    public synchronized void writeAudioSample(ByteBuffer data, MediaCodec.BufferInfo info) {
        write(false, data, info);
    }

    public synchronized void writeVideoSample(ByteBuffer data, MediaCodec.BufferInfo info) {
        write(true, data, info);
    }

    public synchronized void finish() {
        if (mediaMuxer == null) {
            return;
        }
        try {
            // stop is only valid on a started muxer, so a muxer that never got both tracks is just
            // released, and its queued samples are dropped.
            if (started) {
                mediaMuxer.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mediaMuxer.release();
        mediaMuxer = null;
        started = false;
        waiting.clear();
    }
}
