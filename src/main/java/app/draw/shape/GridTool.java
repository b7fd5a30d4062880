/*
 * Draws a rectangular guide grid between two corner points. penDown records the touch anchor, and
 * each setPosition call replaces the stored points with the ordered top-left and bottom-right
 * corners, then rebuilds the grid path through hideHandles. duplicate, restore and
 * applyMatrixChange rebuild the path the same way, from the stored points. toJson and restore move
 * colour and style through shapeData, with the stroke held at 1px.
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
import app.editbar.DisplayUtils;

public class GridTool extends GuideShape {

    /**
     * Touch anchor set by penDown and ordered against the current touch in setPosition, so penDown
     * has to come first.
     */
    private float underX,underY;
    //間距 (default)
    private float gridSpace = DisplayUtils.dpToPx(26);

    //create mode
    public GridTool() {
        super();

        shapeType = 200028;
        shapeData.setType(shapeType);
        state.setColor(config.getPenColor(shapeType));
        state.setStrokeWidth(1f);
        state.setStyle(Paint.Style.STROKE);
        state.setRotatable(false);
        state.setScalable(false);
        applyPaintStyle();
    }

    @Override
    public boolean isEditable() {
        // A grid needs both corners, so before the first setPosition, or while hidden, toJson
        // returns null.
        return state.isVisible() && shapeData.getPointCount()>=2;
    }

    //依格線間距在兩點範圍內建立格線Path
    private void hideHandles() {
        path.reset();

        PointF p1 = shapeData.getPoint(0);
        PointF p2 = shapeData.getPoint(1);

        // Lines start at p1 and step by gridSpace, so the far edge gets a line only when the span
        // lands on a step. With p1 (0,0), p2 (60,60) and a 26px space, there are lines at 0, 26
        // and 52 in each direction. setPosition keeps p1 at or above and left of p2, which both
        // loops need in order to run.
        for(float i = p1.y;i <=p2.y;i+=gridSpace){
            path.moveTo(p1.x,i);
            path.lineTo(p2.x,i);
        }

        for(float i = p1.x;i <=p2.x;i+=gridSpace){
            path.moveTo(i,p1.y);
            path.lineTo(i,p2.y);
        }

        computeBounds();

    }

    @Override
    public ShapeItem duplicate() {
        GridTool newShape = new GridTool();

        MarkupItem newShapeData = shapeData.copy();
        newShape.setShapeData(newShapeData);
        newShape.setBounds(new RectF(bounds));
        newShape.state = createState();

        // Paint is set up before the grid is built from the copied points, and handles are
        // refreshed last, after hideHandles has recomputed bounds.
        newShape.applyPaintStyle();
        newShape.hideHandles();
        newShape.refreshHandles();

        return newShape;
    }

    @Override
    public void applyPaintStyle() {
        super.applyPaintStyle();
        // The grid draws with a 1px line whatever stroke width super.applyPaintStyle applied.
        paint.setStrokeWidth(1f);
    }

    @Override
    public void moveHandle(int handleIndex, float dx, float dy) {

    }

    @Override
    public void applyMatrixChange(Matrix m) {
        // The grid is rebuilt from the stored corner points; the existing path is not transformed.
        hideHandles();
    }

    @Override
    public void setPosition(float x, float y) {
        // Orders the anchor from penDown and the current point into top-left and bottom-right.
        // For example, anchor (100,100) and touch (40,160) give (40,100) and (100,160).
        float left = underX;
        float top = underY;
        float right = x;
        float bottom = y;

        if (x - underX < 0) {
            left = x;
            right = underX;
        }
        if (y - underY < 0) {
            top = y;
            bottom = underY;
        }
        // Points are replaced rather than appended, so the grid keeps exactly two.
        shapeData.clearPoints();

        //這個只要兩個point就夠了(起點,終點)
        shapeData.addPoint(new PointF(left, top));
        shapeData.addPoint(new PointF(right, bottom));
        hideHandles();
    }

    @Override
    public void penDown(float x, float y) {
        selected = true;
        underX = x;
        underY = y;
    }

    @Override
    public void penUp(float x, float y) {
    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException {
        if(!this.isEditable())
            return null;

        shapeData.setColor(state.getColor());
        shapeData.setStrokeWidth(state.getStrokeWidth());
        shapeData.setStyle(state.getStyle());

        return shapeData.toJson(dirPath);
    }

    public void restore(JSONObject shapeJson,String dirPath,String version) throws JSONException {
        shapeData.fromJson(shapeJson, dirPath, version);
        state.setColor(shapeData.getColor());
        // The saved stroke width is not read back, so a restored grid stays at 1px.
        state.setStrokeWidth(1f);
        state.setStyle(shapeData.getStyle());
        applyPaintStyle();
        hideHandles();
    }
}
