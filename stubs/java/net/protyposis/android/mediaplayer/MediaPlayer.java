// Stand-in for MediaPlayer-Extended's MediaPlayer as the customised fork exposes it
// (net.protyposis.android.mediaplayer, not on Maven Central): the playing media's size, duration
// and position, read from the platform player, and the listener types of VideoView.
package net.protyposis.android.mediaplayer;

public class MediaPlayer {
    final android.media.MediaPlayer player;

    MediaPlayer(android.media.MediaPlayer player) {
        this.player = player;
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    /** A seek has started. */
    public interface OnSeekListener {
        void onSeek(MediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    /** The frame shown changed while playing; the argument is the playback position in ms. */
    public interface OnFrameChangeListener {
        void onFrameChange(int currentPosition);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }
}
