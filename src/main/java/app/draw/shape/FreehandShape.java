/*
 * Freehand stroke that collects touch points in shapeData and draws them as a smoothed path of
 * quadratic curves. penDown, setPosition and penUp each add a point and extend the path
 * incrementally, with pointIndex marking how far it has been built. load rebuilds from JSON,
 * duplicate and applyMatrixChange rebuild from point 0, and toJson writes the current colour,
 * width and style back into shapeData. With a positive timeout, penUp arranges for the stroke to
 * be removed from its page.
 */
package app.draw.shape;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.BoardController;
import app.canvas.image.stroke.MarkupItem;
import wkb.core2.export.Constants;
import wkb.core2.listener.OnDrawingListener;

/**
 * 自由绘制shape
 */
public class FreehandShape extends StrokeElement {
    //已绘制到的点索引
    private int pointIndex;
    //临时动作超时
    private int minTimeout;

    public FreehandShape() {
        this.shapeType = 100002;
        //将形状元素的data初始化
        this.shapeData.setType(this.shapeType);
        //设置颜色
        this.state.setPenColor(this.config.getPenColor(this.shapeType));
        //设置粗细
        this.state.setAlphaValue(this.config.getPenWidth(this.shapeType));
        //设置Paint风格
        this.state.setPaintStyle(Paint.Style.STROKE);
        //应用属性
        applyPaintStyle();

        // A type that has no entry in the timeout map gets 0, which turns off the auto-stop in
        // penUp.
        Integer timeout = Constants.tempActionTimeout.get(this.config.getTempActionTiomeout(this.shapeType));
        this.minTimeout = (timeout == null ? 0 : timeout);
    }

    /**
     * Each new point P(i) adds a curve with control P(i-1) ending at the midpoint of P(i-1) and
     * P(i), so the path stops half a segment short of the latest point. Example: (0,0), (10,0),
     * (10,10) give moveTo(0,0), quadTo(0,0,5,0), quadTo(10,0,10,5) and pointIndex 2. At least one
     * point must exist.
     */
    private void rebuildSmoothPath(boolean reset) {
        //是否重置
        if (reset) {
            // Reset starts a fresh path at point 0 but walks on from pointIndex, so callers set
            // pointIndex to 0 first when they want a full rebuild.
            Path path = new Path();
            PointF pt1 = this.shapeData.getPoint(0);
            path.moveTo(pt1.x, pt1.y);

            PointF pt = this.shapeData.getPoint(this.pointIndex);
            float x0 = pt.x;
            float y0 = pt.y;
            for (int i = this.pointIndex + 1; i < this.shapeData.getPointCount(); i++) {
                PointF next = this.shapeData.getPoint(i);
                float x1 = next.x;
                float y1 = next.y;
                path.quadTo(x0, y0, (x0 + x1) / 2.0F, (y0 + y1) / 2.0F);
                x0 = x1;
                y0 = y1;

                this.pointIndex += 1;
            }
            this.path = path;
        } else {
            // pointIndex 0 means nothing has been drawn yet, so the path is cleared and opened at
            // the first point.
            if (this.pointIndex == 0) {
                this.path.reset();

                PointF pt = this.shapeData.getPoint(0);
                this.path.moveTo(pt.x, pt.y);
            }

            PointF pt = this.shapeData.getPoint(this.pointIndex);
            float x0 = pt.x;
            float y0 = pt.y;
            for (int i = this.pointIndex + 1; i < this.shapeData.getPointCount(); i++) {
                PointF next = this.shapeData.getPoint(i);
                float x1 = next.x;
                float y1 = next.y;
                this.path.quadTo(x0, y0, (x0 + x1) / 2.0F, (y0 + y1) / 2.0F);
                x0 = x1;
                y0 = y1;

                this.pointIndex += 1;
            }
        }
        computeBounds();
    }

    @Override
    public ShapeItem duplicate() {
        FreehandShape is = new FreehandShape();
        MarkupItem copyData = this.shapeData.copy();
        is.setShapeData(copyData);
        is.setBounds(new RectF(this.bounds));

        is.state = createState();
        is.applyPaintStyle();
        // The new instance starts with pointIndex 0, so this redraws every copied point.
        is.rebuildSmoothPath(true);
        is.refreshHandles();
        return is;
    }

    @Override
    public void moveHandle(int handle, float x, float y) {
    }

    public void load(JSONObject json, String dirPath,String version) throws JSONException {
        //json转为绘制动作数据元素
        this.shapeData.fromJson(json, dirPath, version);
        //初始化Style
        this.state.setPenColor(this.shapeData.getColor());
        this.state.setAlphaValue(this.shapeData.getStrokeWidth());
        this.state.setPaintStyle(this.shapeData.getStyle());
        //应用属性
        applyPaintStyle();
        // On a fresh instance pointIndex is 0, so this draws all loaded points.
        rebuildSmoothPath(false);
    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException {
        if (!isEditable()) {
            return null;
        }
        // The live style is copied into shapeData first, so edits made after drawing are what gets
        // saved.
        this.shapeData.setColor(this.state.getPenColor());
        this.shapeData.setStrokeWidth(this.state.getAlphaValue());
        this.shapeData.setStyle(this.state.getPaintStyle());
        return this.shapeData.toJson(dirPath);
    }

    @Override
    public void penUp(float x, float y) {
        this.shapeData.addPoint(new PointF(x, y));

        rebuildSmoothPath(false);
        this.selected = false;
        if (this.minTimeout > 0) {
            this.state.setRotatable(true);
            // The page index is read now and captured, so onAutoStop removes the stroke, by its
            // uuid, from this page.
            int page = BoardController.getInstance().getPageIndex();
            new OnDrawingListener(this.minTimeout) {
                @Override
                public void onAutoStop() {
                    BoardController.getInstance().removeElementById(page, FreehandShape.this.uuid);
                }
            }.onTouchUp();
        }
    }

    @Override
    public void applyMatrixChange(Matrix matrix) {
        // Forces a full redraw of the stored points from point 0.
        this.pointIndex = 0;
        rebuildSmoothPath(true);
    }

    @Override
    public boolean isEditable() {
        return (this.state.isValid()) && (this.shapeData.getPointCount() >= 2);
    }

    @Override
    public void setPosition(float x, float y) {
        this.shapeData.addPoint(new PointF(x, y));
        rebuildSmoothPath(false);
    }

    @Override
    public void penDown(float x, float y) {
        this.selected = true;
        this.shapeData.addPoint(new PointF(x, y));
        rebuildSmoothPath(false);
    }
}
