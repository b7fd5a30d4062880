// Stand-in for MediaPlayer2 of the customised MediaPlayer-Extended fork
// (net.protyposis.android.mediaplayer, not on Maven Central): the player handed to VideoView2's
// listeners, with the same getters as MediaPlayer.
package net.protyposis.android.mediaplayer;

public class MediaPlayer2 extends MediaPlayer {
    MediaPlayer2(MediaPlayer mp) {
        super(mp.player);
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer2 mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer2 mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer2 mp, int what, int extra);
    }

    public interface OnSeekListener {
        void onSeek(MediaPlayer2 mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer2 mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer2 mp);
    }
}
