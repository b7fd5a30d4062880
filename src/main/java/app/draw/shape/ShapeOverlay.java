package app.draw.shape;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextPaint;

import app.ViewHost;
import app.DrawableIds;
import app.math.AngleMath;
import app.canvas.image.stroke.MarkupItem;

/**
 * Draws editing handles, bounding box or angle text over a shape.
 */
public class ShapeOverlay
{

    /**
     * Radius of the visible corner dot. handleRadius makes each handle's hit area a square 40 dp
     * across.
     */
    private int innerRadius = (int) ViewHost.INSTANCE.dpToPx(3);
    private int handleRadius = (int) ViewHost.INSTANCE.dpToPx(20);
    private RectF bounds;
    private RectF[] handles;
    private int normalColor = Color.argb(140, 255, 100, 100);
    private int selectedColor = Color.argb(160, 255, 100, 100);
    private int fadedColor = Color.argb(100, 255, 100, 100);
    private int activeColor = Color.argb(160, 255, 100, 100);
    private int angleColor = Color.rgb(4, 87, 183);
    private int validColor = Color.rgb(0, 100, 0);
    private float lastAngle = 0;
    private Path path = new Path();
    private Path handlePath;
    private Bitmap arrowBitmap;
    private float arrowHalfWidth;
    private float arrowHalfHeight;
    private Paint strokePaint = new Paint();
    private Paint handlePaint;
    private Paint textPaint;

    /**
     * Sets up the paints used for the dashed outline, the handles and the text labels.
     */
    public ShapeOverlay()
    {
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStrokeWidth(ViewHost.INSTANCE.dpToPx(1));
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        // Dash lengths are in pixels, not dp: 5 on, 5 off, starting 1 pixel into the pattern.
        strokePaint.setPathEffect(new DashPathEffect(new float[] {5, 5, 5, 5}, 1));
        handlePath = new Path();
        handlePaint = new Paint();
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setAntiAlias(true);
        handlePaint.setDither(true);
        handlePaint.setStrokeWidth(ViewHost.INSTANCE.dpToPx(1));
        handlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        textPaint = new TextPaint();
        textPaint.setColor(angleColor);
        textPaint.setTextSize(ViewHost.INSTANCE.dpToPx(12));
        textPaint.setStrokeWidth(ViewHost.INSTANCE.dpToPx(0.2f));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
    }

    /**
     * Stores the hit area for one handle and (optionally) adds the small dot to the handle path.
     *
     * @param x      x of the handle centre
     * @param y      y of the handle centre
     * @param index  position in {@link #handles}
     * @param inPath whether to also add the little dot to the handle path
     */
    private void addHandle(float x, float y, int index, boolean inPath)
    {
        // dot is the small dot that gets drawn; hitArea is the larger area stored as the handle.
        int i = innerRadius, j = handleRadius;
        RectF dot = new RectF(x - i, y - i, x + i, y + i);
        RectF hitArea = new RectF(x - j, y - j, x + j, y + j);
        handles[index] = hitArea;
        if (inPath)
            handlePath.addOval(dot, Path.Direction.CCW);
    }

    /**
     * Works out how much to rotate based on the angle between the shape centre and the current drag.
     *
     * @param x drag x
     * @param y drag y
     * @return a {@link Matrix} applying the incremental rotation around the shape centre
     */
    public Matrix computeRotation(float x, float y)
    {
        // Returns only the rotation since the previous call. lastAngle 0 counts as "no previous
        // sample", so the first call after setBounds gives a zero rotation. setBounds must have
        // run first.
        float angle = AngleMath.angleBetween(bounds.centerX(), bounds.centerY(), x, y);
        float startAngle = 0;
        if (lastAngle != 0)
            startAngle = angle - lastAngle;
        lastAngle = angle;
        Matrix matrix = new Matrix();
        matrix.postRotate(startAngle, bounds.centerX(), bounds.centerY());
        return matrix;
    }

    /**
     * Resets the paths and recycles the arrow bitmap.
     */
    public void reset()
    {
        path.reset();
        handlePath.reset();
        if (arrowBitmap != null)
        {
            // drawPath decodes the bitmap again the next time the arrow is shown.
            arrowBitmap.recycle();
            arrowBitmap = null;
        }
    }

