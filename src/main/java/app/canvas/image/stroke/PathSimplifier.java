package app.canvas.image.stroke;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reduces a freehand point list to a few corner points, and may replace it with a sampled ellipse.
 * State lives in fields during a call, so one instance must not run two simplify calls at once. 30
 * is the fixed snapping distance throughout, in the points' own units.
 */
public class PathSimplifier {
    private float maxDistance = 0.0f;
    /**
     * Changes during recursion: each range sets it for the ranges simplified after it.
     */
    private float threshold = 0.0f; //minimum distance at which a point qualifies to induce splitting
    private boolean circle;

    class IndexedPoint {
        int index;
        PointF point;

        public IndexedPoint(int idx, PointF pnt) {
            index = idx;
            point = pnt;
        }
    }

    //calc distance between 2 points
    private float distance(PointF p1, PointF p2) {
        float dx = Math.abs(p2.x - p1.x);
        float dy = Math.abs(p2.y - p1.y);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    class Line {
        PointF start, end;
        float slope;

        public Line(PointF sp, PointF ep) {
            start = sp;
            end = ep;
            slope = slopeBetween(start, end);
        }

        /**
         * Returns Δy/Δx despite the local names. Vertical and horizontal lines both return 0, so
         * callers re-check coordinates when the slope is 0.
         */
        private float slopeBetween(PointF p1, PointF p2) {

            float dx = p2.y - p1.y;
            float dy = p2.x - p1.x;

            //vertical
            if (dy == 0) {
                return 0;
            }

            return dx / dy;
        }

        public boolean isOnLine(PointF pnt) {
            float slope2 = slopeBetween(pnt, start);

            if (slope2 == 0) {
                //vertical
                if ((pnt.x - start.x) == 0) {
                    return (pnt.x == end.x) ? true : false;
                } else {
                    return (pnt.y == end.y) ? true : false;
                }
            }
            // Exact float comparison: only points whose slope to start matches exactly count as on
            // the line.
            return (this.slope == slope2) ? true : false;
        }

        //check if given point is to the left/above given line
        public boolean isLeftOf(PointF pnt) {

            //if line is vertical, use X co-ordinate
            if (slope == 0 && end.x == start.x) {
                return (pnt.x < start.x) ? true : false;
            }

            //use y coordinate
            float X = (pnt.y - start.y) / slope + start.x;
            if (pnt.x < X)
                return true;
            else
                return false;
        }
    }

    //calculate the perpendicular distance from a point pnt3 and and the line drawn between points (pnt1, pnt2)
    private float perpendicularDistance(PointF pnt1, PointF pnt2, PointF pnt3) {

        // The line through pnt1 and pnt2 as Ax + By + C = 0, with distance |A·x3 + B·y3 + C| /
        // √(A² + B²). Example: (0,0), (100,0), (50,20) give A=0, B=100, C=0, so the distance is
        // 2000/100 = 20.
        float A = pnt1.y - pnt2.y;
        float B = pnt2.x - pnt1.x;
        float C = (pnt1.x * pnt2.y) - (pnt2.x * pnt1.y);

        return Math.abs((float) ((A * pnt3.x + B * pnt3.y + C) / Math.sqrt(A * A + B * B)));
    }

    /**
     * start is 0 on every call, so sublist lengths equal the index bounds used below. The output
     * begins with the start point and ends with an unfiltered closing point.
     */
    private List<PointF> simplifyRange(List<PointF> points, int start, int end) {
        PointF startPnt, endPnt;
        List<PointF> pathPoints = new ArrayList();
        startPnt = points.get(start);
        addPoint(pathPoints, startPnt);

        //check if distance between points is too small to split
        endPnt = points.get(end - 1);
        float lineDist = distance(startPnt, endPnt);

        //shoot a line through start point and end point
        //find the furthest point (from the line)
        //and check if its distance is above threshold
        Map<Float, IndexedPoint> distanceMap = new HashMap<>();
        float max = 0;
        for (int i = start; i < end; i++) {

            //use copy of point to avoid side effects
            PointF point = new PointF(points.get(i).x, points.get(i).y);
            float distance = 0;

            //short line
            if (lineDist < 30) {
                distance = distance(startPnt, point);
            } else {
                lineDist = distance(startPnt, endPnt);
                distance = perpendicularDistance(startPnt, endPnt, point);
                //big enough?
                if (distance < lineDist / 10)
                    distance = 0;
            }
            if (distance > threshold) {
                //store the point,
                distanceMap.put(distance, new IndexedPoint(i, point));

                //track the largest distance found so far
                max = Math.max(max, distance);
            }
        }
        // The next threshold is an eighth of the larger of this range's peak and the whole path's
        // diameter.
        threshold = Math.max(max / 8, maxDistance / 8);
        //simplfy path by recursively splitting the path to find the smallest set of points
        if (distanceMap.containsKey(max) && end - start > 2) {
            PointF midPnt = distanceMap.get(max).point;
            int midIndex = distanceMap.get(max).index;
            addPoints(pathPoints, simplifyRange(points.subList(start, midIndex), 0, midIndex));
            addPoint(pathPoints, midPnt);
            addPoints(pathPoints, simplifyRange(points.subList(midIndex, end), 0, end - midIndex));
        }
        // The closing point bypasses addPoint's 30-unit filter. It is the start again for a short
        // chord, otherwise the end.
        if (lineDist < 30) {
            pathPoints.add(new PointF(startPnt.x, startPnt.y));
        } else {
            pathPoints.add(new PointF(endPnt.x, endPnt.y));
        }
        return pathPoints;
    }

    /**
     * Drops a point lying within 30 of the first or last kept point.
     */
    private void addPoint(List<PointF> pointsArb, PointF pnt) {
        boolean add;
        if (pointsArb.size() == 0) {
            add = true;
        } else
            //check if distance between points is too small
            if (distance(pointsArb.get(0), pnt) <= 30 || distance(pointsArb.get(pointsArb.size() - 1), pnt) <= 30) {
                add = false;
            } else {
                add = true;
            }
        if (add) {
            pointsArb.add(pnt);
        }
    }

    private void addPoints(List<PointF> pointsArb, List<PointF> points) {
        boolean add;
        for (PointF pnt : points) {
            if (pointsArb.size() == 0) {
                add = true;
            } else
                //check if distance between points is too small
                if (distance(pointsArb.get(0), pnt) <= 30 || distance(pointsArb.get(pointsArb.size() - 1), pnt) <= 30) {
                    add = false;
                } else {
                    add = true;
                }
            if (add) {
                pointsArb.add(pnt);
            }
        }
    }

    //check that no line segment has more than 2 points on both of its sides
    private boolean isNonIntersecting(List<PointF> points) {
        // With fewer than 4 points, the path counts as non-crossing.
        if (points.size() < 4) {
            return true;
        }
        Line line;
        PointF startPnt, endPnt;

        //take each line segment
        for (int i = 0; i < points.size() - 1; i++) {
            startPnt = points.get(i);
            endPnt = points.get(i + 1);
            line = new Line(startPnt, endPnt);
            int leftCount = 0;
            int rightCount = 0;
            // The loop skips the segment's own endpoints and counts every other point.
            for (int j = 0; j < points.size(); j++) {

                //skip the start point or end point of the segment line
                if (j == i || j == i + 1)
                    continue;

                PointF rem = points.get(j);
                if (!line.isOnLine(rem))
                    if (line.isLeftOf(rem)) {
                        leftCount++;
                    } else rightCount++;
            }
            // Three or more points on each side of one segment mark the path as crossing itself,
            // and no ellipse is fitted.
            if (leftCount > 2 && rightCount > 2) {
                return false;
            }
        }
        return true;
    }

    public List<PointF> simplify(List<PointF> points) {
        this.threshold = 0;

        // The longest pairwise distance, found in O(n²), sets a floor for the split threshold.
        this.maxDistance = maxDiameter(points);

        this.circle = false;

        points = simplifyRange(points, 0, points.size());

        // 2 points are a line snapped to horizontal or vertical. 5 points are a closed four-corner
        // shape. 7 or more are tried as an ellipse.
        if (points.size() == 2) {
            points = alignTwoPoints(points);
        }
        if (points.size() == 5) {
            points = alignPoints(points);
        }
        if (points.size() >= 7) {
            List<PointF> fitted = fitCircle(points);
            if (fitted != points) {
                this.circle = true;
            }
            points = fitted;
        }
        return points;
    }

    public boolean isCircle() {
        return this.circle;
    }

    public List<PointF> fitCircle(List<PointF> points) {

        if (!isNonIntersecting(points)) {
            return points;
        }
        float xMax = 0;
        float yMax = 0;
        // The bounds start at 0 and 10000, so they only track points within that range.
        float xMin = 10000;
        float yMin = 10000;
        for (PointF pnt : points) {
            xMin = Math.min(xMin, pnt.x);
            yMin = Math.min(yMin, pnt.y);
            xMax = Math.max(xMax, pnt.x);
            yMax = Math.max(yMax, pnt.y);
        }

        //make circular
        if (Math.abs((xMax - xMin) - (yMax - yMin)) < 30) {
            yMax = yMin + (xMax - xMin);
        }
        List<PointF> circlePnts = new ArrayList();

        float a = (xMax - xMin) / 2;
        float b = (yMax - yMin) / 2;
        float h = (xMin + xMax) / 2;
        float k = (yMin + yMax) / 2;

        float angle = 0;
        circlePnts.add(new PointF(h + a, k));
        // Samples every 0.05 radians, about 126 points. The rightmost point is added again at both
        // ends to close the outline.
        while (angle <= 2 * Math.PI) {
            PointF pos = new PointF((float) (h + a * Math.cos(angle)), (float) (k + b * Math.sin(angle)));
            circlePnts.add(pos);
            angle += 0.05f;
        }
        circlePnts.add(new PointF(h + a, k));
        return circlePnts;
    }

    //brute force to find the maximum diameter of the shape
    public float maxDiameter(List<PointF> points) {

        float max = 0;

        for (int i = 0; i < points.size(); i++) {
            //find out the maximum distance between any 2 points
            PointF point = points.get(i);
            // j starts at i, so a single point gives 0, and an empty list also gives 0.
            for (int j = i; j < points.size(); j++) {
                max = Math.max(max, distance(point, points.get(j)));
            }
        }
        return max;
    }

    //if the x or y distance between the 2 points is below threshold, snap the second point to the first on that axis
    //will be called only when there are 2 points
    public List<PointF> alignTwoPoints(List<PointF> points) {
        // Snaps by mutating the PointF objects held in the list.
        if (Math.abs(points.get(0).x - points.get(1).x) < 30) {
            points.get(1).x = points.get(0).x;
        }
        if (Math.abs(points.get(0).y - points.get(1).y) < 30) {
            points.get(1).y = points.get(0).y;
        }
        return points;
    }

    //if distance between x co-ordinates/y co-ordinates is below threshold
    //will be called only when there are only 5 points (e.g - square with simplified points)
    public List<PointF> alignPoints(List<PointF> points) {

        // Snaps cascade: each point is compared after its predecessor has already moved it. The
        // last step moves the first point toward the fifth.
        for (int i = 0; i < points.size(); i++) {
            PointF current = points.get(i);
            PointF next = null;
            if (i == points.size() - 1) {//wrap
                next = points.get(0);
            } else {
                next = points.get(i + 1);
            }
            if (Math.abs(current.x - next.x) < 30) {
                next.x = current.x;
            }

            if (Math.abs(current.y - next.y) < 30) {
                next.y = current.y;
            }

        }
        return points;
    }
}
