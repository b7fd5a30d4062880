/*
 * Runs one screen recording by wiring a video encoder, an audio encoder, a shared TimerService and
 * a RecoverableMovieWriter. prepare builds these parts and must run before start. start opens the
 * writer at the given path, starts the timer and the audio encoder, and adds the output buffers of
 * the board's MP3 player and media player as audio channels. Encoded buffers and format changes
 * come back through the delegate callbacks and go straight to the writer. The video encoder starts
 * only once the writer reports its audio track ready, while pause, contine and stop act on all the
 * parts together.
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

public class RecoverableRecorder implements VideoEncoderDelegate, AudioEncoderDelegate, IRecorder {

  private TimerService mTimerService;
  private RecoverableVideoEncoder mVideoEncoder;
  private RecoverableMovieWriter mMovieWriter;
  private RecoverableAudioEncoder mAudioEncoder;
  private int audioSource = MediaRecorder.AudioSource.MIC;

  /**
   * Uses the watermark saved by start, so start must run before the writer adds its audio track.
   * If video fails to start, the message goes to the error listener, if one is set.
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

  private OnErrorListener onErrorListener;
  private Watermark watermark;
  private RecoverableWait recoverableWait;
  /**
   * Atomic flags make each read and write of these states visible across threads.
   */
  private AtomicBoolean isRunning =new AtomicBoolean(false);
  private AtomicBoolean paused =new AtomicBoolean(false);

  public void addAudioChannel(CircularByteBuffer circularByteBuffer) {
    mAudioEncoder.addAudioChannel(circularByteBuffer);
  }

  @Override
  public boolean contine() {
    // Resumes only when recording is running and paused. Player output is turned back on first,
    // then the writer, timer and encoders resume. The paused flag is returned as it stands after
    // the call.
    if(isRunning.get()){

      if(paused.get()){
        BoardController.getInstance().getMp3Player().setOutputFlag(1,true);
        BoardController.getInstance().getMediaPlayer().setFlag(1,true);
        mMovieWriter.contine();
        mTimerService.contine();
        mVideoEncoder.contine();
        mAudioEncoder.contine();
        paused.set(false);
      }
    }
    return paused.get();
  }

  @Override
  public void crop(boolean crop) {
    if (mVideoEncoder == null) return;
    mVideoEncoder.crop(crop);
  }

  @Override
  public long getDuration() {
    return mTimerService.getDuration();
  }

  @Override
  public int getIndex() {
    return 1;
  }

  @Override
  public boolean isPause() {
    return paused.get();
  }

  @Override
  public boolean isRunning() {
    return isRunning.get();
  }

  @Override
  public void onAudioBufferAvailable(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
    // Write failures are only printed, while format-change failures also reach the error listener.
    try {
      mMovieWriter.writeAudio(buffer, bufferInfo);
    } catch (RecorderException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onAudioFormatChanged(MediaFormat mediaFormat) {
    try {
      mMovieWriter.addAudioTrack(mediaFormat);
    } catch (RecorderException e) {
      e.printStackTrace();
      if (onErrorListener != null) {
        onErrorListener.onError(e.getMessage());
      }
    }
  }

  @Override
  public void onVideoBufferAvailable(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
    try {
      mMovieWriter.writeVideo(buffer, bufferInfo);
    } catch (RecorderException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onVideoFormatChanged(MediaFormat mediaFormat) {
    try {
      mMovieWriter.addVideoTrack(mediaFormat);
    } catch (RecorderException e) {
      e.printStackTrace();
      if (onErrorListener != null) {
        onErrorListener.onError(e.getMessage());
      }
    }
  }

  @Override
  public boolean pause() {
    // Turns off player output before pausing the writer, audio encoder, video encoder and timer,
    // in that order. Returns the paused flag as it stands after the call.
    if(isRunning.get()){

      if(!paused.get()){
        BoardController.getInstance().getMp3Player().setOutputFlag(1,false);
        BoardController.getInstance().getMediaPlayer().setFlag(1,false);
        mMovieWriter.pause();
        mAudioEncoder.pause();
        mVideoEncoder.pause();
        mTimerService.pause();
        paused.set(true);
      }
    }
    return  paused.get();
  }

  @Override
  public void prepare(MediaProjection mediaProjection, VideoEncodeConfig videoEncodeConfig, int audioSource) {

    // Ignored while recording. Otherwise each call replaces the writer, timer and both encoders,
    // and passes any earlier error listener on to the new audio encoder.
    if(isRunning.get()) return;

    this.audioSource = audioSource;
    mMovieWriter = new RecoverableMovieWriter(videoEncodeConfig);
    mMovieWriter.setAudioTrackReadyListener(audioTrackReadyListener);
    mTimerService = new TimerService();
    mVideoEncoder = new RecoverableVideoEncoder(mediaProjection, videoEncodeConfig, mTimerService);
    mVideoEncoder.setVideoEncoderDelegate(this);
    AudioEncodeConfig audioEncodeConfig = new AudioEncodeConfig(audioSource);
    mAudioEncoder = new RecoverableAudioEncoder(audioEncodeConfig, mTimerService,audioSource);
    mAudioEncoder.setAudioEncoderDelegate(this);
    if (onErrorListener != null) {
      mAudioEncoder.setOnErrorListener(onErrorListener);
    }
    paused.set(false);
    isRunning.set(false);
  }

  public void removeAudioChannel(CircularByteBuffer circularByteBuffer) {
    mAudioEncoder.removeAudioChannel(circularByteBuffer);
  }

  @Override
  public void setOnErrorListener(OnErrorListener listener) {
    this.onErrorListener = listener;
    if (mAudioEncoder != null) {
      mAudioEncoder.setOnErrorListener(listener);
    }
  }

  @Override
  public void start(String path, Watermark watermark) {

    if(isRunning.get()) return;

    this.watermark = watermark;
    // Set before the writer is prepared so that a second start returns early. If prepare fails,
    // the flag is cleared, the listener is told, and nothing else starts.
    isRunning.set(true);

    try {
      mMovieWriter.prepare(path);
    } catch (IOException e) {
      isRunning.set(false);
      if (onErrorListener != null) {
        onErrorListener.onError(e.getMessage());
      }
      return;
    }
    // Video isn't started here; audioTrackReadyListener starts it once the writer has its audio
    // track.
    mTimerService.start();
    mAudioEncoder.start();
    this.addAudioChannel(BoardController.getInstance().getMp3Player().getOutputBuffer(1));
    BoardController.getInstance().getMp3Player().setOutputFlag(1,true);
    this.addAudioChannel(BoardController.getInstance().getMediaPlayer().getOutputByteBuffer(1));
    BoardController.getInstance().getMediaPlayer().setFlag(1,true);
  }

  @Override
  public void stop() {

    if(!isRunning.get()) return;

    // Detaches both player buffers first, then stops the timer, video encoder, audio encoder and
    // finally the writer. isRunning is cleared even when the writer throws IllegalStateException,
    // which is passed to the listener.
    BoardController.getInstance().getMp3Player().setOutputFlag(1,false);
    this.removeAudioChannel(BoardController.getInstance().getMp3Player().getOutputBuffer(1));
    BoardController.getInstance().getMediaPlayer().setFlag(1,false);
    this.removeAudioChannel(BoardController.getInstance().getMediaPlayer().getOutputByteBuffer(1));
    mTimerService.stop();
    mVideoEncoder.stop();
    mAudioEncoder.stop();
    try {
      mMovieWriter.stop();
    } catch (IllegalStateException e) {
      e.printStackTrace();
      if (onErrorListener != null) {
        onErrorListener.onError(e.getMessage());
      }
    }
    isRunning.set(false);
  }

  @Override
  public void videoContinue() {
    if(isRunning.get()) {
      mVideoEncoder.videoContinue();
    }
  }

  @Override
  public void videoPause() {
    if(isRunning.get()) {
      mVideoEncoder.vodeoPause();
    }
  }
}
