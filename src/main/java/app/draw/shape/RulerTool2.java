/*
 * Draws a caliper-style ruler: a body with upper ticks, a fixed notch on its left and a slider
 * with its own finer lower ticks. Three points drive it. p1 is the body's top-left and p2 its
 * right end, and p2.y − p1.y is the unit that every part scales by; p3.x places the slider.
 * setPosition and moveHandle update these points, then rebuildParts regenerates each Path into
 * subShapes in drawing order, and draw3 adds the number labels. applyPaintStyle has to run before
 * any builder, because it creates the Path and Paint objects they fill.
 */
package app.draw.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.canvas.image.stroke.MarkupItem;
import app.canvas.image.stroke.PaintedPath;

public class RulerTool2 extends GuideShape {

    /**
     * Touch anchor from penDown, ordered against the drag point in setPosition.
     */
    private float underX,underY;

    private Path arrowPath;
    private Paint rectPaint,notchPaint,arrowPaint,tickPaint,lowerTickPaint, textPaint;
    private Path rectPath,notchPath,upperTickPath,lowerTickPath;

    //刻度線間隔
    private float tickSpacing;

    //create mode
    public RulerTool2() {
        super();

        shapeType = 202001;
        shapeData.setType(shapeType);
        subShapes = new ArrayList<PaintedPath>();
        Paint.Style style = Paint.Style.STROKE;
        boolean shapeFill = config.getShapeFill(shapeType);
        if(shapeFill)
            style = Paint.Style.FILL;

        // Starting spacing, kept in FILL style because buildUpperTicks and draw3 recompute it only
        // in STROKE style.
        tickSpacing = 8.86f;

        state.setColor(config.getPenColor(shapeType));
        state.setStrokeWidth(config.getPenWidth(shapeType));
        state.setStyle(style);
        state.setRotatable(false);
        state.setScalable(false);
        applyPaintStyle();
    }

    @Override
    public boolean isEditable() {
        // setPosition stores three points; with fewer, the ruler is not editable and toJson
        // returns null.
        return state.isVisible() && shapeData.getPointCount()>=3;
    }

    /**
     * 計算游標(滑動部分)Path
     */
    private void hideHandles() {
        // Builds the slider outline at p3.x. It has an upper jaw rising 1.25 units above p1.y and
        // a bar from 0.26 units above p1.y to 0.14 below it. It then has a lower bar between 0.766
        // and 1.22 units with a jaw down to 3.25 units. Both bars end 3.25 units right of p3.x,
        // the width that moveHandle clamps against.
        PointF p1 = shapeData.getPoint(0);
        PointF p2 = shapeData.getPoint(1);
        PointF p3 = shapeData.getPoint(2);

        float unit = p2.y-p1.y;
        float left = p3.x-0.8f*unit;

        arrowPath.reset();

        arrowPath.moveTo(left,p1.y);
        arrowPath.lineTo(p3.x-0.8f*unit,p1.y-0.58f*unit);
        arrowPath.lineTo(p3.x-0.46f*unit,p1.y-1.25f*unit);
        arrowPath.lineTo(p3.x-0.46f*unit,p1.y-0.26f*unit);
        arrowPath.lineTo(p3.x+3.25f*unit,p1.y-0.26f*unit);
        arrowPath.lineTo(p3.x+3.25f*unit,p1.y+0.14f*unit);
        arrowPath.lineTo(p3.x+0.12f*unit,p1.y+0.14f*unit);
        arrowPath.lineTo(p3.x+0.12f*unit,p1.y);
        arrowPath.lineTo(left,p1.y);

        // 繪製下方部分
        arrowPath.moveTo(p3.x, p1.y+1.5f*unit);
        arrowPath.lineTo(p3.x+0.12f*unit,p1.y+1.5f*unit);
        arrowPath.lineTo(p3.x+0.12f*unit,p1.y+0.766f*unit);
        arrowPath.lineTo(p3.x+3.25f*unit,p1.y+0.766f*unit);
        arrowPath.lineTo(p3.x+3.25f*unit,p1.y+1.22f*unit);
        arrowPath.lineTo(p3.x+0.84f*unit,p1.y+1.216f*unit);
        arrowPath.lineTo(p3.x+0.34f*unit,p1.y+3f*unit);
        arrowPath.lineTo(p3.x,p1.y+3.25f*unit);
        arrowPath.lineTo(p3.x, p1.y+1.5f*unit);

    }

