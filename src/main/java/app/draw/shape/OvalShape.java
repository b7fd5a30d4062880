/*
 * Draws an ellipse fitted to the box spanned by the pen-down point and the current pen position.
 * setPosition orders the two corners, samples the ellipse into shapeData as a polyline and calls
 * buildPath, which joins the points into a closed path. loadState, duplicate and applyMatrixChange
 * rebuild the path from the stored points. Whether the shape is filled or stroked comes from
 * config for this shape type.
 */
package app.draw.shape;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class OvalShape extends GuideShape {

    /**
     * Drag start, set by penDown and read by setPosition.
     */
    private float downX, downY;

    public OvalShape() {
        super();
        this.shapeType = 200003;
        this.shapeData.setType(this.shapeType);

        Paint.Style defaultStyle = config.getShapeFill(shapeType)? Paint.Style.FILL : Paint.Style.STROKE;
        state.setColor(config.getPenColor(shapeType));
        state.setWidth(config.getPenWidth(shapeType));
        state.setStyle(defaultStyle);
        applyPaintStyle();
    }

    /**
     * Needs at least one stored point. close() supplies the final edge back to the start, so the
     * repeated end point is not drawn.
     */
    private void buildPath() {
        path.reset();
        PointF p = shapeData.getPoint(0);
        path.moveTo(p.x, p.y);
        for (int i = 1; i < shapeData.getPointCount() - 1; i++) { //the last point repeats the first
            p = shapeData.getPoint(i);
            path.lineTo(p.x, p.y);
        }
        path.close();
        computeBounds();
    }

    @Override
    public ShapeItem duplicate() {
        OvalShape item = new OvalShape();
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

    /**
     * Pen up does nothing here.
     */
    @Override
    public void penUp(float x, float y) {

    }

    @Override
    public void applyMatrixChange(Matrix m) {
        buildPath();
    }

    @Override
    public void setPosition(float x, float y) {
        // Swaps coordinates so (a, b) is top-left and (c, d) bottom-right whichever way the drag
        // went. w and h are the semi-axes and (j, k) is the centre. For example, a drag from (100,
        // 80) to (40, 20) gives a = 40, c = 100, b = 20 and d = 80, so w = h = 30 around (70, 50).
        float a = downX, b = downY;
        float c = x, d = y, dX, dY;

        dX = x - downX;
        dY = y - downY;

        if(dX < 0) { a = x; c = downX; }
        if(dY < 0) { b = y; d = downY; }

        shapeData.clearPoints();
        float w, h, j, k;
        w = (c-a)/2;
        h = (d-b)/2;
        j = (a+c)/2;
        k = (b+d)/2;
        // The list starts and ends at (j + w, k), the angle-0 point, with about 126 samples taken
        // at 0.05 radian steps in between.
        shapeData.addPoint(new PointF(j+w,k));
        for(float x1 = 0; x1 <= Math.PI*2; x1+=0.05F) {
            shapeData.addPoint(new PointF((float) (j + w * Math.cos(x1)), (float) (k + h * Math.sin(x1))));
        }
        shapeData.addPoint(new PointF(j+w,k));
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
        // setPosition always stores at least three points, so after any drag only state.isValid
        // decides.
        return this.state.isValid() && shapeData.getPointCount() >= 2;
    }
}
