/*
 * Tracks one gesture from the first finger down to the last finger up and passes the recognised
 * TouchEvents synchronously to each listener in the order added. State kept between calls decides
 * the kind of event: moved suppresses the final CLICK once the finger passes the slop or a second
 * finger lands, the last position gives MOVE deltas, and lastSpan gives PINCH ratios.
 */
package app.core.render.touch;

import android.view.MotionEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.util.event.WidgetListener;

/**
 * Turns the motion events of the 3D view into TouchEvents for its listeners: a tap that stays
 * within 10 px is a CLICK, one finger moving is a MOVE, two fingers are a PINCH.
 */
public class TouchController {

    private static final float TAP_SLOP = 10f;

    private final List<WidgetListener> listeners = new CopyOnWriteArrayList<>();
    private int width = 1;
    private int height = 1;
    private float downX, downY, lastX, lastY, lastSpan;
    private boolean moved;

    public void addListener(WidgetListener listener) {
        listeners.add(listener);
    }

    public void setSize(int width, int height) {
        // Kept at least 1 even for zero or negative sizes.
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger makes the gesture a non-tap, so lifting afterwards never fires
                // CLICK.
                moved = true;
                lastSpan = span(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float span = span(event);
                    // The first move after the span is reset only records the span; a pinch from
                    // 200 to 220 px fires scale 1.1.
                    if (lastSpan > 0 && span > 0) {
                        fire(new TouchEvent(this, TouchEvent.Type.PINCH, event.getX(), event.getY(), 0, 0, span / lastSpan));
                    }
                    lastSpan = span;
                } else {
                    float x = event.getX(), y = event.getY();
                    // The slop is measured per axis from the down point. Once passed, moved stays
                    // set until the next ACTION_DOWN, so dragging back does not bring back a tap.
                    if (Math.abs(x - downX) > TAP_SLOP || Math.abs(y - downY) > TAP_SLOP) {
                        moved = true;
                    }
                    if (moved) {
                        fire(new TouchEvent(this, TouchEvent.Type.MOVE, x, y, x - lastX, y - lastY, 1));
                    }
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger left behind continues from where it is
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                // Zero makes the next two-finger move start a fresh span instead of comparing with
                // an old one.
                lastSpan = 0;
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    fire(new TouchEvent(this, TouchEvent.Type.CLICK, event.getX(), event.getY(), 0, 0, 1));
                }
                break;
            default:
                break;
        }
        // Always true; GLView returns this value, so Android keeps sending the rest of the gesture
        // to the view.
        return true;
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private void fire(TouchEvent event) {
        for (WidgetListener listener : listeners) {
            listener.onEvent(event);
        }
    }
}
