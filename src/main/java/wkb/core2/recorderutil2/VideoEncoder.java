/*
 * Captures a MediaProjection screen into a hardware MediaCodec encoder on its own thread, and
 * passes each encoded frame and each output format change to a VideoEncoderDelegate. start
 * prepares the codec, retrying once after the config's fixSize adjustment, then starts a thread
 * running encodeVideo. encodeVideo connects a SurfaceManager to the codec input surface, points a
 * virtual display at it and calls staticFrameRate in a loop until isRunning is cleared. Caller
 * threads and the encoding thread share the AtomicBoolean flags: pause skips frames, videoPause
 * selects between the two drawing paths, and videoContinueWait adds one 400 ms delay after a state
 * change. stop clears isRunning, waits for the thread, then releases the codec, the surfaces and
 * the display.
 */
package wkb.core2.recorderutil2;

import android.annotation.TargetApi;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import wkb.core2.export.Watermark;

/**
 * 视频编码器
 */
public class VideoEncoder {
    private VideoEncodeConfig videoEncoderConfig = null;
    private MediaProjection mMediaProjection = null;

    private VirtualDisplay mVirtualDisplay = null;
    private MediaCodec mVideoCodec = null;
    private MediaCodec.BufferInfo mVideoBufferInfo = null;
    private Thread mVideoThread = null;
    private VideoEncoderDelegate delegate = null;

    private AtomicBoolean isRunning; //是否正在运行
    private AtomicBoolean pause;    //是否暂停
    private AtomicBoolean videoPause;       //是否要停止绘制画面
    private AtomicBoolean videoContinueWait; //状态切换后是否需要先等待再绘制
    private long mTimePreFrame; //每帧间隔时间(毫秒)
    /**
     * Presentation time of the last submitted frame in nanoseconds; each new stamp is forced above
     * it, so the values only grow.
     */
    private long lastTimeNs;

    private SurfaceManager surfaceManager;
    private Surface codecInputSurface;

    private Watermark mWatermark;
    private TimerService timerService; //校准时间


    /**
     * @param mediaProjection     用录屏的上下文参数
     * @param videoEncoderConfig  编码器配置参数
     * @param timerService        校准时间(产生时间戳)
     */
    public VideoEncoder(final MediaProjection mediaProjection
            , final VideoEncodeConfig videoEncoderConfig, final TimerService timerService) {
        this.mMediaProjection = mediaProjection;
        this.videoEncoderConfig = videoEncoderConfig;
        this.timerService = timerService;

        isRunning = new AtomicBoolean(false);
        pause = new AtomicBoolean(false);
        videoPause = new AtomicBoolean(false);
        videoContinueWait = new AtomicBoolean(false);
    }