    /**
     * Rebuilds the handles and dashed outline for the shape.
     *
     * @param penWidth    pen width, whose half widens the outline padding
     * @param shapeType   shape type code
     * @param editMode    edit mode; handles of the default outline are only built for SINGLE
     * @param itemData    shape data
     * @param bounds      shape bounds
     * @param showArrow   whether to leave room for the arrow handle
     */
    public void buildPath(float penWidth, int shapeType, ShapeItem.EditMode editMode, MarkupItem itemData, RectF bounds, boolean showArrow)
    {
        // The cast happens before the halving, so a penWidth of 7.8 adds 7 / 2 = 3 pixels.
        int padding = (int) ViewHost.INSTANCE.dpToPx(2) + (int)penWidth / 2;
        // Both paths are rebuilt from scratch; without these resets each build would add onto the
        // previous outline.
        path.reset();
        handlePath.reset();
        switch (shapeType)
        {
            case 200009:
            case 200015:
                // One handle per point.
                strokePaint.setColor(Color.YELLOW);
                handlePaint.setColor(Color.YELLOW);
                handlePaint.setStyle(Paint.Style.FILL);
                handles = new RectF[itemData.getPointCount()];
                for (int index = 0; index < itemData.getPointCount(); index++)
                    addHandle(itemData.getPoint(index).x, itemData.getPoint(index).y, index, true);
                break;

            case 200016:
                strokePaint.setColor(Color.YELLOW);
                handlePaint.setColor(Color.YELLOW);
                handlePaint.setStyle(Paint.Style.FILL);
                // Only points 2 and 3 get handles, so at least four points are needed.
                handles = new RectF[2];
                addHandle(itemData.getPoint(2).x, itemData.getPoint(2).y, 0, true);
                addHandle(itemData.getPoint(3).x, itemData.getPoint(3).y, 1, true);
                break;

            case 200029:
            case 200030:
            case 200031:
                strokePaint.setColor(Color.YELLOW);
                handlePaint.setColor(Color.YELLOW);
                handlePaint.setStyle(Paint.Style.FILL);
                handles = new RectF[2];
                addHandle(itemData.getPoint(2).x, itemData.getPoint(2).y, 0, true);
                addHandle(itemData.getPoint(3).x, itemData.getPoint(3).y, 1, true);
                break;

            case 202001:
                strokePaint.setColor(Color.YELLOW);
                handlePaint.setColor(Color.YELLOW);
                handlePaint.setStyle(Paint.Style.FILL);
                handles = new RectF[1];
                addHandle(itemData.getPoint(2).x, itemData.getPoint(2).y, 0, true);
                break;

            case 202003:
                // With any other point count nothing is added, and handles keeps the array from
                // the previous build. Point 0 never gets a handle.
                if (itemData.getPointCount() == 4)
                {
                    strokePaint.setColor(Color.YELLOW);
                    handlePaint.setColor(Color.YELLOW);
                    handlePaint.setStyle(Paint.Style.FILL);
                    handles = new RectF[3]; // 3 points.
                    addHandle(itemData.getPoint(1).x, itemData.getPoint(1).y, 0, true);
                    addHandle(itemData.getPoint(2).x, itemData.getPoint(2).y, 1, true);
                    addHandle(itemData.getPoint(3).x, itemData.getPoint(3).y, 2, true);
                }
                break;

            case 400003:
            {
                strokePaint.setColor(selectedColor);
                handlePaint.setColor(selectedColor);
                // Only corners 0–3 of the eight slots are filled and the rest stay null. No
                // outline is built here, so users of getHandles must skip null entries.
                handles = new RectF[8];
                float left = bounds.left;
                float top = bounds.top;
                float right = bounds.right;
                float bottom = bounds.bottom;
                addHandle(left, top, 0, true);
                addHandle(right, top, 1, true);
                addHandle(right, bottom, 2, true);
                addHandle(left, bottom, 3, true);
                break;
            }

            case 400004:
                strokePaint.setColor(activeColor);
                handlePaint.setColor(activeColor);
                // No dots and no outline are built, and all eight slots are null.
                handles = new RectF[8];
                break;

            default:
                float left, top, right, bottom;
                if (editMode == ShapeItem.EditMode.SINGLE)
                {
                    strokePaint.setColor(normalColor);
                    handlePaint.setColor(normalColor);
                    handles = new RectF[8];
                    left = bounds.left - padding;
                    top = bounds.top - padding;
                    right = bounds.right + padding;
                    bottom = bounds.bottom + padding;
                    float centerX = (bounds.left + bounds.right) / 2;
                    float centerY = top;
                    // Each edge is its own segment stopping innerRadius short of the corner, so
                    // the lines don't cross the corner dots.
                    path.moveTo(left + innerRadius, top);
                    if (showArrow)
                    {
                        // Leave a gap in the top edge for the arrow bitmap.
                        loadArrowBitmap();
                        path.lineTo(centerX - arrowHalfWidth, centerY);
                        path.moveTo(centerX + arrowHalfWidth, centerY);
                    }
                    path.lineTo(right - innerRadius, top);
                    path.moveTo(right, top + innerRadius);
                    path.lineTo(right, bottom - innerRadius);
                    path.moveTo(right - innerRadius, bottom);
                    path.lineTo(left + innerRadius, bottom);
                    path.moveTo(left, bottom - innerRadius);
                    path.lineTo(left, top + innerRadius);
                }
                else
                {
                    strokePaint.setColor(fadedColor);
                    // The empty array means nothing can be hit. The 2 px margin is in pixels, and
                    // handlePaint keeps its previous colour.
                    handles = new RectF[]{};
                    left = bounds.left - 2;
                    top = bounds.top - 2;
                    right = bounds.right + 2;
                    bottom = bounds.bottom + 2;
                    path.moveTo(left, top);
                    path.lineTo(right, top);
                    path.lineTo(right, bottom);
                    path.lineTo(left, bottom);
                    path.close();
                }
                if (editMode == ShapeItem.EditMode.SINGLE)
                {
                    addHandle(left, top, 0, true);
                    addHandle(right, top, 1, true);
                    addHandle(right, bottom, 2, true);
                    addHandle(left, bottom, 3, true);
                    if (showArrow)
                        addHandle((left + right) / 2, top, 4, false);
                }
                break;
        }
    }

