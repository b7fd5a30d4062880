package app.math;

public class AngleMath {

    /**
     * Direction in degrees (-180..180] of the vector from (x2, y2) to (x1, y1).
     */
    public static float angleBetween(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y1 - y2, x1 - x2));
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }
}
