/*
 * A GLSurfaceView that is its own renderer and draws only on request. onSurfaceChanged records the
 * view size and calls adjustTexture. adjustTexture rewrites textureBuffer from TEXTURE with
 * rotation, flips and an aspect crop that uses the frame size. textureId and the frame size are
 * protected state this class never sets, apart from destroy clearing the size. cubeBuffer stays a
 * fixed full-view quad, and this onDrawFrame only clears the screen.
 */
package net.calritix.camerapreview.magiccamera;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL view that renders on demand. It keeps the camera texture id, the frame size and the vertex and
 * texture coordinates that fit the frame into the view without distortion.
 */
public class MagicBaseView extends GLSurfaceView implements GLSurfaceView.Renderer {

    /**
     * Full-view quad in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
     */
    private static final float[] CUBE = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    /**
     * Texture corners for those vertices with v inverted, so v = 1 lies at the bottom of the view.
     */
    private static final float[] TEXTURE = {
            0.0f, 1.0f,
            1.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,
    };

    protected int textureId = -1;
    protected int imageWidth, imageHeight;
    protected int surfaceWidth, surfaceHeight;
    protected final FloatBuffer cubeBuffer;
    protected final FloatBuffer textureBuffer;

    public MagicBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Direct, native-order buffers, so GL can read them as client-side vertex arrays.
        cubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        cubeBuffer.put(CUBE).position(0);
        textureBuffer = ByteBuffer.allocateDirect(TEXTURE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(TEXTURE).position(0);
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Frames are drawn only after requestRender, not continuously.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glDisable(GLES20.GL_DITHER);
        GLES20.glClearColor(0, 0, 0, 0);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        surfaceWidth = width;
        surfaceHeight = height;
        // No rotation and a vertical flip, which gives v = 0 at the bottom vertices; this also
        // recomputes the crop for the new view size.
        adjustTexture(0, false, true);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    /**
     * Sets the texture coordinates for a frame turned by rotation (0, 90, 180, 270) and flipped, and
     * crops the frame's longer side so it fills the view with its own aspect ratio.
     */
    protected void adjustTexture(int rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coords = new float[8];
        // Normalises to 0 to 3 quarter turns; -90 gives 3.
        int turns = ((rotation / 90) % 4 + 4) % 4;
        // Strip order is not circular, so ring lists the vertex at each position going around the
        // quad; the array is its own inverse, so it also maps vertices to positions.
        int[] ring = {0, 1, 3, 2};
        for (int i = 0; i < 4; i++) {
            // Each vertex takes the texture corner of the vertex that lies turns steps further
            // round; with one turn, vertex 0 takes (1, 1) from vertex 1.
            int src = ring[(ring[i] + turns) % 4];
            coords[i * 2] = TEXTURE[src * 2];
            coords[i * 2 + 1] = TEXTURE[src * 2 + 1];
        }
        for (int i = 0; i < 4; i++) {
            if (flipHorizontal) {
                coords[i * 2] = 1.0f - coords[i * 2];
            }
            if (flipVertical) {
                coords[i * 2 + 1] = 1.0f - coords[i * 2 + 1];
            }
        }
        // Without all four sizes, the coordinates are only rotated and flipped.
        if (imageWidth > 0 && imageHeight > 0 && surfaceWidth > 0 && surfaceHeight > 0) {
            float frameRatio = imageWidth / (float) imageHeight;
            float viewRatio = surfaceWidth / (float) surfaceHeight;
            float cropX = 0, cropY = 0;
            // Example: a 1280x720 frame in a 720x720 view gives cropX = (1 - 0.5625) / 2 =
            // 0.21875, so u runs from 0.21875 to 0.78125 and the middle 56.25% of the width shows.
            if (frameRatio > viewRatio) {
                cropX = (1 - viewRatio / frameRatio) / 2;
            } else {
                cropY = (1 - frameRatio / viewRatio) / 2;
            }
            for (int i = 0; i < 4; i++) {
                // Coordinates here are 0 or 1, so each one moves inward by the crop.
                coords[i * 2] = coords[i * 2] < 0.5f ? coords[i * 2] + cropX : coords[i * 2] - cropX;
                coords[i * 2 + 1] = coords[i * 2 + 1] < 0.5f ? coords[i * 2 + 1] + cropY : coords[i * 2 + 1] - cropY;
            }
        }
        textureBuffer.clear();
        textureBuffer.put(coords).position(0);
    }

    /**
     * Forgets the frame size of the closed camera; the texture is kept for the next camera.
     */
    protected void destroy() {
        imageWidth = 0;
        imageHeight = 0;
    }
}
