/*
 * Writes encoded audio and video samples into an MP4 through MuxerUtils, keeping a side cache file
 * so an interrupted recording can be repaired. prepare creates the output folder, the cache and
 * the SequenceEncoderMp4 and prepares the muxer. addAudioTrack then addVideoTrack register the
 * tracks, and only the video call, as the second track, starts the muxer and opens writing. Writes
 * before that are dropped, and stop deletes the cache only when the muxer stops cleanly.
 */
package wkb.core2.recorderutil2;

import android.media.MediaCodec;
import android.media.MediaFormat;

import muxing.core.util.muxer.MuxerUtils;
import muxing.mp4.sequence.encoder.SequenceEncoderMp4;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * MovieWriter is a wrapper around MuxerUtils providing a easy-use API to write encoded media
 * frames into mp4 file.
 */
public class RecoverableMovieWriter {

    /**
     * Called when audio track added
     */
    public interface AudioTrackReadyListener {

        void onReady();
    }

    private AudioTrackReadyListener audioTrackReadyListener;

    /**
     * 无效索引
     */
    private static final int INVALID_INDEX = -1;

    /**
     * 视频轨道索引
     */
    private int mVideoTrackIndex = INVALID_INDEX;

    /**
     * 音频轨道索引
     */
    private int mAudioTrackIndex = INVALID_INDEX;

    /**
     * 已经添加轨道的数量
     */
    private AtomicInteger mTrackCount = new AtomicInteger(0);

    /*
     * 标记混合器是否开始工作
     * 初始为false
     * 混合器 开始工作时，标记为 true
     */
    private AtomicBoolean mMediaMuxerStarted = new AtomicBoolean(false);

    /**
     * 混合器，写入编码之后的数据
     */
    private final MuxerUtils muxerUtils;

    public RecoverableMovieWriter(VideoEncodeConfig videoEncoderConfig) {
        this.videoEncoderConfig = videoEncoderConfig;

        muxerUtils = MuxerUtils.Companion.getInstance();
    }

    private VideoEncodeConfig videoEncoderConfig;

