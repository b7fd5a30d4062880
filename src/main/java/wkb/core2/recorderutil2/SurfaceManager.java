/*
 * Renders screen frames through OpenGL ES into a video encoder's input surface. A SurfaceTexture
 * bound to an external OES texture receives frames through getSurface(). Each frame is latched
 * into the texture, drawn through a CropFilter and then any watermark images with WaterFilter,
 * given a presentation time, and swapped into the EGL window surface that wraps the codec surface.
 * initialize() must run before the other calls, setOutputSize() must run before draw() or
 * setCrop(), and GL calls belong on the thread that made the context current. onFrameAvailable
 * signals frame arrival through flags that drawImage() or awaitNewImage() consume.
 */
package wkb.core2.recorderutil2;

import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import wkb.core2.opengllive.eglcore.filter.CropFilter;
import wkb.core2.opengllive.eglcore.filter.WaterFilter;
import wkb.core2.opengllive.eglcore.gles.EglCore;
import wkb.core2.opengllive.eglcore.gles.GlUtil;
import wkb.core2.opengllive.eglcore.gles.OpenGlUtils;
import wkb.core2.opengllive.eglcore.gles.WindowSurface;

import wkb.core2.export.Watermark;

public class SurfaceManager implements SurfaceTexture.OnFrameAvailableListener {

    private EglCore eglCore;
    private WindowSurface consumerSide;
    private SurfaceTexture producterSurfaceTexture;
    private Surface producterSurface;
    private int producterTextureId;
    private CropFilter cropFilter;
    /**
     * Texture transform passed to both filters. getTransformMatrix overwrites it each time a frame
     * is latched, and these values apply only until the first latch.
     */
    private float[] matrix = {
            0f, 1f, 0f, 1f,
            0f, 0f, 0f, 1f,
            1f, 0f, 0f, 1f,
            1f, 1f, 0f, 1f,
    };

    private WaterFilter waterFilter;

    private Watermark watermark;
    private int watermarksize;
    private boolean watermarkIsGif;

    public SurfaceManager() {
        eglCore = new EglCore();
    }
    // SurfaceTexture callback
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {

        // In static mode nothing waits on the monitor, so the flags are set without locking;
        // drawImage polls them from the encoding thread, which is why they are volatile.
        if(mStaticFrameRate){
            mFrameAvailable = true;
            mUpdateText=true;
        }else{
            // Wakes awaitNewImage(), which waits on this same object.
            synchronized (mFrameSyncObject) {
                mFrameAvailable = true;
                mUpdateText=true;
                mFrameSyncObject.notifyAll();
            }
        }


    }
    //静态帧率标志
    private boolean mStaticFrameRate;

    private Object mFrameSyncObject = new Object();     // guards mFrameAvailable
    private volatile boolean mFrameAvailable;

    /**
     * Set for each arriving frame and cleared when drawImage latches it, so the texture is
     * re-latched only after the display has changed.
     */
    private volatile boolean mUpdateText;

    /**
     * Creates the EGL surface on the codec surface, makes it current and creates the input SurfaceTexture.
     */
    public void initialize(Surface codecSurface) {

        consumerSide = new WindowSurface(eglCore, codecSurface, true);

        // The context must be current before the texture id is generated, since generating it is a
        // GL call.
        makeCurrent();

        producterTextureId = OpenGlUtils.getExternalOESTextureID();
        producterSurfaceTexture = new SurfaceTexture(producterTextureId);
        producterSurfaceTexture.setOnFrameAvailableListener(this);
        producterSurface=new Surface(producterSurfaceTexture);

    }

    /**
     * Makes our EGL context and surface current.
     */
    public void makeCurrent() {

        consumerSide.makeCurrent();
    }

    public void setDefaultBufferSize(int width, int height){

        producterSurfaceTexture.setDefaultBufferSize(width,height);

    }

    public void setOutputSize(int width, int height){

        // Both filters render at the encoded frame size rather than the screen size.
        cropFilter=new CropFilter(width,height);
        waterFilter=new WaterFilter(width,height);
    }
    /**
     * Returns the input surface that receives the screen content.
     */
    public Surface getSurface() {
        return producterSurface;
    }

