/*
 * Captures the screen through a MediaProjection, crops it on the GPU and delivers each frame as
 * I420 bytes to an OnRtcBufferAvailableListener at a paced rate. The virtual display renders into
 * SurfaceManager's input surface. SurfaceManager draws the cropped picture into an ImageReader
 * surface, and the ImageReader callback copies the RGBA image, converts it and sends it. Setup,
 * drawing, image callbacks and pacing all run on one "sender" HandlerThread, driven by messages 0
 * (set up), 1 (wait for the first frame) and 2 (pace, then draw the next frame). prepare must be
 * called before start, and stop tears everything down.
 */
package wkb.core2.opengllive.rtccapture;

import android.graphics.PixelFormat;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zenrazo.libyuv.YuvUtils;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import wkb.core2.recorderutil2.CropParams;

/**
 * Rtc画面录制传输
 */

public class RtcCapture {
    private MediaProjection mediaProjection;
    private OnRtcBufferAvailableListener onBufferAvailableListener;
    private SurfaceManager surfaceManager;
    private int screenDensity;
    private VirtualDisplay virtualDisplay;
    private CropParams cropParams;
    private HandlerThread senderThread;
    private Handler senderHandler;
    private AtomicBoolean isRunning;
    /**
     * Set once onFirstFrameAvailable has fired, so it fires only once per instance.
     */
    private boolean firstFrameSend = false;
    /**
     * The last frame converted from the ImageReader. It is resent while paused and during the wait
     * window after a resume.
     */
    private Frame preFrame;

    /**
     * Holds one dense RGBA picture with its size, as copied out of an Image.
     */
    private class Frame {
        private int width;
        private int height;
        private byte[] data;

        public Frame() {
        }

        public Frame(int width, int height, byte[] data) {
            this.height = height;
            this.width = width;
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }

    private AtomicBoolean isPause;
    private RtcWait rtcWait;
    private ImageReader imageReader;
    private MediaProjection.Callback projectionCallback;

    public RtcCapture(CropParams cropParams) {
        this.cropParams = cropParams;
        // Odd crop sizes are rounded down to even, e.g. 1081 becomes 1080, because sendData sizes
        // the I420 buffer as width*height*3/2 and uses width/2 chroma strides. The caller's
        // CropParams object is changed in place.
        this.cropParams.cutWidth = this.cropParams.cutWidth % 2 == 1 ? this.cropParams.cutWidth - 1 : this.cropParams.cutWidth;
        this.cropParams.cutHeight = this.cropParams.cutHeight % 2 == 1 ? this.cropParams.cutHeight - 1 : this.cropParams.cutHeight;
        isRunning = new AtomicBoolean(false);
        isPause = new AtomicBoolean(false);
        rtcWait = new RtcWait();
    }

    /**
     * 将图像平面中的RGBA行数据拷贝为紧凑的数组，跳过每行末尾的填充
     */
    private byte[] copyToByteArray(ByteBuffer buffer, int width, int height, int padding) {
        byte[] data = new byte[width * height * 4];
        int currentByteIndex = 0;
        for (int j = 0; j < height; j++) {
            // Row j starts at j*padding plus the bytes of all earlier rows, which equals
            // j*rowStride. With width 720 and padding 64, row 2 starts at 128+5760 = 5888 =
            // 2*2944. The copy assumes 4 bytes per pixel, which matches the RGBA_8888 reader.
            buffer.position(j * padding + currentByteIndex);
            int dataLength = width * 4;
            buffer.get(data, currentByteIndex, dataLength);
            currentByteIndex += dataLength;
        }
        return data;
    }

    private void crop(float x, float y, float width, float height) {
        if (surfaceManager != null) {
            surfaceManager.setCrop(x, y, width, height);
        }
    }

    /**
     * Runs on the sender thread because the listener is registered with senderHandler. It returns
     * early after stop so no new conversion starts.
     */
    private ImageReader.OnImageAvailableListener onImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            if (!isRunning.get()) {
                return;
            }

            // The time spent in this callback is passed on in message 2, so the pacing sleep can
            // subtract it.
            long startTime = System.currentTimeMillis();

            Image image = reader.acquireNextImage();

            int width = image.getWidth();
            int height = image.getHeight();

