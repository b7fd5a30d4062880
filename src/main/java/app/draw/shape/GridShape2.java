/*
 * Draws a pair of axes with arrowheads, and optionally a grid, inside the rectangle spanned by two
 * dragged points. penDown stores point 0 and setPosition adds or moves point 1. rebuild then
 * regenerates the grid path, only for FILL style, followed by the axes path, adds them to
 * subShapes in that order and recomputes bounds. The grid step is copied by duplicate, written
 * through setStep by toJson and read back from the "step" key. applyPaintStyle replaces both paths
 * with empty ones, so rebuild must follow it.
 */
package app.draw.shape;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.ViewHost;
import app.canvas.image.stroke.PaintedPath;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GridShape2 extends ShapeItem {
    // Axes with arrowheads
    private Path strokePath;
    private Paint strokePaint;

    // Grid
    private Path gridPath;
    private Paint gridPaint;

    private float gridSpacing;
    private int gridAlpha = 150;
    /**
     * True from the first setPosition of a drag until penUp; while set, setPosition moves the last
     * stored point instead of appending one.
     */
    private boolean drawing = false;

    public GridShape2() {
        shapeType = 200026;
        shapeData.setType(shapeType);

        // Adds 10 to the configured value. The loops in updateBounds end only while this stays
        // positive.
        gridSpacing = config.getObjectSeek(shapeType) + 10;

        subShapes = new ArrayList<>();

        // Handle style preferences here
        Paint.Style shapeStyle = Paint.Style.STROKE;
        // FILL does not fill anything here, since both paints stroke; rebuild uses it as the
        // switch that adds the grid.
        shapeStyle = (config.getShapeFill(shapeType) ? Paint.Style.FILL: shapeStyle);
        state.setHandlesVisible(false);
        state.setColor(config.getPenColor(shapeType));
        state.setStrokeWidth(config.getPenWidth(shapeType));
        state.setStyle(shapeStyle);
        applyPaintStyle();
    }

    @Override
    public void applyPaintStyle() {
        // Axes
        strokePaint = new Paint();
        strokePaint.setColor(state.getColor());
        strokePaint.setStrokeWidth(2);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePath = new Path();

        // Grid
        int color = Color.argb(gridAlpha, 50, 50, 50);
        gridPaint = new Paint();
        gridPaint.setColor(color);
        gridPaint.setStrokeWidth(1);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeJoin(Paint.Join.ROUND);
        gridPaint.setStrokeCap(Paint.Cap.ROUND);
        gridPaint.setAntiAlias(true);
        gridPaint.setDither(true);
        gridPath = new Path();
    }

    // Builds the axes through the centre, with arrowheads once they are long enough
    private void hideHandles() {
        strokePath.reset();
        PointF p0 = shapeData.getPoint(0);
        PointF p1 = shapeData.getPoint(1);
        float left = (p0.x > p1.x ? p1.x : p0.x);
        float top = (p0.y > p1.y ? p1.y : p0.y);
        float right = (p0.x > p1.x ? p0.x : p1.x);
        float bottom = (p0.y > p1.y ? p0.y : p1.y);
        float cy = top + Math.abs(p1.y - p0.y) / 2;
        float cx = left + Math.abs(p0.x - p1.x) / 2;
        // Size down to px value
        int size = (int) ViewHost.INSTANCE.dpToPx(2);
        float halfHeight = (bottom - top) / 2;
        float halfWidth = (right - left) / 2;
        // An axis spans the full rectangle only when half its length is at least gridSpacing;
        // otherwise a stub of size pixels starts at the centre, rightwards or upwards. Corners
        // (0,0) and (200,100) with spacing 30 give half sizes 100 and 50, so both axes are full
        // and cross at (100,50).
        if (halfWidth < gridSpacing) {
            strokePath.moveTo((left + right) / 2, cy);
            strokePath.lineTo((left + right) / 2 + size, cy);
        } else {
            strokePath.moveTo(left, cy);
            strokePath.lineTo(right, cy);
        }
        if (halfHeight < gridSpacing) {
            strokePath.moveTo(cx, cy - size);
            strokePath.lineTo(cx, cy);
        } else {
            strokePath.moveTo(cx, top);
            strokePath.lineTo(cx, bottom);
        }
        if (!(halfWidth < gridSpacing)) {
            // Arrowhead at the right end of the horizontal axis
            strokePath.moveTo(right, cy);
            // Two lines run from the right end back by 2*size and up or down by size to form the
            // head.
            strokePath.lineTo(right - (size * 2), cy - size);
            strokePath.moveTo(right, cy);
            strokePath.lineTo(right - (size * 2), cy + size);
        }
        if (!(halfHeight < gridSpacing)) {
            // Arrowhead at the top end of the vertical axis
            strokePath.moveTo(cx, top);
            strokePath.lineTo(cx - size, top + (size * 2));
            strokePath.moveTo(cx, top);
            strokePath.lineTo(cx + size, top + (size * 2));
        }
    }

    private void updateBounds() {
        gridPath.reset();
        PointF p1 = shapeData.getPoint(0);
        PointF p2 = shapeData.getPoint(1);
        float cx = (p1.x + p2.x) / 2;
        float cy = (p1.y + p2.y) / 2;
        // Each loop starts at the centre and steps by gridSpacing towards one stored point,
        // stopping before it. Points (0,0) and (100,100) with step 30 put horizontal lines at y 50
        // and 20, then 50 and 80. A loop runs only while point 0 has the smaller coordinate on
        // that axis.
        for (float y=cy; y>p1.y; y-=gridSpacing) {
            gridPath.moveTo(p1.x, y);
            gridPath.lineTo(p2.x, y);
        }
        for (float y=cy; y<p2.y; y+=gridSpacing) {
            gridPath.moveTo(p1.x, y);
            gridPath.lineTo(p2.x, y);
        }
        for (float x=cx; x>p1.x; x-=gridSpacing) {
            gridPath.moveTo(x, p1.y);
            gridPath.lineTo(x, p2.y);
        }
        for (float x=cx; x<p2.x; x+=gridSpacing) {
            gridPath.moveTo(x, p1.y);
            gridPath.lineTo(x, p2.y);
        }
    }

    private void rebuild() {
        // The grid is added before the axes. hideHandles must run before computeBounds because the
        // override reads strokePath.
        subShapes.clear();
        if (state.getStyle() == Paint.Style.FILL) {
            updateBounds();
            subShapes.add(new PaintedPath(gridPath, gridPaint));
        }
        hideHandles();
        subShapes.add(new PaintedPath(strokePath, strokePaint));
        computeBounds();
    }

    @Override
    public ShapeItem duplicate() {
        GridShape2 copy = new GridShape2();
        copy.setShapeData(shapeData.copy());
        copy.setBounds(new RectF(bounds));
        copy.state = createState();
        copy.applyPaintStyle();
        // The constructor took gridSpacing from config, so the source's value is copied in before
        // rebuild uses it.
        copy.gridSpacing = gridSpacing;
        copy.rebuild();
        copy.refreshHandles();
        return copy;
    }

    public void loadFrom(JSONObject jsonObject, String dirPath, String version) throws JSONException {
        shapeData.fromJson(jsonObject, dirPath, version);
        state.setColor(shapeData.getColor());
        state.setStrokeWidth(shapeData.getStrokeWidth());
        state.setStyle(shapeData.getStyle());
        gridSpacing = (float) jsonObject.optDouble("step", gridSpacing);
        applyPaintStyle();
        // Point data, colour, width, style and grid step come from the JSON. Paints are rebuilt
        // from them before the paths are regenerated.
        rebuild();
    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException {
        if (!isEditable()) {
            return null;
        }
        shapeData.setColor(state.getColor());
        shapeData.setStrokeWidth(state.getStrokeWidth());
        shapeData.setStyle(state.getStyle());
        shapeData.setStep(gridSpacing);
        return shapeData.toJson(dirPath);
    }

    @Override
    public void applyMatrixChange(Matrix matrix) {
        rebuild();
    }

    @Override
    public void penUp(float x, float y) {
        drawing = false;
        selected = false;
    }

    @Override
    public void moveHandle(int handleId, float dx, float dy) {

    }

    @Override
    public void setPosition(float x, float y) {
        // Only points 0 and 1 are read by rebuild; a later drag after penUp appends further points
        // that are ignored.
        if (!drawing) {
            drawing = true;
            shapeData.addPoint(new PointF(x, y));
        } else {
            shapeData.setPoint(shapeData.getPointCount() - 1, new PointF(x, y));
        }
        if (shapeData.getPointCount() >= 2) {
            rebuild();
        }
    }

    @Override
    public void penDown(float x, float y) {
        selected = true;
        shapeData.addPoint(new PointF(x, y));
    }

    @Override
    public boolean isEditable() {
        return state.isValid() && shapeData.getPointCount() >= 2;
    }

    @Override
    public void computeBounds() {
        super.computeBounds();
        // Path.computeBounds overwrites bounds with the extent of the axes path, replacing what
        // the superclass computed.
        strokePath.computeBounds(bounds, true);
    }

}
