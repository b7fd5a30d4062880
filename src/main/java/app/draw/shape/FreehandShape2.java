/*
 * Builds a smoothed freehand path incrementally. hideHandles appends quadratic segments only for
 * points after pointIndex, so earlier segments are not recomputed. Setting pointIndex back to 0
 * forces a full rebuild, which loadFromJson and applyMatrixChange do. With a nonzero auto-stop
 * timeout, penUp marks the stroke temporary and starts a listener that later removes it from its
 * page by uuid.
 */
package app.draw.shape;

import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.ViewHost;
import app.core.BoardController;
import wkb.core2.export.Constants;
import wkb.core2.listener.OnDrawingListener;

/**
 * Freehand stroke: every call to penDown, setPosition or penUp appends the given point and
 * extends the path.
 */
public class FreehandShape2 extends StrokeElement {
    /**
     * Index of the last point already in path; each hideHandles advances it to pointCount - 1.
     */
    private int pointIndex;
    private int autoStopTime;

    public FreehandShape2() {
        this.shapeType = 100003;
        this.shapeData.setType(this.shapeType);
        state.setColor(this.config.getPenColor(this.shapeType));
        state.setWidth(this.config.getPenWidth(this.shapeType));
        state.setStyle(Paint.Style.STROKE);
        applyPaintStyle();
        // A missing timeout entry yields 0, which turns off automatic stopping in penUp.
        Integer ms = Constants.tempActionTimeout.get(this.config.getTempActionTiomeout(this.shapeType));
        this.autoStopTime = ms == null ? 0 : ms;
    }

    // Appends smoothed segments for the points added since the last call
    private void hideHandles() {
        // At index 0 the path restarts at point 0; this needs at least one point, which penDown
        // supplies.
        if (pointIndex == 0) {
            path.reset();
            path.moveTo(this.shapeData.getPoint(0).x, this.shapeData.getPoint(0).y);
        }

        PointF lastPoint = this.shapeData.getPoint(pointIndex);
        float mx = lastPoint.x;
        float my = lastPoint.y;

        for (int i = pointIndex + 1; i < this.shapeData.getPointCount(); i++) {
            PointF end = this.shapeData.getPoint(i);
            // Each segment uses the previous point as control and ends halfway to the next, so the
            // path stops half a step short of the newest point; for example, (0, 0), (10, 0), (10,
            // 10) give quads ending at (5, 0) then (10, 5).
            path.quadTo(mx, my, (end.x + mx) / 2, (end.y + my) / 2);
            mx = end.x;
            my = end.y;
            pointIndex++;
        }
        computeBounds();
    }

    @Override
    public ShapeItem duplicate() {
        // A new instance starts with pointIndex 0, so hideHandles draws all the copied points.
        FreehandShape2 lineShape = new FreehandShape2();
        lineShape.setShapeData(this.shapeData.copy());
        lineShape.setBounds(new RectF(this.bounds));
        lineShape.state = this.createState();
        lineShape.applyPaintStyle();
        lineShape.hideHandles();
        lineShape.refreshHandles();
        return lineShape;
    }

    @Override
    public void moveHandle(int i, float dx, float dy) {
    }

    public void loadFromJson(JSONObject json, String dirPath, String version) throws JSONException {
        this.shapeData.fromJson(json, dirPath, version);
        this.state.setColor(this.shapeData.getColor());
        this.state.setWidth(this.shapeData.getStrokeWidth());
        this.state.setStyle(this.shapeData.getStyle());
        this.applyPaintStyle();
        this.pointIndex = 0;
        this.hideHandles();
    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException {
        if(!isEditable()){
            return null;
        }
        this.shapeData.setColor(this.state.getColor());
        this.shapeData.setStrokeWidth(this.state.getWidth());
        this.shapeData.setStyle(this.state.getStyle());
        return this.shapeData.toJson(dirPath);
    }

    @Override
    public void penUp(float x, float y) {
        // The lift point is added as well, so a tap without movement still leaves two points and
        // passes isEditable.
        this.shapeData.addPoint(new PointF(x, y));
        hideHandles();
        this.selected = false;
        if (this.autoStopTime > 0) {
            this.state.setTemporary(true);
            // The page index is read now, so the auto-stop removes the stroke from the page it was
            // drawn on.
            final int tempAction = BoardController.getInstance().getPageIndex();
            new OnDrawingListener(this.autoStopTime) {
                @Override
                public void onAutoStop() {
                    BoardController.getInstance().removeElementById(tempAction, FreehandShape2.this.uuid);
                }
            }.onTouchUp();
        }
    }

    @Override
    public void applyMatrixChange(Matrix mtx) {
        // The matrix is not read; a zero index makes hideHandles redraw the whole path from the
        // current points.
        this.pointIndex = 0;
        hideHandles();
    }

    @Override
    public void setPosition(float x, float y) {
        this.shapeData.addPoint(new PointF(x, y));
        hideHandles();
    }

    @Override
    public void penDown(float x, float y) {
        this.selected = true;
        this.shapeData.addPoint(new PointF(x, y));
        this.hideHandles();
    }

    @Override
    public boolean isEditable() {
        return this.state.isValid() && this.shapeData.getPointCount() >= 2;
    }

    @Override
    protected void applyPaintStyle() {
        float penWidth = state.getWidth();
        paint.setColor(state.getColor());
        paint.setStrokeWidth(ViewHost.INSTANCE.dpToPx(penWidth));
        paint.setStyle(state.getStyle());
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setDither(true);
        // Setting alpha after setColor discards any alpha in the color.
        paint.setAlpha(255);
        // Dash and gap are both dpToPx(penWidth + 5); for example, width 3 gives dpToPx(8) for
        // each, with phase 1.
        float spaceLine = ViewHost.INSTANCE.dpToPx(penWidth + 5);
        paint.setPathEffect(new DashPathEffect(new float[]{spaceLine, spaceLine, spaceLine, spaceLine}, 1));
    }
}
