/*
 * Draws a translucent dark layer over the whole view with a round hole in it, and lets the user
 * move or resize the hole by touch. On ACTION_DOWN, onTouchEvent decides whether the press is on
 * the rim (resize) or elsewhere. It acts only once the finger passes the touch slop, then updates
 * lightX, lightY or radius, which onDraw turns into an even-odd path on every draw. The MenuView
 * child can switch the shade off through lightOpen or hide the whole view.
 * updatePPTSpotLightShowArea resets the light and the menu together.
 */
package com.lordanor.wkb.view.spotlight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Darkens the area it covers except for a round light. Dragging inside the light moves it, and
 * dragging its rim changes its size. The menu turns the darkening off and on, or closes the
 * spotlight.
 */
public class SpotLight extends FrameLayout {

    /**
     * Black with alpha 0xCC, about 80% opaque.
     */
    private static final int SHADE = Color.argb(0xCC, 0, 0, 0);

    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path shade = new Path();
    private final MenuView menuView;
    private final float rimWidth;
    private final float minRadius;
    private final int touchSlop;

    /**
     * -1 means no position yet. onSizeChanged treats it as out of range and centres the light at
     * the first real size.
     */
    private float lightX = -1;
    private float lightY = -1;
    private float radius;
    /**
     * True while the menu has the light switched on. In that state no shade is drawn at all.
     */
    private boolean lightOpen;

    private boolean resizing;
    private boolean dragging;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;

    public SpotLight(Context context) {
        this(context, null);
    }

    public SpotLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default. Without this call the shade would never be drawn.
        setWillNotDraw(false);
        shadePaint.setColor(SHADE);
        float density = context.getResources().getDisplayMetrics().density;
        // The rim band is 24dp wide, so a press within 12dp on either side of the circle edge
        // resizes. The light never shrinks below 40dp.
        rimWidth = 24 * density;
        minRadius = 40 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        menuView = new MenuView(context);
        addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        menuView.setOnMenuClickListener(new MenuView.OnMenuClickListener() {
            @Override
            public void onClose(View view) {
                setVisibility(GONE);
            }

            @Override
            public void onLightAction(View view, boolean isOpen) {
                lightOpen = isOpen;
                invalidate();
            }
        });
    }

    /**
     * Puts the light back in the middle of the current area with its starting size, darkened.
     */
    public void updatePPTSpotLightShowArea() {
        centreLight();
        lightOpen = false;
        menuView.resetAll();
        invalidate();
    }

    /**
     * Margins (left, top, right, bottom) that keep the spotlight off the edges of its parent.
     */
    public void setMargin(int[] margin) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Margins apply only when the parent gives margin layout params; otherwise nothing
        // changes. The array must hold four entries.
        if (lp instanceof MarginLayoutParams) {
            ((MarginLayoutParams) lp).setMargins(margin[0], margin[1], margin[2], margin[3]);
            setLayoutParams(lp);
        }
    }

    private void centreLight() {
        lightX = getWidth() / 2f;
        lightY = getHeight() / 2f;
        // The radius is a fifth of the shorter side, but never less than minRadius. For example,
        // 1000x600 px at density 2 gives max(80, 120) = 120.
        radius = Math.max(minRadius, Math.min(getWidth(), getHeight()) / 5f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recentres only when the centre is unset or now lies outside the new width or height. A
        // light still inside keeps its place and radius.
        if (lightX < 0 || lightX > w || lightY > h) {
            centreLight();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lightOpen) {
            return;
        }
        shade.reset();
        // EVEN_ODD turns the circle into a hole in the rectangle, so only the area outside the
        // light is darkened.
        shade.setFillType(Path.FillType.EVEN_ODD);
        shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        shade.addCircle(lightX, lightY, radius, Path.Direction.CW);
        canvas.drawPath(shade, shadePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float distance = (float) Math.hypot(x - lightX, y - lightY);
                // Decided once per gesture. For example, with radius 120 and rimWidth 48, a press
                // 96 to 144 px from the centre resizes, and any other press may move the light.
                resizing = Math.abs(distance - radius) <= rimWidth / 2;
                dragging = false;
                downX = lastX = x;
                downY = lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Nothing changes until the finger has moved more than the touch slop from the
                // press point. Cancelling the long press at that moment stops a drag from also
                // firing one.
                if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragging = true;
                    cancelLongPress();
                }
                if (dragging) {
                    if (resizing) {
                        // The new radius is the finger's distance from the centre, never below
                        // minRadius.
                        radius = Math.max(minRadius, (float) Math.hypot(x - lightX, y - lightY));
                    } else if (Math.hypot(lastX - lightX, lastY - lightY) < radius) {
                        lightX += x - lastX;
                        lightY += y - lastY;
                    }
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                break;
            default:
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view. super still runs so
        // that click and long-press handling work.
        super.onTouchEvent(event);
        return true;
    }
}
