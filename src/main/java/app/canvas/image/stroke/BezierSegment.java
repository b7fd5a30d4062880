package app.canvas.image.stroke;

/**
 * One piece of a variable-width stroke: a line from (x1, y1) to (x2, y2) drawn at width.
 */
public class BezierSegment {
    public float x1;
    public float y1;
    public float x2;
    public float y2;
    private float width;

    public BezierSegment(float x1, float y1, float x2, float y2, float width) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.width = width;
    }

    public float getStartX() {
        return x1;
    }

    public float getStartY() {
        return y1;
    }

    public float getEndX() {
        return x2;
    }

    public float getEndY() {
        return y2;
    }

    public float getWidth() {
        return width;
    }
}