    /**
     * 初始化mp4写入
     *
     * @param path
     */
    private void init(String path) throws IOException {
        // Missing parent folders are created before the cache and encoder open their files.
        File outputFile = new File(path);
        if (!outputFile.getParentFile().exists()) {
            outputFile.getParentFile().mkdirs();
        }
        try {

            // The cache file name is derived from the output path plus .txt.
            mp4MuxerInfoCache = new RecoverableMp4MuxerInfoCache(VideoRepairUtils.getNameByPath(path) + ".txt");
            sequenceEncoderMp4 = new SequenceEncoderMp4(outputFile, mp4MuxerInfoCache, false);
            muxerUtils.addEncoder(sequenceEncoderMp4);

            // An IOException from the encoder above is printed and passed on to the caller of prepare.
            muxerUtils.prepare();

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    private void resetIndex() {
        mVideoTrackIndex = -1;
        mAudioTrackIndex = -1;
    }

    /**
     * 添加音轨
     */
    public synchronized void addAudioTrack(MediaFormat mediaFormat)
            throws RecorderException {
        // A second audio track is rejected with RecorderException. onReady fires inside this
        // synchronized method, so the listener runs while holding the writer's lock.
        if (mAudioTrackIndex != INVALID_INDEX) {
            throw new RecorderException("音频轨道已添加");
        }
        //添加track
        mAudioTrackIndex = MuxerUtils.TRACK_AUDIO;
        mTrackCount.incrementAndGet();

        if (null != audioTrackReadyListener) {
            audioTrackReadyListener.onReady();
        }
    }

    /**
     * 视频格式改变时添加视频轨道
     */
    public synchronized void addVideoTrack(MediaFormat mediaFormat)
            throws RecorderException {
        if (mVideoTrackIndex != INVALID_INDEX) {
            throw new RecorderException("视频轨道已添加");
        }
        //添加track
        mVideoTrackIndex = MuxerUtils.TRACK_VIDEO;

        // The muxer starts only when the video track brings the count to 2. If video were added
        // first and audio second, the count would reach 2 in addAudioTrack, which never starts it,
        // so audio must come first.
        int trackCount = mTrackCount.incrementAndGet();

        // 音视频轨道都添加好后启动混合器
        if (!mMediaMuxerStarted.get() && trackCount == 2) {
            // 标记为 工作中
            isRunning.set(true);
            //启动混合器
            muxerUtils.start();
            mMediaMuxerStarted.set(true);
        }
    }

    public void contine() {

    }

    private AtomicBoolean isRunning = new AtomicBoolean(false);

    private AtomicBoolean videoFirst = new AtomicBoolean(false);

    private AtomicBoolean dataReady = new AtomicBoolean(false);

    private SequenceEncoderMp4 sequenceEncoderMp4;

    private RecoverableMp4MuxerInfoCache mp4MuxerInfoCache;


    public void pause() {
        dataReady.set(false);
        videoFirst.set(!videoFirst.get());
    }

    /**
     * The listener is called from addAudioTrack, on whichever thread adds the audio track.
     */
    public void setAudioTrackReadyListener(AudioTrackReadyListener listener) {
        audioTrackReadyListener = listener;
    }

    /*
    准备混合器
     */
    public void prepare(String path) throws IOException {

        // A prepare during recording is ignored. Track indices are not reset here but in stop.
        if (isRunning.get() == true) {
            return;
        }

        //重置混合器轨道数量
        mTrackCount.set(0);
        //重置 是否启动混合器初始化 标记值
        isRunning.set(false);
        mMediaMuxerStarted.set(false);

        //初始化混合器
        init(path);
    }

    public synchronized void stop() {

        // If the muxer never started, stop returns at once and leaves the muxer and cache file
        // untouched.
        if (isRunning.get() == false) {
            return;
        }

        isRunning.set(false);

        // Indices are cleared before stopping so the next session can add both tracks again.
        resetIndex();

        if (muxerUtils != null) {
            try {
                muxerUtils.stop();
            } catch (IllegalStateException e) {
                // The cache file is closed but kept, so the recording is offered for repair.
                if (null != mp4MuxerInfoCache) {
                    mp4MuxerInfoCache.closeAll();
                }
                throw e;
            }
        }

        // After a clean stop the cache is no longer needed, so it is closed and deleted.
        if (null != mp4MuxerInfoCache) {
            mp4MuxerInfoCache.closeAll();
            mp4MuxerInfoCache.deleteCacheFile();
        }
    }

    /**
     * 写音频
     *
     * @param data
     * @param bufferInfo
     * @throws RecorderException 音频轨道未添加时
     */
    public synchronized void writeAudio(final ByteBuffer data, final MediaCodec.BufferInfo bufferInfo)
            throws RecorderException {
        // Samples arriving before both tracks are added, or after stop, are dropped without error.
        if (isRunning.get() == false) {
            return;
        }

        if (mAudioTrackIndex == INVALID_INDEX) {
            throw new RecorderException("音频轨道未添加");
        }

        // Data and BufferInfo are cloned since the encoder returns the buffer to the codec and
        // reuses the BufferInfo once the callback returns.
        muxerUtils.write(new MuxerUtils.Sample(
                MuxerUtils.TRACK_AUDIO,
                RecoverableUtils.clone(data),
                RecoverableUtils.cloneBufferInfo(bufferInfo))
        );//混合器写入音频
    }

    /**
     * 写视频
     *
     * @param data      encoded video data
     * @param bufferInfo {@link MediaCodec.BufferInfo}
     * @throws RecorderException 视频轨道未添加时
     */
    public synchronized void writeVideo(final ByteBuffer data, final MediaCodec.BufferInfo bufferInfo)
            throws RecorderException {

        if (isRunning.get() == false) {
            return;
        }

        if (mVideoTrackIndex == INVALID_INDEX) {//由视频添加时设置
            throw new RecorderException("视频轨道未添加");
        }

        muxerUtils.write(new MuxerUtils.Sample(

                MuxerUtils.TRACK_VIDEO,
                RecoverableUtils.clone(data),

                RecoverableUtils.cloneBufferInfo(bufferInfo)));
    }
}
