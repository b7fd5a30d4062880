/*
 * Defines the common behaviour of a drawable item on a page. Its geometry lives in shapeData
 * (points, or Bezier segments) together with an axis-aligned bounds box and, for image and text
 * items, a four-corner quad in points and a ShapeStyle matrix that holds their placement. Gestures
 * arrive through translate, dragHandle, dragWithGroup, transform and onMultiTouch, which edit
 * points, segments, paths or the style matrix by type code. Point edits are followed by
 * applyMatrixChange so the subclass can rebuild, and accepted gestures finish with refreshHandles
 * so the selection overlay matches the new geometry. placeAt and attachTo create the corner quad
 * of image and text items; until then their moves change only the style matrix and view.
 */
package app.draw.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.ViewHost;
import app.core.BoardController;
import app.core.RotationTracker;
import app.canvas.image.stroke.BezierSegment;
import app.canvas.image.stroke.MarkupItem;
import app.canvas.image.stroke.PaintedPath;
import app.math.KeyboardUtils;
import app.payment.MatrixAnimation;
import app.geometry.RectIntersector;
import app.geometry.Segment;

import wkb.core2.export.Config;
import wkb.core2.view.MovableFrameLayout;
import wkb.core2.view.TextareaView;

public abstract class ShapeItem {

    /**
     * Shared configuration read once per instance from the ViewHost singleton; it supplies
     * per-type pen widths for the handles and for the hit padding in containsPoint, and the dotted
     * flag read by applyPaintStyle.
     */
    protected Config config = ViewHost.INSTANCE.getConfig();
    protected boolean selected;
    /**
     * Corner quad of image and text items as eight floats in the order top-left, top-right,
     * bottom-right, bottom-left, x then y; it is null until initPoints runs, and every path that
     * reads it either checks for null or runs after initPoints.
     */
    private float[] points;
    /**
     * Mode handed to the overlay in refreshHandles: SINGLE after setSelected(true), MULTI after
     * setGrouped(true), NONE after either is cleared, and null before any of these calls.
     */
    private EditMode editMode;
    /**
     * Accumulates two-finger rotation between move events; onMultiTouch resets it whenever the
     * event is not a two-pointer move.
     */
    private RotationTracker matrixSolver = new RotationTracker();

    /**
     * A fresh random identifier for every instance, exposed by getUuid.
     */
    protected String uuid = UUID.randomUUID().toString();
    protected int shapeType;
    /**
     * Style flags, pen settings and the placement matrix; for image and text items this matrix is
     * what positions them, and every move, scale and rotation concatenates into it.
     */
    protected ShapeStyle state = new ShapeStyle();

    /**
     * Geometry of point-based items: a list of PointF for most type codes and Bezier segments for
     * type 100004; methods here mostly mutate these objects in place and then call
     * applyMatrixChange.
     */
    protected MarkupItem shapeData = new MarkupItem();
    protected ImageView imageView;
    protected TextareaView textEditor;
    /**
     * Accumulated transform played on imageView as an Animation; appendMatrix adds each step, so
     * it must receive the same matrices that are concatenated into state or the view and the
     * stored placement drift apart.
     */
    protected MatrixAnimation transform = new MatrixAnimation();

    /**
     * Separately painted pieces that draw3 and transformShape handle one by one for their listed
     * type codes, instead of using path and paint.
     */
    protected List<PaintedPath> subShapes;
    protected Path path = new Path();
    protected Paint paint = new Paint();
    /**
     * Axis-aligned box used for hit tests, handle layout and resize anchors; getBounds and
     * getFrame return this same object, and updateBounds and computeBounds overwrite it in place.
     */
    protected RectF bounds = new RectF();

    /**
     * Selection overlay that builds handle rectangles from the geometry, draws them, and supplies
     * the rotation matrix used by transform.
     */
    private ShapeOverlay handles = new ShapeOverlay();

    /**
     * Free resize from a corner handle: every point is scaled about the opposite corner of bounds,
     * so the dragged edges move by dx and dy while the anchored edges stay put. For corner 2 with
     * bounds (0,0,100,50), dx=10 and dy=5, a point at (100,50) moves to (110,55), (50,25) moves to
     * (55,27.5), and (0,0) stays. Bounds must have nonzero width and height, since both are
     * divisors.
     */
    private void resizeFromCorner(float dx, float dy, int corner) {
        List<PointF> points = shapeData.getPoints();

        // Corner numbering as handled below: 0 anchors right and bottom, 1 anchors left and
        // bottom, 2 anchors left and top, 3 anchors right and top; any other value leaves the
        // points unchanged.
        switch (corner) {
            case 3: // bottom-left
                RectF bounds = this.bounds;
                float right = bounds.right;
                float top = bounds.top;
                float left = bounds.left;
                float bottom = bounds.bottom;
                for (PointF p : points) {
                    // The factor is zero at the anchored right edge and one at the left edge, so
                    // the left edge moves by exactly dx and interior points move in proportion.
                    p.x = p.x + (p.x - right) * dx / (left - right);
                    // Here the top edge is the anchor and the bottom edge moves by dy.
                    p.y = p.y + (p.y - top) * dy / (bottom - top);
                }
                break;

            case 1: // top-right
                bounds = this.bounds;
                left = bounds.left;
                bottom = bounds.bottom;
                right = bounds.right;
                top = bounds.top;
                for (PointF p : points) {
                    p.x = p.x + (p.x - left) * dx / (right - left);
                    p.y = p.y + (p.y - bottom) * dy / (top - bottom);
                }
                break;

            case 2: // bottom-right
                bounds = this.bounds;
                left = bounds.left;
                top = bounds.top;
                right = bounds.right;
                bottom = bounds.bottom;
                for (PointF p : points) {
                    p.x = p.x + (p.x - left) * dx / (right - left);
                    p.y = p.y + (p.y - top) * dy / (bottom - top);
                }
                break;

            case 0: // top-left
                bounds = this.bounds;
                right = bounds.right;
                bottom = bounds.bottom;
                left = bounds.left;
                top = bounds.top;
                for (PointF p : points) {
                    p.x = p.x + (p.x - right) * dx / (left - right);
                    p.y = p.y + (p.y - bottom) * dy / (top - bottom);
                }
                break;
        }
    }

    /**
     * Proportional resize driven only by the horizontal drag: no dy is taken, the vertical change
     * is derived from dx times the height-to-width ratio, and points are scaled about the opposite
     * corner as in resizeFromCorner. For corner 2 with bounds (0,0,200,100) and dx=20, scale =
     * 100*20/200 = 10, so (200,100) moves to (220,110) and the 2:1 shape stays 2:1.
     */
    private void resizeSingleAxis(float dx, int corner) {
        List<PointF> points = shapeData.getPoints();

        switch (corner) {
            case 3: // bottom-left
                RectF bounds = this.bounds;
                float right = bounds.right;
                float top = bounds.top;
                float left = bounds.left;
                float bottom = bounds.bottom;
                // On this anti-diagonal corner, growing moves x and y in opposite directions,
                // hence the negated sign: dx=-20 on bounds (0,0,200,100) gives scale 10, so the
                // left edge moves out by 20 while the bottom edge drops by 10.
                float scale = -dx * this.bounds.height() / this.bounds.width();
                for (PointF p : points) {
                    p.x = p.x + (p.x - right) * dx / (left - right);
                    p.y = p.y + (p.y - top) * scale / (bottom - top);
                }
                break;

            case 1: // top-right
                bounds = this.bounds;
                left = bounds.left;
                bottom = bounds.bottom;
                right = bounds.right;
                top = bounds.top;
                // Same sign flip for the other anti-diagonal corner: dx=20 on bounds (0,0,200,100)
                // gives scale -10, raising the top edge by 10.
                scale = -dx * this.bounds.height() / this.bounds.width();
                for (PointF p : points) {
                    p.x = p.x + (p.x - left) * dx / (right - left);
                    p.y = p.y + (p.y - bottom) * scale / (top - bottom);
                }
                break;

            case 2: // bottom-right
                bounds = this.bounds;
                left = bounds.left;
                top = bounds.top;
                right = bounds.right;
                bottom = bounds.bottom;
                scale = this.bounds.height() * dx / this.bounds.width();
                for (PointF p : points) {
                    p.x = p.x + (p.x - left) * dx / (right - left);
                    p.y = p.y + (p.y - top) * scale / (bottom - top);
                }
                break;

            case 0: // top-left
                bounds = this.bounds;
                right = bounds.right;
                bottom = bounds.bottom;
                left = bounds.left;
                top = bounds.top;
                scale = this.bounds.height() * dx / this.bounds.width();
                for (PointF p : points) {
                    p.x = p.x + (p.x - right) * dx / (left - right);
                    p.y = p.y + (p.y - bottom) * scale / (top - bottom);
                }
                break;
        }
    }