    public long getTimestamp(){
        return producterSurfaceTexture.getTimestamp();
    }

    /**
     * Waits for the onFrameAvailable callback, then latches the next buffer into the texture.
     */
    public void awaitNewImage() {
        // Each wait lasts up to 2500 ms and throws if no frame has arrived by then. The flag is
        // cleared under the lock, and the texture is latched outside it.
        final int TIMEOUT_MS = 2500;

        synchronized (mFrameSyncObject) {
            while (!mFrameAvailable) {
                try {
                    // Wait for onFrameAvailable() to signal us, with a timeout.
                    mFrameSyncObject.wait(TIMEOUT_MS);
                    if (!mFrameAvailable) {
                        throw new RuntimeException("Camera frame wait timed out");
                    }
                } catch (InterruptedException ie) {
                    throw new RuntimeException(ie);
                }
            }
            mFrameAvailable = false;
        }
        GlUtil.checkGlError("before updateTexImage");
        // updateTexImage has to run on the GL thread, which is why it happens here and not in the
        // onFrameAvailable callback.
        producterSurfaceTexture.updateTexImage();
        producterSurfaceTexture.getTransformMatrix(matrix);
    }

    public void draw(){
        cropFilter.drawFrame(producterTextureId,matrix);
        // A GIF watermark draws one frame per call, advanced by nextRectF and nextBitmap, so its
        // animation speed follows the draw rate. A still watermark draws each of its watermarksize
        // images on every call.
        if(watermarksize>0){
            if(watermarkIsGif){
                RectF rectF =watermark.nextRectF();
                waterFilter.setPosition(rectF.left,rectF.top,rectF.right,rectF.bottom);
                waterFilter.drawFrame(watermark.nextBitmap(),matrix);
            }else{
                for(int i=0;i<watermarksize;i++){
                    RectF rectF =watermark.getRectf(i);
                    waterFilter.setPosition(rectF.left,rectF.top,rectF.right,rectF.bottom);
                    waterFilter.drawFrame(watermark.getBitmap(i),matrix);
                }
            }

        }
    }

    /**
     * Outside static mode it always draws and returns true. In static mode it returns false only
     * while mFrameAvailable is unset. That flag is cleared only in awaitNewImage, so after the
     * first frame every call draws, and the texture is re-latched only when mUpdateText shows a
     * new frame.
     */
    public boolean drawImage(){
        if(mStaticFrameRate){
            if(mFrameAvailable){
                if (mUpdateText) {
                    mUpdateText = false;
                    //画面变化了才需要更新纹理图片
                    producterSurfaceTexture.updateTexImage();
                    producterSurfaceTexture.getTransformMatrix(matrix);

                }
            }else{
                return false;
            }
        }
        draw();
        return true;
    }

    public void setPresentationTime(long timeNanos) {
        consumerSide.setPresentationTime(timeNanos);
        GlUtil.checkGlError("eglPresentationTimeANDROID");
    }

    public void swapBuffers() {
        consumerSide.swapBuffers();
    }

    public void setCrop(float x, float y, float width,float height){
        cropFilter.crop(x, y, width, height);
    }

    public void setStaticFrameRate(boolean staticFrameRate) {
        mStaticFrameRate = staticFrameRate;
    }

    /**
     * eglCore is released last because the window surface was created from it; the Watermark
     * passed to setWatermark is released here too.
     */
    public void release(){
        if(cropFilter!=null){
            cropFilter.release();
        }

        if(waterFilter!=null){
            waterFilter.release();
        }

        if(producterSurface!=null){
            producterSurface.release();
        }

        if(producterSurfaceTexture!=null){
            producterSurfaceTexture.release();
        }

        if(consumerSide!=null){
            consumerSide.release();
        }

        if(watermark!=null){
            watermark.release();
        }

        if(eglCore!=null){
            eglCore.release();
        }
    }

    /**
     * A null watermark sets the size to 0 so draw() skips watermarking; watermarkIsGif then keeps
     * its previous value.
     */
    public void setWatermark(Watermark watermark){
        this.watermark=watermark;
        if(this.watermark==null){
            watermarksize=0;
        }else{
            watermarksize=watermark.size();
            watermarkIsGif=watermark.isGif();
        }

    }
}
