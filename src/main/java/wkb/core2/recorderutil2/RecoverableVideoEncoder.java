/*
 * Encodes screen content from a MediaProjection into a surface-input MediaCodec on its own thread
 * and hands each encoded buffer and format change to a VideoEncoderDelegate. start() configures
 * the codec on the caller's thread. A worker thread then builds a SurfaceManager on the codec's
 * input surface, points a VirtualDisplay at that manager's texture surface, and loops until stop()
 * clears isRunning. Each pass draws the latest texture through the crop and watermark filters,
 * stamps it with a TimerService time that is forced to rise, swaps it into the codec, drains the
 * output and pads the pass to one frame period. pause() freezes the loop entirely, vodeoPause()
 * keeps repeating the last picture, and RecoverableWait makes frames flow at a fixed rate for a
 * short time after either pause ends.
 */
package wkb.core2.recorderutil2;

import android.annotation.TargetApi;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import wkb.core2.export.Watermark;

/**
 * 可恢复的视频编码器
 */
public class RecoverableVideoEncoder {

    private VideoEncodeConfig videoEncoderConfig = null; //视频编码配置
    private MediaProjection mMediaProjection = null; // 用于产生VirtualDisplay
    private VirtualDisplay mVirtualDisplay = null; //屏幕虚拟对象，同时会将绘制指令传递到绑定的Surface中
    private MediaCodec mVideoCodec = null; // 编码器
    private MediaCodec.BufferInfo mVideoBufferInfo = null; // 用于保存编码后的数据信息
    private Thread mVideoThread = null; // 用于编码的线程

    private VideoEncoderDelegate delegate = null; // 编码器回调
    private AtomicBoolean isRunning; // 编码器是否启动中
    private AtomicBoolean pause; //暂停
    /**
     * Set by vodeoPause(). While it is set and no fixed-rate window is open, staticFrameRate
     * re-encodes the last drawn picture on every frame period.
     */
    private AtomicBoolean videoPause;
    /**
     * Opens a window after a resume during which encodeVideo renders on every frame period instead
     * of waiting for screen changes.
     */
    private RecoverableWait videoRecoverableWait;

    // 用于判断支持的SDK
    private boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    private boolean isKITKAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    // 编码器的输入Surface
    private Surface codecInputSurface;
    private SurfaceManager surfaceManager;
    //每帧要多少纳秒
    private long mTimePreFrame;

    private long remainNanosTime;

    /**
     * Last presentation time handed to the encoder. encodeVideo and staticFrameRate share it so
     * timestamps keep rising across both paths; it starts at 0 for each instance.
     */
    private long lastTimeNs;
    private TimerService timerService;

    private Watermark mWatermark;

    /**
     * 构造方法 需要录屏权限
     * @param mMediaProjection
     * @param videoEncoderConfig
     * @param timerService
     */
    public RecoverableVideoEncoder(MediaProjection mMediaProjection
            , VideoEncodeConfig videoEncoderConfig, TimerService timerService) {

        this.mMediaProjection = mMediaProjection;
        this.videoEncoderConfig = videoEncoderConfig;
        this.timerService = timerService;
        isRunning = new AtomicBoolean(false);
        pause= new AtomicBoolean(false);
        videoPause= new AtomicBoolean(false);
        videoRecoverableWait=new RecoverableWait();
    }

