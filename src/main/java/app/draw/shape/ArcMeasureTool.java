/*
 * Draws a compass-like measuring guide on a canvas: a pivot at shape point 0, two legs 300 units
 * long opened by radius, a grip circle, and a dashed dimension line labelled with the measured
 * length. Every edit goes through rebuildShapes. That method runs buildPoints to lay out 13
 * outline points from radius and rotation and write derived points back into shapeData, then runs
 * updateBounds to turn the recorded tip track into arcs, and finally rebuilds the paths and
 * subShapes. While handle 1 rotates the tool, each rebuild appends the tip to tracePoints;
 * hideHandles passes that track to the listener and clears it. applyPaintStyle creates the paths,
 * so it must run before any rebuild.
 */
package app.draw.shape;

import android.graphics.Canvas;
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

import app.canvas.image.stroke.PaintedPath;
import app.math.AngleMath;
import wkb.core2.listener.OnLinkageListener;

public class ArcMeasureTool extends GuideShape {
    private OnLinkageListener listener;
    /**
     * Entry 0 is the pivot and later entries are tip positions; once there are three or more,
     * intermediate points closer than 10 degrees are dropped.
     */
    private List<PointF> tracePoints;              // 追踪点集
    private Path arcPath, rectPath, circlePath;             // 轮廓路径
    private Paint arcPaint, rectPaint, circlePaint;         // 轮廓画笔
    /**
     * Distance that sets how far the legs open; buildPoints replaces 0 with 100, and handle 2
     * keeps it within (0, 580].
     */
    private float radius;   // 半径
    /**
     * Applied about point 0 to all 13 outline points as the last step of buildPoints.
     */
    private float rotation; // 旋转角度
    /**
     * After buildPoints: 0 is the grip centre, 1 the pivot, 1–4 and 5–8 the two leg outlines, and
     * 9–12 the small rectangle. draw3 skips drawing unless all 13 exist.
     */
    private List<PointF> outlinePoints;               // 中间变量
    /**
     * Only handle 1 sets this to true; while it is false, translatePoints records nothing.
     */
    private boolean dragging = false;   // 拖动标识
    private PointF origin;

    public ArcMeasureTool() {
        //线状图形
        subShapes = new ArrayList<>();
        shapeType = 202003;
        shapeData.setType(shapeType);
        state.setColor(config.getPenColor(shapeType));
        state.setStrokeWidth(1f);
        state.setStyle(Paint.Style.STROKE);
        state.setFilled(false);
        state.setSelectable(false);  // 默认设置为不可选模式

        outlinePoints = new ArrayList<>();
        tracePoints = new ArrayList<>();
        origin = new PointF(0, 0);
        applyPaintStyle();
    }


    /**
     * Receives the current tip position from buildPoints. The first call stores origin instead of
     * (x, y), so the track always starts at the pivot.
     */
    private void translatePoints(float x, float y) {
        if(!dragging) return;
        // tracePoints 记录外部的移动，用于记录track
        if(tracePoints.size() < 3){
            if(tracePoints.size() == 0) {
                tracePoints.add(new PointF(origin.x, origin.y));
            }else {
                tracePoints.add(new PointF(x, y));
            }
        }else {
            tracePoints.add(new PointF(x, y));
            PointF p0 = tracePoints.get(0);
            PointF p1 = tracePoints.get(tracePoints.size()-2);
            PointF p2 = tracePoints.get(tracePoints.size()-3);
            // Compares the directions from the pivot to the two previous points; if they differ by
            // less than 10 degrees, the middle one is removed. For example, at 0°, 4° and then a
            // new point, the 4° entry goes.
            float a = AngleMath.angleBetween(p0.x, p0.y, p1.x, p1.y) + 180;
            float b = AngleMath.angleBetween(p0.x, p0.y, p2.x, p2.y) + 180;
            float diff = Math.abs(b-a);
            if(diff < 10) tracePoints.remove(tracePoints.size()-2);
        }
    }

    /**
     * Length units per displayed step: draw3 divides the measured length by it, and it also sets
     * the dash length and text offset.
     */
    private float scale = 8.86f;

    private Paint bodyPaint;
    private Paint dashPaint;
    private Paint textPaint;
    private Path bodyPath;
    private Path dimensionPath;


