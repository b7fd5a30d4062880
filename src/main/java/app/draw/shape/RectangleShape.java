/*
 * Builds a four-point parallelogram from an anchor set in penDown to the current drag point and
 * draws it as a closed path. setPosition recomputes all four points and rebuilds the path.
 * applyMatrixChange and readFromJson only rebuild the path from the stored points. Paint settings
 * move from the shape data into the paint state on load and back again on save.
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
 * A four-point shape that grows out from where the user starts drawing
 * to the current point, with the bottom edge shifted sideways by a third of its width.
 */
public class RectangleShape extends GuideShape
{
    /**
     * Anchor from penDown; setPosition reads it, so it must be set first.
     */
    private float startX;
    private float startY;

    /**
     * Sets up the shape ready to be drawn.
     */
    public RectangleShape()
    {
        super();
        shapeType = 200025;
        shapeData.setType(shapeType);
        Paint.Style style = config.getShapeFill(shapeType) ?
                Paint.Style.FILL : Paint.Style.STROKE;
        // Unlike the ellipse, this shape's state is marked as not scalable.
        state.setScalable(false);
        state.setColor(config.getPenColor(shapeType));
        state.setStrokeWidth(config.getPenWidth(shapeType));
        state.setStyle(style);
        applyPaintStyle();
    }

    /**
     * Reads points 0 to 3 unconditionally, so the shape data must hold at least four points before
     * this runs. The path is closed back to point 0.
     */
    private void hideHandles()
    {
        path.reset();
        path.moveTo(shapeData.getPoint(0).x, shapeData.getPoint(0).y);
        path.lineTo(shapeData.getPoint(1).x, shapeData.getPoint(1).y);
        path.lineTo(shapeData.getPoint(2).x, shapeData.getPoint(2).y);
        path.lineTo(shapeData.getPoint(3).x, shapeData.getPoint(3).y);
        path.close();
        computeBounds();
    }

    @Override
    public void moveHandle(int index, float dx, float dy) {}

    @Override
    public ShapeItem duplicate()
    {
        RectangleShape shape = new RectangleShape();
        shape.setShapeData(shapeData.copy());
        shape.setBounds(new RectF(bounds));
        // A state created from this shape replaces the one the constructor built from config, and
        // the path is rebuilt from the copied points before the handles are refreshed.
        shape.state = createState();
        shape.applyPaintStyle();
        shape.hideHandles();
        shape.refreshHandles();
        return shape;
    }

    public void readFromJson(JSONObject json, String dirPath, String version) throws JSONException
    {
        shapeData.fromJson(json, dirPath, version);
        state.setColor(shapeData.getColor());
        state.setStrokeWidth(shapeData.getStrokeWidth());
        state.setStyle(shapeData.getStyle());
        applyPaintStyle();
        // The paint state is restored from the loaded data before the path is rebuilt.
        hideHandles();
    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException
    {
        // Returns null for hidden shapes or shapes with fewer than two points.
        if (!isEditable())
            return null;
        shapeData.setColor(state.getColor());
        shapeData.setStrokeWidth(state.getStrokeWidth());
        shapeData.setStyle(state.getStyle());
        return shapeData.toJson(dirPath);
    }

    @Override
    public void penUp(float x, float y)
    {
        // Clears the selection flag; the release point is not used.
        selected = false;
    }

    @Override
    public void applyMatrixChange(Matrix matrix)
    {
        hideHandles();
    }

    @Override
    public void setPosition(float x, float y)
    {
        float sx, ex, sy, ey;
        sx = startX;
        ex = x;
        sy = startY;
        ey = y;
        // Swaps coordinates so that sx ≤ ex and sy ≤ ey whichever way the finger went.
        if (x - sx < 0)
        {
            ex = startX;
            sx = x;
        }
        if (y - sy < 0)
        {
            ey = startY;
            sy = y;
        }
        shapeData.clearPoints();
        shapeData.addPoint(new PointF(sx, sy));
        shapeData.addPoint(new PointF(ex, sy));
        // The bottom edge is shifted by a third of the width in the drag direction. Anchor (0, 0)
        // dragged to (90, 60) gives (0, 0), (90, 0), (120, 60), (30, 60). Dragged to (-90, 60) it
        // gives (-90, 0), (0, 0), (-30, 60), (-120, 60). When x equals startX, the right branch
        // runs with a width of zero.
        if (x < startX) // Left.
        {
            shapeData.addPoint(new PointF(ex - (ex - sx) / 3, ey));
            shapeData.addPoint(new PointF(sx - (ex - sx) / 3, ey));
        }
        else // Right.
        {
            shapeData.addPoint(new PointF(ex + (ex - sx) / 3, ey));
            shapeData.addPoint(new PointF(sx + (ex - sx) / 3, ey));
        }
        hideHandles();
    }

    @Override
    public void penDown(float x, float y)
    {
        selected = true;
        startX = x;
        startY = y;
    }

    @Override
    public boolean isEditable()
    {
        return state.isVisible() && shapeData.getPointCount() >= 2;
    }
}
