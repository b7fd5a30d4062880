/*
 * Captures the screen through a MediaProjection virtual display, crops and scales it with OpenGL,
 * and delivers each frame as RGBA bytes. A worker thread owns the SurfaceManager: the virtual
 * display draws into its producer surface, and the thread redraws the latest frame into the
 * ImageReader surface at most once per 50 ms. The reader callback copies each image and forwards
 * it, or re-sends the previous frame while paused. prepare must run before start.
 */
package wkb.core2.opengllive.capture;

import android.graphics.PixelFormat;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import wkb.core2.recorderutil2.CropParams;

public class Capture {

	private CropParams cropParams;

	private SurfaceManager surfaceManager;

	private VirtualDisplay virtualDisplay;

	private MediaProjection mediaProjection;
	private int screenDensity;

	private WorkThread workThread;

	private ImageReader imageReader;

	private AtomicBoolean isRunning, isPause;

	private OnBufferAvailableListener onBufferAvailableListener;

	/**
	 * Last delivered frame; null until the first unpaused image arrives.
	 */
	private byte[] preFrame;

    private ImageReader.OnImageAvailableListener onImageAvailableListener = new ImageReader.OnImageAvailableListener() {

        @Override
        public void onImageAvailable(ImageReader reader) {
        	Image image = reader.acquireNextImage();

            Image.Plane[] planes = image.getPlanes();
            final int width = image.getWidth();
            final int height = image.getHeight();

            // While paused, the new image is closed without copying and the previous frame is sent
            // with the current size.
            if(isPause.get()){

            	if (onBufferAvailableListener != null) {
            		onBufferAvailableListener.onScreenCaptureBufferAvailable(preFrame, width, height);
            	}
                image.close();
            	return;
            }
            Image.Plane plane = planes[0];
            ByteBuffer buffer = plane.getBuffer();

            int pixelStride = plane.getPixelStride();
            int rowStride = plane.getRowStride();
            int rowPadding = rowStride - pixelStride * width;

			byte[] frame = copyToByteArray(buffer, width, height, rowPadding);
			preFrame = frame;

        	if (onBufferAvailableListener != null) {
        		onBufferAvailableListener.onScreenCaptureBufferAvailable(frame, width, height);
        	}

        	image.close();
        }
    };

	public Capture(CropParams cropParams){

		this.cropParams = cropParams;

		isRunning = new AtomicBoolean(false);
		isPause = new AtomicBoolean(false);

		initImageReader();
	}

	/**
	 * Packs rows tightly: source row i starts at i*(width*4 + rowPadding), so with width 720 and
	 * padding 64 row 2 is read from 5888 into destination offset 5760.
	 */
	private byte[] copyToByteArray(ByteBuffer buffer, int width, int height, int rowPadding) {
		byte[] frame = new byte[width * height * 4];
		int offsetSrc = 0;
		for(int i=0;i<height;i++) {
		    buffer.position(offsetSrc+i*rowPadding);  
		    buffer.get(frame, i*width*4, width*4);
		    offsetSrc += width*4;
		}
		return frame;
	}

	private void crop(float x, float y, float w, float h){
		if (surfaceManager != null) {
			surfaceManager.setCrop(x, y, w, h);
		}
	}

	private void initImageReader(){
		// Sized to the cut output, holding up to 25 images.
		imageReader = ImageReader.newInstance(cropParams.cutWidth, cropParams.cutHeight,
				PixelFormat.RGBA_8888, 25);

		// A null handler delivers images on the looper of the thread that constructs this Capture.
		imageReader.setOnImageAvailableListener(onImageAvailableListener, null);
	}

	private void staticFrameRate(){

    	surfaceManager.makeCurrent();
    	// Presents only when drawImage reports a frame; the swap pushes it into the ImageReader.
    	if (surfaceManager.drawImage()) {
    		surfaceManager.setPresentationTime(0);
    		surfaceManager.swapBuffers();
    	}
	}

	public void pause(){
		if (!isPause.get()) {
			if (isRunning.get()) {
				isPause.set(true);
			}
		}
	}

	public void prepare(MediaProjection projection, int density){
		mediaProjection = projection;
		screenDensity = density;
	}

	public void release(){
		if (isRunning.get()) {
			// Releasing during capture is refused, since the worker still renders into the virtual
			// display.
			throw new RuntimeException("work thread is running.");
		}

		virtualDisplay.release();
		mediaProjection = null;
	}

	public void resume(){
		if (isPause.get()) {
			if (isRunning.get()) {
				isPause.set(false);
			}
		}
	}

	public void setCropPos(CropParams cropParams) {
		if (surfaceManager != null) {
			surfaceManager.setCrop(cropParams.x, cropParams.y, cropParams.width, cropParams.height);
		}
	}

	public void setOnBufferAvailableListener(OnBufferAvailableListener onBufferAvailableListener) {
		this.onBufferAvailableListener = onBufferAvailableListener;
	}

	public void start(){
		if(isRunning.get())return;
		isRunning.set(true);
		workThread = new WorkThread();
		workThread.start();
	}

	public void stop(){
		// Clearing the flag first lets the worker loop exit so the join can return.
		isRunning.set(false);
		if (workThread != null) {
			try {
				workThread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		release();
	}

	private class WorkThread extends Thread{

		@Override
		public void run() {
			// GL objects are built on this thread so the EGL context is current where drawing
			// happens.
			surfaceManager = new SurfaceManager();
			surfaceManager.initialize(imageReader.getSurface());
			// The producer takes full-screen frames while the output is the cut size; the crop
			// picks the region between them.
			surfaceManager.setDefaultBufferSize(cropParams.screenWidth, cropParams.screenHeight);
			surfaceManager.setOutputSize(cropParams.cutWidth, cropParams.cutHeight);
    		crop(cropParams.x, cropParams.y, cropParams.width, cropParams.height);

			virtualDisplay = mediaProjection.createVirtualDisplay("Live Display",
					cropParams.screenWidth, cropParams.screenHeight, screenDensity,
					0,
					surfaceManager.getSurface(), null, null);

			surfaceManager.setStaticFrameRate(true);
			
			while (isRunning.get()) {

				long s = System.nanoTime();

				try {

					staticFrameRate();


    			} catch (Exception e) {
    				e.printStackTrace();
    			} finally {
    				try {
    					// 每轮至少间隔50毫秒
    					long interval = (50L - (System.nanoTime() - s) / 1000000L);
    					if (interval > 0)
    						Thread.sleep(interval);

    				} catch (Exception e2) {
    					e2.printStackTrace();
    				}
    			}
    		}
		}
	}
}
