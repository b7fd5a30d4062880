/*
 * Draws a freehand pen stroke whose width changes with pointer speed. penDown and setPosition pass
 * timestamped points through a small buffer. Once three points are buffered, the curve between the
 * first two is drawn as a cubic Bézier and evaluated by forward differencing into short straight
 * segments. Each segment carries its own width and is stored in shapeData. Consumed points are
 * recycled through a spare pool, and penUp flushes whatever remains. drawIncremental paints only
 * the segments not yet drawn, counted by drawnCount, while drawScaled redraws the whole stroke as
 * one path at a fixed width.
 */
package app.draw.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.ViewHost;
import app.canvas.image.stroke.BezierSegment;
import app.canvas.image.stroke.StrokeConfig;
import app.canvas.image.stroke.StrokePoint;

public class SmoothPenStroke extends GuideShape {

    /**
     * Points waiting to be drawn. Between calls it holds at most two, because a third triggers
     * drawCurve and the oldest point is moved to the pool.
     */
    private ArrayList<StrokePoint> pendingSegments;
    /**
     * Pool of recycled StrokePoint objects. Its last entry also serves as the speed reference for
     * the first point of a stroke.
     */
    private ArrayList<StrokePoint> spareSegments;
    /**
     * Width range in pixels, derived from the configured pen width: for 10 px the range is 4 to
     * 16.
     */
    private float minWidth;
    private float maxWidth;
    /**
     * Width at the end of the last drawn curve; drawCurve starts its width ramp from this value.
     */
    private float currentWidth;
    /**
     * Number of stored segments already painted by drawIncremental; hideHandles resets it so
     * everything is painted again from the start.
     */
    private int drawnCount = 0;

    public SmoothPenStroke() {
        super();
        this.shapeType = 100004;
        this.shapeData.setType(this.shapeType);
        this.state.setPenColor(config.getPenColor(this.shapeType));
        this.state.setAlphaValue(config.getPenWidth(this.shapeType));
        this.state.setPaintStyle(Paint.Style.STROKE);
        this.applyPaintStyle();
        float w = ViewHost.INSTANCE.dpToPx(config.getPenWidth(this.shapeType));
        this.maxWidth = w * 1.6F;
        this.minWidth = w * 0.4F;
        this.currentWidth = w;
        DisplayMetrics dm = ViewHost.INSTANCE.getResources2().getDisplayMetrics();
        // The average of the horizontal and vertical dpi is passed as the speed scale. The
        // StrokeConfig setters are called on the class, so every stroke shares these values.
        float density = (dm.xdpi + dm.ydpi) / 2.0F;
        StrokeConfig.setSpeedScale(density);
        // Evaluates to 0.9; the clamp keeps the tension between 0 and 1.
        float tension = Math.max(Math.min(0.9F, 1.0F), 0.0F);
        StrokeConfig.setTension(tension);
        this.pendingSegments = new ArrayList();
        this.spareSegments = new ArrayList();
    }

    @Override
    public ShapeItem duplicate() {
        SmoothPenStroke cloned = new SmoothPenStroke();
        cloned.setShapeData(this.shapeData.copy());
        cloned.setBounds(new RectF(this.bounds));
        // The clone keeps the paint its own constructor built and takes only the pen colour from
        // the copied state.
        cloned.state = this.createState();
        cloned.paint.setColor(cloned.state.getPenColor());
        return cloned;
    }

    public void drawScaled(Canvas canvas, float scale) {
        this.paint.setXfermode(null);
        // Segments are chained end to start, so moving to the first start and drawing a line to
        // each end reproduces the whole stroke.
        List<BezierSegment> segments = this.shapeData.getSegments();

        for (int i = 0; i < segments.size(); ++i) {
            BezierSegment seg = segments.get(i);
            if (i == 0) {
                this.path.reset();
                this.path.moveTo(seg.getStartX(), seg.getStartY());
            } else {
                this.path.lineTo(seg.getEndX(), seg.getEndY());
            }
        }

        // Uses the configured pen width times scale for the whole path, not the width stored with
        // each segment.
        this.paint.setStrokeWidth(config.getPenWidth(this.shapeType) *scale);
        canvas.drawPath(this.path, this.paint);
    }


