/*
 * Two-segment polyline drawn in two strokes through three points. The first stroke's penDown
 * clears the points and places the start, and its drag adds and then keeps moving a second point;
 * the second stroke's penDown adds a third point, and penUp with exactly three points finishes the
 * shape. hideHandles always rebuilds the path as straight lines through the stored points.
 */
package app.draw.shape;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.canvas.image.stroke.MarkupItem;

/**
 * 折线shape
 */
public class PolylineShape extends GuideShape {
    private boolean started = false;

    public PolylineShape() {
        this.shapeType = 200015;
        //将形状元素的data初始化
        this.shapeData.setType(this.shapeType);
        this.state.setEditable(false);
        //设置颜色
        this.state.setPenColor(this.config.getPenColor(this.shapeType));
        //设置粗细
        this.state.setAlphaValue(this.config.getPenWidth(this.shapeType));
        //设置Paint风格
        this.state.setPaintStyle(Paint.Style.STROKE);
        //应用属性
        applyPaintStyle();
    }

    /**
     * Rebuilds the path from scratch as straight segments joining every stored point in order; it
     * reads point 0, so at least one point must exist.
     */
    private void hideHandles() {
        //初始化Path
        this.path.reset();
        PointF pt1 = this.shapeData.getPoint(0);
        //调整Path位置
        this.path.moveTo(pt1.x, pt1.y);

        for (int i = 1; i < this.shapeData.getPointCount(); i++) {
            PointF pt = this.shapeData.getPoint(i);

            this.path.lineTo(pt.x, pt.y);
        }

        computeBounds();
    }

    @Override
    public ShapeItem duplicate() {
        PolylineShape is = new PolylineShape();
        MarkupItem copyData = this.shapeData.copy();
        is.setShapeData(copyData);
        is.setBounds(new RectF(this.bounds));

        is.state = createState();
        is.applyPaintStyle();
        is.hideHandles();
        is.refreshHandles();
        return is;
    }

    @Override
    public void moveHandle(int handle, float x, float y) {
    }

    public void load(JSONObject json, String dirPath, String version) throws JSONException {
        //json转为绘制动作数据元素
        this.shapeData.fromJson(json, dirPath, version);
        //初始化Style
        this.state.setPenColor(this.shapeData.getColor());
        this.state.setAlphaValue(this.shapeData.getStrokeWidth());
        this.state.setPaintStyle(this.shapeData.getStyle());
        //应用属性
        applyPaintStyle();
        hideHandles();
    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException {
        if (!isEditable()) {
            return null;
        }
        this.shapeData.setColor(this.state.getPenColor());
        this.shapeData.setStrokeWidth(this.state.getAlphaValue());
        this.shapeData.setStyle(this.state.getPaintStyle());
        return this.shapeData.toJson(dirPath);
    }

    @Override
    public void penUp(float x, float y) {
        // Only the third point ends the shape; a pen up after the first stroke keeps it selected,
        // so the next penDown extends it rather than restarting it.
        if (this.shapeData.getPointCount() == 3) {
            this.selected = false;
            hideHandles();
        }
    }

    @Override
    public void applyMatrixChange(Matrix matrix) {
        hideHandles();
    }

    @Override
    public boolean isEditable() {
        // Exactly three points are required, so toJson returns null for an unfinished polyline.
        return (this.state.isValid()) && (this.shapeData.getPointCount() == 3);
    }

    //首次添加新点，之后替换最后一个点
    @Override
    public void setPosition(float x, float y) {
        // Example: penDown at A, a drag through B then C and penUp leave [A,C]; the next penDown
        // at D gives [A,C,D], and dragging then moves D. started stays true once set.
        if (!started) {
            this.shapeData.addPoint(new PointF(x, y));
            started = true;
        } else {
            this.shapeData.setPoint(
                    this.shapeData.getPointCount() - 1,
                    new PointF(x, y));
        }

        if (this.shapeData.getPointCount() >= 2) {
            hideHandles();
        }
    }

    @Override
    public void penDown(float x, float y) {
        //1:若首次进入，则清空点集，并以当前点作为点集数组中第一个点
        //2:若持续绘制，则将所有点收集起来
        if (!this.selected) {
            // selected false means a new shape, so any earlier points are dropped.
            this.selected = true;
            this.shapeData.clearPoints();
            this.shapeData.addPoint(new PointF(x, y));
        } else {
            this.shapeData.addPoint(new PointF(x, y));
            this.started = true;
            if (this.shapeData.getPointCount() >= 2) {
                hideHandles();
            }
        }
    }
}
