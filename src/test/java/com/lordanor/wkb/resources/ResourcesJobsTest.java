/*
 * Drives the courseware (PPTList) and audio (AudioList) library screens under Robolectric, seeding
 * the local tables through the DAO helpers and then tapping rows, tabs and toolbar buttons. Tests
 * that count rows clear their table first, build the screen, and lay out its RecyclerView with
 * list() so that row views exist. They then check the result code and extra the screen finishes
 * with, or that both the table and the adapter are empty after a delete. Tapping a cloud tab
 * without signing in must start AccountInput, and cancelling that screen must leave the edit
 * button showing.
 */
package com.lordanor.wkb.resources;

import static com.lordanor.wkb.library.LibraryKit.findText;
import static com.lordanor.wkb.library.LibraryKit.idle;
import static com.lordanor.wkb.library.LibraryKit.clickInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.lordanor.wkb.Steps;
import com.lordanor.wkb.R;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.db.bean.AudioBean;
import com.lordanor.wkb.db.bean.PdfBean;
import com.lordanor.wkb.db.dao.AudioBeanDaoHelper;
import com.lordanor.wkb.db.dao.PdfBeanDaoHelper;
import com.lordanor.wkb.library.LibraryKit;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The courseware and audio libraries: a local entry goes back to the board; the cloud tab needs sign-in. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesJobsTest {

    /**
     * Runs before each test. Every screen is built inside the tests, so these two LibraryKit calls
     * always come before any screen exists.
     */
    @Before
    public void start() {
        LibraryKit.appFolders();
        LibraryKit.boardUnderneath();
    }

    /**
     * A RecyclerView only binds rows after it has been measured and laid out, so without this
     * findViewHolderForAdapterPosition would return null. A raw 2000 passed as a measure spec has
     * zero mode bits, which is UNSPECIFIED with size 2000, and laying out at 2000x2000 leaves room
     * for both seeded rows.
     */
    private RecyclerView list(Activity screen, int id) {
        // Idles first, so whatever the screen posts while loading its rows is handled before the
        // list is measured.
        idle();
        RecyclerView list = screen.findViewById(id);
        list.measure(2000, 2000);
        list.layout(0, 0, 2000, 2000);
        return list;
    }

    @Test
    public void coursewarePickReturnsItToTheBoard() {
        // Clearing the table makes the single seeded PDF the only row, so an item count of 1 and
        // adapter position 0 both refer to it.
        PdfBeanDaoHelper.getInstance().deleteAll();
        PdfBean pdf = new PdfBean();
        pdf.setGuid(UUID.randomUUID().toString());
        pdf.setTitle("Fractions deck");
        PdfBeanDaoHelper.getInstance().addData(pdf);
        PPTList screen = Robolectric.buildActivity(PPTList.class, new Intent()).setup().get();
        RecyclerView local = list(screen, R.id.resource_local_list);
        assertEquals(1, local.getAdapter().getItemCount());
        // Picking the row's left part must finish the screen with result code 1010 and that row's
        // database id as the long extra "result". With the default of 0, a missing extra fails
        // unless the id itself is 0.
        Steps.click(local.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.resource_item_left));
        assertTrue(screen.isFinishing());
        assertEquals(1010, shadowOf(screen).getResultCode());
        assertEquals((long) pdf.getId(), shadowOf(screen).getResultIntent().getLongExtra("result", 0));

        // A second screen is built because the first one is finishing. No sign-in happens in this
        // test, so tapping the cloud tab must start AccountInput.
        PPTList again = Robolectric.buildActivity(PPTList.class, new Intent()).setup().get();
        idle();
        Steps.click(findText(again.getWindow().getDecorView(), again.getString(R.string.resource_title_remote)));
        assertEquals(AccountInput.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void coursewareSelectAllThenDeleteRemovesEveryLocalEntry() {
        PdfBeanDaoHelper.getInstance().deleteAll();
        for (String title : new String[]{"Fractions deck", "Decimals deck"}) {
            PdfBean pdf = new PdfBean();
            pdf.setGuid(UUID.randomUUID().toString());
            pdf.setTitle(title);
            PdfBeanDaoHelper.getInstance().addData(pdf);
        }
        PPTList screen = Robolectric.buildActivity(PPTList.class, new Intent()).setup().get();
        list(screen, R.id.resource_local_list);
        // Edit mode comes first, then select-all. The list is laid out again afterwards so the
        // rebound rows show their checkboxes.
        Steps.click(screen.findViewById(R.id.tv_edit));
        Steps.click(screen.findViewById(R.id.tv_select));
        RecyclerView local = list(screen, R.id.resource_local_list);
        // Checks positions 0 and 1, the two seeded decks.
        for (int i = 0; i < 2; i++) {
            assertTrue(((CheckBox) local.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.cb_select)).isChecked());
        }
        // In edit mode this toolbar button deletes the selection, and the confirmation dialog's
        // delete button must be pressed before anything is removed.
        Steps.click(screen.findViewById(R.id.tbar_close));
        clickInDialog(screen.getString(R.string.delete));
        assertEquals(0, PdfBeanDaoHelper.getInstance().getAllData().size());
        assertEquals(0, list(screen, R.id.resource_local_list).getAdapter().getItemCount());
    }

    @Test
    public void backingOutOfSignInLeavesTheLocalListEditable() {
        // Both screens are built up front, and the loop runs the same steps on each.
        Activity[] screens = {Robolectric.buildActivity(PPTList.class, new Intent()).setup().get(),
                Robolectric.buildActivity(AudioList.class, new Intent()).setup().get()};
        // Index i pairs each screen with its cloud tab title: 0 is courseware, 1 is audio.
        int[] cloudTabs = {R.string.resource_title_remote, R.string.audio_title_remote};
        for (int i = 0; i < 2; i++) {
            Activity screen = screens[i];
            idle();
            Steps.click(findText(screen.getWindow().getDecorView(), screen.getString(cloudTabs[i])));
            // Hands RESULT_CANCELED back for the sign-in intent the tab started, as backing out
            // would, and the edit button must still be visible afterwards.
            shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_edit).getVisibility());
        }
    }

    @Test
    public void audioPickReturnsItToTheBoardPlayer() {
        AudioBeanDaoHelper.getInstance().deleteAll();
        AudioBean audio = new AudioBean();
        audio.setGuid(UUID.randomUUID().toString());
        audio.setTitle("Spring song");
        AudioBeanDaoHelper.getInstance().addData(audio);
        AudioList screen = Robolectric.buildActivity(AudioList.class, new Intent()).setup().get();
        RecyclerView local = list(screen, R.id.audio_local_list);
        assertEquals(1, local.getAdapter().getItemCount());
        Steps.click(local.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.audio_item));
        assertTrue(screen.isFinishing());
        assertEquals(1011, shadowOf(screen).getResultCode());
        // The audio screen returns code 1011 and the pick as a string ArrayList. A one-element
        // list prints as "[id]", so an id of 7 gives "[7]".
        assertEquals("[" + audio.getId() + "]", shadowOf(screen).getResultIntent().getStringArrayListExtra("result").toString());
    }
}
