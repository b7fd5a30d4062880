package com.lordanor.wkb.resources.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lordanor.wkb.util.ScreenUtils2;
import com.timqi.sectorprogressview.SectorProgress;

public class ProgressView extends View implements SectorProgress {
    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private RectF bounds;

    private float angleStep;

    private Paint paint;

    private Bitmap bitmap;

    private Canvas canvas;

    /**
     * Builds a 46dp square bitmap with a grey full disc and splits 360° into equal sectors. For
     * example, 4 sectors gives 90° each. The paint then turns green for later fills.
     */
    @Override
    public void setSectorCount(int sector) {
        float size = ScreenUtils2.dpToPx(46.0F);

        this.bounds = new RectF(0, 0, size, size);
        this.angleStep = 360f / sector;

        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(Color.parseColor("#EEEEEE"));

        this.bitmap = Bitmap.createBitmap((int) size, (int) size, Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(bitmap);
        this.canvas.drawArc(this.bounds, 0, 360, true, this.paint);

        // 设置填充颜色
        this.paint.setColor(Color.parseColor("#A5DC86"));
        this.invalidate();
    }

    @Override
    public void setSectorProgress(int sectorIndex, float percent) {
        // Fills from the sector's start angle by percent of one sector. For example, with 4
        // sectors, index 1 and 50 starts at 90° and sweeps 45°. Fills accumulate on the bitmap,
        // and setSectorCount must run first.
        this.canvas.drawArc(this.bounds, sectorIndex * this.angleStep, (percent / 100) * this.angleStep, true, this.paint);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until setSectorCount has created the bitmap.
        if (this.bitmap != null) {
            canvas.drawBitmap(this.bitmap, 0, 0, this.paint);
        }
    }
}
