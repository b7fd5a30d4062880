/*
 * Draws a triangle from one drag. Its apex sits at the middle of the top edge, and its horizontal
 * base lies below the apex by the dragged width times 0.87. penDown stores the anchor, setPosition
 * rewrites the three vertices, and hideHandles closes the inherited path through them. State holds
 * the paint values, which toJson copies into shapeData and loadFrom reads back.
 */
package app.draw.shape;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class TriangleShape2 extends ShapeItem {
    private float startX;
    private float startY;

    public TriangleShape2() {
        shapeType = 200012;
        shapeData.setType(shapeType);

        Paint.Style shapeStyle = Paint.Style.STROKE;
        shapeStyle = (config.getShapeFill(shapeType) ? Paint.Style.FILL: shapeStyle);
        state.setColor(config.getPenColor(shapeType));
        state.setStrokeWidth(config.getPenWidth(shapeType));
        state.setStyle(shapeStyle);
        applyPaintStyle();
    }

    private void hideHandles() {
        path.reset();
        path.moveTo(shapeData.getPoint(0).x, shapeData.getPoint(0).y);
        path.lineTo(shapeData.getPoint(1).x, shapeData.getPoint(1).y);
        path.lineTo(shapeData.getPoint(2).x, shapeData.getPoint(2).y);
        path.close();
        computeBounds();
    }

    @Override
    public ShapeItem duplicate() {
        TriangleShape2 copy = new TriangleShape2();
        copy.setShapeData(shapeData.copy());
        copy.setBounds(new RectF(bounds));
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
    public void moveHandle(int handleId, float dx, float dy) {

    }

    @Override
    public void setPosition(float x, float y) {
        float step = 0.87f;
        float width = x - startX;
        float height = y - startY;
        float startX = this.startX;
        float startY = this.startY;
        // With anchor (0,0) and pointer (100,50), baseY is 87 and both deltas are positive. y
        // resets to the anchor row, giving vertices (50,0), (0,87) and (100,87). The pointer's y
        // does not set the height.
        float baseY = width * step + startY;
        // Swapping coordinates
        if (width < 0) {
            // With anchor (100,0) and pointer (40,50), baseY is 52.2 from the absolute width 60.
            // The swap then makes the horizontal span run from 40 to 100.
            baseY = (startX - x) * step + startY;
            float swap = startX;
            startX = x;
            x = swap;
        }
        if (height < 0) {
            // A pointer above the anchor keeps the pointer row as the apex and places the base
            // below it. Anchor (0,100) and pointer (100,40) give apex y 40 and baseY 127.
            baseY = y + (x - startX) * step;
        } else {
            y = startY;
        }

        shapeData.clearPoints();
        // Top vertex
        shapeData.addPoint(new PointF((x - startX) / 2 + startX, y));
        shapeData.addPoint(new PointF(startX, baseY)); // Bottom left
        shapeData.addPoint(new PointF(x, baseY));     // Bottom right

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
}
