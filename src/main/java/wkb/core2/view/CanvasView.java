/*
 * Transparent drawing surface that hands both drawing and touch handling to a CanvasOverlay set
 * from outside.
 */
package wkb.core2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.core.CanvasOverlay;

public class CanvasView extends View {

    public CanvasView(Context context) {
        this(context, null);
    }

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
    }

    private CanvasOverlay touchDelegate;

    @Override
    public void onDraw(Canvas canvas) {
        if (touchDelegate != null)
        	touchDelegate.draw2(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an overlay it returns false, so touches fall through to views below.
        return touchDelegate != null && touchDelegate.onTouchEvent(event);
    }
    
    /**
     * Setting the overlay does not trigger a redraw; the next onDraw picks it up.
     */
    public void setTouchDelegate(CanvasOverlay overlay) {
    	touchDelegate = overlay;
    }
}
