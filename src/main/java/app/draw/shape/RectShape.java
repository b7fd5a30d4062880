/*
 * Draws a rectangle from one drag. penDown stores the anchor, and each setPosition normalises
 * anchor and pointer into four corners from which hideHandles rebuilds the closed inherited path.
 * Colour, width and stroke-or-fill style start from config and are kept in state. toJson copies
 * them into shapeData, and loadFrom restores them.
 */
package app.draw.shape;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RectShape extends ShapeItem {
    private float startX;
    private float startY;

    public RectShape() {
        shapeType = 200004;
        shapeData.setType(shapeType);
        Paint.Style shapeStyle = Paint.Style.STROKE;
        shapeStyle = (config.getShapeFill(shapeType)? Paint.Style.FILL: shapeStyle);
        state.setColor(config.getPenColor(shapeType));
        state.setStrokeWidth(config.getPenWidth(shapeType));
        state.setStyle(shapeStyle);
        applyPaintStyle();
    }

    /**
     * Reads points 0 to 3, so loaded or copied data must hold four points.
     */
    private void hideHandles() {
        path.reset();
        path.moveTo(shapeData.getPoint(0).x, shapeData.getPoint(0).y);
        path.lineTo(shapeData.getPoint(1).x, shapeData.getPoint(1).y);
        path.lineTo(shapeData.getPoint(2).x, shapeData.getPoint(2).y);
        path.lineTo(shapeData.getPoint(3).x, shapeData.getPoint(3).y);
        path.close();
        computeBounds();
    }

    @Override
    public ShapeItem duplicate() {
        RectShape copy = new RectShape();
        copy.setShapeData(shapeData.copy());
        copy.setBounds(new RectF(bounds));
        // The copy's state is replaced before its paint is rebuilt and its path regenerated from
        // the copied points.
        copy.state = createState();
        copy.applyPaintStyle();
        copy.hideHandles();
        copy.refreshHandles();
        return copy;
    }

    public void loadFrom(JSONObject jsonObject, String dirPath, String version) throws JSONException {
        shapeData.fromJson(jsonObject, dirPath, version);
        state.setColor(shapeData.getColor());
        state.setStrokeWidth(shapeData.getStrokeWidth());
        state.setStyle(shapeData.getStyle());
        applyPaintStyle();
        hideHandles();
    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException {
        // Returns null when state is invalid or fewer than two points exist. Otherwise the current
        // paint values are copied into shapeData so that they are saved.
        if (!isEditable()) {
            return null;
        }
        shapeData.setColor(state.getColor());
        shapeData.setStrokeWidth(state.getStrokeWidth());
        shapeData.setStyle(state.getStyle());
        return shapeData.toJson(dirPath);
    }

    @Override
    public void applyMatrixChange(Matrix matrix) {
        hideHandles();
    }

    @Override
    public void penUp(float x, float y) {
        selected = false;
    }

    @Override
    public void setPosition(float x, float y) {
        // These subtractions read the fields, because the locals of the same names are declared
        // only on the next lines.
        float width = x - startX;
        float height = y - startY;
        float startX = this.startX;
        float startY = this.startY;
        // width and height serve as swap temporaries so that startX and startY become the smaller
        // corner. Anchor (100,50) and pointer (40,80) give corners (40,50), (100,50), (100,80),
        // (40,80).
        if (width < 0) {
            width = startX;
            startX = x;
            x = width;
        }
        if (height < 0) {
            height = startY;
            startY = y;
            y = height;
        }

        // Regular rectangle
        shapeData.clearPoints();
        shapeData.addPoint(new PointF(startX, startY));  // Top left corner
        shapeData.addPoint(new PointF(x, startY));       // Top right corner
        shapeData.addPoint(new PointF(x, y));            // Bottom right corner
        shapeData.addPoint(new PointF(startX, y));       // Bottom left corner

        hideHandles();
    }

    @Override
    public void penDown(float x, float y) {
        selected = true;
        startX = x;
        startY = y;
    }

    @Override
    public boolean isEditable() {
        return state.isValid() && shapeData.getPointCount() >= 2;
    }

    @Override
    public void moveHandle(int handleId, float dx, float dy) {
    }
}
