/*
 * Receives captured audio frames, called on the recording thread.
 */
package app.audio.capture;

public interface AudioFrameListener {
    public void onFrame(AudioFrame frame);
}
