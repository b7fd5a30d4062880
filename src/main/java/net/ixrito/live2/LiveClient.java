/*
 * Runs a live push. startStream builds a sender from the video parameters, an audio client and a
 * video recorder, and links them through one collecter that forwards every packet and its type to
 * the sender. It then runs the sender on a thread pool. The audio methods only reach the audio
 * client, so they do nothing before startStream creates it or after stop clears it. stop tears the
 * parts down in the reverse order and resets isRunning.
 */
package net.ixrito.live2;

import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.ixrono.utils.audioutils.OnBufferingUpdateListener;
import app.stream2.CircularByteBuffer;
import net.ixrito.live2.a.d;
import net.ixrito.live2.a.e;
import net.ixrito.live2.b.b;
import net.ixrito.live2.b.c;
import net.ixrito.live2.common.LiveCropParams;
import net.ixrito.live2.common.LiveException;
import net.ixrito.live2.common.VideoStreamParams;

/**
 * 直播客户端
 */

public class LiveClient {
    private b streamingSender = null;
    private e coreParameters = null;
    private d audioClient = null;
    private c mVideoRecorder = null;
    private ExecutorService executorService = null;
    private boolean isRunning;


    public void addAudioChannel(CircularByteBuffer src) {
        if (audioClient != null)
            audioClient.a(src);
    }

    /**
     * 获取audioSessionId。
     *
     * @return 未开始推流时返回0。
     */
    public int getAudioSessionId() {
        // Falls back to 0 whenever no audio client exists, which covers both before startStream
        // and after stop.
        return audioClient != null ? audioClient.c() : 0;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void removeAudioChannel(CircularByteBuffer src) {
        if (audioClient != null)
            audioClient.b(src);
    }

    public void removeCollecter() {
        if (audioClient != null)
            audioClient.d();
    }

    public void setCollecter(net.ixrito.live2.rtmp.c collecter) {
        if (audioClient != null)
            audioClient.b(collecter);
    }


    /**
     * 设置缓存监听。
     *
     * @param listener listener
     */
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        if (audioClient != null)
            audioClient.a(listener);
    }

    public void startStream(VideoStreamParams videoParams, LiveCropParams liveCropParams, Handler mHandler) throws LiveException {
        streamingSender = new b(videoParams);
        streamingSender.a(mHandler);
        streamingSender.a(videoParams.pushUrl);
        // The recorder and the audio client share this one collecter, so both kinds of packets
        // reach the same sender with their type tag.
        final net.ixrito.live2.rtmp.c collecter = new net.ixrito.live2.rtmp.c() {
            @Override
            public void a(net.ixrito.live2.rtmp.b packet, int type) {
                streamingSender.a(packet, type);
            }
        };
        coreParameters = new e();
        audioClient = new d(coreParameters);
        // If a() reports failure, the method throws before the recorder is built or the sender is
        // started, and isRunning stays false.
        if (!audioClient.a()) {
            throw new LiveException("开启录音失败");
        }
        mVideoRecorder = new c(collecter, videoParams);
        mVideoRecorder.a(liveCropParams);
        mVideoRecorder.a();
        audioClient.a(collecter);
        // A new cached pool is made on each start and the sender runs as a task on it. isRunning
        // is set last, after every earlier step has succeeded.
        executorService = Executors.newCachedThreadPool();
        executorService.execute(streamingSender);
        isRunning = true;
    }

    /**
     * 停止推流、释放资源。
     */
    public void stop() {
        // isRunning is cleared before any release step can throw. An exception is printed, and the
        // steps after it in the try are skipped.
        isRunning = false;
        try {
            if (mVideoRecorder != null) {
                mVideoRecorder.b();
                mVideoRecorder = null;
            }
            if (audioClient != null) {
                audioClient.a((OnBufferingUpdateListener) null);
                audioClient.b();
                audioClient = null;
            }
            if (streamingSender != null) {
                streamingSender.a();
                streamingSender.b();
                streamingSender = null;
            }
            if (executorService != null) {
                executorService.shutdown();
                executorService = null;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

}
