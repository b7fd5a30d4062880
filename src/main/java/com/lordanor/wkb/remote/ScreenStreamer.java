/*
 * Runs one screen-share session at a time. start checks the projection, fits the capture size and
 * hands connecting to a new thread. Under the instance lock, connect then builds the video stream
 * and, if asked, an audio stream whose PCM passes through the shared mixer. start sets the active
 * flag and stop clears it, so a connect that finishes after stop closes its connector instead of
 * streaming. Both streams of a session share one close listener.
 */
package com.lordanor.wkb.remote;

import android.app.Activity;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import net.ixrono.sharescreen.common.StreamException;
import net.ixrono.sharescreen.stream2.AudioConnector;
import net.ixrono.sharescreen.stream2.AudioStream;
import net.ixrono.sharescreen.stream2.ConnectInfo;
import net.ixrono.sharescreen.stream2.MediaStream;
import net.ixrono.sharescreen.stream2.SocketConnector;
import net.ixrono.sharescreen.stream2.VideoStream;
import net.ixrono.sharescreen.stream2.VideoStreamParams;

import sound.pipeline.capture.mixer.ChannelMixer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Streaming side of a screen share: the screen as H.264 over TCP to the receiver's video port and,
 * when audio is on, the microphone mixed with the session's sources as PCM to its audio port.
 * The handler gets 21001 when the video link is up, 21002 when it cannot be set up, and 11006
 * when a running stream breaks off.
 */
public class ScreenStreamer {
    private static final String TAG = "ScreenStreamer";
    private static final int MAX_WIDTH = 1280;

    private final Handler handler;
    // Sources (board players, videos) mixed into the shared audio; kept across sessions.
    private final ChannelMixer session = new ChannelMixer();

    private MediaStream videoStream;
    private MediaStream audioStream;
    private boolean active;

    public ScreenStreamer(Handler handler) {
        this.handler = handler;
    }

    /**
     * Callers add their sources to this mixer. It outlives each session and feeds every audio
     * stream start creates.
     */
    public ChannelMixer getSession() {
        return session;
    }

    /**
     * Connects and starts streaming on a worker thread; the outcome reaches the handler.
     */
    public void start(Activity activity, MediaProjection projection, final boolean audio,
                      String ip, int videoPort, int audioPort) throws StreamException {
        if (projection == null) {
            // This is the only failure start throws itself; connection outcomes reach the handler.
            throw new StreamException("no screen capture permission");
        }
        final ConnectInfo info = new ConnectInfo();
        info.ip = ip;
        info.videoPort = videoPort;
        // Video goes over TCP, audio does not.
        info.videoByTcp = true;
        info.audioPort = audioPort;
        info.audioByTcp = false;

        final VideoStreamParams params = new VideoStreamParams();
        params.context = activity.getApplicationContext();
        params.mediaProjection = projection;
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Wider screens are scaled to 1280 pixels wide, keeping the aspect ratio, and both sides
        // are then rounded down to multiples of 16. Example: for 2340×1080, the height is 1080 ×
        // 1280/2340 = 590, so the result is 1280×576. For 1920×1080 the result is 1280×720.
        if (width > MAX_WIDTH) {
            height = (int) (height * (MAX_WIDTH / (float) width));
            width = MAX_WIDTH;
        }
        params.width = width - width % 16;
        params.height = height - height % 16;

        // Any running session is torn down before the new one is marked active.
        synchronized (this) {
            stopStreams();
            active = true;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                connect(info, params, audio);
            }
        }, TAG).start();
    }

    private void connect(ConnectInfo info, VideoStreamParams params, boolean audio) {
        SocketConnector connector = new SocketConnector(info);
        // Nothing has been created yet, so a failed link only needs the 21002 message.
        if (!connector.isConnected()) {
            handler.sendEmptyMessage(21002);
            return;
        }
        // There is one flag per connect, so each session reports 11006 at most once even if both
        // streams close.
        final AtomicBoolean reported = new AtomicBoolean();
        MediaStream.OnClosedListener closed = new MediaStream.OnClosedListener() {
            @Override
            public void onClosed() {
                // Video and audio may both break off; the share ends once.
                if (reported.compareAndSet(false, true)) {
                    handler.sendEmptyMessage(11006);
                }
            }
        };
        synchronized (this) {
            // stop ran while the link was being set up, so the connector is closed and nothing is
            // reported.
            if (!active) {
                connector.close();
                return;
            }
            // Clears any streams another start made in the meantime.
            stopStreams();
            videoStream = new VideoStream(params, connector);
            videoStream.setOnClosedListener(closed);
            try {
                videoStream.start();
            } catch (StreamException e) {
                Log.w(TAG, "video start failed: " + e.getMessage());
                // The half-started stream is stopped and dropped before 21002, so nothing is left
                // running.
                videoStream.stop();
                videoStream = null;
                handler.sendEmptyMessage(21002);
                return;
            }
            if (audio) {
                audioStream = new AudioStream(null, new AudioConnector(info)) {
                    @Override
                    protected byte[] mix(byte[] pcm) {
                        // Each captured PCM buffer goes through the session mixer before it is
                        // sent.
                        return session.mixInto(pcm);
                    }
                };
                audioStream.setOnClosedListener(closed);
                try {
                    audioStream.start();
                } catch (StreamException e) {
                    // The share goes on without sound.
                    Log.w(TAG, "audio start failed: " + e.getMessage());
                    audioStream.stop();
                    audioStream = null;
                }
            }
        }
        // Sent outside the lock, even when audio failed to start.
        handler.sendEmptyMessage(21001);
    }

    public synchronized void stop() {
        active = false;
        stopStreams();
    }

    private void stopStreams() {
        if (videoStream != null) {
            // The listener is removed before stopping, so a deliberate stop does not reach the
            // handler as 11006.
            videoStream.setOnClosedListener(null);
            videoStream.stop();
            videoStream = null;
        }
        if (audioStream != null) {
            audioStream.setOnClosedListener(null);
            audioStream.stop();
            audioStream = null;
        }
    }
}
