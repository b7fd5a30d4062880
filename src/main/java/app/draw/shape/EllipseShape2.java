/*
 * Draws an outline made of two ellipses of equal width, one centred on the top edge and one on the
 * bottom edge of the dragged box, joined by left and right side lines, with the back half of the
 * lower ellipse dashed. penDown stores the anchor. Each setPosition regenerates 128 sample points
 * into shapeData and calls hideHandles. hideHandles splits those points into a solid and a dashed
 * PaintedPath in subShapes, and also rebuilds the inherited path before computeBounds.
 * applyPaintStyle creates the paints and the reusable Path objects that hideHandles wraps, so it
 * must run first. duplicate, loadFromJson and applyMatrixChange rebuild from the stored points,
 * not from an anchor.
 */
package app.draw.shape;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.ViewHost;
import app.canvas.image.stroke.PaintedPath;

public class EllipseShape2 extends GuideShape {

    /**
     * Anchor recorded by penDown and read by every setPosition; without a prior penDown it stays
     * at 0, 0.
     */
    private float startX;
    private float startY;

    private Paint strokePaint;
    private Paint dashPaint;

    /**
     * hideHandles resets and reuses these two paths, and applyPaintStyle replaces them with new
     * Path objects.
     */
    private Path firstPath;
    private Path secondPath;
    /**
     * Alpha out of 255 given to the dashed part's color by withAlpha.
     */
    private int alpha = 100;


    public EllipseShape2() {
        shapeType = 200022;
        shapeData.setType(shapeType);
        subShapes = new ArrayList<>();
        Paint.Style style = Paint.Style.STROKE;

        state.setColor(config.getPenColor(shapeType));
        state.setWidth(config.getPenWidth(shapeType));
        state.setStyle(style);

        applyPaintStyle();
    }

    /**
     * Drops the color's own alpha and keeps its RGB bytes; for example, 0xFF112233 becomes
     * argb(100, 0x11, 0x22, 0x33).
     */
    private int withAlpha(int color) {
        int r = (color & 0x00FF0000) >> 16;
        int g = (color & 0x0000FF00) >> 8;
        int b = (color & 0x000000FF);
        return Color.argb(alpha, r, g, b);
    }

    // Expects the 128 points built by setPosition: points 0..95 are drawn solid, the rest dashed
    private void hideHandles() {
        // With any other count, subShapes, the paths and the bounds stay as they were.
        if (shapeData.getPointCount() != 128) {
            return;
        }
        List<PaintedPath> newSubShapes = new ArrayList<>();
        firstPath.reset();
        PointF pp = shapeData.getPoint(0);
        firstPath.moveTo(pp.x, pp.y);

        // Indices 0-62 are the upper ellipse, 63-94 the front half of the lower ellipse and 95 the
        // upper ellipse's left end, so these lineTo calls also draw the right side (62 to 63) and
        // the left side (94 to 95).
        for (int i = 1; i < 96; i++) {//第一条实线
            PointF p = shapeData.getPoint(i);
            firstPath.lineTo(p.x, p.y);
        }

        PaintedPath paintedFirstPath = new PaintedPath(firstPath, strokePaint);
        newSubShapes.add(paintedFirstPath);
        secondPath.reset();

        // The dashed part opens with its own moveTo at point 96, so no line joins it to the solid
        // part.
        PointF p96 = shapeData.getPoint(96);
        secondPath.moveTo(p96.x, p96.y);
        for (int i = 97; i < shapeData.getPointCount(); i++) {//虚线
            PointF p = shapeData.getPoint(i);
            secondPath.lineTo(p.x, p.y);
        }

        PaintedPath paintedSecondPath = new PaintedPath(secondPath, dashPaint);
        newSubShapes.add(paintedSecondPath);
        path.reset();

        // The inherited path gets all 128 points as one polyline, apart from the painted
        // sub-paths; at i == 0 the lineTo repeats the moveTo point, giving a zero-length segment.
        for (int i = 0; i < shapeData.getPointCount(); ++i) {
            if (i == 0) {
                path.moveTo(shapeData.getPoint(i).x, shapeData.getPoint(i).y);
            }
            path.lineTo(shapeData.getPoint(i).x, shapeData.getPoint(i).y);
        }

        // A fresh list replaces subShapes rather than clearing the old one.
        this.subShapes = newSubShapes;
        computeBounds();
    }

    @Override
    public ShapeItem duplicate() {
        // The copy never had penDown, so its outline comes from the copied points; applyPaintStyle
        // runs before hideHandles because hideHandles wraps the paints it creates.
        EllipseShape2 es = new EllipseShape2();
        es.setShapeData(this.shapeData.copy());
        es.setBounds(new RectF(this.bounds));
        es.state = this.createState();
        es.applyPaintStyle();
        es.hideHandles();
        es.refreshHandles();
        return es;
    }

    @Override
    public void moveHandle(int i, float dx, float dy) {
    }

