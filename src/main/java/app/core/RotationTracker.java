/*
 * Turns the change in the angle between two touch points into a rotation about the center of the
 * given bounds. The first call after reset only arms the tracker and returns null, and each later
 * call returns a step matrix.
 */
package app.core;

import android.graphics.Matrix;
import android.graphics.RectF;

import app.math.AngleMath;

public class RotationTracker {
    private boolean active = false;
    private float lastAngle;

    public Matrix trackRotation(float[] firstPoint, float[] secondPoint, RectF bounds) {
        float x1 = firstPoint[0], x2 = secondPoint[0];
        float y1 = firstPoint[1], y2 = secondPoint[1];

        if (!active) {
            lastAngle = 0;
            active = true;
            return null;
        }

        Matrix matrix = new Matrix();
        float currentAngle = AngleMath.angleBetween(x1, y1, x2, y2);
        // A stored angle of exactly 0 is treated as no previous angle, so the first step after
        // arming, and any step following a 0-degree reading, rotates by 0.
        float delta = lastAngle != 0 ? currentAngle - lastAngle : 0;
        lastAngle = currentAngle;

        matrix.postRotate(delta, bounds.centerX(), bounds.centerY());
        return matrix;
    }

    /**
     * The next trackRotation call arms the tracker again and returns null.
     */
    public void reset() {
        active = false;
    }
}
