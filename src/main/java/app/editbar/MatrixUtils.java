package app.editbar;

import android.graphics.Matrix;

import org.json.JSONArray;
import org.json.JSONException;

public class MatrixUtils {

    private static float[] values(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return v;
    }

    /**
     * atan2(skewX, scaleX) in degrees: the opposite sign of the angle given to postRotate.
     */
    public static float getRotation(Matrix matrix) {
        float[] v = values(matrix);
        return (float) Math.toDegrees(Math.atan2(v[Matrix.MSKEW_X], v[Matrix.MSCALE_X]));
    }

    /**
     * The horizontal scale with any rotation taken out.
     */
    public static float getScaleX(Matrix matrix) {
        float[] v = values(matrix);
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    public static float getTranslateX(Matrix matrix) {
        return values(matrix)[Matrix.MTRANS_X];
    }

    public static float getTranslateY(Matrix matrix) {
        return values(matrix)[Matrix.MTRANS_Y];
    }

    /**
     * Nine values in Matrix.getValues order.
     */
    public static Matrix matrixFromJson(JSONArray array) throws JSONException {
        float[] v = new float[9];
        for (int i = 0; i < 9; i++) {
            v[i] = (float) array.getDouble(i);
        }
        Matrix matrix = new Matrix();
        matrix.setValues(v);
        return matrix;
    }
}
