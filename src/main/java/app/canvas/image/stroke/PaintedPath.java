/*
 * Holds a Path and the Paint to draw it with; both references are set once in the constructor and
 * never reassigned.
 */
package app.canvas.image.stroke;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * Pairs a Path with its corresponding Paint.
 */
public class PaintedPath {
    private Path path;
    private Paint paint;

    public PaintedPath(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }

    public Paint getPaint() {
        return paint;
    }

    public Path getPath() {
        return path;
    }
}
