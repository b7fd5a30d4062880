// Stand-in for VideoView2 of the customised MediaPlayer-Extended fork
// (net.protyposis.android.mediaplayer, not on Maven Central): a VideoView with a cover picture shown
// over it until playback starts; its listeners receive MediaPlayer2.
package net.protyposis.android.mediaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class VideoView2 extends FrameLayout {
    private final VideoView video;
    private final ImageView cover;

    public VideoView2(Context context) {
        super(context);
        video = new VideoView(context);
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(video);
        addView(cover);
    }

    public void setCover(Bitmap bitmap) {
        cover.setImageBitmap(bitmap);
        cover.setVisibility(View.VISIBLE);
    }

    public void setVideoPath(String path) { video.setVideoPath(path); }
    public void start() {
        cover.setVisibility(View.GONE);
        video.start();
    }
    public void pause() { video.pause(); }
    public void stopPlayback() { video.stopPlayback(); }
    public void seekTo(int msec) { video.seekTo(msec); }
    public boolean isPlaying() { return video.isPlaying(); }
    public void setAudioDelegate(AudioDelegate delegate) { video.setAudioDelegate(delegate); }

    public void setOnPreparedListener(MediaPlayer2.OnPreparedListener l) { video.setOnPreparedListener(mp -> l.onPrepared(new MediaPlayer2(mp))); }
    public void setOnErrorListener(MediaPlayer2.OnErrorListener l) { video.setOnErrorListener((mp, what, extra) -> l.onError(new MediaPlayer2(mp), what, extra)); }
    public void setOnInfoListener(MediaPlayer2.OnInfoListener l) { video.setOnInfoListener((mp, what, extra) -> l.onInfo(new MediaPlayer2(mp), what, extra)); }
    public void setOnSeekListener(MediaPlayer2.OnSeekListener l) { video.setOnSeekListener(mp -> l.onSeek(new MediaPlayer2(mp))); }
    public void setOnSeekCompleteListener(MediaPlayer2.OnSeekCompleteListener l) { video.setOnSeekCompleteListener(mp -> l.onSeekComplete(new MediaPlayer2(mp))); }
    public void setOnFrameChangeListener(OnFrameChangeListener l) { video.setOnFrameChangeListener(l::onFrameChange); }
    public void setOnCompletionListener(MediaPlayer2.OnCompletionListener l) { video.setOnCompletionListener(mp -> l.onCompletion(new MediaPlayer2(mp))); }

    /** The frame shown changed while playing; the argument is the playback position in ms. */
    public interface OnFrameChangeListener {
        void onFrameChange(int currentPosition);
    }
}