    /**
     * Moves pairs of the first four points, as used for type 200025: anchor 1 shifts points 1 and
     * 2 horizontally only, anchor 2 shifts points 2 and 3 by dx and dy, and any other anchor
     * returns before applyMatrixChange, leaving the item unchanged. The item must hold at least
     * four points, because all four are fetched before the anchor is checked.
     */
    private void moveHandlePoint(float dx, float dy, int anchor) {
        PointF point0 = shapeData.getPoints().get(0);
        PointF point1 = shapeData.getPoints().get(1);
        PointF point2 = shapeData.getPoints().get(2);
        PointF point3 = shapeData.getPoints().get(3);

        switch (anchor) {
            case 1:
                point1.x += dx;
                point2.x += dx;
                break;

            case 2:
                point2.x += dx;
                point2.y += dy;
                point3.x += dx;
                point3.y += dy;
                break;

            default:
                return;
        }

        applyMatrixChange(null);
    }

    private void drawHandles(Canvas canvas) {
        handles.drawPath(canvas, shapeType, shapeData, state.isRotatable());
    }

    /**
     * Strict bounds test widened by padding on every side: with bounds (10,10,50,50) and padding
     * 20, x=-5 passes because 10 < 15, while a point lying exactly on a padded edge, such as
     * x=-10, fails.
     */
    private boolean hitTestRect(float x, float y, int padding) {
        RectF area = bounds;
        return area.left < x + padding &&
                area.right > x - padding &&
                area.top < y + padding &&
                area.bottom > y - padding;
    }

    /**
     * Multiplies the stroke width by the matrix's horizontal scale entry only; a uniform 2x scale
     * turns width 3 into 6, while a purely vertical scale leaves the width alone.
     */
    private void scaleStroke(Matrix matrix) {
        float[] matrixValues = new float[9];
        matrix.getValues(matrixValues);
        float scaleX = matrixValues[Matrix.MSCALE_X];
        float scaledStrokeWidth = paint.getStrokeWidth() * scaleX;
        paint.setStrokeWidth(scaledStrokeWidth);
    }

    /**
     * Shifts every corner of the quad by the offset and recomputes bounds from it; does nothing
     * before initPoints has created the quad.
     */
    private void translatePoints(float offsetX, float offsetY) {
        if (points == null) {
            return;
        }
        for (int i = 0; i < points.length; i += 2) {
            points[i] += offsetX;
            points[i + 1] += offsetY;
        }
        updateBounds();
    }

    /**
     * Applies a rotation or other matrix from the overlay or a two-finger gesture, acting only
     * when the style is scalable, enabled and rotatable. Images and text concatenate the matrix
     * into their style and map the corner quad; listed point types have every point mapped before
     * the subclass rebuilds. Types not listed, including 100004 segments, are left unchanged, yet
     * the handles are still rebuilt.
     */
    private void transformPoints(Matrix transformMatrix) {
        if (!(state.isScalable() && state.isEnabled() && state.isRotatable())) {
            return;
        }

        switch (shapeType) {
            case 300001: // Image
                // The ImageView renders through the accumulated animation, so it gets the appended
                // transform to stay aligned with the style matrix and the quad.
                transform.appendMatrix(transformMatrix);
                imageView.setAnimation(transform);
                state.concatMatrix(transformMatrix);
                transformPath(transformMatrix);
                break;
            case 300003: // Text
                // Text is drawn under the style matrix in draw3, so concatenating here is what
                // moves it on screen; there is no view animation for text.
                state.concatMatrix(transformMatrix);
                transformPath(transformMatrix);
                break;
            case 100002:
            case 100003:
            case 100005:
            case 200001:
            case 200002:
            case 200003:
            case 200004:
            case 200005:
            case 200006:
            case 200007:
            case 200008:
            case 200011:
            case 200012:
            case 200013:
            case 200014:
            case 200017:
            case 200019:
            case 200020:
            case 200021:
            case 200022:
            case 200023:
            case 200024:
            case 200025:
            case 200027:
            case 200028:
            case 201001:
            case 201002:
            case 201003:
            case 201004:
            case 201005:
            case 201006:
            case 201007:
            case 201008:
            case 201009:
            case 201010:
            case 201011:
            case 201012:
            case 201013:
            case 201014:
            case 201015:
            case 201016:
            case 201017:
            case 201018:
            case 201019:
            case 202002:
            case 202003:
            case 202004:
                List<PointF> shapePoints = shapeData.getPoints();
                // Points are packed into x,y pairs because Matrix.mapPoints works on flat arrays;
                // the results are written back into the same PointF objects.
                float[] srcPoints = new float[shapePoints.size() * 2];
                float[] destPoints = new float[shapePoints.size() * 2];
                for (int i = 0; i < shapePoints.size(); i++) {
                    srcPoints[i * 2] = shapePoints.get(i).x;
                    srcPoints[i * 2 + 1] = shapePoints.get(i).y;
                }
                transformMatrix.mapPoints(destPoints, srcPoints);
                for (int i = 0; i < shapePoints.size(); i++) {
                    shapePoints.get(i).x = destPoints[i * 2];
                    shapePoints.get(i).y = destPoints[i * 2 + 1];
                }
                // Passes null because the points already carry the transform; only transformShape
                // and transformPathPoints hand the matrix itself to applyMatrixChange.
                applyMatrixChange(null);
                break;
            default:
                break;
        }
        refreshHandles();
    }

    /**
     * Maps both endpoints of every Bezier segment through the matrix in one mapPoints call; three
     * segments give arrays of twelve floats.
     */
    private void transformSegments(Matrix matrix) {
        List<BezierSegment> segments = shapeData.getSegments();
        float[] srcPoints = new float[segments.size() * 4];
        float[] destPoints = new float[segments.size() * 4];

        // Each segment contributes two points (four values)
        for (int i = 0; i < segments.size(); i++) {
            srcPoints[i * 4] = segments.get(i).x1;
            srcPoints[i * 4 + 1] = segments.get(i).y1;
            srcPoints[i * 4 + 2] = segments.get(i).x2;
            srcPoints[i * 4 + 3] = segments.get(i).y2;
        }

        matrix.mapPoints(destPoints, srcPoints);

        for (int i = 0; i < segments.size(); i++) {
            segments.get(i).x1 = destPoints[i * 4];
            segments.get(i).y1 = destPoints[i * 4 + 1];
            segments.get(i).x2 = destPoints[i * 4 + 2];
            segments.get(i).y2 = destPoints[i * 4 + 3];
        }
    }

    private void hideHandles() {
        handles.reset();
    }

    /**
     * Rebuilds bounds as the axis-aligned box around the four corners, so a rotated quad yields
     * its enclosing box: corners (0,-10), (10,0), (0,10), (-10,0) give bounds (-10,-10,10,10).
     * Requires points to hold eight values.
     */
    private void updateBounds() {
        Path outline = new Path();
        outline.moveTo(points[0], points[1]);
        outline.lineTo(points[2], points[3]);
        outline.lineTo(points[4], points[5]);
        outline.lineTo(points[6], points[7]);
        outline.close();
        outline.computeBounds(bounds, true);
    }

    public abstract JSONObject toJson(String dirPath) throws IOException, JSONException;

    /**
     * Rebuilds subclass drawing state after a geometry change; it is called here with null after
     * points were edited in place, and with the applied matrix from transformShape and
     * transformPathPoints.
     */
    public abstract void applyMatrixChange(Matrix transformMatrix);

    public abstract void penDown(float x, float y);

    public abstract boolean isEditable();

    public abstract void penUp(float x, float y);

    public abstract void setPosition(float x, float y);

    public abstract ShapeItem duplicate();

    /**
     * Subclass handle edit that dragHandle uses for the type codes routed to it; dragHandle passes
     * already-constrained deltas, often zero on one axis, and calls no applyMatrixChange itself
     * for these types.
     */
    public abstract void moveHandle(int handle, float dx, float dy);

    /**
     * Requires a text item whose textEditor has been set; with a null textEditor this throws
     * NullPointerException.
     */
    public void setTextSize(float textSize) {
        textEditor.setTextPxSize(textSize);
    }

