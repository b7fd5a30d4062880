package app.core.render.camera;

import android.opengl.Matrix;

/**
 * Looks at the origin from a point on the +z axis; zooming changes its distance.
 */
public class Camera {

    private static final float MIN_DISTANCE = 1.5f;
    private static final float MAX_DISTANCE = 10f;
    private float distance = 3.5f;

    public synchronized float getDistance() {
        return distance;
    }

    /**
     * A factor above 1 moves closer; the distance stays within 1.5 to 10.
     */
    public synchronized void zoom(float factor) {
        if (factor > 0) {
            distance = Math.max(MIN_DISTANCE, Math.min(MAX_DISTANCE, distance / factor));
        }
    }

    public synchronized void getViewMatrix(float[] out) {
        Matrix.setLookAtM(out, 0, 0, 0, distance, 0, 0, 0, 0, 1, 0);
    }
}
