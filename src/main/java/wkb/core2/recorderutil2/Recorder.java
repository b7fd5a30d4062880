/*
 * Records the screen and mixed audio into one file by joining a video encoder, an audio encoder
 * and a movie writer that share one timer service. prepare builds these parts and registers this
 * object as the delegate of both encoders, so their format changes become writer tracks and their
 * encoded buffers become writer samples. start opens the writer, starts the timer and the audio
 * encoder, and hooks two player output buffers into the audio mix. The video encoder is started
 * later, from the writer's audio-track-ready callback. prepare must run before start, pause, stop
 * and getDuration, which use the parts it creates.
 */
package wkb.core2.recorderutil2;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;

import app.core.BoardController;
import app.stream2.CircularByteBuffer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import wkb.core2.export.Watermark;

/**
 * Recorder is a wrapper providing a common interface to start/stop recording.
 * <p/>
 * 主要功能： 实现 AudioEncoderDelegate、VideoEncoderDelegate，通过 MovieWriter 实现合成 mp4， 通过 IRecorder 实现录屏设置
 * <p/>
 * AudioEncoder 音频编码器 VideoEncoder 视频编码器
 */
public class Recorder implements VideoEncoderDelegate, AudioEncoderDelegate, IRecorder {

    private MovieWriter mMovieWriter;

    private VideoEncoder mVideoEncoder;

    private AudioEncoder mAudioEncoder;

    //音频来源，默认为麦克风
    private int audioSource = MediaRecorder.AudioSource.MIC;

    private TimerService mTimerService;

    private Watermark watermark;

    /**
     * Starts video encoding only once the writer reports the audio track, using the watermark
     * saved by start; a RecorderException from the video encoder goes to onErrorListener instead
     * of reaching the writer.
     */
    private RecoverableMovieWriter.AudioTrackReadyListener audioTrackReadyListener = new RecoverableMovieWriter.AudioTrackReadyListener() {
        @Override
        public void onReady() {
            try {
                mVideoEncoder.start(watermark);
            } catch (RecorderException e) {
                if (onErrorListener != null) {
                    onErrorListener.onError(e.getMessage());
                }
            }
        }
    };

