/*
 * Compiles and links GLSL programs and draws a textured quad with them through GLES20.
 * createProgram calls loadShader once per stage and throws a RuntimeException carrying the GL info
 * log when a compile or link fails. A frame is drawn by calling useProgram, which binds the
 * texture to unit 0, and then drawQuad, which feeds the two vertex attributes, draws and resets
 * the bindings. Every method issues GL calls, so it must run on a thread with a current GL
 * context.
 */
package wkb.core2.opengllive.eglcore.gles;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL program building, quad drawing and error checks.
 */
public class GlUtil {

    /**
     * Fragment shader that draws a SurfaceTexture frame (sTexture at vTextureCoord) as it is.
     */
    public static final String EXTERNAL_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /**
     * A direct buffer in native order holding the values, positioned at 0.
     */
    public static FloatBuffer createFloatBuffer(float[] values) {
        // Four bytes per float, so 8 values take 32 bytes; the buffer is direct because GL reads
        // it outside the Java heap.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position after the last value; resetting it to 0 makes GL read from the
        // first float.
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * Puts the program in use with the texture bound to unit 0 as its sTexture.
     */
    public static void useProgram(int program, int target, int textureId) {
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
        // The sampler is set to 0 to match GL_TEXTURE0 above; a program without sTexture gets
        // location -1, which GL ignores.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
    }

    /**
     * Draws a quad as a triangle strip from aPosition and aTextureCoord (two floats a vertex), then
     * unbinds the texture and the program.
     */
    public static void drawQuad(int program, int target, FloatBuffer positions, FloatBuffer texCoords) {
        int aPosition = GLES20.glGetAttribLocation(program, "aPosition");
        int aTextureCoord = GLES20.glGetAttribLocation(program, "aTextureCoord");
        GLES20.glEnableVertexAttribArray(aPosition);
        // Stride 8 is two 4-byte floats, so each buffer must hold tightly packed x,y pairs
        // starting at its current position.
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 8, positions);
        GLES20.glEnableVertexAttribArray(aTextureCoord);
        GLES20.glVertexAttribPointer(aTextureCoord, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        // Four strip vertices form two triangles, so each buffer needs at least 8 floats.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTextureCoord);
        GLES20.glBindTexture(target, 0);
        GLES20.glUseProgram(0);
    }

    public static void checkGlError(String op) {
        // glGetError returns and clears one recorded error per call; for example 1282 is thrown as
        // "op: glError 0x502".
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, pixelShader);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        // Deleting the shaders after linking is allowed, because GL keeps attached shaders alive
        // until the program itself is deleted.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(pixelShader);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            // The log has to be read before the program is deleted.
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("could not link program: " + log);
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // 0 is GL_FALSE; the message names the stage by its numeric GL enum, printed in decimal.
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("could not compile shader " + type + ": " + log);
        }
        return shader;
    }
}
