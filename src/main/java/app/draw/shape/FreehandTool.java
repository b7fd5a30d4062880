/*
 * Records a freehand stroke as points in shapeData and turns them into the inherited path. While
 * drawing, penDown and setPosition extend the path incrementally with quadratic curves, and
 * smoothedCount tracks how far that has got. On pen up a large enough trace is simplified into
 * straight segments, possibly as a closed outline. Loading, duplicating and matrix changes rebuild
 * straight segments from the stored points, and the closed flag is kept in shapeData's circle
 * field.
 */
package app.draw.shape;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.canvas.image.stroke.PathSimplifier;

public class FreehandTool extends GuideShape {

    /**
     * When true, the path is a closed polygon; it is set on pen up, by setClosed, or from loaded
     * data.
     */
    private boolean closed;

    /**
     * Index of the last point already turned into curves by incremental building. It only grows,
     * and straight rebuilds leave it unchanged.
     */
    private int smoothedCount = 0;

    private PathSimplifier simplifier;

    public FreehandTool() {
        shapeType = 200024;
        shapeData.setType(shapeType);
        state.setColor(config.getPenColor(shapeType));
        state.setWidth(config.getPenWidth(shapeType));
        state.setStyle(Paint.Style.STROKE);
        applyPaintStyle();
        simplifier = new PathSimplifier();
    }

    private void buildPath(boolean fromStart) {
        // Example: with five points the outline runs 0, 1, 2, 3 and back to 0.
        if (closed) {
            path.reset();
            PointF p = shapeData.getPoint(0);
            path.moveTo(p.x, p.y);
            // A closed outline skips the last point, and close() joins back to point 0.
            for (int i = 1; i < shapeData.getPointCount() - 1; ++i) {
                p = shapeData.getPoint(i);
                path.lineTo(p.x, p.y);
            }
            path.close();
        } else {
            if (fromStart) {
                path.reset();
                PointF p = shapeData.getPoint(0);
                path.moveTo(p.x, p.y);
                if (shapeData.getPointCount() == 2) {
                    path.lineTo(shapeData.getPoint(1).x, shapeData.getPoint(1).y);
                } else {
                    for (int i = 1; i < shapeData.getPointCount(); ++i) {
                        p = shapeData.getPoint(i);
                        path.lineTo(p.x, p.y);
                    }
                }

            } else {
                // Only the points added since the last call are smoothed into the path
                PointF pt = shapeData.getPoint(smoothedCount);
                if (smoothedCount == 0) {
                    path.reset();
                    path.moveTo(pt.x, pt.y);
                }
                float ax = pt.x;
                float ay = pt.y;
                for (int i = smoothedCount + 1; i < shapeData.getPointCount(); ++i) {
                    pt = shapeData.getPoint(i);
                    // Each curve uses the previous point as its control and ends at the midpoint
                    // to the next point, so consecutive curves join smoothly and the path stops
                    // half-way to the newest point. From P0, P1 and P2 the curves end at
                    // mid(P0,P1) and mid(P1,P2), and smoothedCount becomes 2, so the next call
                    // starts with P2 as control.
                    float cx = (pt.x + ax) / 2;
                    float cy = (pt.y + ay) / 2;
                    path.quadTo(ax, ay, cx, cy);
                    ax = pt.x;
                    ay = pt.y;
                    smoothedCount++;
                }
            }
        }
        computeBounds();
    }

    @Override
    public ShapeItem duplicate() {
        FreehandTool p = new FreehandTool();
        p.setShapeData(shapeData.copy());
        p.setBounds(new RectF(bounds));
        // The closed flag is copied before building so the copy gets the same straight or closed
        // outline.
        p.closed = closed;
        p.applyPaintStyle();
        p.buildPath(true);
        p.refreshHandles();
        return p;
    }

    @Override
    public void moveHandle(int h, float x, float y) {}

    public void loadState(JSONObject o, String dirPath, String version) throws JSONException {
        shapeData.fromJson(o, dirPath, version);
        // The circle field carries the closed flag.
        closed = shapeData.isCircle();
        state.setColor(shapeData.getColor());
        state.setWidth(shapeData.getStrokeWidth());
        state.setStyle(shapeData.getStyle());
        applyPaintStyle();
        buildPath(true);
    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException {
        if (!isEditable()) return null;
        shapeData.setColor(state.getColor());
        shapeData.setStrokeWidth(state.getWidth());
        shapeData.setStyle(state.getStyle());
        shapeData.setCircle(closed);
        return shapeData.toJson(dirPath);
    }

    public void setClosed(int v) {
        // Only 1 closes the outline; any other value leaves it open.
        closed = v == 1;
    }

    @Override
    public void penUp(float x, float y) {
        // The final point is added raw. Only traces wider than 90 px are simplified and redrawn as
        // straight segments, and a result the simplifier reports as a fitted ellipse becomes
        // closed.
        shapeData.addPoint(new PointF(x, y));
        List<PointF> pts = shapeData.getPoints();
        float diam = simplifier.maxDiameter(pts);
        // At 90 or less the points stay unsimplified and the path keeps the curves drawn so far.
        if (diam > 90) {
            List<PointF> infoList = simplifier.simplify(pts);
            if (simplifier.isCircle())
                closed = true;
            shapeData.setPoints(infoList);
            buildPath(true);
        }
        selected = false;
    }

    @Override
    public void applyMatrixChange(Matrix m) {
        buildPath(true);
    }

    @Override
    public void setPosition(float x, float y) {
        shapeData.addPoint(new PointF(x, y));
        // With fewer than three points nothing is extended. The third point triggers the first
        // curve, built from point 0 because smoothedCount is still 0.
        if (shapeData.getPointCount() >= 3)
            buildPath(false);
    }

    @Override
    public void penDown(float x, float y) {
        selected = true;
        // Points are appended after any existing ones. With a single point, buildPath(false) only
        // resets the path and moves to that point.
        shapeData.addPoint(new PointF(x, y));
        buildPath(false);
    }

    @Override
    public boolean isEditable() {
        return state.isVisible() && shapeData.getPointCount() >= 2;
    }
}
