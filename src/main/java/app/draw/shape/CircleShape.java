/*
 * Draws a circle guide shape by sampling its outline into a point list. penDown stores the centre,
 * and each setPosition call uses the pointer's distance from that centre as the radius and
 * replaces all points with a fresh ring. hideHandles turns the points into the drawable path and
 * bounds. toJson copies colour, width and style from state into shapeData before serialising, and
 * load copies them the other way.
 */
package app.draw.shape;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.editbar.DisplayUtils;

public class CircleShape extends GuideShape {

    /**
     * Centre of the circle, set by penDown and read by every later setPosition call.
     */
    private float startX;
    private float startY;

    public CircleShape() {
        super();
        this.shapeType = 200014;
        this.shapeData.setType(this.shapeType);
        // Fill or stroke comes from the config for this shape type. setAlphaValue below receives
        // the pen width, which toJson later stores as the stroke width.
        Paint.Style style = config.getShapeFill(this.shapeType) ? Paint.Style.FILL : Paint.Style.STROKE;

        this.state.setEditable(false);

        this.state.setPenColor(config.getPenColor(this.shapeType));
        this.state.setAlphaValue(config.getPenWidth(this.shapeType));
        this.state.setPaintStyle(style);
        this.applyPaintStyle();
    }

    @Override
    public ShapeItem duplicate() {
        CircleShape cloned = new CircleShape();
        cloned.setShapeData(this.shapeData.copy());
        cloned.setBounds(new RectF(this.bounds));
        // The state is replaced before applyPaintStyle so that the clone's paint uses the copied
        // colour, width and style instead of the config defaults its constructor set.
        cloned.state = this.createState();
        cloned.applyPaintStyle();
        cloned.hideHandles();
        cloned.refreshHandles();
        return cloned;
    }

    @Override
    public void moveHandle(int handle, float x, float y) {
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
        // With fewer than two points, toJson returns null, so the shape is not saved.
        return state.isValid() && shapeData.getPointCount() >= 2;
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
        // Releasing the pointer only ends selection; the ring from the last setPosition call stays
        // as it is.
        selected = false;
    }

    @Override
    public void applyMatrixChange(Matrix rect) {
        this.hideHandles();
    }

    private void hideHandles() {
        this.path.reset();
        // Expects at least one stored point, which setPosition or load supplies.
        PointF p = this.shapeData.getPoint(0);
        this.path.moveTo(p.x, p.y);

        for (int i = 1; i < this.shapeData.getPointCount(); ++i) {
            p = this.shapeData.getPoint(i);
            this.path.lineTo(p.x, p.y);
        }

        // Bounds are computed before the one-pixel centre mark is appended to the path, so the
        // centre comes from the outline alone.
        this.computeBounds();
        this.path.moveTo(this.bounds.centerX(), this.bounds.centerY());
        this.path.lineTo(this.bounds.centerX() + 1.0F, this.bounds.centerY() + 1.0F);
    }

    @Override
    public void setPosition(float x, float y) {
        // The pointer's distance from the centre becomes the radius r below: for a distance of 50,
        // (cy + 50 - (cy - 50)) / 2 = 50.
        float distance = DisplayUtils.distance(this.startX, this.startY, x, y);
        float cy = this.startY;
        this.shapeData.clearPoints();
        // radius
        float r = (cy + distance - (cy - distance)) / 2.0F;
        this.shapeData.addPoint(new PointF(this.startX + r, this.startY));

        // Samples the angles 0, 0.05, and so on up to 2π, about 126 points. With the point added
        // before and the one added after, the ring starts and ends at (startX + r, startY).
        for (float i = 0.0F; (double) i <= 6.283185307179586; i += 0.05F) {
            double angle = i;
            this.shapeData.addPoint(new PointF((float) ((double) this.startX + r * Math.cos(angle)), (float) ((double) this.startY + r * Math.sin(angle))));
        }

        this.shapeData.addPoint(new PointF(this.startX + r, this.startY));
        this.hideHandles();
    }

    @Override
    public void penDown(float x, float y) {
        this.selected = true;
        this.startX = x;
        this.startY = y;

    }
}
