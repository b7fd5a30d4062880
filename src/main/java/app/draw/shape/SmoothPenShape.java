/*
 * Records a freehand stroke as points and renders it as a chain of quadratic curves. penDown,
 * setPosition and penUp each append a point and extend the path only with segments not yet drawn,
 * tracked by index. applyMatrixChange resets index so the whole path is rebuilt. The paint is
 * translucent, blends with DARKEN, and scales its width with both the pen setting and the board
 * zoom. When a timeout is configured, penUp arms a listener that removes the stroke from its page
 * on auto-stop.
 */
package app.draw.shape;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.ViewHost;
import app.core.BoardController;
import wkb.core2.export.Constants;
import wkb.core2.listener.OnDrawingListener;

public class SmoothPenShape extends StrokeElement {

    /**
     * Index of the last point already turned into path segments; 0 makes the next hideHandles
     * restart the path at point 0.
     */
    private int index;
    /**
     * Timeout found for the configured key, or 0 when none maps; 0 turns off auto-removal.
     */
    private int timeout;

    // Appends quadratic segments for the points added since the last call
    private void hideHandles() {
        // Each point becomes the control of a curve ending halfway to the next point. For points
        // (0, 0), (10, 0), (10, 10): moveTo (0, 0), then quadTo with control (0, 0) to (5, 0),
        // then control (10, 0) to (10, 5), leaving index at 2. The path ends at the last midpoint.
        if (index == 0)
        {
            path.reset();
            path.moveTo(shapeData.getPoint(0).x, shapeData.getPoint(0).y);
        }
        PointF p1 = shapeData.getPoint(index);
        float x1 = p1.x;
        float y1 = p1.y;
        for (int i = index + 1; i < shapeData.getPointCount(); i++) {
            PointF p2 = shapeData.getPoint(i);
            float x2 = p2.x;
            float y2 = p2.y;
            float ex1 = (x2 + x1) / 2;
            float ey1 = (y2 + y1) / 2;
            path.quadTo(x1, y1, ex1, ey1);
            x1 = x2;
            y1 = y2;
            ++index;
        }
        computeBounds();
    }

    public SmoothPenShape(){
        super();
        shapeType = 100005;
        shapeData.setType(shapeType);
        state.setColor(config.getPenColor(shapeType));
        state.setStrokeWidth(config.getPenWidth(shapeType));
        state.setStyle(Paint.Style.STROKE);
        applyPaintStyle();
        // The lookup can return null when the configured key has no entry.
        Integer tempTimeout = Constants.tempActionTimeout.get(config.getTempActionTiomeout(shapeType));
        this.timeout = tempTimeout == null ? 0 : tempTimeout;
    }

    @Override
    public ShapeItem duplicate() {
        SmoothPenShape shape = new SmoothPenShape();
        shape.setShapeData(this.shapeData.copy());
        shape.setBounds(new RectF(bounds));
        shape.state = createState( );
        shape.applyPaintStyle();
        // The copy's index starts at 0, so this builds its full path from the copied points.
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
        state.setStyle(shapeData.getStyle());
        applyPaintStyle();
        // Builds the full path only while index is still 0, as on a freshly constructed shape.
        hideHandles();
    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException {
        if(!isEditable()) return  null;

        shapeData.setColor(state.getColor());
        shapeData.setStrokeWidth(state.getStrokeWidth());
        shapeData.setStyle(state.getStyle());
        return shapeData.toJson(dirPath);
    }

    @Override
    public void penUp(float x, float y) {
        // The lift point is kept as the last point and drawn before the stroke is deselected.
        shapeData.addPoint(new PointF(x, y));
        hideHandles();
        selected=false;
        if (timeout > 0){
            state.setAutoStop(true);
            // The page index is captured now, so the auto-stop removes the stroke from the page it
            // was drawn on.
            final int actionId = BoardController.getInstance().getPageIndex();
            // onTouchUp is called on the new listener right away; onAutoStop removes this stroke
            // by uuid from the captured page.
            new OnDrawingListener(timeout){

                @Override
                public void onAutoStop() {
                    BoardController.getInstance().removeElementById(actionId, SmoothPenShape.this.uuid);
                }
            }.onTouchUp();
        }
    }
    @Override
    public void applyMatrixChange(Matrix matrix) {
        // Resetting index makes hideHandles reset the path and redraw every segment; the matrix
        // itself is not read.
        index = 0;
        hideHandles();
    }



    @Override
    public void setPosition(float x, float y) {
        shapeData.addPoint(new PointF(x, y));
        hideHandles();
    }

    @Override
    public void penDown(float x, float y) {
        selected = true;
        shapeData.addPoint(new PointF(x, y));
        hideHandles();
    }
    /**
     * Multiplies the current width by the matrix X scale, so calls compound: two calls with scale
     * 2 make the width four times larger. A null matrix leaves it unchanged.
     */
    public void scaleStroke(Matrix matrix){
        if(matrix == null) return;
        float[] v = new float[9];
        matrix.getValues(v);

        float sx = v[Matrix.MSCALE_X];

        float strokeWidth = paint.getStrokeWidth() * sx;
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public boolean isEditable() {
        // Requires a valid state and at least two points.
        return state.isValid() && shapeData.getPointCount() >=2;
    }



    @Override
    protected void applyPaintStyle(){
        paint.setStyle(state.getStyle());
        paint.setColor(state.getColor());
        float w = state.getStrokeWidth();
        // Width grows as w to the power 1.5, so thicker settings widen faster: 4 becomes 8 dp and
        // 9 becomes 27 dp.
        w = w*(float)Math.sqrt(w);
        float strokeWidth = ViewHost.INSTANCE.dpToPx(w);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setAntiAlias(true);
        paint.setDither(true);
        // Set after setColor, since setColor would otherwise replace the alpha with the color's
        // own.
        paint.setAlpha(100);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));

        BoardController boardController = BoardController.getInstance();
        Matrix matrix = boardController.getMatrix();
        float[] v = new float[9];
        matrix.getValues(v);
        // The width is finally scaled by the board's current X zoom; 8 dp at a density of 2 is 16
        // px, which becomes 24 px at zoom 1.5.
        float sx = v[Matrix.MSCALE_X];
        strokeWidth = paint.getStrokeWidth() * sx;
        paint.setStrokeWidth(strokeWidth);
    }
}
