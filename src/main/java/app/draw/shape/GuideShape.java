/*
 * Abstract base for guide shapes; each new instance starts resizable and editable.
 */
package app.draw.shape;

public abstract class GuideShape extends ShapeItem {
    public GuideShape() {
        state.setResizable(true);
        state.setEditable(true);
    }
}
