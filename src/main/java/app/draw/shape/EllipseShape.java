/*
 * Builds an ellipse-like ring of points as the finger drags away from an anchor corner, stores
 * them in the shape data and turns them into a polyline path. penDown records the anchor, and each
 * setPosition recomputes every point and rebuilds the path. penUp, applyMatrixChange and
 * readFromJson only rebuild the path from the stored points. Colour, width and fill live in the
 * paint state; they are copied into the shape data on save and back into the state on load.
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
 * An ellipse that is stretched out from a starting point to where the finger currently is,
 * then re-approximated as a ring of points around its bounding box.
 */
public class EllipseShape extends GuideShape
{
    /**
     * Anchor recorded by penDown and read by setPosition, so penDown must run before the first
     * setPosition.
     */
    private float startX;
    private float startY;

    /**
     * Creates an ellipse with default pen / fill settings.
     */
    public EllipseShape()
    {
        super();
        // The same type code is set on shapeData, so saved data and the config lookups below use
        // one key.
        shapeType = 200008;
        shapeData.setType(shapeType);
        Paint.Style style = config.getShapeFill(shapeType) ?
                Paint.Style.FILL : Paint.Style.STROKE;
        state.setColor(config.getPenColor(shapeType));
        state.setStrokeWidth(config.getPenWidth(shapeType));
        state.setStyle(style);
        applyPaintStyle();
    }

    /**
     * Joins the stored points in order with straight lines and then refreshes the bounds. It reads
     * point 0 unconditionally, so it needs at least one point.
     */
    private void hideHandles()
    {
        path.reset();
        PointF point = shapeData.getPoint(0);
        path.moveTo(point.x, point.y);
        for (int index = 1; index < shapeData.getPointCount(); ++index)
        {
            point = shapeData.getPoint(index);
            path.lineTo(point.x, point.y);
        }
        computeBounds();
    }

    @Override
    public void moveHandle(int index, float dx, float dy) {}

    @Override
    public ShapeItem duplicate()
    {
        EllipseShape shape = new EllipseShape();
        shape.setShapeData(shapeData.copy());
        shape.setBounds(new RectF(bounds));
        // A state created from this shape replaces the one the constructor built from config. The
        // path is rebuilt from the copied points before the handles are refreshed.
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
        // The paint state is restored from the loaded data before the path is rebuilt, so the
        // shape draws with its saved look.
        state.setStyle(shapeData.getStyle());
        applyPaintStyle();
        hideHandles();
    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException
    {
        // Hidden shapes, or shapes with fewer than two points, produce null instead of JSON.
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
        // x and y are ignored; the path is only rebuilt from the current points.
        hideHandles();
    }

    @Override
    public void applyMatrixChange(Matrix matrix)
    {
        // The matrix is not applied here; only the path is rebuilt from the stored points.
        hideHandles();
    }

    @Override
    public void setPosition(float x, float y)
    {
        float sx, ex, sy, ey;
        int q;
        sx = startX;
        sy = startY;
        float dx = x - sx;
        float dy = y - sy;
        // q selects the quarter of the ring where the drag point is inserted.
        if (dx < 0 && dy > 0)
        {
            ex = startX;
            q = 1;
            sx = x;
        }
        else
        {
            ex = x;
            q = 0;
        }
        if (dx < 0 && dy < 0)
        {
            ex = startX;
            ey = startY;
            q = 2;
            sy = y;
            sx = x;
        }
        else
        {
            ey = y;
        }
        if (dx > 0 && dy < 0)
        {
            ey = startY;
            q = 3;
            sy = y;
        }
        // After the three checks, (sx, sy) is the top-left corner and (ex, ey) the bottom-right. q
        // is 0, 1, 2 or 3 for a drag down-right, down-left, up-left or up-right. For example,
        // anchor (100, 100) dragged to (40, 160) gives bounds (40, 100, 100, 160) and q = 1.
        RectF bounds = new RectF(sx, sy, ex, ey);
        float rx = (ex - sx) / 2;
        float ry = (ey - sy) / 2;
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        shapeData.clearPoints();
        ex = cx + rx;
        shapeData.addPoint(new PointF(ex, cy));
        // The ring starts and ends at the right-edge midpoint (cx + rx, cy) and steps by 0.1
        // radians, about 63 steps in all. When a step lands strictly between q·π/2 + 0.6 and q·π/2
        // + 0.9, the drag point (the bounding-box corner on that diagonal) is inserted and the
        // angle jumps to q·π/2 + 0.9. For q = 1 the window runs from about 2.17 to 2.47, so the
        // step near 2.2 triggers it.
        for (float rad = 0; rad < Math.PI * 2; rad += 0.1f)
        {
            if (rad > q * Math.PI / 2 + 0.6 && rad < q * Math.PI / 2 + 0.9)
            {
                rad = (float) (q * Math.PI / 2 + 0.9);
                shapeData.addPoint(new PointF(x, y));
            }
            sx = (float) (cx + rx * Math.cos(rad));
            sy = (float) (cy + ry * Math.sin(rad));
            shapeData.addPoint(new PointF(sx, sy));
        }
        shapeData.addPoint(new PointF(ex, cy));
        hideHandles();
    }

    @Override
    public void penDown(float x, float y)
    {
        // selected stays true after the finger lifts, because penUp does not clear it.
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
