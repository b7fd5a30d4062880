/*
 * Draws a coordinate grid between two corner points. penDown adds the first corner; the first
 * setPosition of a drag adds the second, and later moves reposition it. refresh rebuilds subShapes
 * each time: with FILL style it first adds background lines from updateBounds in borderPaint, then
 * it always adds the axes, ticks and arrow heads from hideHandles in gridPaint. The step between
 * lines comes from spacing, which the constructor, setSpacing and readJson set and toJson saves.
 * applyPaintStyle creates both paints and both paths, so it must run before any refresh.
 */
package app.draw.shape;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.ViewHost;
import app.canvas.image.stroke.PaintedPath;

public class GridShape extends GuideShape {
    /**
     * False means the next setPosition appends a point; true means it moves the last one. penUp
     * resets it.
     */
    private  boolean started = false;

    /**
     * Alpha of the background line color set in applyPaintStyle: 150 out of 255.
     */
    private int alpha = 150;
    /**
     * The setting plus 10, or the step a loaded file saved, so it stays positive for any setting
     * of zero or more. The loops in updateBounds only end while it stays positive.
     */
    private float spacing;
    /**
     * Paint and path for the axes; borderPaint and fillPath serve the background lines.
     * applyPaintStyle recreates all four.
     */
    private Paint gridPaint;
    private Path gridpath;
    private Paint borderPaint;
    private Path fillPath;


    // Builds the two axes with tick marks every "spacing" and arrow heads at their ends
    private void hideHandles() {
        gridpath.reset();
        PointF p0 = shapeData.getPoint(0);
        PointF p1 = shapeData.getPoint(1);
        float left = p0.x>p1.x? p1.x:p0.x;
        float right = p0.x >p1.x? p0.x:p1.x;
        float top = p0.y >p1.y? p1.y:p0.y;
        // Midpoints use absolute spans, so the centre is correct whichever way the drag went.
        float middleY = top + Math.abs(p1.y-p0.y)/2;
        float middleX = left + Math.abs(p0.x-p1.x)/2;
        float minY = p0.y >p1.y? p1.y:p0.y;
        float maxY = p0.y >p1.y? p0.y:p1.y;
        // Size of the ticks and arrow heads: 2 dp in pixels, truncated to an int.
        final int arms = (int) ViewHost.INSTANCE.dpToPx(2);
        float boundLengthY = (maxY-minY)/2;
        float boundLengthX = (right -left)/2;

        // If half the width is less than one step, the horizontal axis shrinks to a stub of length
        // arms to the right of centre and gets no arrow head.
        if( boundLengthX < spacing) {
            gridpath.moveTo((left+right)/2, middleY);
            gridpath.lineTo((left+right)/2 + arms, middleY);
        }
        else {
            gridpath.moveTo(left, middleY);
            gridpath.lineTo(right, middleY);
        }
        // The same test applies to the vertical axis; its stub runs arms upward from the centre.
        if( boundLengthY < spacing) {
            gridpath.moveTo(middleX, middleY - arms);
            gridpath.lineTo(middleX, middleY);
        }
        else {
            gridpath.moveTo(middleX, minY);
            gridpath.lineTo(middleX, maxY);
        }

        // The tick loops start from these truncated values, so ticks sit at whole-pixel offsets
        // from the centre.
        final int _midy = (int) middleY;
        final int _left = (int) left;
        final int _right = (int) right;
        final int _top = (int) minY;
        final int _bottom = (int) maxY;
        final int _midx = (int) middleX;

        // Ticks step outward from the centre and stop arms short of each edge. For corners (0, 0)
        // and (200, 100), spacing 30 and arms of 4: x ticks fall at 70, 40, 10 and at 130, 160,
        // 190, and y ticks at 20 and 80.
        for(float i = _midx-spacing; i >= _left+arms; i -= spacing) {
            gridpath.moveTo(i, middleY);
            gridpath.lineTo(i, middleY-arms);
        }
        for(float i = _midx+spacing; i <= _right-arms; i += spacing) {
            gridpath.moveTo(i, middleY);
            gridpath.lineTo(i, middleY-arms);
        }

        // Ticks on the vertical axis point right, by arms; those on the horizontal axis point up.
        for(float i = _midy-spacing; i >= _top+arms; i -= spacing) {
            gridpath.moveTo(middleX, i);
            gridpath.lineTo(middleX+arms, i);
        }
        for(float i = _midy+spacing; i <= _bottom-arms; i += spacing) {
            gridpath.moveTo(middleX, i);
            gridpath.lineTo(middleX+arms, i);
        }

        // Arrow heads go only on the right end of the horizontal axis and the top end of the
        // vertical one. Each is two strokes reaching back 2·arms along the axis and arms to either
        // side.
        if( !(boundLengthX < spacing)) {
            gridpath.moveTo(right, middleY);
            gridpath.lineTo(right - 2 * arms, middleY - arms);
            gridpath.moveTo(right, middleY);
            gridpath.lineTo(right - 2 * arms, middleY + arms);
        }
        if( !(boundLengthY < spacing)) {
            gridpath.moveTo(middleX, minY);
            gridpath.lineTo(middleX - arms, minY + 2 * arms);
            gridpath.moveTo(middleX, minY);
            gridpath.lineTo(middleX + arms, minY + 2 * arms);
        }

    }

