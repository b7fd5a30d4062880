package app.canvas.image.stroke;

/**
 * Represents a single input point during a drawing stroke.
 * Holds position, timestamp, velocity, and four Bezier control points
 * for smooth curve interpolation.
 */
public class StrokePoint {
    /** X coordinate of this point. */
    public float x;

    /** Y coordinate of this point. */
    public float y;

    /** Timestamp in milliseconds when this point was recorded. */
    public long time;

    /** Velocity at this point. */
    public float velocity;

    /** X of the incoming control point. */
    public float prevCtrlX;

    /** Y of the incoming control point. */
    public float prevCtrlY;

    /** X of the outgoing control point. */
    public float nextCtrlX;

    /** Y of the outgoing control point. */
    public float nextCtrlY;

    public StrokePoint(float x, float y, long t) {
        reset(x, y, t);
    }

    public float distanceTo(StrokePoint other) {
        float dx = other.x - x;
        float dy = other.y - y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Collapses both control points onto the position, so a reused point carries no stale
     * controls. Returns this for chaining.
     */
    public StrokePoint reset(float x, float y, long t) {
        this.x = x;
        this.y = y;
        this.time = t;
        this.velocity = 0;
        this.prevCtrlX = x;
        this.prevCtrlY = y;
        this.nextCtrlX = x;
        this.nextCtrlY = y;
        return this;
    }

    /**
     * Recomputes the Bezier control points for this point based on neighboring points.
     *
     * @param prev the preceding point, or null if this is the first
     * @param next the following point, or null if this is the last
     */
    public void updateControls(StrokePoint prev, StrokePoint next) {
        if (null == prev && null == next)
            return;
        float t = StrokeConfig.tension;
        // tension=0 means control point equals the point itself (shrunk to center)
        if (null == prev) {
            // first point: shrink outgoing control
            nextCtrlX = x + t * (next.x - x) / 2;
            nextCtrlY = y + t * (next.y - y) / 2;
            return;
        }
        if (null == next) {
            // last point: shrink incoming control
            prevCtrlX = x + t * (prev.x - x) / 2;
            prevCtrlY = y + t * (prev.y - y) / 2;
            return;
        }
        // Standard midpoint controls
        prevCtrlX = (prev.x + x) / 2;
        prevCtrlY = (prev.y + y) / 2;
        nextCtrlX = (x + next.x) / 2;
        nextCtrlY = (y + next.y) / 2;
        // If prev, this and next coincide, this is 0/0 and the controls become NaN. Example: prev
        // (0,0), this (1,0), next (3,0) give tMid 1/3 and m (1,0). With tension 1 the controls
        // stay at (0.5,0) and (2,0); with 0 both land on (1,0).
        float tMid = distanceTo(prev) / (distanceTo(prev) + distanceTo(next));
        float mx = prevCtrlX + tMid * (nextCtrlX - prevCtrlX);
        float my = prevCtrlY + tMid * (nextCtrlY - prevCtrlY);
        float dx = x - mx;
        float dy = y - my;
        // Shift controls onto this point and pull them toward it by (1-t)
        float shrink = 1 - t;
        prevCtrlX += dx + shrink * (mx - prevCtrlX);
        prevCtrlY += dy + shrink * (my - prevCtrlY);
        nextCtrlX += dx + shrink * (mx - nextCtrlX);
        nextCtrlY += dy + shrink * (my - nextCtrlY);
    }

    /**
     * Exact float comparison, with no tolerance.
     */
    public boolean isAt(float px, float py) {
        return x == px && y == py;
    }

    /**
     * @param other next point along the stroke
     * @return speed between the two points, scaled by StrokeConfig.speedScale
     */
    public float speedTo(StrokePoint other) {
        float distance = distanceTo(other);
        // dt is absolute, so either order works, and equal timestamps divide by zero. Example: 10
        // units in 20 ms with speedScale 1 gives 500.
        long dt = Math.abs(other.time - time);
        return 1000.0f * distance / (dt * StrokeConfig.speedScale);
    }
}