    /**
     * Rebuilds arcPath from tracePoints as one arc per consecutive pair around point 0. With fewer
     * than 3 points, the previous arcPath is left as it is.
     */
    private void updateBounds() {
        if(tracePoints.size() < 3) return;
        arcPath.reset();
        PointF p0 = tracePoints.get(0);
        path.addCircle(p0.x, p0.y, 1, Path.Direction.CW);

        for (int i = 1; i < tracePoints.size()-1; i++) {
            PointF p1 = tracePoints.get(i);
            PointF p2 = tracePoints.get(i + 1);
            float a = AngleMath.angleBetween(p0.x, p0.y, p1.x, p1.y);
            float b = AngleMath.angleBetween(p0.x, p0.y, p2.x, p2.y);
            if (a < 0) a += 360;
            if (b < 0) b += 360;
            float s = b - a;
            // Folds the sweep into [-180, 180] so each arc takes the shorter way: a=350, b=10
            // gives s=-340, which becomes 20; a=10, b=350 gives 340, which becomes -20.
            if (s > 180) {
                s = -(360 - s);
            }
            if (s < -180) {
                s = -(-360 - s);
            }
            float start = a + 180;
            arcPath.addArc(p0.x - radius, p0.y - radius, p0.x + radius, p0.y + radius, start, s);
        }
    }

    private void buildPoints() {
        PointF p0 = shapeData.getPoint(0);
        // A zero radius, as right after penDown, would close the legs fully, so 100 is used
        // instead.
        if(radius == 0) radius = 100f;
        float x = p0.x;
        float y = p0.y;

        outlinePoints.clear();
        // The grip centre starts 300 above the pivot; indices 2–4 and 6–8 outline the legs, and
        // 9–12 are provisional until they are reset below.
        outlinePoints.add(new PointF(x, y-300));

        outlinePoints.add(new PointF(x, y));
        outlinePoints.add(new PointF(x, y-300));

        outlinePoints.add(new PointF(x-30, y - 300));
        outlinePoints.add(new PointF(x-30, y-60));

        outlinePoints.add(new PointF(x, y));
        outlinePoints.add(new PointF(x, y - 300));
        outlinePoints.add(new PointF(x+30, y - 300));
        outlinePoints.add(new PointF(x+30, y - 60));

        outlinePoints.add(new PointF(x-10, y-26-300));
        outlinePoints.add(new PointF(x+10, y-26-300));
        outlinePoints.add(new PointF(x+10, y-86-300));
        outlinePoints.add(new PointF(x-10, y-86-300));
        // 旋转比例尺矩形
        float bottom = (float) Math.sqrt(Math.pow(300, 2) - Math.pow(radius / 2, 2));

        float rotation = 90 - AngleMath.angleBetween(radius / 2 + x, bottom + y, x, y);
        Matrix m = new Matrix();
        m.postRotate(rotation, p0.x, p0.y);
        float[] src = new float[2];
        float[] dst = new float[2];
        // Only indices 0–8 are tilted here; the rectangle points are placed afterwards relative to
        // the moved grip.
        for (int i = 0; i < outlinePoints.size()-4; i++) {
            PointF pt = outlinePoints.get(i);
            src[0] = pt.x;
            src[1] = pt.y;
            m.mapPoints(dst, src);
            pt.x = dst[0]; pt.y = dst[1];
        }

        // Swings the second leg (5–8) about its far end, index 6, by twice the first leg's tilt,
        // so its tip opens on the other side of the pivot.
        rotation = 90 - AngleMath.angleBetween(outlinePoints.get(5).x, outlinePoints.get(5).y, outlinePoints.get(6).x, outlinePoints.get(6).y);
        Matrix m2 = new Matrix();
        m2.postRotate(rotation*2, outlinePoints.get(6).x, outlinePoints.get(6).y);
        for (int i = 5; i < 9; i++) {
            PointF pt = outlinePoints.get(i);
            src[0] = pt.x;
            src[1] = pt.y;
            m2.mapPoints(dst, src);
            pt.x = dst[0]; pt.y = dst[1];
        }

        // Puts the rectangle 20 wide, from 26 to 86 above the tilted grip centre, before the whole
        // layout is rotated.
        outlinePoints.get(9).x = outlinePoints.get(0).x - 10;
        outlinePoints.get(9).y = outlinePoints.get(0).y - 26;

        outlinePoints.get(10).x = outlinePoints.get(0).x + 10;
        outlinePoints.get(10).y = outlinePoints.get(0).y - 26;

        outlinePoints.get(11).x = outlinePoints.get(0).x + 10;
        outlinePoints.get(11).y = outlinePoints.get(0).y - 86;

        outlinePoints.get(12).x = outlinePoints.get(0).x - 10;
        outlinePoints.get(12).y = outlinePoints.get(0).y - 86;

        // 旋转矩形
        m2 = new Matrix();
        // Uses the field rather than the local rotation, turning every point, including the
        // rectangle, about the pivot.
        m2.postRotate(this.rotation, p0.x, p0.y);
        for (int i = 0; i < outlinePoints.size(); i++) {
            PointF pt = outlinePoints.get(i);
            src[0] = pt.x;
            src[1] = pt.y;
            m2.mapPoints(dst, src);
            pt.x = dst[0]; pt.y = dst[1];
        }

        // point 1 follows the center of the handle circle
        PointF p1 = shapeData.getPoint(1);
        // Shape point 1 stores the grip centre, and point 2 stores the leg tip (index 5), which
        // load reads back as radius and rotation.
        p1.x = outlinePoints.get(0).x; p1.y = outlinePoints.get(0).y;

        // the end point of first line, for building tracePoints
        PointF p2 = shapeData.getPoint(2);
        p2.x = outlinePoints.get(5).x; p2.y = outlinePoints.get(5).y;

        // the third point to be saved
        if(shapeData.getPointCount() == 3)
            shapeData.addPoint(new PointF(outlinePoints.get(8).x, outlinePoints.get(8).y));
        else {
            PointF p3 = shapeData.getPoint(3);
            p3.x = outlinePoints.get(8).x; p3.y = outlinePoints.get(8).y;
        }

        // Index 1 stays at the pivot under every rotation here, so origin equals point 0.
        this.origin.x = outlinePoints.get(1).x;
        this.origin.y = outlinePoints.get(1).y;
        translatePoints(outlinePoints.get(5).x, outlinePoints.get(5).y);
    }

