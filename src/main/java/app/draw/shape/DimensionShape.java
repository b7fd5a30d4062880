/*
 * Draws an oblique box from one drag. penDown stores the anchor, setPosition derives eight corner
 * points from the normalised rectangle, and hideHandles turns them into two painted sub-shapes.
 * Visible edges go into a solid strokePath, and the three edges meeting at point 7 go into a
 * dashed guidePath drawn in a faded colour. applyPaintStyle must run before hideHandles because it
 * creates both paints and both paths from the current state. toJson writes colour, width and style
 * back to shapeData, and loadFrom restores them.
 */
package app.draw.shape;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.ViewHost;
import app.canvas.image.stroke.PaintedPath;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DimensionShape extends ShapeItem {
    // Shape - stroke (line art)
    private Path strokePath;
    private Paint strokePaint;

    // Shape - guides (construction lines)
    private Path guidePath;
    private Paint guidePaint;
    /**
     * Alpha on a 0-255 scale that fadedColor gives the guide colour.
     */
    private int guideAlpha = 100;

    // Initial point saving
    private float startX;
    private float startY;

    public DimensionShape() {
        super();
        shapeType = 200017;
        shapeData.setType(shapeType);
        subShapes = new ArrayList<>();
        state.setColor(config.getPenColor(shapeType));
        state.setStrokeWidth(config.getPenWidth(shapeType));
        state.setStyle(Paint.Style.STROKE);
        applyPaintStyle();
    }

    @Override
    protected void applyPaintStyle() {
        float strokeWidth = state.getStrokeWidth();

        // Main lines
        strokePaint = new Paint();
        strokePaint.setColor(state.getColor());
        // Only the main stroke width is converted with dpToPx; the guide paint below uses the raw
        // state value.
        strokePaint.setStrokeWidth(ViewHost.INSTANCE.dpToPx(strokeWidth));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setAlpha(255);
        strokePath = new Path();

        // Construction lines
        guidePaint = new Paint();
        guidePaint.setColor(fadedColor(state.getColor()));
        guidePaint.setStrokeWidth(strokeWidth);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeJoin(Paint.Join.ROUND);
        guidePaint.setStrokeCap(Paint.Cap.ROUND);
        guidePaint.setAntiAlias(true);
        guidePaint.setDither(true);
        // Dash length grows with the stroke width: width 3 gives 8px dashes and 8px gaps, starting
        // one pixel into the pattern.
        float dashSize = strokeWidth + 5;
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{dashSize, dashSize, dashSize, dashSize}, 1);
        guidePaint.setPathEffect(dashPathEffect);
        // Both paths are replaced by new empty ones here, so hideHandles has to run afterwards to
        // refill them.
        guidePath = new Path();
    }

    private int fadedColor(int color) {
        // Keeps the red, green and blue channels of color and replaces its alpha with guideAlpha,
        // so opaque red becomes red at alpha 100.
        return Color.argb(guideAlpha, (16711680 & color) >> 16, (65280 & color) >> 8, 255 & color);
    }

    /**
     * Needs all eight points written by setPosition: indices 0-3 for the dragged rectangle and 4-7
     * for the offset one.
     */
    private void hideHandles() {
        List<PaintedPath> plotSubShapes = new ArrayList<>();

        // Stroke paints
        strokePath.reset();
        // Draws the front rectangle, the back top and right edges, and the depth edges 0-4, 1-5
        // and 2-6. The final move adds edge 1-2. No edge touching point 7 is included.
        strokePath.moveTo(shapeData.getPoint(0).x, shapeData.getPoint(0).y);
        strokePath.lineTo(shapeData.getPoint(1).x, shapeData.getPoint(1).y);
        strokePath.lineTo(shapeData.getPoint(5).x, shapeData.getPoint(5).y);
        strokePath.lineTo(shapeData.getPoint(4).x, shapeData.getPoint(4).y);
        strokePath.lineTo(shapeData.getPoint(0).x, shapeData.getPoint(0).y);
        strokePath.lineTo(shapeData.getPoint(3).x, shapeData.getPoint(3).y);
        strokePath.lineTo(shapeData.getPoint(2).x, shapeData.getPoint(2).y);
        strokePath.lineTo(shapeData.getPoint(6).x, shapeData.getPoint(6).y);
        strokePath.lineTo(shapeData.getPoint(5).x, shapeData.getPoint(5).y);
        strokePath.moveTo(shapeData.getPoint(1).x, shapeData.getPoint(1).y);
        strokePath.lineTo(shapeData.getPoint(2).x, shapeData.getPoint(2).y);
        plotSubShapes.add(new PaintedPath(strokePath, strokePaint));

        // Construction lines
        guidePath.reset();
        // Each moveTo returns to point 7, giving three dashed segments to points 4, 3 and 6.
        guidePath.moveTo(shapeData.getPoint(7).x, shapeData.getPoint(7).y);
        guidePath.lineTo(shapeData.getPoint(4).x, shapeData.getPoint(4).y);
        guidePath.moveTo(shapeData.getPoint(7).x, shapeData.getPoint(7).y);
        guidePath.lineTo(shapeData.getPoint(3).x, shapeData.getPoint(3).y);
        guidePath.moveTo(shapeData.getPoint(7).x, shapeData.getPoint(7).y);
        guidePath.lineTo(shapeData.getPoint(6).x, shapeData.getPoint(6).y);
        plotSubShapes.add(new PaintedPath(guidePath, guidePaint));

        // Reset 1st layer
        path.reset();
        // The base path is a polyline through every stored point in index order. For index 0 it
        // moves to the point and then draws a zero-length line to the same point.
        for (int i = 0; i < shapeData.getPointCount(); i++) {
            if (i == 0) {
                path.moveTo(shapeData.getPoint(i).x, shapeData.getPoint(i).y);
            }
            path.lineTo(shapeData.getPoint(i).x, shapeData.getPoint(i).y);
        }
        // A new list replaces subShapes on each rebuild rather than the old one being cleared.
        subShapes = plotSubShapes;
        computeBounds();
    }

    @Override
    public ShapeItem duplicate() {
        DimensionShape copy = new DimensionShape();
        copy.setShapeData(shapeData.copy());
        copy.setBounds(new RectF(bounds));
        // The copy's state is replaced first, then its paints and paths are rebuilt, and only then
        // are the eight copied points plotted.
        copy.state = createState();
        copy.applyPaintStyle();
        copy.hideHandles();
        copy.refreshHandles();
        return copy;
    }

    public void loadFrom(JSONObject jsonObject, String dirPath, String version) throws JSONException {
        shapeData.fromJson(jsonObject, dirPath, version);
        state.setColor(shapeData.getColor());
        state.setStrokeWidth(shapeData.getStrokeWidth());
        state.setStyle(shapeData.getStyle());
        applyPaintStyle();
        hideHandles();
    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException {
        if (!isEditable()) {
            return null;
        }
        shapeData.setColor(state.getColor());
        shapeData.setStrokeWidth(state.getStrokeWidth());
        shapeData.setStyle(state.getStyle());
        return shapeData.toJson(dirPath);
    }

    @Override
    public void applyMatrixChange(Matrix matrix) {
        hideHandles();
    }

    @Override
    public void penUp(float x, float y) {
        selected = false;
    }

    @Override
    public void moveHandle(int handleId, float dx, float dy) {

    }

    @Override
    public void setPosition(float x, float y) {
        // The anchor comes from penDown. width and height double as swap temporaries so that
        // startX ≤ x and startY ≤ y afterwards.
        float startX, startY, width, height;
        width = x - this.startX;
        height = y - this.startY;
        startX = this.startX;
        startY = this.startY;
        if (width < 0) {
            width = startX;
            startX = x;
            x = width;
        }
        if (height < 0) {
            height = startY;
            startY = y;
            y = height;
        }

        // Regular cube
        shapeData.clearPoints();
        shapeData.addPoint(new PointF(startX, startY));  // Top left corner
        shapeData.addPoint(new PointF(x, startY));       // Top right corner
        shapeData.addPoint(new PointF(x, y));            // Bottom right corner
        shapeData.addPoint(new PointF(startX, y));       // Bottom left corner

        // With startX 0 and x 100, width3D is 50 and height3D is 25, so the second rectangle sits
        // 50 to the right and 25 up. Depth depends only on the dragged width.
        float width3D = (x - startX) / 2;
        float height3D = width3D / 2;        // Perspective
        shapeData.addPoint(new PointF(startX + width3D, startY - height3D));  // Top left corner
        shapeData.addPoint(new PointF(x + width3D, startY - height3D));       // Top right corner
        shapeData.addPoint(new PointF(x + width3D, y - height3D));            // Bottom right corner
        shapeData.addPoint(new PointF(startX + width3D, y - height3D));       // Bottom left corner

        hideHandles();
    }

    @Override
    public void penDown(float x, float y) {
        // Only stores the anchor; setPosition writes all eight points.
        selected = true;
        startX = x;
        startY = y;
    }

    @Override
    public boolean isEditable() {
        return state.isValid() && shapeData.getPointCount() >= 2;
    }
}
