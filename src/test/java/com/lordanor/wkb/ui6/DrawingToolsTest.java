/*
 * Drives the board's drawing tools through their toolbar buttons and popups, then checks the items
 * shown on the board. Touches come from BoardHost.stroke, which takes x,y pairs in order. Several
 * tests need a toolbar button pressed twice: the first press selects the tool, and the second
 * opens its popup. The last tests load shapes from JSON and call the vector helper directly,
 * without the toolbar. Each test opens a fresh board and closes it after.
 */
package com.lordanor.wkb.ui6;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.importer.BoardHost;
import com.lordanor.wkb.importer.Theme6Main;
import com.lordanor.wkb.view.ColorIcon;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.canvas.image.stroke.BezierSegment;
import app.canvas.image.stroke.MarkupItem;
import app.draw.shape.ArcPathTool;
import app.draw.shape.FunctionPlot;
import app.draw.shape.GridShape;
import app.draw.shape.GridShape2;
import app.draw.shape.RectShape;
import app.draw.shape.RulerTool;
import app.draw.shape.ShapeItem;
import app.draw.shape.SmoothPenStroke;
import app.math.vector.VectorMath;
import wkb.core2.export.Wkb;

/** Pens, shapes and guides, eraser and clearing, driven through the board's left and top bars. */
@RunWith(RobolectricTestRunner.class)
public class DrawingToolsTest {
    private Theme6Main board;

    @Before
    public void open() throws Exception {
        board = BoardHost.board("record");
    }

    @After
    public void close() {
        BoardHost.close();
    }

    @Test
    public void penFromThePopupWritesInTheSlotColourAndWidth() {
        BoardHost.click(board, R.id.tbar_brush);
        // Picks pen type 100004 from the brush popup.
        Steps.click(BoardHost.icon(BoardHost.inPopup(R.id.tbar_paint_brushs), 100004));
        SeekBar width = (SeekBar) BoardHost.inPopup(R.id.tbar_paint_width);
        width.setProgress(9);
        // setProgress alone does not call onStopTrackingTouch, so the listener is fetched by
        // reflection and called, as at the end of a real drag.
        ReflectionHelpers.<SeekBar.OnSeekBarChangeListener>getField(width, "mOnSeekBarChangeListener").onStopTrackingTouch(width);
        // Selects the second colour slot, whose value the stroke must carry.
        BoardHost.click(board, R.id.tbar_colors2);
        int slot = ((ColorIcon) board.findViewById(R.id.tbar_colors2)).getValue();
        BoardHost.stroke(100, 100, 140, 120, 180, 150, 220, 160);
        ShapeItem ink = BoardHost.shown().get(0);
        assertTrue(ink instanceof SmoothPenStroke);
        assertEquals(slot, ink.getState().getColor());
        // Progress 9 gives a stroke width of 10.
        assertEquals(10f, ink.getState().getStrokeWidth(), 0f);
        // The second slot is index 1.
        assertEquals(1, Wkb.getPenColorIndex());
    }

    @Test
    public void topBarPenSwatchesShowTheirOwnColours() {
        for (int id : new int[] {R.id.tbar_colors, R.id.tbar_colors2, R.id.tbar_colors3}) {
            ColorIcon swatch = (ColorIcon) board.findViewById(id);
            // Layer 3 of the swatch's layered background is the fill whose colour must match the
            // slot value.
            GradientDrawable fill = (GradientDrawable) ((LayerDrawable) swatch.getBackground()).getDrawable(3);
            assertEquals(swatch.getValue(), fill.getColor().getDefaultColor());
        }
    }

