package net.calritix.mp4player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import media.player.listener.CompletionListener;
import media.player.listener.ErrorListener;
import media.player.listener.FrameChangeListener;
import media.player.listener.InfoListener;
import media.player.listener.PreparedListener;
import media.player.listener.SeekCompleteListener;
import media.player.listener.SeekListener;

import net.protyposis.android.mediaplayer.VideoView;
import net.protyposis.android.mediaplayer.a_2;
import net.protyposis.android.mediaplayer.i_2;

/**
 * PlayerController built on VideoView; each VideoView event is passed on to the
 * PlayerEventListener.
 */
public class VideoViewPlayer implements PlayerController {
    private PlayerEventListener listener;
    private a_2 audioListener;
    private VideoView videoView;

    public VideoViewPlayer(Context context, PlayerEventListener listener, a_2 audioListener) {
        this.listener = listener;
        this.audioListener = audioListener;
        videoView = new VideoView(context);
    }

    /**
     * Called from load before the path is set, so events raised while loading reach the listener.
     */
    private void setListeners() {
        videoView.setOnPreparedListener(new PreparedListener() {
            @Override
            public void onPrepared(i_2 mediaInfo) {
                // The audio delegate is attached only once the media is prepared.
                videoView.setAudioDelegate(audioListener);

                listener.onPrepared(mediaInfo.h(), mediaInfo.g(), mediaInfo.d());
            }
        });
        videoView.setOnErrorListener(new ErrorListener() {
            @Override
            public boolean onError(i_2 mediaInfo, int what, int extra) {
                // Only the extra code is reported and what is dropped. Returning true marks the
                // error as handled.
                listener.onError("error: " + extra);
                return true;
            }
        });
        videoView.setOnInfoListener(new InfoListener() {
            @Override
            public boolean onInfo(i_2 mediaInfo, int what, int extra) {
                // Codes other than the four named ones are reported as an empty string.
                String msg = "";
                switch(what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        msg = "MEDIA_INFO_BUFFERING_START";
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        msg = "MEDIA_INFO_BUFFERING_END";
                        break;
                    case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                        msg = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
                        break;
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        msg = "MEDIA_INFO_VIDEO_RENDERING_START";
                        break;
                    default:
                        break;
                }
                listener.onInfo(msg);
                return false;
            }
        });
        videoView.setOnSeekListener(new SeekListener() {
            @Override
            public void onSeek(i_2 mediaInfo) {
                listener.onSeek(mediaInfo.c());
            }
        });
        videoView.setOnSeekCompleteListener(new SeekCompleteListener() {
            @Override
            public void onSeekComplete(i_2 mediaInfo) {
                listener.onSeekComplete(mediaInfo.c());
            }
        });
        videoView.setOnFrameChangeListener(new FrameChangeListener() {
            @Override
            public void onFrameChange(int timeUs) {
                listener.onFrameChange(timeUs);
            }
        });
        videoView.setOnCompletionListener(new CompletionListener() {
            @Override
            public void onCompletion(i_2 mediaInfo) {
                listener.onCompletion();
            }
        });
    }

    @Override
    public void load(MP4PlayerParams params) {
        // Listeners are attached on each load, before setVideoPath.
        setListeners();
        videoView.setVideoPath(params.src);
    }

    @Override
    public View getView() {
        return videoView;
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
        videoView.b();
        videoView.a();
    }

    @Override
    public void seekTo(int position) {
        // Seek failures are printed and swallowed, so callers never see an error.
        try {
            videoView.seekTo(position);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getVolume() {
        return videoView.getVolume();
    }

    @Override
    public void setVolume(int volume) {
        videoView.setVolume(volume);
    }

    @Override
    public void setVideoSize(int width, int height, int degree) {
        videoView.a(width, height, degree);
    }

    @Override
    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }
}