    public void load(JSONObject jsonObject, String dirPath, String version) throws JSONException {
        this.shapeData.fromJson(jsonObject,dirPath,version);
        this.state.setPenColor(this.shapeData.getColor());
        this.state.setAlphaValue(this.shapeData.getStrokeWidth());
        this.state.setPaintStyle(this.shapeData.getStyle());
        this.applyPaintStyle();
    }

    @Override
    protected void applyPaintStyle() {
        // Builds a fresh Paint, so all earlier settings are dropped. DST_ATOP is set again here,
        // and drawScaled, or drawIncremental with showTutorialCursor, clears it.
        this.paint = new Paint();
        this.paint.setColor(this.state.getPenColor());
        this.paint.setStrokeWidth(this.state.getAlphaValue());
        this.paint.setStyle(this.state.getPaintStyle());
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setAlpha(255);
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
    }


    // Reuse a point from the spare pool, or create a new one
    private StrokePoint obtainSegment(float x, float y, long time) {
        if (spareSegments.size() == 0) {
            return new StrokePoint(x, y, time);
        } else {
            StrokePoint restored = spareSegments.remove(0);
            restored.reset(x, y, time);
            return restored;
        }
    }

    private void addSegment(StrokePoint newSegment) {
        pendingSegments.add(newSegment);
        int segmentCount = pendingSegments.size();
        // First point of a stroke. penDown has just taken a point from the pool, so the last spare
        // entry is the most recently recycled point, and half of its speedTo value seeds the
        // velocity.
        if (segmentCount == 1) {
            // 只有第一个点，记录初始速度
            int track = spareSegments.size();
            if (track > 0) {
                StrokePoint reference = spareSegments.get(track - 1);
                float speed = reference.speedTo(newSegment);
                newSegment.velocity = speed / 2.0F;
            } else {
                newSegment.velocity = 0.0F;
            }
            float width = widthFor(newSegment.velocity);
            currentWidth = width;
        } else if (segmentCount == 2) {
            // active segment = first; current pen position = second.

            StrokePoint activeSegment = pendingSegments.get(0);
            // 有2个点就可以算速度了
            float distance = activeSegment.speedTo(newSegment);
            // The new point gets the full speedTo value, and the first point's seeded velocity
            // gains half of it, so the first point ends with the mean of both estimates.
            newSegment.velocity = distance;
            activeSegment.velocity += distance / 2.0F;
            // 计算第一个点的曲线控制点
            activeSegment.updateControls(null, newSegment);

            float width = widthFor(activeSegment.velocity);
            currentWidth = width;
        } else if (segmentCount == 3) {
            // The middle point's controls depend on both neighbours, which is why drawing waits
            // for a third point. The curve drawn runs from the oldest point to the middle one, one
            // point behind the pen.
            StrokePoint oldestSegment = pendingSegments.get(0);
            StrokePoint middleSegment = pendingSegments.get(1);
            StrokePoint newestSegment = newSegment;
            // 3点时绘制前两点之间的曲线
            // Set both control handles for pivot
            middleSegment.updateControls(oldestSegment, newestSegment);
            float distance = middleSegment.speedTo(newestSegment);
            newestSegment.velocity = distance;
            drawCurve(oldestSegment, middleSegment);
            // Recycling the oldest point leaves the middle and newest points as the buffer for the
            // next point.
            StrokePoint temp=pendingSegments.remove(0);
            spareSegments.add(temp);
        }
    }
    private void drawCurve(StrokePoint segmentA, StrokePoint segmentB) {

        // The faster the speed changes, the larger k, and the closer the width moves to the target width
        float v0 = segmentA.velocity;
        float v1 = segmentB.velocity;
        float dv = v1 - v0;
        // Times are in milliseconds. Example: v0 = 1 and v1 = 2 over 10 ms give 0.1 × 0.1 = 0.01
        // and k = 0.01 / 1.7 + 0.22 ≈ 0.226, so the width moves about 23% of the way to the
        // target. A nonzero dv at equal times divides to infinity, and k clamps to 1.
        float speedDeltaNorm = Math.abs(dv / (segmentB.time - segmentA.time)) * 0.1F;
        float k = Math.min(speedDeltaNorm / 1.7F + 0.22F, 1.0F);

        float targetWidth = widthFor(segmentB.velocity);
        float prevWidth = currentWidth;
        // Width at the end of this curve: target and previous width weighted by k
        float endWidth = targetWidth * k + (1.0F - k) * prevWidth;
        float widthChange = endWidth - prevWidth;

        // 两端点之间的直线距离
        double chordLen = Math.sqrt(Math.pow(segmentB.x - segmentA.x, 2.0) + Math.pow(segmentB.y - segmentA.y, 2.0));

        // 步数：距离越长 → 插值步数越多，约 (chordLen/5)
        // 距离不足 5 时不插值，直接画
        int n = (int) (chordLen / 5.0);
        // Example: a chordLen of 23 gives n = 4 and dt = 0.2, which means four interpolated
        // segments plus the closing one to segmentB. A chordLen under 5 gives n = 0 and a single
        // segment.
        float dt = 1.0f / (n + 1);
        float tau = dt * dt;
        float sigma = tau * dt;          // dt³
        float threeDt = dt * 3.0f;          // 3·dt
        float rho = tau * 3.0f;             // 3·dt²
        float omicron = tau * 6.0f;             // 6·dt²
        float psi = 6.0f * sigma;             // 6·dt³
        float sx = segmentA.x;
        float sy = segmentA.y;

        // delta2 is the t² coefficient, divided by 3, of the cubic through segmentA, its next
        // control, segmentB's previous control and segmentB; delta3 is that cubic's full t³
        // coefficient.
        float delta2X = sx - segmentA.nextCtrlX * 2.0f + segmentB.prevCtrlX;

        float delta2Y = segmentA.y - 2.0f * segmentA.nextCtrlY + segmentB.prevCtrlY;

        float delta3X = (segmentA.nextCtrlX - segmentB.prevCtrlX) * 3.0f - sx + segmentB.x;

        float delta3Y = (segmentA.nextCtrlY - segmentB.prevCtrlY) * 3.0f - segmentA.y + segmentB.y;

        // Forward differences for step dt. The first difference starts at 3·dt·(nextCtrl − A) +
        // 3·dt²·delta2 + dt³·delta3, the second at 6·dt²·delta2 + 6·dt³·delta3, and the third
        // stays at 6·dt³·delta3. Each step then needs only additions.
        float fwdQ3 = delta3X * psi;
        float fwdSecond = delta2X * omicron + fwdQ3;
        float fwdQ3Y = delta3Y * psi;

        float cubicVy = (segmentA.nextCtrlY - segmentA.y) * threeDt + rho * delta2Y + sigma * delta3Y;
        float cubicVx = (segmentA.nextCtrlX - sx) * threeDt + delta2X * rho + delta3X * sigma;
        float fwdSecondY = delta2Y * omicron + fwdQ3Y;

        for (int t = 0; t < n; ++t) {

            float newSx = sx + cubicVx;

            float newSy = sy + cubicVy;
            // Width ramps linearly inside the curve: with n = 4, the steps reach 1/4, 2/4, 3/4 and
            // 4/4 of widthChange above prevWidth.
            currentWidth = prevWidth + (t + 1) * widthChange / n;
            // 画一根线（两个端点坐标 + 当前线宽）
            this.shapeData.addSegment(sx, sy, newSx, newSy, currentWidth);
            cubicVx += fwdSecond;
            cubicVy += fwdSecondY;
            fwdSecond += fwdQ3;
            fwdSecondY += fwdQ3Y;
            sx = newSx;
            sy = newSy;
        }
        // The closing segment to segmentB uses endWidth, which also becomes the start width of the
        // next curve.
        currentWidth = endWidth;

        this.shapeData.addSegment(sx, sy, segmentB.x, segmentB.y, currentWidth);

    }

