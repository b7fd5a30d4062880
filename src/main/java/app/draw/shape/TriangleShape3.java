/*
 * Stores three vertices in shapeData and mirrors them into a closed path used for drawing and
 * bounds. penDown keeps only the anchor, and each setPosition replaces the vertices. duplicate,
 * loadFromJson and applyMatrixChange redraw from whatever points are stored. Fill or outline
 * follows the config for this shape type, or the saved style after loading.
 */
package app.draw.shape;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Right triangle spanned by the anchor from penDown and the current point, with its right angle
 * at (startX, y).
 */
public class TriangleShape3 extends GuideShape {
    /**
     * Anchor from penDown; it is always the first vertex.
     */
    private float startX, startY;

    public TriangleShape3() {
        shapeType = 200020;
        shapeData.setType(shapeType);
        // Fill or stroke comes from the per-type config, not from the drawing.
        Paint.Style style = config.getShapeFill(shapeType) ? Paint.Style.FILL : Paint.Style.STROKE;
        state.setColor(config.getPenColor(shapeType));
        state.setWidth(config.getPenWidth(shapeType));
        state.setStyle(style);

        applyPaintStyle();
    }

    private void hideHandles() {
        path.reset();
        // Reads points 0-2 only; close() draws the leg from (startX, y) back to the anchor.
        path.moveTo(shapeData.getPoint(0).x, shapeData.getPoint(0).y);
        path.lineTo(shapeData.getPoint(1).x, shapeData.getPoint(1).y);
        path.lineTo(shapeData.getPoint(2).x, shapeData.getPoint(2).y);
        path.close();
        computeBounds();
    }

    @Override
    public ShapeItem duplicate() {
        TriangleShape3 ts = new TriangleShape3();
        ts.setShapeData(shapeData.copy());
        ts.setBounds(new RectF(bounds));
        // The state is copied before applyPaintStyle so the copy draws with the original's color,
        // width and style.
        ts.state = createState();
        ts.applyPaintStyle();
        ts.hideHandles();
        ts.refreshHandles();
        return ts;
    }

    @Override
    public void moveHandle(int i, float dx, float dy) {
    }

    public void loadFromJson(JSONObject json, String dirPath, String version) throws JSONException {
        shapeData.fromJson(json, dirPath, version);
        state.setColor(shapeData.getColor());
        state.setWidth(shapeData.getStrokeWidth());
        state.setStyle(shapeData.getStyle());
        applyPaintStyle();
        hideHandles();
    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException {
        if(!isEditable()){
            return null;
        }
        shapeData.setColor(state.getColor());
        shapeData.setStrokeWidth(state.getWidth());
        shapeData.setStyle(state.getStyle());
        return shapeData.toJson(dirPath);
    }

    @Override
    public void penUp(float x, float y) {
        // Lifting adds no vertex; the triangle stays as the last setPosition left it.
        selected = false;
    }

    @Override
    public void applyMatrixChange(Matrix matrix) {
        // The matrix is not read; the triangle is redrawn from the stored vertices.
        hideHandles();
    }

    @Override
    public void setPosition(float x, float y) {
        // Every branch adds the same three points: the anchor, the current point, and (startX,
        // y). Example: anchor (10, 10) and current (40, 50) give (10, 10), (40, 50), (10, 50). An
        // x equal to startX or a y equal to startY is handled by the branches that use >=.
        shapeData.clearPoints();
        // When x equals startX the points fall on one vertical line; for example, anchor (10, 10)
        // and current (10, 50) give (10, 10), (10, 50), (10, 50), a zero-area path.
        if (x >= startX && y >= startY) {
            shapeData.addPoint(new PointF(startX, startY));
            shapeData.addPoint(new PointF(x, y));
            shapeData.addPoint(new PointF(startX, y));
            hideHandles();
            return;
        }
        if (x < startX && y < startY) {
            shapeData.addPoint(new PointF(startX, startY));
            shapeData.addPoint(new PointF(x, y));
            shapeData.addPoint(new PointF(startX, y));
            hideHandles();
            return;
        }
        if (x < startX && y >= startY) {
            shapeData.addPoint(new PointF(startX, startY));
            shapeData.addPoint(new PointF(x, y));
            shapeData.addPoint(new PointF(startX, y));
            hideHandles();
            return;
        }
        if (x >= startX && y < startY) {
            shapeData.addPoint(new PointF(startX, startY));
            shapeData.addPoint(new PointF(x, y));
            shapeData.addPoint(new PointF(startX, y));
            hideHandles();
        }
    }

    @Override
    public void penDown(float x, float y) {
        // No vertices exist until the first setPosition.
        selected = true;
        startX = x;
        startY = y;
    }

    @Override
    public boolean isEditable() {
        // A triangle that was pressed but never moved has no points, so this is false and toJson
        // returns null.
        return state.isValid() && shapeData.getPointCount() >= 2;
    }
}
