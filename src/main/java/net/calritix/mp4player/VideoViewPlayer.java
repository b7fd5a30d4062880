/*
 * Implements PlayerController on the VideoView from net.protyposis.android.mediaplayer. It
 * forwards the view's media player callbacks to a PlayerEventListener and decoded audio to an
 * AudioDelegate. The constructor only creates the view; load must come next, since it registers
 * every callback and then sets the video path. The audio delegate is attached when the media is
 * prepared, just before onPrepared is forwarded, and stop both stops and releases the view.
 */
package net.calritix.mp4player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import net.protyposis.android.mediaplayer.AudioDelegate;
import net.protyposis.android.mediaplayer.VideoView;

public class VideoViewPlayer implements PlayerController {
    private PlayerEventListener listener;
    private AudioDelegate audioListener;
    private VideoView videoView;

    /**
     * The view exists from here, but no callbacks are registered until load.
     */
    public VideoViewPlayer(Context context, PlayerEventListener listener, AudioDelegate audioListener) {
        this.listener = listener;
        this.audioListener = audioListener;
        videoView = new VideoView(context);
    }

    /**
     * Each library callback is turned into the matching PlayerEventListener call, passing
     * positions from the player and dropping the player object itself.
     */
    private void setListeners() {
        videoView.setOnPreparedListener(new net.protyposis.android.mediaplayer.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(net.protyposis.android.mediaplayer.MediaPlayer mediaInfo) {
                // Audio is routed to the delegate only from preparation on.
                videoView.setAudioDelegate(audioListener);

                listener.onPrepared(mediaInfo.getVideoWidth(), mediaInfo.getVideoHeight(), mediaInfo.getDuration());
            }
        });
        videoView.setOnErrorListener(new net.protyposis.android.mediaplayer.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(net.protyposis.android.mediaplayer.MediaPlayer mediaInfo, int what, int extra) {
                // Only the extra code is reported; what is dropped. Returning true marks the error
                // as handled.
                listener.onError("error: " + extra);
                return true;
            }
        });
        videoView.setOnInfoListener(new net.protyposis.android.mediaplayer.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(net.protyposis.android.mediaplayer.MediaPlayer mediaInfo, int what, int extra) {
                // Only four info codes get a name; any other code is forwarded as an empty
                // message.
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
        videoView.setOnSeekListener(new net.protyposis.android.mediaplayer.MediaPlayer.OnSeekListener() {
            @Override
            public void onSeek(net.protyposis.android.mediaplayer.MediaPlayer mediaInfo) {
                // Reports the player's current position at the time of the seek callback.
                listener.onSeek(mediaInfo.getCurrentPosition());
            }
        });
        videoView.setOnSeekCompleteListener(new net.protyposis.android.mediaplayer.MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(net.protyposis.android.mediaplayer.MediaPlayer mediaInfo) {
                listener.onSeekComplete(mediaInfo.getCurrentPosition());
            }
        });
        videoView.setOnFrameChangeListener(new net.protyposis.android.mediaplayer.MediaPlayer.OnFrameChangeListener() {
            @Override
            public void onFrameChange(int timeUs) {
                // The frame time is passed on unchanged; MP4Player compares it with the duration
                // from getDuration.
                listener.onFrameChange(timeUs);
            }
        });
        videoView.setOnCompletionListener(new net.protyposis.android.mediaplayer.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(net.protyposis.android.mediaplayer.MediaPlayer mediaInfo) {
                listener.onCompletion();
            }
        });
    }

    @Override
    public void load(MP4PlayerParams params) {
        // Callbacks are registered before the path is set, so they are in place when loading
        // begins.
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
        // After stop, MP4Player.close drops its reference to this controller.
        videoView.stopPlayback();
        videoView.release();
    }

    @Override
    public void seekTo(int position) {
        try {
            // A failed seek is printed and not rethrown, so seeks from onPrepared or the seek bar
            // never throw.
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
        // MP4Player rounds the size to even values before calling this.
        videoView.setVideoSize(width, height, degree);
    }

    @Override
    public boolean isPlaying() {
        // The null check covers isPlaying being asked before a view exists.
        return videoView != null && videoView.isPlaying();
    }
}