    /**
     * The bitmap is loaded lazily, and again after reset recycles it. The half sizes use integer
     * division, so a bitmap 25 px high gives 12.
     */
    private void loadArrowBitmap()
    {
        if (arrowBitmap == null || arrowBitmap.isRecycled())
        {
            arrowBitmap = BitmapFactory.decodeResource(ViewHost.INSTANCE.getResources2(), DrawableIds.biarrow);
            arrowHalfHeight = arrowBitmap.getHeight() / 2;
            arrowHalfWidth = arrowBitmap.getWidth() / 2;
        }
    }

    /**
     * Draws the dashed path and handles, then the angle text and the arrow bitmap as needed.
     *
     * @param canvas    destination canvas
     * @param shapeType shape type code
     * @param itemData  shape geometry
     * @param showArrow whether to draw the arrow bitmap
     */
    public void drawPath(Canvas canvas, int shapeType, MarkupItem itemData, boolean showArrow)
    {
        canvas.drawPath(path, strokePaint);
        canvas.drawPath(handlePath, handlePaint);
        if (shapeType == 200015)
        {
            // Angle at vertex point 1, measured from the ray toward point 0 to the ray toward
            // point 2, in degrees. The y differences are taken as p1.y minus the other point's y,
            // which turns the screen's downward y into upward y. The result lies between -360 and
            // 360, and at least three points are needed.
            double val = (Math.atan2(itemData.getPoint(1).y - itemData.getPoint(0).y,
                                     itemData.getPoint(0).x - itemData.getPoint(1).x) -
                          Math.atan2(itemData.getPoint(1).y - itemData.getPoint(2).y,
                                     itemData.getPoint(2).x - itemData.getPoint(1).x)) * 180.0 / Math.PI;
            // Rounds to the nearest degree. So 90.1 gives 90 with a difference of 0.1 and 89.9
            // gives 90 with 0.1 (both validColor). -45.05 gives -45, which is
            // shown as 315.
            int valAsInt = (int) Math.round(val);
            double valDiff = Math.abs(val - valAsInt);
            // Angles close to a whole degree use validColor.
            textPaint.setColor(valDiff < 0.15 ? validColor : angleColor);
            canvas.drawText(String.valueOf(valAsInt < 0 ? valAsInt + 360 : valAsInt) + "\u00b0", itemData.getPoint(1).x,
                    itemData.getPoint(1).y + ViewHost.INSTANCE.dpToPx(20), textPaint);
        }
        if (shapeType == 200020)
        {
            double val = (Math.atan2(itemData.getPoint(1).y - itemData.getPoint(0).y,
                                     itemData.getPoint(0).x - itemData.getPoint(1).x) -
                          Math.atan2(itemData.getPoint(1).y - itemData.getPoint(2).y,
                                     itemData.getPoint(2).x - itemData.getPoint(1).x)) * 180.0 / Math.PI;
            int valAsInt = (int) Math.round(val);
            textPaint.setColor(Math.abs(val - valAsInt) < 0.15 ? validColor : angleColor);
            if (valAsInt < 0)
                valAsInt += 360;
            // Folds the wrapped angle into 0–180, so 270 is shown as 90. The colour was already
            // chosen from the unwrapped value.
            canvas.drawText(String.valueOf(valAsInt > 180 ? 360 - valAsInt : valAsInt) + "\u00b0", itemData.getPoint(1).x,
                    itemData.getPoint(1).y + ViewHost.INSTANCE.dpToPx(20), textPaint);
        }
        if (showArrow)
        {
            loadArrowBitmap();
            // Only the default SINGLE outline with showArrow fills index 4; every other build
            // leaves it null or has fewer slots.
            if (handles != null && handles.length >= 5 && handles[4] != null)
            {
                float xVal = handles[4].left + handleRadius - arrowHalfWidth;
                // Handle 4 is centred on the top edge. Subtracting the full bitmap height from
                // that centre puts the bitmap's bottom on the outline, centred horizontally.
                float yVal = handles[4].top + handleRadius - arrowHalfHeight * 2;
                // handlePaint's alpha also applies to the bitmap.
                canvas.drawBitmap(arrowBitmap, xVal, yVal, handlePaint);
            }
        }
    }

    /**
     * Updates the bounds the overlay is built for.
     *
     * @param rect new shape bounds
     */
    public void setBounds(RectF rect)
    {
        // Clears the rotation reference so dragging starts fresh. The rect is copied, so later
        // changes to the caller's rect don't move the overlay.
        lastAngle = 0;
        bounds = new RectF(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * @return the current handle rectangles
     */
    public RectF[] getHandles()
    {
        // Returns the live array, not a copy. It is null before the first buildPath and may
        // contain null slots.
        return handles;
    }
}