    private float widthFor(float speed) {
        // Example with maxWidth 16 and minWidth 4: a speed of 2.1 gives normalised 0.5 and a width
        // of 10, and any speed of 4.2 or more gives 4.
        float normalised = Math.min(speed / 4.2F, 1.0F);
        // 速度越快 → normalised 越大 → 宽度越细
        // 线宽 = maxWidth - (maxWidth - minWidth) * normalised
        // normalised=0 时线宽=maxWidth（最粗），normalised=1 时=minWidth（最细）
        float width = maxWidth - (maxWidth - minWidth) * normalised;
        return width;
    }

    @Override
    public void draw3(Canvas cc) {
        this.drawIncremental(false, cc, 1.0f);
    }

    /**
     * Can be called repeatedly during a stroke. Each call paints only the segments added since the
     * previous call, so earlier segments are expected to remain on the canvas from those calls.
     */
    public void drawIncremental(boolean showTutorialCursor, Canvas cc, float scale) {
        // Clear the blend mode, and leave the outline path as it is
        if (showTutorialCursor) {
            this.paint.setXfermode(null);
        }
        List<BezierSegment> segments = this.shapeData.getSegments();

        for (int index = this.drawnCount; index < segments.size(); ++index) {
            BezierSegment seg = segments.get(index);
            float sw = seg.getWidth() * scale;
            this.paint.setStrokeWidth(sw);
            // Alpha is 127 plus a part that grows with width, reaching about 254 at maxWidth. For
            // example, width 8 with maxWidth 16 gives 63 + 127 = 190.
            int alpha = (int) (seg.getWidth() * 255.0F / this.maxWidth * 0.5F) + 127;
            this.paint.setAlpha(alpha);
            cc.drawLine(seg.getStartX(), seg.getStartY(), seg.getEndX(), seg.getEndY(), this.paint);
            if (!showTutorialCursor) {
                // drawnCount is 0 only for the first stored segment, so the outline path restarts
                // there and each later segment end extends it.
                if (this.drawnCount == 0) {
                    this.path.reset();
                    this.path.moveTo(seg.getStartX(), seg.getStartY());
                } else {
                    this.path.lineTo(seg.getEndX(), seg.getEndY());
                }
            }

            this.drawnCount++;
        }

        // Bounds follow the outline path, which is not extended while showTutorialCursor is true.
        this.path.computeBounds(this.bounds, true);
    }

