/*
 * Draws a measuring guide inside a square box dragged out by the pen. The guide is an ellipse
 * centred in the box, dashed lines to two handle points, axis ticks with arrow heads and, for FILL
 * style, a background grid. shapeData holds four points: the box's top-left and bottom-right
 * corners, an arc handle on the centre column and an ellipse handle on the curve. setPosition
 * derives all four from the drag, and moveHandle shifts one handle and puts the other back on the
 * curve. rebuild then regenerates every path and refills subShapes with path and paint pairs.
 * applyPaintStyle creates the Path objects that rebuild fills, so it must run first.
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

public class MeasureArc extends GuideShape {
    private Paint arcPaint;
    private Paint dashPaint;
    private Path arcPath;
    private Path dashPath;
    private Paint tickPaint;
    private Path tickPath;
    /**
     * Alpha of the tick colour, out of 255.
     */
    private int tickAlpha = 100;
    private Paint guidePaint;
    private Path gridPath;
    /**
     * Alpha of the grid colour, out of 255.
     */
    private int guideAlpha = 150;
    /**
     * downX, downY is the drag start. minGap is 26 dp in pixels and serves as both the grid
     * spacing and the half-length below which an axis is drawn as a short mark.
     */
    private float downX, downY, minGap;

    public MeasureArc() {
        super();
        this.shapeType = 200031;
        this.shapeData.setType(this.shapeType);
        this.minGap = DisplayUtils.dpToPx(26.0F);
        subShapes = new ArrayList<>();

        Paint.Style defaultStyle = config.getShapeFill(shapeType)? Paint.Style.FILL : Paint.Style.STROKE;
        state.setColor(config.getPenColor(shapeType));
        state.setWidth(config.getPenWidth(shapeType));
        state.setStyle(defaultStyle);
        // Rotation and scaling are switched off in state for this shape.
        state.setRotatable(false);
        state.setScalable(false);
        applyPaintStyle();
    }
    
    /**
     * Draws a horizontal axis through the box centre and a vertical axis through the centre
     * column. An axis whose half-length is under minGap becomes a stub tickSize long. For example,
     * a box 100 px wide with minGap at 52 px gives distRows = 50, so the horizontal axis is a stub
     * and gets no arrow head.
     */
    private void buildTicks() {
        tickPath.reset();
        PointF tl = shapeData.getPoint(0); //top left
        PointF rb = shapeData.getPoint(1); //right bottom

        float rowleft = Math.min(tl.x, rb.x);
        float rowmid = Math.min(tl.y, rb.y) + Math.abs(rb.y - tl.y)/2;
        float rowright = Math.max(tl.x, rb.x);
        float colmid = Math.min(tl.x, rb.x) + Math.abs(tl.x - rb.x)/2;
        float coltop = Math.min(tl.y, rb.y);
        float colbot = Math.max(tl.y, rb.y);

        // 2 dp, truncated to whole pixels.
        int tickSize = (int) ViewHost.INSTANCE.dpToPx(2);

        float distRows = (rowright - rowleft)/2;
        if(distRows < minGap) {
            tickPath.moveTo((rowleft+rowright)/2, rowmid);
            tickPath.lineTo((rowleft+rowright)/2+tickSize, rowmid);
        } else {
            tickPath.moveTo(rowleft, rowmid);
            tickPath.lineTo(rowright, rowmid);
        }

        float distCols = (colbot - coltop)/2;
        if(distCols < minGap) {
            tickPath.moveTo(colmid, rowmid-tickSize);
            tickPath.lineTo(colmid, rowmid);
        } else {
            tickPath.moveTo(colmid, coltop);
            tickPath.lineTo(colmid, colbot);
        }

        //arrow heads only on axes that are long enough
        if(!(distRows < minGap)) {
            // Right-end arrow head: two strokes running back 2 * tickSize along the axis and
            // tickSize to either side.
            tickPath.moveTo(rowright, rowmid);
            tickPath.lineTo(rowright-tickSize*2, rowmid-tickSize);
            tickPath.moveTo(rowright, rowmid);
            tickPath.lineTo(rowright-tickSize*2, rowmid+tickSize);
        }
        if(!(distCols < minGap)) {
            // Top-end arrow head, built the same way pointing up.
            tickPath.moveTo(colmid, coltop);
            tickPath.lineTo(colmid-tickSize, coltop+tickSize*2);
            tickPath.moveTo(colmid, coltop);
            tickPath.lineTo(colmid+tickSize, coltop+tickSize*2);
        }
    }

    /**
     * Lays lines outward from the centre (M, N) in steps of minGap, so a row and a column always
     * cross at the centre. The loops assume point 0 is above and left of point 1, which
     * setPosition guarantees. For a box with zero height or width, the matching loops add nothing.
     */
    private void buildGrid() {
        gridPath.reset();
        PointF tl = shapeData.getPoint(0); //top left
        PointF rb = shapeData.getPoint(1); //right bottom
        float M, N;
        M = (tl.x+rb.x)/2;
        N = (tl.y+rb.y)/2;

        //rows
        for(float x = N; x > tl.y; x -= minGap) {
            gridPath.moveTo(tl.x, x);
            gridPath.lineTo(rb.x, x);
        }

        for(float x = N; x < rb.y; x += minGap) {
            gridPath.moveTo(tl.x, x);
            gridPath.lineTo(rb.x, x);
        }

        //cols
        for(float y = M; y > tl.x; y -= minGap) {
            gridPath.moveTo(y, tl.y);
            gridPath.lineTo(y, rb.y);
        }

        for(float y = M; y < rb.x; y += minGap) {
            gridPath.moveTo(y, tl.y);
            gridPath.lineTo(y, rb.y);
        }
    }

    /**
     * Builds an ellipse centred at (M, N). Its horizontal semi-axis a is a quarter of the box
     * width, and its vertical semi-axis is d = sqrt(a² + c²), where c is how far the arc handle
     * sits above the centre. For example, a box 200 px wide gives a = 50; with the handle 120 px
     * above centre, d = sqrt(2500 + 14400) = 130.
     */
    private void buildArc() {
        PointF p1 = shapeData.getPoint(0); //top left
        PointF p2 = shapeData.getPoint(1); //right bottom
        PointF h1 = shapeData.getPoint(2); //handle 1
        PointF h2 = shapeData.getPoint(3); //handle 2

        float M,N,a,c;
        float t, x, y, d;
        M = (p1.x+p2.x)/2;
        N = (p1.y+p2.y)/2;
        a = (p2.x-p1.x)/4;
        c = N-h1.y;

        d = (float) Math.sqrt(Math.pow(a,2)+ (float) Math.pow(c,2));

        arcPath.reset();
        arcPath.moveTo(M+a, N);
        // Samples the curve every 0.05 radians, about 126 segments, then closes back to the start
        // at (M + a, N).
        for(t=0; t <= Math.PI*2; t+=0.05F) {
            x = (float)(M + a * Math.cos(t));
            y = (float)(N + d * Math.sin(t));
            arcPath.lineTo(x,y);
        }
        arcPath.lineTo(M+a, N);
        // 3 px dots mark the arc handle, its mirror across the centre row at h1.y + 2c = 2N -
        // h1.y, and the ellipse handle.
        arcPath.addCircle(h1.x, h1.y, 3, Path.Direction.CW);
        arcPath.addCircle(h1.x, h1.y+c*2, 3, Path.Direction.CW);
        arcPath.addCircle(h2.x, h2.y, 3, Path.Direction.CW);

        // Dashed lines join the ellipse handle to the arc handle and to its mirror.
        dashPath.reset();
        dashPath.moveTo(h1.x, h1.y);
        dashPath.lineTo(h2.x, h2.y);
        dashPath.moveTo(h1.x, h1.y+c*2);
        dashPath.lineTo(h2.x, h2.y);
    }

    /**
     * subShapes is cleared and refilled on every call, in the order ticks, grid (FILL style only),
     * arc and dashes. computeBounds runs after all paths exist.
     */
    private void rebuild() {
        subShapes.clear();
        buildTicks();
        subShapes.add(new PaintedPath(tickPath, tickPaint));
        if(state.getStyle() == Paint.Style.FILL) {
            buildGrid();
            subShapes.add(new PaintedPath(gridPath, guidePaint));
        }
        buildArc();
        subShapes.add(new PaintedPath(arcPath, arcPaint));
        subShapes.add(new PaintedPath(dashPath, dashPaint));
        computeBounds();
    }

    @Override
    public ShapeItem duplicate() {
        MeasureArc item = new MeasureArc();
        item.setShapeData(this.shapeData.copy());
        item.setBounds(new RectF(this.bounds));
        item.state = createState();
        item.applyPaintStyle();
        item.rebuild();
        item.refreshHandles();
        return item;
    }

    /**
     * idx is not read. deltaX == 0 moves the arc handle vertically; anything else moves the
     * ellipse handle. c and d are taken before the move and retaken after the arc handle moves.
     */
    @Override
    public void moveHandle(int idx, float deltaX, float deltaY) {
        PointF p1 = shapeData.getPoint(0); //top left
        PointF p2 = shapeData.getPoint(1); //bottom right
        PointF c1 = shapeData.getPoint(2); //arc handle
        PointF e1 = shapeData.getPoint(3); //ellipse handle

        float M,N,a,c;
        float d;
        M = (p1.x+p2.x)/2;
        N = (p1.y+p2.y)/2;
        a = (p2.x-p1.x)/4;
        c = N-c1.y;

        d = (float) Math.sqrt(Math.pow(a,2)+ (float) Math.pow(c,2));

        float h;
        float k;

        // Arc-handle branch. The handle moves only while it stays strictly between the box's top
        // and bottom. The ellipse handle then keeps its x, and its y is put back on the curve on
        // the same side of the centre.
        if(deltaX == 0) {
            h = M;
            if((c1.y+deltaY > shapeData.getPoint(0).y && c1.y+deltaY < shapeData.getPoint(1).y)) {
                c1.y += deltaY;
                c = N-c1.y;
                d = (float) Math.sqrt(Math.pow(a,2)+ (float) Math.pow(c,2));
            }
            // k = 1 - (dx / a)², clamped at 0 so the square root stays defined when the handle
            // lies beyond the semi-axis. For example, with a = 50 and the handle 30 px right of M,
            // k = 0.64, so with d = 130 the new y is N ± 104.
            k = (float) (1-((Math.pow(Math.abs(h-e1.x),2))/(Math.pow(a,2))));
            if(k < 0) {
                k=0;
            }
            e1.y = e1.y<N?(N-(float)Math.sqrt(k*Math.pow(d,2))):(N+(float)Math.sqrt(k*Math.pow(d,2)));
        } else {
            // Ellipse-handle branch. The move is accepted only while the new y stays strictly
            // inside N ± d. x is then placed back on the curve using k = 1 - ((N - y) / d)².
            if((e1.y+deltaY > N-d && e1.y+deltaY < N+d)) {
                e1.y += deltaY;
                k = (float) (1-((Math.pow(Math.abs(N - e1.y), 2)) / (Math.pow(d, 2))));
                if (k < 0) {
                    k = 0;
                }
                e1.x = deltaX < M ? (M - (float) Math.sqrt(k * Math.pow(a, 2))) : (M + (float) Math.sqrt(k * Math.pow(a, 2)));
            }
        }

        // Runs even when neither branch moved a handle.
        rebuild();
    }

    /**
     * Paint is reapplied from the loaded values before rebuild, since rebuild draws into the paths
     * that applyPaintStyle creates.
     */
    public void loadState(JSONObject state, String dirPath, String version) throws JSONException {
        shapeData.fromJson(state, dirPath, version);
        this.state.setColor(shapeData.getColor());
        this.state.setWidth(shapeData.getStrokeWidth());
        this.state.setStyle(shapeData.getStyle());
        applyPaintStyle();
        rebuild();
    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException {
        // Returns null with fewer than two points or an invalid state, so a tap with no drag is
        // not saved.
        if(!isEditable()) return null;
        shapeData.setColor(state.getColor());
        shapeData.setStrokeWidth(state.getWidth());
        shapeData.setStyle(state.getStyle());
        return shapeData.toJson(dirPath);
    }

    /**
     * Pen up does not move this shape; it only deselects it.
     */
    @Override
    public void penUp(float x, float y) {
        selected = false;
    }

    @Override
    public void applyMatrixChange(Matrix m) {
        // The matrix is not read; all paths are rebuilt from the stored points.
        rebuild();
    }

    @Override
    public void setPosition(float x, float y) {
        // Maps the drag to a square whose side is |x - downX|; y only chooses whether the square
        // extends up or down from the start.
        float a = downX, b = downY;
        float e = x;
        float d = downY + x - downX;

        float dX = x - downX, dY = y - downY;

        //the bounding box is kept square
        if(dX < 0) {
            d = downY + downX - x;
            a = x; e = downX;
        }
        if(dY < 0) {
            b = downY - (e - a);
            d = downY;
        }
        // g is a quarter of the side and h = sqrt((side / 3)² - g²), which is never negative
        // because side / 3 > side / 4. With these handles, buildArc gets a = g and c = h, so its
        // vertical semi-axis comes out as side / 3. For example, a drag from (0, 0) to (120, 90)
        // gives a square 0..120, g = 30 and h ≈ 26.46. The arc handle is then at (60, 33.54), the
        // ellipse handle at (90, 60), and d = 40.
        float g = (e-a)/4, h;
        h = (float) Math.sqrt(Math.pow(((d-b)/3),2)-Math.pow(g, 2));

        // Clearing also drops the point that penDown added.
        shapeData.clearPoints();
        shapeData.addPoint(new PointF(a, b));
        shapeData.addPoint(new PointF(e, d));
        shapeData.addPoint(new PointF((a+e)/2, (b+d)/2-h));
        shapeData.addPoint(new PointF((a+e)/2+g, (b+d)/2));

        rebuild();
    }

    @Override
    public void penDown(float x, float y) {
        selected = true;
        // Until setPosition runs, this is the only point, so isEditable stays false.
        shapeData.addPoint(new PointF(x, y));
        downX = x;
        downY = y;
    }

    /**
     * toJson returns null until this holds.
     */
    @Override
    public boolean isEditable() {
        return this.state.isValid() && shapeData.getPointCount() >= 2;
    }

    @Override
    public void computeBounds() {
        // The base result is overwritten with the tick path's exact bounds, so the box follows the
        // axes rather than the arc, dots or grid.
        super.computeBounds();
        tickPath.computeBounds(this.bounds, true);
    }

    @Override
    protected void applyPaintStyle() {
        // Replaces all four paints and resets all four paths to new empty ones. subShapes still
        // refers to the old paths until rebuild runs.
        float penWidth = state.getWidth();

        //arcPaint
        arcPaint = new Paint();
        arcPaint.setColor(state.getColor());
        // Arc and dash widths convert the state width from dp to pixels; the tick and grid paints
        // use fixed widths of 2 and 1 px.
        arcPaint.setStrokeWidth(ViewHost.INSTANCE.dpToPx(penWidth));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setAntiAlias(true);
        arcPaint.setDither(true);
        arcPaint.setAlpha(255);
        arcPath = new Path();

        //dashPaint
        dashPaint = new Paint();
        dashPaint.setColor(state.getColor());
        dashPaint.setStrokeWidth(ViewHost.INSTANCE.dpToPx(penWidth));
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeJoin(Paint.Join.ROUND);
        dashPaint.setStrokeCap(Paint.Cap.ROUND);
        dashPaint.setAntiAlias(true);
        dashPaint.setDither(true);
        // Dashes are partly transparent (155 out of 255) against the fully opaque arc.
        dashPaint.setAlpha(155);
        // Dashes and gaps are both penWidth + 5 dp long, with a 1 px phase.
        float w = ViewHost.INSTANCE.dpToPx(penWidth + 5);
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{w,w,w,w}, 1f);
        dashPaint.setPathEffect(dashPathEffect);
        dashPath = new Path();
        
        //tickPaint
        tickPaint = new Paint();
        tickPaint.setColor(Color.argb(tickAlpha, 30, 30, 30));
        tickPaint.setStrokeWidth(2);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeJoin(Paint.Join.ROUND);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setAntiAlias(true);
        tickPaint.setDither(true);
        tickPath = new Path();
        //guidePaint
        guidePaint = new Paint();
        guidePaint.setColor(Color.argb(guideAlpha, 50, 50, 50));
        guidePaint.setStrokeWidth(1);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeJoin(Paint.Join.ROUND);
        guidePaint.setStrokeCap(Paint.Cap.ROUND);
        guidePaint.setAntiAlias(true);
        guidePaint.setDither(true);
        gridPath = new Path();
    }
}
