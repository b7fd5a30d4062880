/*
 * Draws one producer SurfaceTexture, backed by an external OES texture, into several Previewer
 * targets that share one EglCore. Consumers are added first, then initialize makes one current,
 * creates the texture and filters, and exposes the SurfaceTexture for a source to draw into. On
 * each new frame, the image is latched, its transform read, and every consumer is made current,
 * drawn with the beauty or plain filter, and swapped. Consumers are keyed by tag, so adding one
 * with an existing tag replaces it.
 */
package com.ixrito.wkbcamera.opengl;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.ixrito.wkbcamera.opengl.filters.BaseFilter;
import com.ixrito.wkbcamera.opengl.filters.BeautyFilter;
import com.ixrito.wkbcamera.opengl.filters.NoFilter;
import wkb.core2.opengllive.eglcore.gles.EglCore;
import wkb.core2.opengllive.eglcore.gles.OpenGlUtils;
import wkb.core2.opengllive.eglcore.gles.WindowSurface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 消费者生产者
 * 实现filter在生产者之外
 */
public class SurfaceManager implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "########";

    private NoFilter recoderFilter;
    private NoFilter previewFilter;

    private EglCore eglCore;
    private List<Previewer> consumers;      //消费者

    private SurfaceTexture producterSurfaceTexture;   //生产者

    private int producterTextureId;

    private Context context;

    private long lastTime;  //最后帧时间


    /**
     * Initial values are overwritten by getTransformMatrix before every draw.
     */
    private float[] matrix = new float[]{
            0.f, 1.f, 0.f, 1.f,
            0.f, 0.f, 0.f, 1.f,
            1.f, 0.f, 0.f, 1.f,
            1.f, 1.f, 0.f, 1.f
    };

    public SurfaceManager(Context context) {
        this.context = context;
        this.eglCore = new EglCore();
        // A copy-on-write list lets consumers be added or removed while drawFrame iterates over
        // its own snapshot.
        this.consumers = new CopyOnWriteArrayList<>();
    }

    /**
     * Re-adding under an existing tag, such as preview with a new surface, replaces the entry and
     * releases the old window unless it is the same object.
     */
    public void addConsumer(Previewer previewer) {
        previewer.window = new WindowSurface(eglCore, previewer.surface, true);
        boolean isExist = false;
        for (int i = 0; i < consumers.size(); i++) {
            if (previewer.tag.equals(consumers.get(i).tag)) {
                isExist = true;
                Previewer old = consumers.get(i);
                if (old != previewer) {
                    old.window.release();
                }
                consumers.set(i, previewer);
            }
        }
        if (!isExist) {
            consumers.add(previewer);
        }
    }

    public void removeConsumer(String tag) {
        for (Previewer consumer : consumers) {
            if (tag.equals(consumer.tag)) {
                // Removing inside the loop is allowed because the copy-on-write iterator keeps the
                // old snapshot.
                consumers.remove(consumer);
                consumer.window.release();
            }
        }
    }

    public void destroy() {

        if (null != producterSurfaceTexture)
            producterSurfaceTexture.release();

        if (null != consumers) {
            for (Previewer consumer : consumers) {
                consumer.window.release();
            }
        }

        if (null != eglCore)
            eglCore.release();
    }

    public SurfaceTexture getProducterSurfaceTexture() {
        return producterSurfaceTexture;
    }

    /**
     * Throws if no consumer exists, because creating the texture needs a current GL context, which
     * comes from the first consumer's window.
     */
    public void initialize(boolean isRecoder) {
        if (consumers.size() == 0) {
            throw new RuntimeException("no consumers.");
        }
        consumers.get(0).window.makeCurrent();
        producterTextureId = OpenGlUtils.getExternalOESTextureID();
        producterSurfaceTexture = new SurfaceTexture(producterTextureId);
        producterSurfaceTexture.setOnFrameAvailableListener(this);
        // The recording filter, with beauty level 7, is used only for consumers whose beauty flag
        // is set; the rest use the plain filter.
        if (isRecoder) {
            /**
             * 录制视频采用美颜效果
             */
            recoderFilter = new BeautyFilter(context);
            ((BeautyFilter) recoderFilter).setBeutyLevel(7); //默认为7
        } else {
            recoderFilter = new BaseFilter(context);
        }
        previewFilter = new BaseFilter(context);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Drawing happens directly on the thread that delivers this callback.
        lastTime = System.currentTimeMillis();
        drawFrame();
    }


    private void drawFrame() {
        try {
            // Runs before the loop, using the context left current by initialize or the previous
            // frame, since all windows share one EglCore context.
            producterSurfaceTexture.updateTexImage();
            producterSurfaceTexture.getTransformMatrix(matrix);

            for (Previewer consumer : consumers) {
                consumer.makeCurrent();
                if (consumer.beauty) {
                    // Filters are shared, so size and rotation are set for each consumer right
                    // before it is drawn.
                    recoderFilter.onSizeChanged(consumer.width,consumer.height);
                    recoderFilter.roate(consumer.degree);
                    recoderFilter.draw(producterTextureId, matrix);
                } else {
                    previewFilter.onSizeChanged(consumer.width,consumer.height);
                    previewFilter.roate(consumer.degree);
                    previewFilter.draw(producterTextureId, matrix);
                }
                consumer.swapBuffers();
            }
        } catch (Exception e) {
            // Any failure skips the rest of this frame; the next frame tries again.
            e.printStackTrace();
        }
    }
}
