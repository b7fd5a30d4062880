/*
 * Draws an axis-aligned square dragged from the pen-down point. setPosition turns the drag into
 * four corners, stored top-left, top-right, bottom-right and bottom-left, and buildPath joins them
 * into a closed path. loadState, duplicate and applyMatrixChange rebuild the path from the stored
 * corners. penDown selects the shape; penUp leaves that selection in place.
 */
package app.draw.shape;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RectShape2 extends GuideShape {

    /**
     * Drag start, one corner of the square; read by setPosition.
     */
    private float downX, downY;

    public RectShape2() {
        super();
        this.shapeType = 200013;
        this.shapeData.setType(this.shapeType);

        Paint.Style defaultStyle = config.getShapeFill(shapeType)? Paint.Style.FILL : Paint.Style.STROKE;
        state.setColor(config.getPenColor(shapeType));
        state.setWidth(config.getPenWidth(shapeType));
        state.setStyle(defaultStyle);
        applyPaintStyle();
    }

    /**
     * Reads points 0 to 3, so the stored data must hold at least four corners, including data
     * restored through loadState.
     */
    private void buildPath() {
        path.reset();
        path.moveTo(shapeData.getPoint(0).x, shapeData.getPoint(0).y);
        path.lineTo(shapeData.getPoint(1).x, shapeData.getPoint(1).y);
        path.lineTo(shapeData.getPoint(2).x, shapeData.getPoint(2).y);
        path.lineTo(shapeData.getPoint(3).x, shapeData.getPoint(3).y);
        path.close();
        computeBounds();
    }

    @Override
    public ShapeItem duplicate() {
        RectShape2 item = new RectShape2();
        // The copy keeps the original's corners and rebuilds its own path and handles from them.
        item.setShapeData(this.shapeData.copy());
        item.setBounds(new RectF(this.bounds));
        item.state = createState();
        item.applyPaintStyle();
        item.buildPath();
        item.refreshHandles();
        return item;
    }

    @Override
    public void moveHandle(int index, float x, float y) {

    }

    public void loadState(JSONObject state, String dirPath, String version) throws JSONException {
        shapeData.fromJson(state, dirPath, version);
        this.state.setColor(shapeData.getColor());
        this.state.setWidth(shapeData.getStrokeWidth());
        this.state.setStyle(shapeData.getStyle());
        applyPaintStyle();
        buildPath();
    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException {
        if(!isEditable()) return null;
        shapeData.setColor(state.getColor());
        shapeData.setStrokeWidth(state.getWidth());
        shapeData.setStyle(state.getStyle());
        return shapeData.toJson(dirPath);
    }

    @Override
    public void penUp(float x, float y) {

    }

    @Override
    public void applyMatrixChange(Matrix m) {
        buildPath();
    }

    @Override
    public void setPosition(float x, float y) {
        // The side is |x - downX|; y only picks whether the square extends above or below the
        // start. For example, a drag from (50, 50) to (20, 90) gives a = 20 and c = 50, with dY ≥
        // 0 so b = 50 and d = 80. A drag to (20, 10) instead moves it up to b = 20 and d = 50.
        float a = downX, b = downY;
        float c = x, d = downY + x - downX, dX, dY;

        dX = x - downX;
        dY = y - downY;

        //the rectangle is kept square
        if(dX < 0) { d = downY + downX - x; a = x; c = downX;}
        if(dY < 0) { b = downY - (c - a); d = downY;}

        // The four corners are written in order around the square, so the closed path has no
        // crossing edges.
        shapeData.clearPoints();
        shapeData.addPoint(new PointF(a, b));
        shapeData.addPoint(new PointF(c, b));
        shapeData.addPoint(new PointF(c, d));
        shapeData.addPoint(new PointF(a, d));
        buildPath();
    }

    @Override
    public void penDown(float x, float y) {
        selected = true;
        downX = x;
        downY = y;
    }

    @Override
    public boolean isEditable() {
        // After any setPosition call four corners are stored, so this passes whenever the state is
        // valid.
        return this.state.isValid() && shapeData.getPointCount() >= 2;
    }
}
