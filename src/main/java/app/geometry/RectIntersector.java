/*
 * Tests whether a polyline or a set of segments crosses any of the four edges of an axis-aligned
 * rectangle. Each edge is built as a Segment and checked against every input segment with a
 * parametric line test. Both public methods return true at the first crossing they find.
 */
package app.geometry;

import android.graphics.PointF;
import android.graphics.RectF;

public class RectIntersector {

	/**
	 * 线段是否相交
	 */
	private static boolean segmentsIntersect(Segment seg1, Segment seg2) {
		float p0_x = seg1.start.x;
		float p0_y = seg1.start.y;
		float p1_x = seg1.end.x;
		float p1_y = seg1.end.y;
		float p2_x = seg2.start.x;
		float p2_y = seg2.start.y;
		float p3_x = seg2.end.x;
		float p3_y = seg2.end.y;

		float s1_x = p1_x - p0_x;
		float s1_y = p1_y - p0_y;
		float s2_x = p3_x - p2_x;
		float s2_y = p3_y - p2_y;

		float s, t;
		// s and t are the positions along seg2 and seg1 where the two lines meet; e.g. (0,0)-(2,2)
		// against (0,2)-(2,0) gives a denominator of -8 and s = t = 0.5, a crossing at (1,1).
		s = (-s1_y * (p0_x - p2_x) + s1_x * (p0_y - p2_y)) / (-s2_x * s1_y + s1_x * s2_y);
		t = (s2_x * (p0_y - p2_y) - s2_y * (p0_x - p2_x)) / (-s2_x * s1_y + s1_x * s2_y);

		// Both parameters must lie in [0,1] with the ends included, so segments that only touch
		// count as crossing; parallel segments make the shared denominator zero, and the NaN or
		// infinite results fail these checks.
		return (s >= 0 && s <= 1 && t >= 0 && t <= 1);
	}

	/**
	 * 多线段和矩形是否存在相交
	 */
	public static boolean pathIntersectsRect(PointF[] path, RectF rect) {
		Segment[] rectSegments = new Segment[4];
		rectSegments[0] = new Segment(new PointF(rect.left, rect.top), new PointF(rect.right, rect.top));
		rectSegments[1] = new Segment(new PointF(rect.right, rect.top), new PointF(rect.right, rect.bottom));
		rectSegments[2] = new Segment(new PointF(rect.right, rect.bottom), new PointF(rect.left, rect.bottom));
		rectSegments[3] = new Segment(new PointF(rect.left, rect.bottom), new PointF(rect.left, rect.top));

		int i;
		// Joins consecutive points, so n points give n-1 segments, and a path with fewer than two
		// points returns false.
		for (i = 0; i <= path.length - 2; i++) {
			Segment seg = new Segment(path[i], path[i + 1]);
			for (Segment rectSegment : rectSegments) {
				if (segmentsIntersect(seg, rectSegment)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 多线段和矩形是否存在相交
	 */
	public static boolean segmentsIntersectRect(Segment[] segments, RectF rect) {
		Segment[] rectSegments = new Segment[4];
		rectSegments[0] = new Segment(new PointF(rect.left, rect.top), new PointF(rect.right, rect.top));
		rectSegments[1] = new Segment(new PointF(rect.right, rect.top), new PointF(rect.right, rect.bottom));
		rectSegments[2] = new Segment(new PointF(rect.right, rect.bottom), new PointF(rect.left, rect.bottom));
		rectSegments[3] = new Segment(new PointF(rect.left, rect.bottom), new PointF(rect.left, rect.top));

		int i;
		for (i = 0; i < segments.length; i++) {
			Segment seg = segments[i];
			for (Segment rectSegment : rectSegments) {
				if (segmentsIntersect(seg, rectSegment)) {
					return true;
				}
			}
		}
		return false;
	}
}
