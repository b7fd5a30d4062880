/*
 * Checks page handling on the board: undo and redo of a stroke, page turning with each page
 * keeping its own items, the thumbnail screen inserting a page and jumping to one, thumbnails of
 * an imported PDF, and full screen with its movable toolbar. Thumbnail results are passed back by
 * hand. The Thumb activity is built from the intent the board started, and its result code and
 * intent are delivered to the board with receiveResult.
 */
package com.lordanor.wkb.ui6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.importer.BoardHost;
import com.lordanor.wkb.importer.FullscreenManager;
import com.lordanor.wkb.importer.ImportManager;
import com.lordanor.wkb.importer.Theme6Main;
import com.lordanor.wkb.offline.entity.TestQuestionCrop;
import com.lordanor.wkb.offline.utils.QuestionListUtils;
import com.lordanor.wkb.thumbnail.Thumb;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.draw.shape.FreehandShape;
import app.draw.shape.RectShape;
import wkb.core2.export.Wkb;

/** Undo/redo and page turning, page thumbnails (insert, jump; a PDF's pages), full screen with the movable bar. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    @After
    public void close() {
        // Shared teardown for the three tests, each of which builds its own board.
        BoardHost.close();
    }

    @Test
    public void undoRedoAndPagesThenThumbnailsInsertAndJump() throws Exception {
        Theme6Main board = BoardHost.board("record");
        // One stroke through three points is a single item, so undo leaves zero and redo one.
        BoardHost.stroke(40, 40, 80, 60, 120, 90);
        BoardHost.click(board, R.id.tbar_undo);
        assertEquals(0, BoardHost.shown().size());
        BoardHost.click(board, R.id.tbar_redo);
        assertEquals(1, BoardHost.shown().size());

        BoardHost.click(board, R.id.tbar_nextpage);
        assertEquals(1, Wkb.getPageIndex());
        // The new page starts empty; the stroke drawn next with the shape tool belongs to page 1
        // only.
        assertEquals(0, BoardHost.shown().size());
        BoardHost.click(board, R.id.tbar_shape);
        BoardHost.stroke(60, 60, 100, 100, 160, 140);
        BoardHost.click(board, R.id.tbar_prepage);
        assertEquals(0, Wkb.getPageIndex());
        assertTrue(BoardHost.shown().get(0) instanceof FreehandShape);

        BoardHost.click(board, R.id.tbar_curPageNum);
        ShadowActivity.IntentForResult sent = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(1018, sent.requestCode);
        Thumb thumbs = org.robolectric.Robolectric.buildActivity(Thumb.class, sent.intent).setup().get();
        BoardHost.idle(300);
        RecyclerView list = (RecyclerView) thumbs.findViewById(R.id.recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        // The crop list is given one entry per page: null for page 0 and rectPageCrop for page 1,
        // where the rectangle was drawn.
        List<TestQuestionCrop> crops = QuestionListUtils.getInstance().getList();
        TestQuestionCrop rectPageCrop = new TestQuestionCrop();
        crops.clear();
        crops.add(null);
        crops.add(rectPageCrop);
        // Inserting after the first thumbnail makes three pages and shifts the crop list with
        // them, so rectPageCrop moves from index 1 to 2.
        Steps.click(list.getChildAt(0).findViewById(R.id.insert));
        assertEquals(3, Wkb.pageList().size());
        assertEquals(3, crops.size());
        assertEquals(rectPageCrop, crops.get(2));
        // Turning from page 0 to page 1 after the insert must not move the crop entries.
        Wkb.trun2Page(0);
        Wkb.nextPage();
        BoardHost.idle(300);
        assertEquals(rectPageCrop, crops.get(2));
        // Scrolls first so the view holder at position 2 is laid out before it is looked up.
        list.scrollToPosition(2);
        BoardHost.idle(300);
        Steps.click(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.thumb_item));
        assertTrue(thumbs.isFinishing());
        // Forwarding the Thumb result lands on page 2, the rectangle's page after the insert.
        shadowOf(board).receiveResult(sent.intent, shadowOf(thumbs).getResultCode(), shadowOf(thumbs).getResultIntent());
        assertEquals(2, Wkb.getPageIndex());
        assertTrue(BoardHost.shown().get(0) instanceof RectShape);
    }

    @Test
    public void pdfPageThumbnailsListItsPagesAndJump() throws Exception {
        Theme6Main board = BoardHost.board("record");
        ImportManager.getInstance().importMedia("application/pdf", BoardHost.pdf(AppConfig.resourcesDir + "deck-2.fdp", 2).getPath(), null);
        BoardHost.click(board, R.id.tbar_curPageNum);
        ShadowActivity.IntentForResult sent = shadowOf(board).getNextStartedActivityForResult();
        // The adapter is set asynchronously, so the test waits for it before counting.
        Thumb thumbs = org.robolectric.Robolectric.buildActivity(Thumb.class, sent.intent).create().start().resume().get();
        RecyclerView list = (RecyclerView) thumbs.findViewById(R.id.recycler);
        Steps.await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // A page image such as deck-2/1.gnp is expected to have been written for the deck.
        assertTrue(new File(AppConfig.resourcesDir + "deck-2/1.gnp").length() > 0);
        // Result 1 jumps to the second page, index 1.
        shadowOf(board).receiveResult(sent.intent, 1018, new Intent().putExtra("result", 1));
        assertEquals(1, Wkb.getPageIndex());
    }

    @Test
    public void fullScreenSwapsTheBarsForTheMovableToolbarAndBackLeavesIt() throws Exception {
        Theme6Main board = BoardHost.board("sharescreen");
        // Zoom-in enters full screen, hiding the left toolbar and showing the movable one; the
        // back key below reverses both.
        BoardHost.click(board, R.id.tbar_zoomin);
        assertTrue(FullscreenManager.getInstance().isFullscreen());
        assertEquals(View.GONE, board.findViewById(R.id.left_toolbar).getVisibility());
        assertEquals(View.VISIBLE, board.findViewById(R.id.movable_toolbar).getVisibility());
        board.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        BoardHost.idle(500);
        assertTrue(!FullscreenManager.getInstance().isFullscreen());
        assertEquals(View.VISIBLE, board.findViewById(R.id.left_toolbar).getVisibility());
        assertEquals(View.GONE, board.findViewById(R.id.movable_toolbar).getVisibility());
    }
}
