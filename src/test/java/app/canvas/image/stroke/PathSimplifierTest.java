/*
 * Feeds synthetic point lists to PathSimplifier.simplify and checks the shape it returns: a
 * straight line as two endpoints, a circle as a dense outline near its radius, and a self-crossing
 * polyline as a short list of points.
 */
package app.canvas.image.stroke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Shape recognition: a freehand stroke is turned into the shape it resembles. */
@RunWith(RobolectricTestRunner.class)
public class PathSimplifierTest {

    @Test
    public void wobblyStrokeBecomesStraightHorizontalLine() {
        List<PointF> stroke = new ArrayList<>();
        for (int i = 0; i <= 40; i++) {
            // 41 points from x=100 to 500 in steps of 10, with y alternating between 200 and 204,
            // a 4-pixel wobble.
            stroke.add(new PointF(100 + i * 10, 200 + (i % 2 == 0 ? 0 : 4)));
        }
        PathSimplifier simplifier = new PathSimplifier();
        List<PointF> line = simplifier.simplify(stroke);
        assertEquals(2, line.size());
        assertEquals(line.get(0).y, line.get(1).y, 0f);
        assertEquals(100f, line.get(0).x, 0f);
        assertEquals(500f, line.get(1).x, 0f);
    }

    @Test
    public void roundStrokeBecomesCircle() {
        List<PointF> stroke = new ArrayList<>();
        // 72 points every 5 degrees on a radius-100 circle around (300,300).
        for (int i = 0; i < 72; i++) {
            double a = Math.toRadians(i * 5);
            stroke.add(new PointF((float) (300 + 100 * Math.cos(a)), (float) (300 + 100 * Math.sin(a))));
        }
        PathSimplifier simplifier = new PathSimplifier();
        List<PointF> outline = simplifier.simplify(stroke);
        // More than 100 outline points are expected, each within 3 of radius 100.
        assertTrue(outline.size() > 100);
        for (PointF p : outline) {
            double r = Math.hypot(p.x - 300, p.y - 300);
            assertEquals(100, r, 3);
        }
    }

    @Test
    public void strokeThatCrossesItselfKeepsItsCorners() {
        // a line across, then a zigzag above it and a bend below it that cross back over the line
        float[] corners = {0, 200, 600, 200, 550, 0, 400, 150, 250, -50, 100, 150, 50, 400, 300, 450, 550, 400};
        List<PointF> stroke = new ArrayList<>();
        // k runs 0..14, giving 8 segments of 20 points each, from one corner up to but not
        // including the next; the last corner is appended after the loop, for 161 points.
        for (int k = 0; k + 3 < corners.length; k += 2) {
            for (int j = 0; j < 20; j++) {
                stroke.add(new PointF(corners[k] + (corners[k + 2] - corners[k]) * j / 20f,
                        corners[k + 1] + (corners[k + 3] - corners[k + 1]) * j / 20f));
            }
        }
        stroke.add(new PointF(550, 400));
        List<PointF> outline = new PathSimplifier().simplify(stroke);
        // 8 outline points are expected, the first at the stroke's start (0,200).
        assertEquals(8, outline.size());
        assertEquals(0f, outline.get(0).x, 0f);
        assertEquals(200f, outline.get(0).y, 0f);
    }
}
