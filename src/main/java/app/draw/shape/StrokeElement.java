/*
 * Base for stroke shapes whose state starts with fill and stroke turned off.
 */
package app.draw.shape;

public abstract class StrokeElement extends ShapeItem {
    public StrokeElement(){
        super();
        state.setFillEnabled(false);
        state.setStrokeEnabled(false);
    }
}
