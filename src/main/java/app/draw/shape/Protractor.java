/*
 * Draws a semicircular protractor guide whose diameter runs between two points: a translucent
 * filled half disc, a stroked scale of arcs and degree ticks, and degree labels drawn directly on
 * the canvas. penDown adds the first point and setPosition sets the second. Once exactly two
 * points exist, hideHandles rebuilds the fill and scale paths and caches the center, angles and
 * radii that draw3 reuses for the labels. Every arc and tick is sampled in one-degree steps, with
 * up to 181 samples from index 0 to 180.
 */
package app.draw.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.canvas.image.stroke.PaintedPath;
import app.math.AngleMath;

public class Protractor extends GuideShape {
    private Path fillPath;
    private Paint fillPaint;
    /**
     * Radii cached by hideHandles for draw3: labelRadius is 0.89, innerRadius 0.78 and outerRadius
     * 0.85 of the half-diameter.
     */
    private float labelRadius;
    private float innerRadius;
    private float outerRadius;
    /**
     * Angle, in radians, of the first sample; angleStep is one degree and endAngle is half a turn
     * plus one step past startAngle.
     */
    private float startAngle;
    private float angleStep;
    private float endAngle;
    /**
     * Null until the first rebuild; draw3 draws nothing before then.
     */
    private PointF center;
    private Path scalePath;
    private Paint scalePaint;
    private Paint textPaint;

    public Protractor() {
        this.shapeType = 200027;
        this.shapeData.setType(this.shapeType);
        this.subShapes = new ArrayList();
        this.state.setColor(config.getPenColor(this.shapeType));
        // Stroke width is fixed at 1 rather than taken from config; the scale paint uses its own
        // fixed width of 2.
        this.state.setStrokeWidth(1.0f);
        this.state.setStyle(Paint.Style.STROKE);
        // Built before applyPaintStyle because that method sets textPaint's color and would throw
        // on a null field.
        this.textPaint = new Paint();
        this.textPaint.setColor(this.state.getColor());
        this.textPaint.setStrokeWidth(1.0f);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setStrokeJoin(Paint.Join.ROUND);
        this.textPaint.setStrokeCap(Paint.Cap.ROUND);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setDither(true);
        this.textPaint.setAlpha(255);
        applyPaintStyle();
    }

    @Override
    protected void applyPaintStyle() {
        super.applyPaintStyle();
        this.scalePaint = new Paint();
        this.scalePaint.setColor(this.state.getColor());
        this.scalePaint.setStrokeWidth(2.0f);
        this.scalePaint.setStyle(Paint.Style.STROKE);
        this.scalePaint.setStrokeJoin(Paint.Join.ROUND);
        this.scalePaint.setStrokeCap(Paint.Cap.ROUND);
        this.scalePaint.setAntiAlias(true);
        this.scalePaint.setDither(true);
        this.scalePaint.setAlpha(255);
        this.scalePath = new Path();
        this.fillPaint = new Paint();
        // The fill uses a fixed color, not the state color, at alpha 150 of 255.
        this.fillPaint.setColor(Color.parseColor("#EAECF0"));
        this.fillPaint.setStrokeWidth(1.0f);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setStrokeJoin(Paint.Join.ROUND);
        this.fillPaint.setStrokeCap(Paint.Cap.ROUND);
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setDither(true);
        this.fillPaint.setAlpha(150);
        this.fillPath = new Path();
        // Keeps the label text in the state color whenever the paints are rebuilt.
        this.textPaint.setColor(this.state.getColor());
    }