    /**
     * 实现AudioEncoderDelegate 的方法,用于写入合成后的音频
     *
     * @param data     encoded audio data，编码后的数据
     * @param bufferInfo {@link MediaCodec.BufferInfo}
     */
    @Override
    public void onAudioBufferAvailable(ByteBuffer data, MediaCodec.BufferInfo bufferInfo) {
        // Writer errors here and in the three callbacks below are printed and dropped, not passed
        // to onErrorListener.
        try {
            mMovieWriter.writeAudio(data, bufferInfo);
        } catch (RecorderException e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频编码器 VideoEncoder 编码好的视频进行写入合成
     *
     * @param data      encoded video data
     * @param bufferInfo {@link MediaCodec.BufferInfo}
     */
    @Override
    public void onVideoBufferAvailable(ByteBuffer data, MediaCodec.BufferInfo bufferInfo) {
        try {
            mMovieWriter.writeVideo(data, bufferInfo);
        } catch (RecorderException e) {
            e.printStackTrace();
        }
    }

    /**
     * 实现VideoEncoderDelegate 的方法 用于监听视频格式的更改
     */
    @Override
    public void onVideoFormatChanged(MediaFormat format) {
        try {
            mMovieWriter.addVideoTrack(format);
        } catch (RecorderException e) {
            e.printStackTrace();
        }
    }

    /**
     * 音频编码器格式改变时，通过MovieWriter添加音频轨道
     */
    @Override
    public void onAudioFormatChanged(MediaFormat format) {
        try {
            mMovieWriter.addAudioTrack(format);
        } catch (RecorderException e) {
            e.printStackTrace();
        }
    }

    private OnErrorListener onErrorListener;

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        // The listener reaches the audio encoder only if prepare has already created it; a
        // listener set earlier is kept here but not forwarded.
        onErrorListener = listener;
        if (null != mAudioEncoder) {
            mAudioEncoder.setOnErrorListener(listener);
        }
    }

    private AtomicBoolean isRunning = new AtomicBoolean(false);
    private AtomicBoolean paused = new AtomicBoolean(false);

    @Override
    public void prepare(MediaProjection mediaProjection, VideoEncodeConfig video, int audio) {

        // A prepare call during recording is ignored, so the live encoders and writer are not
        // replaced.
        if (isRunning.get() == true) {
            return;
        }

        this.audioSource = audio;

        mMovieWriter = new MovieWriter();
        mMovieWriter.setAudioTrackReadyListener(audioTrackReadyListener);

        mTimerService = new TimerService();

        //初始化视频编码器VideoEncoder
        mVideoEncoder = new VideoEncoder(
                mediaProjection,
                video,
                mTimerService
        );

        //设置监听视频格式, 并添加视频轨道, 然后进行编码等操作, 最后传入MovieWrite进行合成
        mVideoEncoder.setVideoEncoderDelegate(this);

        final AudioEncodeConfig audioConfig = new AudioEncodeConfig(
                audioSource
        );

        //初始化音频编码器AudioEncoder
        mAudioEncoder = new AudioEncoder(
                audioConfig,
                mTimerService,
                audioSource
        );
        mAudioEncoder.setAudioEncoderDelegate(this);

        // Each prepare begins a session unpaused, even if the last one was stopped while paused.
        paused.set(false);

        isRunning.set(false);
    }

    /**
     * 开始录制
     *
     * @param path      输出文件路径
     * @param watermark 水印
     */
    @Override
    public void start(String path, Watermark watermark) {

        if (isRunning.get() == true) {
            return;
        }

        // The watermark is stored before anything starts because the audio-track-ready callback
        // reads it when it starts the video encoder.
        this.watermark = watermark;

        // Set before the steps below; an IOException clears it again and is reported to
        // onErrorListener.
        isRunning.set(true);

        try {
            mMovieWriter.prepare(path); //准备
            mTimerService.start();          //开始计时
            mAudioEncoder.start();          // 启动音频编码器

            //添加音频通道并开启采集
            addAudioChannel(BoardController.getInstance().getMp3Player().getOutputBuffer(1));
            BoardController.getInstance().getMp3Player().setOutputFlag(1, true);
            addAudioChannel(BoardController.getInstance().getMediaPlayer().getOutputByteBuffer(1));
            BoardController.getInstance().getMediaPlayer().setFlag(1, true);
        } catch (IOException e) {
            e.printStackTrace();
            isRunning.set(false);
            if (onErrorListener != null) {
                onErrorListener.onError(e.getMessage());
            }
        }

    }

    @Override
    public void stop() {

        if (isRunning.get() == false) {
            return;
        }

        BoardController.getInstance().getMp3Player().setOutputFlag(1, false);
        removeAudioChannel(BoardController.getInstance().getMp3Player().getOutputBuffer(1));
        BoardController.getInstance().getMediaPlayer().setFlag(1, false);
        removeAudioChannel(BoardController.getInstance().getMediaPlayer().getOutputByteBuffer(1));
        // Writer, timer, video encoder and audio encoder are stopped in that order, after both
        // player buffers are detached.
        mMovieWriter.stop();
        mTimerService.stop();
        mVideoEncoder.stop();
        mAudioEncoder.stop();

        isRunning.set(false);
    }

    /**
     * videoContinue and videoPause touch only the video encoder; unlike pause and contine they
     * leave the timer, the audio encoder and the paused flag as they are.
     */
    @Override
    public void videoContinue() {

        if (isRunning.get() == true) {
            mVideoEncoder.videoContinue();
        }
    }

    @Override
    public void videoPause() {
        if (isRunning.get() == true) {
            mVideoEncoder.vodeoPause();
        }
    }

    @Override
    public long getDuration() {
        // mTimerService is created in prepare, so this needs prepare to have run.
        return mTimerService.getDuration();
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public boolean isRunning() {
        return isRunning.get();
    }

    @Override
    public boolean pause() {
        // Pauses player feeds, both encoders and the timer together. Returns the paused flag, so
        // true means paused now or already; when not running the flag is returned unchanged.
        if (isRunning.get() == true && paused.get() == false) {

            BoardController.getInstance().getMp3Player().setOutputFlag(1, false);
            BoardController.getInstance().getMediaPlayer().setFlag(1, false);

            mVideoEncoder.pause();
            mAudioEncoder.pause();
            mTimerService.pause();

            paused.set(true);
        }

        return paused.get();
    }

    @Override
    public boolean isPause() {
        return paused.get();
    }

    @Override
    public boolean contine() {
        // Resumes the timer first, then the video and audio encoders. Returns the paused flag, so
        // false means recording resumed; for example running and paused gives false, while not
        // running gives the current flag.
        if (isRunning.get() == true && paused.get() == true) {

            BoardController.getInstance().getMp3Player().setOutputFlag(1, true);
            BoardController.getInstance().getMediaPlayer().setFlag(1, true);

            mTimerService.contine();
            mVideoEncoder.contine();
            mAudioEncoder.contine();

            paused.set(false);
        }
        return paused.get();
    }

    /**
     * 设置视频编码器的裁切
     *
     * @param isCircle
     */
    @Override
    public void crop(boolean isCircle) {
        // The null check lets crop be called before prepare, where it does nothing.
        if (mVideoEncoder == null) {
            return;
        }
        mVideoEncoder.crop(isCircle);
    }

    /**
     * Both channel methods forward to the audio encoder and need prepare to have run.
     */
    public void addAudioChannel(CircularByteBuffer audioChannel) {
        mAudioEncoder.addAudioChannel(audioChannel);
    }

    public void removeAudioChannel(CircularByteBuffer audioChannel) {
        mAudioEncoder.removeAudioChannel(audioChannel);
    }
}