    /**
     * 新增邊框Path(尺身外圍)
     */
    private void updateBounds() {

        //point only have 2
        PointF p1 = shapeData.getPoint(0);
        PointF p2 = shapeData.getPoint(1);

        rectPath.reset();

        // The body starts one pixel left of p1.x, overlapping the notch, whose right edge sits at
        // p1.x.
        rectPath.moveTo(p1.x-1,p1.y);
        rectPath.lineTo(p2.x,p1.y);
        rectPath.lineTo(p2.x,p2.y);
        rectPath.lineTo(p1.x-1,p2.y);
        rectPath.lineTo(p1.x-1,p1.y);

    }

    /**
     * 新增notch Path(尺身左側固定部分)
     */
    private void buildNotch() {

        //point only have 2
        PointF p1 = shapeData.getPoint(0);
        PointF p2 = shapeData.getPoint(1);

        float unit = p2.y-p1.y;

        notchPath.reset();

        // The fixed jaw mirrors the slider's jaws to the left of p1.x and reaches the same depth,
        // 3.25 units, which is the y that setPosition gives the third point.
        notchPath.moveTo(p1.x, p1.y);
        notchPath.lineTo(p1.x-0.12f*unit,p1.y);
        notchPath.lineTo(p1.x-0.12f*unit,p1.y-0.58f*unit);
        notchPath.lineTo(p1.x-0.46f*unit,p1.y-1.25f*unit);
        notchPath.lineTo(p1.x-0.46f*unit,p1.y-0.26f*unit);
        notchPath.lineTo(p1.x-0.84f*unit,p1.y-0.26f*unit);
        notchPath.lineTo(p1.x-0.84f*unit,p1.y+1.22f*unit);
        notchPath.lineTo(p1.x-0.34f*unit,p1.y+3f*unit);
        notchPath.lineTo(p1.x,p1.y+3.25f*unit);
        notchPath.lineTo(p1.x,p1.y+1.5f*unit);
        notchPath.lineTo(p1.x-0.1f*unit,p1.y+1.5f*unit);
        notchPath.lineTo(p1.x-0.1f*unit,p1.y+unit);
        notchPath.lineTo(p1.x,p1.y+unit);
        notchPath.lineTo(p1.x,p1.y);

    }

    /**
     * 重建各部分Path
     */
    private void rebuildParts() {
        // Each builder resets and refills its own Path, and the list order is the drawing order.
        // buildUpperTicks runs before buildLowerTicks because it may update tickSpacing, which the
        // lower ticks scale from.
        subShapes.clear();
        updateBounds();
        subShapes.add(new PaintedPath(rectPath,rectPaint));
        buildUpperTicks();
        subShapes.add(new PaintedPath(upperTickPath,tickPaint));
        hideHandles();
        subShapes.add(new PaintedPath(arrowPath,arrowPaint));
        buildNotch();
        subShapes.add(new PaintedPath(notchPath,notchPaint));
        buildLowerTicks();
        subShapes.add(new PaintedPath(lowerTickPath,lowerTickPaint));

        computeBounds();
    }


    /**
     * 尺身上緣刻度
     */
    private void buildUpperTicks() {
        PointF p1 = shapeData.getPoint(0);
        PointF p2 = shapeData.getPoint(1);

        float unit = p2.y-p1.y;
        // Ticks sit inside a 0.2-unit indent at each end of the body.
        float indentW =unit*0.2f;
        float left = p1.x+indentW;
        float right = p2.x-indentW;

        if(state.getStyle() == Paint.Style.STROKE){
            // In STROKE style, a span under 150px returns before the path is reset, so the
            // previous ticks stay. Otherwise the span is cut into 150 steps, so 300px gives a
            // tickSpacing of 2.
            if((right-left)<150)
                return;
            tickSpacing = (right-left) /150;
        }
        //決定刻度會有多少格刻度
        upperTickPath.reset();
        boolean interval10=false,interval5=false;

        int i=0;
        // The +6 lets ticks run slightly past the right indent. Every 10th tick is longest (0.38
        // units) and every 5th is medium (0.34), checked in that order because multiples of 10 are
        // also multiples of 5. The rest are 0.3, all rising from the bottom edge p2.y.
        for(float f = 0;f<=(right-left)+6;f+=tickSpacing){
            interval10=i%10==0;
            interval5=i%5==0;

            if(interval10)
                upperTickPath.moveTo(left+f,p2.y-0.38f*unit);
            else if(interval5)
                upperTickPath.moveTo(left+f,p2.y-0.34f*unit);
            else
                upperTickPath.moveTo(left+f,p2.y-0.3f*unit);
            upperTickPath.lineTo(left+f,p2.y);

            i++;

        }
    }