    @Override
    public void applyMatrixChange(Matrix rect) {
    }

    @Override
    public void setPosition(float x, float y) {
        // 0. 检查是否需要新增点
        ArrayList<StrokePoint> strokePoints = this.pendingSegments;
        // Needs at least one buffered point, which penDown supplies. An empty buffer throws here.
        StrokePoint strokePoint = strokePoints.get(strokePoints.size() - 1);
        if (!strokePoint.isAt(x, y)) {

            // 1. 时间戳
            long time = System.nanoTime() / 1000000L;
            // 2. 创建新点（从对象池复用）
            StrokePoint newSegment = obtainSegment(x, y, time);
            // 3. 将新点送入缓冲区处理
            addSegment(newSegment);
        }
    }

    @Override
    public void penDown(float x, float y) {
        this.selected = true;

        // The first-point branch of addSegment runs only if the previous penUp emptied
        // pendingSegments.
        long time = System.nanoTime() / 1000000L;
        StrokePoint newSegment = obtainSegment(x, y, time);
        this.addSegment(newSegment);
    }

    @Override
    public void penUp(float x, float y) {
        // Ends the stroke. All buffered points go back to the pool, and setPosition needs a new
        // penDown before it can be used again.
        if (this.pendingSegments.size() == 2) {
            // With two points, the last one has no successor, so its controls come from the first
            // point alone, and the pending curve is then drawn.
            StrokePoint first = this.pendingSegments.get(0);
            StrokePoint last = this.pendingSegments.get(1);
            last.updateControls(first, null);
            drawCurve(first, last);
        } else if (this.pendingSegments.size() == 1) {
            StrokePoint only = this.pendingSegments.get(0);
            // A stroke with no movement is stored as one zero-length segment at the current width.
            this.shapeData.addSegment(only.x, only.y, only.x, only.y, currentWidth);
        }
        // The points return to the pool, whose last entry then seeds the starting velocity of the
        // next stroke.
        this.spareSegments.addAll(this.pendingSegments);
        this.pendingSegments.clear();
        selected = false;
    }

    @Override
    public boolean isEditable() {
        // Needs a valid state and at least two stored segments. Otherwise toJson returns null.
        return state.isValid() && shapeData.getSegmentCount() >= 2;
    }

    public void hideHandles(Canvas canvas) {
        // Resetting drawnCount makes draw3 repaint every segment and rebuild the outline path from
        // the first one.
        this.drawnCount = 0;
        this.draw3(canvas);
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
    public void moveHandle(int mode, float x, float y) {

    }
}
