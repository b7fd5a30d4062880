package app.draw.shape;

import android.graphics.Matrix;

import org.json.JSONObject;

/**
 * Every operation does nothing and duplicate and toJson return null. isEditable depends only on
 * the state's valid flag.
 */
public class StubShape extends ShapeItem {
    public StubShape() {
    }

    @Override
    public ShapeItem duplicate() {
        return null;
    }

    @Override
    public JSONObject toJson(String dirPath) {
        return null;
    }

    @Override
    public void applyMatrixChange(Matrix matrix) {

    }

    @Override
    public void penUp(float x, float y) {

    }

    @Override
    public void moveHandle(int handleId, float dx, float dy) {

    }

    @Override
    public void setPosition(float x, float y) {

    }

    @Override
    public void penDown(float x, float y) {

    }

    @Override
    public boolean isEditable() {
        return state.isValid();
    }
}
