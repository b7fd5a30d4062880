/*
 * Builds a smoothed polyline curve from pointer input. The first penDown stores the start point
 * and the first setPosition appends a second one. Each later penDown appends a vertex, and the
 * setPosition calls that follow move the newest vertex until penUp. Once two points exist,
 * hideHandles regenerates the inherited path from shapeData, with CurveSmoother supplying two
 * control points per segment. Paint values live in state; toJson copies them into shapeData and
 * loadFrom copies them back.
 */
package app.draw.shape;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import app.canvas.image.stroke.CurveSmoother;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CurveShape extends ShapeItem {
    /**
     * True while the newest vertex follows the pointer, so setPosition overwrites it instead of
     * appending; penUp clears it.
     */
    private boolean started = false;
    private ArrayList<PointF> points3;
    private ArrayList<PointF> controlPoints;

    public CurveShape() {
        shapeType = 200009;
        shapeData.setType(shapeType);

        points3 = new ArrayList<>();
        controlPoints = new ArrayList<>();

        // Handle style preferences here
        Paint.Style shapeStyle = Paint.Style.STROKE;
        state.setHandlesVisible(false);
        state.setColor(config.getPenColor(shapeType));
        state.setStrokeWidth(config.getPenWidth(shapeType));
        state.setStyle(shapeStyle);
        applyPaintStyle();
    }

    private void hideHandles() {
        path.reset();
        // Needs at least one stored point, including for data read by loadFrom.
        path.moveTo(shapeData.getPoint(0).x, shapeData.getPoint(0).y);

        // Smooth out the line sections
        CurveSmoother.smooth(shapeData.getPoints(), points3, controlPoints);

        // Segment i runs from point i-1 to point i using entry i-1 of both smoothed lists, so
        // smooth must leave at least pointCount-1 entries in each. The moveTo after each cubic
        // starts every segment as its own subpath at its endpoint.
        for (int i = 1; i < shapeData.getPointCount(); i++) {
            path.cubicTo(points3.get(i-1).x, points3.get(i-1).y,
                    controlPoints.get(i-1).x, controlPoints.get(i - 1).y, 
                    shapeData.getPoint(i).x, shapeData.getPoint(i).y);
            path.moveTo(shapeData.getPoint(i).x, shapeData.getPoint(i).y);
        }
        computeBounds();
    }

    @Override
    public ShapeItem duplicate() {
        CurveShape copy = new CurveShape();
        copy.setShapeData(shapeData.copy());
        copy.setBounds(new RectF(bounds));
        // The copy's state is replaced before its paint is rebuilt, and only then is the path
        // regenerated from the copied points.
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
        started = false;
    }

    @Override
    public void moveHandle(int hitHandle, float x, float y) {

    }

    @Override
    public void setPosition(float x, float y) {
        // First move after the opening penDown: with points [P0] the pointer becomes P1 and the
        // first segment appears, and later calls replace P1.
        if (!started) {
            shapeData.addPoint(new PointF(x, y));
            started = true;
        } else {
            shapeData.setPoint(shapeData.getPointCount() - 1, new PointF(x, y));
        }
        if (shapeData.getPointCount() >= 2) {
            hideHandles();
        }
    }

    @Override
    public void penDown(float x, float y) {
        // The first penDown only stores the start point and leaves started false, so the next
        // setPosition appends rather than overwrites.
        if (!selected) {
            selected = true;
            shapeData.addPoint(new PointF(x, y));
        } else {
            shapeData.addPoint(new PointF(x, y));
            started = true;
            if (shapeData.getPointCount() >= 2) {
                hideHandles();
            }
        }
    }

    @Override
    public boolean isEditable() {
        return state.isValid() && shapeData.getPointCount() >= 2;
    }

    /**
     * This writes the same flag that penDown checks. Passing true makes penDown's first call
     * take the second branch.
     */
    public void setActive(boolean closedShape) {
        this.selected = closedShape;
    }
}
