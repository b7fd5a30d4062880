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
 * 等腰直角三角形shape
 */
public class TriangleShape extends GuideShape {
    //触发点 X 坐标
    private float downX;
    //触发点 Y 坐标
    private float downY;

    public TriangleShape() {
        this.shapeType = 200021;
        //将形状元素的data初始化
        this.shapeData.setType(this.shapeType);
        //获取形状元素的fill属性 true为填充 false为描边
        boolean fill = this.config.getShapeFill(this.shapeType);
        //判断是否填充，是则Paint设置为FILL，否则设置为STROKE。
        Paint.Style style = fill ? Paint.Style.FILL : Paint.Style.STROKE;
        //设置颜色
        this.state.setPenColor(this.config.getPenColor(this.shapeType));
        //设置粗细
        this.state.setAlphaValue(this.config.getPenWidth(this.shapeType));
        //设置Paint风格
        this.state.setPaintStyle(style);
        //应用属性
        applyPaintStyle();
    }

    /**
     * Rebuilds a closed three-sided path from points 0, 1 and 2, then recomputes the bounds. All
     * three points must exist.
     */
    private void hideHandles() {
        //初始化Path
        this.path.reset();
        PointF ptLT = this.shapeData.getPoint(0);
        //调整Path位置
        this.path.moveTo(ptLT.x, ptLT.y);

        PointF ptTop = this.shapeData.getPoint(1);
        this.path.lineTo(ptTop.x, ptTop.y);

        PointF ptRT = this.shapeData.getPoint(2);
        this.path.lineTo(ptRT.x, ptRT.y);

        this.path.close();
        computeBounds();
    }

    /**
     * The copy gets its own point data, bounds and a new state from createState. Its path is
     * rebuilt from the copied points.
     */
    @Override
    public ShapeItem duplicate() {
        TriangleShape is = new TriangleShape();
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

    public void load(JSONObject json, String dirPath, String version)throws JSONException {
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

    /**
     * Returns null when isEditable is false, so callers must handle null.
     */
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
        this.selected = false;
    }

    @Override
    public void applyMatrixChange(Matrix matrix) {
        hideHandles();
    }

    @Override
    public boolean isEditable() {
        return (this.state.isValid()) && (this.shapeData.getPointCount() >= 2);
    }

    /**
     * The anchor from penDown and the current point span a box. The base runs along the box's
     * lower edge, and the apex sits half the base width above it, which makes a right angle at the
     * apex. Example: anchor (0,0) and point (10,10) give (0,10), (10,10) and (5,5). An x or y
     * equal to the anchor's is handled by the branches that use >=.
     */
    @Override
    public void setPosition(float x, float y) {
        this.shapeData.clearPoints();
        if((x>=this.downX)&&(y>=this.downY)) {
            this.shapeData.addPoint(new PointF(this.downX, y));
            this.shapeData.addPoint(new PointF(x, y));
            this.shapeData.addPoint(new PointF(this.downX + (x - this.downX) / 2f, y - (x - this.downX) / 2f));
            hideHandles();
        }

        if((x<this.downX)&&(y<this.downY)) {
            this.shapeData.addPoint(new PointF(x, this.downY));
            this.shapeData.addPoint(new PointF(this.downX, this.downY));
            this.shapeData.addPoint(new PointF(x+(this.downX-x)/2, this.downY-(this.downX-x)/2));
            hideHandles();
        }

        if((x<this.downX)&&(y>=this.downY)) {
            this.shapeData.addPoint(new PointF(x, y));
            this.shapeData.addPoint(new PointF(this.downX, y));
            this.shapeData.addPoint(new PointF(x+(this.downX-x)/2, y-(this.downX-x)/2));
            hideHandles();
        }

        if((x>=this.downX)&&(y<this.downY)) {
            this.shapeData.addPoint(new PointF(this.downX, this.downY));
            this.shapeData.addPoint(new PointF(x, this.downY));
            this.shapeData.addPoint(new PointF(this.downX+(x- this.downX)/2, this.downY-(x- this.downX)/2));
            hideHandles();
        }
    }

    /**
     * Records the anchor for setPosition and marks the shape as being drawn. penUp clears the
     * selected flag again.
     */
    @Override
    public void penDown(float x, float y) {
        this.downX = x;
        this.downY = y;
        this.selected = true;
    }
}
