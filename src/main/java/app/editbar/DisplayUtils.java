package app.editbar;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Density conversions against the system display, and 4:3 / 16:9 ratio checks.
 */
public class DisplayUtils {

    private static final double FOUR_BY_THREE = 4.0 / 3.0;
    private static final double SIXTEEN_BY_NINE = 16.0 / 9.0;
    private static final double TOLERANCE = 0.01;

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics());
    }

    public static float pxToDp(float px) {
        return px / metrics().density;
    }

    public static float pxToSp(float px) {
        return px / metrics().scaledDensity;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }

    public static boolean isFourByThree(double ratio) {
        return Math.abs(ratio - FOUR_BY_THREE) < TOLERANCE;
    }

    public static boolean isSixteenByNine(double ratio) {
        return Math.abs(ratio - SIXTEEN_BY_NINE) < TOLERANCE;
    }

    /**
     * True when a page of this ratio is at least as wide as 4:3, so on a 4:3 canvas its width
     * decides the fit.
     */
    public static boolean suitsFourByThree(double ratio) {
        return ratio >= FOUR_BY_THREE - TOLERANCE;
    }

    /**
     * True when a page of this ratio is at most as wide as 16:9, so on a 16:9 canvas its height
     * decides the fit.
     */
    public static boolean suitsSixteenByNine(double ratio) {
        return ratio <= SIXTEEN_BY_NINE + TOLERANCE;
    }

    /**
     * The page scale of an unzoomed board.
     */
    public static float getScale() {
        return 1.0f;
    }

    /**
     * The largest zoom a pinch may reach.
     */
    public static float getMaxScale() {
        return 5.0f;
    }
}
