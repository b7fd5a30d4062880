/*
 * Draws a ruler from a drag: a body rectangle of fixed depth along the line from the down point to
 * the current point, with tick marks of three lengths along one edge. draw3 adds numbers at every
 * tenth tick. hideHandles lays everything out along the x axis from point 0, rotates it about that
 * point, refills the frame, fill and tick paths and registers them in subShapes; computeBounds
 * then takes the body's box. The ticks list is shared with draw3: entries 0 and 1 are the end
 * edges and the rest are tick marks. applyPaintStyle replaces the paths, so hideHandles must run
 * after it.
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.canvas.image.stroke.BezierSegment;
import app.canvas.image.stroke.PaintedPath;
import app.editbar.DisplayUtils;
import app.math.AngleMath;

public class RulerTool extends GuideShape {
    /**
     * Distance between ticks in pixels. Each layout recomputes it in stroke style; in fill style
     * it keeps its last value. It also scales the label offsets.
     */
    private float tickSpacing = 8.86f;
    /**
     * Depth of the ruler body across the line, 70 dp.
     */
    private float rulerHeight = DisplayUtils.dpToPx(70);
    private Path tickPath;
    private Paint tickPaint;
    private Path fillPath;
    private Paint fillPaint;
    private Path framePath;
    private Paint framePaint;
    private Paint textPaint;
    private float downX, downY;
    /**
     * Filled by hideHandles and read by draw3 after rotation.
     */
    private List<BezierSegment> ticks;

    public RulerTool() {
        shapeType = 202002;
        shapeData.setType(shapeType);
        subShapes = new ArrayList<>();
        Paint.Style shype = config.getShapeFill(shapeType) ? Paint.Style.FILL : Paint.Style.STROKE;
        state.setColor(config.getPenColor(shapeType));
        // Width is fixed at 1 here and in loadState, so stored widths are not applied.
        state.setWidth(1);
        state.setStyle(shype);
        state.setFixedWidth(true);
        state.setDashed(false);
        applyPaintStyle();
        ticks = new ArrayList<>();
    }

    @Override
    public ShapeItem duplicate() {
        RulerTool p = new RulerTool();
        p.setShapeData(shapeData.copy());
        p.setBounds(new RectF(bounds));
        p.state = createState();
        p.applyPaintStyle();
        p.hideHandles();
        p.refreshHandles();
        return p;
    }

    @Override
    public void moveHandle(int h, float x, float y) {
    }

    // Lays out the ruler body and ticks along the x axis, then rotates them onto the line between the two points.
    private void hideHandles() {
        subShapes.clear();

        PointF a = shapeData.getPoint(0);
        PointF b = shapeData.getPoint(1);
        boolean drawticks = true;
        if (state.getStyle() == Paint.Style.STROKE) {
            float distToEdge = DisplayUtils.distance(a.x, a.y, b.x, b.y);
            if (distToEdge < 150) {
                drawticks = false;
            }
            // In stroke style the spacing scales with length so that about 150 ticks span the
            // ruler, and rulers shorter than 150 px get none. A length of 322 gives spacing
            // 300/150 = 2 and ticks at offsets 0 to 302. In fill style ticks are always drawn.
            tickSpacing = (distToEdge - 22f) / 150f;
        }
        ticks.clear();
        float distToEdge = DisplayUtils.distance(a.x, a.y, b.x, b.y);
        // Ticks start 10 px in from the start edge and stop within 10 px of the end edge.
        float maxOffset = distToEdge - 20;
        // In the unrotated frame the two end edges run rulerHeight downward from the line, at
        // offset 0 and at the full length.
        ticks.add(new BezierSegment(a.x, a.y, a.x, a.y + rulerHeight, 0));
        ticks.add(new BezierSegment(a.x + distToEdge, a.y, a.x + distToEdge, a.y + rulerHeight, 0));
        if (drawticks) {
            int i = 0;
            float tickOffset = 0;
            while (tickOffset <= maxOffset) {
                float tickLen = 18;
                // Counting from the first tick, every tenth tick is 38 px, every fifth 28 px, and
                // the others 18 px.
                if (i % 10 == 0) {
                    tickLen = 38;
                } else if (i % 5 == 0) {
                    tickLen = 28;
                }
                ticks.add(new BezierSegment(a.x + 10 + tickOffset, a.y, a.x + 10 + tickOffset, tickLen + a.y, 0));
                tickOffset += tickSpacing;
                i++;
            }
        }

        float[] srcPoints = new float[2];
        float[] dstPoints = new float[2];
        float lineAngle = AngleMath.angleBetween(b.x, b.y, a.x, a.y);
        Matrix rotationMatrix = new Matrix();
        // postRotate takes degrees. Segments are rotated in place, which is why the list is
        // rebuilt from scratch on every layout.
        rotationMatrix.postRotate(lineAngle, a.x, a.y);
        for (int j = 0; j < ticks.size(); j++) {
            BezierSegment seg = ticks.get(j);
            srcPoints[0] = seg.x1;
            srcPoints[1] = seg.y1;
            rotationMatrix.mapPoints(dstPoints, srcPoints);
            seg.x1 = dstPoints[0];
            seg.y1 = dstPoints[1];
            srcPoints[0] = seg.x2;
            srcPoints[1] = seg.y2;
            rotationMatrix.mapPoints(dstPoints, srcPoints);
            seg.x2 = dstPoints[0];
            seg.y2 = dstPoints[1];
        }
        tickPath.reset();
        framePath.reset();
        fillPath.reset();
        BezierSegment seg0 = ticks.get(0);
        BezierSegment seg1 = ticks.get(1);
        // Frame and fill trace the same rectangle through the four edge end points; only their
        // paints differ.
        framePath.moveTo(seg0.x1, seg0.y1);
        framePath.lineTo(seg0.x2, seg0.y2);
        framePath.lineTo(seg1.x2, seg1.y2);
        framePath.lineTo(seg1.x1, seg1.y1);
        framePath.lineTo(seg0.x1, seg0.y1);
        fillPath.moveTo(seg0.x1, seg0.y1);
        fillPath.lineTo(seg0.x2, seg0.y2);
        fillPath.lineTo(seg1.x2, seg1.y2);
        fillPath.lineTo(seg1.x1, seg1.y1);
        fillPath.lineTo(seg0.x1, seg0.y1);
        if (drawticks) {
            for (int j = 2; j < ticks.size(); j++) {
                BezierSegment seg = ticks.get(j);
                tickPath.moveTo(seg.x1, seg.y1);
                tickPath.lineTo(seg.x2, seg.y2);
            }
        }
        // Fill is added first, so frame and ticks follow it in subShapes.
        subShapes.add(new PaintedPath(fillPath, fillPaint));
        subShapes.add(new PaintedPath(framePath, framePaint));
        subShapes.add(new PaintedPath(tickPath, tickPaint));
        computeBounds();
    }

    @Override
    public void draw3(Canvas canvas) {
        // Labels need more than 12 entries, at least 11 marks, because the first label reads
        // ticks.get(12).
        if (shapeData.getPointCount() == 2 && ticks != null) {
            super.draw3(canvas);
            // j is the tick index, i − 2, so labels 0, 1 and 2 fall at ticks 0, 10 and 20.
            int j = 0;
            for (int i = 2; ticks.size() > 12 && i < ticks.size(); ++i) {
                // Label every tenth tick
                if (j % 10 == 0) {
                    String md = String.valueOf(j / 10);
                    float rp = 8.8f;
                    // Single-digit labels get a larger start offset, so two-digit labels begin
                    // slightly earlier along the path.
                    if (md.length() == 1) {
                        rp = 9.4f;
                    }
                    Path path = null;
                    float hOffset = 0.0f;
                    // From the second label on, the text runs along the line between the far ends
                    // of tick i − 10 and tick i. Both ticks are 38 px, so that line stays parallel
                    // to the edge, and the text starts rp spacings in: with spacing 2, a single
                    // digit starts 18.8 px along. The vertical offset of 20 moves the text off
                    // that line.
                    if (i >= 12 && i < ticks.size()) {
                        BezierSegment itemOld = ticks.get(i - 10);
                        BezierSegment item = ticks.get(i);
                        path = new Path();
                        path.moveTo(itemOld.x2, itemOld.y2);
                        path.lineTo(item.x2 + 10, item.y2);
                        hOffset = rp * tickSpacing;
                        Paint textPaint = this.textPaint;
                        canvas.drawTextOnPath(md, path, hOffset, 20.0f, textPaint);
                    } else {
                        // The first label, 0, uses the line from tick 0 to tick 10 and starts 4 px
                        // before tick 0.
                        BezierSegment itemOld = ticks.get(i);
                        BezierSegment item = ticks.get(i + 10);
                        path = new Path();
                        path.moveTo(itemOld.x2 - 4, itemOld.y2);
                        path.lineTo(item.x2, item.y2);
                        hOffset = 0;
                        Paint textPaint = this.textPaint;
                        canvas.drawTextOnPath(md, path, hOffset, 20.0f, textPaint);
                    }
                }

                ++j;
            }
        }
    }

    public void loadState(JSONObject o, String dirPath, String version) throws JSONException {
        shapeData.fromJson(o, dirPath, version);
        state.setColor(shapeData.getColor());
        state.setWidth(1);
        state.setStyle(shapeData.getStyle());
        applyPaintStyle();
        hideHandles();
    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException {
        // A hidden ruler or one with fewer than two points serialises as null.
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
        // The matrix is not read; the layout is redone from the stored points.
        hideHandles();
    }

    @Override
    public void setPosition(float x, float y) {
        // The ruler always runs from the down point recorded in penDown to the current point.
        shapeData.clearPoints();
        shapeData.addPoint(new PointF(downX, downY));
        shapeData.addPoint(new PointF(x, y));
        hideHandles();
    }

    @Override
    public void penDown(float x, float y) {
        // Only the anchor is recorded. No point exists until the first setPosition, so until then
        // draw3 draws nothing and toJson returns null.
        selected = true;
        downX = x;
        downY = y;
    }

    @Override
    public boolean isEditable() {
        return state.isVisible() && shapeData.getPointCount() >= 2;
    }

    @Override
    public void computeBounds() {
        // Bounds cover only the body rectangle and are written straight into the inherited rect
        // without calling super.
        fillPath.computeBounds(bounds, true);
    }

    @Override
    public void applyPaintStyle() {
        // The superclass's paint setup runs first; the paints below belong to this tool.
        super.applyPaintStyle();
        tickPaint = new Paint();
        tickPaint.setColor(state.getColor());
        // Ticks use the state colour at a fixed 2 px width.
        tickPaint.setStrokeWidth(2);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeJoin(Paint.Join.ROUND);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setAntiAlias(true);
        tickPaint.setDither(true);
        tickPaint.setAlpha(255);
        tickPath = new Path();
        fillPaint = new Paint();
        // Body fill and frame use fixed colours at partial opacity, 150 and 200 of 255, not the
        // state colour.
        fillPaint.setColor(Color.parseColor("#EAECF0"));
        fillPaint.setStrokeWidth(1);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setAlpha(150);
        fillPath = new Path();
        framePaint = new Paint();
        framePaint.setColor(Color.parseColor("#CACCD0"));
        framePaint.setStrokeWidth(1);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeJoin(Paint.Join.ROUND);
        framePaint.setStrokeCap(Paint.Cap.ROUND);
        framePaint.setAntiAlias(true);
        framePaint.setDither(true);
        framePaint.setAlpha(200);
        framePath = new Path();
        textPaint = new Paint();
        // Labels use the configured pen colour for this type, not the state colour, at a text size
        // of 20.
        textPaint.setColor(config.getPenColor(shapeType));
        textPaint.setStrokeWidth(1);
        textPaint.setTextSize(20);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setAlpha(255);
    }

}
