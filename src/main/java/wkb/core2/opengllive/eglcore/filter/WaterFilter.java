package wkb.core2.opengllive.eglcore.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

import wkb.core2.opengllive.eglcore.gles.GlUtil;

/**
 * Blends a bitmap over the output at the position last set, given as fractions of the output
 * (left, top from the top left, width, height). Each bitmap is uploaded once.
 */
public class WaterFilter {

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTextureCoord = aTextureCoord;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    private static final float[] TEX_COORDS = {0, 1, 1, 1, 0, 0, 1, 0};

    private final int width, height;
    private int program;
    private final FloatBuffer positionBuffer;
    private final FloatBuffer texCoordBuffer;
    private final Map<Bitmap, Integer> textures = new HashMap<>();

    public WaterFilter(int width, int height) {
        this.width = width;
        this.height = height;
        program = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionBuffer = GlUtil.createFloatBuffer(new float[8]);
        texCoordBuffer = GlUtil.createFloatBuffer(TEX_COORDS);
        setPosition(0, 0, 1, 1);
    }

    public void setPosition(float x, float y, float w, float h) {
        float left = x * 2 - 1, right = (x + w) * 2 - 1;
        float top = 1 - y * 2, bottom = 1 - (y + h) * 2;
        positionBuffer.clear();
        positionBuffer.put(new float[]{left, bottom, right, bottom, left, top, right, top}).position(0);
    }

    private int textureOf(Bitmap bitmap) {
        Integer texture = textures.get(bitmap);
        if (texture != null) {
            return texture;
        }
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        textures.put(bitmap, ids[0]);
        return ids[0];
    }

    /**
     * The frame's texture matrix is not applied: the bitmap is drawn upright as it is.
     */
    public void drawFrame(Bitmap bitmap, float[] texMatrix) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        GLES20.glViewport(0, 0, width, height);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GlUtil.useProgram(program, GLES20.GL_TEXTURE_2D, textureOf(bitmap));
        GlUtil.drawQuad(program, GLES20.GL_TEXTURE_2D, positionBuffer, texCoordBuffer);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public void release() {
        for (Integer texture : textures.values()) {
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
        textures.clear();
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
