/*
 * Draws a spinning-lights wheel: a yellow outer disc, a red inner disc with a white "?", and
 * twelve small dots on the ring between them, one of which is drawn larger in white. The geometry
 * is built once after layout in initialization, and onDraw repaints everything into an off-screen
 * bitmap before copying it to the screen. start runs a Timer that bumps index every 100 ms and
 * requests a redraw, so the highlight walks round the ring; stop cancels that timer.
 */
package com.lordanor.wkb.offline.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lordanor.wkb.util.ScreenUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Turntable extends View {

    /**
     * Step counter for the highlighted dot; only index % 12 is used, and neither start nor stop
     * resets it, so a restart continues from the last dot.
     */
    int index = 0;
    private float radiusInner;
    private float radiusOuter;
    private float radiusPoints;
    private float radiusPoint;
    private float radius;
    private float width;
    private float height;
    private List<Path> paths;
    private List<Path> bigPoints;
    private List<Integer> colors;
    private List<Integer> pointsColor;
    private Paint paint;
    private Canvas cacheCanvas;
    private Bitmap cacheBitmap;
    private List<Path> points;
    private Timer timer;

    public Turntable(Context context) {
        this(context, null);
    }

    public Turntable(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
        // Deferred with post so it runs after the view has been laid out, when getWidth and
        // getHeight return the real size that the cache bitmap and circle centres need.
        post(new Runnable() {
            @Override
            public void run() {
                // Replaces the layout params with MATCH_PARENT in both directions.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                setLayoutParams(layoutParams);

                initialization();
            }
        });

    }

    private void initialization() {
        paths = new ArrayList<>();
        colors = new ArrayList<>();
        points = new ArrayList<>();
        bigPoints = new ArrayList<>();
        pointsColor = new ArrayList<>();
        paint = new Paint();
        paint.setStrokeWidth(3f);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeCap(Paint.Cap.BUTT);
        paint.setAntiAlias(true);
        paint.setDither(true);
        width = getWidth();
        height = getHeight();
        radius = ScreenUtils2.dpToPx(100.0F);
        // Example: if dpToPx returns 300, radiusOuter is 290, radiusInner 220.4, the dot radius
        // 0.18 × 69.6 ≈ 12.5, and the dots sit on a circle of 255.2, the middle of the ring.
        radiusOuter = radius - 10;
        radiusInner = radiusOuter * 0.76F;
        radiusPoint = (radiusOuter - radiusInner) * 0.18F;
        radiusPoints = (radiusInner + radiusOuter) / 2F;

        // Bitmap.createBitmap throws for a zero width or height, so this relies on the view having
        // a size by the time the posted runnable runs.
        cacheBitmap = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        cacheBitmap.eraseColor(Color.TRANSPARENT);
        cacheCanvas = new Canvas(cacheBitmap);

        Path pathOuter = new Path();
        pathOuter.addCircle(width / 2, height / 2, radiusOuter, Path.Direction.CW);
        paths.add(pathOuter);
        colors.add(Color.parseColor("#E8B716"));

        Path pathInner = new Path();
        pathInner.addCircle(width / 2, height / 2, radiusInner, Path.Direction.CW);
        paths.add(pathInner);
        colors.add(Color.parseColor("#EC6C62"));

        for (float i = 1.0f; i <= 12; i += 1.0f) {
            Path path = new Path();
            // i runs from 1 to 12 in 30° steps, and i = 12 gives 2π, the same spot as angle 0.
            // Because y grows downward on screen, increasing angles go clockwise, starting just
            // below the right-hand point.
            float angle = (float) (Math.PI / 6.0f) * i;
            float x = width / 2 + radiusPoints * (float) Math.cos(angle);
            float y = height / 2 + radiusPoints * (float) Math.sin(angle);
            path.addCircle(x, y, radiusPoint, Path.Direction.CW);
            points.add(path);
            pointsColor.add(Color.parseColor("#ebdf00"));
        }

        for (float i = 1.0f; i <= 12; i += 1.0f) {
            Path path = new Path();
            float angle = (float) (Math.PI / 6.0f) * i;
            float x = width / 2 + radiusPoints * (float) Math.cos(angle);
            float y = height / 2 + radiusPoints * (float) Math.sin(angle);
            // Uses the same centres as points but 1.5 times the radius, so the highlight covers
            // its yellow dot.
            path.addCircle(x, y, radiusPoint * 1.5F, Path.Direction.CW);
            bigPoints.add(path);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn until the posted initialization has created the bitmap.
        if (cacheBitmap == null) {
            return;
        }
        if (paths != null && paths.size() > 0) {
            // The outer disc is painted first, and every big dot lies inside radiusOuter, so this
            // repaint covers the previous frame's highlight before the new one is drawn.
            for (int i = 0; i < paths.size(); i++) {
                paint.setColor(colors.get(i));
                cacheCanvas.drawPath(paths.get(i), paint);
            }
        }

        if (points != null && points.size() > 0) {
            for (int i = 0; i < points.size(); i++) {
                paint.setColor(pointsColor.get(i));
                cacheCanvas.drawPath(points.get(i), paint);
            }
        }
        paint.setColor(Color.WHITE);
        paint.setTextSize(radiusInner);
        String gous = "?";
        cacheCanvas.drawText(gous, width / 2 - radiusInner / 4, height / 2 + radiusInner / 3, paint);
        // The paint is still white from the text, so the highlighted dot is drawn white.
        cacheCanvas.drawPath(bigPoints.get(index % bigPoints.size()), paint);
        canvas.drawBitmap(cacheBitmap, 0, 0, paint);
    }

    public void start() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // One step every 100 ms, so a full lap of twelve dots takes 1.2 s. The task runs on
                // the timer's thread, so the redraw is posted to the UI thread.
                index++;
                postInvalidate();
            }
        }, 0, 100);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
