/*
 * Draws a parabola guide that opens up or down inside a square box, matching ParabolicGuideH with
 * the axes swapped: centered arrowed axes, an optional grid, the curve, a dashed horizontal line
 * mirroring the control point across the vertex, and a dashed tangent line. Points 0 and 1 are the
 * box corners, 2 is the control point and 3 the moving point, and the vertex is the box center.
 * Pen and handle input rewrite these points, and every change ends in rebuild, which regenerates
 * the paths into subShapes and takes the bounds from the axis path alone.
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

public class ParabolicGuideV extends GuideShape {
    /**
     * Anchor saved by penDown for setPosition.
     */
    private float startX, startY;
    private int guideAlpha = 100;
    private int fillAlpha = 150;

    private Path guidePath;
    private Path fillPath;
    private Path handlePath;
    private Path dashPath;
    private Path tangentPath;

    private Paint guidePaint;
    private Paint fillPaint;
    private Paint handlePaint;
    private Paint dashPaint;
    private Paint tangentPaint;

    /**
     * Pixel size of 26 dp; it spaces the grid, scales the parabola and sets the half-size below
     * which an axis collapses to a stub.
     */
    private float step;  // 步长

    public ParabolicGuideV() {

        this.shapeType = 200029;
        shapeData.setType(shapeType);
        step = DisplayUtils.dpToPx(26);  // 26dp作为坐标步长
        subShapes = new ArrayList<>();

        // Whether FILL is configured controls only the grid; color and width drive the curve and
        // dashed paints.
        Paint.Style style = config.getShapeFill(shapeType) ? Paint.Style.FILL : Paint.Style.STROKE;
        int color = config.getPenColor(shapeType);
        float width = config.getPenWidth(shapeType);
        state.setColor(color);
        state.setStrokeWidth(width);
        state.setStyle(style);

        state.setResizable(false);  // 不可重设尺寸
        state.setRecolorable(false);  //不可重设颜色

        // rebuild waits for setPosition or loadState, which provide the four points it reads.
        applyPaintStyle();
    }

    // 坐标轴：中心十字线及箭头
    private void hideHandles() {
        // Axis cross through the box center: each axis spans the box with an arrow at its right or
        // top end once its half-size reaches one step, otherwise it collapses to a len-pixel stub
        // from the center. Example: a 60 px box with step 26 has half-sizes of 30, so both full
        // axes and both arrows appear.
        guidePath.reset();
        PointF tl = shapeData.getPoint(0);  // 左上顶点
        PointF br = shapeData.getPoint(1);  // 右下顶点

        float left = tl.x <= br.x ? tl.x : br.x;
        float centerY = tl.y <= br.y ? tl.y : br.y;
        centerY += Math.abs(br.y - tl.y) / 2;
        float centerX = tl.x > br.x ? br.x : tl.x;
        centerX += Math.abs(tl.x - br.x) / 2;
        float right = tl.x > br.x ? tl.x : br.x;
        float top = tl.y <= br.y ? tl.y : br.y;
        float bottom = tl.y > br.y ? tl.y : br.y;
        int len = (int) ViewHost.INSTANCE.dpToPx(2);
        float spaceH = (bottom - top) / 2;
        float spaceV = (right - left) / 2;

        // 横向锚点线
        if (spaceV < step) {
            guidePath.moveTo((left + right) / 2, centerY);
            guidePath.lineTo((left + right) / 2 + len, centerY);
        } else {
            guidePath.moveTo(left, centerY);
            guidePath.lineTo(right, centerY);
        }

        // 纵向锚点线
        if (spaceH < step) {
            guidePath.moveTo(centerX, centerY - len);
            guidePath.lineTo(centerX, centerY);
        } else {
            guidePath.moveTo(centerX, top);
            guidePath.lineTo(centerX, bottom);
        }

        if (!(spaceV < step)) {
            guidePath.moveTo(right, centerY);
            guidePath.lineTo(right - 2 * len, centerY - len);
            guidePath.moveTo(right, centerY);
            guidePath.lineTo(right - 2 * len, centerY + len);
        }

        if (!(spaceH < step)) {
            guidePath.moveTo(centerX, top);
            guidePath.lineTo(centerX - len, top + 2 * len);
            guidePath.moveTo(centerX, top);
            guidePath.lineTo(centerX + len, top + 2 * len);
        }
    }

    /**
     * Grid lines at whole steps outward from the center, strictly inside the box edges; both loops
     * on an axis start at the center, so that line appears twice. No lines appear on an axis where
     * point 0's coordinate exceeds point 1's.
     */
    private void updateBounds() {
        fillPath.reset();
        PointF tl = shapeData.getPoint(0);  // 左上顶点
        PointF br = shapeData.getPoint(1);  // 右下顶点

        float centerX = (tl.x + br.x) / 2;
        float centerY = (tl.y + br.y) / 2;

        for (float i = centerY; i > tl.y; i = i - step) {
            fillPath.moveTo(tl.x, i);
            fillPath.lineTo(br.x, i);
        }
        for (float i = centerY; i < br.y; i = i + step) {
            fillPath.moveTo(tl.x, i);
            fillPath.lineTo(br.x, i);
        }

        for (float i = centerX; i > tl.x; i = i - step) {
            fillPath.moveTo(i, tl.y);
            fillPath.lineTo(i, br.y);
        }
        for (float i = centerX; i < br.x; i = i + step) {
            fillPath.moveTo(i, tl.y);
            fillPath.lineTo(i, br.y);
        }

    }

    /**
     * Samples y = t²/(2a) in step units, one pixel column at a time, with y measured upward
     * because y2 subtracts it. a = 2(vertex.y - ct.y)/step puts the focus on the control point and
     * makes the dashed line, its mirror, the directrix. Example, step 26, control point 52 px
     * above center: a = 4; the column 52 px right gives t = 2 and y = 0.5 steps, so y2 is 13 px
     * above center, 65 px from focus and directrix alike.
     */
    private void buildParabola() {
        PointF tl = shapeData.getPoint(0);  // 左上顶点
        PointF br = shapeData.getPoint(1);  // 右下顶点
        PointF ct = shapeData.getPoint(2);  // 控制点
        PointF pt = shapeData.getPoint(3);  // 动点

        boolean firstPoint = true;
        PointF vertex = new PointF((tl.x + br.x) / 2f, (tl.y + br.y) / 2f);  // 抛物线顶点
        dashPath.reset();
        dashPath.moveTo(tl.x, vertex.y + (vertex.y-ct.y));
        dashPath.lineTo(br.x, vertex.y + (vertex.y-ct.y));

        // Runs from the control point to the moving point, then straight up or down to the
        // directrix in the moving point's column; the segments are equal whenever the moving point
        // lies on the curve.
        tangentPath.reset();
        tangentPath.moveTo(ct.x, ct.y);
        tangentPath.lineTo(pt.x, pt.y);
        tangentPath.lineTo(pt.x, vertex.y + (vertex.y-ct.y));

        handlePath.reset();
        // The 3 px handle circle shares the curve's paint; the curve's first moveTo starts a new
        // contour.
        handlePath.addCircle(ct.x, ct.y, 3, Path.Direction.CW);

        // 绘制抛物线
        float a = 2f * (vertex.y - ct.y) / step;
        for (float x = tl.x; x<=br.x; x+=1) {
            float t = (x - vertex.x) / step;  // x-vertex.x 的单位步长距离
            float y = (float) (Math.pow(t, 2) / 2 / a);
            // a is zero when the control point is level with the center, and then no column yields
            // a finite point.
            if (Float.isInfinite(y) || Float.isNaN(y)) {
                continue;
            }
            float y2 = vertex.y - y * step;
            float x2 = t * step + vertex.x;
            // 判定有没有超出图形边界
            if (y2 < tl.y || y2 > br.y) {
                continue;
            }
            if (firstPoint) {
                handlePath.moveTo(x2, y2);
                firstPoint = false;
            } else {
                handlePath.lineTo(x2, y2);
            }
        }
    }

    /**
     * Order matters: hideHandles fills guidePath before computeBounds reads it, and the grid is
     * added only in FILL style. Requires all four points.
     */
    private void rebuild() {
        subShapes.clear();

        // 坐标轴（同时用于计算边界）
        hideHandles();
        subShapes.add(new PaintedPath(guidePath, guidePaint));

        // 遮罩网格
        if (state.getStyle() == Paint.Style.FILL) {
            updateBounds();
            subShapes.add(new PaintedPath(fillPath, fillPaint));
        }

        // 抛物线
        buildParabola();
        subShapes.add(new PaintedPath(handlePath, handlePaint));
        // 虚线
        subShapes.add(new PaintedPath(dashPath, dashPaint));
        // 切线
        subShapes.add(new PaintedPath(tangentPath, tangentPaint));

        computeBounds();
    }

    /**
     * The copy's paints come from its replaced state only because applyPaintStyle runs after the
     * swap; rebuild then fills the fresh paths, and the handles are refreshed last.
     */
    @Override
    public ShapeItem duplicate() {
        ParabolicGuideV copy = new ParabolicGuideV();
        copy.setShapeData(shapeData.copy());  // 复制数据
        copy.setBounds(new RectF(bounds));  // 复制边界
        copy.state = createState();  // 复制状态
        copy.applyPaintStyle();  // 复制画波样式
        copy.rebuild();  // 重构路径等
        copy.refreshHandles();  // 重构手柄

        return copy;
    }

    /**
     * index is unused and x and y are deltas. x == 0 moves the control point vertically, otherwise
     * y == 0 moves the moving point horizontally; with both nonzero, neither ct.y nor pt.x
     * changes. ptY is recomputed so point 3 stays on the curve. Example, step 26, control point 52
     * px above center, moving point 52 px right: a = 4, t = 0.5, ptY = center - 13.
     */
    @Override
    public void moveHandle(int index, float x, float y) {
        PointF tl = shapeData.getPoint(0);  // 左上顶点
        PointF br = shapeData.getPoint(1);  // 右下顶点
        PointF vertex = new PointF((tl.x + br.x) / 2f, (tl.y + br.y) / 2f);  // 原抛物线计算
        PointF ct = shapeData.getPoint(2);  // 控制点
        PointF pt = shapeData.getPoint(3);  // 动点

        float ctY = ct.y;
        float ptX = pt.x;

        if (x == 0) {
            ctY = ctY + y;  // 手柄y坐标
        } else if (y == 0) {
            ptX = x + ptX;  // 动点x坐标
        }
        float a = 2 * (vertex.y - ctY) / step;
        float t = (float) (Math.pow((ptX - vertex.x) / step, 2) / 2 / a);
        float ptY = vertex.y - t * step;

        // 未超出图形边界时才更新控制点和动点
        if (!(ptX >= br.x && x > 0) && !(ptX <= tl.x && x < 0)
                && !(ctY <= tl.y && y < 0) && !(ctY >= br.y && y > 0)) {
            ct.y = ctY;
            pt.x = ptX;
            pt.y = ptY;
        }
        rebuild();
    }

    /**
     * Copies color, width and style from the loaded data into state before the paints are built;
     * rebuild then needs all four saved points.
     */
    public void loadState(JSONObject json, String dirPath, String version) throws JSONException {
        shapeData.fromJson(json, dirPath, version);
        state.setColor(shapeData.getColor());
        state.setStrokeWidth(shapeData.getStrokeWidth());
        state.setStyle(shapeData.getStyle());
        applyPaintStyle();
        rebuild();
    }

    /**
     * Serializes only editable shapes (valid state and two or more points) and returns null
     * otherwise; the live state is copied into shapeData first.
     */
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

    /**
     * The pen-up point is ignored; pen up only clears the selection.
     */
    @Override
    public void penUp(float x, float y) {
        selected = false;
    }

    @Override
    public void applyMatrixChange(Matrix matrix) {
        // Ignores the matrix and regenerates the paths from the unchanged points.
        rebuild();
    }

    /**
     * The box is always a square with side |x - startX|, and y only picks above or below. Example:
     * start (100, 100), x = 160, y = 50 gives left 100, top 40, right 160, bottom 100.
     */
    @Override
    public void setPosition(float x, float y) {
        float left = startX;
        float top = startY;
        float right = x;
        float bottom = startY + x - startX;

        if (x - startX < 0) {
            bottom = startY + startX - x;
            left = x;
            right = startX;
        }

        if (y - startY < 0) {
            bottom = startY;
            top = startY - (right - left);
        }

        shapeData.clearPoints();  // 重置数据
        shapeData.addPoint(new PointF(left, top));
        shapeData.addPoint(new PointF(right, bottom));
        float centerX = (left + right) / 2;
        float centerY = (top + bottom) / 2;
        // Placing the control point two steps above center opens the curve upward; the moving
        // point begins at the vertex.
        shapeData.addPoint(new PointF(centerX, centerY - step * 2));  // 控制点
        shapeData.addPoint(new PointF(centerX, centerY));  // 动点

        rebuild();
    }

    @Override
    public void penDown(float x, float y) {

        // Adds a point that setPosition will clear, and saves the anchor.
        selected = true;
        shapeData.addPoint(new PointF(x, y));
        startX = x;
        startY = y;
    }

    @Override
    public boolean isEditable() {
        return (state.isValid()) && (shapeData.getPointCount() >= 2);
    }

    @Override
    public void computeBounds() {

        // The bounds end up as the exact box of the axis path, replacing super's result; the curve
        // and dashes are not included.
        super.computeBounds();
        guidePath.computeBounds(bounds, true);
    }

    @Override
    protected void applyPaintStyle() {

        // Every paint is rebuilt from the state and every path reset to empty, so rebuild must be
        // called afterwards. handlePaint is opaque; dash and tangent share one dash effect whose
        // dash and gap are each 5 dp plus the width, and setAlpha overrides the state color's
        // alpha.
        float sw = state.getStrokeWidth();

        handlePaint = new Paint();
        handlePaint.setColor(state.getColor());
        handlePaint.setStrokeWidth(ViewHost.INSTANCE.dpToPx(sw));
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeJoin(Paint.Join.ROUND);
        handlePaint.setStrokeCap(Paint.Cap.ROUND);
        handlePaint.setAntiAlias(true);
        handlePaint.setDither(true);
        handlePaint.setAlpha(255);
        handlePath = new Path();

        dashPaint = new Paint();
        dashPaint.setColor(state.getColor());
        dashPaint.setStrokeWidth(ViewHost.INSTANCE.dpToPx(sw));
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeJoin(Paint.Join.ROUND);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
        dashPaint.setAntiAlias(true);
        dashPaint.setDither(true);
        dashPaint.setAlpha(155);
        float dd = ViewHost.INSTANCE.dpToPx(5+sw);
        DashPathEffect dPath = new DashPathEffect(new float[]{dd, dd, dd, dd}, 1);
        dashPaint.setPathEffect(dPath);
        dashPath = new Path();

        tangentPaint = new Paint();
        tangentPaint.setColor(state.getColor());
        tangentPaint.setStrokeWidth(ViewHost.INSTANCE.dpToPx(sw));
        tangentPaint.setStyle(Paint.Style.STROKE);
        tangentPaint.setStrokeJoin(Paint.Join.ROUND);
        tangentPaint.setStrokeCap(Paint.Cap.ROUND);
        tangentPaint.setAntiAlias(true);
        tangentPaint.setDither(true);
        tangentPaint.setAlpha(155);
        tangentPaint.setPathEffect(dPath);
        tangentPath = new Path();

        // Axis and grid colors are fixed grays at guideAlpha and fillAlpha; the grid stays stroked
        // in FILL style.
        guidePaint = new Paint();
        guidePaint.setColor(Color.argb(guideAlpha,30,30,30));
        guidePaint.setStrokeWidth(2.0f);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeJoin(Paint.Join.ROUND);
        guidePaint.setStrokeCap(Paint.Cap.ROUND);
        guidePaint.setAntiAlias(true);
        guidePaint.setDither(true);
        guidePath = new Path();

        fillPaint = new Paint();
        fillPaint.setColor(Color.argb(fillAlpha,50,50,50));
        fillPaint.setStrokeWidth(1.0f);
        fillPaint.setStyle(Paint.Style.STROKE);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPath = new Path();

    }
}
