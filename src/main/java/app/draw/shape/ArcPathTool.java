/*
 * Redraws a stored arc track as a fixed, selectable stroke. Point 0 is the centre, the distance to
 * point 1 sets the radius, and each consecutive pair of later points adds the shorter arc between
 * their directions. hideHandles builds the path and bounds from shapeData; the list constructor,
 * load, duplicate, setPosition and applyMatrixChange call it again. updateBounds only sets type,
 * colour, width and selectability, and the handles do nothing.
 */
package app.draw.shape;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.math.AngleMath;

public class ArcPathTool extends GuideShape {

    public ArcPathTool() {
        //线状图形
        updateBounds();
    }

    /**
     * Copies each point so later changes to the caller's list do not move this shape, then sets up
     * style and builds the path.
     */
    public ArcPathTool(List<PointF> points) {
        for (PointF pt : points) {
            shapeData.addPoint(new PointF(pt.x, pt.y));
        }
        updateBounds();
        hideHandles();
    }

    /**
     * With fewer than 3 points, the existing path and bounds are kept as they are.
     */
    private void hideHandles() {
        // builds the arc path from the stored track points
        if(shapeData.getPoints().size() < 3) return;

        path.reset();
        PointF p0 = shapeData.getPoints().get(0);
        path.addCircle(p0.x, p0.y, 1, Path.Direction.CW);

        // the second point is the point on circle.
        PointF p1 = shapeData.getPoint(1);
        float radius = AngleMath.distance(p0.x, p0.y, p1.x, p1.y);

        // the next points are the end point, from point are on the circle too.
        for (int i = 1; i < shapeData.getPoints().size()-1; i++) {
            PointF p1a = shapeData.getPoints().get(i);
            PointF p2 = shapeData.getPoints().get(i + 1);
            float a = AngleMath.angleBetween(p0.x, p0.y, p1a.x, p1a.y);
            float b = AngleMath.angleBetween(p0.x, p0.y, p2.x, p2.y);
            if (a < 0) a += 360;
            if (b < 0) b += 360;
            // Folds each sweep into [-180, 180]: going from 350° to 10° sweeps +20, not -340.
            float s = b - a;
            if (s > 180) {
                s = -(360 - s);
            }
            if (s < -180) {
                s = -(-360 - s);
            }
            float start = a + 180;
            path.addArc(p0.x - radius, p0.y - radius, p0.x + radius, p0.y + radius, start, s);
        }
        computeBounds();
    }

    private void updateBounds() {
        shapeType = 202004;
        shapeData.setType(shapeType);
        state.setColor(config.getPenColor(202003));
        state.setStrokeWidth(config.getPenWidth(202003));
        state.setStyle(Paint.Style.STROKE);
        state.setFilled(false);
        state.setSelectable(true);
        applyPaintStyle();
    }

    @Override
    public ShapeItem duplicate() {
        // The cloned data replaces the copied points, and the path is rebuilt after the new state
        // and paint so bounds match the clone.
        ArcPathTool cloned = new ArcPathTool(shapeData.getPoints());
        cloned.setShapeData(shapeData.copy());
        cloned.setBounds(new RectF(bounds));
        cloned.state = createState();
        cloned.applyPaintStyle();
        cloned.hideHandles();   // 已经经过多次绘制，删除重建路径，完成更新bounds
        cloned.refreshHandles();
        return cloned;
    }

    /**
     * Dragging a handle has no effect on this shape.
     */
    @Override
    public void moveHandle(int handleIndex, float dx, float dy) {}

    public void load(JSONObject json, String dirPath, String version) throws JSONException {
        // load shape type-points-color_properties
        shapeData.fromJson(json, dirPath, version);
        state.setColor(shapeData.getColor());
        state.setStrokeWidth(shapeData.getStrokeWidth());
        state.setStyle(shapeData.getStyle());
        applyPaintStyle();
        hideHandles();
    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException {
        // Returns null when the state is invalid or there are fewer than 2 points.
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
        hideHandles();
    }

    @Override
    public void setPosition(float x, float y) {
        hideHandles();
    }

    @Override
    public void penDown(float x, float y) {
        selected = true;
    }

    @Override
    public boolean isEditable() {
        return state.isValid() && shapeData.getPointCount() >= 2;
    }

    @Override
    public void applyPaintStyle() {
        // 线状图形，一般使用stroke模式
        super.applyPaintStyle();
        // Colour and width come from the pen settings for type 202003, not from the loaded state.
        paint.setColor(config.getPenColor(202003));
        paint.setStrokeWidth(config.getPenWidth(202003));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setAlpha(0xff);
    }

}
