/*
 * Draws a parabola guide that opens left or right inside a square box: centered arrowed axes, an
 * optional step-spaced grid, the curve, a dashed line mirroring the control point across the
 * vertex and a dashed two-segment tangent line. Four stored points drive it: box corners 0 and 1,
 * control point 2 and moving point 3, with the vertex at the box center. penDown records the
 * anchor, setPosition rebuilds all four points while dragging, and moveHandle nudges point 2 or 3.
 * Every change ends in rebuild, which regenerates the paths into subShapes; applyPaintStyle must
 * come before it because it recreates the paths.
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

public class ParabolicGuideH extends GuideShape {
    /**
     * Pen-down anchor that setPosition measures the square from.
     */
    private float startX, startY;
    private int guideAlpha = 100;
    private int fillAlpha = 150;

    /**
     * Recreated empty by applyPaintStyle and refilled only by rebuild.
     */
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
     * Pixel size of 26 dp: grid spacing, the unit of the parabola coefficient, and the smallest
     * half-size that still shows a full axis.
     */
    private float step;  // 步长

    public ParabolicGuideH() {

        this.shapeType = 200016;
        shapeData.setType(shapeType);
        step = DisplayUtils.dpToPx(26);  // 26dp作为坐标步长
        subShapes = new ArrayList<>();

        // The configured fill only decides whether rebuild adds the grid; color and width feed the
        // curve, dash and tangent paints.
        Paint.Style style = config.getShapeFill(shapeType) ? Paint.Style.FILL : Paint.Style.STROKE;
        int color = config.getPenColor(shapeType);
        float width = config.getPenWidth(shapeType);
        state.setColor(color);
        state.setStrokeWidth(width);
        state.setStyle(style);

        state.setResizable(false); // cannot resize
        state.setRecolorable(false);  //cannot recolor

        // No rebuild yet: it reads four points that only setPosition or loadState supply.
        applyPaintStyle();
    }

    // 坐标轴：中心十字线及箭头
    private void hideHandles() {
        // Builds the axis cross through the box center, with arrowheads at the right and top ends;
        // corners are normalized with min and max. When half the width is under one step, the
        // horizontal axis shrinks to a stub of len pixels and loses its arrow; the vertical axis
        // does the same with half the height. Example: step 26 and a box 40 wide give spaceV 20,
        // so only the stub is drawn.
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
     * Grid for FILL style: lines every step outward from the center, stopping short of the edges;
     * expects point 0 above and left of point 1, as setPosition stores them. Example: top 0,
     * height 130, step 26 gives rows at 65, 39, 13, 91 and 117, the center row being added by both
     * loops.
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
     * Samples x = t²/(2a) in step units, one pixel row at a time; with a = 2(ct.x - vertex.x)/step
     * the control point is the focus and the dashed line the directrix. Example, step 26, control
     * point 52 px right of center: a = 4; the row 52 px above center gives t = 2 and x = 0.5
     * steps, so the point lies 13 px right, 65 px from both focus and directrix.
     */
    private void buildParabola() {
        PointF tl = shapeData.getPoint(0);  // 左上顶点
        PointF br = shapeData.getPoint(1);  // 右下顶点
        PointF ct = shapeData.getPoint(2);  // 控制点
        PointF pt = shapeData.getPoint(3);  // 动点

        boolean firstPoint = true;
        PointF vertex = new PointF((tl.x + br.x) / 2f, (tl.y + br.y) / 2f);  // 抛物线顶点
        dashPath.reset();
        dashPath.moveTo(vertex.x - (ct.x-vertex.x), tl.y);
        dashPath.lineTo(vertex.x - (ct.x-vertex.x), br.y);

        tangentPath.reset();
        // Runs from the control point to the moving point, then across to the directrix at the
        // same height; when the moving point is on the curve, both segments are equal.
        tangentPath.moveTo(ct.x, ct.y);
        tangentPath.lineTo(pt.x, pt.y);
        tangentPath.lineTo(vertex.x - (ct.x-vertex.x), pt.y);

        handlePath.reset();
        handlePath.addCircle(ct.x, ct.y, 3, Path.Direction.CW);

        // 绘制抛物线
        float a = 2f * (ct.x - vertex.x) / step;
        for (float y = tl.y; y<=br.y; y+=1) {
            float t = (vertex.y - y) / step;  // vertex.y-y 的单位步长距离
            float x = (float) (Math.pow(t, 2) / 2 / a);
            // A control point on the vertical center line makes a zero, so every sample is
            // infinite or NaN and no curve is drawn.
            if (Float.isInfinite(x) || Float.isNaN(x)) {
                continue;
            }
            float x2 = x * step + vertex.x;
            float y2 = vertex.y - t * step;
            // 判定有没有超出图形边界
            if (x2 < tl.x || x2 > br.x) {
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
     * Refills subShapes in draw order from the four stored points; hideHandles must run before
     * computeBounds, which reads guidePath.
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
     * applyPaintStyle must follow the state swap so the paints use the new state, and it recreates
     * the paths that rebuild then fills; refreshHandles runs on the finished geometry.
     */
    @Override
    public ShapeItem duplicate() {
        ParabolicGuideH copy = new ParabolicGuideH();
        copy.setShapeData(shapeData.copy());  // 复制数据
        copy.setBounds(new RectF(bounds));  // 复制边界
        copy.state = createState();  // 复制状态
        copy.applyPaintStyle();  // 复制画波样式
        copy.rebuild();  // 重构路径等
        copy.refreshHandles();  // 重构手柄

        return copy;
    }

    /**
     * x and y are deltas and index is ignored. y == 0 slides the control point horizontally and x
     * == 0 moves the moving point vertically; with both nonzero, neither ct.x nor pt.y changes.
     * ptX is solved from the curve: a has the opposite sign of buildParabola's, and -step cancels
     * it. Example, step 26, control point 52 px right and moving point 52 px below center: a = -4,
     * t = -0.5, ptX = center + 13.
     */
    @Override
    public void moveHandle(int index, float x, float y) {
        PointF tl = shapeData.getPoint(0);  // 左上顶点
        PointF br = shapeData.getPoint(1);  // 右下顶点
        PointF vertex = new PointF((tl.x + br.x) / 2f, (tl.y + br.y) / 2f);  // 原抛物线计算
        PointF ct = shapeData.getPoint(2);  // 控制点
        PointF pt = shapeData.getPoint(3);  // 动点

        float ctX = ct.x;
        float ptY = pt.y;

        if (y == 0) {
            ctX = ctX + x;  // 手柄x坐标
        } else if (x == 0) {
            ptY = y + ptY;  // 动点y坐标
        }

        float a = 2 * (vertex.x - ctX) / step;
        float t = (float) (Math.pow((ptY - vertex.y) / step, 2) / 2 / a);
        float ptX = vertex.x + t * -step;

        // 未超出图形边界时才更新控制点和动点
        if (!(ctX >= br.x && x > 0) && !(ctX <= tl.x && x < 0)
                && !(ptY <= tl.y && y < 0) && !(ptY >= br.y && y > 0)) {
            ct.x = ctX;
            pt.x = ptX;
            pt.y = ptY;
        }
        rebuild();
    }

    /**
     * State is set from the loaded data before applyPaintStyle so the paints match; the data must
     * hold all four points for rebuild.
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
     * Returns null until the state is valid and at least two points exist; the live state is
     * written back into shapeData before serializing.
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
     * The pen-up point is ignored; only the selection is cleared.
     */
    @Override
    public void penUp(float x, float y) {
        selected = false;
    }

    /**
     * The matrix is not applied to the stored points; the paths are only regenerated.
     */
    @Override
    public void applyMatrixChange(Matrix matrix) {
        rebuild();
    }

    /**
     * The side is |x - startX|; y only picks whether the box lies above or below the anchor.
     * Example: anchor (100, 100), x = 40, y = 150 gives left 40, top 100, right 100, bottom 160.
     * The point penDown added is cleared; the control point starts two steps right of center and
     * the moving point at the vertex.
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
        shapeData.addPoint(new PointF(centerX + step * 2, centerY));  // 控制点
        shapeData.addPoint(new PointF(centerX, centerY));  // 动点

        rebuild();
    }

    /**
     * The point added here is discarded by the next setPosition.
     */
    @Override
    public void penDown(float x, float y) {

        selected = true;
        shapeData.addPoint(new PointF(x, y));
        startX = x;
        startY = y;
    }

    @Override
    public boolean isEditable() {
        return (state.isValid()) && (shapeData.getPointCount() >= 2);
    }

    /**
     * Replaces whatever super set with the exact bounds of the axis path, so the curve, grid and
     * dashes do not widen them.
     */
    @Override
    public void computeBounds() {

        super.computeBounds();
        guidePath.computeBounds(bounds, true);
    }

    /**
     * Rebuilds every paint from the state and replaces all paths with empty ones, so a rebuild
     * must follow. Widths are the state width converted from dp; setAlpha after setColor overrides
     * the color's alpha.
     */
    @Override
    protected void applyPaintStyle() {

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
        // Dash and gap are both 5 dp plus the width in dp; tangentPaint shares this effect.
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

        // The axis and grid use fixed grays, not the state color; the grid is stroked even in FILL
        // style.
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