    // Rebuilds the half-circle outline, fill and scale paths from the two end points.
    private void hideHandles() {
        this.subShapes.clear();
        this.fillPath.reset();
        this.scalePath.reset();
        PointF p0 = this.shapeData.getPoint(0);
        PointF p1 = this.shapeData.getPoint(1);
        // The center is the midpoint of the two points and startAngle points from p0 toward it. So
        // the sample center minus radius times (cos, sin) at startAngle lands exactly on p0, and
        // the sample half a turn later lands on p1.
        this.center = new PointF(p0.x + ((p1.x - p0.x) / 2.0f), p0.y + ((p1.y - p0.y) / 2.0f));
        this.startAngle = (float) Math.atan2((double) (this.center.y - p0.y), (double) (this.center.x - p0.x));
        // One degree in radians.
        this.angleStep = 0.017453292f;
        // The extra step lets the 180-degree sample pass the <= test despite float rounding;
        // angleIndex <= 180 caps every loop at 181 samples.
        this.endAngle = ((float) (((double) this.startAngle) + 3.141592653589793d)) + this.angleStep;
        float radius = AngleMath.distance(p0.x, p0.y, p1.x, p1.y) / 2.0f;
        // Tick ends sit at 96% and 94% of the radius, so with radius 100 ordinary ticks are 4 long
        // and every fifth one is 6 long. innerRadius3 is the small inner arc at 20%.
        float innerRadius1 = 0.96f * radius;
        float innerRadius2 = 0.94f * radius;
        float innerRadius3 = radius * 0.2f;
        int angleIndex = 0;
        float angle = this.startAngle;
        // Outer arc at full radius, added to both the scale outline and the fill.
        while (angle <= this.endAngle && angleIndex <= 180) {
            float x0 = (float) (((double) this.center.x) - (((double) radius) * Math.cos((double) angle)));
            float y0 = (float) (((double) this.center.y) - (((double) radius) * Math.sin((double) angle)));
            // angle starts as an exact copy of startAngle, so this equality holds only on the
            // first sample.
            if (angle == this.startAngle) {
                this.scalePath.moveTo(x0, y0);
                this.fillPath.moveTo(x0, y0);
            } else {
                this.scalePath.lineTo(x0, y0);
                this.fillPath.lineTo(x0, y0);
            }
            angleIndex++;
            angle += this.angleStep;
        }
        // Closing joins the last sample back to p0 along the diameter, so the fill is a half disc.
        this.fillPath.close();
        this.subShapes.add(new PaintedPath(this.fillPath, this.fillPaint));
        angleIndex = 0;
        angle = this.startAngle;
        while (angle <= this.endAngle && angleIndex <= 180) {
            float x0 = (float) (((double) this.center.x) - (((double) radius) * Math.cos((double) angle)));
            float y0 = (float) (((double) this.center.y) - (((double) radius) * Math.sin((double) angle)));
            float x1 = (float) (((double) this.center.x) - (((double) innerRadius1) * Math.cos((double) angle)));
            float y1 = (float) (((double) this.center.y) - (((double) innerRadius1) * Math.sin((double) angle)));
            float x2 = (float) (((double) this.center.x) - (((double) innerRadius2) * Math.cos((double) angle)));
            float y2 = (float) (((double) this.center.y) - (((double) innerRadius2) * Math.sin((double) angle)));
            // Indices 0, 5, 10 and so on get the longer tick.
            if (angleIndex % 5 == 0) {
                this.scalePath.moveTo(x0, y0);
                this.scalePath.lineTo(x2, y2);
            } else {
                this.scalePath.moveTo(x0, y0);
                this.scalePath.lineTo(x1, y1);
            }
            angleIndex++;
            angle += this.angleStep;
        }
        // Second scale ring at 85% with ticks out to 87%; the inner label ring sits at 78% and the
        // outer labels at 89%.
        float outerRadius = 0.85f * radius;
        this.labelRadius = 0.89f * radius;
        float innerRadius = 0.78f * radius;
        this.innerRadius = innerRadius;
        this.outerRadius = outerRadius;
        float innerRadius4 = radius * 0.87f;
        angleIndex = 0;
        angle = this.startAngle;
        // The arc is interrupted between 86 and 94 degrees.
        while (angle <= this.endAngle && angleIndex <= 180) {
            if (angleIndex <= 85 || angleIndex >= 95) {
                float x3 = (float) (((double) this.center.x) - (((double) outerRadius) * Math.cos((double) angle)));
                float y3 = (float) (((double) this.center.y) - (((double) outerRadius) * Math.sin((double) angle)));
                // Restarting with moveTo at index 95 keeps a line from bridging the gap, where
                // draw3 places the single 90 label on this same radius.
                if (angle == this.startAngle || angleIndex == 95) {
                    this.scalePath.moveTo(x3, y3);
                } else {
                    this.scalePath.lineTo(x3, y3);
                }
            }
            angleIndex++;
            angle += this.angleStep;
        }
        angleIndex = 0;
        angle = this.startAngle;
        while (angle <= this.endAngle && angleIndex <= 180) {
            if (angleIndex <= 85 || angleIndex >= 95) {
                float x4 = (float) (((double) this.center.x) - (((double) outerRadius) * Math.cos((double) angle)));
                float y4 = (float) (((double) this.center.y) - (((double) outerRadius) * Math.sin((double) angle)));
                float x5 = (float) (((double) this.center.x) - (((double) innerRadius4) * Math.cos((double) angle)));
                float y5 = (float) (((double) this.center.y) - (((double) innerRadius4) * Math.sin((double) angle)));
                // Only every fifth degree outside the gap gets a short tick between the 85% and
                // 87% circles.
                if (angleIndex % 5 == 0) {
                    this.scalePath.moveTo(x4, y4);
                    this.scalePath.lineTo(x5, y5);
                }
            }
            angleIndex++;
            angle += this.angleStep;
        }
        angleIndex = 0;
        // Another full arc, at 75% of the radius.
        float innerRadius5 = 0.75f * radius;
        angle = this.startAngle;
        while (angle <= this.endAngle && angleIndex <= 180) {
            float x6 = (float) (((double) this.center.x) - (((double) innerRadius5) * Math.cos((double) angle)));
            float y6 = (float) (((double) this.center.y) - (((double) innerRadius5) * Math.sin((double) angle)));
            if (angle == this.startAngle) {
                this.scalePath.moveTo(x6, y6);
            } else {
                this.scalePath.lineTo(x6, y6);
            }
            angleIndex++;
            angle += this.angleStep;
        }
        angleIndex = 0;
        angle = this.startAngle;
        while (angle <= this.endAngle && angleIndex <= 180) {
            float x7 = (float) (((double) this.center.x) - (((double) innerRadius5) * Math.cos((double) angle)));
            float y7 = (float) (((double) this.center.y) - (((double) innerRadius5) * Math.sin((double) angle)));
            float x8 = (float) (((double) this.center.x) - (((double) innerRadius) * Math.cos((double) angle)));
            float y8 = (float) (((double) this.center.y) - (((double) innerRadius) * Math.sin((double) angle)));
            float x9 = (float) (((double) this.center.x) - (((double) innerRadius3) * Math.cos((double) angle)));
            float y9 = (float) (((double) this.center.y) - (((double) innerRadius3) * Math.sin((double) angle)));
            // Branch order matters. The 0 and 180 baseline spokes and the 90 spoke run to the
            // center, and only the other multiples of ten take the last branch, from 75% in to the
            // 20% arc. The 90 spoke starts at 78%, not 75%.
            if (angleIndex == 0 || angleIndex == 180) {
                this.scalePath.moveTo(x7, y7);
                this.scalePath.lineTo(this.center.x, this.center.y);
            } else if (angleIndex == 90) {
                this.scalePath.moveTo(x8, y8);
                this.scalePath.lineTo(this.center.x, this.center.y);
            } else if (angleIndex % 10 == 0) {
                this.scalePath.moveTo(x7, y7);
                this.scalePath.lineTo(x9, y9);
            }
            angleIndex++;
            angle += this.angleStep;
        }
        angleIndex = 0;
        angle = this.startAngle;
        while (angle <= this.endAngle && angleIndex <= 180) {
            float x10 = (float) (((double) this.center.x) - (((double) innerRadius3) * Math.cos((double) angle)));
            float y10 = (float) (((double) this.center.y) - (((double) innerRadius3) * Math.sin((double) angle)));
            if (angle == this.startAngle) {
                this.scalePath.moveTo(x10, y10);
            } else {
                this.scalePath.lineTo(x10, y10);
            }
            angleIndex++;
            angle += this.angleStep;
        }
        // The scale path is added after the fill.
        this.subShapes.add(new PaintedPath(this.scalePath, this.scalePaint));
        computeBounds();
    }

