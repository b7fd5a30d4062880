/*
 * Drives the board's editing tools: selecting and moving a shape, copying it from the edit bar,
 * hit-testing a thin line, placing typed text, the pointer and its styles, and the spotlight. Each
 * test opens a "record" board and closes it after. Touches go through BoardHost, with long presses
 * made by idling between down and up. Two tests render with native graphics, and the spotlight
 * test reads real pixels from its drawing.
 */
package com.lordanor.wkb.ui6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.importer.BoardHost;
import com.lordanor.wkb.importer.Theme6Main;
import com.lordanor.wkb.view.ImageIcon;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.ViewIds;
import app.core.BoardController;
import app.draw.shape.RectShape;
import app.draw.shape.ShapeItem;
import wkb.core2.export.Wkb;
import wkb.core2.view.TextareaView;

/** Select, move and the edit bar; text; pointer, cursor styles and spotlight. */
@RunWith(RobolectricTestRunner.class)
public class EditToolsTest {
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
    public void selectionMovesAShapeAndItsEditBarCopiesIt() {
        BoardHost.click(board, R.id.tbar_shape);
        // The rectangle spans (60, 60) to (160, 140).
        BoardHost.stroke(60, 60, 100, 100, 160, 140);
        ShapeItem rect = BoardHost.shown().get(0);
        BoardHost.click(board, R.id.tbar_selection);
        // Dragging from (110, 100) to (150, 140) moves it by 40 on each axis: left 60 becomes 100
        // and bottom 140 becomes 180.
        BoardHost.stroke(110, 100, 130, 120, 150, 140);
        assertTrue(rect.getState().isSelected());
        assertEquals(100f, rect.getBounds().left, 0.5f);
        assertEquals(180f, rect.getBounds().bottom, 0.5f);

        long t = SystemClock.uptimeMillis();
        // A 900 ms press at (150, 140), inside the moved rectangle, counts as a long press and
        // opens the edit bar.
        BoardHost.touch(MotionEvent.ACTION_DOWN, t, 150, 140);
        BoardHost.idle(900);
        BoardHost.touch(MotionEvent.ACTION_UP, t + 900, 150, 140);
        Steps.click(BoardHost.inPopup(ViewIds.object_editbar_copy));
        // Copy adds a second rectangle after the original.
        assertEquals(2, BoardHost.shown().size());
        assertTrue(BoardHost.shown().get(1) instanceof RectShape);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void selectionPicksALevelLine() {
        BoardHost.click(board, R.id.tbar_shape);
        // The first press selects the shape tool and the second opens its popup.
        BoardHost.click(board, R.id.tbar_shape);
        Steps.click(BoardHost.icon(BoardHost.inPopup(R.id.tbar_shape_shapes), 200002));
        // Item 200002 is drawn as a level line at y 300.
        BoardHost.stroke(100, 300, 200, 300, 300, 300);
        ShapeItem line = BoardHost.shown().get(0);
        BoardHost.click(board, R.id.tbar_selection);
        // A tap 5 px below the line at (200, 305) still selects it.
        BoardHost.stroke(200, 305, 200, 305);
        assertTrue(line.getState().isSelected());
    }

    @Test
    public void textToolPlacesTypedText() {
        BoardHost.click(board, R.id.tbar_more);
        Steps.click(BoardHost.inPopup(R.id.more_import_text));
        // The text tool's action type is 300003.
        assertEquals(300003, Wkb.getCurActionType());
        // A tap places an editable text area in the board's movable layout.
        BoardHost.stroke(120, 120, 120, 120);
        TextareaView area = (TextareaView) Steps.find(BoardController.getInstance().getMovableLayout(), v -> v instanceof TextareaView);
        area.getEditText().setText("Hello board");
        // A tap elsewhere commits the text as a board item and switches the action to 400002.
        BoardHost.stroke(20, 300, 20, 300);
        ShapeItem text = BoardHost.shown().get(0);
        assertEquals(300003, text.getType());
        assertEquals("Hello board", text.getText());
        assertEquals(400002, Wkb.getCurActionType());
    }

    @Test
    public void pointerFollowsTheFingerTakesAStyleAndOpensTheSpotlight() {
        BoardHost.click(board, R.id.tbar_cursor);
        assertEquals(3000002, Wkb.getCurActionType());
        // The pointer view is found by its tag on the board's base view.
        View cursor = BoardController.getInstance().getBaseView().findViewWithTag("VIEW_TAG_CUSORVIEW");
        BoardHost.touch(MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis(), 100, 100);
        BoardHost.idle(50);
        BoardHost.touch(MotionEvent.ACTION_MOVE, SystemClock.uptimeMillis(), 120, 110);
        assertEquals(View.VISIBLE, cursor.getVisibility());
        BoardHost.touch(MotionEvent.ACTION_UP, SystemClock.uptimeMillis(), 100, 100);
        // The pointer shows only while the finger is down.
        assertNotEquals(View.VISIBLE, cursor.getVisibility());

        BoardHost.click(board, R.id.tbar_cursor);
        Steps.click(BoardHost.icon(BoardHost.inPopup(R.id.tbar_cursors_layout), 4));
        // Style 4 becomes the cursor type and also the toolbar icon's value.
        assertEquals(4, Wkb.getCursorType());
        assertEquals(4, ((ImageIcon) board.findViewById(R.id.tbar_cursor)).getValue());

        BoardHost.click(board, R.id.tbar_cursor);
        Steps.click(BoardHost.icon(BoardHost.inPopup(R.id.tbar_cursors_layout), 7));
        assertEquals(View.VISIBLE, board.findViewById(R.id.spot_light).getVisibility());
        // Style 7 opens the spotlight instead of becoming the cursor type.
        assertNotEquals(7, Wkb.getCursorType());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void spotlightFollowsADragLongerThanItsRadius() {
        BoardHost.click(board, R.id.tbar_cursor);
        BoardHost.click(board, R.id.tbar_cursor);
        Steps.click(BoardHost.icon(BoardHost.inPopup(R.id.tbar_cursors_layout), 7));
        View spot = board.findViewById(R.id.spot_light);
        // Lays out the spotlight so its width and height are set.
        Steps.layOut(spot);
        int x = spot.getWidth() / 2, y = spot.getHeight() / 2;
        long t = SystemClock.uptimeMillis();
        spot.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Drags 400 px to the left in steps of 20, further than the spotlight's radius.
        for (int dx = 20; dx <= 400; dx += 20) {
            spot.dispatchTouchEvent(MotionEvent.obtain(t, t + dx, MotionEvent.ACTION_MOVE, x - dx, y, 0));
        }
        spot.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, x - 400, y, 0));
        Bitmap shot = Bitmap.createBitmap(spot.getWidth(), spot.getHeight(), Bitmap.Config.ARGB_8888);
        spot.draw(new Canvas(shot));
        // getPixel needs x - 400 inside the bitmap, so the spotlight must be wider than 800 px.
        // The hole has moved there (alpha 0), and the old centre is now covered.
        assertEquals(0, Color.alpha(shot.getPixel(x - 400, y)));
        assertNotEquals(0, Color.alpha(shot.getPixel(x, y)));
    }
}
