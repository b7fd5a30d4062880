package app.core.render.touch;

import java.util.EventObject;

/**
 * A gesture on the 3D view: a tap (CLICK at x, y), a one-finger drag (MOVE by dx, dy) or a
 * two-finger pinch (PINCH by scale, above 1 when the fingers spread).
 */
public class TouchEvent extends EventObject {

    public enum Type {CLICK, MOVE, PINCH}

    private final Type type;
    private final float x, y, dx, dy, scale;

    public TouchEvent(Object source, Type type, float x, float y, float dx, float dy, float scale) {
        super(source);
        this.type = type;
        this.x = x;
        this.y = y;
        this.dx = dx;
        this.dy = dy;
        this.scale = scale;
    }

    public Type getType() {
        return type;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getDx() {
        return dx;
    }

    public float getDy() {
        return dy;
    }

    public float getScale() {
        return scale;
    }
}
