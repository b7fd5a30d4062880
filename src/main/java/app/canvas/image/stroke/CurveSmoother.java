package app.canvas.image.stroke;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Smooths a list of points into cubic Bezier control points using a tridiagonal
 * solver.
 */
public class CurveSmoother {

    /**
     * Computes cubic Bezier control points that approximate the given polyline.
     *
     * @param points positions along the path
     * @param p1     output: first control point of each segment
     * @param p2     output: second control point of each segment
     */
    public static void smooth(List<PointF> points, ArrayList<PointF> p1, ArrayList<PointF> p2) {
        p1.clear();
        p2.clear();
        if (null == points || points.size() < 2) {
            return;
        }
        // n is the segment count, and p1 and p2 each get n points. A single segment gets controls
        // at one and two thirds: (0,0)-(3,0) gives (1,0) and (2,0).
        final int n = points.size() - 1;
        if (n == 1) {
            PointF c1 = new PointF((2 * points.get(0).x + points.get(1).x) / 3, (2 * points.get(0).y + points.get(1).y) / 3);
            PointF c2 = new PointF(2 * c1.x - points.get(0).x, 2 * c1.y - points.get(0).y);
            p1.add(c1);
            p2.add(c2);
            return;
        }
        // Right-hand sides for the first control points: P0+2P1 in the first row, 4Pi+2Pi+1
        // inside, and (8Pn-1+Pn)/2 in the last.
        double[] xs = new double[n];
        double[] ys = new double[n];
        int i;
        for (i = 1; i < n - 1; i++) {
            xs[i] = 4.0f * points.get(i).x + 2.0f * points.get(i + 1).x;
        }
        xs[0] = points.get(0).x + 2.0f * points.get(1).x;
        xs[n - 1] = (8.0f * points.get(n - 1).x + points.get(n).x) / 2.0;
        // Solution to the tridiagonal system of linear equations for the
        // x-coordinates of the first set of control points.
        xs = solveTridiagonal(xs);

        for (i = 1; i < n - 1; i++) {
            ys[i] = 4.0f * points.get(i).y + 2.0f * points.get(i + 1).y;
        }
        ys[0] = points.get(0).y + 2.0f * points.get(1).y;
        ys[n - 1] = (8.0f * points.get(n - 1).y + points.get(n).y) / 2.0;
        // Solution to the tridiagonal system of linear equations for the
        // y-coordinates of the first set of control points.
        ys = solveTridiagonal(ys);

        for (i = 0; i < n; i++) {
            // X1[i], Y1[i] as first control point
            p1.add(new PointF((float) xs[i], (float) ys[i]));

            // X2[i], Y2[i] as second control point
            if (i < n - 1) {
                // Mirrors the next segment's first control about the shared point, keeping the
                // tangent continuous. The last one lies halfway between the end point and its
                // first control.
                p2.add(new PointF((float) (2 * points.get(i + 1).x - xs[i + 1]), (float) (2 * points.get(i + 1).y - ys[i + 1])));
            } else {
                p2.add(new PointF((float) ((points.get(n).x + xs[n - 1]) / 2), (float) ((points.get(n).y + ys[n - 1]) / 2)));
            }
        }
    }

    /**
     * Solves the system with 1 on both off-diagonals and diagonal 2, 4, …, 4, 3.5 by forward
     * elimination and back substitution. Length 1 returns rhs[0]/2.
     */
    private static double[] solveTridiagonal(double[] rhs) {
        int n = rhs.length;
        double[] x = new double[n];
        double[] tmp = new double[n];
        double b = 2.0f;
        x[0] = rhs[0] / b;
        for (int i = 1; i < n; i++) {
            tmp[i] = 1 / b;
            b = (i < n - 1 ? 4.0f : 3.5f) - tmp[i];
            x[i] = (rhs[i] - x[i - 1]) / b;
        }
        for (int i = 1; i < n; i++) {
            x[n - i - 1] -= tmp[n - i] * x[n - i];
        }
        return x;
    }
}
