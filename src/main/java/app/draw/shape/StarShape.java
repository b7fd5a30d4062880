/*
 * Draws a five-pointed star inscribed in the circle whose diameter runs from the pen-down point to
 * the current pen position. setPosition computes ten alternating outer and inner vertices into
 * shapeData, and buildPath closes them into a path. loadState, duplicate and applyMatrixChange
 * rebuild from the stored vertices without recomputing them. penDown selects the shape and penUp
 * deselects it.
 */
package app.draw.shape;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.math.AngleMath;

public class StarShape extends GuideShape {
    /**
     * Drag start, one end of the circle's diameter; read by translatePoints.
     */
    private float downX, downY;

    public StarShape() {
        super();
        this.shapeType = 200007;
        this.shapeData.setType(this.shapeType);

        Paint.Style defaultStyle = config.getShapeFill(shapeType)? Paint.Style.FILL : Paint.Style.STROKE;
        state.setColor(config.getPenColor(shapeType));
        state.setWidth(config.getPenWidth(shapeType));
        state.setStyle(defaultStyle);
        applyPaintStyle();
    }

    /**
     * R is half the drag length and (X, Y) its midpoint. The inner radius r = R · sin 18° / cos
     * 36°, about 0.382 R, puts each inner vertex on the lines joining outer points, giving a
     * regular star. For example, a drag 200 px long gives R = 100 and r ≈ 38.2.
     */
    private void translatePoints(float x, float y) {
        double R,r,X,Y;
        double t;

        PointF p = null;

        R = (AngleMath.distance(x, y, downX, downY))/2;
        r = (Math.sin(Math.PI/10)*R)/(Math.cos(Math.PI/5));
        X = downX + (x - downX)/2;
        Y = downY + (y - downY)/2;

        shapeData.clearPoints();
        //outer and inner vertices alternate, angles in degrees
        for(int i = 0; i < 5; i++) {
            // Outer vertex i sits at 90 + 72i degrees, so the first one points straight up. y is
            // subtracted because screen y grows downward.
            t = (i*72+90)*(Math.PI/180);
            p = new PointF((float) (X+R*Math.cos(t)),
                    (float)(Y-R*Math.sin(t)));
            shapeData.addPoint(p);
            // The inner vertex after it sits at 126 + 72i degrees, halfway between outer vertex i
            // and outer vertex i + 1.
            t = ((i+1)*72+54)*(Math.PI/180);
            p = new PointF((float) (X+r*Math.cos(t)),
                    (float)(Y-r*Math.sin(t)));
            shapeData.addPoint(p);
        }
    }

    /**
     * Needs at least one stored point; close() adds the edge from the last inner vertex back to
     * the top point.
     */
    private void buildPath() {
        path.reset();
        PointF p = shapeData.getPoint(0);
        path.moveTo(p.x, p.y);
        for (int i = 1; i < shapeData.getPointCount(); i++) {
            p = shapeData.getPoint(i);
            path.lineTo(p.x, p.y);
        }
        path.close();
        computeBounds();
    }

    @Override
    public ShapeItem duplicate() {
        StarShape item = new StarShape();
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
        selected = false;
    }

    @Override
    public void applyMatrixChange(Matrix m) {
        // The matrix is not read; the path is rebuilt from the stored vertices.
        buildPath();
    }

    @Override
    public void setPosition(float x, float y) {
        path.reset();
        // Vertices depend only on the start and current points, so the star is recomputed from
        // scratch on every move.
        translatePoints(x, y);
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
        // setPosition always stores ten vertices, so after any drag only state.isValid decides.
        return this.state.isValid() && shapeData.getPointCount() >= 2;
    }
}
