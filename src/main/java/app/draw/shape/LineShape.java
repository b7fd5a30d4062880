/*
 * Mirrors the two points in shapeData into the inherited path as one segment, which computeBounds
 * then measures. penDown stores only the anchor, so until the first setPosition there are no
 * points: isEditable is false and toJson returns null. duplicate, loadFromJson and
 * applyMatrixChange all redraw from the stored points.
 */
package app.draw.shape;

import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.ViewHost;

/**
 * Straight segment from the anchor recorded by penDown to the latest point from setPosition.
 * After setPosition it always holds exactly two points.
 */
public class LineShape extends GuideShape {

    /**
     * Anchor from penDown, reused by every setPosition of the same drag.
     */
    private float startX;
    private float startY;

    public LineShape() {
        this.shapeType = 200002;
        this.shapeData.setType(this.shapeType);
        state.setColor(this.config.getPenColor(this.shapeType));
        state.setWidth(this.config.getPenWidth(this.shapeType));
        state.setStyle(Paint.Style.STROKE);
        applyPaintStyle();
    }

    private void hideHandles() {
        // Reads only points 0 and 1; any later loaded points are ignored.
        this.path.reset();
        this.path.moveTo(this.shapeData.getPoint(0).x, this.shapeData.getPoint(0).y);
        this.path.lineTo(this.shapeData.getPoint(1).x, this.shapeData.getPoint(1).y);
        this.computeBounds();
    }

    @Override
    public ShapeItem duplicate() {
        LineShape lineShape = new LineShape();
        lineShape.setShapeData(this.shapeData.copy());
        lineShape.setBounds(new RectF(this.bounds));
        // The state is copied before applyPaintStyle so the copy's paint matches the original's.
        lineShape.state = this.createState();
        lineShape.applyPaintStyle();
        lineShape.hideHandles();
        lineShape.refreshHandles();
        return lineShape;
    }

    @Override
    public void moveHandle(int i, float dx, float dy) {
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
        // The matrix is not read; the segment is redrawn from the stored points.
        this.hideHandles();
    }

    @Override
    public void setPosition(float x, float y) {
        // Clearing first keeps exactly two points however many moves arrive.
        this.shapeData.clearPoints();
        this.shapeData.addPoint(new PointF(startX, startY));
        this.shapeData.addPoint(new PointF(x, y));
        this.hideHandles();
    }

    @Override
    public void penDown(float x, float y) {
        this.selected = true;
        this.startX = x;
        this.startY = y;
    }

    @Override
    public boolean isEditable() {
        return this.state.isValid() && this.shapeData.getPointCount() >= 2;
    }

    @Override
    protected void applyPaintStyle() {
        float penWidth = state.getWidth();
        paint.setColor(state.getColor());
        // Stroke width and dash lengths both go through dpToPx; for example, width 2 gives dashes
        // and gaps of dpToPx(7), phase 1.
        paint.setStrokeWidth(ViewHost.INSTANCE.dpToPx(penWidth));
        paint.setStyle(state.getStyle());
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setDither(true);
        // Alpha 255 after setColor overrides any alpha in the color.
        paint.setAlpha(255);
        float spaceLine = ViewHost.INSTANCE.dpToPx(penWidth + 5);
        paint.setPathEffect(new DashPathEffect(new float[]{spaceLine, spaceLine, spaceLine, spaceLine}, 1));
    }
}
