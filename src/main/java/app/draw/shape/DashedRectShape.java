/*
 * Draws a rectangle outline with a fixed dashed paint. penDown records the drag start, and each
 * setPosition replaces the four corners with the normalized rectangle between that start and the
 * pointer. setRect sets the same corners directly. hideHandles turns the corners into a closed
 * outline while selected, and into four separate edges with open corners otherwise. The paint
 * ignores the state, and isEditable always returns true.
 */
package app.draw.shape;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import org.json.JSONObject;

import app.ViewHost;

public class DashedRectShape extends GuideShape {

    /**
     * Reads corners 0 to 3 in the order top-left, top-right, bottom-right, bottom-left. When not
     * selected, every edge is pulled in by offset at both ends, which leaves each corner open.
     */
    private void hideHandles() {
        path.reset();
        if (selected == true) {
            path.moveTo(shapeData.getPoint(0).x, shapeData.getPoint(0).y);
            path.lineTo(shapeData.getPoint(1).x, shapeData.getPoint(1).y);
            path.lineTo(shapeData.getPoint(2).x, shapeData.getPoint(2).y);
            path.lineTo(shapeData.getPoint(3).x, shapeData.getPoint(3).y);
            path.close();
        } else {
            path.moveTo(shapeData.getPoint(0).x + offset, shapeData.getPoint(0).y);//top
            path.lineTo(shapeData.getPoint(1).x - offset, shapeData.getPoint(1).y);//top
            path.moveTo(shapeData.getPoint(1).x, shapeData.getPoint(1).y + offset);//right
            path.lineTo(shapeData.getPoint(2).x, shapeData.getPoint(2).y - offset);//right
            path.moveTo(shapeData.getPoint(2).x - offset, shapeData.getPoint(2).y);//bottom
            path.lineTo(shapeData.getPoint(3).x + offset, shapeData.getPoint(3).y);//bottom
            path.moveTo(shapeData.getPoint(3).x, shapeData.getPoint(3).y - offset);//left
            path.lineTo(shapeData.getPoint(0).x, shapeData.getPoint(0).y + offset);//left
        }
        computeBounds();
    }

    /**
     * Four dp in pixels, truncated to an int; this length is trimmed from each end of an edge when
     * the shape is not selected.
     */
    private int offset = (int) ViewHost.INSTANCE.dpToPx(4f);
    private float startX;
    private float startY;

    public DashedRectShape(){
        super();
        shapeType = 400003;
        shapeData.setType(shapeType);

        applyPaintStyle();
    }



    @Override
    public ShapeItem duplicate() {
        return null;
    }

    @Override
    public void moveHandle(int index, float x, float y) {

    }

    @Override
    public JSONObject toJson(String dirPath){
        return null;
    }

    @Override
    public void penUp(float x, float y) {
        selected=false;
    }

    @Override
    public void applyMatrixChange(Matrix matrix) {
        hideHandles();
    }

    /**
     * Overwrites the four existing corner slots in setPosition's order. That order holds only when
     * left ≤ right and top ≤ bottom.
     */
    public void setRect(RectF rect){

        shapeData.setPoint(0, new PointF( rect.left, rect.top));
        shapeData.setPoint(1, new PointF( rect.right, rect.top));
        shapeData.setPoint(2, new PointF( rect.right, rect.bottom));
        shapeData.setPoint(3, new PointF( rect.left, rect.bottom));
        hideHandles();
    }

    @Override
    public void setPosition(float x, float y) {
        // Whichever of start and pointer is smaller becomes the top-left corner. Example: start
        // (100, 50) dragged to (40, 80) gives dx = −60, so x runs from 40 to 100, and dy = 30, so
        // y runs from 50 to 80.
        float dx = x - startX;
        float dy = y - startY;
        float sx = dx < 0 ? x : startX;
        float ex = dx < 0 ? startX : x;
        float sy = dy < 0 ? y : startY;
        float ey = dy < 0 ? startY : y;

        // Clearing first keeps exactly four points, however many moves came before.
        shapeData.clearPoints();
        shapeData.addPoint( new PointF( sx, sy));
        shapeData.addPoint( new PointF( ex, sy));
        shapeData.addPoint( new PointF( ex, ey));
        shapeData.addPoint( new PointF( sx, ey));
        hideHandles();
    }

    @Override
    public void penDown(float x, float y) {
        // No point is added here; the corners appear only on the first setPosition.
        selected = true;
        startX = x;
        startY = y;
    }

    @Override
    public boolean isEditable() {
        return true;
    }
    @Override
    public void applyPaintStyle() {
        // Every setting is fixed here, so the state's color and width have no effect on this
        // shape.
        paint.setColor(Color.rgb(255, 64, 64));
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setAlpha(0xFF);
        // Dashes of 5 px on and 5 px off, started 1 px into the pattern.
        DashPathEffect dashPath = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(dashPath);
    }
}
