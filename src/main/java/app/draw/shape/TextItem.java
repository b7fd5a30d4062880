/*
 * Holds a string as a shape with type code 600001; its pen, handle and matrix callbacks have empty
 * bodies.
 */
package app.draw.shape;

import android.graphics.Matrix;

import org.json.JSONObject;

public class TextItem extends ShapeItem {

    public TextItem(int type, String text) {
        super();
        this.shapeType = 600001;
        this.text = text;
    }
    private  String text;

    @Override
    public ShapeItem duplicate() {
        return null;
    }

    @Override
    public void penUp(float x, float y) {

    }

    @Override
    public void moveHandle(int index, float x, float y) {

    }

    @Override
    public void setPosition(float x, float y) {

    }

    @Override
    public void penDown(float x, float y) {

    }

    /**
     * Returns the stored text; unlike the other shapes' hideHandles, it builds no path.
     */
    public  String hideHandles(){
        return text;
    }

    @Override
    public JSONObject toJson(String dirPath) {
        return null;
    }

    @Override
    public void applyMatrixChange(Matrix matrix){

    }

    @Override
    public boolean isEditable() {
        return true;
    }
}
