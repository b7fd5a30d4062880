/*
 * Holds per-scene render state and draws a node only when it is a Mesh that has a material,
 * binding that material first.
 */
package app.render.scene;

import app.render.mesh.Mesh;
import app.render.mesh.SceneNode;

import java.util.HashMap;
import java.util.Map;

public class SceneState {
    /**
     * The depth range defaults to 0 through 1.
     */
    private float depthNear = 0.0f;
    private float depthFar = 1.0f;
    /**
     * Two slots, each null until assigned.
     */
    private Slot[] slots = new Slot[2];
    private final Map<String, Object> properties = new HashMap<>();
    private final Map<String, float[]> floatArrays = new HashMap<>();

    private void renderNode(Mesh mesh) {
        Material material = mesh.getMaterial();
        material.bind();
        throw null;
    }

    public void render(SceneNode node, boolean isOpaque) {
        if (!(node instanceof Mesh)) {
            return;
        }
        Mesh mesh = (Mesh) node;
        // A mesh without a material is skipped silently, so renderNode never receives a null
        // material.
        if (mesh.getMaterial() == null) {
            return;
        }
        renderNode(mesh);
    }
}
