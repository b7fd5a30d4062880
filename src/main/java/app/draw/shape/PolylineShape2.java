/*
 * Builds a polyline guide shape from repeated pen contacts. The first penDown of a shape clears
 * the points and records the start. setPosition drags a moving end point, and each further penDown
 * while selected adds a vertex. A penUp near the start closes the outline, snaps the last point
 * onto the start and ends selection, so the next penDown begins a new polyline. hideHandles
 * rebuilds the path and bounds from the stored points, and toJson and load copy colour, width and
 * style between state and shapeData.
 */
package app.draw.shape;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.ViewHost;
import app.math.AngleMath;

public class PolylineShape2 extends GuideShape {
    /**
     * Start of the polyline, set by the first penDown and used by penUp as the closing point.
     */
    private float startX;
    private float startY;
    /**
     * Once true, setPosition overwrites the last point instead of adding a new one.
     */
    private boolean hasStarted = false;

    public PolylineShape2() {
        super();
        this.shapeType = 200005;
        this.shapeData.setType(this.shapeType);
        this.state.setPenColor(config.getPenColor(this.shapeType));
        this.state.setAlphaValue(config.getPenWidth(this.shapeType));
        // Starts as a stroke; penUp may switch it to fill when the outline is closed.
        this.state.setPaintStyle(Paint.Style.STROKE);
        this.applyPaintStyle();
    }

    @Override
    public ShapeItem duplicate() {
        PolylineShape2 cloned = new PolylineShape2();
        cloned.setShapeData(this.shapeData.copy());
        cloned.setBounds(new RectF(this.bounds));
        cloned.state = this.createState();
        cloned.applyPaintStyle();
        cloned.hideHandles();
        cloned.refreshHandles();
        return cloned;
    }

    public void load(JSONObject jsonObject, String dirPath, String version) throws JSONException {
        this.shapeData.fromJson(jsonObject, dirPath, version);
        this.state.setPenColor(this.shapeData.getColor());
        this.state.setAlphaValue(this.shapeData.getStrokeWidth());
        this.state.setPaintStyle(this.shapeData.getStyle());
        this.applyPaintStyle();
        this.hideHandles();
    }

    @Override
    public boolean isEditable() {
        return state.isValid() && shapeData.getPointCount() >= 2;
    }

    @Override
    public void moveHandle(int handle, float x, float y) {
    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException {
        if (!this.isEditable()) {
            return null;
        } else {
            this.shapeData.setColor(this.state.getPenColor());
            this.shapeData.setStrokeWidth(this.state.getAlphaValue());
            this.shapeData.setStyle(this.state.getPaintStyle());
            return this.shapeData.toJson(dirPath);
        }
    }

    @Override
    public void penUp(float x, float y) {
        // Closing needs more than two points and a release closer to the start than dpToPx(30). If
        // that threshold comes to 60 px, a release at (110, 105) with the start at (100, 100) is
        // about 11.2 px away, so the shape closes.
        float distance = AngleMath.distance(x, y, this.startX, this.startY);
        // Close the polyline when the end is near the start point
        if ((double) distance < (double) ViewHost.INSTANCE.dpToPx(30.0F) && this.shapeData.getPointCount() > 2) {
            // Paint and state are both set, so the current drawing and a later toJson use the same
            // style.
            if (config.getShapeFill(this.shapeType)) {
                this.paint.setStyle(Paint.Style.FILL);
                this.state.setPaintStyle(Paint.Style.FILL);
            } else {
                this.paint.setStyle(Paint.Style.STROKE);
                this.state.setPaintStyle(Paint.Style.STROKE);
            }

            // The last point is the one that followed the pointer; moving it onto the start closes
            // the outline exactly.
            this.shapeData.setPoint(this.shapeData.getPointCount() - 1, new PointF(this.startX, this.startY));
            this.hideHandles();
            selected = false;
        }

        // Runs whether or not the shape was closed.
        this.computeBounds();
    }

    @Override
    public void applyMatrixChange(Matrix rect) {
        this.hideHandles();
    }

    private void hideHandles() {
        this.path.reset();
        // Expects at least one stored point; setPosition and penDown call this only once there are
        // two.
        PointF p = this.shapeData.getPoint(0);
        this.path.moveTo(p.x, p.y);

        for (int i = 1; i < this.shapeData.getPointCount(); ++i) {
            p = this.shapeData.getPoint(i);
            this.path.lineTo(p.x, p.y);
        }

        this.computeBounds();
    }

    @Override
    public void setPosition(float x, float y) {
        // The first call adds a moving end point. Later calls move the last point, which follows
        // the pointer until penDown fixes it.
        if (!hasStarted) {
            this.shapeData.addPoint(new PointF(x, y));
            hasStarted = true;

        } else {
            this.shapeData.setPoint(this.shapeData.getPointCount() - 1, new PointF(x, y));
        }
        if (this.shapeData.getPointCount() >= 2) {
            this.hideHandles();
        }
        this.computeBounds();
    }

    @Override
    public void penDown(float x, float y) {
        // When not selected, for example after a closing penUp, this branch discards the old
        // points and starts a fresh polyline.
        if (!this.selected) {
            this.selected = true;
            this.shapeData.clearPoints();
            this.shapeData.addPoint(new PointF(x, y));
            this.startX = x;
            this.startY = y;
        } else {
            // While selected, the contact point becomes a new vertex. Because hasStarted is set,
            // the next setPosition moves this new point instead of adding another.
            this.shapeData.addPoint(new PointF(x, y));
            hasStarted = true;
            if (this.shapeData.getPointCount() >= 2) {
                this.hideHandles();
            }
        }

    }
}
