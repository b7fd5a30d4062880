/*
 * Callback that receives a list of points to draw.
 */
package wkb.core2.listener;

import android.graphics.PointF;

import java.util.List;

public interface OnLinkageListener {
	void draw(List<PointF> points);
}