            // While paused, the last captured frame, once there is one, is sent again instead of the new image.
            if (isPause.get() && preFrame != null) {
                sendData(preFrame);
            } else {
                Image.Plane[] planes = image.getPlanes();
                int pixelStride = planes[0].getPixelStride();
                int rowStride = planes[0].getRowStride();
                // These are the bytes past the pixels in each row, e.g. 2944 - 4*720 = 64.
                int rowPadding = rowStride - pixelStride * width;

                ByteBuffer buffer = planes[0].getBuffer();
                byte[] data = copyToByteArray(buffer, width, height, rowPadding);
                Frame frame = new Frame(width, height, data);
                sendData(frame);
                preFrame = frame;
            }
            // Closing the image returns its slot to the reader, which holds at most 15 images.
            image.close();

            // Each handled image schedules the next draw, so image delivery and message 2 together
            // form the capture loop.
            sendContinueDrawFrameMsg(startTime);
        }
    };

    private void initImageReader() {
        // The reader is sized to the crop output rather than the screen, so each image arrives
        // already cropped.
        imageReader = ImageReader.newInstance(cropParams.cutWidth, cropParams.cutHeight, PixelFormat.RGBA_8888, 15);
        imageReader.setOnImageAvailableListener(onImageAvailableListener, senderHandler);
    }

    /**
     * The order matters. The surface manager renders into the reader's surface. Its filters exist
     * only after setOutputSize, so crop can be applied only after that call. The virtual display
     * is created at full screen size and targets the manager's input surface.
     */
    private void initSurfaceManager() {
        surfaceManager = new SurfaceManager();
        surfaceManager.initialize(imageReader.getSurface());
        surfaceManager.setDefaultBufferSize(cropParams.screenWidth, cropParams.screenHeight);
        surfaceManager.setOutputSize(cropParams.cutWidth, cropParams.cutHeight);
        crop(cropParams.x, cropParams.y, cropParams.width, cropParams.height);
        // Android 14 refuses a virtual display from a projection that has no callback registered.
        projectionCallback = new MediaProjection.Callback() {
        };
        mediaProjection.registerCallback(projectionCallback, senderHandler);
        virtualDisplay = mediaProjection.createVirtualDisplay("Live Display", cropParams.screenWidth, cropParams.screenHeight, screenDensity, 0,
                surfaceManager.getSurface(), null, null);
        surfaceManager.setStaticFrameRate(true);
    }

    private void sendContinueDrawFrameMsg(long startTime) {
        long endTime = System.currentTimeMillis();
        long time = endTime - startTime;
        Message message = Message.obtain();
        // arg1 carries the milliseconds spent on the last image.
        message.what = 2;
        message.arg1 = (int) time;
        senderHandler.sendMessage(message);
    }

    private void sendData(Frame frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        byte[] data = frame.getData();

        // I420 needs 1.5 bytes per pixel. For 720x1280 that is 921,600 luma bytes plus two
        // 230,400-byte chroma planes, 1,382,400 bytes in all.
        byte[] i420bytes = new byte[width * height * 3 / 2];
        int rowStride = width * 4;
        //RGBA to I420
        YuvUtils.RgbaToI420(16781376, data, rowStride, i420bytes, width, width / 2, width / 2, width, height);
        if (onBufferAvailableListener != null) {
            onBufferAvailableListener.onScreenCaptureBufferAvailable(i420bytes,width,height);
        }
        // onFirstFrameAvailable follows the first delivered frame.
        if (!firstFrameSend && onBufferAvailableListener != null) {
            onBufferAvailableListener.onFirstFrameAvailable();
            firstFrameSend = true;
        }
    }

    // 屏幕未变动时依然绘制并发送画面
    private boolean staticFrameRate() {
        // Binds the EGL context and output surface on the sender thread before drawing. The result
        // is false only until the first screen frame reaches SurfaceManager; after that it redraws
        // the latest texture even when the screen is unchanged.
        surfaceManager.makeCurrent();
        // 是否有可用画面
        boolean isChanged = surfaceManager.drawImage();
        // 已绘制，提交到输出Surface
        if (isChanged) {
            // Swapping pushes the drawn picture into the ImageReader, which triggers
            // onImageAvailable.
            surfaceManager.setPresentationTime(0);
            surfaceManager.swapBuffers();
        }
        return isChanged;
    }

    /**
     * videoPause ends any resend window at once, so message 2 keeps drawing and the image listener
     * substitutes the previous frame.
     */
    public void pause() {
        if (isPause.get() || !isRunning.get()) {
            return;
        }
        rtcWait.videoPause();
        isPause.set(true);
    }

    /**
     * Must be called before start, because initSurfaceManager uses the projection and density.
     */
    public void prepare(MediaProjection mediaProjection, int screenDensity) {
        this.mediaProjection = mediaProjection;
        this.screenDensity = screenDensity;
    }

    /**
     * Throws if called while running. It releases the virtual display, closes the reader and
     * unregisters the projection callback; SurfaceManager is released separately in stop.
     */
    public void release() {
        if (isRunning.get()) {
            throw new RuntimeException("work thread is running.");
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        if (imageReader != null) {
            imageReader.close();
        }
        if (mediaProjection != null && projectionCallback != null) {
            mediaProjection.unregisterCallback(projectionCallback);
        }
        mediaProjection =null;
    }

    /**
     * contine opens RtcWait's 300 ms window, during which message 2 resends the previous frame
     * instead of drawing.
     */
    public void resume() {
        if (!isPause.get() || !isRunning.get()) {
            return;
        }
        rtcWait.contine();
        isPause.set(false);
    }

    /**
     * Only the crop rectangle is updated; the output size fixed at setup stays the same.
     */
    public void setCropPos(CropParams cropParams) {
        if (surfaceManager != null) {
            surfaceManager.setCrop(cropParams.x, cropParams.y, cropParams.width, cropParams.height);
        }
    }

    public void setOnBufferAvailableListener(OnRtcBufferAvailableListener l) {
        this.onBufferAvailableListener = l;
    }

    /**
     * Setup is posted as message 0, so the EGL context and image reader are created on the sender
     * thread, where all later drawing happens.
     */
    public void start() {
        if (isRunning.get()) {
            return;
        }
        isRunning.set(true);
        senderThread = new HandlerThread("sender");
        senderThread.start();

        senderHandler = new Handler(senderThread.getLooper()) {
            // Milliseconds the last draw in message 2 took; it is subtracted from the next pacing
            // sleep.
            private long drawTime =0;
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // After stop, messages still queued are dropped here.
                if (!isRunning.get()) {
                    return;
                }
                switch (msg.what) {
                    case 0:
                        initImageReader();
                        initSurfaceManager();
                        sendEmptyMessage(1);
                        break;
                    case 1:
                        // Until a screen frame arrives, this polls every 66 ms. Once a draw
                        // succeeds, no further message 1 is sent, and the loop continues through
                        // the image listener and message 2.
                        boolean isChanged = staticFrameRate();
                        if (!isChanged) {
                            try {
                                Thread.sleep(66);
                                sendEmptyMessage(1);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 2:
                        // 控制帧率，每帧间隔66毫秒
                        int ms = msg.arg1;
                        // 扣除上一帧的处理与绘制耗时
                        long sleep =66 - drawTime -ms;
                        if (sleep > 0) {
                            try {
                                Thread.sleep(sleep);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        long now = System.currentTimeMillis();
                        // Inside the resend window no draw happens, so no image arrives, and
                        // message 2 is posted again directly to keep frames flowing.
                        if (rtcWait.needWait()) {
                            // 再次回送当前画面
                            sendData(preFrame);
                            Message message = Message.obtain();
                            message.what = 2;
                            // With arg1 at 0, the next sleep subtracts only drawTime.
                            message.arg1 = 0;
                            senderHandler.sendMessage(message);
                        } else {
                            // This draw leads to a new image, which posts another message 2
                            // through onImageAvailable.
                            staticFrameRate();
                            drawTime = System.currentTimeMillis() - now;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        senderHandler.sendEmptyMessage(0);
    }

    public void stop() {
        // The callback is detached and isRunning cleared before release, which would throw
        // otherwise. Messages still queued return early once isRunning is false; after them the
        // SurfaceManager is released on the sender thread, where its EGL context is current.
        if (imageReader != null) {
            imageReader.setOnImageAvailableListener(null, senderHandler);
        }
        onBufferAvailableListener = null;
        isRunning.set(false);
        if (senderThread != null) {
            senderHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (surfaceManager != null) {
                        surfaceManager.release();
                    }
                }
            });
            senderThread.quitSafely();
            try {
                senderThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the caller can still see it.
                Thread.currentThread().interrupt();
            }
        }
        release();
    }
}
