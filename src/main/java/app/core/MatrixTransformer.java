/*
 * Turns drag and two-finger pinch events into translation, scale and rotation matrices. Each
 * gesture starts with a call that only records the touch points and returns null. Each later call
 * builds a step matrix, adds it to both the overall matrix and that gesture's own matrix, and
 * returns the step. endDrag or endPinch then hands back the gesture's total. Drag and pinch share
 * the last point, the running translation and its last valid values, so a pinch continues from
 * where a drag stopped. Whether scaling, rotation and movement are allowed comes from the ViewHost
 * config at construction and can be changed through the setters.
 */
package app.core;

import android.graphics.Matrix;
import android.graphics.PointF;

import app.ViewHost;
import app.editbar.DisplayUtils;
import app.math.AngleMath;
import wkb.core2.export.Config;

public class MatrixTransformer {
    private Matrix matrix;
    private Matrix pinchMatrix;
    private Matrix dragMatrix;
    private  PointF lastCenter;
    /**
     * Read once, when the class loads; onPinch rejects any scale above it.
     */
    private static final float MAX_SCALE = DisplayUtils.getMaxScale();

    private boolean started;
    private float lastX, lastY;
    private boolean pinchStarted, locked;
    private float lastX2, lastY2;
    /**
     * Allowed range for the running translation on each axis. It is multiplied by every applied
     * pinch factor, so after zooming to 2x the range is -409600 to 409600.
     */
    private float minTranslate = -204800, maxTranslate = 204800;
    private float transX, transY;
    /**
     * Last scale that passed the range check in onPinch; a step that leaves the range restores it.
     * setScale also sets it.
     */
    private float savedScale;
    private float lastValidX, lastValidY;
    private float scale = 1.0f;
    /**
     * NaN means no finger angle has been recorded for the current pinch, so the first rotating
     * step turns by 0 degrees.
     */
    private float rotation = Float.NaN;
    private float dragDx, dragDy;
    private boolean axisLockEnabled, lockedX, lockedY;
    private boolean translateEnabled;
    private boolean rotatable;
    private boolean scalable;

