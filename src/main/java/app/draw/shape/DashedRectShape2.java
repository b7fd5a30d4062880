/*
 * Draws a thin dashed rectangle during a drag. penDown stores the anchor corner, and every
 * setPosition replaces the four corners and rebuilds a closed path through them. Paint comes only
 * from the fixed strokeColor, not from state or config.
 */
package app.draw.shape;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import org.json.JSONObject;

public class DashedRectShape2 extends ShapeItem {
    private int strokeColor;
    private float startX;
    private float startY;

    public DashedRectShape2() {
        shapeType = 400004;
        shapeData.setType(shapeType);

        // The alpha given here does not survive, because applyPaintStyle calls setAlpha(255) after
        // setColor and keeps only the RGB channels.
        strokeColor = Color.argb(160, 255, 100, 100);

        applyPaintStyle();
    }

    @Override
    protected void applyPaintStyle() {
        int strokeWidth = 1;
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setAlpha(255);

        // Intervals of 5 and 5 give 5px dashes separated by 5px gaps, and the phase of 1 shifts
        // the start of the pattern by one pixel.
        DashPathEffect dashpatheffect = new DashPathEffect(new float[]{5, 5, 5, 5}, 1);
        paint.setPathEffect(dashpatheffect);
    }

    /**
     * Reads points 0 to 3, so it needs the four corners that setPosition always writes.
     */
    private void hideHandles() {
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
        return null;
    }

    @Override
    public JSONObject toJson(String dirPath) {
        return null;
    }

    @Override
    public void applyMatrixChange(Matrix matrix) {

    }

    @Override
    public void penUp(float x, float y) {

    }

    @Override
    public void moveHandle(int hitHandle, float x, float y) {

    }

    /**
     * The anchor comes from penDown, so penDown must be called first. width and height are
     * reused as swap temporaries so that startX/startY end up as the smaller corner. Example:
     * anchor x 100 and pointer x 40 give startX 40 and x 100.
     */
    @Override
    public void setPosition(float x, float y) {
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

        // Regular rectangle
        shapeData.clearPoints();
        // After normalising, the corners go top-left, top-right, bottom-right, bottom-left. Anchor
        // (100,50) and pointer (40,80) give (40,50), (100,50), (100,80), (40,80).
        shapeData.addPoint(new PointF(startX, startY));
        shapeData.addPoint(new PointF(x, startY));
        shapeData.addPoint(new PointF(x, y));
        shapeData.addPoint(new PointF(startX, y));

        hideHandles();
    }

    @Override
    public void penDown(float x, float y) {
        // Only records the anchor; no point is stored until setPosition runs.
        selected = true;
        startX = x;
        startY = y;
    }

    @Override
    public boolean isEditable() {
        return true;
    }
}