    public void loadFromJson(JSONObject json, String dirPath, String version) throws JSONException {
        this.shapeData.fromJson(json, dirPath, version);
        // State is restored from the loaded data before applyPaintStyle, so the paints use the
        // saved color and width; the paths are rebuilt only if exactly 128 points were loaded.
        this.state.setColor(this.shapeData.getColor());
        this.state.setWidth(this.shapeData.getStrokeWidth());
        this.state.setStyle(this.shapeData.getStyle());
        this.applyPaintStyle();
        this.hideHandles();
    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException {
        // Before any setPosition there are no points, so a shape that was only pressed serializes
        // as null.
        if (!isEditable()) {
            return null;
        }
        this.shapeData.setColor(this.state.getColor());
        this.shapeData.setStrokeWidth(this.state.getWidth());
        this.shapeData.setStyle(this.state.getStyle());
        return this.shapeData.toJson(dirPath);
    }

    @Override
    public void penUp(float x, float y) {
        // Lifting the pen adds no point; the outline stays as the last setPosition left it.
        selected = false;
    }

    @Override
    public void applyMatrixChange(Matrix matrix) {
        // The matrix is not read; the outline is redrawn from the points currently in shapeData.
        this.hideHandles();
    }

    @Override
    public void setPosition(float x, float y) {
        PointF p1 = new PointF(0, 0);
        PointF p2 = new PointF(0, 0);
        PointF p3 = new PointF(0, 0);
        PointF p4 = new PointF(0, 0);
        // The four conditions do not overlap and cover every position around the anchor, so one
        // sets p1..p4 to the box's top-left, top-right, bottom-left and bottom-right corners.
        if (x >= startX && y >= startY) {
            p1 = new PointF(startX, startY);
            p2 = new PointF(x, startY);
            p3 = new PointF(startX, y);
            p4 = new PointF(x, y);
        }

        if (x < startX && y < startY) {
            p1 = new PointF(x, y);
            p2 = new PointF(startX, y);
            p3 = new PointF(x, startY);
            p4 = new PointF(startX, startY);
        }

        if (x >= startX && y < startY) {
            p1 = new PointF(startX, y);
            p2 = new PointF(x, y);
            p3 = new PointF(startX, startY);
            p4 = new PointF(x, startY);
        }

        if (x < startX && y >= startY) {
            p1 = new PointF(x, startY);
            p2 = new PointF(startX, startY);
            p3 = new PointF(x, y);
            p4 = new PointF(startX, y);
        }

        // Example: anchor (0, 0) dragged to (60, 90) gives an upper ellipse centred at (30, 0)
        // with radii 30 and 10, and a lower one centred at (30, 90) with the same radii, so each
        // reaches width / 6 past its edge.
        float stRadius = (p2.x - p1.x) / 2;
        float nqRadius = (p2.x - p1.x) / 6;
        float stOffsetX = (p2.x - p1.x) / 2 + p1.x;
        float stOffsetY = p1.y;

        float nqRadiusX = (p4.x - p3.x) / 2;
        float nqOffsetX = (p2.x - p1.x) / 6;
        // Going by their use below, nqOffsetY is the lower centre's x and nqOffsetX its vertical
        // radius.
        float nqOffsetY = p3.x + (p4.x - p3.x) / 2;
        float nqOffsetY_ = p3.y;

        shapeData.clearPoints();
        // Top ellipse
        for (float angle = 0; angle < Math.PI * 2; angle += 0.1f) {
            // Angles 0, 0.1, ... 6.2 give 63 points, indices 0-62; the accumulated float step
            // stays well clear of the 2π limit.
            PointF point = new PointF((float) (stOffsetX + stRadius * Math.cos(angle)), (float) (stOffsetY + nqRadius * Math.sin(angle)));
            shapeData.addPoint(point);
        }

        // Front half of the bottom ellipse
        for (float angle = 0; angle < Math.PI; angle += 0.1f) {
            // Angles 0 to 3.1 give 32 points, indices 63-94; positive sine moves down on screen,
            // so these lie on the lower side.
            PointF p = new PointF((float) (nqOffsetY + nqRadiusX * Math.cos(angle)), (float) (nqOffsetY_ + nqOffsetX * Math.sin(angle)));
            shapeData.addPoint(p);
        }
        // Index 95, the upper ellipse's left end, gives the solid outline its left side line.
        shapeData.addPoint(new PointF(stOffsetX - stRadius, stOffsetY));

        // Back half of the bottom ellipse
        for (float angle = (float) Math.PI; angle < Math.PI * 2; angle += 0.1f) {
            // Angles π to π + 3.1 give 32 points, indices 96-127, making the 128 that hideHandles
            // requires; changing the step or ranges breaks that count.
            PointF p = new PointF((float) (nqOffsetY + nqRadiusX * Math.cos(angle)), (float) (nqOffsetY_ + nqOffsetX * Math.sin(angle)));
            shapeData.addPoint(p);
        }
        this.hideHandles();
    }

    @Override
    public void penDown(float x, float y) {
        // Only records the anchor; no points exist until setPosition.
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

        strokePaint = new Paint();
        strokePaint.setColor(state.getColor());
        // Stroke width goes through dpToPx, but the dash intervals below use penWidth + 5
        // unconverted; for example, width 3 gives 8-unit dashes and gaps with phase 1.
        strokePaint.setStrokeWidth(ViewHost.INSTANCE.dpToPx(penWidth));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        // Setting alpha after setColor makes the solid part opaque whatever the color's own alpha.
        strokePaint.setAlpha(255);
        firstPath = new Path();

        dashPaint = new Paint();
        dashPaint.setColor(withAlpha(state.getColor()));
        dashPaint.setStrokeWidth(ViewHost.INSTANCE.dpToPx(penWidth));
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeJoin(Paint.Join.ROUND);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
        dashPaint.setAntiAlias(true);
        dashPaint.setDither(true);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{penWidth + 5, penWidth + 5, penWidth + 5, penWidth + 5}, 1));
        secondPath = new Path();
    }
}