    public MatrixTransformer() {
        matrix = new Matrix();
        pinchMatrix = new Matrix();
        dragMatrix = new Matrix();
        Config config = ViewHost.INSTANCE.getConfig();
        setScalable(config.getPageScalable());
        setRotatable(config.getPageRotatable());
        setTranslateEnabled(config.getPageMovable());
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * The first call after endDrag only stores the point, clears the drag total and returns null.
     * Later calls return the step, which stays the identity while translation is disabled, and
     * they still update the last point.
     */
    public Matrix onDrag(float x, float y) {
        if (!started){
            lastX = x;
            lastY = y;
            started = true;
            dragMatrix.reset();
            return null;
        }
        Matrix dragStep = new Matrix();
        if (translateEnabled){
            float dx = x - lastX;
            float dy = y - lastY;
            if (axisLockEnabled){
                // lock the drag to the axis that moved more once it passes 10px
                dragDx += Math.abs(dx);
                dragDy += Math.abs(dy);
                // The moved distances add up over the whole drag until endDrag clears them. For
                // example, moves of (4,1) then (7,2) give dragDx 11 and dragDy 3, so the drag
                // locks to the x axis. The lock is chosen only once per drag.
                if ((dragDx > 10 || dragDy > 10) && !lockedY && !lockedX) {
                    if (dragDx > dragDy) {
                        lockedX = true;
                    } else {
                        lockedY = true;
                    }
                }
                // Before an axis is chosen the event is dropped. The last point is not updated, so
                // the next delta is still measured from the last applied point.
                if (!lockedY && !lockedX){
                    return null;
                }
                // lockedX keeps only horizontal motion (dy is zeroed), and lockedY keeps only
                // vertical motion.
                if (lockedY) {
                    dx = 0;
                }
                if (lockedX) {
                    dy = 0;
                }
            }
            transX += dx;
            transY += dy;
            float newX = transX;
            // The negated range test also rejects NaN. Each axis is checked on its own. For
            // example, transX 204790 plus dx 20 gives 204810, which is out of range, so transX
            // falls back to 204790 and this step does not move along x.
            if (!(newX >= minTranslate && newX <= maxTranslate)) {
                transX = lastValidX;
                dx = 0;
            }
            else {
                lastValidX = newX;
            }
            float newY = transY;
            if (!(newY >= minTranslate && newY <= maxTranslate)) {
                transY = lastValidY;
                dy = 0;
            }
            else {
                lastValidY = newY;
            }
            dragStep.postTranslate(dx, dy);
        }
        lastX = x;
        lastY = y;
        // The step goes into the overall matrix and also into the drag total that endDrag returns.
        matrix.postConcat(dragStep);
        dragMatrix.postConcat(dragStep);
        return dragStep;
    }

    /**
     * Same start rule as onDrag: the first call after endPinch stores both points and returns
     * null. The first finger uses the same last-point fields as onDrag.
     */
    public Matrix onPinch(float x1, float y1, float x2, float y2) {
        if (!pinchStarted){
            lastX = x1;
            lastY = y1;
            lastX2 = x2;
            lastY2 = y2;
            pinchStarted = true;
            pinchMatrix.reset();
            return null;
        }
        PointF center = new PointF(
                (x1 + x2) / 2, (y1 + y2) / 2);
        float startDistance = AngleMath.distance(lastX, lastY, lastX2, lastY2);
        float endDistance = AngleMath.distance(x1, y1, x2, y2);
        Matrix pinchStep = new Matrix();
        float scaledFactor;
        if (scalable && !locked){
            // The factor is the ratio of the new finger distance to the old one, so fingers moving
            // from 100px apart to 150px apart give 1.5.
            scaledFactor = endDistance / startDistance;
            scale *= scaledFactor;
            // Out-of-range results are rolled back. With scale 1 and a factor of 0.005, scale
            // becomes 0.005, below 0.01, so scale returns to savedScale and the factor becomes 1,
            // which leaves this step unscaled.
            if (scale < 0.01f || scale > MAX_SCALE){
                scale = savedScale;
                scaledFactor = 1f;
            }
            savedScale = scale;
            // The translation bounds grow and shrink with the zoom so that they keep the same size
            // in content terms.
            minTranslate *= scaledFactor;
            maxTranslate *= scaledFactor;
            pinchStep.postScale(scaledFactor, scaledFactor, center.x, center.y);
        }
        if (rotatable){
            float endAngle = AngleMath.angleBetween(x1, y1, x2, y2);
            // Rotation is the change in the angle of the line between the two fingers since the
            // previous event, applied about the midpoint of the fingers.
            float angle = Float.isNaN(rotation) ? 0 : endAngle - rotation;
            rotation = endAngle;
            pinchStep.postRotate(angle, center.x, center.y);
        }
        if (translateEnabled){
            float dx =0 , dy = 0;
            // lastCenter is null on the first moving step of a pinch, so that step does not pan.
            // After that, movement of the finger midpoint pans, clamped the same way as in onDrag.
            if (lastCenter != null) {
                dx = center.x - lastCenter.x;
                dy =  center.y - lastCenter.y;
            }
            lastCenter = center;
            transX += dx;
            transY += dy;
            float newX = transX;
            if (!(newX >= minTranslate && newX <= maxTranslate)) {
                transX = lastValidX;
                dx = 0;
            }
            else {
                lastValidX = newX;
            }
            float newY = transY;
            if (!(newY >= minTranslate && newY <= maxTranslate)) {
                transY = lastValidY;
                dy = 0;
            }
            else {
                lastValidY = newY;
            }
            pinchStep.postTranslate(dx, dy);
        }
        lastX = x1;
        lastY = y1;
        lastX2 = x2;
        lastY2 = y2;
        matrix.postConcat(pinchStep);
        pinchMatrix.postConcat(pinchStep);
        return pinchStep;
    }

    /**
     * Sets the scale without changing the matrix. The bounds are set again from their base of plus
     * or minus 204800, so a value of 0.5 gives plus or minus 102400.
     */
    public void setScale(float scale) {
        this.scale = scale;
        savedScale = scale;
        minTranslate = -204800f * this.scale;
        maxTranslate = this.scale * 204800f;
    }

    /**
     * Replaces the reference, so later steps are post-concatenated into the caller's Matrix
     * object.
     */
    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    public void setTranslateEnabled(boolean translateEnabled) {
        this.translateEnabled = translateEnabled;
    }

    public float getScale() {
        return scale;
    }

    public void setTransX(float transX) {
        this.transX = transX;
    }

    public void setAxisLock(boolean axisLockEnabled) {
        this.axisLockEnabled = axisLockEnabled;
    }

    public float getTransX() {
        return transX;
    }

    public void setTransY(float transY) {
        this.transY = transY;
    }

    public void setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
    }

    public float getTransY() {
        return transY;
    }

    public void setScalable(boolean scalable) {
        this.scalable = scalable;
    }

    /**
     * Only stops scaling in onPinch. Rotation and panning still apply until unlock.
     */
    public void lock() {
        locked = true;
    }
    /**
     * Returns the pinch total built since the pinch started, or null if no pinch was in progress.
     * The total is cleared when the next pinch starts, not here.
     */
    public Matrix endPinch() {
        if (pinchStarted) {
            pinchStarted = false;
            lastCenter = null;
            rotation = Float.NaN;
            return pinchMatrix;
        }
        return null;
    }

    /**
     * The axis-lock state is cleared even when no drag was in progress.
     */
    public Matrix endDrag() {
        dragDx = 0;
        dragDy = 0;
        lockedX = false; lockedY = false;
        if (started){
            started = false;
            return dragMatrix;
        }
        return null;
    }

    /**
     * Clears the transform values and all three matrices. The started, pinchStarted and locked
     * flags keep their values.
     */
    public void reset() {
        savedScale = 0;
        scale = 1.0f;
        rotation = Float.NaN;
        transX = 0;
        transY = 0;
        lastValidX = 0;
        lastValidY = 0;
        minTranslate = -204800;
        maxTranslate = 204800;
        matrix.reset();
        pinchMatrix.reset();
        dragMatrix.reset();
    }

    public void unlock() {
        locked = false;
    }
}
