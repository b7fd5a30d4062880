/*
 * Draws a geometry aid: an ellipse inside a square box, with markers at point 2 and its mirror
 * image (the foci) and at a point on the curve. Dashed lines run from both foci to that point, and
 * the aid also has a centred axis cross and, in fill style, a square grid. Dragging with penDown
 * and setPosition fixes the box and places the focus and curve points in shapeData, and moveHandle
 * slides them afterwards. Every change goes through rebuild, which refills the shared paths from
 * points 0 to 3 and puts them, with their paints, into subShapes. applyPaintStyle creates fresh,
 * empty paths, so rebuild must run after it before the shape is drawn.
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

import org.json.JSONException;
import org.json.JSONObject;

import app.ViewHost;
import app.canvas.image.stroke.PaintedPath;
import app.editbar.DisplayUtils;

public class ArcTool extends GuideShape {

    /**
     * Alpha of the axis-cross paint and of the grid paint, read when applyPaintStyle builds them.
     */
    private int tickAlpha = 100, gridAlpha = 150;
    /**
     * Set from 26 dp: the spacing between grid lines, and the half-size below which an axis is
     * drawn as a short stub with no arrowhead.
     */
    private float minGap;
    private Path arcPath;
    private Paint arcPaint;
    private Path dashPath;
    private Paint dashPaint;
    private Path tickPath;
    private Paint guidePaint;
    private Path gridPath;
    private Paint gridPaint;
    /**
     * Anchor corner recorded by penDown; setPosition measures the square from it.
     */
    private float downX, downY;

    public ArcTool() {
        shapeType = 200030;
        shapeData.setType(shapeType);
        minGap = DisplayUtils.dpToPx(26);
        subShapes = new ArrayList<>();
        // The configured fill choice only sets the style, which decides whether rebuild adds the
        // grid; the ellipse paint itself is always stroked.
        Paint.Style shype = config.getShapeFill(shapeType) ? Paint.Style.FILL : Paint.Style.STROKE;
        state.setColor(config.getPenColor(shapeType));
        state.setWidth(config.getPenWidth(shapeType));
        state.setStyle(shype);
        state.setFixedWidth(false);
        state.setDashed(false);
        applyPaintStyle();
    }

    @Override
    public void computeBounds() {
        super.computeBounds();
        // Path.computeBounds overwrites the rect, so bounds start as the box of the axis cross and
        // are then widened to take in the ellipse and its markers.
        tickPath.computeBounds(bounds, true);
        RectF arcBounds = new RectF();
        arcPath.computeBounds(arcBounds, true);
        bounds.union(arcBounds);
    }

    @Override
    protected void applyPaintStyle() {
        float px = state.getWidth();
        arcPaint = new Paint();
        arcPaint.setColor(state.getColor());
        arcPaint.setStrokeWidth(ViewHost.INSTANCE.dpToPx(px));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setAntiAlias(true);
        arcPaint.setDither(true);
        arcPaint.setAlpha(255);
        // New empty paths replace the old ones, and entries already in subShapes still hold the
        // old paths until rebuild clears and refills the list.
        arcPath = new Path();
        dashPaint = new Paint();
        dashPaint.setColor(state.getColor());
        dashPaint.setStrokeWidth(ViewHost.INSTANCE.dpToPx(px));
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeJoin(Paint.Join.ROUND);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
        dashPaint.setAntiAlias(true);
        dashPaint.setDither(true);
        // Dash lines are drawn semi-transparent, at 155 of 255, over the opaque ellipse.
        dashPaint.setAlpha(155);
        float dashWidth = ViewHost.INSTANCE.dpToPx(px + 5);
        // Dash and gap are each the pen width plus 5 dp, converted to pixels, with a phase of 1.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{dashWidth, dashWidth, dashWidth, dashWidth}, 1);
        dashPaint.setPathEffect(dashPathEffect);
        dashPath = new Path();
        guidePaint = new Paint();
        // Guide and grid use fixed dark greys with thin pixel widths, independent of the user's
        // colour and width.
        guidePaint.setColor(Color.argb(tickAlpha, 30, 30, 30));
        guidePaint.setStrokeWidth(2);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeJoin(Paint.Join.ROUND);
        guidePaint.setStrokeCap(Paint.Cap.ROUND);
        guidePaint.setAntiAlias(true);
        guidePaint.setDither(true);
        tickPath = new Path();
        gridPaint = new Paint();
        gridPaint.setColor(Color.argb(gridAlpha, 50, 50, 50));
        gridPaint.setStrokeWidth(1);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeJoin(Paint.Join.ROUND);
        gridPaint.setStrokeCap(Paint.Cap.ROUND);
        gridPaint.setAntiAlias(true);
        gridPaint.setDither(true);
        gridPath = new Path();
    }

    // Axis cross through the centre of the box; arrowheads are added where the box is large enough.
    private void hideHandles() {
        // ix/vx and iy/vy are the smaller and larger x and y of points 0 and 1, and ox/cy is the
        // box centre, so the cross is correct whichever corner the drag started from.
        tickPath.reset();
        PointF pp0 = shapeData.getPoint(0);
        PointF pp1 = shapeData.getPoint(1);
        float ix = (pp0.x > pp1.x) ? pp1.x : pp0.x;
        float cy = ((pp0.y > pp1.y) ? pp1.y : pp0.y) + Math.abs(pp1.y - pp0.y) / 2;
        float vx = (pp0.x > pp1.x) ? pp0.x : pp1.x;
        float ox = ((pp0.x > pp1.x) ? pp1.x : pp0.x) + Math.abs(pp0.x - pp1.x) / 2;
        float iy = (pp0.y > pp1.y) ? pp1.y : pp0.y;
        float vy = (pp0.y > pp1.y) ? pp0.y : pp1.y;
        // Stub and arrowhead size, truncated to whole pixels.
        int outerLen = (int) ViewHost.INSTANCE.dpToPx(2);
        float halfH = (vy - iy) / 2;
        float halfW = (vx - ix) / 2;
        // Example with minGap at 52 px: a 200 by 80 box has halfW 100, which gives a full
        // horizontal axis with an arrowhead. Its halfH of 40 gives only a stub rising outerLen
        // above the centre.
        if (halfW < minGap) {
            tickPath.moveTo((ix + vx) / 2, cy);
            tickPath.lineTo((ix + vx) / 2 + outerLen, cy);
        } else {
            tickPath.moveTo(ix, cy);
            tickPath.lineTo(vx, cy);
        }
        if (halfH < minGap) {
            tickPath.moveTo(ox, cy - outerLen);
            tickPath.lineTo(ox, cy);
        } else {
            tickPath.moveTo(ox, iy);
            tickPath.lineTo(ox, vy);
        }
        // Each arrowhead is two strokes from the axis end, each 2·outerLen back along the axis and
        // outerLen across, at the right end of the horizontal axis and the top end of the vertical
        // one.
        if (!(halfW < minGap)) {
            tickPath.moveTo(vx, cy);
            tickPath.lineTo(vx - outerLen * 2, cy - outerLen);
            tickPath.moveTo(vx, cy);
            tickPath.lineTo(vx - outerLen * 2, cy + outerLen);
        }
        if (!(halfH < minGap)) {
            tickPath.moveTo(ox, iy);
            tickPath.lineTo(ox - outerLen, iy + outerLen * 2);
            tickPath.moveTo(ox, iy);
            tickPath.lineTo(ox + outerLen, iy + outerLen * 2);
        }
    }

    /**
     * Grid lines step outward from the centre by minGap and stop at the box edge. They assume
     * point 0 is the top-left corner and point 1 the bottom-right, as setPosition stores them;
     * otherwise a loop adds nothing. Both loops add the centre line, so with y from 0 to 100 and
     * minGap 26, lines land at 24, 50 (twice) and 76.
     */
    private void updateBounds() {
        gridPath.reset();
        PointF p0 = shapeData.getPoint(0);
        PointF p1 = shapeData.getPoint(1);
        float cx = (p0.x + p1.x) / 2;
        float cy = (p0.y + p1.y) / 2;
        float y = cy;
        while (y > p0.y) {
            gridPath.moveTo(p0.x, y);
            gridPath.lineTo(p1.x, y);
            y -= minGap;
        }
        y = cy;
        while (y < p1.y) {
            gridPath.moveTo(p0.x, y);
            gridPath.lineTo(p1.x, y);
            y += minGap;
        }
        float x = cx;
        while (x > p0.x) {
            gridPath.moveTo(x, p0.y);
            gridPath.lineTo(x, p1.y);
            x -= minGap;
        }
        x = cx;
        while (x < p1.x) {
            gridPath.moveTo(x, p0.y);
            gridPath.lineTo(x, p1.y);
            x += minGap;
        }
    }

    /**
     * The vertical semi-axis b is a quarter of the box height and the horizontal one is r =
     * sqrt(b² + ox²), so ox equals the focal distance. Point 2 and its mirror at cx + ox are
     * therefore the foci whenever point 2 lies on the centre line, as setPosition places it.
     * Example: a 120 px box from 0 gives b 30, and point 2 at x 33.54 gives ox 26.46 and r 40.
     */
    private void buildArc() {
        PointF p0 = shapeData.getPoint(0);
        PointF p1 = shapeData.getPoint(1);
        PointF p2 = shapeData.getPoint(2);
        PointF p3 = shapeData.getPoint(3);
        float cx = (p0.x + p1.x) / 2;
        float cy = (p0.y + p1.y) / 2;
        float ox = cx - p2.x;
        float b = (p1.y - p0.y) / 4;
        float r = (float) Math.sqrt(Math.pow(b, 2) + (float) Math.pow(ox, 2));
        arcPath.reset();
        arcPath.moveTo(cx + r, cy);
        // Ellipse approximated by short line segments
        for (float theta = 0; theta <= Math.PI * 2; theta += 0.05f) {
            arcPath.lineTo((float) (cx + r * Math.cos(theta)), (float) (cy + b * Math.sin(theta)));
        }
        // Steps of 0.05 rad stop just short of 2π, so this last segment closes the outline at its
        // start.
        arcPath.lineTo(cx + r, cy);
        // Markers are 3 px circles on the same path, so they use the ellipse paint and count in
        // its bounds.
        arcPath.addCircle(p2.x, p2.y, 3, Path.Direction.CW);
        arcPath.addCircle(p2.x + 2 * ox, p2.y, 3, Path.Direction.CW);
        arcPath.addCircle(p3.x, p3.y, 3, Path.Direction.CW);
        dashPath.reset();
        // Dashed lines join each focus to point 3 on the curve.
        dashPath.moveTo(p2.x, p2.y);
        dashPath.lineTo(p3.x, p3.y);
        dashPath.moveTo(p2.x + 2 * ox, p2.y);
        dashPath.lineTo(p3.x, p3.y);
    }

    /**
     * Each helper refills its path before the path is wrapped, and computeBounds runs last because
     * it reads tickPath and arcPath. The grid is built and added only in fill style.
     */
    private void rebuild() {
        subShapes.clear();
        hideHandles();
        subShapes.add(new PaintedPath(tickPath, guidePaint));
        if (state.getStyle() == Paint.Style.FILL) {
            updateBounds();
            subShapes.add(new PaintedPath(gridPath, gridPaint));
        }
        buildArc();
        subShapes.add(new PaintedPath(arcPath, arcPaint));
        subShapes.add(new PaintedPath(dashPath, dashPaint));
        computeBounds();
    }

    @Override
    public ShapeItem duplicate() {
        // The copy gets copied points and bounds, state from createState, and its own paints and
        // paths, then rebuilds from the copied points.
        ArcTool p = new ArcTool();
        p.setShapeData(shapeData.copy());
        p.setBounds(new RectF(bounds));
        p.state = createState();
        p.applyPaintStyle();
        p.rebuild();
        p.refreshHandles();
        return p;
    }

    @Override
    public void moveHandle(int h, float x, float y) {
        // h is not read, and x is applied as an offset. A y of exactly 0 moves focus point 2
        // sideways; any other y moves point 3 along the ellipse, on its upper half when y < cy and
        // otherwise its lower half.
        PointF p0 = shapeData.getPoint(0);
        PointF p1 = shapeData.getPoint(1);
        PointF p2 = shapeData.getPoint(2);
        PointF p3 = shapeData.getPoint(3);
        float cx = (p0.x + p1.x) / 2;
        float cy = (p0.y + p1.y) / 2;
        float ox = cx - p2.x;
        float b = (p1.y - p0.y) / 4;
        float r = (float) Math.sqrt(Math.pow(b, 2) + (float) Math.pow(ox, 2));
        if (y == 0) {
            // The focus move is dropped if it would reach or pass the box's x range. Either way,
            // point 3 is refitted to the new ellipse at its current height, staying on the same
            // side of the centre.
            if (p2.x + x > shapeData.getPoint(0).x && p2.x + x < shapeData.getPoint(1).x) {
                p2.x += x;
            }
            r = (float) Math.sqrt(Math.pow(b, 2) + (float) Math.pow(cx - p2.x, 2));
            // ang is 1 − (dy/b)² from the ellipse equation, clamped at 0 so a height beyond b
            // gives the vertex instead of the root of a negative number.
            float ang = (float) (1 - Math.pow(Math.abs(cy - p3.y), 2) / Math.pow(b, 2));
            if (ang < 0) {
                ang = 0;
            }
            p3.x = p3.x < cx ? (cx - (float) Math.sqrt(ang * Math.pow(r, 2))) : (cx + (float) Math.sqrt(ang * Math.pow(r, 2)));
        } else if (p3.x + x > cx - r && p3.x + x < cx + r) {
            p3.x += x;
            float ang = (float) (1 - Math.pow(Math.abs(cx - p3.x), 2) / Math.pow(r, 2));
            if (ang < 0) {
                ang = 0;
            }
            p3.y = y < cy ? (cy - (float) Math.sqrt(ang * Math.pow(b, 2))) : (cy + (float) Math.sqrt(ang * Math.pow(b, 2)));
        }
        rebuild();
    }

    /**
     * rebuild reads points 0 to 3, so the stored data must hold four points.
     */
    public void loadState(JSONObject o, String dirPath, String version) throws JSONException {
        shapeData.fromJson(o, dirPath, version);
        state.setColor(shapeData.getColor());
        state.setWidth(shapeData.getStrokeWidth());
        state.setStyle(shapeData.getStyle());
        applyPaintStyle();
        rebuild();
    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException {
        // A hidden shape or one with fewer than two points serialises as null; otherwise the
        // current colour, width and style are copied into shapeData first.
        if (!isEditable()) return null;
        shapeData.setColor(state.getColor());
        shapeData.setStrokeWidth(state.getWidth());
        shapeData.setStyle(state.getStyle());
        return shapeData.toJson(dirPath);
    }

    @Override
    public void penUp(float x, float y) {
        selected = false;
    }

    @Override
    public void applyMatrixChange(Matrix m) {
        rebuild();
    }

    @Override
    public void setPosition(float x, float y) {
        // The box stays square: its height follows the dragged width.
        float ax, ay, bx, by;
        // Example: down at (100, 100) with the pen at (40, 130) gives x from 40 to 100 and y from
        // 100 to 160, while the pen at (40, 70) gives y from 40 to 100. In every case ax ≤ bx and
        // ay ≤ by.
        ax = downX;
        ay = downY;
        bx = x;
        by = downY + x - downX;
        if ((x - downX) < 0) {
            by = downY + downX - x;
            ax = x;
            bx = downX;
        }
        if ((y - downY) < 0) {
            by = downY;
            ay = downY - (bx - ax);
        }
        // penDown's single point is discarded here. Points are stored in the order box corners,
        // focus, then curve point.
        shapeData.clearPoints();
        shapeData.addPoint(new PointF(ax, ay));
        shapeData.addPoint(new PointF(bx, by));
        float mx = (ax + bx) / 2;
        float my = (ay + by) / 2;
        // For a square box a = w/3 exceeds b = w/4, so the root is real: ox = w·sqrt(7)/12, and
        // buildArc recovers r = a. Point 3 starts at the top of the ellipse, b above the centre.
        float a = (bx - ax) / 3;
        float b = (by - ay) / 4;
        float ox = (float) Math.sqrt(Math.pow(a, 2) - Math.pow(b, 2));
        shapeData.addPoint(new PointF(mx - ox, my));
        shapeData.addPoint(new PointF(mx, my - b));
        rebuild();
    }

    @Override
    public void penDown(float x, float y) {
        selected = true;
        // The down point is stored but not drawn. A tap without a move leaves one point, so
        // isEditable stays false and toJson returns null.
        shapeData.addPoint(new PointF(x, y));
        downX = x;
        downY = y;
    }

    @Override
    public boolean isEditable() {
        return state.isVisible() && shapeData.getPointCount() >= 2;
    }

}