    @Override
    public void moveHandle(int shapeType, float x, float y) {
    }

    @Override
    public void penUp(float x, float y) {
        // Pen up only deselects. The shape moves only when setPosition is called.
        this.selected = false;
    }

    @Override
    public void applyMatrixChange(Matrix matrix) {
        // The matrix argument is not used here; the paths are rebuilt from the two current points.
        hideHandles();
    }

    @Override
    public ShapeItem duplicate() {
        Protractor shapeNew = new Protractor();
        shapeNew.setShapeData(this.shapeData.copy());
        shapeNew.setBounds(new RectF(this.bounds));
        // The state is replaced after construction, so the paints and text color must be rebuilt
        // from it before hideHandles runs.
        shapeNew.state = createState();
        shapeNew.applyPaintStyle();
        shapeNew.hideHandles();
        shapeNew.refreshHandles();
        return shapeNew;
    }

    @Override
    public void draw3(Canvas canvas) {
        // center is set only by hideHandles, so a shape that has not yet been built skips drawing.
        if (this.center == null) {
            return;
        }
        super.draw3(canvas);
        // Text size is 4% of the label radius, so a radius of 200 gives a label radius of 178 and
        // a size of 7.12.
        this.textPaint.setTextSize(this.labelRadius * 0.04f);
        // Each label is laid along a short chord from 1.3 degrees before to 1.3 degrees after its
        // tick angle.
        float textOffset = this.angleStep * 1.3f;
        int angleIndex = 0;
        float angle = this.startAngle;
        while (angle <= this.endAngle && angleIndex <= 180) {
            float x0 = (float) (((double) this.center.x) - (((double) this.labelRadius) * Math.cos((double) (angle - textOffset))));
            float y0 = (float) (((double) this.center.y) - (((double) this.labelRadius) * Math.sin((double) (angle - textOffset))));
            float x1 = (float) (((double) this.center.x) - (((double) this.labelRadius) * Math.cos((double) (angle + textOffset))));
            float y1 = (float) (((double) this.center.y) - (((double) this.labelRadius) * Math.sin((double) (angle + textOffset))));
            float ix0 = (float) (((double) this.center.x) - (((double) this.innerRadius) * Math.cos((double) (angle - textOffset))));
            float iy0 = (float) (((double) this.center.y) - (((double) this.innerRadius) * Math.sin((double) (angle - textOffset))));
            float ix1 = (float) (((double) this.center.x) - (((double) this.innerRadius) * Math.cos((double) (angle + textOffset))));
            float iy1 = (float) (((double) this.center.y) - (((double) this.innerRadius) * Math.sin((double) (angle + textOffset))));
            float ox0 = (float) (((double) this.center.x) - (((double) this.outerRadius) * Math.cos((double) (angle - textOffset))));
            float oy0 = (float) (((double) this.center.y) - (((double) this.outerRadius) * Math.sin((double) (angle - textOffset))));
            float ox1 = (float) (((double) this.center.x) - (((double) this.outerRadius) * Math.cos((double) (angle + textOffset))));
            float oy1 = (float) (((double) this.center.y) - (((double) this.outerRadius) * Math.sin((double) (angle + textOffset))));
            // Every tenth degree gets labels. The outer ring shows the index and the inner ring
            // shows 180 minus it, so index 30 shows 30 outside and 150 inside. At 90 both would
            // read 90, so one label goes on the 85% circle, inside the gap left in that scale arc.
            if (angleIndex % 10 == 0) {
                if (angleIndex == 90) {
                    Path path = new Path();
                    path.moveTo(ox0, oy0);
                    path.lineTo(ox1, oy1);
                    canvas.drawTextOnPath(angleIndex + "", path, 0.0f, 0.0f, this.textPaint);
                } else {
                    Path labelPath = new Path();
                    labelPath.moveTo(x0, y0);
                    labelPath.lineTo(x1, y1);
                    canvas.drawTextOnPath(angleIndex + "", labelPath, 0.0f, 0.0f, this.textPaint);
                    Path pathInner = new Path();
                    pathInner.moveTo(ix0, iy0);
                    pathInner.lineTo(ix1, iy1);
                    canvas.drawTextOnPath((180 - angleIndex) + "", pathInner, 0.0f, 0.0f, this.textPaint);
                }
            }
            angleIndex++;
            angle += this.angleStep;
        }
    }