    /**
     * buildPoints must run first because updateBounds and every path below read the fresh
     * outlinePoints.
     */
    private void rebuildShapes() {
        buildPoints();
        updateBounds();

        bodyPath.reset();

        bodyPath.moveTo(outlinePoints.get(1).x, outlinePoints.get(1).y);
        bodyPath.lineTo(outlinePoints.get(2).x, outlinePoints.get(2).y);
        bodyPath.lineTo(outlinePoints.get(3).x, outlinePoints.get(3).y);
        bodyPath.lineTo(outlinePoints.get(4).x, outlinePoints.get(4).y);
        bodyPath.lineTo(outlinePoints.get(1).x, outlinePoints.get(1).y);

        bodyPath.moveTo(outlinePoints.get(5).x, outlinePoints.get(5).y);    // start point
        bodyPath.lineTo(outlinePoints.get(6).x, outlinePoints.get(6).y);
        bodyPath.lineTo(outlinePoints.get(7).x, outlinePoints.get(7).y);
        bodyPath.lineTo(outlinePoints.get(8).x, outlinePoints.get(8).y);
        bodyPath.lineTo(outlinePoints.get(5).x, outlinePoints.get(5).y);

        rectPath.reset();

        rectPath.moveTo(outlinePoints.get(9).x, outlinePoints.get(9).y);
        rectPath.lineTo(outlinePoints.get(10).x, outlinePoints.get(10).y);
        rectPath.lineTo(outlinePoints.get(11).x, outlinePoints.get(11).y);
        rectPath.lineTo(outlinePoints.get(12).x, outlinePoints.get(12).y);
        rectPath.lineTo(outlinePoints.get(9).x, outlinePoints.get(9).y);

        circlePath.reset();
        circlePath.addCircle(outlinePoints.get(0).x, outlinePoints.get(0).y, 30, Path.Direction.CW);

        dimensionPath.reset();
        // The dimension line runs from the pivot to the tip; draw3 measures its length and writes
        // the label along it.
        dimensionPath.moveTo(outlinePoints.get(1).x, outlinePoints.get(1).y);
        dimensionPath.lineTo(outlinePoints.get(5).x, outlinePoints.get(5).y);

        subShapes.clear();
        subShapes.add(new PaintedPath(arcPath, arcPaint));
        subShapes.add(new PaintedPath(bodyPath, bodyPaint));
        subShapes.add(new PaintedPath(rectPath, rectPaint));
        subShapes.add(new PaintedPath(circlePath, circlePaint));
        subShapes.add(new PaintedPath(dimensionPath, dashPaint));

        // Runs after bodyPath is filled, because the override reads bodyPath for bounds.
        computeBounds();
    }