    /**
     * Moves the item by (x, y) only when the style is both scalable and editable. Images and text
     * shift their style matrix and corner quad, with images also updating the view's animation;
     * type 100004 maps its segments; listed point types get every point replaced by a shifted copy
     * before the subclass rebuilds. Unlisted types stay in place, but the handles are rebuilt for
     * every call past the gate.
     */
    public void translate(float x, float y) {
        if (!(state.isScalable() && state.isEditable())) {
            return;
        }

        // Translation matrix for the move
        Matrix matrix = new Matrix();
        matrix.postTranslate(x, y);

        switch (shapeType) {
            case 300001: // Image
                transform.appendMatrix(matrix);
                imageView.setAnimation(transform);
                state.concatMatrix(matrix);
                translatePoints(x, y);
                break;
            case 300003: // Text
                state.concatMatrix(matrix);
                translatePoints(x, y);
                break;
            case 100004:
                transformSegments(matrix);
                break;
            case 100002:
            case 100003:
            case 100005:
            case 200001:
            case 200002:
            case 200003:
            case 200004:
            case 200005:
            case 200006:
            case 200007:
            case 200008:
            case 200009:
            case 200010:
            case 200011:
            case 200012:
            case 200013:
            case 200014:
            case 200015:
            case 200016:
            case 200017:
            case 200019:
            case 200020:
            case 200021:
            case 200022:
            case 200023:
            case 200024:
            case 200025:
            case 200026:
            case 200027:
            case 200028:
            case 200029:
            case 200030:
            case 200031:
            case 201001:
            case 201002:
            case 201003:
            case 201004:
            case 201005:
            case 201006:
            case 201007:
            case 201008:
            case 201009:
            case 201010:
            case 201011:
            case 201012:
            case 201013:
            case 201014:
            case 201015:
            case 201016:
            case 201017:
            case 201018:
            case 201019:
            case 202001:
            case 202002:
            case 202003:
            case 202004:
            case 400003:
            case 400004:
                for (int i = 0; i < shapeData.getPointCount(); i++) {
                    PointF point = shapeData.getPoint(i);
                    // Each point is replaced through setPoint with a new PointF instead of being
                    // mutated, so references to the old PointF taken before this step are not
                    // moved by it.
                    shapeData.setPoint(i, new PointF(point.x + x, point.y + y));
                }
                applyMatrixChange(null);
                break;
            default:
                break;
        }
        refreshHandles();
    }

    /**
     * Rotation comes from the overlay's computeRotation for the start point and goes through
     * transformPoints, so that method's scalable, enabled and rotatable gate and its type routing
     * apply.
     */
    public void transform(float startX, float startY, float endX, float endY) {
        Matrix matrix = handles.computeRotation(startX, startY);
        transformPoints(matrix);
    }

