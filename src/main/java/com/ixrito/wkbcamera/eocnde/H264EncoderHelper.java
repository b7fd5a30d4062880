/*
 * Singleton that keeps encoding running only while both the encoder-ready and network-ready flags
 * are true. Every change of either flag tears down the current encoder and, if both are now true,
 * builds a new H264Encoder with the stored size and listeners, hands its input surface to the
 * EncoderListener and starts it. The EncoderListener receives null when encoding stops, telling
 * the renderer to stop drawing into the old surface. initilaize must run before either state
 * setter, because both paths call the stored listeners.
 */
package com.ixrito.wkbcamera.eocnde;

import android.util.Log;
import android.view.Surface;

import java.util.concurrent.atomic.AtomicBoolean;

public class H264EncoderHelper {
    private static final String TAG = "########";
    private H264Encoder h264Encoder;
    private FrameListener frameListener;
    private EncoderListener encoderListener;
    private AtomicBoolean encoderOk;    // 编码器是否可用
    private AtomicBoolean networkOk;    // 网络是否联通
    private AtomicBoolean encoding;     // 是否编码中
    private int width, height;

    public interface EncoderListener {
        public void onEncoderStateChange(Surface surface);
    }

    private H264EncoderHelper() {
        encoderOk = new AtomicBoolean(false);
        networkOk = new AtomicBoolean(false);
        encoding = new AtomicBoolean(false);
    }

    /**
     * The holder class is loaded only on the first getInstance call, giving lazy, thread-safe
     * creation.
     */
    private static class H264EncoderHelperHolder {
        private static final H264EncoderHelper INSTANCE = new H264EncoderHelper();
    }

    public final static H264EncoderHelper getInstance() {
        return H264EncoderHelperHolder.INSTANCE;
    }

    private void release() {
        if (h264Encoder!=null) {
            Log.d(TAG,"stop encode");
            // The renderer is told first, so it stops drawing before the surface is freed by
            // h264Encoder.release.
            encoderListener.onEncoderStateChange(null);
            h264Encoder.release();
            encoding.set(false);
        }
    }

    /**
     * Always restarts from scratch, so setting a flag to true while already encoding still
     * recreates the encoder.
     */
    private void startEncode() {
        // reset
        release();
        if (networkOk.get() && encoderOk.get()) {
            Log.d(TAG,"start encode ok");
            // 开始编码
            h264Encoder = new H264Encoder();
            h264Encoder.setFrameListener(frameListener);
            h264Encoder.initialize(width, height);
            Surface surface = h264Encoder.getInputSurface();
            // The surface is handed over before start so rendering targets the new encoder from
            // its first frame.
            encoderListener.onEncoderStateChange(surface); // 告知渲染器往哪渲染
            h264Encoder.start();
            encoding.set(true);
        }
    }

    public void initilaize(int width, int height, FrameListener frameListener, EncoderListener listener) {
        this.width = width;
        this.height = height;
        this.frameListener = frameListener;
        this.encoderListener = listener;
    }

    public boolean isEncoding() {
        return encoding.get();
    }

    public void setEncoderState(boolean ok) {
        encoderOk.set(ok);
        startEncode();
    }

    public void setNetworkState(boolean ok) {
        networkOk.set(ok);
        startEncode();
    }

    public void stop() {
        setEncoderState(false);
        release();
    }

    /**
     * The new size takes effect only when the next state change restarts the encoder.
     */
    public void updateSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
