/*
 * Events VideoViewPlayer reports to MP4Player: preparation with size and duration, seek, frame,
 * completion, error and info.
 */
package net.calritix.mp4player;

public interface PlayerEventListener {
    void onPrepared(int width, int height, int duration);
    void onSeek(int position);
    void onSeekComplete(int position);
    void onCompletion();
    void onFrameChange(int curTime);
    void onError(String message);
    void onInfo(String message);
}
