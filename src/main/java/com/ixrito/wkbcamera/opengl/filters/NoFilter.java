package com.ixrito.wkbcamera.opengl.filters;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

import wkb.core2.opengllive.eglcore.gles.GlUtil;

/**
 * Draws the camera texture over the whole current surface, turned by the set angle. Subclasses give
 * the fragment shader; it samples sTexture at vTextureCoord, and texelStep is one texel of the
 * surface.
 */
public abstract class NoFilter {

    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = uMVPMatrix * aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    private static final float[] POSITIONS = {-1, -1, 1, -1, -1, 1, 1, 1};
    private static final float[] TEX_COORDS = {0, 0, 1, 0, 0, 1, 1, 1};

    private int program;
    private final FloatBuffer positionBuffer;
    private final FloatBuffer texCoordBuffer;
    private final float[] mvpMatrix = new float[16];
    protected int width, height;

    protected NoFilter() {
        positionBuffer = GlUtil.createFloatBuffer(POSITIONS);
        texCoordBuffer = GlUtil.createFloatBuffer(TEX_COORDS);
        Matrix.setIdentityM(mvpMatrix, 0);
    }

    protected abstract String getFragmentShader();

    /**
     * Sets the program's own uniforms before drawing.
     */
    protected void onDraw(int program) {
    }

    public void onSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Turns the picture by degree (clockwise on screen).
     */
    public void roate(int degree) {
        Matrix.setRotateM(mvpMatrix, 0, -degree, 0, 0, 1);
    }

    public void draw(int textureId, float[] texMatrix) {
        if (program == 0) {
            program = GlUtil.createProgram(VERTEX_SHADER, getFragmentShader());
        }
        GLES20.glViewport(0, 0, width, height);
        GlUtil.useProgram(program, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        onDraw(program);
        GlUtil.drawQuad(program, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, positionBuffer, texCoordBuffer);
    }
}
