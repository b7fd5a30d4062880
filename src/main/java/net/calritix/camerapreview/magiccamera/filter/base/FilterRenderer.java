/*
 * Holds two GL programs that share one vertex shader and draws the camera's external OES texture
 * as a four-vertex strip. init must run in the GL context before draw. draw picks a program by
 * filter type and binds the caller's vertex and texture coordinate buffers. It also sets the
 * transform matrix and a one-texel step from the preview size, then draws and unbinds.
 */
package net.calritix.camerapreview.magiccamera.filter.base;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import net.calritix.camerapreview.magiccamera.utils.GlUtils;

/**
 * Draws the camera texture. Filter type 0 draws it as it is; type 6 smooths skin (beauty).
 */
public class FilterRenderer {

    /**
     * Texture coordinates pass through the 4x4 transform, identity until setTransform, and only xy
     * is kept.
     */
    private static final String VERTEX =
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "uniform mat4 textureTransform;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main() {\n" +
            "  gl_Position = position;\n" +
            "  textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n" +
            "}\n";

    /**
     * draw sets singleStep for either program; GL ignores a uniform call whose location is -1.
     */
    private static final String FRAGMENT_NONE =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "uniform vec2 singleStep;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}\n";

    /**
     * Averages the 24 neighbours in a 5x5 grid spaced two texels apart. Each neighbour is weighted
     * 1 - 4 times its colour distance to the centre, reaching 0 at distance 0.25, so a neighbour
     * at distance 0.1 counts 0.6. The output moves 60% of the way from the centre colour to this
     * average, is scaled by 1.03 and keeps the centre's alpha.
     */
    private static final String FRAGMENT_BEAUTY =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform samplerExternalOES inputImageTexture;\n" +
            "uniform vec2 singleStep;\n" +
            "void main() {\n" +
            "  vec4 centre = texture2D(inputImageTexture, textureCoordinate);\n" +
            "  vec3 sum = centre.rgb;\n" +
            "  float weight = 1.0;\n" +
            "  for (int x = -2; x <= 2; x++) {\n" +
            "    for (int y = -2; y <= 2; y++) {\n" +
            "      if (x == 0 && y == 0) continue;\n" +
            "      vec3 c = texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * singleStep * 2.0).rgb;\n" +
            "      float w = 1.0 - min(distance(c, centre.rgb) * 4.0, 1.0);\n" +
            "      sum += c * w;\n" +
            "      weight += w;\n" +
            "    }\n" +
            "  }\n" +
            "  vec3 smooth = sum / weight;\n" +
            "  gl_FragColor = vec4(mix(centre.rgb, smooth, 0.6) * 1.03, centre.a);\n" +
            "}\n";

    private int filterType;
    private int programNone;
    private int programBeauty;
    /**
     * Starts at 1, so singleStep never divides by zero.
     */
    private int previewWidth = 1, previewHeight = 1;
    private float[] transform = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};

    /**
     * Builds the programs in the current GL context; run again after the context is recreated.
     */
    public void init() {
        programNone = GlUtils.loadProgram(VERTEX, FRAGMENT_NONE);
        programBeauty = GlUtils.loadProgram(VERTEX, FRAGMENT_BEAUTY);
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    public void setPreviewSize(int width, int height) {
        // Zero or negative sizes are stored as 1, keeping singleStep finite.
        previewWidth = width > 0 ? width : 1;
        previewHeight = height > 0 ? height : 1;
    }

    public void setTransform(float[] transform) {
        // Keeps the caller's array, so later changes to it affect the next draw.
        this.transform = transform;
    }

    public void draw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Type 6 without a built beauty program falls back to the plain one; any other type draws
        // plain.
        int program = filterType == 6 && programBeauty != 0 ? programBeauty : programNone;
        // Nothing is drawn without a program or before a texture id has been set.
        if (program == 0 || textureId == -1) {
            return;
        }
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "position");
        int coordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        // Rewinds the buffers because glVertexAttribPointer reads from their current position.
        cubeBuffer.position(0);
        // Two floats per vertex, tightly packed.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(position);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(coordinate);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "textureTransform"), 1, false, transform, 0);
        // One texel of the preview in texture units, for example 1/1280 across a 1280-wide
        // preview.
        GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "singleStep"), 1.0f / previewWidth, 1.0f / previewHeight);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Binds to the external OES target on texture unit 0, which the sampler uniform is pointed
        // at below.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), 0);
        // Four vertices from the cube buffer, drawn as two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
        // Unbinds the texture after disabling the arrays, so later GL work does not inherit them.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }
}
