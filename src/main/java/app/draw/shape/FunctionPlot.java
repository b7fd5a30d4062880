/*
 * Draws a guide shape: a pair of axes, an optional square tick grid and the graph of one of
 * nineteen preset functions, all fitted inside a square defined by two stored points. penDown
 * records an anchor, setPosition turns the drag into a top-left and bottom-right point pair, and
 * rebuildItems regenerates every path from those points into the subShapes list. A single tickSize
 * is the unit length for both the grid spacing and the function scale, so one math unit equals one
 * grid cell. applyPaintStyle creates fresh paints and empty paths, so duplicate and loadFromJson
 * run it before rebuildItems.
 */
package app.draw.shape;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import app.ViewHost;
import app.canvas.image.stroke.PaintedPath;
import app.editbar.DisplayUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FunctionPlot extends GuideShape {

    /**
     * Pixel length of one math unit. It is the spacing of the tick grid and the scale that maps
     * function values to screen y. It is also the half-length below which an axis collapses to a
     * stub.
     */
    private float tickSize;
    /**
     * Replaced by new empty paths in applyPaintStyle and refilled on each rebuildItems. gridPath
     * holds the axes and arrow heads, axisPath the tick grid, and curvePath the graph.
     */
    private Path curvePath, gridPath, axisPath;
    private Paint curvePaint, gridPaint, axisPaint;
    /**
     * Alpha values out of 255 for the axis paint and the tick grid paint, applied in
     * applyPaintStyle.
     */
    private int gridAlpha = 100;
    private int axisAlpha = 150;
    /**
     * Anchor recorded by penDown; setPosition measures the square from here.
     */
    private float touchX, touchY;

    /**
     * Takes colour, width and fill style from the config for this type. Fill only decides whether
     * the tick grid is drawn; the curve is always stroked. No path is built here, so subShapes
     * stays empty until setPosition or loadFromJson calls rebuildItems.
     */
    public FunctionPlot(int type) {
        shapeType = type;
        shapeData.setType(type);
        tickSize = DisplayUtils.dpToPx(26);

        subShapes = new ArrayList<>();
        Paint.Style style = config.getShapeFill(shapeType) ? Paint.Style.FILL : Paint.Style.STROKE;
        state.setColor(config.getPenColor(shapeType));
        state.setWidth(config.getPenWidth(shapeType));
        state.setStyle(style);
        state.setShadow(false);
        state.setDashed(false);
        // Must follow the state setters above, since the paints read colour and width from state.
        applyPaintStyle();
    }

    /**
     * Builds gridPath: a horizontal and a vertical axis through the centre of the square, each
     * with an arrow head, working from the two points in either order. An axis whose half-length
     * is under one tickSize shrinks to a stub of handleSize pixels at the centre and loses its
     * arrow head. Example with a tickSize of 52 px: a square 100 px wide has a half-width of 50,
     * so the horizontal axis becomes a short stub while a 200 px tall square keeps its full
     * vertical axis.
     */
    private void hideHandles() {
        gridPath.reset();
        PointF p1 = shapeData.getPoint(0);
        PointF p2 = shapeData.getPoint(1);

        float minX = p1.x > p2.x ? p2.x : p1.x;
        float minY = p1.y > p2.y ? p2.y : p1.y;
        float midY = minY + Math.abs(p2.y - p1.y) / 2f;

        float maxX = p1.x > p2.x ? p1.x : p2.x;
        float maxY = p1.y > p2.y ? p1.y : p2.y;
        float midX = minX + Math.abs(p2.x - p1.x) / 2f;

        // Length of a stub and the unit for the arrow-head barbs, truncated to whole pixels.
        int handleSize = (int) ViewHost.INSTANCE.dpToPx(2);
        boolean hideVerticalHandle = (maxY - minY) / 2f < tickSize;
        boolean hideHorizontalHandle = (maxX - minX) / 2f < tickSize;

        // Horizontal axis, or only a short stub when the shape is too narrow
        if (hideHorizontalHandle) {
            // Same value as midX; the stub runs right from the centre.
            float midX1 = (minX + maxX) / 2f;
            gridPath.moveTo(midX1, midY);
            gridPath.lineTo(midX1 + handleSize, midY);
        } else {
            gridPath.moveTo(minX, midY);
            gridPath.lineTo(maxX, midY);
        }

        // Vertical axis, or only a short stub when the shape is too low
        if (hideVerticalHandle) {
            // The vertical stub runs up from the centre, because screen y grows downward.
            gridPath.moveTo(midX, midY - handleSize);
            gridPath.lineTo(midX, midY);
        } else {
            gridPath.moveTo(midX, minY);
            gridPath.lineTo(midX, maxY);
        }

        // Arrow head at the right end of the horizontal axis
        if (!hideHorizontalHandle) {
            // Each barb runs back two handleSize units along the axis and one unit across,
            // starting from the tip at maxX.
            gridPath.moveTo(maxX, midY);
            gridPath.lineTo(maxX - handleSize * 2, midY - handleSize);
            gridPath.moveTo(maxX, midY);
            gridPath.lineTo(maxX - handleSize * 2, midY + handleSize);
        }

        // Arrow head at the top end of the vertical axis
        if (!hideVerticalHandle) {
            // The tip sits at minY, the top of the square on screen.
            gridPath.moveTo(midX, minY);
            gridPath.lineTo(midX - handleSize, minY + handleSize * 2);
            gridPath.moveTo(midX, minY);
            gridPath.lineTo(midX + handleSize, minY + handleSize * 2);
        }

        // Sets bounds from the finished gridPath, so it must come after every segment above.
        computeBounds();
    }

    /**
     * Builds axisPath: horizontal and vertical lines every tickSize, stepping outward from the
     * centre so that one row and one column pass through it. It relies on point 0 being top-left
     * and point 1 bottom-right, as setPosition stores them. Reversed y order makes both row loops
     * fail at once and yields no rows; reversed x order yields no columns. Example: points (0,0)
     * and (200,200) with tickSize 52 give rows at 100, 48 and 152. The centre row is added twice,
     * once by the upward loop and once by the downward one.
     */
    private void updateBounds() {
        axisPath.reset();
        PointF p1 = shapeData.getPoint(0);
        PointF p2 = shapeData.getPoint(1);
        float midX = (p1.x + p2.x) / 2f;
        float midY = (p1.y + p2.y) / 2f;

        // Upward from the centre; it stops before reaching the top edge, so the edges themselves
        // get no line.
        for (float y = midY; y > p1.y; y -= tickSize) {
            axisPath.moveTo(p1.x, y);
            axisPath.lineTo(p2.x, y);
        }

        for (float y = midY; y < p2.y; y += tickSize) {
            axisPath.moveTo(p1.x, y);
            axisPath.lineTo(p2.x, y);
        }

        // Vertical lines, left then right of the centre, spanning the full height.
        for (float x = midX; x > p1.x; x -= tickSize) {
            axisPath.moveTo(x, p1.y);
            axisPath.lineTo(x, p2.y);
        }

        for (float x = midX; x < p2.x; x += tickSize) {
            axisPath.moveTo(x, p1.y);
            axisPath.lineTo(x, p2.y);
        }
    }

    /**
     * Samples the chosen function once per pixel column across the middle three quarters of the
     * width and joins the samples into curvePath. Column x maps to the argument u = (x - midX) /
     * tickSize, and a value v maps back to screen y = midY - v * tickSize, so positive values plot
     * upward. Every case except 201001 drops samples whose y falls outside the square's vertical
     * range. Some cases also start a new subpath after a pole so separate branches are not joined.
     * An unknown type leaves curvePath empty.
     */
    private void buildCurve() {
        curvePath.reset();
        PointF p1 = shapeData.getPoint(0);
        PointF p2 = shapeData.getPoint(1);
        // Inset by one eighth of the width on each side and truncated to int. Example: points
        // (0,0) and (200,200) give startX 25 and endX 175.
        int startX = (int) ((p2.x - p1.x) / 8f + p1.x);
        int endX = (int) (p2.x - (p2.x - p1.x) / 8f);
        // The int cast applies to the sum, so the halving is integer division; with (0,0) and
        // (200,200), midX and midY are both 100. Because midX and startX are whole numbers,
        // one-pixel steps land exactly on midX, which the cases with a pole at u 0 rely on.
        int midX = (int) (p1.x + p2.x) / 2;
        int midY = (int) (p1.y + p2.y) / 2;
        // Cleared after the first moveTo. Setting it true again makes the next kept sample begin a
        // new subpath.
        boolean isFirstPoint = true;
        List<Float> yPositive = new ArrayList<>();
        switch (shapeType) {
            case 201001:
                // y = x
                int newY;
                for (int x = startX; x <= endX; x++) {
                    // Integer arithmetic. The first step gives midY - midX + x and the next line
                    // reflects it about midY, so newY = midY + midX - x, a line rising to the
                    // right on screen. Example with centre (100,100): x 25 gives 25, then 175.
                    // This case applies no vertical clipping.
                    newY = midY - midX + x;
                    newY += (midY - newY) * 2;
                    if (isFirstPoint) {
                        curvePath.moveTo(x, newY);
                        isFirstPoint = false;
                    } else {
                        curvePath.lineTo(x, newY);
                    }
                }
                break;
            case 201002:
                // y = 1 / x
                float hValue;
                for (float x = startX; x <= endX; x += 1) {
                    // At x == midX, u is zero and the power is infinite. That sample is skipped
                    // and the next one starts a fresh subpath, keeping the two branches apart.
                    // Example: u 0.5 gives 2, which is plotted two ticks above the centre.
                    hValue = (float) Math.pow((x - midX) / tickSize, -1);
                    if (Float.isInfinite(hValue) || Float.isNaN(hValue)) {
                        isFirstPoint = true;
                        continue;
                    }
                    // Equal to x apart from float rounding; the same expression recurs in every
                    // case below.
                    float xNew = midX + (x - midX) / tickSize * tickSize;
                    float yNew = midY - hValue * tickSize;
                    // An off-square sample is skipped without resetting isFirstPoint, so the next
                    // kept sample continues the current subpath.
                    if (yNew <  p1.y || yNew > p2.y) {
                        continue;
                    }
                    if (isFirstPoint) {
                        curvePath.moveTo(xNew, yNew);
                        isFirstPoint = false;
                    } else {
                        curvePath.lineTo(xNew, yNew);
                    }
                }
                break;
            case 201003:
                // y = x^2
                float pValue;
                for (float x = startX; x <= endX; x += 1) {
                    // Example with tickSize 52: x - midX of 52 gives u 1, plotted one tick above
                    // the centre.
                    pValue = (float) Math.pow(((x - midX) / tickSize), 2);
                    float xNew = midX + (x - midX) / tickSize * tickSize;
                    float yNew = midY - pValue * tickSize;
                    if (yNew <  p1.y || yNew > p2.y) {
                        continue;
                    }
                    if (isFirstPoint) {
                        curvePath.moveTo(xNew, yNew);
                        isFirstPoint = false;
                    } else {
                        curvePath.lineTo(xNew, yNew);
                    }
                }
                break;
            case 201004:
                // y = +sqrt(x) and y = -sqrt(x)
                yPositive.clear();
                // The whole switch body is one scope, so the later cases reuse this x. They assign
                // it before use, so moving or deleting this declaration stops them compiling.
                float x;

                // Each of the two passes starts its own subpath, so the upper and lower halves are
                // separate strokes.
                isFirstPoint = true;

                for (x = startX; x <= endX; x += 1.0f) {
                    // Negative u gives NaN and is skipped, so only columns right of the centre are
                    // kept. u 0 gives 0, a point on the centre row.
                    float pyValue = (float) Math.sqrt((x - midX) / tickSize);
                    if (Float.isNaN(pyValue) || Float.isInfinite(pyValue)) {
                        continue;
                    }
                    float xNew = midX + (x - midX) / tickSize * tickSize;
                    float yNew = midY - pyValue * tickSize;
                    if (yNew <  p1.y || yNew > p2.y) {
                        continue;
                    }
                    if (isFirstPoint) {
                        curvePath.moveTo(xNew, yNew);
                        isFirstPoint = false;
                    } else {
                        curvePath.lineTo(xNew, yNew);
                    }
                }

                isFirstPoint = true;

                for (x = startX; x <= endX; x += 1.0f) {
                    // Mirror pass: the same magnitudes negated, plotted below the centre row.
                    float pyValue =  -(float) Math.sqrt((x - midX)  / tickSize);
                    if (Float.isNaN(pyValue) || Float.isInfinite(pyValue)) {
                        continue;
                    }
                    float xNew = midX + (x - midX) / tickSize * tickSize;
                    float yNew = midY - pyValue * tickSize;
                    if (yNew <  p1.y || yNew > p2.y) {
                        continue;
                    }
                    if (isFirstPoint) {
                        curvePath.moveTo(xNew, yNew);
                        isFirstPoint = false;
                    } else {
                        curvePath.lineTo(xNew, yNew);
                    }
                }

                break;

            case 201005:
                // y = x^3
                for (x = startX; x <= endX; x += 1.0f) {
                    float pyValue = (float) Math.pow((x - midX) / tickSize, 3);
                    float xNew = midX + (x - midX) / tickSize * tickSize;
                    float yNew = midY - pyValue * tickSize;
                    if (yNew <  p1.y || yNew > p2.y) {
                        continue;
                    }
                    if (isFirstPoint) {
                        curvePath.moveTo(xNew, yNew);
                        isFirstPoint = false;
                    } else {
                        curvePath.lineTo(xNew, yNew);
                    }
                }
                break;

            case 201006:
                // y = sqrt(x)
                for (x = startX; x <= endX; x += 1.0f) {
                    float pyValue = (float) Math.sqrt((x - midX)  / tickSize);
                    if (Float.isNaN(pyValue) || Float.isInfinite(pyValue)) {
                        continue;
                    }
                    float xNew = midX + (x - midX) / tickSize * tickSize;
                    float yNew = midY - pyValue * tickSize;
                    if (yNew <  p1.y || yNew > p2.y) {
                        continue;
                    }
                    if (isFirstPoint) {
                        curvePath.moveTo(xNew, yNew);
                        isFirstPoint = false;
                    } else {
                        curvePath.lineTo(xNew, yNew);
                    }
                }
                break;

            case 201007:
                // y = cbrt(x)
                for (x = startX; x <= endX; x += 1.0f) {
                    // cbrt is defined for negative arguments, so both sides of the centre are
                    // drawn in one subpath through the centre.
                    float pyValue = (float) Math.cbrt((x - midX) / tickSize);
                    if (Float.isNaN(pyValue) || Float.isInfinite(pyValue)) {
                        continue;
                    }
                    float xNew = midX + (x - midX) / tickSize * tickSize;
                    float yNew = midY - pyValue * tickSize;
                    if (yNew <  p1.y || yNew > p2.y) {
                        continue;
                    }
                    if (isFirstPoint) {
                        curvePath.moveTo(xNew, yNew);
                        isFirstPoint = false;
                    } else {
                        curvePath.lineTo(xNew, yNew);
                    }
                }
                break;

            case 201008:
                // y = ±sqrt(x^2 + 1)
                isFirstPoint = true;

                for (x = startX; x <= endX; x += 1.0f) {
                    // The value is at least 1, so the upper branch never comes closer than one
                    // tick above the centre, and the mirror pass never closer than one tick below.
                    float pyValue = (float) Math.sqrt(Math.pow((x - midX) / tickSize, 2) + 1);
                    if (Float.isNaN(pyValue) || Float.isInfinite(pyValue)) {
                        continue;
                    }
                    float xNew = midX + (x - midX) / tickSize * tickSize;
                    float yNew = midY - pyValue * tickSize;
                    if (yNew <  p1.y || yNew > p2.y) {
                        continue;
                    }
                    if (isFirstPoint) {
                        curvePath.moveTo(xNew, yNew);
                        isFirstPoint = false;
                    } else {
                        curvePath.lineTo(xNew, yNew);
                    }
                }

                isFirstPoint = true;

                for (x = startX; x <= endX; x += 1.0f) {
                    float pyValue = -(float) Math.sqrt(Math.pow((x - midX) / tickSize, 2) + 1);
                    if (Float.isNaN(pyValue) || Float.isInfinite(pyValue)) {
                        continue;
                    }
                    float xNew = midX + (x - midX) / tickSize * tickSize;
                    float yNew = midY - pyValue * tickSize;
                    if (yNew <  p1.y || yNew > p2.y) {
                        continue;
                    }
                    if (isFirstPoint) {
                        curvePath.moveTo(xNew, yNew);
                        isFirstPoint = false;
                    } else {
                        curvePath.lineTo(xNew, yNew);
                    }
                }
                break;

            case 201009:
                // y = ±sqrt(x^2 - 1); the path restarts where a branch meets the x axis
                isFirstPoint = true;

                for (x = startX; x <= endX; x += 1.0f) {
                    // NaN for |u| < 1 is skipped without a restart. The break between the left and
                    // right branches comes from the yNew == midY check below, which fires only
                    // when u squared minus 1 is exactly zero. Example with tickSize 52: x - midX
                    // of -52 gives u -1 and the sample lands on the centre row. The next kept
                    // sample, at x - midX of 52, then starts a new subpath.
                    float pyValue = (float) Math.sqrt(Math.pow((x - midX) / tickSize, 2) - 1);
                    if (Float.isNaN(pyValue) || Float.isInfinite(pyValue)) {
                        continue;
                    }
                    float xNew = midX + (x - midX) / tickSize * tickSize;
                    float yNew = midY - pyValue * tickSize;
                    if (yNew <  p1.y || yNew > p2.y) {
                        continue;
                    }
                    if (isFirstPoint) {
                        curvePath.moveTo(xNew, yNew);
                        isFirstPoint = false;
                    } else {
                        curvePath.lineTo(xNew, yNew);
                        if (yNew == midY) {
                            isFirstPoint = true;
                        }
                    }
                }

                isFirstPoint = true;

                for (x = startX; x <= endX; x += 1.0f) {
                    // Mirror pass below the centre row, with the same restart on the centre row.
                    float pyValue = -(float) Math.sqrt(Math.pow((x - midX) / tickSize, 2) - 1);
                    if (Float.isNaN(pyValue) || Float.isInfinite(pyValue)) {
                        continue;
                    }
                    float xNew = midX + (x - midX) / tickSize * tickSize;
                    float yNew = midY - pyValue * tickSize;
                    if (yNew <  p1.y || yNew > p2.y) {
                        continue;
                    }
                    if (isFirstPoint) {
                        curvePath.moveTo(xNew, yNew);
                        isFirstPoint = false;
                    } else {
                        curvePath.lineTo(xNew, yNew);
                        if (yNew == midY) {
                            isFirstPoint = true;
                        }
                    }
                }
                break;

            case 201010:
                // y = sin(x)
                for (x = startX; x <= endX; x += 1.0f) {
                    // Amplitude is one tick above and below the centre row; a full period spans 2π
                    // ticks.
                    float pyValue = (float) Math.sin((x - midX) / tickSize);
                    float xNew = midX + (x - midX) / tickSize * tickSize;
                    float yNew = midY - pyValue * tickSize;
                    if (yNew <  p1.y || yNew > p2.y) {
                        continue;
                    }
                    if (isFirstPoint) {
                        curvePath.moveTo(xNew, yNew);
                        isFirstPoint = false;
                    } else {
                        curvePath.lineTo(xNew, yNew);
                    }
                }
                break;

            case 201011:
                // y = cos(x)
                for (x = startX; x <= endX; x += 1.0f) {
                    float pyValue = (float) Math.cos((x - midX) / tickSize);
                    float xNew = midX + (x - midX) / tickSize * tickSize;
                    float yNew = midY - pyValue * tickSize;
                    if (yNew <  p1.y || yNew > p2.y) {
                        continue;
                    }
                    if (isFirstPoint) {
                        curvePath.moveTo(xNew, yNew);
                        isFirstPoint = false;
                    } else {
                        curvePath.lineTo(xNew, yNew);
                    }
                }
                break;

            case 201012:
                // y = tan(x); the path restarts near the asymptotes
                for (x = startX; x <= endX; x += 1.0f) {
                    float pyValue = (float) Math.tan((x - midX) / tickSize);
                    // Near each asymptote the value passes 50 ticks. Those samples are dropped and
                    // the next kept one starts a new subpath, so the end of one branch is not
                    // joined to the start of the next.
                    if (Math.abs(pyValue) > 50) {
                        isFirstPoint = true;
                        continue;
                    }
                    float xNew = midX + (x - midX) / tickSize * tickSize;
                    float yNew = midY - pyValue * tickSize;
                    if (yNew <  p1.y || yNew > p2.y) {
                        continue;
                    }
                    if (isFirstPoint) {
                        curvePath.moveTo(xNew, yNew);
                        isFirstPoint = false;
                    } else {
                        curvePath.lineTo(xNew, yNew);
                    }
                }
                break;

             case 201014:
                // y = log10(x)
                for (x = startX; x <= endX; x += 1.0f) {
                    // NaN for negative u and negative infinity at u 0 are skipped, so only the
                    // right half is drawn. u 1 gives 0, on the centre row.
                    float pyValue = (float) Math.log10((x - midX) / tickSize);
                    if (Float.isNaN(pyValue) || Float.isInfinite(pyValue)) {
                        continue;
                    }
                    float xNew = midX + (x - midX) / tickSize * tickSize;
                    float yNew = midY - pyValue * tickSize;
                    if (yNew <  p1.y || yNew > p2.y) {
                        continue;
                    }
                    if (isFirstPoint) {
                        curvePath.moveTo(xNew, yNew);
                        isFirstPoint = false;
                    } else {
                        curvePath.lineTo(xNew, yNew);
                    }
                }
                break;

             case 201013:
                // y = 10^x
                for (x = startX; x <= endX; x += 1.0f) {
                    // Defined for every u, so only the vertical clipping limits this curve. u 0
                    // gives 1, one tick above the centre.
                    float pyValue = (float) Math.pow(10, (x - midX) / tickSize);
                    if (Float.isNaN(pyValue) || Float.isInfinite(pyValue)) {
                        continue;
                    }
                    float xNew = midX + (x - midX) / tickSize * tickSize;
                    float yNew = midY - pyValue * tickSize;
                    if (yNew <  p1.y || yNew > p2.y) {
                        continue;
                    }
                    if (isFirstPoint) {
                        curvePath.moveTo(xNew, yNew);
                        isFirstPoint = false;
                    } else {
                        curvePath.lineTo(xNew, yNew);
                    }
                }
                break;

             case 201016:
                // y = log2(x)
                for (x = startX; x <= endX; x += 1.0f) {
                    // Base-2 logarithm as a quotient of natural logarithms; u 2 gives 1. The same
                    // NaN and infinity skips as log10 apply.
                    float pyValue = (float) (Math.log((x - midX) / tickSize) / Math.log(2f));
                    if (Float.isNaN(pyValue) || Float.isInfinite(pyValue)) {
                        continue;
                    }
                    float xNew = midX + (x - midX) / tickSize * tickSize;
                    float yNew = midY - pyValue * tickSize;
                    if (yNew <  p1.y || yNew > p2.y) {
                        continue;
                    }
                    if (isFirstPoint) {
                        curvePath.moveTo(xNew, yNew);
                        isFirstPoint = false;
                    } else {
                        curvePath.lineTo(xNew, yNew);
                    }
                }
                break;

             case 201015:
                // y = 2^x
                for (x = startX; x <= endX; x += 1.0f) {
                    float pyValue = (float) Math.pow(2, (x - midX) / tickSize);
                    if (Float.isNaN(pyValue) || Float.isInfinite(pyValue)) {
                        continue;
                    }
                    float xNew = midX + (x - midX) / tickSize * tickSize;
                    float yNew = midY - pyValue * tickSize;
                    if (yNew <  p1.y || yNew > p2.y) {
                        continue;
                    }
                    if (isFirstPoint) {
                        curvePath.moveTo(xNew, yNew);
                        isFirstPoint = false;
                    } else {
                        curvePath.lineTo(xNew, yNew);
                    }
                }
                break;

             case 201018:
                // y = ln(x)
                for (x = startX; x <= endX; x += 1.0f) {
                    // u 1 gives 0, on the centre row; non-positive u is skipped as in the other
                    // logarithms.
                    float pyValue = (float) Math.log((x - midX) / tickSize);
                    if (Float.isNaN(pyValue) || Float.isInfinite(pyValue)) {
                        continue;
                    }
                    float xNew = midX + (x - midX) / tickSize * tickSize;
                    float yNew = midY - pyValue * tickSize;
                    if (yNew <  p1.y || yNew > p2.y) {
                        continue;
                    }
                    if (isFirstPoint) {
                        curvePath.moveTo(xNew, yNew);
                        isFirstPoint = false;
                    } else {
                        curvePath.lineTo(xNew, yNew);
                    }
                }
                break;

             case 201017:
                // y = e^x, with e in float precision
                for (x = startX; x <= endX; x += 1.0f) {
                    float pyValue = (float) Math.pow((float) Math.E, (x - midX) / tickSize);
                    if (Float.isNaN(pyValue) || Float.isInfinite(pyValue)) {
                        continue;
                    }
                    float xNew = midX + (x - midX) / tickSize * tickSize;
                    float yNew = midY - pyValue * tickSize;
                    if (yNew <  p1.y || yNew > p2.y) {
                        continue;
                    }
                    if (isFirstPoint) {
                        curvePath.moveTo(xNew, yNew);
                        isFirstPoint = false;
                    } else {
                        curvePath.lineTo(xNew, yNew);
                    }
                }
                break;

             case 201019:
                // y = x + 1 / x
                for (x = startX; x <= endX; x += 1.0f) {
                    // Both terms share the sign of u, so one branch sits upper right and one lower
                    // left. At u 0 the reciprocal is infinite, so that sample is skipped and the
                    // next starts a fresh subpath. Example: u 1 gives 2 and u -1 gives -2.
                    float pyValue = (float) (((x - midX) / tickSize) + Math.pow((x - midX) / tickSize, -1));
                    if (Float.isInfinite(pyValue) || Float.isNaN(pyValue)) {
                        isFirstPoint = true;
                        continue;
                    }
                    float xNew = midX + (x - midX) / tickSize * tickSize;
                    float yNew = midY - pyValue * tickSize;
                    if (yNew <  p1.y || yNew > p2.y) {
                        continue;
                    }
                    if (isFirstPoint) {
                        curvePath.moveTo(xNew, yNew);
                        isFirstPoint = false;
                    } else {
                        curvePath.lineTo(xNew, yNew);
                    }
                }
                break;

            // Unknown types get no curve, but the axes and any grid are still built.
            default:
                break;
        }
    }

    /**
     * Regenerates subShapes from the two stored points, in this order: axes, then the tick grid
     * when the style is FILL, then the curve, each paired with its paint. It needs the paths and
     * paints from applyPaintStyle, and hideHandles inside it also refreshes bounds.
     */
    private void rebuildItems() {
        subShapes.clear();
        hideHandles();
        subShapes.add(new PaintedPath(gridPath, gridPaint));
        if (state.getStyle() == Paint.Style.FILL) {
            updateBounds();
            subShapes.add(new PaintedPath(axisPath, axisPaint));
        }
        buildCurve();
        subShapes.add(new PaintedPath(curvePath, curvePaint));
    }

    @Override
    public ShapeItem duplicate() {
        FunctionPlot shape = new FunctionPlot(shapeType);
        shape.setShapeData(shapeData.copy());
        // rebuildItems below resets bounds again from the copy's grid path through computeBounds.
        shape.setBounds(new RectF(bounds));
        // The constructor built its paints from the config defaults. The copied state needs
        // applyPaintStyle again, then rebuildItems to fill the fresh paths from the copied points.
        shape.state = createState();
        shape.applyPaintStyle();
        shape.rebuildItems();
        shape.refreshHandles();
        return shape;
    }

    /**
     * Handles are ignored, so the plot is reshaped only through penDown and setPosition.
     */
    @Override
    public void moveHandle(int index, float x, float y) {
    }

    /**
     * Restores points and style, then mirrors colour, width and style into state so the paints
     * match the saved shape. applyPaintStyle has to come before rebuildItems because it replaces
     * the paths. tickSize is not read from the JSON; the value set in the constructor is used.
     */
    public void loadFromJson(JSONObject shape, String dirPath, String version) throws JSONException {
        shapeData.fromJson(shape, dirPath, version);
        state.setColor(shapeData.getColor());
        state.setWidth(shapeData.getStrokeWidth());
        state.setStyle(shapeData.getStyle());
        applyPaintStyle();
        rebuildItems();
    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException {
        if (!isEditable()) {
            return null;
        }
        shapeData.setColor(state.getColor());
        shapeData.setStrokeWidth(state.getWidth());
        shapeData.setStyle(state.getStyle());
        return shapeData.toJson(dirPath);
    }

    @Override
    public void penUp(float x, float y) {
        // Pen up does not move the plot; it only clears the selection.
        selected = false;
    }

    @Override
    public void applyMatrixChange(Matrix matrix) {
        rebuildItems();
    }

    /**
     * Measures from the anchor recorded by penDown and stores a square whose side is the
     * horizontal drag distance. Point 0 is stored top-left and point 1 bottom-right, the order
     * updateBounds relies on. Example: anchor (100, 100) dragged to (300, 250) gives (100, 100)
     * and (300, 300). Dragged to (300, 50) instead, it gives (100, -100) and (300, 100).
     */
    @Override
    public void setPosition(float x, float y) {
        float left = touchX;
        float startY = touchY;
        float right = x;
        float top = y;
        // The plot area is kept square: its height follows the dragged width
        float bottom = startY + right - left;
        float deltaY = top - startY;
        // When the drag goes left of the anchor, the side is taken as the absolute width and left
        // and right are swapped. Example: anchor (100,100) dragged to (40,150) gives points
        // (40,100) and (100,160). A drag straight up or down has zero width, and both points land
        // on the anchor.
        if (right - left < 0) {
            bottom = startY + left - right;
            float temp = left;
            left = right;
            right = temp;
        }
        // Above the anchor, the bottom stays on the anchor row and the square rises from it.
        // Otherwise the top stays on the anchor row.
        if (deltaY < 0) {
            bottom = startY;
            top = startY - (right - left);
        } else {
            top = startY;
        }
        // This replaces the point penDown added, so exactly two points remain.
        shapeData.clearPoints();
        shapeData.addPoint(new PointF(left, top));
        shapeData.addPoint(new PointF(right, bottom));
        rebuildItems();
    }

    @Override
    public void penDown(float x, float y) {
        selected = true;
        shapeData.addPoint(new PointF(x, y));
        touchX = x;
        touchY = y;
    }

    @Override
    public boolean isEditable() {
        return state.isValid() && shapeData.getPointCount() >= 2;
    }

    @Override
    public void computeBounds() {
        super.computeBounds();
        gridPath.computeBounds(bounds, true);
    }

    @Override
    protected void applyPaintStyle() {
        float width = state.getWidth();

        curvePaint = new Paint();
        curvePaint.setColor(state.getColor());
        // The width in state is in dp and converted here; the two paints below take raw pixel
        // widths.
        curvePaint.setStrokeWidth(ViewHost.INSTANCE.dpToPx(width));
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeJoin(Paint.Join.ROUND);
        curvePaint.setStrokeCap(Paint.Cap.ROUND);
        curvePaint.setAntiAlias(true);
        curvePaint.setDither(true);
        // Forces full opacity after setColor, so any alpha in the stored colour is ignored for the
        // curve.
        curvePaint.setAlpha(255);
        curvePath = new Path();

        gridPaint = new Paint();
        // Translucent dark grey for the axes and arrow heads in gridPath.
        gridPaint.setColor(Color.argb(gridAlpha, 30, 30, 30));
        gridPaint.setStrokeWidth(2f);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeJoin(Paint.Join.ROUND);
        gridPaint.setStrokeCap(Paint.Cap.ROUND);
        gridPaint.setAntiAlias(true);
        gridPaint.setDither(true);
        gridPath = new Path();

        axisPaint = new Paint();
        // Slightly more opaque grey at one pixel for the tick grid in axisPath, drawn only in FILL
        // style.
        axisPaint.setColor(Color.argb(axisAlpha, 50, 50, 50));
        axisPaint.setStrokeWidth(1f);
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStrokeJoin(Paint.Join.ROUND);
        axisPaint.setStrokeCap(Paint.Cap.ROUND);
        axisPaint.setAntiAlias(true);
        axisPaint.setDither(true);
        axisPath = new Path();
    }
}
