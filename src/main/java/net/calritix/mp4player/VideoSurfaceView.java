/*
 * Adapts a VideoView to the Player interface in the same way. Control methods forward to the view,
 * and setVideoParams installs callbacks that map player events onto PlayerEventListener before
 * setting the path. Unlike the VideoView2 variant, setCover has no effect here. Call
 * setVideoParams before play; the audio delegate is set only on prepare.
 */
package net.calritix.mp4player;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import net.protyposis.android.mediaplayer.AudioDelegate;
import net.protyposis.android.mediaplayer.MediaPlayer;
import net.protyposis.android.mediaplayer.VideoView;

/**
 * Player backed by VideoView that relays its callbacks to the PlayerEventListener.
 */
public class VideoSurfaceView implements Player {

    private Context context;
    /**
     * Built in the constructor and returned by getView, so the caller adds this instance to its
     * layout.
     */
    private VideoView videoView;
    private PlayerEventListener mp4PlayerListener;
    private AudioDelegate audioDelegate;

    public VideoSurfaceView(Context context, PlayerEventListener mp4PlayerListener, AudioDelegate audioDelegate) {
        this.context = context;
        this.mp4PlayerListener = mp4PlayerListener;
        this.audioDelegate = audioDelegate;
        videoView = new VideoView(context);
    }

    @Override
    public void setVideoParams(MP4PlayerParams params) {
        // Listeners are registered first, so prepare and error events from loading the path find
        // them.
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
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public void setCover(Bitmap bitmap) { }

    @Override
    public View getView() {
        return videoView;
    }

    private void initVideoView() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer vp) {
                // Audio handling is attached only once the media is prepared; then the video's
                // width, height and duration are reported.
                videoView.setAudioDelegate(audioDelegate);
                mp4PlayerListener.onPrepared(vp.getVideoWidth(), vp.getVideoHeight(), vp.getDuration());
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The what code is not forwarded, so extra=-38 arrives as "error: -38". Returning
                // true tells the player the error is handled.
                mp4PlayerListener.onError("error: " + extra);
                return true;
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                String info = "";
                // Unlisted codes leave info as "", and the listener is called either way; what=3
                // yields MEDIA_INFO_VIDEO_RENDERING_START.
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
        videoView.setOnSeekListener(new MediaPlayer.OnSeekListener() {
            @Override
            public void onSeek(MediaPlayer mp) {
                // Position is read from the player when the callback fires, for both seek start
                // and seek completion.
                mp4PlayerListener.onSeek(mp.getCurrentPosition());
            }
        });
        videoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                mp4PlayerListener.onSeekComplete(mp.getCurrentPosition());
            }
        });
        videoView.setOnFrameChangeListener(new MediaPlayer.OnFrameChangeListener() {
            @Override
            public void onFrameChange(int currentPosition) {
                mp4PlayerListener.onFrameChange(currentPosition);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mp4PlayerListener.onCompletion();
            }
        });
    }

}