    @Test
    public void shapeTabsDrawShapesPlotsAndRulers() {
        BoardHost.click(board, R.id.tbar_shape);
        // With no popup choice, the shape tool draws a rectangle.
        BoardHost.stroke(40, 40, 80, 70, 120, 100);
        assertTrue(BoardHost.shown().get(0) instanceof RectShape);

        BoardHost.click(board, R.id.tbar_shape);
        Steps.click(BoardHost.inPopup(R.id.tbar_tab_funcimages));
        // The grid switch title shows on the plot tab.
        assertEquals("网格", ((TextView) BoardHost.inPopup(R.id.switchtitle)).getText().toString());
        // Item 201003 on the plot tab is a function plot, and picking it sets the shape tab index
        // to 1.
        Steps.click(BoardHost.icon(BoardHost.inPopup(R.id.tbar_shape_funcimages), 201003));
        assertEquals(1, AppContext.getShapeTabIndex());
        BoardHost.stroke(60, 150, 120, 200, 180, 260);
        assertTrue(BoardHost.shown().get(1) instanceof FunctionPlot);

        BoardHost.click(board, R.id.tbar_shape);
        Steps.click(BoardHost.inPopup(R.id.tbar_tab_funcphysical));
        // Item 202002 on the physics tab is a ruler.
        Steps.click(BoardHost.icon(BoardHost.inPopup(R.id.tbar_shape_funcphysical), 202002));
        BoardHost.stroke(30, 300, 100, 320, 200, 330);
        ShapeItem ruler = BoardHost.shown().get(2);
        assertTrue(ruler instanceof RulerTool);
        // A new ruler ends selected, and the action type becomes 400002.
        assertTrue(ruler.getState().isSelected());
        assertEquals(400002, Wkb.getCurActionType());
    }

    @Test
    public void dottedShapesDrawDashedAndStayUnfilled() {
        BoardHost.click(board, R.id.tbar_shape);
        // Sets the dotted flag directly on Wkb instead of through the popup.
        Wkb.setShapeDotted(true);
        BoardHost.stroke(40, 40, 80, 70, 120, 100);
        // The shape's private paint field is read by reflection to check its dash effect.
        assertTrue(ReflectionHelpers.<Paint>getField(BoardHost.shown().get(0), "paint").getPathEffect() instanceof DashPathEffect);
        assertFalse(Wkb.getShapeFill());
    }

    @Test
    public void eraserWipesAStrokeAndItsPopupClearsLinesThenThePage() {
        BoardHost.stroke(40, 40, 60, 45, 80, 50, 100, 55);
        // Two pen strokes far apart: one near y 40 to 55 and one near y 200 to 215.
        BoardHost.stroke(40, 200, 60, 205, 80, 210, 100, 215);
        BoardHost.click(board, R.id.tbar_shape);
        BoardHost.stroke(150, 100, 200, 150, 250, 200);
        BoardHost.click(board, R.id.tbar_eraser);
        // The eraser's action type is 900001.
        assertEquals(900001, Wkb.getCurActionType());
        // A vertical wipe at x 70 from y 20 to 80 crosses only the upper stroke (near y 47.5
        // there), so 3 items drop to 2.
        BoardHost.stroke(70, 20, 70, 48, 70, 80);
        assertEquals(2, BoardHost.shown().size());

        // The eraser is already selected, so this one press opens its popup.
        BoardHost.click(board, R.id.tbar_eraser);
        Steps.click(BoardHost.inPopup(R.id.eraser_clear_lines));
        Steps.clickInDialog(board.getString(R.string.page_clear));
        // Clear lines removes the pen stroke and keeps the rectangle.
        assertEquals(1, BoardHost.shown().size());
        assertTrue(BoardHost.shown().get(0) instanceof RectShape);
        // After clearing, the tool goes back to action 100002, so the eraser needs two presses
        // below to reopen its popup.
        assertEquals(100002, Wkb.getCurActionType());

        BoardHost.click(board, R.id.tbar_eraser);
        BoardHost.click(board, R.id.tbar_eraser);
        Steps.click(BoardHost.inPopup(R.id.eraser_clear_all));
        Steps.clickInDialog(board.getString(R.string.page_clear));
        assertEquals(0, BoardHost.shown().size());
    }

    @Test
    public void penStrokeKeepsItsLastCurve() {
        BoardHost.click(board, R.id.tbar_brush);
        Steps.click(BoardHost.icon(BoardHost.inPopup(R.id.tbar_paint_brushs), 100004));
        BoardHost.stroke(100, 100, 140, 120, 180, 150, 220, 160);
        // The stroke's path data is in the private shapeData field.
        MarkupItem ink = ReflectionHelpers.getField(BoardHost.shown().get(0), "shapeData");
        BezierSegment last = ink.getSegments().get(ink.getSegments().size() - 1);
        // The last segment ends on the last touch point, (220, 160).
        assertEquals(220f, last.getEndX(), 0.01f);
        assertEquals(160f, last.getEndY(), 0.01f);
    }