    /**
     * Runs on the encoding thread. SurfaceManager is created here so its EGL context is current on
     * this thread, and every later draw, swap and updateTexImage call relies on that.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void encodeVideo() {

        surfaceManager= new SurfaceManager();
        surfaceManager.initialize(codecInputSurface);
        // The input texture is sized to the screen, matching the VirtualDisplay created below,
        // while setOutputSize sizes the filters to the encoded frame.
        surfaceManager.setDefaultBufferSize(videoEncoderConfig.cropParams.screenWidth, videoEncoderConfig.cropParams.screenHeight);
        surfaceManager.setOutputSize(videoEncoderConfig.width, videoEncoderConfig.height);
        if(videoEncoderConfig.cropParams !=null){
            surfaceManager.setCrop(videoEncoderConfig.cropParams.x, videoEncoderConfig.cropParams.y, videoEncoderConfig.cropParams.width, videoEncoderConfig.cropParams.height);
            surfaceManager.setWatermark(mWatermark);
        }
        //绑定到虚拟显示
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("Recording Display",
                videoEncoderConfig.cropParams.screenWidth, videoEncoderConfig.cropParams.screenHeight, videoEncoderConfig.cropParams.screenDensityDpi,
                0 /*flags*/,
                surfaceManager.getSurface(), null, null);
        // In static mode onFrameAvailable only raises flags, and staticFrameRate draws only after
        // the display has produced a frame.
        surfaceManager.setStaticFrameRate(true);

        //循环执行，直到编码器停止
        long frameTime;
        while (isRunning.get()) {
            // While fully paused, nothing is drawn or drained and the loop spins until contine()
            // or stop().
            if (pause.get()) {
                continue;
            }

            // True for WAIT_TIME after contine() or videoContinue(). In that case the current
            // texture is drawn on every frame period whether or not the screen changed, and no new
            // image is latched from the display.
            if(videoRecoverableWait.needWait()){
                //静态帧率，屏幕发生变化才会刷新画面，因此我们需要手动通知刷新
                surfaceManager.draw();
                //获取当前时间戳
                frameTime= System.nanoTime();
                //如果时间戳 <= 上一帧，给时间戳加上固定补偿

                long timeNs = timerService.getTimeNs();
                // A timestamp not above the previous one is set to the previous one plus
                // 62,500,000 ns (62.5 ms), so a frozen 5,000,000,000 after 5,000,000,000 becomes
                // 5,062,500,000, then 5,125,000,000, and timestamps keep increasing.
                if (timeNs <= lastTimeNs ) {//小于等于的时候才补偿
                    timeNs = lastTimeNs + 62500000L;
                }
                lastTimeNs=timeNs;
                surfaceManager.setPresentationTime(timeNs);
                surfaceManager.swapBuffers();
                // Drained right after each swap so encoded output reaches the delegate instead of
                // piling up inside the codec.
                drainEncoder();
                // Pads the pass to one frame period measured from frameTime, which was taken
                // before drawing.
                sleep(frameTime);
            }else{
                staticFrameRate();
            }

        }
    }

    /**
     * Pulls every output buffer the codec has ready without blocking (timeout 0), passes each one
     * to the delegate and stops at INFO_TRY_AGAIN_LATER. The INFO_ codes are negative, so the loop
     * also ends after a buffers-changed or format-changed event, and any remaining output waits
     * for the next call.
     */
    private void drainEncoder() {
        Log.i("TbsReaderView", "---drainEncoder");
        // Used only before Lollipop; from Lollipop on, each buffer is fetched by index with
        // getOutputBuffer.
        ByteBuffer[] outputBuffers = mVideoCodec.getOutputBuffers();

        int outputBufferIndex;
        do {
            // dequeueOutputBuffer 获取输出缓冲
            outputBufferIndex = mVideoCodec.dequeueOutputBuffer(mVideoBufferInfo, 0);
            if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // 获取输出buffer超时
                break;
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // 新版已废弃 无需理会
                if (!isLollipop) {
                    outputBuffers = mVideoCodec.getOutputBuffers();
                }
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                saveAVCDecoderConfigurationRecord(mVideoCodec.getOutputFormat());
            } else {
                ByteBuffer realData = isLollipop ? mVideoCodec.getOutputBuffer(outputBufferIndex) : outputBuffers[outputBufferIndex];

                // Limits the buffer to the bytes this BufferInfo describes. Below KitKat the
                // buffer is passed on with whatever position and limit the codec left.
                if (isKITKAT) {
                    realData.position(mVideoBufferInfo.offset);
                    realData.limit(mVideoBufferInfo.offset + mVideoBufferInfo.size);
                }

                // The delegate must use or copy the data during this call, because the buffer goes
                // back to the codec on the next line.
                saveRealData(realData, mVideoBufferInfo);

                // 释放output buffer
                mVideoCodec.releaseOutputBuffer(outputBufferIndex, false);
            }
        } while (outputBufferIndex >= 0);
    }

    /**
     * Fallback after a failed configure. It replaces the configured size with a standard 16:9 or
     * 4:3 size through fixSize() and builds the codec again. Any failure becomes a
     * RecorderException, and a codec created before that failure stays in mVideoCodec for start()
     * to release.
     */
    private void fixFormat() throws RecorderException {
        try{
            videoEncoderConfig.fixSize();
            mVideoCodec = MediaCodec.createEncoderByType(videoEncoderConfig.mimeType);
            mVideoCodec.configure(videoEncoderConfig.toFormat(), null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            // createInputSurface has to come after configure and before start; SurfaceManager
            // later wraps this surface as its EGL render target.
            codecInputSurface = mVideoCodec.createInputSurface();//得到Surface用于填充缓存
            mVideoCodec.start();
        }catch (Exception e1){
            throw new RecorderException("1");
        }

    }

    // 准备编码器，失败时改用标准尺寸重试
    private void prepareVideoEncoder() throws RecorderException {
        // Frame period in whole nanoseconds; for example, 30 fps gives 33,333,333. framerate is
        // inherited from RecordConfig and must be non-zero, or this division throws.
        mTimePreFrame=1000000000/ videoEncoderConfig.framerate;
        mVideoBufferInfo = new MediaCodec.BufferInfo();
        try{
            mVideoCodec = MediaCodec.createEncoderByType(videoEncoderConfig.mimeType);
            mVideoCodec.configure(videoEncoderConfig.toFormat(), null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            codecInputSurface = mVideoCodec.createInputSurface();//得到Surface用于填充缓存
            mVideoCodec.start();
        }catch (Exception e1){
            // Releases the partly set up codec before the retry replaces mVideoCodec.
            if (mVideoCodec != null) {
                mVideoCodec.release();
                mVideoCodec = null;
            }
            fixFormat();
        }

    }

    // 通知结果
    private void saveAVCDecoderConfigurationRecord(MediaFormat newFormat) {
        if (delegate != null)
            delegate.onVideoFormatChanged(newFormat);
    }

    // 通知结果
    private void saveRealData(ByteBuffer realData, MediaCodec.BufferInfo mVideoBufferInfo) {
        if (delegate != null)
            delegate.onVideoBufferAvailable(realData, mVideoBufferInfo);
    }

    // 开始编码
    public void start(Watermark mWatermark) throws RecorderException {
        // stop() clears mMediaProjection, so an instance cannot be started again after it has been
        // stopped.
        if (mMediaProjection == null) {
            throw new RuntimeException("未初始化MediaProjection");
        }

        if (isRunning.get()) {
            throw new RuntimeException("编码器已启动");
        }

        // Set before the thread exists so the encoding loop sees true on its first check.
        isRunning.set(true);
        pause.set(false);
        videoPause.set(false);
        // Stored before the thread starts because encodeVideo hands it to the SurfaceManager.
        this.mWatermark=mWatermark;
        try {
            prepareVideoEncoder();
        } catch (RecorderException e) {
            // Leaves the encoder stopped so that a later start() is not refused as already
            // running.
            isRunning.set(false);
            if (mVideoCodec != null) {
                mVideoCodec.release();
                mVideoCodec = null;
            }
            throw e;
        }
        mVideoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                encodeVideo();
            }
        });
        mVideoThread.start();
    }

    // 停止编码
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void stop() {
        // Returns at once when not running, so a second stop() does nothing.
        if (!isRunning.get()) {
            return;
        }

        // Ends the encoding loop after its current pass.
        isRunning.set(false);

        if (mMediaProjection != null) {
            mMediaProjection = null;
        }

        try {
            // Waits for the loop to exit so the codec, surfaces and display are not released while
            // that thread still uses them.
            mVideoThread.join();
            mVideoThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mVideoCodec != null) {
            mVideoCodec.release();
            mVideoCodec = null;
        }

        if (mVideoBufferInfo != null) {
            mVideoBufferInfo = null;
        }

        // Releases the filters, surfaces and EGL context that the encoding thread created; the
        // join above has already ended that thread.
        if(surfaceManager!=null){
            surfaceManager.release();

        }

        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }

    }

    /**
     * Freezes the encoding loop only. TimerService is not paused here.
     */
    public void pause(){
        if (isRunning.get()) {
            if (!pause.get()) {
                pause.set(true);
            }
        }
    }

    /**
     * Reopens the fixed-rate window and also clears videoPause, so one resume ends both kinds of
     * pause.
     */
    public void contine(){
        if (isRunning.get()) {
            if (pause.get()) {
                videoRecoverableWait.contine();
                videoPause.set(false);
                pause.set(false);
            }
        }
    }

    /**
     * Does nothing until the encoding thread has created the SurfaceManager. When crop is false,
     * or cropParams is missing, it passes the unit rectangle (0, 0, 1, 1) in place of the crop.
     */
    public void crop(boolean crop){
        if(surfaceManager==null){
            return;
        }
        if(crop&&videoEncoderConfig.cropParams!=null){
            surfaceManager.setCrop(videoEncoderConfig.cropParams.x, videoEncoderConfig.cropParams.y, videoEncoderConfig.cropParams.width, videoEncoderConfig.cropParams.height);
        }else{
            surfaceManager.setCrop(0f, 0f, 1f, 1f);
        }

    }

    // 设置编码器事件监听
    public void setVideoEncoderDelegate(VideoEncoderDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * With framerate 30 (period 33,333,333 ns) it spins until 33,298,333 ns have passed since
     * frameTime; if the pass already took longer, it returns at once.
     */
    private void sleep(long frameTime) {
        //忙等待，直到距离frameTime经过了一帧的纳秒数（留35微秒余量）
        while (mTimePreFrame -(System.nanoTime()-frameTime)>35000){

        }

    }
    /**
     * Acts only while videoPause is set, and opens the same fixed-rate window as contine().
     */
    public void videoContinue(){
        if (isRunning.get()) {
            if (videoPause.get()) {
                videoRecoverableWait.contine();
                videoPause.set(false);
            }
        }

    }

    /**
     * Refused during a full pause or when video is already paused. It closes any fixed-rate window
     * at once, so the next pass takes the repeat branch of staticFrameRate.
     */
    public void vodeoPause(){
        if (isRunning.get()) {
            if (!pause.get()&&!videoPause.get()) {
                videoPause.set(true);
                videoRecoverableWait.videoPause();
            }
        }

    }
    // 控制静帧速率
    private void staticFrameRate () {
        // Runs when no fixed-rate window is open. During a video pause it re-encodes the last
        // latched picture every period; otherwise it draws only when drawImage reports a frame.
        long frameTime;
        Log.i("TbsReaderView", "---staticFrameRate");
        //获取当前时间戳
        frameTime=System.nanoTime();
        //是否暂停
        if (videoPause.get()) {
            //静态帧率，屏幕发生变化才会刷新画面，因此我们需要手动通知刷新
            surfaceManager.draw();
            // Same compensation as in encodeVideo. While TimerService is paused, getTimeNs keeps
            // returning its last value, so each repeated frame lands 62.5 ms after the previous
            // one. When the timer is not running it returns -1, which becomes the previous time
            // plus 62.5 ms.
            long timeNs = timerService.getTimeNs();
            if (timeNs <= lastTimeNs ) {//小于等于的时候才补偿
                timeNs = lastTimeNs + 62500000L;
            }
            lastTimeNs=timeNs;
            surfaceManager.setPresentationTime(timeNs);
            surfaceManager.swapBuffers();
        }else{
            //如果当前帧有画面请手动刷新
            //获取屏幕是否有图像
            boolean frameAvailable= surfaceManager.drawImage();
            // False only in static mode before any frame has arrived; this pass then skips drawing
            // and draining.
            if(!frameAvailable){
                //没有新画面时等到本帧时间结束
                sleep(frameTime);
                return;
            }

            //获取当前时间戳
            long timeNs = timerService.getTimeNs();
            if (timeNs <= lastTimeNs ) {//小于等于的时候才补偿
                timeNs = lastTimeNs + 62500000L;
            }
            lastTimeNs=timeNs;
            //设置到时间戳上
            surfaceManager.setPresentationTime(timeNs);
            surfaceManager.swapBuffers();
        }

        drainEncoder();
        sleep(frameTime);
    }
}
