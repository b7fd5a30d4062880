/*
 * Draws a straight segment that follows the pen. penDown records the start point and selects the
 * shape. Each setPosition call rewrites the two stored points, from that start to the current
 * position, and rebuilds the path. penUp clears the selection. The two points in shapeData are the
 * only geometry: loadState, duplicate and applyMatrixChange all rebuild the path from them, and
 * toJson copies the paint state into shapeData before serialising it.
 */
package app.draw.shape;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LineShape2 extends GuideShape {
    /**
     * Fixed end of the segment, read by setPosition; if setPosition runs before penDown, the
     * segment starts at (0, 0).
     */
    private float downX, downY;

    public LineShape2() {
        super();
        this.shapeType = 200001;
        this.shapeData.setType(this.shapeType);

        state.setColor(config.getPenColor(shapeType));
        state.setWidth(config.getPenWidth(shapeType));
        // Style is always STROKE here, whereas the other shapes read a fill setting from config.
        state.setStyle(Paint.Style.STROKE);
        applyPaintStyle();
    }

    /**
     * Reads only points 0 and 1, so it needs at least two stored points. computeBounds runs last
     * so it sees the rebuilt path.
     */
    private void buildPath() {
        path.reset();
        path.moveTo(shapeData.getPoint(0).x, shapeData.getPoint(0).y);
        path.lineTo(shapeData.getPoint(1).x, shapeData.getPoint(1).y);
        computeBounds();
    }

    @Override
    public ShapeItem duplicate() {
        // The copy takes copied points and bounds and a fresh state from createState, then
        // rebuilds its own paint and path before its handles are refreshed.
        LineShape2 item = new LineShape2();
        item.setShapeData(this.shapeData.copy());
        item.setBounds(new RectF(this.bounds));
        item.state = createState();
        item.applyPaintStyle();
        item.buildPath();
        item.refreshHandles();
        return item;
    }

    @Override
    public void moveHandle(int index, float x, float y) {

    }

    /**
     * Paint is reapplied from the loaded colour, width and style before the path is rebuilt from
     * the loaded points.
     */
    public void loadState(JSONObject state, String dirPath, String version) throws JSONException {
        shapeData.fromJson(state, dirPath, version);
        this.state.setColor(shapeData.getColor());
        this.state.setWidth(shapeData.getStrokeWidth());
        this.state.setStyle(shapeData.getStyle());
        applyPaintStyle();
        buildPath();
    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException {
        // With fewer than two points or an invalid state, null is returned, so a line that was
        // never dragged is not saved.
        if(!isEditable()) return null;
        shapeData.setColor(state.getColor());
        shapeData.setStrokeWidth(state.getWidth());
        shapeData.setStyle(state.getStyle());
        return shapeData.toJson(dirPath);
    }

    @Override
    public void penUp(float x, float y) {
        // Pen up only deselects.
        selected = false;
    }

    @Override
    public void applyMatrixChange(Matrix m) {
        // The matrix is not read; the path is rebuilt from the stored points as they are.
        buildPath();
    }

    /**
     * The line runs from the down point stored by penDown to (x, y); points are replaced on every
     * call.
     */
    @Override
    public void setPosition(float x, float y) {
        shapeData.clearPoints();
        shapeData.addPoint(new PointF(downX, downY));
        shapeData.addPoint(new PointF(x, y));
        buildPath();
    }

    @Override
    public void penDown(float x, float y) {
        selected = true;
        downX = x;
        downY = y;
    }

    @Override
    public boolean isEditable() {
        return this.state.isValid() && shapeData.getPointCount() >= 2;
    }
}