    @Test
    public void shapesFollowALevelDrag() {
        // Each shape gets its own row, at y 100, 250, 400 and 550, so no shape lands on an earlier
        // one.
        int y = 100;
        BoardHost.click(board, R.id.tbar_shape);
        for (int type : new int[]{200020, 200021, 200022, 200023}) {
            MarkupItem shape = drawShape(type, 100, y, 200, y, 300, y);
            // A drag at constant y keeps the first point on that row.
            assertEquals(type + " on the drag row", y, shape.getPoint(0).y, 0.01f);
            y += 150;
        }
    }

    @Test
    public void squareGuidesDrawnUpwardEndAtTheDownPoint() {
        // Each box starts 200 px further right, at x 50, 250, 450, 650 and 850.
        int x = 50;
        BoardHost.click(board, R.id.tbar_shape);
        for (int type : new int[]{200013, 200016, 200029, 200030, 200031}) {
            // Drawn up and to the right from (x, 400) to (x + 100, 350).
            MarkupItem box = drawShape(type, x, 400, x + 50, 380, x + 100, 350);
            // The width of 100 fixes the side, and the bottom stays at the down point's y of 400,
            // so the top-left is (x, 300).
            assertEquals(type + " top-left", new PointF(x, 300), box.getPoint(0));
            x += 200;
        }
    }

    @Test
    public void compassArcKeepsItsWidthWhenReloaded() throws Exception {
        ArcPathTool arc = new ArcPathTool(Arrays.asList(new PointF(300, 300), new PointF(400, 300), new PointF(300, 400)));
        arc.getState().setStrokeWidth(6f);
        ArcPathTool reloaded = new ArcPathTool();
        // The width set before saving must survive toJson and load.
        reloaded.load(arc.toJson(""), "", "2");
        assertEquals(6f, reloaded.getState().getStrokeWidth(), 0.01f);
    }

    @Test
    public void gridsKeepTheirStepWhenReloaded() throws Exception {
        GridShape grid = new GridShape();
        grid.penDown(100, 100);
        grid.setPosition(300, 250);
        grid.setSpacing(30);
        GridShape reloaded = new GridShape();
        reloaded.readJson(grid.toJson(""), "", "2");
        assertEquals(40, reloaded.toJson("").getDouble("step"), 0.01);

        GridShape2 grid2 = new GridShape2();
        grid2.penDown(100, 100);
        grid2.setPosition(300, 250);
        // The step is written into the saved JSON, so loading must take it from there.
        JSONObject saved = grid2.toJson("").put("step", 45);
        GridShape2 reloaded2 = new GridShape2();
        reloaded2.loadFrom(saved, "", "2");
        assertEquals(45, reloaded2.toJson("").getDouble("step"), 0.01);
        // duplicate keeps the loaded step.
        assertEquals(45, reloaded2.duplicate().toJson("").getDouble("step"), 0.01);
    }

    @Test
    public void triangleNormalStandsOnTheCentroid() {
        // For the triangle (0,0,0), (3,0,0), (0,3,0) the centroid is (1,1,0), the first row of the
        // result.
        float[][] normal = VectorMath.triangleNormal(new float[]{0, 0, 0}, new float[]{3, 0, 0}, new float[]{0, 3, 0}, false);
        assertArrayEquals(new float[]{1, 1, 0}, normal[0], 0.001f);
        // The second row is the centroid plus the unit normal (0,0,1), giving (1,1,1).
        assertArrayEquals(new float[]{1, 1, 1}, normal[1], 0.001f);
        // format writes six decimals, separated by spaces, inside brackets.
        assertEquals("[1.000000 1.000000 1.000000]", VectorMath.format(normal[1]));
    }

    /** Picks the shape from the shape popup, draws it along the points and gives the newest shape's data. */
    private MarkupItem drawShape(int type, float... xy) {
        // Callers already selected the shape tool, so this press opens the popup.
        BoardHost.click(board, R.id.tbar_shape);
        Steps.click(BoardHost.icon(BoardHost.inPopup(R.id.tbar_shape_shapes), type));
        BoardHost.stroke(xy);
        List<ShapeItem> shown = BoardHost.shown();
        // The newest shape is the last item in the shown list.
        return ReflectionHelpers.getField(shown.get(shown.size() - 1), "shapeData");
    }
}
