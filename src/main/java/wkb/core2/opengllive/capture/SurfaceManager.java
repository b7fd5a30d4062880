/*
 * Moves frames from a producer SurfaceTexture to a consumer window surface through OpenGL,
 * cropping them and optionally drawing watermarks on top. initialize builds the EGL window surface
 * on the given output, then an external texture with a SurfaceTexture and Surface that a source
 * renders into. setOutputSize must precede setCrop, since it creates the filters. Each drawImage
 * redraws the newest producer frame, and swapBuffers then sends it to the output.
 */
package wkb.core2.opengllive.capture;

import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import wkb.core2.export.Watermark;
import wkb.core2.opengllive.eglcore.filter.CropFilter;
import wkb.core2.opengllive.eglcore.filter.WaterFilter;
import wkb.core2.opengllive.eglcore.gles.EglCore;
import wkb.core2.opengllive.eglcore.gles.GlUtil;
import wkb.core2.opengllive.eglcore.gles.OpenGlUtils;
import wkb.core2.opengllive.eglcore.gles.WindowSurface;

public class SurfaceManager implements SurfaceTexture.OnFrameAvailableListener {

	/**
	 * 生产者的SurfaceTexture
	 */
	private SurfaceTexture producterSurfaceTexture;

	/**
	 * 生产者Surface
	 */
	private Surface producterSurface;

	/**
	 * 生产者的纹理ID
	 */
	private int producterTextureId;
	
	/**
	 * OpenGL Core
	 */
	private EglCore eglCore;
	
	/**
	 * 消费者
	 */
	private WindowSurface consumerSide;

	/**
	 * 需要在合适的时机通知有新的数据有效
	 */
	private boolean mFrameAvailable;
	private boolean mUpdateText;
	
	/**
	 * Replaced by the SurfaceTexture transform whenever a new frame is latched.
	 */
	private float[] matrix = {
		0f, 1f, 0f, 1f,
		0f, 0f,
		0f, 1f, 1f, 0f,
		0f, 1f, 1f, 1f, 0f, 1f
	};

	/**
	 * 对数据处理
	 */
	private CropFilter cropFilter;
	private WaterFilter waterFilter;
	private int watermarksize;
	private boolean watermarkIsGif;
	private Watermark watermark;

	public SurfaceManager(){
		eglCore = new EglCore();
		mFrameSyncObject = new Object();
	}

	/**
	 * The cropped frame is drawn first so watermarks land on top; a GIF watermark draws one frame
	 * per call, advancing each time, while other watermarks draw every entry.
	 */
	private void draw(){
		cropFilter.drawFrame(producterTextureId, matrix);
		if (watermarksize > 0) {
			if (watermarkIsGif) {
				RectF rectf = watermark.nextRectF();
				waterFilter.setPosition(rectf.left, rectf.top, rectf.right, rectf.bottom);
				waterFilter.drawFrame(watermark.nextBitmap(), matrix);
			} else {
				for(int i=0;i<watermarksize;i++){
					RectF rectf = watermark.getRectf(i);
					waterFilter.setPosition(rectf.left, rectf.top, rectf.right, rectf.bottom);
					waterFilter.drawFrame(watermark.getBitmap(i), matrix);
				}
			}
		}
	}

	public boolean drawImage(){
		// In static mode, once any frame has arrived the last one is redrawn on every call, and
		// the texture is updated only when a new frame was flagged; before the first frame nothing
		// is drawn and false is returned.
		if (mStaticFrameRate) {
			if (mFrameAvailable) {
				if (mUpdateText) {
					mUpdateText = false;
					producterSurfaceTexture.updateTexImage();
					producterSurfaceTexture.getTransformMatrix(matrix);
				}
			} else {
				return false;
			}
		} else {
			// Otherwise the texture is latched on every call.
			producterSurfaceTexture.updateTexImage();
			producterSurfaceTexture.getTransformMatrix(matrix);
		}
		draw();
		return true;
	}

	public int getProducterTextureId() {
		return producterTextureId;
	}

	public Surface getSurface() {
		return producterSurface;
	}

	public long getTimestamp() {
		return producterSurfaceTexture.getTimestamp();
	}

	public void initialize(Surface sourceSurface){
		// The consumer surface is made current before the texture is created, since creating a GL
		// texture needs a current EGL context.
		consumerSide = new WindowSurface(eglCore, sourceSurface, true);
		makeCurrent();
		producterTextureId = OpenGlUtils.getExternalOESTextureID();
		producterSurfaceTexture = new SurfaceTexture(producterTextureId);
		producterSurfaceTexture.setOnFrameAvailableListener(this);
		producterSurface = new Surface(producterSurfaceTexture);
	}

	public void makeCurrent(){
		consumerSide.makeCurrent();
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		if (mStaticFrameRate) {
			mFrameAvailable = true;
			mUpdateText = true;
		} else {
			// In non-static mode, any thread waiting on the sync object is woken.
			synchronized (mFrameSyncObject) {
				mFrameAvailable = true;
				mUpdateText = true;
				mFrameSyncObject.notifyAll();
			}
		}	
	}
	
	public void release(){
		// Filters and surfaces are released before the EGL core that backs them.
		if (cropFilter != null) {
			cropFilter.release();
		}
		if (waterFilter != null) {
			waterFilter.release();
		}
		if (producterSurface != null) {
			producterSurface.release();
		}
		if (producterSurfaceTexture != null) {
			producterSurfaceTexture.release();
		}
		if (consumerSide != null) {
			consumerSide.release();
		}
		if (watermark != null) {
			watermark.release();
		}
		if (eglCore != null) {
			eglCore.release();
		}
	}
	
	public void setCrop(float OriX, float OriY, float width, float height){
		cropFilter.crop(OriX, OriY, width, height);
	}

	public void setDefaultBufferSize(int screenWidth, int screenHeight) {
		producterSurfaceTexture.setDefaultBufferSize(screenWidth, screenHeight);
	}
	
	public void setOutputSize(int x, int y){
		cropFilter = new CropFilter(x, y);
		waterFilter = new WaterFilter(x, y);
	}
	
	public void setPresentationTime(long timestamp){
		consumerSide.setPresentationTime(timestamp);
		GlUtil.checkGlError("eglPresentationTimeANDROID");
	}

	private boolean mStaticFrameRate;
	private Object mFrameSyncObject;
	
	public void setStaticFrameRate(boolean staticFrameRate){
		mStaticFrameRate = staticFrameRate;
	}
	
	public void setWatermark(Watermark watermark){
		this.watermark = watermark;
		// A null watermark sets the count to zero, which turns off watermark drawing in draw.
		if (watermark == null) {
			watermarksize = 0;
		} else {
			// The count and GIF flag are read once here, so later changes to the watermark are not
			// seen.
			watermarksize = watermark.size();
			watermarkIsGif = watermark.isGif();
		}
	}
	
	public void swapBuffers(){
		consumerSide.swapBuffers();
	}
}
