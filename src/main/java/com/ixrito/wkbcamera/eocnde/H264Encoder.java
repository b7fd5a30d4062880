/*
 * Wraps an Android MediaCodec H.264 encoder that reads its pictures from an input Surface instead
 * of from byte buffers. initialize creates the codec, a dedicated handler thread and the input
 * surface; start registers the asynchronous callback on that thread and starts the codec. Each
 * encoded buffer is copied into a fresh array and passed to the FrameListener as a DATA frame, and
 * a format change produces one SPS frame carrying size, SPS and PPS. The expected order is
 * initialize, setFrameListener, start, then release, which stops the codec and frees the surface
 * and thread.
 */
package com.ixrito.wkbcamera.eocnde;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import com.ixrito.wkbcamera.utils.FormatTransfer;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class H264Encoder {
    private final static String TAG = "########";
    private final static String MIME_TYPE = "video/avc"; // H.264 Advanced Video

    private int videoWidth;
    private int videoHeight;
    private Surface inputSurface;
    private MediaCodec codec;
    private MediaFormat format;
    private Handler encodeHander;
    private HandlerThread encodeHandlerThread;
    /**
     * Set true by start and false by release; the output callback drops buffers while it is false.
     */
    private AtomicBoolean encoding; //是否编码中
    private FrameListener frameListener;

    /**
     * 编码器回调
     * 异步回调，不用轮询获取
     */
    private MediaCodec.Callback codecCallback = new MediaCodec.Callback() {
        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            //目前策略是不从外部直接输入数据
            return;
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec mediaCodec, int index, MediaCodec.BufferInfo bufferInfo) {
            if (!encoding.get()) {
                return;
            }
            ByteBuffer outputBuffer;
            try {
                // MediaCodec throws IllegalStateException here when the codec is no longer
                // executing, for example after release stopped it on another thread; the buffer is
                // then skipped.
                outputBuffer = mediaCodec.getOutputBuffer(index);
            } catch (IllegalStateException e) {
                return;
            }
            // Empty buffers have nothing to send but are still handed back to the codec below.
            if (bufferInfo.size != 0) {
                //解析数据
                outputBuffer.position(bufferInfo.offset);
                // Restricts reading to the valid bytes; with offset 0 and size 1200, get copies
                // bytes 0 to 1199.
                outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                // A separate array is needed because the codec buffer is returned for reuse right
                // after this callback.
                byte[] outData = new byte[bufferInfo.size];
                outputBuffer.get(outData);
                boolean isKeyFrame = (bufferInfo.flags&MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 ;
                // Runs on the encoder thread, so the listener must be set before start and must
                // cope with being called off the caller's thread.
                frameListener.onFrameAvailable(new Frame(outData, 0, outData.length, Frame.DATA, isKeyFrame));
            }
            try {
                // Returns the buffer to the codec; without it the codec would run out of output
                // buffers and stall.
                mediaCodec.releaseOutputBuffer(index, true);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
            Log.d(TAG, "onError");
        }



        @Override
        public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
            Log.d(TAG, "onOutputFormatChanged");
            // For AVC, csd-0 holds the SPS and csd-1 the PPS, each starting with a 4-byte start
            // code that position(4) skips; capacity is taken as the full length.
            ByteBuffer spsb = mediaFormat.getByteBuffer("csd-0");
            ByteBuffer ppsb = mediaFormat.getByteBuffer("csd-1");
            byte[] sps = new byte[spsb.capacity() - 4];
            spsb.position(4);
            spsb.get(sps, 0, sps.length);
            byte[] pps = new byte[ppsb.capacity() - 4];
            ppsb.position(4);
            ppsb.get(pps, 0, pps.length);
            // The 16 extra bytes hold four integer fields from toLH, which fits if each takes 4
            // bytes; with a 20-byte SPS and 4-byte PPS the array is 40 bytes: width at 0, height
            // at 4, SPS length at 8, SPS at 12 to 31, PPS length at 32, PPS at 36 to 39.
            byte[] data = new byte[sps.length + pps.length + 16];
            byte[] widthBytes = FormatTransfer.toLH(mediaFormat.getInteger(MediaFormat.KEY_WIDTH));
            byte[] heightBytes = FormatTransfer.toLH(mediaFormat.getInteger(MediaFormat.KEY_HEIGHT));
            int offset = 0;
            System.arraycopy(widthBytes, 0, data, offset, widthBytes.length);
            offset += widthBytes.length;
            System.arraycopy(heightBytes, 0, data, offset, heightBytes.length);
            offset += heightBytes.length;
            byte[] len = FormatTransfer.toLH(sps.length);
            System.arraycopy(len, 0, data, offset, len.length);
            offset += len.length;
            System.arraycopy(sps, 0, data, offset, sps.length);
            offset += sps.length;
            len = FormatTransfer.toLH(pps.length);
            System.arraycopy(len, 0, data, offset, len.length);
            offset += len.length;
            System.arraycopy(pps, 0, data, offset, pps.length);
            frameListener.onFrameAvailable(new Frame(data, 0, data.length, Frame.SPS, false));
        }
    };

    public H264Encoder() {
        encoding = new AtomicBoolean(false);
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    /**
     * If no H.264 encoder can be created, codec stays null and the method returns early, so a
     * later start throws.
     */
    public void initialize(int videoWidth, int videoHeight) {
        try {
            codec = MediaCodec.createEncoderByType(MIME_TYPE);
        } catch (IOException e) {
            e.printStackTrace();
            codec = null;
            return;
        }
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;

        encodeHandlerThread = new HandlerThread("EncoderThread");
        encodeHandlerThread.start();
        encodeHander = new Handler(encodeHandlerThread.getLooper());

        format = MediaFormat.createVideoFormat(MIME_TYPE, this.videoWidth, this.videoHeight);
        // Input comes from the surface, which is why onInputBufferAvailable does nothing.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Bit rate is three bits per pixel per second; 1280x720 gives 2,764,800.
        format.setInteger(MediaFormat.KEY_BIT_RATE, videoWidth * videoHeight * 3);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 20);
        // At 20 frames per second and one key frame every 2 seconds, about every 40th frame is a
        // key frame.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec allows createInputSurface only after configure and before start.
        inputSurface = codec.createInputSurface();
    }


    public void release() {
        if (codec!=null) {
            // Cleared first so callbacks still in flight stop copying and delivering output before
            // the codec is stopped.
            encoding.set(false);
            codec.stop();
            codec.setCallback(null);
            codec.release();
            codec = null;
            if (inputSurface != null) {
                inputSurface.release();
                inputSurface = null;
            }
            if (encodeHandlerThread != null) {
                encodeHandlerThread.quitSafely();
                encodeHandlerThread = null;
            }
        }
    }

    public void setFrameListener(FrameListener listener) {
        frameListener = listener;
    }

    /**
     * A second call while encoding does nothing; callbacks are delivered on the handler thread
     * created in initialize.
     */
    public void start() {
        if (encoding.get()) return;
        if (codec==null) {
            throw new IllegalArgumentException("startEncoder failed, is the MediaCodec has been init correct?");
        }
        encoding.set(true);
        codec.setCallback(codecCallback, encodeHander);
        codec.start();
    }

}
