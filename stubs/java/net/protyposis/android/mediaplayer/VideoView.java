// Stand-in for MediaPlayer-Extended's VideoView as the customised fork exposes it
// (net.protyposis.android.mediaplayer, not on Maven Central): plays a file with the platform
// MediaPlayer on a SurfaceView, reports position changes while playing, and feeds the decoded sound
// track to an AudioDelegate in step with playback.
package net.protyposis.android.mediaplayer;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
    private static final int FRAME_INTERVAL_MS = 40;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private android.media.MediaPlayer player;
    private MediaPlayer wrapper;
    private String path;
    private boolean prepared;
    private int volume = 1000;
    private int fixedWidth, fixedHeight;
    private AudioDelegate audioDelegate;
    private Thread audioTap;
    private MediaPlayer.OnPreparedListener onPrepared;
    private MediaPlayer.OnErrorListener onError;
    private MediaPlayer.OnInfoListener onInfo;
    private MediaPlayer.OnSeekListener onSeek;
    private MediaPlayer.OnSeekCompleteListener onSeekComplete;
    private MediaPlayer.OnFrameChangeListener onFrameChange;
    private MediaPlayer.OnCompletionListener onCompletion;

    private final Runnable frameTicker = new Runnable() {
        @Override
        public void run() {
            if (player == null || !isPlaying()) return;
            if (onFrameChange != null) onFrameChange.onFrameChange(player.getCurrentPosition());
            handler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    public VideoView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) { onPrepared = l; }
    public void setOnErrorListener(MediaPlayer.OnErrorListener l) { onError = l; }
    public void setOnInfoListener(MediaPlayer.OnInfoListener l) { onInfo = l; }
    public void setOnSeekListener(MediaPlayer.OnSeekListener l) { onSeek = l; }
    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) { onSeekComplete = l; }
    public void setOnFrameChangeListener(MediaPlayer.OnFrameChangeListener l) { onFrameChange = l; }
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) { onCompletion = l; }

    public void setAudioDelegate(AudioDelegate delegate) {
        audioDelegate = delegate;
    }

    public void setVideoPath(String path) {
        release();
        this.path = path;
        // This stub plays through the platform android.media.MediaPlayer, while
        // MediaPlayer-Extended's VideoView uses the library's own MediaCodec-based player.
        player = new android.media.MediaPlayer();
        wrapper = new MediaPlayer(player);
        player.setOnPreparedListener(mp -> {
            prepared = true;
            applyVolume();
            if (onPrepared != null) onPrepared.onPrepared(wrapper);
        });
        player.setOnErrorListener((mp, what, extra) -> onError != null && onError.onError(wrapper, what, extra));
        player.setOnInfoListener((mp, what, extra) -> onInfo != null && onInfo.onInfo(wrapper, what, extra));
        player.setOnSeekCompleteListener(mp -> {
            if (onSeekComplete != null) onSeekComplete.onSeekComplete(wrapper);
        });
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(frameTicker);
            if (onCompletion != null) onCompletion.onCompletion(wrapper);
        });
        try {
            player.setDataSource(path);
            if (getHolder().getSurface().isValid()) player.setDisplay(getHolder());
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            if (onError != null) onError.onError(wrapper, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    public void start() {
        if (player == null || !prepared) return;
        player.start();
        handler.removeCallbacks(frameTicker);
        handler.post(frameTicker);
        startAudioTap();
    }

    public void pause() {
        if (player != null && prepared && player.isPlaying()) player.pause();
        handler.removeCallbacks(frameTicker);
    }

    public void seekTo(int msec) {
        if (player == null || !prepared) return;
        if (onSeek != null) onSeek.onSeek(wrapper);
        player.seekTo(msec);
        startAudioTap();
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    /** Stops playback; release() frees the player. */
    public void stopPlayback() {
        handler.removeCallbacks(frameTicker);
        stopAudioTap();
        if (player != null && prepared) player.stop();
        prepared = false;
    }

    public void release() {
        stopPlayback();
        if (player != null) player.release();
        player = null;
    }

    /** 0 (muted) to 1000 (full). */
    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(1000, volume));
        applyVolume();
    }

    private void applyVolume() {
        if (player != null) player.setVolume(volume / 1000f, volume / 1000f);
    }

    /** Shows the video at width x height px, turned by degree. */
    public void setVideoSize(int width, int height, int degree) {
        fixedWidth = width;
        fixedHeight = height;
        setRotation(degree);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedWidth > 0 && fixedHeight > 0) setMeasuredDimension(fixedWidth, fixedHeight);
        else super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) player.setDisplay(null);
    }

    private void stopAudioTap() {
        if (audioTap != null) audioTap.interrupt();
        audioTap = null;
    }

    /** Decodes the sound track from the current position and hands PCM out no faster than it plays. */
    private void startAudioTap() {
        stopAudioTap();
        if (audioDelegate == null || path == null || player == null) return;
        final long startUs = player.getCurrentPosition() * 1000L;
        final android.media.MediaPlayer playing = player;
        audioTap = new Thread(() -> {
            MediaExtractor extractor = new MediaExtractor();
            MediaCodec codec = null;
            try {
                extractor.setDataSource(path);
                int track = -1;
                for (int i = 0; i < extractor.getTrackCount(); i++) {
                    String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                    if (mime != null && mime.startsWith("audio/")) track = i;
                }
                if (track < 0) return;
                MediaFormat format = extractor.getTrackFormat(track);
                extractor.selectTrack(track);
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
                codec.configure(format, null, null, 0);
                codec.start();
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                boolean inputDone = false;
                while (!Thread.currentThread().isInterrupted()) {
                    if (!inputDone) {
                        int in = codec.dequeueInputBuffer(10000);
                        if (in >= 0) {
                            int n = extractor.readSampleData(codec.getInputBuffer(in), 0);
                            if (n < 0) {
                                codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                inputDone = true;
                            } else {
                                codec.queueInputBuffer(in, 0, n, extractor.getSampleTime(), 0);
                                extractor.advance();
                            }
                        }
                    }
                    int out = codec.dequeueOutputBuffer(info, 10000);
                    if (out < 0) continue;
                    while (info.presentationTimeUs / 1000 > playing.getCurrentPosition() + 200) Thread.sleep(20);
                    ByteBuffer buf = codec.getOutputBuffer(out);
                    byte[] pcm = new byte[info.size];
                    buf.position(info.offset);
                    buf.get(pcm);
                    codec.releaseOutputBuffer(out, false);
                    AudioDelegate d = audioDelegate;
                    if (d != null && pcm.length > 0 && info.presentationTimeUs >= startUs) d.onPlayerWriteData(pcm, 0, pcm.length);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                if (codec != null) codec.release();
                extractor.release();
            }
        }, "VideoView-audio");
        audioTap.start();
    }
}