    /**
     * 游標下緣刻度
     */
    private void buildLowerTicks() {
        PointF p1 = shapeData.getPoint(0);//左上
        PointF p2 = shapeData.getPoint(1);//右下
        PointF p3 = shapeData.getPoint(2);//游標位置

        float unit = p2.y-p1.y;
        float indentW =unit*0.2f;
        float left = p3.x+indentW;

        // Lower ticks use 19/20 of the upper spacing, so 20 slider divisions cover 19 body
        // divisions. With a tickSpacing of 2, each step is 1.9 and the scale spans 38px.
        float spacing = 19f*tickSpacing/20f;
        //決定刻度會有多少格刻度
        lowerTickPath.reset();
        boolean interval10=false,interval5=false;
        int i=0;

        // The bound admits f = 21 × spacing, so the break is what stops the scale at 21 ticks (i
        // from 0 to 20). The ticks hang below the slider's lower bar at 0.766 units.
        for(float f = 0;f<=21f*spacing;f+=spacing){
            interval10=i%10==0;
            interval5=i%5==0;
            if(i>20)
                break;

            if(interval10)
                lowerTickPath.moveTo(left+f,p1.y+1.046f*unit);
            else if(interval5)
                lowerTickPath.moveTo(left+f,p1.y+1.006f*unit);
            else
                lowerTickPath.moveTo(left+f,p1.y+0.966f*unit);
            lowerTickPath.lineTo(left+f,p1.y+0.766f*unit);

            i++;

        }
    }

    @Override
    public ShapeItem duplicate() {
        RulerTool2 newShape = new RulerTool2();

        MarkupItem newShapeData = shapeData.copy();
        newShape.setShapeData(newShapeData);
        newShape.setBounds(new RectF(bounds));
        newShape.state = createState();

        // The copy gets fresh Paint and Path objects before rebuildParts fills them from the
        // copied points.
        newShape.applyPaintStyle();
        newShape.rebuildParts();
        newShape.refreshHandles();
        return newShape;
    }

    @Override
    public void moveHandle(int handleIndex, float dx, float dy) {
        PointF p1 = shapeData.getPoint(0);//左上
        PointF p2 = shapeData.getPoint(1);//右下
        PointF p3 = shapeData.getPoint(2);//游標位置

        // Only dx is used, so any handle slides the slider horizontally. The slider is clamped
        // between p1.x and p2.x − 3.25 units to stay on the body: p1.x 100, p2.x 400 and unit 30
        // limit p3.x to the range 100 to 302.5.
        p3.x+=dx;
        float unit = p2.y-p1.y;
        if(p3.x<p1.x)
            p3.x=p1.x;

        if(p3.x>p2.x-3.25f*unit)
            p3.x = p2.x-3.25f*unit;

        rebuildParts();
    }

    @Override
    public void draw3(Canvas canvas) {
        // Labels are drawn only once all three points exist; a new ruler has just one point
        // between penDown and setPosition.
        if(shapeData.getPointCount()!=3)
            return;

        //super draw
        super.draw3(canvas);

        PointF p1 = shapeData.getPoint(0);
        PointF p2 = shapeData.getPoint(1);

        float unit = p2.y-p1.y;
        float indentW =unit*0.2f;
        float left = p1.x+indentW;
        float right = p2.x-indentW;

        //決定刻度會有多少格刻度
        if(state.getStyle() == Paint.Style.STROKE) {
            // Repeats the spacing rule of buildUpperTicks so that labels line up with the ticks. A
            // STROKE span under 150px returns here, and no labels are drawn at all.
            if((right - left)<150)
                return;
            tickSpacing = (right - left) / 150;
        }
        boolean interval10=false;
        int i=0;
        for(float f = 0;f<=(right-left)+6;f+=tickSpacing){

            interval10=i%10==0;
            // Every 10th upper tick is labelled i/10 (0, 1, 2, …), shifted 4px left and placed
            // 0.48 units above the bottom edge.
            if(interval10)
                canvas.drawText(String.valueOf(i/10),
                        left+f-4,p2.y-0.48f*unit,textPaint);

            i++;

        }

        PointF p3 = shapeData.getPoint(2);//游標位置
        left = p3.x+indentW;
        float spacing = 19f*tickSpacing/20f;
        //決定刻度會有多少格刻度
        interval10=false;
        i=0;

        for(float f = 0;f<=21f*spacing;f+=spacing){
            if(i>20)
                break;

            interval10=i%10==0;

            // Lower labels fall on ticks 0, 10 and 20 and show i/2, that is 0, 5 and 10.
            if(interval10)
                canvas.drawText(String.valueOf(i/2),
                        left+f-4,p1.y+1.18f*unit,textPaint);

            i++;

        }
    }

    public void restore(JSONObject shapeJson,String dirPath,String version) throws JSONException {
        shapeData.fromJson(shapeJson, dirPath, version);

        state.setColor(shapeData.getColor());
        state.setStrokeWidth(shapeData.getStrokeWidth());
        state.setStyle(shapeData.getStyle());
        // applyPaintStyle recreates the paths before rebuildParts fills them from the loaded
        // points.
        applyPaintStyle();
        rebuildParts();
    }

