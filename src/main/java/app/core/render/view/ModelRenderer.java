/*
 * Implements the GLSurfaceView renderer that draws every object of a Scene each frame with one
 * shader program. onSurfaceCreated builds the program and forgets cached textures.
 * onSurfaceChanged sets the viewport and the perspective projection. onDrawFrame takes the view
 * matrix from the controller's camera when one is set, and from the scene's camera otherwise, then
 * feeds each node's matrices, vertex arrays and texture to the shader. Both surface callbacks
 * report to the view through fireEvent after their GL setup.
 */
package app.core.render.view;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.core.render.camera.Camera;
import app.core.render.camera.CameraController;
import app.core.render.model.SceneNode;
import app.core.render.scene.Scene;

/**
 * Draws the scene's objects with their textures and a light shining from the camera. A picked
 * object is tinted.
 */
public class ModelRenderer implements GLSurfaceView.Renderer {

    /**
     * Passes texture coordinates through unchanged and turns the normal into view space with w =
     * 0, so translation is ignored and the fragment shader can light the surface against the view
     * direction.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 u_MVP;\n"
            + "uniform mat4 u_Model;\n"
            + "uniform mat4 u_View;\n"
            + "attribute vec4 a_Position;\n"
            + "attribute vec3 a_Normal;\n"
            + "attribute vec2 a_TexCoord;\n"
            + "varying vec3 v_Normal;\n"
            + "varying vec2 v_TexCoord;\n"
            + "void main() {\n"
            + "  v_Normal = normalize((u_View * u_Model * vec4(a_Normal, 0.0)).xyz);\n"
            + "  v_TexCoord = a_TexCoord;\n"
            + "  gl_Position = u_MVP * a_Position;\n"
            + "}\n";
    /**
     * Colour is flat grey 0.8 when u_Textured is 0 and the texture sample when it is 1. Light is
     * 0.3 ambient plus 0.7 times the cosine to +z, so a face turned straight at the camera gets
     * 1.0 and one seen edge-on or facing away gets 0.3. The tint multiplies the result.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D u_Texture;\n"
            + "uniform float u_Textured;\n"
            + "uniform vec4 u_Tint;\n"
            + "varying vec3 v_Normal;\n"
            + "varying vec2 v_TexCoord;\n"
            + "void main() {\n"
            + "  vec4 base = mix(vec4(0.8, 0.8, 0.8, 1.0), texture2D(u_Texture, v_TexCoord), u_Textured);\n"
            + "  float light = 0.3 + 0.7 * max(dot(normalize(v_Normal), vec3(0.0, 0.0, 1.0)), 0.0);\n"
            + "  gl_FragColor = vec4(base.rgb * light, base.a) * u_Tint;\n"
            + "}\n";

    private final GLView view;
    /**
     * RGBA clear colour, read on every frame, so writes into this array show on the next frame.
     */
    private final float[] background;
    private final Scene scene;
    /**
     * When null, the scene's own camera is used.
     */
    private CameraController cameraController;
    /**
     * Identity until the first onSurfaceChanged.
     */
    private final float[] projection = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] mvp = new float[16];
    /**
     * Per node, holds {GL texture name, texture version last uploaded}; version -1 means nothing
     * has been uploaded yet.
     */
    private final Map<SceneNode, int[]> textures = new HashMap<>();
    private int program;

    ModelRenderer(GLView view, float[] background, Scene scene) {
        this.view = view;
        this.background = background;
        this.scene = scene;
        Matrix.setIdentityM(projection, 0);
    }

    public void setCamera(CameraController cameraController) {
        this.cameraController = cameraController;
    }

    /**
     * Returns the live array, which onSurfaceChanged overwrites in place.
     */
    public float[] getProjectionMatrix() {
        return projection;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // compile throws IllegalStateException if either shader fails, before the program is
        // linked.
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        // Depth testing hides far triangles behind near ones. Culling drops back faces, so
        // triangles only show when wound counter-clockwise, which is GL's default front face.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        // textures from an older surface are gone
        textures.clear();
        view.fireEvent(new RenderEvent.SurfaceEvent(view, RenderEvent.SurfaceEvent.Type.SURFACE_CREATED, 0, 0));
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // Aspect is width over height, with height held at least 1 so a zero-height surface cannot
        // divide by zero; a 1080 x 1920 surface gives 0.5625. Field of view is 45 degrees, near
        // plane 0.1, far plane 100.
        Matrix.perspectiveM(projection, 0, 45f, (float) width / Math.max(1, height), 0.1f, 100f);
        view.fireEvent(new RenderEvent.SurfaceEvent(view, RenderEvent.SurfaceEvent.Type.SURFACE_CHANGED, width, height));
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        GLES20.glClearColor(background[0], background[1], background[2], background[3]);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        Camera camera = cameraController != null ? cameraController.getCamera() : scene.getCamera();
        camera.getViewMatrix(viewMatrix);
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "a_Position");
        int normal = GLES20.glGetAttribLocation(program, "a_Normal");
        int texCoord = GLES20.glGetAttribLocation(program, "a_TexCoord");
        for (SceneNode node : scene.getObjects()) {
            float[] model = node.getModelMatrix();
            // First mvp = view x model. The next line multiplies projection by a copy, since
            // multiplyMM must not write into an array it is also reading.
            Matrix.multiplyMM(mvp, 0, viewMatrix, 0, model, 0);
            Matrix.multiplyMM(mvp, 0, projection, 0, mvp.clone(), 0);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_MVP"), 1, false, mvp, 0);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_Model"), 1, false, model, 0);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_View"), 1, false, viewMatrix, 0);
            // Selected nodes get a warm tint by damping green and blue; others are multiplied by
            // white, which leaves them unchanged.
            float[] tint = node.isSelected() ? new float[]{1f, 0.85f, 0.6f, 1f} : new float[]{1f, 1f, 1f, 1f};
            GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "u_Tint"), 1, tint, 0);

            GLES20.glEnableVertexAttribArray(position);
            // Three floats per vertex, tightly packed (stride 0). The buffers are read at draw
            // time.
            GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 0, node.getPositions());
            GLES20.glEnableVertexAttribArray(normal);
            GLES20.glVertexAttribPointer(normal, 3, GLES20.GL_FLOAT, false, 0, node.getNormals());
            // Binding a texture is tried only when the node has texture coordinates; the
            // short-circuit skips it otherwise.
            boolean textured = node.getTexCoords() != null && bindTexture(node);
            if (textured) {
                GLES20.glEnableVertexAttribArray(texCoord);
                GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, node.getTexCoords());
            } else {
                // Disabling the array keeps the previous node's texture-coordinate pointer from
                // being read for this node.
                GLES20.glDisableVertexAttribArray(texCoord);
            }
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "u_Textured"), textured ? 1f : 0f);
            // GL_TRIANGLES takes three consecutive vertices per triangle.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, node.getVertexCount());
        }
    }

    /**
     * Uploads the node's texture when it is new or changed; false when it has none.
     */
    private boolean bindTexture(SceneNode node) {
        Bitmap bitmap = node.getTexture();
        if (bitmap == null) {
            return false;
        }
        int[] entry = textures.get(node);
        if (entry == null) {
            // Version -1 forces the upload below on first use. glGenTextures writes the new name
            // into entry[0].
            entry = new int[]{0, -1};
            GLES20.glGenTextures(1, entry, 0);
            textures.put(node, entry);
        }
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, entry[0]);
        // Re-uploads only when the node's texture version differs from the recorded one, so an
        // unchanged bitmap goes to GL once per surface.
        if (entry[1] != node.getTextureVersion()) {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            entry[1] = node.getTextureVersion();
        }
        // The sampler reads texture unit 0, the unit made active above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "u_Texture"), 0);
        return true;
    }

    /**
     * Compiles one shader and returns its handle. On a failed compile the shader is deleted and
     * its info log is thrown in an IllegalStateException.
     */
    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new IllegalStateException("shader: " + log);
        }
        return shader;
    }
}
