package app.canvas.image.stroke;

/**
 * Runtime configuration for stroke point parameters.
 */
public class StrokeConfig {
    /** Speed scale: divisor applied when computing the speed between points. */
    public static float speedScale;
    /** Bezier tension: controls how far control points are pulled toward their point. */
    public static float tension;

    /**
     * Static and shared by all strokes. Both start at 0 until set, and speedTo divides by
     * speedScale.
     */
    public static void setSpeedScale(float scale) {
        speedScale = scale;
    }

    public static void setTension(float t) {
        tension = t;
    }
}
