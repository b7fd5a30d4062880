/*
 * Bundles one screen capture (RtcCapture) and one audio capture (RtcAudioCapture) that share a
 * listener. prepare stores the crop parameters, start builds both captures and starts them, and
 * the other methods forward to whichever capture exists.
 */
package wkb.core2.opengllive.rtccapture;

import android.media.projection.MediaProjection;

import wkb.core2.recorderutil2.CropParams;

public class RtcLive {
    private CropParams cropParams;
    private RtcCapture capturer;
    private RtcAudioCapture rtcAudioCapture;
    private OnRtcBufferAvailableListener onBufferAvailableListener;

    public void pauseVideo() {
        if (capturer != null) {
            capturer.pause();
        }
    }

    public void prepare(CropParams cropParams) {
        this.cropParams = cropParams;
    }

    public void resumeVideo() {
        if (capturer != null) {
            capturer.resume();
        }
    }

    public void setCropPos(CropParams cropParams) {
        if (capturer != null) {
            capturer.setCropPos(cropParams);
        }
    }

    public void setOnBufferAvailableListener(OnRtcBufferAvailableListener l) {
        this.onBufferAvailableListener = l;
    }

    /**
     * The listener and crop parameters must be set before this call, since they are passed only at
     * construction. Each call builds fresh capture objects.
     */
    public void start(MediaProjection mediaProjection, int screenDensity) {
        capturer = new RtcCapture(cropParams);
        capturer.setOnBufferAvailableListener(onBufferAvailableListener);
        capturer.prepare(mediaProjection, screenDensity);
        capturer.start();

        rtcAudioCapture = new RtcAudioCapture();
        rtcAudioCapture.setOnBufferAvailableListener(onBufferAvailableListener);
        rtcAudioCapture.start();
    }

    /**
     * Video is stopped before audio. The objects are kept, so later pause or resume calls reach
     * stopped captures and do nothing.
     */
    public void stop() {
        if (capturer != null) {
            capturer.stop();
        }
        if (rtcAudioCapture != null) {
            rtcAudioCapture.stop();
        }
    }
}
