/*
 * Contract for something drawn onto a canvas that also receives touch events.
 */
package app.core;

import android.graphics.Canvas;
import android.view.MotionEvent;

public interface CanvasOverlay {

	void draw2(Canvas canvas);

	boolean onTouchEvent(MotionEvent event);

}
