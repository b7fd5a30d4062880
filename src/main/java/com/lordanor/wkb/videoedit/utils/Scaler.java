/*
 * Timeline view that draws tick labels, thumbnails, deleted ranges, cut points, a selected range
 * and a playhead fixed at the horizontal center. The content spans pixels left to right, and each
 * position is a fraction of contentWidth, so the playhead's progress is centerOffset /
 * contentWidth. One-finger moves scroll, lifting the finger can start a timer-driven fling,
 * two-finger moves zoom about their midpoint, and a tap under 100 ms selects the range under it;
 * cut and range state lives in a SegmentTrack. Nothing draws until init has run, and init relies
 * on the width captured by the constructor's posted runnable.
 */
package com.lordanor.wkb.videoedit.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lordanor.wkb.util.ScreenUtils2;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Scaler extends View {

    private TimelineDrawer ruler;

    private SegmentTrack cutModel;
    private PointChangeListener pointChangeListener;
    private ThumbnailProvider thumbnailProvider;
    private LabelFormatter labelFormatter;

    private int width;
    private int height;
    private int trackTop;
    private int trackBottom;
    private long downTime;

    private float lastX;
    private float lastX2;
    private float currentX;
    private float currentX2;
    /**
     * Pixels from the content's left edge to the playhead; divided by contentWidth it gives the
     * playback fraction.
     */
    private float centerOffset;
    private float tickSpacing;
    private float contentWidth;
    private float duration;

    private float left;
    private float right;
    private float pivot;
    /**
     * Cumulative zoom, kept between 0.1 and 10 by zoomByPinch.
     */
    private float scale;
    /**
     * Zoom left after tick regrading; it is halved at 2 or doubled at 0.5 so tick spacing stays
     * near baseTickWidth.
     */
    private float zoom;

    private int firstIndex;
    private int lastIndex;
    private float firstTick;
    private float lastTickX;

    private boolean ready;
    private boolean scaling;
    private int pointerSteps;

    private Timer flingTimer;
    private float flingVelocity;
    private final float baseTickWidth = DrawUtils.dpToPx(38);


    public Scaler(Context context) {
        this(context, null);
    }

    public Scaler(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.parseColor("#101010"));
        flingTimer = null;
        this.ruler = new TimelineDrawer();

        setOnTouchListener(touchListener);
        post(new Runnable() {
            @Override
            public void run() {
                // Runs after the view is laid out, so getWidth and getHeight give real sizes; e.g.
                // height 240 gives a track band from 80 to 210.
                Scaler.this.width = Scaler.this.getWidth();
                Scaler.this.height = Scaler.this.getHeight();
                Scaler.this.ruler.setWidth(Scaler.this.width);
                Scaler.this.trackTop = Scaler.this.height / 3;
                Scaler.this.trackBottom = Scaler.this.height - Scaler.this.height / 8;
            }
        });
    }

    /**
     * Clamps delta so left never passes right of the playhead and right never passes left of it.
     * For example, width 1000, left 400 and deltaX 200 give delta 100. The progress sent uses
     * centerOffset after the move.
     */
    private void scrollBy(float deltaX, boolean userTriggered) {
        float delta = deltaX;
        float oldLeft = left;
        if (oldLeft + delta > width / 2) {
            delta = width / 2 - oldLeft;
        }
        float oldRight = right;
        if (oldRight + delta < width / 2) {
            delta = width / 2 - oldRight;
        }
        left = oldLeft + delta;
        right = oldRight + delta;
        centerOffset = width / 2 - left;
        invalidate();
        //通知播放进度变化
        if (pointChangeListener != null) {
            // Example: width 1000, left 300 and contentWidth 800 give centerOffset 200 and
            // progress 0.25.
            pointChangeListener.onPointChange(centerOffset / contentWidth, userTriggered);
        }
    }

    private TouchListener touchListener = new TouchListener();


    private void drawPlayhead(Canvas canvas) {
        ruler.drawPlayhead(canvas, width / 2, trackTop, trackBottom);
    }

    private void drawCutPoints(Canvas canvas) {
        List<Float> points = cutModel.getPoints();
        float[] range = cutModel.getSelectedRange();
        // Skips the first and last entries, the selected range bounds and points inside a range;
        // e.g. left 500, contentWidth 2000 and pos 0.25 put a point at x 1000.
        for (int i = 1; i < points.size() - 1; i++) {
            float pos = points.get(i);
            if (range != null && (pos == range[0] || pos == range[1])) {
                continue;
            }
            if (cutModel.isInsideRange(pos)) {
                continue;
            }
            float x = left + (contentWidth * pos);
            ruler.drawCutPoint(canvas, x, trackTop, trackBottom);
        }
    }

    private void drawDeleted(Canvas canvas) {
        List<PointF> ranges = cutModel.getRangePoints();
        for (PointF range : ranges) {
            if (ranges != null) {
                float leftPos = left + (contentWidth * range.x);
                float rightPos = left + (contentWidth * range.y);
                // Range length as a fraction times duration, divided by 1000; e.g. 0.25 to 0.75 of
                // 60000 gives 30.
                String text = DrawUtils.formatTimeRounded((long) ((range.y - range.x) * duration / 1000));
                ruler.drawTrimRange(canvas, leftPos, trackTop, rightPos, trackBottom, text);
            }
        }
    }

    private void drawSelection(Canvas canvas) {
        float[] range = cutModel.getSelectedRange();
        if (range != null) {
            float leftPos = left + (contentWidth * range[0]);
            float rightPos = left + (contentWidth * range[1]);

            String text = DrawUtils.formatTimeRounded((long) ((range[1] - range[0]) * duration / 1000));
            ruler.drawRange(canvas, leftPos, trackTop, rightPos, trackBottom, text);
        }

    }

    private void drawThumbnails(Canvas canvas) {

        if (thumbnailProvider != null) {
            Bitmap bitmap = null;
            // One thumbnail per tick slot from firstTick to lastTickX; a slot whose provider
            // returns null reuses the last non-null bitmap, and slots before any bitmap stay
            // empty.
            for (float x = firstTick; x < lastTickX; x += tickSpacing) {
                float current = (x - left) / contentWidth;
                Bitmap bmp = thumbnailProvider.getThumbnail(current);
                if (bmp != null) {
                    bitmap = bmp;
                }
                if (bitmap == null) {
                    continue;
                }
                // Stretches the bitmap to the slot width, or to the remaining width for the last
                // slot so the strip stops at lastTickX; e.g. a 114 px bitmap in a 57 px slot gets
                // scaleX 0.5.
                float scaleX = (x + tickSpacing) > lastTickX ?
                        (lastTickX - x) / bitmap.getWidth() : tickSpacing / bitmap.getWidth();
                float scaleY = (trackBottom - trackTop) / (float) bitmap.getHeight();
                ruler.drawBitmapAt(canvas, bitmap, scaleX, scaleY, x, trackTop);
            }
        }
    }

    private void drawMarks(Canvas canvas) {
        for (int i = firstIndex; i <= lastIndex; i++) {
            // Labels every tick in the computed range; t is the tick's fraction of the content and
            // is passed with the tick index, and the text is placed at a 10 dp offset.
            float x = left + (tickSpacing * i);
            float t = (x - left) / contentWidth;
            if (labelFormatter != null) {
                String text = labelFormatter.format(t, i);
                ruler.drawText(canvas, text, x, ScreenUtils2.dpToPx(10));
            }
        }
    }

    private void dragFrame() {
        stopFling();
        if (lastX < left || lastX > right) {
            return;
        }
        float deltaX = currentX - lastX;
        // The last move delta becomes the fling speed, in pixels per 20 ms step, when the finger
        // lifts.
        flingVelocity = deltaX;
        scrollBy(deltaX, true);
    }

    private void fling() {
        if (lastX < left || lastX > right) {
            return;
        }
        // No fling when an edge already sits on the playhead, where scrollBy would clamp every
        // step, or when the last move was under 6 px.
        if (right <= width / 2.0f || left >= width / 2.0f) {
            return;
        }
        if (Math.abs(flingVelocity) < 6.0f) {
            return;
        }

        stopFling();
        // The local reference lets each posted step check that this timer is still the current
        // one, so steps from a replaced or stopped timer return early.
        final Timer timer = new Timer();
        flingTimer = timer;

        //每20ms按衰减后的速度继续滚动
        flingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread and posts each step to the UI thread, where the
                // velocity is read and updated. A 2% decay per
                // tick takes 6 px to 1 in about 89 ticks, near 1.8 s.
                Scaler.this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (flingTimer != timer) {
                            return;
                        }
                        if (Math.abs(flingVelocity) > 1.0f) {
                            Scaler.this.scrollBy(flingVelocity, true);
                            flingVelocity *= 0.98f;
                        } else {
                            stopFling();
                        }
                    }
                });
            }
        }, 0, 20);
    }

    private void zoomByPinch() {
        stopFling();
        if (lastX < left || lastX > right) {
            return;
        }
        if (lastX2 < left || lastX2 > right) {
            return;
        }
        // Spans use the previous and current pointer positions, so each move zooms by their ratio.
        float lastSpan = DrawUtils.absDiff(lastX, lastX2);
        float currentSpan = DrawUtils.absDiff(currentX, currentX2);
        pivot = Math.abs((lastX + lastX2) / 2.0f);
        float scaleDelta = currentSpan / lastSpan;
        // Keeps the cumulative scale within 0.1 to 10; e.g. scale 8 with delta 1.5 becomes delta
        // 1.25.
        if (scale * scaleDelta < 0.1f) {
            scaleDelta = 0.1f / scale;
        }
        if (scale * scaleDelta > 10.0f) {
            scaleDelta = 10.0f / scale;
        }
        scale *= scaleDelta;
        zoom *= scaleDelta;
        Matrix matrix = new Matrix();
        // Scales x about the pivot: left 100, right 900, pivot 500 and delta 2 give left -300 and
        // right 1300, so contentWidth becomes 1600.
        matrix.postScale(scaleDelta, 1.0f, pivot, 0.0f);
        float[] points = {left, 0.0f, right, 0.0f};
        float[] dst = new float[4];
        matrix.mapPoints(dst, points);
        left = dst[0];
        right = dst[2];
        contentWidth = right - left;
        // The playhead stays at the center rather than at the pivot, so the reported progress can
        // change during a pinch.
        centerOffset = width / 2 - left;
        //刻度间距超出范围时重新分级
        tickSpacing = baseTickWidth * zoom;
        if (zoom <= 0.5f) {
            tickSpacing = (baseTickWidth * zoom) / 0.5f;
            zoom *= 1.0f / 0.5f;
        }
        if (zoom >= 2.0f) {
            tickSpacing = (baseTickWidth * zoom) / 2.0f;
            zoom *= 1.0f / 2.0f;
        }
        invalidate();
        if (pointChangeListener != null) {
            pointChangeListener.onPointChange(centerOffset / contentWidth, true);
        }
    }


    private void stopFling() {
        if (flingTimer != null) {
            flingTimer.cancel();
            flingTimer = null;
        }
    }


    //计算可见区域内的刻度范围
    private void computeLayout() {
        // Clamps the visible span to the view so ticks are counted only across what can be seen.
        float viewportLeft = this.left > 0.0f ? this.left : 0.0f;
        float viewportRight = this.right < width ? this.right : width;
        // e.g. left -500 and tickSpacing 120 give firstIndex 4 and firstTick -20.
        firstIndex = this.left > (-tickSpacing) ? 0 : (int) ((-this.left) / tickSpacing);

        // Two extra ticks cover partial ticks at both ends.
        lastIndex = firstIndex + ((int) ((viewportRight - viewportLeft) / tickSpacing)) + 2;

        firstTick = left + (firstIndex * tickSpacing);
        lastTickX = left + (lastIndex * tickSpacing);
        if (lastTickX > right) {
            lastTickX = right;
        }
        centerOffset = width / 2 - left;
    }

    public void scrollTo(float progress) {
        stopFling();
        float scrollPos = contentWidth * progress;
        // Only moves forward: a target before the playhead is ignored; e.g. contentWidth 1000,
        // centerOffset 200 and progress 0.5 scroll by -300, leaving centerOffset 500 unless
        // clamped.
        if (scrollPos < centerOffset) {
            return;
        }
        scrollBy(centerOffset - scrollPos, false);
    }

    public interface ThumbnailProvider {
        Bitmap getThumbnail(float percent);
    }

    public interface LabelFormatter {
        String format(float percent, int flag);
    }

    public interface PointChangeListener {
        void onPointChange(float percent, boolean byUser);
    }

    public void init(float pixelsPerSecond, float duration, float minimumStep) {
        stopFling();
        this.duration = duration;
        // Content is baseTickWidth times pixelsPerSecond wide and starts with its left edge on the
        // playhead, so progress begins at 0.
        this.contentWidth = baseTickWidth * pixelsPerSecond;
        this.tickSpacing = baseTickWidth;
        this.left = width / 2.0f;
        this.right = this.left + contentWidth;
        this.scale = 1.0f;
        this.zoom = 1.0f;
        // cutModel is created before ready is set, so the draw methods can rely on it once onDraw
        // passes the ready check.
        this.cutModel = new SegmentTrack(duration, minimumStep);
        this.ready = true;
        invalidate();
    }

    public boolean cutAtCursor() {
        // Cuts at the playhead fraction and redraws only when the model accepts the point.
        float position = centerOffset / contentWidth;
        boolean success = cutModel.addPoint(position);
        if (success) {
            invalidate();
        }
        return success;
    }

    public boolean undoCut() {
        boolean success = cutModel.addSelectedRange();
        if (success) {
            invalidate();
        }
        return success;
    }

    public boolean isReady() {
        return ready;
    }

    public void stopScrolling() {
        stopFling();
    }

    public void clearCuts() {
        cutModel.removeNearest();
        invalidate();
    }

    public void recenter() {
        // Moving by centerOffset puts left at width / 2, which returns progress to 0.
        scrollBy(centerOffset, false);
    }


    public List<Float> getCutPoints() {
        return cutModel.getPoints();
    }

    public List<PointF> getDeleted() {
        return cutModel.getRangePoints();
    }


    @Override
    public void onDraw(Canvas canvas) {
        if (!ready) {
            return;
        }
        // Layout is recomputed before painting; later calls paint over earlier ones, so the
        // playhead is on top.
        computeLayout();
        drawMarks(canvas);
        drawThumbnails(canvas);
        drawDeleted(canvas);
        drawCutPoints(canvas);
        drawSelection(canvas);
        drawPlayhead(canvas);
    }

    public void setMarkAdapter(LabelFormatter labelFormatter) {
        this.labelFormatter = labelFormatter;
    }

    public void setOnDrawThumbListener(ThumbnailProvider provider) {
        this.thumbnailProvider = provider;
    }


    public void setOnPointChangeListener(PointChangeListener pointChangeListener) {
        this.pointChangeListener = pointChangeListener;
    }

    public interface DragListener {
        void onDrag(float x);
    }

    private DragListener dragListener = new DragListener() {
        @Override
        public void onDrag(float x) {
            // x is relative to left, so e.g. left 200, a tap at 700 and contentWidth 2000 select
            // at fraction 0.25.
            cutModel.selectRangeAt(x / contentWidth);
            invalidate();
        }
    };

    private class TouchListener implements OnTouchListener {
        private TouchListener() {
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            int touches = event.getPointerCount();
            // getAction is compared unmasked, so only plain DOWN, MOVE and UP reach a case.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // lastX 0 marks no previous position, so the first MOVE only records one;
                    // scaling and pointerSteps reset for each gesture.
                    Scaler.this.lastX = 0.0f;
                    Scaler.this.lastX2 = 0.0f;
                    Scaler.this.pivot = 0.0f;
                    Scaler.this.scaling = false;
                    Scaler.this.pointerSteps = 0;
                    Scaler.this.downTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    Scaler.this.currentX = event.getX(0);
                    if (touches == 1 && Scaler.this.lastX != 0.0f && !Scaler.this.scaling) {
                        dragFrame();
                    } else if (touches == 2) {
                        // Zoom starts after more than three two-finger moves, and scaling then
                        // stays set until the next DOWN, blocking drags and fling.
                        Scaler.this.pointerSteps = Scaler.this.pointerSteps + 1;
                        Scaler.this.currentX2 = event.getX(1);
                        if (Scaler.this.pointerSteps > 3) {
                            Scaler.this.scaling = true;
                            zoomByPinch();
                        }
                    }
                    // Saved after handling so the next MOVE measures against this one.
                    Scaler.this.lastX = Scaler.this.currentX;
                    Scaler.this.lastX2 = Scaler.this.currentX2;
                    break;
                case MotionEvent.ACTION_UP:

                    if (!scaling) {
                        fling();
                    }
                    long clickTime = System.currentTimeMillis() - downTime;
                    // A touch under 100 ms from DOWN also selects the range at that point, after
                    // any fling has been started.
                    if (clickTime < 100) {
                        float x = event.getX(0);
                        if (x > Scaler.this.left && x < Scaler.this.right) {
                            dragListener.onDrag(event.getX(0) - left);
                        }
                    }
                    break;
            }
            return true;
        }
    }
}
