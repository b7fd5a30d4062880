/*
 * Playback backend for MP4Player: loads params, supplies the video view, and controls playback,
 * seeking, volume and video size.
 */
package net.calritix.mp4player;

import android.view.View;

public interface PlayerController {
    void load(MP4PlayerParams params);
    View getView();
    void play();
    void pause();
    void stop();

    void seekTo(int position);

    int getVolume();
    void setVolume(int volume);

    void setVideoSize(int width, int height, int degree);

    boolean isPlaying();
}
