/*
 * Builds a closed path through the edge midpoints of the box spanned by the anchor and the current
 * point, so the visible shape is a rhombus. Whether it is filled or outlined comes from the config
 * for this shape type when constructed, and from the saved style after loadFromJson. Paint setup
 * is left to the inherited applyPaintStyle. duplicate and applyMatrixChange redraw from the stored
 * points.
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
 * Four-point closed outline stretched between the anchor from penDown and the point passed to
 * setPosition. moveHandle does nothing, and penUp only clears the selection.
 */
public class RectangleShape2 extends GuideShape {
    /**
     * Anchor from penDown; setPosition measures the drag from it.
     */
    private float startX, startY;
    public RectangleShape2(){
        this.shapeType = 200019;
        this.shapeData.setType(this.shapeType);
        // Fill or stroke is chosen per shape type from the config, not per drawing.
        Paint.Style style = this.config.getShapeFill(this.shapeType) ? Paint.Style.FILL : Paint.Style.STROKE;
        state.setColor(this.config.getPenColor(this.shapeType));
        state.setWidth(this.config.getPenWidth(this.shapeType));
        state.setStyle(style);
        applyPaintStyle();
    }

    private void hideHandles() {
        this.path.reset();
        // Needs at least four points; setPosition always leaves exactly four.
        this.path.moveTo(this.shapeData.getPoint(0).x, this.shapeData.getPoint(0).y);
        this.path.lineTo(this.shapeData.getPoint(1).x, this.shapeData.getPoint(1).y);
        this.path.lineTo(this.shapeData.getPoint(2).x, this.shapeData.getPoint(2).y);
        this.path.lineTo(this.shapeData.getPoint(3).x, this.shapeData.getPoint(3).y);
        // close() adds the edge from the fourth point back to the first.
        this.path.close();
        this.computeBounds();
    }

    @Override
    public ShapeItem duplicate() {
        RectangleShape2 rs = new RectangleShape2();
        rs.setShapeData(this.shapeData.copy());
        rs.setBounds(new RectF(this.bounds));
        rs.state = this.createState();
        rs.applyPaintStyle();
        rs.hideHandles();
        rs.refreshHandles();
        return rs;
    }

    @Override
    public void moveHandle(int i, float deltaX, float deltaY) {
    }

    public void loadFromJson(JSONObject json, String dirPath, String version) throws JSONException {
        this.shapeData.fromJson(json, dirPath, version);
        this.state.setColor(this.shapeData.getColor());
        this.state.setWidth(this.shapeData.getStrokeWidth());
        this.state.setStyle(this.shapeData.getStyle());
        this.applyPaintStyle();
        this.hideHandles();
    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException {
        if(!isEditable()){
            return null;
        }
        this.shapeData.setColor(this.state.getColor());
        this.shapeData.setStrokeWidth(this.state.getWidth());
        this.shapeData.setStyle(this.state.getStyle());
        return this.shapeData.toJson(dirPath);
    }

    @Override
    public void penUp(float x, float y) {
        selected = false;
    }

    @Override
    public void applyMatrixChange(Matrix matrix) {
        // The matrix is not read; the outline is redrawn from the stored points.
        this.hideHandles();
    }

    @Override
    public void setPosition(float x, float y) {
        float l, t, r, b;
        float offsetY = y - startY;

        // l..r and t..b are normalized so that l <= r and t <= b whatever the drag direction.
        if (x - startX < 0) {
            l = x;
            r = startX;
        } else {
            l = startX;
            r = x;
        }

        if (offsetY < 0) {
            t = y;
            b = startY;
        } else {
            t = startY;
            b = y;
        }

        // Example: anchor (100, 50) dragged to (20, 10) gives l = 20, r = 100, t = 10, b = 50 and
        // points (60, 10), (100, 30), (60, 50), (20, 30).
        this.shapeData.clearPoints();
        // Corners sit at the middles of the dragged box's edges: top, right, bottom, left
        PointF p1 = new PointF((r - l) / 2 + l, t);
        PointF p2 = new PointF(r, t + (b - t) / 2);
        PointF p3 = new PointF((r - l) / 2 + l, b);
        PointF p4 = new PointF(l, t + (b - t) / 2);
        this.shapeData.addPoint(p1);
        this.shapeData.addPoint(p2);
        this.shapeData.addPoint(p3);
        this.shapeData.addPoint(p4);
        this.hideHandles();
    }

    @Override
    public void penDown(float x, float y) {
        // No points are added here, so until setPosition runs isEditable is false and toJson
        // returns null.
        this.selected = true;
        this.startX = x;
        this.startY = y;
    }

    @Override
    public boolean isEditable() {
        return this.state.isValid() && this.shapeData.getPointCount() >= 2;
    }
}
