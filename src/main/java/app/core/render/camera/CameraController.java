/*
 * Listens for touch gestures and turns each pinch into a camera zoom by the pinch's scale; every
 * other event returns false so other listeners can take it.
 */
package app.core.render.camera;

import java.util.EventObject;

import app.core.render.touch.TouchEvent;
import app.core.util.event.WidgetListener;

/**
 * Pinching zooms the camera.
 */
public class CameraController implements WidgetListener {

    private final Camera camera;

    public CameraController(Camera camera) {
        this.camera = camera;
    }

    public Camera getCamera() {
        return camera;
    }

    @Override
    public boolean onEvent(EventObject event) {
        if (event instanceof TouchEvent && ((TouchEvent) event).getType() == TouchEvent.Type.PINCH) {
            // Spreading the fingers from 200 to 220 px gives scale 1.1, which takes the distance
            // from 3.5 to about 3.18.
            camera.zoom(((TouchEvent) event).getScale());
            return true;
        }
        return false;
    }
}