    /**
     * Style is set to STROKE regardless of the stored style. hideHandles reads points 0 and 1, so
     * the stored data needs two points.
     */
    public void readFromJson(JSONObject jView, String dirPath, String version) throws JSONException {
        this.shapeData.fromJson(jView, dirPath, version);
        this.state.setColor(this.shapeData.getColor());
        this.state.setStrokeWidth(this.shapeData.getStrokeWidth());
        this.state.setStyle(Paint.Style.STROKE);
        applyPaintStyle();
        hideHandles();
    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException {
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
        // The first setPosition after penDown appends the second point, and later calls move it.
        // Paths are rebuilt only while exactly two points exist.
        if (this.shapeData.getPointCount() == 2) {
            this.shapeData.setPoint(1, new PointF(x, y));
        } else {
            this.shapeData.addPoint(new PointF(x, y));
        }
        if (this.shapeData.getPointCount() == 2) {
            hideHandles();
        }
    }

    @Override
    public void penDown(float x, float y) {
        this.selected = true;
        // Appends a point. With two points already present this makes three, after which
        // setPosition appends instead of replacing and no longer rebuilds.
        this.shapeData.addPoint(new PointF(x, y));
    }

    @Override
    public boolean isEditable() {
        // Exactly two points are required, so toJson returns null for a shape still being placed
        // or holding extra points.
        return this.state.isValid() && this.shapeData.getPointCount() == 2;
    }

    @Override
    public void computeBounds() {
        // Bounds come from the scale path alone, which holds the full-radius arc and the baseline
        // spokes; the fill path traces the same outer arc and is not consulted.
        this.scalePath.computeBounds(this.bounds, true);
    }
}
