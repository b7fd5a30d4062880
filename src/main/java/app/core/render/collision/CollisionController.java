/*
 * Turns a tap into a world-space ray by inverting projection times view and unprojecting the
 * tapped point at the near and far planes, then intersects that ray with a sphere around each
 * object's model origin. The closest hit in front of the near point goes to Scene.select, which
 * also clears the selection on a miss. Only CLICK events are handled, and the camera and
 * projection are read again on each tap.
 */
package app.core.render.collision;

import android.opengl.Matrix;

import java.util.EventObject;

import app.core.render.model.SceneNode;
import app.core.render.scene.Scene;
import app.core.render.touch.TouchEvent;
import app.core.render.view.GLView;
import app.core.util.event.WidgetListener;

/**
 * Picks the object under a tap: a ray from the camera through the tapped point is tested against
 * each object's bounding sphere, and the nearest hit becomes the scene's selection.
 */
public class CollisionController implements WidgetListener {

    private final GLView view;
    private Scene scene;

    public CollisionController(GLView view, Scene scene) {
        this.view = view;
        this.scene = scene;
    }

    public void setScene(Scene scene) {
        this.scene = scene;
    }

    @Override
    public boolean onEvent(EventObject event) {
        if (!(event instanceof TouchEvent) || ((TouchEvent) event).getType() != TouchEvent.Type.CLICK) {
            return false;
        }
        TouchEvent touch = (TouchEvent) event;
        // Clamped to 1 so a view that has no size yet gives no division by zero below.
        int width = Math.max(1, view.getWidth());
        int height = Math.max(1, view.getHeight());
        float[] viewProjection = new float[16];
        float[] view = new float[16];
        scene.getCamera().getViewMatrix(view);
        Matrix.multiplyMM(viewProjection, 0, this.view.getModelRenderer().getProjectionMatrix(), 0, view, 0);
        float[] inverse = new float[16];
        // A matrix that cannot be inverted leaves the selection untouched and reports the tap as
        // unhandled.
        if (!Matrix.invertM(inverse, 0, viewProjection, 0)) {
            return false;
        }
        // Screen y grows downward and NDC y grows upward; on a 1080 by 1920 view a tap at (540,
        // 960) maps to (0, 0).
        float ndcX = 2f * touch.getX() / width - 1f;
        float ndcY = 1f - 2f * touch.getY() / height;
        float[] near = unproject(inverse, ndcX, ndcY, -1f);
        float[] far = unproject(inverse, ndcX, ndcY, 1f);
        // Scaled to unit length below, so t in the sphere test is a world distance measured from
        // the near point.
        float[] dir = {far[0] - near[0], far[1] - near[1], far[2] - near[2]};
        float length = Matrix.length(dir[0], dir[1], dir[2]);
        dir[0] /= length;
        dir[1] /= length;
        dir[2] /= length;

        SceneNode hit = null;
        float best = Float.MAX_VALUE;
        for (SceneNode node : scene.getObjects()) {
            float[] m = node.getModelMatrix();
            // objects turn about their own origin, so the sphere stays centred there
            float cx = m[12], cy = m[13], cz = m[14];
            float ox = near[0] - cx, oy = near[1] - cy, oz = near[2] - cz;
            float b = ox * dir[0] + oy * dir[1] + oz * dir[2];
            float c = ox * ox + oy * oy + oz * oz - node.getRadius() * node.getRadius();
            float disc = b * b - c;
            if (disc >= 0) {
                // With a unit direction the ray meets the sphere at t = -b plus or minus the
                // square root of disc, and the smaller root is where it enters. A negative root is
                // skipped, so an object whose sphere contains the near point cannot be picked.
                float t = -b - (float) Math.sqrt(disc);
                if (t >= 0 && t < best) {
                    best = t;
                    hit = node;
                }
            }
        }
        scene.select(hit);
        return hit != null;
    }

    private static float[] unproject(float[] inverse, float x, float y, float z) {
        float[] out = new float[4];
        Matrix.multiplyMV(out, 0, inverse, 0, new float[]{x, y, z, 1f}, 0);
        return new float[]{out[0] / out[3], out[1] / out[3], out[2] / out[3]};
    }
}
