package wkb.core2.opengllive.eglcore.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import wkb.core2.opengllive.eglcore.gles.GlUtil;

/**
 * Draws a part of a SurfaceTexture frame over the whole output. The part is given as fractions of
 * the frame (x, y from the top left, width, height); 0, 0, 1, 1 is the whole frame.
 */
public class CropFilter {

    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    private static final float[] POSITIONS = {-1, -1, 1, -1, -1, 1, 1, 1};

    private final int width, height;
    private int program;
    private final FloatBuffer positionBuffer;
    private final FloatBuffer texCoordBuffer;

    public CropFilter(int width, int height) {
        this.width = width;
        this.height = height;
        program = GlUtil.createProgram(VERTEX_SHADER, GlUtil.EXTERNAL_FRAGMENT_SHADER);
        positionBuffer = GlUtil.createFloatBuffer(POSITIONS);
        texCoordBuffer = GlUtil.createFloatBuffer(new float[8]);
        crop(0, 0, 1, 1);
    }

    public void crop(float x, float y, float w, float h) {
        float left = x, right = x + w;
        float bottom = 1 - (y + h), top = 1 - y;
        texCoordBuffer.clear();
        texCoordBuffer.put(new float[]{left, bottom, right, bottom, left, top, right, top}).position(0);
    }

    public void drawFrame(int textureId, float[] texMatrix) {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GlUtil.useProgram(program, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        GlUtil.drawQuad(program, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, positionBuffer, texCoordBuffer);
    }

    public void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }
}
