package net.ixrito.live2.common;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

/**
 * SurfaceTexture管理类
 */
public class SurfaceTextureManager implements SurfaceTexture.OnFrameAvailableListener {
  private SurfaceTexture mSurfaceTexture;
  private Object mFrameSyncObject = new Object();     // guards mFrameAvailable
  /**
   * 有数据到来的标记
   */
  private volatile boolean mFrameAvailable;
  /**
   * 是否需要刷新text
   */
  private volatile boolean mUpdateText = false;
  /**
   * 是否采取固定帧率的方式。
   */
  private boolean mStaticFrameRate = true;

  /**
   * SurfaceTexture纹理渲染类
   */
  private STextureRender mTextureRender;

  /**
   * Creates instances of TextureRender and SurfaceTexture.
   */
  public SurfaceTextureManager() {
    // The SurfaceTexture is built on the render's texture id, so surfaceCreated must run first.
    mTextureRender = new STextureRender();
    mTextureRender.surfaceCreated();

    //创建一个SurfaceTexture,并设定帧监听
    mSurfaceTexture = new SurfaceTexture(mTextureRender.getTextureId());
    mSurfaceTexture.setOnFrameAvailableListener(this);
  }

  /**
   * Reads the next frame.
   * <p>
   * <p>
   * Call this from a thread that has the EGL context current.  If possible, do
   * it from the thread that will render the frames.
   * <p>
   * <p>
   * If you don't want to block, call this from the frame callback.
   */
  public void awaitNewImage() {
    final int TIMEOUT_MS = 2500;//请求帧循环等待的超时时间

    //实现一个wait/notify逻辑 ：
    // 当没有数据到时，调用wait方法，wait方法会无限期等待，为了防止出现休眠情况，这里使用超时等待2500ms，
    // 如果超时则抛出异常退出。
    // 到来数据后，调用notify方法，指示可以进行渲染。

    synchronized (mFrameSyncObject) {
      // Only onFrameAvailable in non-fixed-rate mode calls notifyAll. In fixed-rate mode this wait
      // returns only by timeout, unless a frame was already flagged. The loop also covers spurious
      // wakeups, and a wait that ends with no frame throws instead of retrying.
      while (!mFrameAvailable) {
        try {
          // Wait for onFrameAvailable() to signal us.  Use a timeout to avoid
          // stalling if it doesn't arrive.
          mFrameSyncObject.wait(TIMEOUT_MS);//采用超时等待方案
          if (!mFrameAvailable) {
            throw new RuntimeException("Camera frame wait timed out");
          }
        } catch (InterruptedException ie) {
          // shouldn't happen
          throw new RuntimeException(ie);
        }
      }
      // Consumes the flag, so the next call waits for a newer frame.
      mFrameAvailable = false;
    }

    // Latch the data.
    mTextureRender.checkGlError("before updateTexImage");
    mSurfaceTexture.updateTexImage();
  }

  /**
   * 替换为新的片元着色器
   */
  public void changeFragmentShader(String fragmentShader) {
    mTextureRender.changeFragmentShader(fragmentShader);
  }

  /**
   * 设置crop进行裁剪的参数
   *
   * @param xStart
   * @param yStart
   * @param xEnd
   * @param yEnd
   */
  public void crop(float xStart, float yStart, float xEnd, float yEnd) {
    mTextureRender.resolveCrop(xStart, yStart, xEnd, yEnd);
  }

  /**
   * Draws the data from SurfaceTexture onto the given texture object.
   */
  public boolean drawImage() {
    boolean ret = false;
    // In fixed-rate mode nothing here resets mFrameAvailable. Once any frame has arrived, every
    // call redraws, and updateTexImage runs only when a newer frame has been flagged since the
    // last latch.
    if (mStaticFrameRate) {
      if (mFrameAvailable) {
        if (mUpdateText) {
          mUpdateText = false;
          mSurfaceTexture.updateTexImage();//把信息丢给SurfaceTexture显示出来
        }
        mTextureRender.drawFrame(mSurfaceTexture);//不断的绘制该图片
        ret = true;
      }
    } else {
      // Draws whatever image was last latched and always reports success.
      mTextureRender.drawFrame(mSurfaceTexture);
      ret = true;
    }
    return ret;
  }

  public SurfaceTexture getSurfaceTexture() {
    return mSurfaceTexture;
  }

  /**
   * New frame available.
   * 帧可用的回调
   */
  @Override
  public void onFrameAvailable(SurfaceTexture st) {
    // Fixed-rate mode only sets the flags, without locking or notifying; drawImage picks them up
    // by polling.
    if (mStaticFrameRate) {
      mFrameAvailable = true;
      mUpdateText = true;
    } else {
      synchronized (mFrameSyncObject) {
        if (mFrameAvailable) {
          //TODO 线程压力太大，丢弃部分新到来的数据。
        }
        mFrameAvailable = true;
        mUpdateText = true;
        mFrameSyncObject.notifyAll();//通知消费者,进行绘制操作
      }
    }
  }

  /**
   * release the 资源。
   */
  public void release() {
    // Releases the SurfaceTexture and its texture, then clears the references. Every other method
    // dereferences them, so none of them may be called afterwards.
    if (mSurfaceTexture != null) {
      mSurfaceTexture.release();
    }
    if (mTextureRender != null) {
      GLES20.glDeleteTextures(1, new int[]{mTextureRender.getTextureId()}, 0);
    }
    mTextureRender = null;
    mSurfaceTexture = null;
  }

  /**
   * Changes how onFrameAvailable signals and how drawImage draws. It is true by default.
   */
  public void setStaticFrameRate(boolean staticFrameRate) {
    mStaticFrameRate = staticFrameRate;
  }
}
