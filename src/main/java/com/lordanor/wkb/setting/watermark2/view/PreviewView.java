/*
 * Shows a watermark bitmap over a light grid and lets the user drag it, or drag its bottom-right
 * handle to resize it while keeping its aspect ratio. Each placement lives in positionMap under an
 * int ratio key, and each Position holds a rectangle and the matrix that maps the bitmap onto it.
 * show(point, ratio, …) picks which entry is edited and drawn. updateImage copies the bitmap and,
 * 50 ms later, fits every stored rectangle to it. On touch release, checkBorder pulls the
 * rectangle back so that at least half of it stays inside the view.
 */
package com.lordanor.wkb.setting.watermark2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.lordanor.wkb.util.ScreenUtils2;
import com.lordanor.wkb.setting.watermark2.utils.Position;
import com.lordanor.wkb.setting.watermark2.utils.WatermarkUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PreviewView extends AnimatorView implements WatermarkUtil.WatermarkUpdateListener {

    /**
     * This is a private copy of the bitmap passed to updateImage, recycled when it is replaced or
     * when the view is reset.
     */
    private Bitmap watermark;
    /**
     * The bitmap size, cached in initWmRectf. It is used as a divisor in matrix() and scale().
     */
    private float wmWidth, wmHeight;
    /**
     * A 60×60 hit area centred on the rectangle's bottom-right corner. It is rebuilt after every
     * move, resize or clamp.
     */
    private RectF scaleBtn;
    private float lastTouchX, lastTouchY;
    private boolean isDrag, isScale;
    private Paint bgPaint, borderPaint;
    private Path bgPath;
    /**
     * The key into positionMap that selects the current Position.
     */
    private int ratio;
    private Map<Integer, Position> positionMap;

    private AnimatorEndListener animatorEndListener = new AnimatorEndListener() {
        @Override public void end() {
        }
    };

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#ddffffff"));
        setAnimatorEndListener(animatorEndListener);
        setTranslationZ(1000);
        prepare();
        positionMap = new HashMap<>();
    }

    /**
     * The rectangle may stick out by half its size on any side. In a view 1000 px wide, a 200 px
     * wide rectangle has its left edge clamped to between -100 and 900.
     */
    private void checkBorder() {
        // No watermark loaded yet, so there is no rectangle to keep inside the view
        if (rectF() == null) {
            return;
        }
        float w = rectF().width();
        float h = rectF().height();
        float minX = -rectF().width() / 2;
        float maxX = getWidth() - rectF().width() / 2;
        float minY = -rectF().height() / 2;
        float maxY = getHeight() - rectF().height() / 2;
        if (rectF().left < minX) {
            rectF().left = minX;
            rectF().right = minX + w;
        }
        if (rectF().left > maxX) {
            rectF().left = maxX;
            rectF().right = maxX + w;
        }
        if (rectF().top < minY) {
            rectF().top = minY;
            rectF().bottom = minY + h;
        }
        if (rectF().top > maxY) {
            rectF().top = maxY;
            rectF().bottom = maxY + h;
        }
        scaleBtn = new RectF(rectF().right - 30, rectF().bottom - 30, rectF().right + 30, rectF().bottom + 30);
        matrix();
    }

    /**
     * Moves the rectangle by the touch delta with no bounds check, because clamping only happens
     * on release.
     */
    private void drag(float x, float y) {
        rectF().left += x;
        rectF().right += x;
        rectF().top += y;
        rectF().bottom += y;
        scaleBtn = new RectF(rectF().right - 30, rectF().bottom - 30, rectF().right + 30, rectF().bottom + 30);
        matrix();
        invalidate();
    }

    private void drawBg() {
        bgPath.reset();
        int width = getWidth();
        int height = getHeight();
        // Grid spacing is 1/50 of the parent's width, so a 1000 px parent gives lines every 20 px.
        // The parent must be a FrameLayout.
        int spa = ((FrameLayout) getParent()).getWidth() / 50;
        int i = spa;
        while (i < width) {
            bgPath.moveTo(i, 0);
            bgPath.lineTo(i, height);
            i += spa;
        }
        i = spa;
        while (i < height) {
            bgPath.moveTo(0, i);
            bgPath.lineTo(width, i);
            i += spa;
        }
    }

    /**
     * Creates a Position for an unseen ratio on first access, using the view's current size. Any
     * rectF or matrix lookup therefore adds an entry.
     */
    private Position getPosition(int ratio) {
        Position position = positionMap.get(ratio);
        if (position == null) {
            position = new Position();
            position.ratio = ratio;
            position.width = getWidth();
            position.height = getHeight();
            positionMap.put(ratio, position);
        }
        return position;
    }

    /**
     * Runs 50 ms later on the UI thread. A rectangle whose aspect ratio is within 0.05 of the
     * bitmap's keeps the user's scale. Any other rectangle is reset to the bitmap's natural size
     * at the same top-left. With a 300×100 bitmap, a 150×50 rectangle is kept, while a 100×100 one
     * becomes 300×100.
     */
    private void initWmRectf() {
        postDelayed(new Runnable() {
            @Override public void run() {
                if (watermark == null) {
                    return;
                }
                Set<Map.Entry<Integer, Position>> entries = positionMap.entrySet();
                wmWidth = watermark.getWidth();
                wmHeight = watermark.getHeight();
                for (Map.Entry<Integer, Position> entry : entries) {
                    Position position = entry.getValue();
                    RectF rectF = rectF(position.ratio);
                    float watermarkRatio = wmWidth / wmHeight;
                    float rectRatio = rectF.width() / rectF.height();
                    if (Math.abs(rectRatio - watermarkRatio) > 0.05F) {
                        rectF.right = rectF.left + wmWidth;
                        rectF.bottom = rectF.top + wmHeight;
                    }
                }
                scaleBtn = new RectF(rectF().right - 30, rectF().bottom - 30, rectF().right + 30, rectF().bottom + 30);
                matrix();
                checkBorder();
                invalidate();
            }
        }, 50);
    }

    private Matrix matrix() {
        return matrix(ratio);
    }

    /**
     * Scales the bitmap from the origin by rectangle size over bitmap size, then moves it to the
     * rectangle's top-left so it fills the rectangle exactly. For a 300×100 bitmap in a 150×50
     * rectangle at (10,20), the scale is 0.5 and the offset is (10,20). With no rectangle, the
     * matrix is returned unchanged.
     */
    private Matrix matrix(int ratio) {
        if (getPosition(ratio).matrix == null) {
            getPosition(ratio).matrix = new Matrix();
        }
        if (rectF(ratio) != null) {
            getPosition(ratio).matrix.setScale(rectF(ratio).width() / wmWidth, rectF(ratio).height() / wmHeight, 0, 0);
            getPosition(ratio).matrix.postTranslate(rectF(ratio).left, rectF(ratio).top);
        }
        return getPosition(ratio).matrix;
    }

    private void prepare() {
        bgPaint = new Paint();
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
        bgPaint.setAntiAlias(true);
        bgPaint.setDither(true);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setColor(Color.LTGRAY);
        bgPaint.setTextSize(ScreenUtils2.dpToPx(50.0F));
        bgPaint.setStrokeWidth(1);
        bgPath = new Path();

        borderPaint = new Paint();
        borderPaint.setStrokeCap(Paint.Cap.ROUND);
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.parseColor("#41BE56"));
        borderPaint.setStrokeWidth(4);
    }

    private RectF rectF() {
        return rectF(ratio);
    }

    /**
     * With no stored rectangle, it defaults to the bitmap's natural size in the view's top-right
     * corner. It stays null while there is no watermark.
     */
    private RectF rectF(int ratio) {
        if (getPosition(ratio).rectF == null && watermark != null) {
            getPosition(ratio).rectF = new RectF(getWidth() - watermark.getWidth(), 0, getWidth(), watermark.getHeight());
        }
        return getPosition(ratio).rectF;
    }

    private void recycle() {
        if (watermark == null) {
            return;
        }
        try {
            watermark.recycle();
            watermark = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshView() {
        drawBg();
        invalidate();
    }

    /**
     * Only the horizontal delta counts, and height follows by the bitmap's aspect. With a 300×100
     * bitmap, dx = 30 adds 10 to the bottom. Shrinking stops before the width drops below 30 px,
     * and growing has no limit.
     */
    private void scale(float dx, float dy) {
        if ((rectF().width() + dx < 30) && dx < 0) {
            return;
        }
        rectF().right += dx;
        rectF().bottom += dx * wmHeight / wmWidth;
        scaleBtn = new RectF(rectF().right - 30, rectF().bottom - 30, rectF().right + 30, rectF().bottom + 30);
        matrix();
        invalidate();
    }

    public Map<Integer, Position> getPositionMap() {
        return positionMap;
    }

    public Bitmap getWatermark() {
        return watermark;
    }

    public boolean isNull() {
        return watermark == null;
    }

    /**
     * Draw order is grid first, then the bitmap through its matrix, then a border and a radius-16
     * filled dot marking the resize handle.
     */
    @Override public void onDraw(Canvas canvas) {
        if (bgPath != null) {
            bgPaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(bgPath, bgPaint);
        }
        if (watermark != null && !watermark.isRecycled()) {
            borderPaint.setStyle(Paint.Style.STROKE);
            canvas.drawBitmap(watermark, matrix(), borderPaint);
            canvas.drawRect(rectF(), borderPaint);
            borderPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(rectF().right, rectF().bottom, 16, borderPaint);
        }
    }

    /**
     * A press on the handle overrides a press on the body, so a touch on both resizes. Returning
     * true keeps the move and up events coming to this view.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        viewOnTouchListener.onTouch();
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = x;
                lastTouchY = y;
                if (rectF() != null && rectF().contains(x, y)) {
                    isDrag = true;
                }
                if (scaleBtn != null && scaleBtn.contains(x, y)) {
                    isDrag = false;
                    isScale = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - lastTouchX;
                float dy = y - lastTouchY;
                if (isDrag) {
                    drag(dx, dy);
                } else if (isScale) {
                    scale(dx, dy);
                }
                lastTouchX = x;
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_UP:
            // Clears both modes and clamps the rectangle once the gesture ends.
            case MotionEvent.ACTION_CANCEL:
                isDrag = false;
                isScale = false;
                checkBorder();
                break;
        }
        return true;
    }

    /**
     * Drops the bitmap and every stored placement, so later lookups start again from the defaults.
     */
    public void reset() {
        recycle();
        positionMap.clear();
        invalidate();
    }

    public void setPositionMap(int ratio, RectF rect, Point size) {
        getPosition(ratio).width = size.x;
        getPosition(ratio).height = size.y;
        getPosition(ratio).absolute(rect);
    }

    /**
     * The ratio is set before the base show so that the posted updateView and later draws use this
     * ratio's Position.
     */
    public void show(Point point, int ratio, int leftMargin, int topMargin) {
        this.ratio = ratio;
        show(point, leftMargin, topMargin);
    }

    @Override public void updateImage(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        recycle();
        // A bitmap without a config is copied as ARGB_8888. The copy is immutable and separate
        // from the caller's bitmap.
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        watermark = bitmap.copy(config, false);
        initWmRectf();
        refreshView();
    }

    /**
     * Rebuilds the grid after layout, because drawBg reads the current view size.
     */
    @Override public void updateView() {
        refreshView();
    }
}