    @Override
    public JSONObject toJson(String dirPath) throws IOException, JSONException {
        if(!this.isEditable())
            return null;

        // State values are copied into shapeData so the JSON carries the current colour, width and
        // style.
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
    public void applyMatrixChange(Matrix m) {
        rebuildParts();
    }

    @Override
    public void setPosition(float x, float y) {
        float left = underX;
        float right = x;
        float top = underY;

        // Left and right are ordered, but only the smaller y is kept, as the top; the height comes
        // from the width, not from the vertical drag.
        if(x-underX<0){
            left = x;
            right = underX;
        }
        if(y-underY<0){
            top = y;
        }

        // Body height is one tenth of the drag width. Anchor (100,200) and touch (400,250) give
        // corners (100,200) and (400,230) and the slider point (100, 297.5), which starts the
        // slider at the left end.
        float bottom2 =  ((top+(Math.abs(x-underX)/10)));
        shapeData.clearPoints();
        shapeData.addPoint(new PointF(left,top));
        shapeData.addPoint(new PointF(right,bottom2));
        shapeData.addPoint(new PointF(left,top+(bottom2-top)*3.25f));

        rebuildParts();

    }

    @Override
    public void penDown(float x, float y) {
        selected=true;
        // This point is dropped by the next setPosition, which clears all points.
        shapeData.addPoint(new PointF(x, y));
        underX=x;
        underY=y;
    }

    @Override
    public void computeBounds(){
        super.computeBounds();

        // Path.computeBounds overwrites bounds with the slider outline's box, replacing what
        // super.computeBounds produced.
        arrowPath.computeBounds(bounds,true);
    }

    @Override
    protected void applyPaintStyle(){
        //外圍框
        rectPaint = new Paint();
        // Each part gets its own Paint in a fixed grey or dark colour rather than the state
        // colour, plus a new empty Path for the builders to fill. textPaint has no Path because
        // draw3 draws labels directly.
        rectPaint.setColor(0xffcccccc);
        rectPaint.setStrokeWidth(1f);
        rectPaint.setStyle(Paint.Style.FILL);
        rectPaint.setStrokeJoin(Paint.Join.ROUND);
        rectPaint.setStrokeCap(Paint.Cap.ROUND);
        rectPaint.setAntiAlias(true);
        rectPaint.setDither(true);
        rectPaint.setAlpha(255);
        rectPath = new Path();

        //中間notch
        notchPaint = new Paint();
        notchPaint.setColor(0xffcccccc);
        notchPaint.setStrokeWidth(1f);
        notchPaint.setStyle(Paint.Style.FILL);
        notchPaint.setStrokeJoin(Paint.Join.ROUND);
        notchPaint.setStrokeCap(Paint.Cap.ROUND);
        notchPaint.setAntiAlias(true);
        notchPaint.setDither(true);
        notchPaint.setAlpha(255);
        notchPath = new Path();

        //上邊箭頭
        arrowPaint = new Paint();
        arrowPaint.setColor(0xffbbbbbb);
        arrowPaint.setStrokeWidth(1f);
        arrowPaint.setStyle(Paint.Style.FILL);
        arrowPaint.setStrokeJoin(Paint.Join.ROUND);
        arrowPaint.setStrokeCap(Paint.Cap.ROUND);
        arrowPaint.setAntiAlias(true);
        arrowPaint.setDither(true);
        arrowPaint.setAlpha(255);
        arrowPath = new Path();

        //上方刻度
        tickPaint = new Paint();
        tickPaint.setColor(0xff444444);
        tickPaint.setStrokeWidth(1f);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setStrokeJoin(Paint.Join.ROUND);
        tickPaint.setStrokeCap(Paint.Cap.ROUND);
        tickPaint.setAntiAlias(true);
        tickPaint.setDither(true);
        tickPaint.setAlpha(255);
        upperTickPath = new Path();

        //下方刻度
        lowerTickPaint = new Paint();
        lowerTickPaint.setColor(0xff444444);
        lowerTickPaint.setStrokeWidth(1f);
        lowerTickPaint.setStyle(Paint.Style.STROKE);
        lowerTickPaint.setStrokeJoin(Paint.Join.ROUND);
        lowerTickPaint.setStrokeCap(Paint.Cap.ROUND);
        lowerTickPaint.setAntiAlias(true);
        lowerTickPaint.setDither(true);
        lowerTickPaint.setAlpha(255);
        lowerTickPath = new Path();

        //刻度文字
        textPaint = new Paint();
        textPaint.setColor(0xff444444);
        textPaint.setTextSize(20f);
        textPaint.setStrokeWidth(1f);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setAlpha(255);

    }
}
