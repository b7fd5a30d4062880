/*
 * Draws a guide shape as two painted parts: an opaque solid polyline through three guide points
 * followed by one half of an ellipse, and a translucent dashed line along the other half. A
 * pen-down stores the anchor, and each setPosition call turns the anchor and the current point
 * into 67 points in shapeData, then rebuilds the paths through hideHandles. applyPaintStyle must
 * run before hideHandles, because hideHandles reuses the paths and paints it creates. Saving
 * copies the state's color, width and style into shapeData, and loading copies them back.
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

public class DashedArc extends GuideShape {
    /**
     * Alpha, out of 255, that applyAlpha gives to the dashed paint's color.
     */
    private int alpha = 100;
    private Paint dashedPaint;
    private Path dashedPath;
    private Paint solidPaint;
    private Path solidPath;
    /**
     * Anchor recorded by penDown; setPosition measures the drag from it.
     */
    private float startX;
    private float startY;

    public DashedArc() {
        this.shapeType = 200023;
        this.shapeData.setType(this.shapeType);
        this.subShapes = new ArrayList();
        this.state.setColor(config.getPenColor(this.shapeType));
        this.state.setStrokeWidth(config.getPenWidth(this.shapeType));
        this.state.setStyle(Paint.Style.STROKE);
        applyPaintStyle();
    }

    /**
     * Keeps the red, green and blue bytes of color and replaces its alpha with the alpha field, so
     * an opaque 0xFF3366CC becomes 0x643366CC (alpha 100).
     */
    private int applyAlpha(int color) {
        return Color.argb(this.alpha, (16711680 & color) >> 16, (65280 & color) >> 8, color & 255);
    }

    @Override
    protected void applyPaintStyle() {
        // Both the solid and the dashed width are converted from dp to px.
        float dashedWidth = this.state.getStrokeWidth();
        this.solidPaint = new Paint();
        this.solidPaint.setColor(this.state.getColor());
        this.solidPaint.setStrokeWidth(ViewHost.INSTANCE.dpToPx(dashedWidth));
        this.solidPaint.setStyle(Paint.Style.STROKE);
        this.solidPaint.setStrokeJoin(Paint.Join.ROUND);
        this.solidPaint.setStrokeCap(Paint.Cap.ROUND);
        this.solidPaint.setAntiAlias(true);
        this.solidPaint.setDither(true);
        // setColor also sets alpha, so this forces the solid part fully opaque whatever alpha the
        // state color carries.
        this.solidPaint.setAlpha(255);
        this.solidPath = new Path();
        this.dashedPaint = new Paint();
        this.dashedPaint.setColor(applyAlpha(this.state.getColor()));
        this.dashedPaint.setStrokeWidth(ViewHost.INSTANCE.dpToPx(dashedWidth));
        this.dashedPaint.setStyle(Paint.Style.STROKE);
        this.dashedPaint.setStrokeJoin(Paint.Join.ROUND);
        this.dashedPaint.setStrokeCap(Paint.Cap.ROUND);
        this.dashedPaint.setAntiAlias(true);
        this.dashedPaint.setDither(true);
        // Dash and gap lengths both equal the stroke width plus 5, with phase 1, so a width of 4
        // gives 9-unit dashes and 9-unit gaps. These lengths use the width before dp conversion.
        this.dashedPaint.setPathEffect(new DashPathEffect(new float[]{dashedWidth + 5.0f, dashedWidth + 5.0f, dashedWidth + 5.0f, dashedWidth + 5.0f}, 1.0f));
        this.dashedPath = new Path();
    }

    // The first 35 points form the solid front half, the rest the dashed back half.
    private void hideHandles() {
        // Only a full set built by setPosition has exactly 67 points: 3 guide points, then 32 plus
        // 32 ellipse samples. Any other count leaves the paths and subShapes as they were.
        if (this.shapeData.getPointCount() == 67) {
            int i;
            List<PaintedPath> shapes = new ArrayList();
            this.solidPath.reset();
            PointF p0 = this.shapeData.getPoint(0);
            this.solidPath.moveTo(p0.x, p0.y);
            // Indices 0 to 2 are the start, middle and end points, and 3 to 34 are the ellipse
            // half on the side where y is greater than the baseline, beginning at the end point.
            for (i = 1; i < 35; i++) {
                p0 = this.shapeData.getPoint(i);
                this.solidPath.lineTo(p0.x, p0.y);
            }
            shapes.add(new PaintedPath(this.solidPath, this.solidPaint));
            this.dashedPath.reset();
            p0 = this.shapeData.getPoint(35);
            this.dashedPath.moveTo(p0.x, p0.y);
            for (i = 36; i < this.shapeData.getPointCount(); i++) {
                p0 = this.shapeData.getPoint(i);
                this.dashedPath.lineTo(p0.x, p0.y);
            }
            shapes.add(new PaintedPath(this.dashedPath, this.dashedPaint));
            // this.path gets all 67 points as one polyline; for i == 0 it moves to the point and
            // then draws a zero-length line to that same point.
            this.path.reset();
            for (i = 0; i < this.shapeData.getPointCount(); i++) {
                if (i == 0) {
                    this.path.moveTo(this.shapeData.getPoint(i).x, this.shapeData.getPoint(i).y);
                }
                this.path.lineTo(this.shapeData.getPoint(i).x, this.shapeData.getPoint(i).y);
            }
            // The list is replaced, not appended to, so repeated rebuilds do not pile up
            // sub-shapes.
            this.subShapes = shapes;
            computeBounds();
        }
    }

    @Override
    public void moveHandle(int shapeType, float x, float y) {
    }

    @Override
    public void penUp(float x, float y) {
        this.selected = false;
    }

    @Override
    public void applyMatrixChange(Matrix matrix) {
        // The matrix argument is not used here; the paths are rebuilt from the current shapeData
        // points.
        hideHandles();
    }

    @Override
    public ShapeItem duplicate() {
        DashedArc shapeNew = new DashedArc();
        shapeNew.setShapeData(this.shapeData.copy());
        shapeNew.setBounds(new RectF(this.bounds));
        // The state is replaced after construction, so applyPaintStyle must run again to build the
        // paints from it before hideHandles uses them.
        shapeNew.state = createState();
        shapeNew.applyPaintStyle();
        shapeNew.hideHandles();
        shapeNew.refreshHandles();
        return shapeNew;
    }

    public void readFromJson(JSONObject jView, String dirPath, String version) throws JSONException {
        // Restores the points, then copies the stored color, width and style into state so the
        // paints built next match them. A point count other than 67 makes hideHandles do nothing.
        this.shapeData.fromJson(jView, dirPath, version);
        this.state.setColor(this.shapeData.getColor());
        this.state.setStrokeWidth(this.shapeData.getStrokeWidth());
        this.state.setStyle(this.shapeData.getStyle());
        applyPaintStyle();
        hideHandles();
    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException {
        // Returns null for an unfinished shape; otherwise the state values are written into
        // shapeData first so the JSON carries the current paint settings.
        if (!isEditable()) {
            return null;
        }
        this.shapeData.setColor(this.state.getColor());
        this.shapeData.setStrokeWidth(this.state.getStrokeWidth());
        this.shapeData.setStyle(this.state.getStyle());
        return this.shapeData.toJson(dirPath);
    }

    @Override
    public void setPosition(float x, float y) {
        PointF startPoint = new PointF(0.0f, 0.0f);
        PointF midPoint = new PointF(0.0f, 0.0f);
        PointF endPoint = new PointF(0.0f, 0.0f);
        // Whatever the drag direction, startPoint gets the smaller x, endPoint the larger x, the
        // baseline the larger y, and midPoint the smaller y. An x equal to startX or a y equal to
        // startY is handled by the cases that use >=.
        if (x >= this.startX && y >= this.startY) {
            startPoint = new PointF(this.startX, y);
            midPoint = new PointF(this.startX + ((x - this.startX) / 2.0f), this.startY);
            endPoint = new PointF(x, y);
        }
        if (x < this.startX && y < this.startY) {
            startPoint = new PointF(x, this.startY);
            midPoint = new PointF((((this.startX - x) / 2.0f) + x) + 0.0f, y);
            endPoint = new PointF(this.startX, this.startY);
        }
        if (x >= this.startX && y < this.startY) {
            startPoint = new PointF(this.startX, this.startY);
            midPoint = new PointF(this.startX + ((x - this.startX) / 2.0f), 0.0f + y);
            endPoint = new PointF(x, this.startY);
        }
        if (x < this.startX && y >= this.startY) {
            startPoint = new PointF(x, y);
            midPoint = new PointF((x + ((this.startX - x) / 2.0f)) + 0.0f, this.startY);
            endPoint = new PointF(this.startX, y);
        }
        // Points are cleared on each call, so the shape reflects only the latest drag position.
        this.shapeData.clearPoints();
        this.shapeData.addPoint(new PointF(startPoint.x, startPoint.y));
        this.shapeData.addPoint(new PointF(midPoint.x, midPoint.y));
        this.shapeData.addPoint(new PointF(endPoint.x, endPoint.y));
        // Semi-axes: a is half the baseline width and b a sixth of it, centred on the baseline
        // midpoint. Example: anchor (100, 200) dragged to (40, 150) takes the second branch,
        // giving start (40, 200), mid (70, 150), end (100, 200), a = 30, b = 10, xc = 70, yc =
        // 200.
        float a = (endPoint.x - startPoint.x) / 2.0f;
        float b = (endPoint.x - startPoint.x) / 6.0f;
        float xc = 0.0f + (startPoint.x + ((endPoint.x - startPoint.x) / 2.0f));
        float yc = startPoint.y + 0.0f;
        float t = 0.0f;
        // t runs 0, 0.1, ... 3.1, giving 32 samples that go from the end point toward the start
        // point on the side where y is greater than the baseline.
        while (((double) t) < 3.141592653589793d) {
            this.shapeData.addPoint(new PointF((float) (((double) xc) + (((double) a) * Math.cos((double) t))), (float) (((double) yc) + (((double) b) * Math.sin((double) t)))));
            t += 0.1f;
        }
        // The second half starts at pi and also yields 32 samples, up to about 6.24. Its
        // horizontal semi-axis is 2 units shorter and its points lie where y is less than the
        // baseline. A zero-width drag makes a and b zero and puts every sample on the baseline
        // midpoint.
        t = 3.1415927f;
        while (((double) t) < 6.283185307179586d) {
            this.shapeData.addPoint(new PointF((float) (((double) xc) + (((double) (a - 2.0f)) * Math.cos((double) t))), (float) (((double) yc) + (((double) b) * Math.sin((double) t)))));
            t += 0.1f;
        }
        hideHandles();
    }

    @Override
    public void penDown(float x, float y) {
        // Records the anchor, which setPosition depends on, so this must come before any
        // setPosition.
        this.selected = true;
        this.startX = x;
        this.startY = y;
    }

    @Override
    public boolean isEditable() {
        // Two points pass this check, but hideHandles builds paths only for exactly 67.
        return this.state.isValid() && this.shapeData.getPointCount() >= 2;
    }
}
