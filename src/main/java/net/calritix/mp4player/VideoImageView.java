/*
 * Adapts a VideoView2 to the Player interface. Control calls go straight to the view, while
 * setVideoParams first installs callbacks that turn each player event into a PlayerEventListener
 * call and then hands the path to the view. Because of this, setVideoParams must come before play,
 * and the audio delegate is attached only once the media reports it is prepared.
 */
package net.calritix.mp4player;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import net.protyposis.android.mediaplayer.AudioDelegate;
import net.protyposis.android.mediaplayer.MediaPlayer2;
import net.protyposis.android.mediaplayer.VideoView2;

/**
 * Player backed by VideoView2 that relays its callbacks to the PlayerEventListener.
 */
public class VideoImageView implements Player {

    /**
     * Created once in the constructor and kept for the object's life; getView hands out this same
     * instance for the layout.
     */
    private VideoView2 videoView;
    private PlayerEventListener mp4PlayerListener;
    private AudioDelegate audioDelegate;

    public VideoImageView(Context context, PlayerEventListener mp4PlayerListener, AudioDelegate audioDelegate) {
        this.mp4PlayerListener = mp4PlayerListener;
        this.audioDelegate = audioDelegate;
        videoView = new VideoView2(context);
    }

    @Override
    public void setVideoParams(MP4PlayerParams params) {
        // Callbacks are installed before the path, so they are in place when loading that path
        // raises prepare or error events.
        initVideoView();
        videoView.setVideoPath(params.path);
    }

    @Override
    public void play() {
        videoView.start();
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    @Override
    public void stop() {
        videoView.stopPlayback();
    }

    @Override
    public void seekTo(int msec) {
        videoView.seekTo(msec);
    }

    @Override
    public boolean isPlaying() {
        // Yields false instead of throwing if no view is set.
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public void setCover(Bitmap bitmap) {
        videoView.setCover(bitmap);
    }

    @Override
    public View getView() {
        return videoView;
    }

    private void initVideoView() {
        videoView.setOnPreparedListener(new MediaPlayer2.OnPreparedListener() {
            public void onPrepared(MediaPlayer2 vp) {
                // The listener receives the prepared media's width, height and duration after the
                // audio delegate has been attached.
                videoView.setAudioDelegate(audioDelegate);
                mp4PlayerListener.onPrepared(vp.getVideoWidth(), vp.getVideoHeight(), vp.getDuration());
            }
        });
        videoView.setOnErrorListener(new MediaPlayer2.OnErrorListener() {
            public boolean onError(MediaPlayer2 mp, int what, int extra) {
                // Only extra reaches the listener and what is dropped, so what=1, extra=-1004
                // becomes "error: -1004". Returning true reports the error as handled.
                mp4PlayerListener.onError("error: " + extra);
                return true;
            }
        });
        videoView.setOnInfoListener(new MediaPlayer2.OnInfoListener() {
            public boolean onInfo(MediaPlayer2 mp, int what, int extra) {
                String info = "";
                // Four codes map to names. Any other code leaves info empty, yet onInfo is still
                // called: what=701 gives MEDIA_INFO_BUFFERING_START, and what=800 gives "".
                switch(what) {
                    case 3:
                        info = "MEDIA_INFO_VIDEO_RENDERING_START";
                        break;
                    case 700:
                        info = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
                        break;
                    case 701:
                        info = "MEDIA_INFO_BUFFERING_START";
                        break;
                    case 702:
                        info = "MEDIA_INFO_BUFFERING_END";
                        break;
                }
                mp4PlayerListener.onInfo(info);
                return false;
            }
        });
        videoView.setOnSeekListener(new MediaPlayer2.OnSeekListener() {
            @Override
            public void onSeek(MediaPlayer2 mp) {
                // Both seek callbacks report the position read from the player when the event
                // fires, not the target passed to seekTo.
                mp4PlayerListener.onSeek(mp.getCurrentPosition());
            }
        });
        videoView.setOnSeekCompleteListener(new MediaPlayer2.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer2 mp) {
                mp4PlayerListener.onSeekComplete(mp.getCurrentPosition());
            }
        });
        videoView.setOnFrameChangeListener(new VideoView2.OnFrameChangeListener() {
            @Override
            public void onFrameChange(int currentPosition) {
                mp4PlayerListener.onFrameChange(currentPosition);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer2.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer2 mediaPlayer) {
                mp4PlayerListener.onCompletion();
            }
        });
    }

}
