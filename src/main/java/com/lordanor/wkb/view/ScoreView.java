/*
 * Paints a row of `score` star bitmaps into a cached bitmap, and onDraw copies that bitmap onto
 * the view's canvas. The view's width and height come from starSize and score, and onMeasure
 * forces that exact size whatever the parent asks. setScore rebuilds or clears the cache and
 * requests a new layout. setSize only stores the size, so it takes effect at the next setScore.
 */
package com.lordanor.wkb.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;

public class ScoreView extends View {
    private int score = 5;
    private float starSize = 50;

    private Paint paint = new Paint();
    /**
     * Decoded once per view from application resources; draw() scales it down or up to starSize.
     */
    private Bitmap star = BitmapFactory.decodeResource(BaseApplication.resources(), R.drawable.star);
    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;

    public ScoreView(Context context) {
        this(context, null);
    }

    public ScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scales the star so its width equals starSize. Each later star is shifted 1.3 × starSize to
     * the right. For example, with starSize 50 and score 3, stars start at x = 0, 65 and 130; the
     * last ends at 180, inside the 183 px canvas.
     */
    private void draw() {
        cacheBitmap = Bitmap.createBitmap(getCanvasWidth(), getCanvasHeight(), Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
        Matrix matrix = new Matrix();
        float scale = starSize / star.getWidth();
        matrix.postScale(scale, scale);
        for (int i = 0; i < score; i++) {
            cacheCanvas.drawBitmap(star, matrix, paint);
            matrix.postTranslate(starSize * 1.3f, 0);
        }
        invalidate();
    }

    private int getCanvasHeight() {
        return (int) (starSize);
    }

    private int getCanvasWidth() {
        // The spacing term is negative when score is 0, so max clamps the width to 0. For example,
        // 0 + (50 / 3) × (−1) ≈ −16 becomes 0.
        return Math.max(0, (int) (starSize * score + starSize / 3 * (score - 1)));
    }

    private void measure() {
        requestLayout();
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);
        if (cacheBitmap != null) {
            c.drawBitmap(cacheBitmap, 0, 0, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY specs built from the star row replace whatever the parent passed.
        int e = MeasureSpec.EXACTLY;
        int widthSpec = MeasureSpec.makeMeasureSpec(getCanvasWidth(), e);
        int heightSpec = MeasureSpec.makeMeasureSpec(getCanvasHeight(), e);
        super.onMeasure(widthSpec, heightSpec);
    }

    /**
     * Bitmap.createBitmap rejects a width of 0 or less, so the cache is built only for a positive
     * score; otherwise it is dropped. Layout is requested in both cases because the measured width
     * depends on score.
     */
    public void setScore(int score) {
        this.score = score;
        if (score > 0) {
            draw();
        } else {
            cacheBitmap = null;
            cacheCanvas = null;
            invalidate();
        }
        measure();
    }

    public void setSize(float starSize) {
        // Stored only; the cache and size are not rebuilt until setScore is called.
        this.starSize = starSize;
    }
}
