/*
 * Pair of endpoints that RectIntersector treats as one straight piece of line.
 */
package app.geometry;

import android.graphics.PointF;

public class Segment {
	public PointF start, end;
	public Segment (PointF start, PointF end)
	{
		this.start = start;
		this.end = end;
	}
}