    /**
     * 硬编码初始化失败时,使用备用参数重试
     */
    private void fixFormat() throws RecorderException {
        try {
            // Adjusts the configured size before retrying; any failure here becomes a
            // RecorderException with message "1", and start then releases any codec left behind.
            videoEncoderConfig.fixSize();
            mVideoCodec = MediaCodec.createEncoderByType(videoEncoderConfig.mimeType);
            mVideoCodec.configure(videoEncoderConfig.toFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codecInputSurface = mVideoCodec.createInputSurface();
            mVideoCodec.start();
        } catch (Exception e) {
            throw new RecorderException("1");
        }
    }

    /**
     * 准备工作
     */
    private void prepareVideoEncoder() throws RecorderException {
        // Integer division, so 30 fps gives 33 ms and 15 fps gives 66 ms; staticFrameRate sleeps
        // toward this per-frame budget.
        mTimePreFrame = 1000 / videoEncoderConfig.framerate;
        mVideoBufferInfo = new MediaCodec.BufferInfo();
        //创建一个硬编码器
        try {
            mVideoCodec = MediaCodec.createEncoderByType(videoEncoderConfig.mimeType);
            mVideoCodec.configure(videoEncoderConfig.toFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codecInputSurface = mVideoCodec.createInputSurface();
            mVideoCodec.start();
        } catch (Exception e) {
            // Releases a codec created before the failure, so that fixFormat starts from a new
            // instance after the size adjustment.
            if (mVideoCodec != null) {
                mVideoCodec.release();
                mVideoCodec = null;
            }
            fixFormat();
        }
    }

    /**
     * 视频数据实时回调
     */
    private void saveRealData(MediaCodec.BufferInfo bufferInfo, ByteBuffer realData) {
        if (delegate != null) {
            delegate.onVideoBufferAvailable(realData, bufferInfo);
        }
    }

    private void saveAVCDecoderConfigurationRecord(MediaFormat mediaFormat) {
        if (delegate != null) {
            delegate.onVideoFormatChanged(mediaFormat);
        }
    }

    /**
     * 出队列操作
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean drainEncoder() {
        int index;
        // Loops until the codec has no output ready (returns false) or the end-of-stream buffer is
        // seen (returns true); after a format change is forwarded, the loop keeps draining.
        for (; ; ) {
            index = mVideoCodec.dequeueOutputBuffer(mVideoBufferInfo, 0);//timeoutUs 为 0秒 是非阻塞
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return false;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat mediaFormat = mVideoCodec.getOutputFormat();
                saveAVCDecoderConfigurationRecord(mediaFormat);
            } else if (index < 0) {
                //ignore
            } else {
                // Empty buffers, and buffers whose flags equal exactly BUFFER_FLAG_CODEC_CONFIG,
                // are not delivered; the format reaches the delegate through
                // INFO_OUTPUT_FORMAT_CHANGED instead.
                if (mVideoBufferInfo.flags != MediaCodec.BUFFER_FLAG_CODEC_CONFIG && mVideoBufferInfo.size != 0) {
                    ByteBuffer realData = mVideoCodec.getOutputBuffers()[index];
                    // The slice given to the delegate starts four bytes past the buffer offset and
                    // ends at offset + size, so with offset 0 and size 1,000 the delegate sees
                    // bytes 4 to 999.
                    realData.position(mVideoBufferInfo.offset + 4);
                    realData.limit(mVideoBufferInfo.offset + mVideoBufferInfo.size);
                    saveRealData(mVideoBufferInfo, realData);
                }

                // Every dequeued buffer goes back to the codec whether or not it was delivered, so
                // the delegate has to use the data during the callback, before the codec reuses
                // the buffer.
                mVideoCodec.releaseOutputBuffer(index, false);

                if ((mVideoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return true;
                }
            }
        }
    }

    /**
     * test fps processe
     * 静态帧率
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void staticFrameRate() {
        long start_time = System.nanoTime();

        // Binds the surface manager's rendering context on the encoding thread before any drawing.
        surfaceManager.makeCurrent();
        // With videoPause set, draw() is followed by a submitted frame every time; otherwise a
        // frame is stamped and submitted only when drawImage() returns true.
        if (videoPause.get()) {
            surfaceManager.draw();
            long timeNs = timerService.getTimeNs();
            // If the timer has not moved past the previous frame, the frame gets the previous time
            // plus 66 ms. For example, with last = 1,000 ms and timer = 1,000 ms, the result is
            // 1,066 ms, and a timer still at 1,000 ms next gives 1,132 ms.
            if (timeNs <= lastTimeNs) timeNs = lastTimeNs + 66000000;
            lastTimeNs = timeNs;
            // The time is set before swapBuffers so that it is attached to the frame the codec
            // receives; drainEncoder then forwards whatever output is ready without waiting.
            surfaceManager.setPresentationTime(lastTimeNs);
            surfaceManager.swapBuffers();
            drainEncoder();
        } else {
            if (surfaceManager.drawImage()) {
                long timeNs = timerService.getTimeNs();
                if (timeNs <= lastTimeNs) timeNs = lastTimeNs + 66000000;
                lastTimeNs = timeNs;
                surfaceManager.setPresentationTime(lastTimeNs);
                surfaceManager.swapBuffers();
                drainEncoder();
            }
        }

        long end_time = System.nanoTime();
        // Sleeps only for what is left of the frame budget: with 66 ms per frame and 10 ms of work
        // it sleeps 56 ms, and work of 66 ms or more skips the sleep.
        long diff = mTimePreFrame - (end_time - start_time) / 1000000;
        if (diff > 0) {
            try {
                Thread.sleep(diff);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void encodeVideo() {
        // Created here, on the same thread that later calls makeCurrent and draws through it, with
        // the codec input surface as its target.
        surfaceManager = new SurfaceManager();
        surfaceManager.initialize(codecInputSurface);
        surfaceManager.setDefaultBufferSize(videoEncoderConfig.cropParams.screenWidth,
                videoEncoderConfig.cropParams.screenHeight);
        surfaceManager.setOutputSize(videoEncoderConfig.width, videoEncoderConfig.height);
        if (videoEncoderConfig.cropParams != null) {
            surfaceManager.setCrop(videoEncoderConfig.cropParams.x,
                    videoEncoderConfig.cropParams.y, videoEncoderConfig.cropParams.width,
                    videoEncoderConfig.cropParams.height);
            surfaceManager.setWatermark(mWatermark);
        }

        // The virtual display renders at the full screen size into the surface manager's surface,
        // whose default buffer size was set to the same screen dimensions above.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("Recording Display",
                videoEncoderConfig.cropParams.screenWidth, videoEncoderConfig.cropParams.screenHeight,
                videoEncoderConfig.cropParams.screenDensityDpi,
                0, surfaceManager.getSurface(), null, null);

        surfaceManager.setStaticFrameRate(true);

        // The flags are read again on every pass, so pause, continue and stop calls from other
        // threads take effect between frames; while paused, the loop keeps cycling without
        // drawing.
        while (true) {
            if (isRunning.get() == false) {
                return;
            }
            if (pause.get() == true) {
                continue;
            }

            // After a state change the loop waits 400 ms once, then checks pause again so that a
            // pause issued during the wait stops the next frame.
            if (videoContinueWait.get()) {
                videoContinueWait.set(false);

                //状态切换后先等待一段时间再继续绘制
                try {
                    Thread.sleep(400);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (pause.get() == true) {
                    continue;
                }
            }

            //test fps processe  静态帧率
            staticFrameRate();
        }
    }

    public void setVideoEncoderDelegate(VideoEncoderDelegate delegate) {
        this.delegate = delegate;
    }

    public void crop(boolean isDisableCrop) {
        // Has no effect until the encoding thread has created the surface manager.
        if (surfaceManager == null) {
            return;
        }
        // Passing true applies the configured crop rectangle when cropParams exist; passing false,
        // or having no cropParams, passes the fixed rectangle 0, 0, 1, 1.
        if (isDisableCrop && videoEncoderConfig.cropParams != null) {
            surfaceManager.setCrop(videoEncoderConfig.cropParams.x,
                    videoEncoderConfig.cropParams.y, videoEncoderConfig.cropParams.width,
                    videoEncoderConfig.cropParams.height);
        } else {
            surfaceManager.setCrop(0, 0, 1, 1);
        }
    }

    public void start(Watermark watermark) throws RecorderException {
        if (mMediaProjection == null) {
            throw new RuntimeException("未初始化MediaProjection");
        }

        if (isRunning.get() == true) {
            throw new RuntimeException("编码器已启动");
        }
        isRunning.set(true);
        pause.set(false);
        videoPause.set(false);
        this.mWatermark = watermark;

        try {
            prepareVideoEncoder();
        } catch (RecorderException e) {
            // If preparation fails, the running flag is cleared again and the codec released, so
            // start can be called once more.
            isRunning.set(false);
            if (mVideoCodec != null) {
                mVideoCodec.release();
                mVideoCodec = null;
            }
            throw e;
        }
        //开始录制：开启线程不断执行编码操作
        mVideoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                encodeVideo();
            }
        });
        // Encoding, drawing and draining all run on this one thread; the pause and continue
        // methods only flip flags that it reads.
        mVideoThread.start();
    }

    public void pause() {
        if (isRunning.get() && pause.get() == false) {
            pause.set(true);
        }
    }

    /**
     * Resuming clears both pause and videoPause and requests the 400 ms wait before the next
     * frame.
     */
    public void contine() {
        if (isRunning.get() && pause.get() == true) {
            videoContinueWait.set(true);
            videoPause.set(false);
            pause.set(false);
        }
    }

    /**
     * Acts only while running, not paused and not already in videoPause; after the 400 ms wait, it
     * switches staticFrameRate to the draw() path.
     */
    public void vodeoPause() {
        if (isRunning.get() && pause.get() == false && videoPause.get() == false) {
            videoContinueWait.set(true);
            videoPause.set(true);
        }
    }

    public void videoContinue() {
        if (isRunning.get() && videoPause.get()) {
            videoContinueWait.set(true);
            videoPause.set(false);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void stop() {
        if (!isRunning.get())
            return;

        // Clearing isRunning lets the loop return after its current frame; the join below makes
        // sure the loop no longer uses the codec or the surface manager when they are released.
        isRunning.set(false);

        if (mMediaProjection != null) {
            mMediaProjection = null;
        }

        try {
            mVideoThread.join(); //等待编码线程执行完毕
            mVideoThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mVideoCodec != null) {
            mVideoCodec.release();
            mVideoCodec = null;
        }

        if (mVideoBufferInfo != null)
            mVideoBufferInfo = null;

        if (surfaceManager != null) {
            surfaceManager.release();
        }

        // The virtual display is released last, after the surface it feeds has been released.
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
    }
}