    @Override
    public ShapeItem duplicate() {
        // The new instance has no shape points, so shapeData is replaced before rebuildShapes,
        // which then needs four points or adds the fourth.
        ArcMeasureTool cloned = new ArcMeasureTool();
        cloned.setListener(listener);
        // radius and rotation are copied, so the clone rebuilds the same shape.
        cloned.radius = radius;
        cloned.rotation = rotation;
        cloned.setShapeData(shapeData.copy());
        cloned.setBounds(new RectF(bounds));
        cloned.state = createState();
        cloned.applyPaintStyle();
        cloned.rebuildShapes();
        cloned.refreshHandles();
        return cloned;
    }

    @Override
    public void moveHandle(int handleIndex, float dx, float dy) {
        // For handles 0 and 1, dx and dy are used as a position whose direction from the pivot
        // becomes the rotation; for handle 2 they are a delta.
        PointF p0 = shapeData.getPoint(0);
        PointF p1 = shapeData.getPoint(1);
        PointF p2 = shapeData.getPoint(2);
        if(handleIndex == 0) {
            dragging = false;
            // Angle between the grip and the tip seen from the pivot, subtracted so that dragging
            // the grip keeps it under the finger instead of the tip.
            float a = AngleMath.angleBetween(p1.x, p1.y, p0.x, p0.y) - AngleMath.angleBetween(p2.x, p2.y, p0.x, p0.y);
            rotation = AngleMath.angleBetween(dx, dy, p0.x, p0.y) - a;
            rebuildShapes();
            hideHandles();
        }
        if(handleIndex == 1) {
            // Turns recording on, so the rebuild appends the tip to tracePoints and the traced arc
            // grows as the tool turns.
            dragging = true;
            // 两点为顶点和线段头，计算角度然后旋转
            rotation = AngleMath.angleBetween(dx, dy, p0.x, p0.y);
            rebuildShapes();
        }
        if(handleIndex == 2) {
            dragging = false;
            float d;
            // 不同的四个象限，计算偏移量的方式发生了变化，实际总是头在线尾上，最靠近主轴的量作为偏移量
            if(rotation > -45 && rotation <= 45) {
                d = dx;
            } else if (rotation > -135 && rotation <= 45) {
                d = -dy;
            } else if (rotation > -180 && rotation <= -135) {
                d = -dx;
            } else if (rotation > 135 && rotation <= 180) {
                d = -dx;
            } else {
                d = dy;
            }
            // A change that would leave the range is dropped whole: radius 570 with d = 20 would
            // give 590, so radius stays 570.
            if(radius + d > 0 && radius + d <= 580)
                radius += d;

            rebuildShapes();
            hideHandles();
        }
    }

    @Override
    public void draw3(Canvas canvas) {
        // Fewer than 13 outline points means buildPoints has not run yet.
        if(outlinePoints.size() != 13) return;
        super.draw3(canvas);

        float r = AngleMath.distance(outlinePoints.get(1).x, outlinePoints.get(1).y, outlinePoints.get(5).x, outlinePoints.get(5).y);
        // The label shows pivot-to-tip length divided by scale and by 10: a length of 177.2 gives
        // 177.2 / 8.86 / 10 = 2.00, shown as "r=2.00".
        String text = String.format("r=%.2f", r / scale / 10);
        canvas.drawTextOnPath(text, dimensionPath, r/2 - scale, 20, textPaint);
    }

    public void load(JSONObject json, String dirPath, String version) throws JSONException {
        //load shape type-points-color_properties
        shapeData.fromJson(json, dirPath, version);
        state.setColor(shapeData.getColor());
        state.setStrokeWidth(1f);
        state.setStyle(shapeData.getStyle());

        // radius and rotation are derived from point 0 and point 2 (the saved tip), so the rebuild
        // reproduces the stored layout.
        radius = AngleMath.distance(shapeData.getPoint(0).x, shapeData.getPoint(0).y, shapeData.getPoint(2).x, shapeData.getPoint(2).y);
        rotation = AngleMath.angleBetween(shapeData.getPoint(2).x, shapeData.getPoint(2).y, shapeData.getPoint(0).x, shapeData.getPoint(0).y);

        applyPaintStyle();
        rebuildShapes();
    }

