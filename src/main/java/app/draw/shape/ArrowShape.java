/*
 * Draws a straight arrow. penDown stores the anchor as point 0, and each setPosition makes the
 * pointer the tip (point 1) and derives two barb ends (points 2 and 3) from the anchor-to-tip
 * direction. Once four points exist, hideHandles builds the path as a shaft plus one barb, then
 * the second barb from the tip. Loading from JSON, duplicating and matrix changes rebuild that
 * same path from the stored points. toJson yields null until all four points exist.
 */
package app.draw.shape;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An arrow shape that goes from a start point to an end point with an arrow tip at the end point
 */
public class ArrowShape extends GuideShape {
    /**
     * Anchor recorded by penDown; setPosition measures the arrow direction from this point to the
     * tip.
     */
    private float startX;
    private float startY;


    /**
     * Applies the standard 2D rotation by angle radians, then rescales the result to newMagnitude.
     * The callers here always pass normalize as true. A zero input vector gives magnitude 0 and so
     * NaN components, which setPosition checks for.
     */
    private double[] rotateVector(float x, float y, double angle, boolean normalize, double newMagnitude) {
        double[] newVector = new double[2];
        double x1 = (x * Math.cos(angle) - y * Math.sin(angle));
        double y1 = (x * Math.sin(angle) + y * Math.cos(angle));
        if (normalize) {

            double magnitude = Math.sqrt(x1 * x1 + y1 * y1);
            newVector[0] = x1 / magnitude * newMagnitude;
            newVector[1] = y1 / magnitude * newMagnitude;
        }


        return newVector;
    }

    /**
     * Reads points 0 to 3, so those four points must exist. The path runs anchor, tip, first barb,
     * then jumps back to the tip for the second barb, so both barbs meet at the tip. computeBounds
     * is called only after the path is complete.
     */
    private void hideHandles() {

        path.reset();
        path.moveTo(shapeData.getPoint(0).x, shapeData.getPoint(0).y);
        path.lineTo(shapeData.getPoint(1).x, shapeData.getPoint(1).y);
        path.lineTo(shapeData.getPoint(2).x, shapeData.getPoint(2).y);


        path.moveTo(shapeData.getPoint(1).x, shapeData.getPoint(1).y);
        path.lineTo(shapeData.getPoint(3).x, shapeData.getPoint(3).y);

        computeBounds();
    }

    public ArrowShape(){
        super();
        // Type code passed to shapeData and used as the key for the configured pen color and
        // width.
        shapeType = 200006;
        shapeData.setType(shapeType);
        state.setColor(config.getPenColor(shapeType));
        state.setStrokeWidth(config.getPenWidth(shapeType));
        state.setStyle(Paint.Style.STROKE);
        applyPaintStyle();
    }

    @Override
    public ShapeItem duplicate() {
        ArrowShape shape = new ArrowShape();
        shape.setShapeData(this.shapeData.copy());
        shape.setBounds(new RectF(bounds));
        shape.state = createState( );
        shape.applyPaintStyle();
        // Builds the copy's path from its copied four points.
        shape.hideHandles();
        shape.refreshHandles();
        return shape;
    }

    @Override
    public void moveHandle(int index, float x, float y) {

    }

    public void readJson(JSONObject json, String dirPath, String version) throws JSONException {
        shapeData.fromJson(json, dirPath, version);
        state.setColor(shapeData.getColor());
        state.setStrokeWidth(shapeData.getStrokeWidth());
        // The style is forced to STROKE instead of being read back from the file, matching the
        // constructor.
        state.setStyle(Paint.Style.STROKE);
        applyPaintStyle();
        hideHandles();
    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException {
        if(!isEditable()) return  null;

        // Copies the live paint settings into shapeData so the JSON carries the current color,
        // width and style.
        shapeData.setColor(state.getColor());
        shapeData.setStrokeWidth(state.getStrokeWidth());
        shapeData.setStyle(state.getStyle());

        return shapeData.toJson(dirPath);
    }



    @Override
    public void penUp(float x, float y) {
        selected=false;
    }

    @Override
    public void applyMatrixChange(Matrix matrix) {
        // The matrix argument is not read; the path is rebuilt from the stored points.
        hideHandles();
    }

    @Override
    public void setPosition(float x, float y) {
        // arrow head barbs: half width and length derived from the pen width
        final double side = config.getPenWidth(shapeType) + 7.0F;
        // With length twice side, theta = atan(0.5) ≈ 26.57° and radius = side·√5. For a pen width
        // of 3, side is 10 and radius ≈ 22.36. An arrow pointing along +x then gets rotated
        // vectors (20, 10) and (20, −10), so the barbs end at (x−20, y−10) and (x−20, y+10).
        final double length = 2.0 * side;
        final double theta = Math.atan(side / length);
        final double radius = Math.sqrt(side * side + length * length);
        double[] point1, point2;
        point1  = rotateVector(x - startX, y - startY, theta, true, radius);
        point2  = rotateVector(x - startX, y - startY, -theta, true, radius);



        // Subtracting steps back from the tip toward the anchor, so the barbs trail behind the
        // tip.
        double ex = x - point1[0];
        double ey = y - point1[1];
        double ax = x - point2[0];
        double ay = y - point2[1];

        // intValue truncates toward zero, so barb ends land on whole numbers; for example, 79.6
        // becomes 79 and −0.4 becomes 0.
        int exi = Double.valueOf(ex).intValue();
        int eyi = Double.valueOf(ey).intValue();
        int axi = Double.valueOf(ax).intValue();
        int ayi = Double.valueOf(ay).intValue();

        // A NaN coordinate skips the update; that is the case when the tip sits on the
        // anchor.
        if(!Double.isNaN(ex) && !Double.isNaN(ey) && !Double.isNaN(ax) && !Double.isNaN(ay)) {
            // The first valid call after penDown finds one point and appends three. Later calls
            // overwrite points 1 to 3 in place.
            if (shapeData.getPointCount() == 4) {
                shapeData.setPoint(1, new PointF(x, y));
                shapeData.setPoint(2, new PointF(exi, eyi));
                shapeData.setPoint(3, new PointF(axi, ayi));
            } else {
                shapeData.addPoint(new PointF(x, y));
                shapeData.addPoint(new PointF(exi, eyi));
                shapeData.addPoint(new PointF(axi, ayi));
            }
        }
        // Skipping the rebuild below four points keeps hideHandles from reading points that do not
        // exist yet, as when the first move lands on the anchor.
        if(shapeData.getPointCount()==4)
            hideHandles();

    }

    @Override
    public void penDown(float x, float y) {
        selected = true;
        // Point 0 is the anchor; setPosition relies on it being the only point when it appends the
        // rest.
        shapeData.addPoint(new PointF(x, y));
        startX = x;
        startY = y;
    }

    @Override
    public boolean isEditable() {
        // Requires a valid state and all four points.
        return state.isValid() && shapeData.getPointCount() >=4;
    }
}
