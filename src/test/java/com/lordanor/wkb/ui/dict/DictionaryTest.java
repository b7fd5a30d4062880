/*
 * Drives the dictionary from the board's tools popup into DictActivity and waits for its word
 * list, which appears after the database is ready. Typing "app" leaves one match. Tapping it shows
 * a card with "apple", and the insert button puts an image item on the board. BoardHost.close runs
 * after the test so the board does not stay open.
 */
package com.lordanor.wkb.ui.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.importer.BoardHost;
import com.lordanor.wkb.importer.Theme6Main;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.draw.shape.ImageCanvasItem;

/** The dictionary opens from the tools popup, downloads its database, finds a typed word, shows its card and inserts it on the board. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

    @After
    public void close() {
        BoardHost.close();
    }

    @Test
    public void lookedUpWordCardLandsOnTheBoardAsAnImage() throws Exception {
        // Opens the board in "record" mode, which BoardHost.board takes as its only argument.
        Theme6Main board = BoardHost.board("record");
        BoardHost.click(board, R.id.tbar_more);
        Steps.click(BoardHost.inPopup(R.id.more_tools));
        Steps.click(BoardHost.inPopup(R.id.more_dict));
        // The dict button only starts the activity, so the test builds DictActivity from that
        // intent itself.
        Intent open = shadowOf(board).getNextStartedActivity();
        DictActivity screen = Robolectric.buildActivity(DictActivity.class, open).setup().get();
        // The adapter is only set once the database is loaded.
        Steps.await(() -> screen.wordsList.getAdapter() != null);
        // Lets main-looper work from loading settle before typing.
        BoardHost.idle(300);
        screen.searchBox.setText("app");
        RecyclerView words = screen.wordsList;
        // Without measure and layout the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null.
        words.measure(1000, 1000);
        words.layout(0, 0, 1000, 1000);
        // The filter leaves exactly one entry for "app".
        assertEquals(1, words.getAdapter().getItemCount());
        Steps.click(words.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(View.VISIBLE, screen.detailWrapper.getVisibility());
        assertTrue(Steps.withText(screen.detailWrapper, "apple") != null);

        Steps.click(screen.findViewById(R.id.insert));
        // The inserted card is the board's first item and is an image, not text.
        assertTrue(BoardHost.shown().get(0) instanceof ImageCanvasItem);
    }
}
