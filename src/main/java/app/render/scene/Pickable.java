/*
 * Declares a single method, isVisible, and holds no state.
 */
package app.render.scene;

public class Pickable {
    public boolean isVisible() {
        throw null;
    }
}
