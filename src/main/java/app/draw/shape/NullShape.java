/*
 * Gives StrokeElement an implementation in which every pen, handle and matrix call has an empty
 * body. Callers of duplicate and toJson receive null and must check before using the result.
 */
package app.draw.shape;

import android.graphics.Matrix;

import org.json.JSONObject;

/**
 * Every operation does nothing: duplicate and toJson return null and isEditable is always true.
 */
public class NullShape extends StrokeElement {
    @Override
    public ShapeItem duplicate() {
        return null;
    }

    @Override
    public void moveHandle(int index, float x, float y) {

    }

    @Override
    public JSONObject toJson(String dirPath) {
        return null;
    }

    @Override
    public void penUp(float x, float y) {

    }

    @Override
    public void applyMatrixChange(Matrix m) {

    }

    @Override
    public void setPosition(float x, float y) {

    }

    @Override
    public void penDown(float x, float y) {

    }

    @Override
    public boolean isEditable() {
        // Reports editable even though toJson yields nothing, so editability does not imply saved
        // output here.
        return true;
    }
}