    public void setListener(OnLinkageListener listener) {
        this.listener = listener;
    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException {
        // Returns null when the state is invalid or there are fewer than 2 points, so the tool is
        // left out of the saved output.
        if(!isEditable()) return null;
        shapeData.setColor(state.getColor());
        shapeData.setStrokeWidth(state.getStrokeWidth());
        shapeData.setPoints(shapeData.getPoints());
        return shapeData.toJson(dirPath);
    }

    @Override
    public void penUp(float x, float y) {
        selected = false;
    }

    @Override
    public void applyMatrixChange(Matrix m) {
        // The matrix argument is ignored; the shape is rebuilt from its own points, and any
        // pending track is flushed first.
        dragging = false;
        hideHandles();
        rebuildShapes();
    }

    @Override
    public void setPosition(float x, float y) {
    }

    @Override
    public void penDown(float x, float y) {
        // Adds the pivot, a point 300 above it and the pivot again; rebuildShapes then overwrites
        // points 1 and 2 and appends point 3.
        selected = true;
        // 以触点为起点，添加初始的三个点
        origin.x = x;
        origin.y = y;
        shapeData.addPoint(new PointF(origin.x, origin.y));
        shapeData.addPoint(new PointF(origin.x, origin.y-300));
        shapeData.addPoint(new PointF(x, y));
        rebuildShapes();
        selected = false;
    }

    @Override
    public boolean isEditable() {
        return state.isValid() && shapeData.getPointCount() >= 2;
    }

    @Override
    public void computeBounds() {
        super.computeBounds();
        // Overwrites whatever the base computed with the outline of the two legs only.
        bodyPath.computeBounds(bounds, true);
    }


    @Override
    public void applyPaintStyle() {
        // 线状图形，一般使用stroke模式
        super.applyPaintStyle();
        // Every path is recreated here along with its paint, so calling this again empties the
        // paths until the next rebuildShapes.
        rectPaint = new Paint();
        rectPaint.setColor(Color.LTGRAY);
        rectPaint.setStrokeWidth(1);
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setStrokeJoin(Paint.Join.ROUND);
        rectPaint.setStrokeCap(Paint.Cap.ROUND);
        rectPaint.setAntiAlias(true);
        rectPaint.setDither(true);
        rectPaint.setAlpha(0xff);
        rectPath = new Path();

        circlePaint = new Paint();
        circlePaint.setColor(0xFFBBBBBB);
        circlePaint.setStrokeWidth(1);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setStrokeJoin(Paint.Join.ROUND);
        circlePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setAntiAlias(true);
        circlePaint.setDither(true);
        circlePaint.setAlpha(0xff);
        circlePath = new Path();

        bodyPaint = new Paint();
        bodyPaint.setColor(Color.LTGRAY);
        bodyPaint.setStrokeWidth(1);
        bodyPaint.setStyle(Paint.Style.FILL);
        bodyPaint.setStrokeJoin(Paint.Join.ROUND);
        bodyPaint.setStrokeCap(Paint.Cap.ROUND);
        bodyPaint.setAntiAlias(true);
        bodyPaint.setDither(true);
        bodyPaint.setAlpha(0xff);
        bodyPath = new Path();

        dashPaint = new Paint();
        dashPaint.setColor(Color.GRAY);
        dashPaint.setStrokeWidth(1);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeJoin(Paint.Join.ROUND);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
        dashPaint.setAntiAlias(true);
        dashPaint.setDither(true);
        dashPaint.setAlpha(0xff);
        // Dashes and gaps are both scale long, with a phase of 1.
        DashPathEffect pathEffect = new DashPathEffect(new float[] {scale, scale, scale, scale}, 1);
        dashPaint.setPathEffect(pathEffect);
        dimensionPath = new Path();

        arcPaint = new Paint();
        arcPaint.setColor(config.getPenColor(202003));
        arcPaint.setStrokeWidth(config.getPenWidth(202003));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setAntiAlias(true);
        arcPaint.setDither(true);
        arcPaint.setAlpha(0xff);
        arcPath = new Path();

        textPaint = new Paint();
        textPaint.setColor(Color.DKGRAY);
        textPaint.setStrokeWidth(1);
        textPaint.setTextSize(20);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setAlpha(0xff);
    }

    public void hideHandles() {
        // 使用监听器，传回track
        if(listener != null && tracePoints.size() > 2)
            listener.draw(tracePoints);
        // 清空track集合
        tracePoints.clear();
        // 删除显示的轮廓路径
        arcPath.reset();
    }

}
