/*
 * Owns an EGL context and turns frames written to its input Surface into cropped, watermarked
 * frames on an output Surface. initialize wraps the output in a WindowSurface and creates an
 * external OES texture, with a SurfaceTexture and input Surface on top of it. setOutputSize then
 * creates the crop and watermark filters, which setCrop and draw need. Each frame arrival sets
 * flags in onFrameAvailable, drawImage latches the texture and draws, and the caller presents with
 * setPresentationTime and swapBuffers. GL work needs the context made current on the drawing
 * thread via makeCurrent, and release frees everything in one pass.
 */
package wkb.core2.opengllive.rtccapture;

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
    private EglCore eglCore;
    private Surface producterSurface;
    private SurfaceTexture producterSurfaceTexture;
    private int producterTextureId;
    private WindowSurface consumerSide;
    private CropFilter cropFilter;
    /**
     * Texture transform passed to the filters. It is replaced with the SurfaceTexture's own matrix
     * each time a frame is latched.
     */
    private float[] matrix = {
            0.0f, 1.0f, 0.0f, 1.0f,
            0.0f, 0.0f, 0.0f, 1.0f,
            1.0f, 0.0f, 0.0f, 1.0f,
            1.0f, 1.0f, 0.0f, 1.0f
    };
    /**
     * Set on the first frame arrival and never cleared in this class, so in static mode drawImage
     * keeps redrawing from then on.
     */
    private boolean mFrameAvailable;
    /**
     * Marks a frame that is not yet latched, so updateTexImage runs once per arrival.
     */
    private boolean mUpdateText;
    private Object mFrameSyncObject;
    private WaterFilter waterFilter;
    private Watermark watermark;
    private boolean watermarkIsGif;
    /**
     * Number of watermark entries; 0 turns watermark drawing off.
     */
    private int watermarksize;
    private boolean mStaticFrameRate;
    public SurfaceManager() {
        eglCore = new EglCore();
        mFrameSyncObject = new Object();
    }

    /**
     * 绘制裁剪后的画面，并叠加水印
     */
    public void draw() {
        // The crop filter draws the OES texture first, so the watermarks land on top of it.
        cropFilter.drawFrame(producterTextureId, matrix);


        if(watermarksize>0) {
            // A GIF watermark draws one frame per call, taking the next position and bitmap each
            // time. Other watermarks draw every entry at its own position.
            if(watermarkIsGif) {
                RectF pos = watermark.nextRectF();
                waterFilter.setPosition(pos.left,pos.top,pos.right,pos.bottom);
                waterFilter.drawFrame(watermark.nextBitmap(),this.matrix);
            }else{
                for(int i=0;i<watermarksize;i++) {
                    RectF pos = watermark.getRectf(i);
                    waterFilter.setPosition(pos.left,pos.top,pos.right,pos.bottom);
                    waterFilter.drawFrame(watermark.getBitmap(i),this.matrix);
                }
            }
        }
    }

    /**
     * 跟draw是一样的，静态帧率模式下先更新纹理
     * @return 无可用画面时返回false
     */
    public boolean drawImage() {
        // In static mode a draw can happen without a new frame; the texture is updated only when
        // one has arrived.
        if(mStaticFrameRate){
            if (mFrameAvailable) {
                // Latch the next frame.
                if (mUpdateText) {
                    mUpdateText = false;
                    producterSurfaceTexture.updateTexImage();
                    // 使用SurfaceTexture的变换矩阵更新matrix
                    producterSurfaceTexture.getTransformMatrix(matrix);
                }
                draw();
                return true;
            } else {
                return false;
            }

        }else{
            // Non-static mode latches on every call, so it expects a new frame each time.
            producterSurfaceTexture.updateTexImage();
            producterSurfaceTexture.getTransformMatrix(matrix);
            draw();
            return true;
        }

    }

    public int getProducterTextureId() {
        return producterTextureId;
    }

    public Surface getSurface() {
        return this.producterSurface;
    }

    public long getTimestamp() {
        return producterSurfaceTexture.getTimestamp();
    }

    /**
     * 以给定的Surface作为输出，创建输入用的SurfaceTexture和Surface
     */
    public void initialize(Surface defaultDisplay) {
        // The output surface comes first because makeCurrent needs it, and the OES texture is
        // created with the context current.
        consumerSide = new WindowSurface(eglCore, defaultDisplay, true);
        makeCurrent();
        producterTextureId = OpenGlUtils.getExternalOESTextureID();
        producterSurfaceTexture = new SurfaceTexture(producterTextureId);
        producterSurfaceTexture.setOnFrameAvailableListener(this);
        producterSurface = new Surface(producterSurfaceTexture);
    }

    public void makeCurrent() {
        consumerSide.makeCurrent();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // In static mode only the flags are set; otherwise any waiters on mFrameSyncObject are
        // also woken.
        if(mStaticFrameRate){
            mFrameAvailable = true;
            mUpdateText =true;
        }else{
            synchronized (mFrameSyncObject) {
                mFrameAvailable = true;
                mUpdateText = true;
                mFrameSyncObject.notifyAll();
            }
        }

    }

    /**
     * EglCore is released last, after the filters and surfaces created under it.
     */
    public void release() {
        if (cropFilter != null) {
            cropFilter.release();
        }
        if (waterFilter != null) {
            waterFilter.release();
        }
        if(watermark!=null) {
            watermark.release();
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
        if (eglCore != null) {
            eglCore.release();
        }
    }

    /**
     * Requires setOutputSize first, since cropFilter is created there.
     */
    public void setCrop(float x, float y, float width, float height) {
        cropFilter.crop(x, y, width, height);
    }

    // 设置输入缓冲区的尺寸
    public void setDefaultBufferSize(int width, int height) {
        // Sets the size the producer writes at, here the full screen size, while the filters
        // output the cropped size.
        producterSurfaceTexture.setDefaultBufferSize(width, height);
    }

    /**
     * 初始化输出尺寸，让滤镜生成固定的大小面积
     */
    public void setOutputSize(int width, int height) {
        cropFilter = new CropFilter(width, height);
        waterFilter = new WaterFilter(width,height);
    }

    public void setPresentationTime(long timeNanos) {
        consumerSide.setPresentationTime(timeNanos);
        GlUtil.checkGlError("eglPresentationTimeANDROID");
    }

    public void setStaticFrameRate(boolean staticFrameRate) {
        this.mStaticFrameRate = staticFrameRate;
    }

    /**
     * null clears the watermark; otherwise the entry count and GIF flag are read once here.
     */
    public void setWatermark(Watermark watermark) {
        this.watermark = watermark;
        if(watermark==null) {
            watermarksize =0;
        }else {
            watermarksize = watermark.size();
            watermarkIsGif = watermark.isGif();
        }
    }

    public void swapBuffers() {
        consumerSide.swapBuffers();
    }
}
