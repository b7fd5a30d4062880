/*
 * prepare() opens a fresh muxer and clears the track state, both add methods register a track
 * under the writer's lock and start the muxer when the second one arrives, and the write methods
 * share that lock so samples never interleave with setup. stop() releases the muxer and clears the
 * state, so prepare() can run again for the next file.
 */
package wkb.core2.recorderutil2;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes the encoded audio and video of one recording into an mp4 file through MediaMuxer. The
 * muxer starts once both tracks are added; samples that arrive before that are dropped. The
 * Recorder stops this writer before its encoders, so a track that comes after stop() is refused.
 */
public class MovieWriter {

    /**
     * MediaMuxer track indexes are non-negative, so -1 marks a track not yet added.
     */
    private static final int INVALID_INDEX = -1;

    private MediaMuxer mMediaMuxer;
    private int mVideoTrackIndex = INVALID_INDEX;
    private int mAudioTrackIndex = INVALID_INDEX;
    private boolean mStarted;

    private RecoverableMovieWriter.AudioTrackReadyListener audioTrackReadyListener;

    public void setAudioTrackReadyListener(RecoverableMovieWriter.AudioTrackReadyListener listener) {
        audioTrackReadyListener = listener;
    }

    public synchronized void prepare(String path) throws IOException {
        File outputFile = new File(path);
        File dir = outputFile.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        // Clearing the state here lets one writer be reused across recordings.
        mVideoTrackIndex = INVALID_INDEX;
        mAudioTrackIndex = INVALID_INDEX;
        mStarted = false;
        mMediaMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public void addAudioTrack(MediaFormat format) throws RecorderException {
        synchronized (this) {
            // mMediaMuxer is null before prepare() and after stop().
            if (mMediaMuxer == null) {
                throw new RecorderException("混合器已停止");
            }
            // A second audio format is refused rather than added as an extra track.
            if (mAudioTrackIndex != INVALID_INDEX) {
                throw new RecorderException("音频轨道已添加");
            }
            mAudioTrackIndex = mMediaMuxer.addTrack(format);
            // E.g. video added first leaves the muxer idle; this audio add then sets the second
            // index and starts it.
            startIfReady();
        }
        // The listener runs only after a successful add, and after the lock is released, so other
        // threads are not held while it runs.
        if (audioTrackReadyListener != null) {
            audioTrackReadyListener.onReady();
        }
    }

    public synchronized void addVideoTrack(MediaFormat format) throws RecorderException {
        if (mMediaMuxer == null) {
            throw new RecorderException("混合器已停止");
        }
        if (mVideoTrackIndex != INVALID_INDEX) {
            throw new RecorderException("视频轨道已添加");
        }
        mVideoTrackIndex = mMediaMuxer.addTrack(format);
        startIfReady();
    }

    private void startIfReady() {
        if (!mStarted && mVideoTrackIndex != INVALID_INDEX && mAudioTrackIndex != INVALID_INDEX) {
            mMediaMuxer.start();
            mStarted = true;
        }
    }

    public synchronized void writeAudio(ByteBuffer data, MediaCodec.BufferInfo info) throws RecorderException {
        // After stop() the indexes are -1 again, so a late sample throws here.
        if (mAudioTrackIndex == INVALID_INDEX) {
            throw new RecorderException("音频轨道未添加");
        }
        write(mAudioTrackIndex, data, info);
    }

    public synchronized void writeVideo(ByteBuffer data, MediaCodec.BufferInfo info) throws RecorderException {
        if (mVideoTrackIndex == INVALID_INDEX) {
            throw new RecorderException("视频轨道未添加");
        }
        write(mVideoTrackIndex, data, info);
    }

    private void write(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        // Codec config is already part of the track format.
        if (!mStarted || (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 || info.size == 0) {
            // Dropped here: anything before the muxer starts, codec config, and empty buffers such
            // as a size-0 end-of-stream buffer.
            return;
        }
        mMediaMuxer.writeSampleData(track, data, info);
    }

    public synchronized void stop() {
        if (mMediaMuxer == null) {
            return;
        }
        try {
            // A muxer that never started is only released, since stopping it would fail.
            if (mStarted) {
                mMediaMuxer.stop();
            }
        } catch (IllegalStateException e) {
            // A failed stop is printed, and release() still runs in finally.
            e.printStackTrace();
        } finally {
            mMediaMuxer.release();
        }
        mMediaMuxer = null;
        mStarted = false;
        mVideoTrackIndex = INVALID_INDEX;
        mAudioTrackIndex = INVALID_INDEX;
    }
}
