package app.core.render.model;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One drawable object of a loaded model: triangles as flat position, normal and texture
 * coordinate arrays, a texture picture, and its own rotation.
 */
public class SceneNode {

    private final String name;
    private final FloatBuffer positions;
    private final FloatBuffer normals;
    private final FloatBuffer texCoords;
    private final int vertexCount;
    private final float radius;
    private final float[] modelMatrix = new float[16];
    private Bitmap texture;
    private int textureVersion;
    private boolean selected;

    /**
     * positions and normals hold 3 floats a vertex, texCoords 2 (or null).
     */
    public SceneNode(String name, float[] positions, float[] normals, float[] texCoords) {
        this.name = name;
        this.vertexCount = positions.length / 3;
        this.positions = buffer(positions);
        this.normals = buffer(normals);
        this.texCoords = texCoords == null ? null : buffer(texCoords);
        float r = 0;
        for (int i = 0; i + 2 < positions.length; i += 3) {
            r = Math.max(r, (float) Math.sqrt(positions[i] * positions[i] + positions[i + 1] * positions[i + 1] + positions[i + 2] * positions[i + 2]));
        }
        this.radius = r;
        Matrix.setIdentityM(modelMatrix, 0);
    }

    private static FloatBuffer buffer(float[] values) {
        FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(values).position(0);
        return b;
    }

    public String getName() {
        return name;
    }

    public FloatBuffer getPositions() {
        return positions;
    }

    public FloatBuffer getNormals() {
        return normals;
    }

    public FloatBuffer getTexCoords() {
        return texCoords;
    }

    public int getVertexCount() {
        return vertexCount;
    }

    /**
     * Distance from the origin to the farthest vertex.
     */
    public float getRadius() {
        return radius;
    }

    public float[] getModelMatrix() {
        return modelMatrix;
    }

    /**
     * Turns the object about the world x and y axes, in degrees.
     */
    public synchronized void rotate(float degreesX, float degreesY) {
        float[] turn = new float[16];
        Matrix.setIdentityM(turn, 0);
        Matrix.rotateM(turn, 0, degreesY, 0, 1, 0);
        Matrix.rotateM(turn, 0, degreesX, 1, 0, 0);
        float[] result = new float[16];
        Matrix.multiplyMM(result, 0, turn, 0, modelMatrix, 0);
        System.arraycopy(result, 0, modelMatrix, 0, 16);
    }

    public synchronized Bitmap getTexture() {
        return texture;
    }

    /**
     * Counts up on every new texture, so the renderer knows when to upload again.
     */
    public synchronized int getTextureVersion() {
        return textureVersion;
    }

    public synchronized void setTexture(Bitmap texture) {
        this.texture = texture;
        textureVersion++;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
