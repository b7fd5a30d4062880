/*
 * Isosceles triangle drawn by dragging: penDown records an anchor, and each setPosition replaces
 * the three points so the box spanned by anchor and pen holds the triangle, with its apex at the
 * middle of the top edge and its base along the bottom. hideHandles turns the three points into a
 * closed path. Fill or stroke comes from the configuration for this shape type.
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
 * 等腰三角形shape
 */
public class RightTriangleShape extends GuideShape {
    //触发点 X 坐标
    private float downX;
    //触发点 Y 坐标
    private float downY;

    public RightTriangleShape() {
        this.shapeType = 200011;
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
     * Reads points 0, 1 and 2, so shapeData must hold at least three points.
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

    @Override
    public ShapeItem duplicate() {
        RightTriangleShape is = new RightTriangleShape();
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
        // Only ends the drag; the points from the last setPosition stay.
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

    @Override
    public void setPosition(float x, float y) {
        // The branches sort the coordinates: x ends as the smaller x and newX the larger, y as the
        // smaller y and newY the larger, whichever way the pen moved from the anchor. Example:
        // anchor (0,0) and pen (10,20) give apex (5,0) and base (0,20), (10,20); pen (0,0) after
        // anchor (10,20) gives the same points.
        float newX=this.downX;
        float newY=this.downY;
        float tmpX=x;
        float tmpY=y;
        if((x-this.downX)<0) {
            newX=this.downX;
        } else {
            newX=tmpX;
            x=this.downX;
        }
        if ((y-this.downY)<0) {
            newY=this.downY;
        } else {
            // newY still holds downY here, so y takes the anchor's y before newY takes the pen's.
            y=newY;
            newY=tmpY;
        }
        this.shapeData.clearPoints();
        this.shapeData.addPoint(new PointF(x+(newX-x)/2, y));
        this.shapeData.addPoint(new PointF(x, newY));
        this.shapeData.addPoint(new PointF(newX, newY));
        hideHandles();
    }

    @Override
    public void penDown(float x, float y) {
        // Nothing is added to shapeData until the first setPosition, so a tap without a drag
        // leaves no points and toJson returns null.
        this.downX = x;
        this.downY = y;
        this.selected = true;
    }
}