    // Fills the area with grid lines going outward from its center
    private void updateBounds() {
        // Lines step out from the centre in both directions while they stay between point 0 and
        // point 1. With corners (0, 0) and (200, 100) and spacing 30, horizontal lines fall at 50
        // and 20 going up and at 50 and 80 going down, so the centre line is added twice.
        fillPath.reset();
        PointF p0 = shapeData.getPoint(0);
        PointF p1 = shapeData.getPoint(1);
        float midX = (p0.x+p1.x)/2;
        float midY = (p0.y+p1.y)/2;

        float i = midY;
        while(i > p0.y) {
            fillPath.moveTo(p0.x, i);
            fillPath.lineTo(p1.x, i);
            i -= spacing;
        }
        i = midY;
        while(i < p1.y) {
            fillPath.moveTo(p0.x, i);
            fillPath.lineTo(p1.x, i);
            i += spacing;
        }
        i = midX;
        while(i > p0.x) {
            fillPath.moveTo(i, p0.y);
            fillPath.lineTo(i, p1.y);
            i -= spacing;
        }
        i = midX;
        while(i < p1.x) {
            fillPath.moveTo(i, p0.y);
            fillPath.lineTo(i, p1.y);
            i += spacing;
        }
    }

    private void refresh() {
        // Clearing first keeps sub-shapes from piling up across refreshes; the fill lines, when
        // present, come first in the list.
        subShapes.clear();

        if(state.getStyle() == Paint.Style.FILL) {
            updateBounds();
            subShapes.add(new PaintedPath(fillPath, borderPaint));
        }
        hideHandles();
        subShapes.add(new PaintedPath(gridpath, gridPaint));
        // Runs last so it sees the finished axes path.
        computeBounds();
    }
    public GridShape(){
        super();
        shapeType = 200010;
        shapeData.setType(shapeType);
        // Offset by 10 so a setting of 0 still gives a positive step.
        spacing = config.getObjectSeek(shapeType)+10;
        subShapes = new ArrayList<>();

        // FILL decides whether background lines are drawn; the state's own fill flag is turned off
        // regardless.
        Paint.Style style = config.getShapeFill(shapeType) ? Paint.Style.FILL : Paint.Style.STROKE;
        state.setFillEnabled(false);

        state.setColor(config.getPenColor(shapeType));
        state.setStrokeWidth(config.getPenWidth(shapeType));
        state.setStyle(style);

        applyPaintStyle();
    }

    @Override
    public ShapeItem duplicate() {
        GridShape shape = new GridShape();
        shape.setShapeData(this.shapeData.copy());
        shape.setBounds(new RectF(bounds));
        shape.state = createState( );
        shape.applyPaintStyle();
        // spacing must be copied before refresh, because the constructor loaded the configured
        // value instead.
        shape.spacing = this.spacing;
        shape.refresh();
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
        // The style is read back from the file, so a saved FILL grid regains its background lines.
        state.setStyle(shapeData.getStyle());
        // The saved step already includes the +10; a file without one keeps the setting's.
        spacing = (float) json.optDouble("step", spacing);
        applyPaintStyle();
        refresh();
    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException {
        if(!isEditable()) return  null;

        shapeData.setColor(state.getColor());
        shapeData.setStrokeWidth(state.getStrokeWidth());
        shapeData.setStyle(state.getStyle());
        // The step is stored with the +10 already included, which is what readJson expects.
        shapeData.setStep(spacing);
        return shapeData.toJson(dirPath);
    }



    public void setSpacing(int spacing) {
        // Takes the raw setting, adds 10 and rebuilds the grid at once.
        this.spacing = spacing + 10;
        refresh();
    }

    @Override
    public void penUp(float x, float y) {
        // Resetting started makes the next drag append its own second point instead of moving the
        // last one.
        started = false;
        selected=false;
    }
    @Override
    public void applyMatrixChange(Matrix matrix) {
        // The matrix is not read; everything is rebuilt from the two stored corners.
        refresh();
    }
    @Override
    public void setPosition(float x, float y) {
        if(!started) {

            started = true;
            shapeData.addPoint(new PointF(x, y));
        }
        else
            shapeData.setPoint(shapeData.getPointCount()-1, new PointF(x, y));

        // Nothing is built until both corners exist, since hideHandles and updateBounds read
        // points 0 and 1.
        if(shapeData.getPointCount()>=2)
            refresh();

    }

    @Override
    public void penDown(float x, float y) {
        selected = true;
        shapeData.addPoint(new PointF(x, y));
    }

    @Override
    public boolean isEditable() {
        // Requires a valid state and both corners.
        return state.isValid() && shapeData.getPointCount() >=2;
    }
    @Override
    public void computeBounds() {
        super.computeBounds();
        // The bounds from the superclass are then replaced by the bounds of the axes path, so the
        // background lines do not widen them.
        gridpath.computeBounds(bounds,true);
    }

    @Override
    public void applyPaintStyle() {
        gridPaint = new Paint();
        // The axes use the state's color at a fixed 2 px width; the state's stroke width is not
        // used here.
        gridPaint.setColor(state.getColor());
        gridPaint.setStrokeWidth(2f);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeJoin(Paint.Join.ROUND);
        gridPaint.setStrokeCap(Paint.Cap.ROUND);
        gridPaint.setAntiAlias(true);
        gridPaint.setDither(true);
        // New empty paths drop any earlier geometry until the next refresh.
        gridpath = new Path();
        borderPaint = new Paint();
        // Background lines use a fixed dark gray at alpha, 1 px wide, whatever the state's color.
        borderPaint.setColor(Color.argb(alpha, 50,50,50));
        borderPaint.setStrokeWidth(1f);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeJoin(Paint.Join.ROUND);
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        fillPath = new Path();
    }

}
