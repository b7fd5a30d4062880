package app.core.render.view;

import java.util.EventObject;

/**
 * An event of the 3D view's drawing surface.
 */
public class RenderEvent extends EventObject {

    public RenderEvent(Object source) {
        super(source);
    }

    /**
     * The drawing surface was made (SURFACE_CREATED) or got its size (SURFACE_CHANGED).
     */
    public static class SurfaceEvent extends RenderEvent {

        public enum Type {SURFACE_CREATED, SURFACE_CHANGED}

        private final Type type;
        private final int width;
        private final int height;

        public SurfaceEvent(Object source, Type type, int width, int height) {
            super(source);
            this.type = type;
            this.width = width;
            this.height = height;
        }

        public Type getType() {
            return type;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