    /**
     * Resizes from handle handleIndex when the style is scalable and enabled. Images scale
     * uniformly about the opposite corner, text moves the dragged edges and refits its height to
     * the laid-out text, and other types dispatch by type code to the resize helpers, to direct
     * point edits or to the subclass moveHandle. Handles are rebuilt afterwards even when an inner
     * guard rejects the change.
     */
    public void dragHandle(float dx, float dy, float dwHeight, float dwWidth, int handleIndex) {
        if (!(state.isScalable() && state.isEnabled())) {
            return;
        }

        // Height over width keeps image scaling uniform; bounds must have nonzero width for the
        // ratio to be finite.
        float aspectRatio = bounds.height() / bounds.width();

        if (shapeType == 300001) { // Image
            float pivotX;
            float pivotY;
            float width;
            float height;

            switch (handleIndex) {
                // Top-left handle: pivotX works out to left plus the old width, which is the right
                // edge, and pivotY to the bottom edge, so the image scales about its bottom-right
                // corner.
                case 0:
                    width = bounds.width() - dx;
                    height = bounds.height() - aspectRatio * dx;
                    pivotX = bounds.left + dx + width;
                    pivotY = bounds.top + aspectRatio * dx + height;
                    break;

                // Top-right handle: the dx terms cancel in pivotY, leaving top plus the old
                // height, so the pivot is the bottom-left corner.
                case 1:
                    width = bounds.width() + dx;
                    height = bounds.height() + dx * aspectRatio;
                    pivotX = bounds.left;
                    pivotY = bounds.top - dx * aspectRatio + height;
                    break;

                // Bottom-right handle with the pivot at the top-left: bounds (0,0,200,100) and
                // dx=20 give width 220 and height 110, a scale of 1.1 on both axes.
                case 2:
                    width = bounds.width() + dx;
                    height = dx * aspectRatio + bounds.height();
                    pivotX = bounds.left;
                    pivotY = bounds.top;
                    break;

                // Bottom-left handle: pivotX again simplifies to the old right edge, so the pivot
                // is the top-right corner.
                case 3:
                    width = bounds.width() - dx;
                    height = bounds.height() - aspectRatio * dx;
                    pivotX = bounds.left + dx + width;
                    pivotY = bounds.top;
                    break;

                // Unknown handles give a scale of 1 about the origin, which changes nothing.
                default:
                    width = bounds.width();
                    height = bounds.height();
                    pivotX = 0.0F;
                    pivotY = 0.0F;
                    break;
            }

            float scaleX = width / bounds.width();
            float scaleY = height / bounds.height();

            // Refuse to flip the image or shrink it further below 30px
            if (!(scaleX <= 0 || scaleY <= 0 ||
                    (bounds.width() < 30 && scaleX <= 1) ||
                    (bounds.height() < 30 && scaleY <= 1))) {
                // Reached only when the guard passes: for a 25px-wide image, dx=-5 on handle 2
                // gives scaleX 0.8 and is refused, while dx=5 gives 1.2 and gets here.
                Matrix matrix = new Matrix();
                matrix.postScale(scaleX, scaleY, pivotX, pivotY);

                // The same scale goes into the view animation, the style matrix and the corner
                // quad so all three stay in step.
                transform.appendMatrix(matrix);
                imageView.setAnimation(transform);
                state.concatMatrix(matrix);
                transformPath(matrix);
            }
        } else if (shapeType == 300003) { // Text
            // Text resizes by moving the two edges that meet at the dragged corner by dx and dy
            // directly, with no aspect lock.
            float left = bounds.left;
            float top = bounds.top;
            float right = bounds.right;
            float bottom = bounds.bottom;

            switch (handleIndex) {
                case 3:
                    left += dx;
                    bottom += dy;
                    break;

                case 1:
                    right += dx;
                    top += dy;
                    break;

                case 2:
                    right += dx;
                    bottom += dy;
                    break;

                case 0:
                    left += dx;
                    top += dy;
                    break;
            }

            // Boxes narrower or shorter than 5px are rejected outright, leaving the text unchanged
            // apart from the handle rebuild.
            if (right - left >= 5 && bottom - top >= 5) {
                textEditor.setDirtyRect(left, top, right, bottom);
                float textHeight = textEditor.getStaticLayout().getHeight();

                // The height always follows the laid-out text
                if (handleIndex != 0 && handleIndex != 1) {
                    // Bottom handles keep the dragged bottom and derive the top, and top handles
                    // keep the top. With bounds (100,100,300,160), handle 2, dx=40, dy=10 and a
                    // 50px layout, right becomes 340, bottom 170 and top 120.
                    top = bottom - textHeight;
                } else {
                    bottom = top + textHeight;
                }

                // Only the movement of the top-left corner goes into the style matrix, a (0,20)
                // translation in that example; the width change is carried by setDirtyRect and the
                // new bounds.
                Matrix matrix = new Matrix();
                matrix.postTranslate(left - bounds.left, top - bounds.top);
                state.concatMatrix(matrix);

                setBounds(left, top, right, bottom);
                initPoints(bounds);
            }
        } else {
            switch (shapeType) {
                case 100002:
                case 100003:
                case 100005:
                case 200001:
                case 200002:
                case 200003:
                case 200004:
                case 200005:
                case 200006:
                case 200007:
                case 200008:
                case 200011:
                case 200012:
                case 200013:
                case 200014:
                case 200017:
                case 200019:
                case 200021:
                case 200022:
                case 200023:
                case 200024:
                case 200027:
                case 200028:
                case 201001:
                case 201002:
                case 201003:
                case 201004:
                case 201005:
                case 201006:
                case 201007:
                case 201008:
                case 201009:
                case 201010:
                case 201011:
                case 201012:
                case 201013:
                case 201014:
                case 201015:
                case 201016:
                case 201017:
                case 201018:
                case 201019:
                case 202002:
                case 202004:
                case 400004:
                    // These types resize proportionally from dx alone; dy and the dw values play
                    // no part.
                    resizeSingleAxis(dx, handleIndex);
                    applyMatrixChange(null);
                    break;

                case 200020:
                case 400003:
                    // Free resize: both dx and dy move the dragged corner.
                    resizeFromCorner(dx, dy, handleIndex);
                    applyMatrixChange(null);
                    break;

                case 200009:
                case 200015: {
                    // handleIndex is used directly as the point index, so it must be a valid index
                    // into the points; the PointF is edited in place.
                    PointF point = shapeData.getPoint(handleIndex);
                    shapeData.getPoint(handleIndex).set(point.x + dx, point.y + dy);
                    applyMatrixChange(null);
                    break;
                }

                case 200010:
                case 200026:
                    // Two points span this item's box: handles 0 and 2 move point 0 and point 1
                    // entirely, while handles 1 and 3 take one coordinate from each. With point 0
                    // at the top-left, handle 1 therefore moves the top edge and the right edge
                    // together.
                    switch (handleIndex) {
                        case 0: {
                            PointF point = shapeData.getPoint(0);
                            shapeData.getPoint(0).set(point.x + dx, point.y + dy);
                            break;
                        }
                        case 1: {
                            PointF start = shapeData.getPoint(0);
                            shapeData.getPoint(0).set(start.x, start.y + dy);
                            PointF end = shapeData.getPoint(1);
                            shapeData.getPoint(1).set(end.x + dx, end.y);
                            break;
                        }
                        case 2: {
                            PointF point = shapeData.getPoint(1);
                            shapeData.getPoint(1).set(point.x + dx, point.y + dy);
                            break;
                        }
                        case 3: {
                            PointF start = shapeData.getPoint(0);
                            shapeData.getPoint(0).set(start.x + dx, start.y);
                            PointF end = shapeData.getPoint(1);
                            shapeData.getPoint(1).set(end.x, end.y + dy);
                            break;
                        }
                    }
                    applyMatrixChange(null);
                    break;

                // The following types hand the edit to moveHandle, passing zero for an axis a
                // handle must not follow; no applyMatrixChange is called here for them.
                case 200016:
                    if (handleIndex == 0) {
                        moveHandle(0, dx, 0.0F);
                    } else if (handleIndex == 1) {
                        moveHandle(1, 0.0F, dy);
                    }
                    break;

                case 200025:
                    moveHandlePoint(dx, dy, handleIndex);
                    break;

                case 200029:
                    if (handleIndex == 0) {
                        moveHandle(0, 0.0F, dy);
                    } else if (handleIndex == 1) {
                        moveHandle(1, dx, 0.0F);
                    }
                    break;

                case 200030:
                    if (handleIndex == 0) {
                        moveHandle(0, dx, 0.0F);
                    } else if (handleIndex == 1) {
                        // Handle 1 passes dwWidth where other types pass dy; 200031 and 202003
                        // below likewise pass dwHeight and dwWidth through as deltas.
                        moveHandle(1, dx, dwWidth);
                    }
                    break;

                case 200031:
                    if (handleIndex == 0) {
                        moveHandle(0, 0.0F, dy);
                    } else if (handleIndex == 1) {
                        moveHandle(1, dwHeight, dy);
                    }
                    break;

                case 202001:
                    if (handleIndex == 0) {
                        moveHandle(0, dx, 0.0F);
                    }
                    break;

                case 202003:
                    switch (handleIndex) {
                        case 0:
                            moveHandle(0, dwHeight, dwWidth);
                            break;

                        case 1:
                            moveHandle(1, dwHeight, dwWidth);
                            break;

                        case 2:
                            moveHandle(2, dx, dy);
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
        refreshHandles();
    }

    /**
     * Keeps the style and the live Paint in step; applyPaintStyle later reads the colour back from
     * state.
     */
    public void setStrokeColor(int newColor) {
        state.setPenColor(newColor);
        paint.setColor(newColor);
    }

    /**
     * Only a move with exactly two pointers produces a matrix; any other action or pointer count
     * resets the tracker, so the next two-finger move starts from scratch. A null matrix is
     * skipped, and a returned one passes through transformPoints and its gate.
     */
    public void onMultiTouch(int gesture, float[] xPoints, float[] yPoints) {
        if (gesture == MotionEvent.ACTION_MOVE && xPoints.length == 2) {
            Matrix matrix = matrixSolver.trackRotation(xPoints, yPoints, bounds);
            if (matrix != null) {
                transformPoints(matrix);
            }
        } else {
            matrixSolver.reset();
        }
    }

    /**
     * Draws one frame of the item. Images are not painted on the canvas; their ImageView gets the
     * current animation and is made visible. Text is painted from its StaticLayout under the style
     * matrix, and the canvas matrix is then set back to identity so later drawing is not affected.
     * Types 100004 and 600001 paint nothing here, and handles are drawn on top when the style is
     * scalable.
     */
    public void draw3(Canvas canvas) {
        switch (shapeType) {
            case 100004:
            case 600001:
                break;
            case 300001: // Image
                imageView.setAnimation(transform);
                imageView.setVisibility(View.VISIBLE);
                break;
            case 300003: // Text
                canvas.setMatrix(state.getMatrix());
                textEditor.getStaticLayout().draw(canvas);
                canvas.setMatrix(null);
                KeyboardUtils.hideKeyboard(textEditor.getEditText());
                break;
            case 200010:
            case 200016:
            case 200017:
            case 200018:
            case 200022:
            case 200023:
            case 200026:
            case 200027:
            case 200029:
            case 200030:
            case 200031:
            case 201001:
            case 201002:
            case 201003:
            case 201004:
            case 201005:
            case 201006:
            case 201007:
            case 201008:
            case 201009:
            case 201010:
            case 201011:
            case 201012:
            case 201013:
            case 201014:
            case 201015:
            case 201016:
            case 201017:
            case 201018:
            case 201019:
            case 202001:
            case 202002:
            case 202003:
                // Each piece carries its own paint, so the stroke settings in paint do not apply
                // to these types.
                for (PaintedPath subShape : subShapes) {
                    canvas.drawPath(subShape.getPath(), subShape.getPaint());
                }
                break;
            default:
                canvas.drawPath(path, paint);
                break;
        }

        if (state.isScalable()) {
            drawHandles(canvas);
        }
    }

    /**
     * Applies a matrix without scaling the stroke width for default types; transformShape with
     * true scales it as well.
     */
    public void applyMatrix(Matrix matrix) {
        transformShape(matrix, false);
    }

    /**
     * Applies a matrix to the item's drawing data by type, with bool choosing whether default
     * types also scale their stroke. The matrix is appended to transform for every type, not only
     * images. Images and text concatenate it into the style and map the quad, 100004 maps
     * segments, 100005 always scales its stroke, sub-shape types transform each path, three point
     * types map points and pass the matrix to applyMatrixChange, and the rest transform path.
     */
    public void transformShape(Matrix matrix, boolean bool) {
        transform.appendMatrix(matrix);

        switch (shapeType) {
            case 300001: // Image
                // A hidden image still gets its style and quad updated, so it is in the right
                // place when showView and draw3 make it visible and re-apply the animation.
                if (imageView.getVisibility() == View.VISIBLE) {
                    imageView.setAnimation(transform);
                    imageView.invalidate();
                }
                state.concatMatrix(matrix);
                transformPath(matrix);
                break;

            case 300003: // Text
                state.concatMatrix(matrix);
                transformPath(matrix);
                break;

            case 100004:
                transformSegments(matrix);
                break;

            case 100005:
                scaleStroke(matrix);
                path.transform(matrix);
                // Unlike the default case, this type scales its stroke whatever bool says.
                break;

            case 200010:
            case 200016:
            case 200017:
            case 200018:
            case 200022:
            case 200023:
            case 200026:
            case 200029:
            case 200030:
            case 200031:
            case 201001:
            case 201002:
            case 201003:
            case 201004:
            case 201005:
            case 201006:
            case 201007:
            case 201008:
            case 201009:
            case 201010:
            case 201011:
            case 201012:
            case 201013:
            case 201014:
            case 201015:
            case 201016:
            case 201017:
            case 201018:
            case 201019:
            case 202003:
                for (PaintedPath subShape : subShapes) {
                    subShape.getPath().transform(matrix);
                }
                break;

            case 200027:
            case 202001:
            case 202002: {
                List<PointF> points = shapeData.getPoints();
                float[] srcPoints = new float[points.size() * 2];
                float[] destPoints = new float[points.size() * 2];
                for (int i = 0; i < points.size(); i++) {
                    srcPoints[i * 2] = points.get(i).x;
                    srcPoints[i * 2 + 1] = points.get(i).y;
                }
                matrix.mapPoints(destPoints, srcPoints);
                for (int i = 0; i < points.size(); i++) {
                    points.get(i).x = destPoints[i * 2];
                    points.get(i).y = destPoints[i * 2 + 1];
                }
                // The matrix is passed on here rather than null, so the subclass receives the
                // transform that was just applied to the points.
                applyMatrixChange(matrix);
                break;
            }

            default:
                if (bool) {
                    scaleStroke(matrix);
                }
                // Only the path changes; bounds stay as they were until computeBounds or another
                // bounds update runs.
                path.transform(matrix);
                break;
        }
    }

    /**
     * Stretches a group member when a group handle is dragged: rect is the group's box, and every
     * point or segment endpoint is scaled about the corner of rect opposite handleIndex so all
     * members deform together. With rect (0,0,400,200), handle 2, dx=40 and dy=20, a point at
     * (200,100) moves to (220,110). Requires scalable, editable and enabled; images, text and
     * unlisted types are left alone.
     */
    public void dragWithGroup(RectF rect, float dx, float dy, int handleIndex) {
        if (!(state.isScalable() && state.isEditable() && state.isEnabled())) {
            return;
        }
        if (shapeType == 300001 || shapeType == 300003) {
            return;
        }
        float left, top, right, bottom;
        switch (shapeType) {
            case 100004:
                switch (handleIndex) {
                    case 0:
                        right = rect.right;
                        bottom = rect.bottom;
                        left = rect.left;
                        top = rect.top;
                        // Both endpoints of each segment use the same factors, so the whole curve
                        // scales as one.
                        for (BezierSegment seg : shapeData.getSegments()) {
                            float spanX = left - right;
                            seg.x1 = seg.x1 + (seg.x1 - right) * dx / spanX;
                            float spanY = top - bottom;
                            seg.y1 = seg.y1 + (seg.y1 - bottom) * dy / spanY;
                            seg.x2 = seg.x2 + (seg.x2 - right) * dx / spanX;
                            seg.y2 = seg.y2 + (seg.y2 - bottom) * dy / spanY;
                        }
                        break;
                    case 1:
                        left = rect.left;
                        bottom = rect.bottom;
                        right = rect.right;
                        top = rect.top;
                        for (BezierSegment seg : shapeData.getSegments()) {
                            float spanX = right - left;
                            seg.x1 = seg.x1 + (seg.x1 - left) * dx / spanX;
                            float spanY = top - bottom;
                            seg.y1 = seg.y1 + (seg.y1 - bottom) * dy / spanY;
                            seg.x2 = seg.x2 + (seg.x2 - left) * dx / spanX;
                            seg.y2 = seg.y2 + (seg.y2 - bottom) * dy / spanY;
                        }
                        break;
                    case 2:
                        left = rect.left;
                        top = rect.top;
                        right = rect.right;
                        bottom = rect.bottom;
                        for (BezierSegment seg : shapeData.getSegments()) {
                            float spanX = right - left;
                            seg.x1 = seg.x1 + (seg.x1 - left) * dx / spanX;
                            float spanY = bottom - top;
                            seg.y1 = seg.y1 + (seg.y1 - top) * dy / spanY;
                            seg.x2 = seg.x2 + (seg.x2 - left) * dx / spanX;
                            seg.y2 = seg.y2 + (seg.y2 - top) * dy / spanY;
                        }
                        break;
                    case 3:
                        right = rect.right;
                        top = rect.top;
                        left = rect.left;
                        bottom = rect.bottom;
                        for (BezierSegment seg : shapeData.getSegments()) {
                            float spanX = left - right;
                            seg.x1 = seg.x1 + (seg.x1 - right) * dx / spanX;
                            float spanY = bottom - top;
                            seg.y1 = seg.y1 + (seg.y1 - top) * dy / spanY;
                            seg.x2 = seg.x2 + (seg.x2 - right) * dx / spanX;
                            seg.y2 = seg.y2 + (seg.y2 - top) * dy / spanY;
                        }
                        break;
                }
                break;
            case 100002:
            case 100003:
            case 100005:
            case 200001:
            case 200002:
            case 200003:
            case 200004:
            case 200005:
            case 200006:
            case 200007:
            case 200008:
            case 200009:
            case 200010:
            case 200011:
            case 200012:
            case 200013:
            case 200014:
            case 200015:
            case 200016:
            case 200017:
            case 200019:
            case 200020:
            case 200021:
            case 200022:
            case 200023:
            case 200024:
            case 200026:
            case 200027:
            case 200028:
            case 200029:
            case 200030:
            case 200031:
            case 201001:
            case 201002:
            case 201003:
            case 201004:
            case 201005:
            case 201006:
            case 201007:
            case 201008:
            case 201009:
            case 201010:
            case 201011:
            case 201012:
            case 201013:
            case 201014:
            case 201015:
            case 201016:
            case 201017:
            case 201018:
            case 201019:
            case 202001:
            case 202002:
            case 202003:
            case 202004:
                // A handleIndex outside 0 to 3 changes no points but still reaches
                // applyMatrixChange and refreshHandles.
                switch (handleIndex) {
                    case 0:
                        right = rect.right;
                        bottom = rect.bottom;
                        left = rect.left;
                        top = rect.top;
                        for (PointF point : shapeData.getPoints()) {
                            point.x = point.x + (point.x - right) * dx / (left - right);
                            point.y = point.y + (point.y - bottom) * dy / (top - bottom);
                        }
                        break;
                    case 1:
                        left = rect.left;
                        bottom = rect.bottom;
                        right = rect.right;
                        top = rect.top;
                        for (PointF point : shapeData.getPoints()) {
                            point.x = point.x + (point.x - left) * dx / (right - left);
                            point.y = point.y + (point.y - bottom) * dy / (top - bottom);
                        }
                        break;
                    case 2:
                        left = rect.left;
                        top = rect.top;
                        right = rect.right;
                        bottom = rect.bottom;
                        for (PointF point : shapeData.getPoints()) {
                            point.x = point.x + (point.x - left) * dx / (right - left);
                            point.y = point.y + (point.y - top) * dy / (bottom - top);
                        }
                        break;
                    case 3:
                        right = rect.right;
                        top = rect.top;
                        left = rect.left;
                        bottom = rect.bottom;
                        for (PointF point : shapeData.getPoints()) {
                            point.x = point.x + (point.x - right) * dx / (left - right);
                            point.y = point.y + (point.y - top) * dy / (bottom - top);
                        }
                        break;
                }
                break;
            default:
                return;
        }

        applyMatrixChange(null);
        refreshHandles();
    }

    public void setText(String value) {
        textEditor.getEditText().setText(value);
    }

    /**
     * Stores the given object itself, so later edits through this item also change the caller's
     * MarkupItem.
     */
    public void setShapeData(MarkupItem shapeData) {
        this.shapeData = shapeData;
    }

    /**
     * First placement of a new image or text item at (fx, fy); the filled flag marks it as placed,
     * so later calls return at once. The view is sized from the style's stroke width value and pen
     * width, the style matrix gains the (fx, fy) translation, and bounds and the corner quad are
     * set at that spot with the same size.
     */
    public void placeAt(MovableFrameLayout mainPageLayout, float fx, float fy, float fw, float fh, Matrix matrix) {
        if (state.isFilled()) {
            return;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.width = (int) state.getStrokeWidthValue();
        layoutParams.height = (int) state.getPenWidth();

        switch (shapeType) {
            case 300001: // Image
                // The child index for the view comes from the board's count of 300001 actions, one
                // lower outside PDF mode.
                int offset = BoardController.getInstance().isPdfMode() ? 0 : 1;
                mainPageLayout.addView(imageView, BoardController.getInstance().getCurActionSize(300001) - offset, layoutParams);
                Matrix translationMatrix = new Matrix();
                translationMatrix.postTranslate(fx, fy);
                state.concatMatrix(translationMatrix);
                // The whole style matrix, translation included, is appended to the animation so
                // the view's transform matches the stored placement.
                transform.appendMatrix(state.getMatrix());
                imageView.setAnimation(transform);
                // Coordinates are truncated to int before the size is added: fx=10.7 with width
                // 200 gives left 10 and right 210.
                setBounds((int) fx, (int) fy, (int) fx + state.getStrokeWidthValue(), (int) fy + state.getPenWidth());
                initPoints(bounds);
                getState().setFilled(true);

                // In action type 400002 the new image is then selected by a tap 10px inside its
                // top-left corner.
                if (BoardController.getInstance().getActionType() == 400002) {
                    BoardController.getInstance().selectAtPoint((int) fx + 10, (int) fy + 10);
                }
                break;
            // Text is positioned by layout margins rather than an animation, and its style matrix
            // is reset to the plain (fx, fy) translation so draw3 paints the layout at the same
            // place.
            case 300003: // Text
                layoutParams.leftMargin = (int) fx;
                layoutParams.topMargin = (int) fy;
                mainPageLayout.addView(textEditor, layoutParams);
                textEditor.getEditText().setFocusable(true);
                textEditor.getEditText().requestFocus();
                state.getMatrix().reset();
                Matrix translation = new Matrix();
                translation.postTranslate(fx, fy);
                state.concatMatrix(translation);
                // The keyboard request is deferred by 100 ms on a java.util.Timer, after the view
                // has been added and focused above.
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        KeyboardUtils.showKeyboard(textEditor.getEditText());
                    }
                }, 100L);
                setBounds((int) fx, (int) fy, (int) fx + state.getStrokeWidthValue(), (int) fy + state.getPenWidth());
                initPoints(bounds);
                getState().setFilled(true);
                break;
        }
    }

    /**
     * Re-attaches an image whose style matrix already holds its placement: bounds start at the
     * origin with the stored size, and the quad is then mapped through the style matrix. A 200x100
     * image with a matrix translating by (50,40) ends with corners from (50,40) to (250,140). Text
     * only rebuilds its quad from the current bounds and is not marked filled; nothing happens
     * once the filled flag is set.
     */
    public void attachTo(MovableFrameLayout mainPageLayout, int index) {
        if (state.isFilled()) {
            return;
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        layoutParams.width = (int) state.getStrokeWidthValue();
        layoutParams.height = (int) state.getPenWidth();

        switch (shapeType) {
            case 300001: // Image
                // Here the offset is 1 in PDF mode and 0 otherwise, added to the caller's index.
                int offset = BoardController.getInstance().isPdfMode() ? 1 : 0;
                mainPageLayout.addView(imageView, index + offset, layoutParams);
                setBounds(0, 0, state.getStrokeWidthValue(), state.getPenWidth());
                transform.appendMatrix(state.getMatrix());
                imageView.setAnimation(transform);
                initPoints(bounds);
                transformPath(state.getMatrix());
                state.setFilled(true);
                break;
            case 300003: // Text
                initPoints(bounds);
                break;
        }
    }

    /**
     * One value drives three flags: locked, shadow and editable are all set to it.
     */
    public void applyFlags(boolean locked) {
        state.setLocked(locked);
        state.setShadow(locked);
        state.setEditable(locked);
    }

    /**
     * Decides whether (x, y) hits the item. When the style is not scalable and debugFlag is false,
     * the bounds padded by 20 alone decide; with debugFlag the test depends on the type. When the
     * style is scalable, the padded bounds count as a hit, and for most types so do the four
     * corner handles.
     */
    public boolean hitTest(float x, float y, boolean debugFlag) {
        if (!state.isScalable()) {
            if (!debugFlag) {
                return hitTestRect(x, y, 20);
            }

            Path outline = new Path();
            Region region = new Region();
            RectF boundingBox = new RectF();

            switch (shapeType) {
                case 300001: // Image
                case 300003: // Text
                    return hitTestRect(x, y, 0);
                // These types leave the switch and use the band test below, built from their first
                // two points.
                case 200001:
                case 200002:
                case 200006:
                    break;
                case 200009:
                case 200010:
                case 200015:
                case 200016:
                case 200017:
                case 200022:
                case 200023:
                case 200024:
                case 200026:
                case 200027:
                case 200028:
                case 200029:
                case 200030:
                case 200031:
                case 201001:
                case 201002:
                case 201003:
                case 201004:
                case 201005:
                case 201006:
                case 201007:
                case 201008:
                case 201009:
                case 201010:
                case 201011:
                case 201012:
                case 201013:
                case 201014:
                case 201015:
                case 201016:
                case 201017:
                case 201018:
                case 201019:
                case 202001:
                case 202002:
                case 202003:
                    return hitTestRect(x, y, 20);
                default: {
                    // Test against the polygon through the shape's points
                    List<PointF> shapePoints = shapeData.getPoints();
                    // A point outside the unpadded bounds is rejected before any region is built;
                    // the region then fills the outline through the points, which closes the
                    // polygon, and the truncated integer point is tested.
                    if (hitTestRect(x, y, 0) && shapePoints != null && shapePoints.size() > 0) {
                        outline.moveTo(shapePoints.get(0).x, shapePoints.get(0).y);
                        for (PointF point : shapePoints) {
                            outline.lineTo(point.x, point.y);
                        }
                        outline.computeBounds(boundingBox, true);
                        // The clip region is the outline's own bounding box, so the region covers
                        // the filled polygon and nothing outside it.
                        Region clipRegion = new Region((int) boundingBox.left, (int) boundingBox.top, (int) boundingBox.right, (int) boundingBox.bottom);
                        region.setPath(outline, clipRegion);
                        return region.contains((int) x, (int) y);
                    }
                    return false;
                }
            }

            // Band test for two-point items; it needs at least two points, since the second is
            // read once the list is known to be non-empty.
            if (!hitTestRect(x, y, 20) || shapeData.getPoints() == null || shapeData.getPoints().size() <= 0) {
                return false;
            }
            PointF point1 = shapeData.getPoints().get(0);
            PointF point2 = shapeData.getPoints().get(1);

            // When the points differ by more than 20 on both axes, the band is a quad offset 20 up
            // and down around the segment and extended 20 past each end in x. Points (0,0) and
            // (100,100) give corners (-20,-20), (120,80), (120,120), (-20,20); at x=50 the band
            // spans y 30 to 70, so (50,50) hits and (50,0) misses. Otherwise the padded box around
            // both points is used.
            if (!(Math.abs(point1.x - point2.x) <= 20.0F) && !(Math.abs(point1.y - point2.y) <= 20.0F)) {
                outline.moveTo(point1.x - 20.0F, point1.y - 20.0F);
                outline.lineTo(point2.x + 20.0F, point2.y - 20.0F);
                outline.lineTo(point2.x + 20.0F, point2.y + 20.0F);
                outline.lineTo(point1.x - 20.0F, point1.y + 20.0F);
            } else {
                float left = Math.min(point1.x, point2.x) - 20.0F;
                float top = Math.min(point1.y, point2.y) - 20.0F;
                float right = Math.max(point1.x, point2.x) + 20.0F;
                float bottom = Math.max(point1.y, point2.y) + 20.0F;

                outline.moveTo(left, top);
                outline.lineTo(right, top);
                outline.lineTo(right, bottom);
                outline.lineTo(left, bottom);
            }

            outline.close();
            outline.computeBounds(boundingBox, true);
            Region clipRegion = new Region((int) boundingBox.left, (int) boundingBox.top, (int) boundingBox.right, (int) boundingBox.bottom);
            region.setPath(outline, clipRegion);

            return region.contains((int) x, (int) y);
        }

        // These types are hit only inside their padded bounds; the others also accept a point
        // inside any of the first four handle rectangles.
        switch (shapeType) {
            case 200009:
            case 200015:
            case 200016:
            case 200029:
            case 200030:
            case 200031:
            case 202001:
            case 202003:
                if (hitTestRect(x, y, 20)) {
                    return true;
                }
                break;
            default:
                RectF[] cornerRects = handles.getHandles();

                // With fewer than four handle rectangles the item is never hit, even inside its
                // bounds.
                if (cornerRects.length < 4) {
                    return false;
                }

                if (hitTestRect(x, y, 20) || cornerRects[0].contains(x, y) ||
                        cornerRects[1].contains(x, y) || cornerRects[2].contains(x, y) ||
                        cornerRects[3].contains(x, y)) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * True only when the selection fully contains the bounds; partial overlap returns false.
     */
    public boolean intersects(RectF selectionRect) {
        return selectionRect.contains(bounds);
    }

    /**
     * Returns the handle under (x, y), or -1 for none. Listed types return the first matching
     * handle in array order. Other types need at least four handle rectangles and test the corners
     * in order, so where handles overlap the highest index wins; a hit on a fifth handle returns
     * -2 and overrides any corner.
     */
    public int getHandleIndex(float x, float y) {
        RectF[] handles = this.handles.getHandles();
        int handleIndex = -1;

        switch (shapeType) {
            case 200009:
            case 200015:
            case 200016:
            case 200029:
            case 200030:
            case 200031:
            case 202001:
            case 202003:
                for (int i = 0; i < handles.length; i++) {
                    if (handles[i].contains(x, y)) {
                        handleIndex = i;
                        break;
                    }
                }
                break;
            default:
                if (handles[0].contains(x, y)) {
                    handleIndex = 0;
                }

                if (handles[1].contains(x, y)) {
                    handleIndex = 1;
                }

                if (handles[2].contains(x, y)) {
                    handleIndex = 2;
                }

                if (handles[3].contains(x, y)) {
                    handleIndex = 3;
                }

                // -2 marks the fifth handle
                if (handles.length >= 5 && handles[4] != null && handles[4].contains(x, y)) {
                    handleIndex = -2;
                    // The current bounds are handed to the overlay at the moment the fifth handle
                    // is grabbed.
                    this.handles.setBounds(bounds);
                }
                break;
        }
        return handleIndex;
    }

    /**
     * Builds an independent ShapeStyle: the matrix is copied into a new Matrix, so concatenating
     * on either style later leaves the other unchanged. Pen values are copied directly, and the
     * flags are transferred exactly as paired on each line below.
     */
    protected ShapeStyle createState() {
        ShapeStyle copy = new ShapeStyle();

        copy.concatMatrix(new Matrix(state.getMatrix()));
        copy.setStrokeWidthValue(state.getStrokeWidthValue());
        copy.setPenWidth(state.getPenWidth());
        copy.setLocked(state.isEditable());
        copy.setShadow(state.isEnabled());
        copy.setEditable(state.isRotatable());
        copy.setMovable(state.isShadow());
        copy.setSelectable(state.isSelectable());
        copy.setEnabled(state.isOutlined());
        copy.setVisible(state.isVisible());
        copy.setHasShadow(state.isLocked());
        copy.setRotatable(state.isMovable());
        copy.setScalable(state.isEnabledFlag());
        copy.setFilled(state.isFilled());
        copy.setOutlined(state.isScalable());
        copy.setPenColor(state.getPenColor());
        copy.setAlphaValue(state.getAlphaValue());
        copy.setPaintStyle(state.getPaintStyle());

        return copy;
    }

    /**
     * Creates the corner quad clockwise from the top-left of the given rectangle and recomputes
     * bounds from it, so bounds becomes the rectangle's sorted extent.
     */
    protected void initPoints(RectF radius) {
        points = new float[8];
        points[0] = radius.left;
        points[1] = radius.top;
        points[2] = radius.right;
        points[3] = radius.top;
        points[4] = radius.right;
        points[5] = radius.bottom;
        points[6] = radius.left;
        points[7] = radius.bottom;

        updateBounds();
    }

    /**
     * Marks the item as part of a multi-selection: the outlined flag follows multiSelect, and the
     * handles are rebuilt in MULTI mode or cleared. Returns this for chaining.
     */
    public ShapeItem setGrouped(boolean multiSelect) {
        getState().setOutlined(multiSelect);
        if (multiSelect) {
            editMode = EditMode.MULTI;
            refreshHandles();
        } else {
            editMode = EditMode.NONE;
            hideHandles();
        }
        return this;
    }

    /**
     * Rebuilds the overlay's handle rectangles from the current geometry and bounds; hitTest and
     * getHandleIndex read these rectangles, so they only find moved handles after this call.
     */
    protected void refreshHandles() {
        handles.buildPath(config.getPenWidth(shapeType), shapeType, editMode, shapeData, bounds, state.isRotatable());
    }

    /**
     * Sets bounds with a minimum size and ordered edges: a zero span is padded by 3 on each side,
     * giving 6, and reversed edges are swapped and also padded, so left 50 and right 10 become
     * left 7 and right 53.
     */
    public void setBounds(float left, float top, float right, float bottom) {
        float padding = 3.0F;

        if (left == right) {
            left -= padding;
            right += padding;
        }

        if (left > right) {
            float temp = right - padding;
            right = left + padding;
            left = temp;
        }

        if (top == bottom) {
            top -= padding;
            bottom += padding;
        }

        if (top > bottom) {
            float temp = bottom - padding;
            bottom = top + padding;
            top = temp;
        }

        bounds.set(left, top, right, bottom);
    }

    /**
     * Maps the corner quad in place and refreshes bounds; a no-op before initPoints.
     */
    protected void transformPath(Matrix matrix) {
        if (points != null) {
            matrix.mapPoints(points);
            updateBounds();
        }
    }

    public void applyTransform(Matrix transformMatrix) {
        applyMatrix(transformMatrix);
    }

    /**
     * Maps shape points through the matrix without touching the view, the style matrix or path,
     * then passes the matrix to applyMatrixChange. Types 100004, 300001 and 300003 return at once;
     * 200027, 202001 and 202002 are mapped only when bool is true and otherwise return before
     * applyMatrixChange.
     */
    public void transformPathPoints(Matrix transformMatrix, boolean bool) {
        switch (shapeType) {
            case 100004:
            case 300001: // Image
            case 300003: // Text
                return;
            case 200027:
            case 202001:
            case 202002: {
                if (!bool) {
                    return;
                }
                List<PointF> points = shapeData.getPoints();
                float[] srcPoints = new float[points.size() * 2];
                float[] destPoints = new float[points.size() * 2];
                for (int i = 0; i < points.size(); i++) {
                    srcPoints[i * 2] = points.get(i).x;
                    srcPoints[i * 2 + 1] = points.get(i).y;
                }
                transformMatrix.mapPoints(destPoints, srcPoints);
                for (int i = 0; i < points.size(); i++) {
                    points.get(i).x = destPoints[i * 2];
                    points.get(i).y = destPoints[i * 2 + 1];
                }
                break;
            }
            default: {
                List<PointF> points = shapeData.getPoints();
                float[] srcPoints = new float[points.size() * 2];
                float[] destPoints = new float[points.size() * 2];
                for (int i = 0; i < points.size(); i++) {
                    srcPoints[i * 2] = points.get(i).x;
                    srcPoints[i * 2 + 1] = points.get(i).y;
                }
                transformMatrix.mapPoints(destPoints, srcPoints);
                for (int i = 0; i < points.size(); i++) {
                    points.get(i).x = destPoints[i * 2];
                    points.get(i).y = destPoints[i * 2 + 1];
                }
                break;
            }
        }
        applyMatrixChange(transformMatrix);
    }

    /**
     * Stores the given rectangle itself, so updateBounds and computeBounds later write into the
     * caller's object.
     */
    public void setBounds(RectF boundsRect) {
        bounds = boundsRect;
    }

    /**
     * Selecting proceeds only when the outlined flag is already set, otherwise the item is
     * returned unchanged; deselecting always clears the flag, switches to NONE and removes the
     * handles.
     */
    public ShapeItem setSelected(boolean selectable) {
        if (!state.isOutlined() && selectable) {
            return this;
        }
        state.setOutlined(selectable);
        if (selectable) {
            editMode = EditMode.SINGLE;
            refreshHandles();
        } else {
            editMode = EditMode.NONE;
            hideHandles();
        }
        return this;
    }

    /**
     * Gives the same result as initPoints(RectF); the flag plays no part.
     */
    protected void initPoints(RectF radius, boolean unused) {
        initPoints(radius);
    }

    /**
     * Passes false, so 200027, 202001 and 202002 keep their points and skip applyMatrixChange.
     */
    public void applyPointTransform(Matrix matrix) {
        transformPathPoints(matrix, false);
    }

    /**
     * Tests whether a square around (x, y) touches the item; its half-size is seven times the pen
     * width configured for type 900001, so pen width 2 gives a 28px square.
     */
    public boolean containsPoint(float x, float y) {
        float padding = config.getPenWidth(900001) * 7.0F;
        RectF hitRect = new RectF(x - padding, y - padding, x + padding, y + padding);

        switch (shapeType) {
            case 100002:
            case 100003:
            case 100005:
            case 200003:
            case 200014:
            case 202004:
            case 200008:
            case 200022:
            case 200023:
            case 200028:
            case 202002: {
                // Hit if the point lies near any edge between consecutive points
                Path path = new Path();
                RectF bounds = new RectF();
                for (int i = 0; i < shapeData.getPointCount() - 1; i++) {
                    path.reset();
                    path.moveTo(shapeData.getPoint(i).x, shapeData.getPoint(i).y);
                    path.lineTo(shapeData.getPoint(i + 1).x, shapeData.getPoint(i + 1).y);

                    path.computeBounds(bounds, true);
                    // Each edge's bounding box is padded by the same amount and tested against the
                    // point, so near a diagonal edge the whole padded box counts. No edge joins
                    // the last point back to the first, and fewer than two points always returns
                    // false.
                    bounds.set(bounds.left - padding, bounds.top - padding, bounds.right + padding, bounds.bottom + padding);

                    if (bounds.contains(x, y)) {
                        return true;
                    }
                }
                return false;
            }
            case 200001:
            case 200002:
            case 200006:
            case 200004:
            case 200013:
            case 200025:
            case 200005:
            case 200027:
            case 200019:
            case 200007:
            case 200011:
            case 200012:
            case 200020:
            case 200021:
            case 200024: {
                // Closed polygon: repeat the first point at the end
                PointF[] pointsT = new PointF[shapeData.getPointCount() + 1];
                for (int i = 0; i < shapeData.getPointCount(); i++) {
                    pointsT[i] = shapeData.getPoint(i);
                }
                pointsT[shapeData.getPointCount()] = shapeData.getPoint(0);
                // The closed outline is tested against the square hit rectangle rather than the
                // bare point.
                return RectIntersector.pathIntersectsRect(pointsT, hitRect);
            }
            // Twelve edges over eight points: two four-point loops (0 to 3 and 4 to 7) and four
            // edges joining point i to point i+4, so at least eight points are required.
            case 200017: {
                Segment[] segments = new Segment[12];

                segments[0] = new Segment(new PointF(shapeData.getPoint(0).x, shapeData.getPoint(0).y), new PointF(shapeData.getPoint(1).x, shapeData.getPoint(1).y));
                segments[1] = new Segment(new PointF(shapeData.getPoint(1).x, shapeData.getPoint(1).y), new PointF(shapeData.getPoint(2).x, shapeData.getPoint(2).y));
                segments[2] = new Segment(new PointF(shapeData.getPoint(2).x, shapeData.getPoint(2).y), new PointF(shapeData.getPoint(3).x, shapeData.getPoint(3).y));
                segments[3] = new Segment(new PointF(shapeData.getPoint(3).x, shapeData.getPoint(3).y), new PointF(shapeData.getPoint(0).x, shapeData.getPoint(0).y));

                segments[4] = new Segment(new PointF(shapeData.getPoint(4).x, shapeData.getPoint(4).y), new PointF(shapeData.getPoint(5).x, shapeData.getPoint(5).y));
                segments[5] = new Segment(new PointF(shapeData.getPoint(5).x, shapeData.getPoint(5).y), new PointF(shapeData.getPoint(6).x, shapeData.getPoint(6).y));
                segments[6] = new Segment(new PointF(shapeData.getPoint(6).x, shapeData.getPoint(6).y), new PointF(shapeData.getPoint(7).x, shapeData.getPoint(7).y));
                segments[7] = new Segment(new PointF(shapeData.getPoint(7).x, shapeData.getPoint(7).y), new PointF(shapeData.getPoint(4).x, shapeData.getPoint(4).y));

                segments[8] = new Segment(new PointF(shapeData.getPoint(0).x, shapeData.getPoint(0).y), new PointF(shapeData.getPoint(4).x, shapeData.getPoint(4).y));
                segments[9] = new Segment(new PointF(shapeData.getPoint(1).x, shapeData.getPoint(1).y), new PointF(shapeData.getPoint(5).x, shapeData.getPoint(5).y));
                segments[11] = new Segment(new PointF(shapeData.getPoint(2).x, shapeData.getPoint(2).y), new PointF(shapeData.getPoint(6).x, shapeData.getPoint(6).y));
                segments[10] = new Segment(new PointF(shapeData.getPoint(3).x, shapeData.getPoint(3).y), new PointF(shapeData.getPoint(7).x, shapeData.getPoint(7).y));

                return RectIntersector.segmentsIntersectRect(segments, hitRect);
            }
            case 200010:
            case 200026: {
                // A horizontal and a vertical line through the centre of the two points
                Segment[] segments = new Segment[2];
                PointF p0 = shapeData.getPoint(0);
                PointF p1 = shapeData.getPoint(1);

                // Points (0,0) and (100,40) give a horizontal segment from (0,20) to (100,20) and
                // a vertical one from (50,0) to (50,40).
                float minX = p0.x > p1.x ? p1.x : p0.x;
                float midY = (p0.y > p1.y ? p1.y : p0.y) + Math.abs(p1.y - p0.y) / 2.0F;
                float maxX = !(p0.x > p1.x) ? p1.x : p0.x;
                float midX = (p0.x > p1.x ? p1.x : p0.x) + Math.abs(p0.x - p1.x) / 2.0F;
                float minY = p0.y > p1.y ? p1.y : p0.y;
                float maxY = !(p0.y > p1.y) ? p1.y : p0.y;

                segments[0] = new Segment(new PointF(minX, midY), new PointF(maxX, midY));
                segments[1] = new Segment(new PointF(midX, minY), new PointF(midX, maxY));

                return RectIntersector.segmentsIntersectRect(segments, hitRect);
            }
            case 200015:
                return RectIntersector.segmentsIntersectRect(new Segment[]{}, hitRect);
            // Types not listed count as hit wherever the point is.
            default:
                return true;
        }
    }

    public String getUuid() {
        return uuid;
    }

    public int getType() {
        return shapeType;
    }

    /**
     * Assumes the ImageView holds a BitmapDrawable; any other drawable makes the cast throw
     * ClassCastException.
     */
    public Bitmap getBitmap() {
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    public RectF getBounds() {
        return bounds;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Same live object as getBounds.
     */
    public RectF getFrame() {
        return bounds;
    }

    public float getTextSize() {
        return textEditor.getEditText().getTextSize();
    }

    public String getText() {
        return textEditor.getValue();
    }

    public TextareaView getTextareaView() {
        return textEditor;
    }

    /**
     * Only images react: the animation is removed and the view hidden; showView makes it visible
     * again and draw3 re-applies the animation.
     */
    public void hideView() {
        if (shapeType == 300001) {
            imageView.setAnimation(null);
            imageView.setVisibility(View.INVISIBLE);
            imageView.invalidate();
        }
    }

    public boolean isActive() {
        return selected;
    }

    /**
     * Answers with the style's editable flag.
     */
    public boolean hasTextSize() {
        return state.isEditable();
    }

    public ShapeStyle getState() {
        return state;
    }

    /**
     * Writes the path's exact bounds into the existing bounds object, replacing whatever setBounds
     * or the corner quad put there.
     */
    public void computeBounds() {
        path.computeBounds(bounds, true);
    }

    /**
     * Loads paint from the style: colour, stroke width converted from dp, paint style, round joins
     * and caps. Alpha is forced to 255 after setColor, so any alpha in the pen colour is dropped.
     * For dotted types a dash pattern whose length is derived from the stroke width is installed.
     */
    protected void applyPaintStyle() {
        paint.setColor(state.getPenColor());
        paint.setStrokeWidth(ViewHost.INSTANCE.dpToPx(state.getAlphaValue()));
        paint.setStyle(state.getPaintStyle());
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setAlpha(255);
        if (config.getShapeDotted(shapeType)) {
            ViewHost host = ViewHost.INSTANCE;
            float dash = host.dpToPx(host.dpToPx(state.getAlphaValue()) + 5.0F);
            // Four equal entries make every dash and gap the same length; the phase of 1 shifts
            // where the pattern starts.
            DashPathEffect effect = new DashPathEffect(new float[]{dash, dash, dash, dash}, 1.0F);
            paint.setPathEffect(effect);
        }
    }

    public void showView() {
        if (shapeType == 300001) {
            imageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enum to represent the different edit modes for a shape.
     */
    public enum EditMode {
        /**
         * SINGLE comes from setSelected, MULTI from setGrouped and NONE from clearing either;
         * refreshHandles passes the current value to the overlay.
         */
        SINGLE, MULTI, NONE
    }

}
