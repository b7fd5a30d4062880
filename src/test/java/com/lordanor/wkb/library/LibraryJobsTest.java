/*
 * Exercises the lesson library screen under Robolectric. Lessons are written straight into the
 * database and the lesson folder, with no server involved. One test walks the list through play,
 * rename and delete, checking both the database rows and the .mp4 files on disk. The other test
 * taps the notice bar to reach the companion screen. It checks that the screen shows a dialog
 * while no launchable companion package exists, and starts that package's launcher activity once
 * one is registered in the shadow package manager.
 */
package com.lordanor.wkb.library;

import static com.lordanor.wkb.library.LibraryKit.addLesson;
import static com.lordanor.wkb.library.LibraryKit.clickInDialog;
import static com.lordanor.wkb.library.LibraryKit.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.lordanor.wkb.Steps;
import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.ui.LocalVideoPlay2;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The micro-lesson library: browse, delete, play, rename, and the companion app. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    @org.junit.Before
    public void start() {
        // Clears lessons before each test, so list counts and positions reflect only what the test
        // adds.
        LibraryKit.appFolders();
        WeikeBeanDaoHelper.getInstance().deleteAll();
    }

    private RecyclerView list(Library2 screen) {
        // Runs the looper first, so any pending adapter refresh lands before the list is read.
        // This is why the test calls it again after a delete.
        idle();
        return ((com.lordanor.wkb.view.PullLoadMoreRecyclerView) screen.findViewById(R.id.weike_list)).getRecyclerView();
    }

    private RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Lays the list out again on every call, so rows are bound after changes before a holder
        // is asked for.
        list.measure(2000, 2000);
        list.layout(0, 0, 2000, 2000);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void listsPlaysRenamesAndDeletesLessons() throws Exception {
        // The list shows "decimals" (3 s) at position 0 and "fractions" at position 1, as the
        // assertions below rely on.
        WeikeBean kept = addLesson("fractions", 65000, new byte[]{1, 2, 3});
        WeikeBean gone = addLesson("decimals", 3000, new byte[]{4, 5});
        Library2 screen = Robolectric.buildActivity(Library2.class, new Intent()).setup().get();
        RecyclerView list = list(screen);
        assertEquals(2, list.getAdapter().getItemCount());
        // 3000 ms is shown as minutes and seconds: "00:03".
        assertEquals("00:03", ((TextView) row(list, 0).itemView.findViewById(R.id.weike_duration)).getText().toString());

        // Play on row 1 opens the player with that lesson's id under "weikeId".
        Steps.click(row(list, 1).itemView.findViewById(R.id.weike_play));
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(LocalVideoPlay2.class.getName(), play.getComponent().getClassName());
        assertEquals((long) kept.getId(), play.getLongExtra("weikeId", 0));
        // Builds the player from that intent to check that it starts.
        Robolectric.buildActivity(LocalVideoPlay2.class, play).setup();

        // Rename must move the file, so the old path has to disappear and the new one has to
        // exist.
        String oldName = kept.getFile_name();
        Steps.click(LibraryKit.buttonsOf(row(list, 1).itemView).findViewById(R.id.weike_edit));
        // The edit button opens a menu. The test picks rename, types the new title into the input
        // dialog, then confirms.
        clickInDialog(screen.getString(R.string.rename));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(app.dialog.ViewIds.alert_dialog_input_edittext)).setText("halves");
        clickInDialog(screen.getString(R.string.library_edit_ok));
        // Reloaded from the database to see the saved title and the new file name.
        WeikeBean renamed = WeikeBeanDaoHelper.getInstance().getDataById(kept.getId());
        assertEquals("halves", renamed.getTitle());
        assertTrue(new File(AppConfig.wkbDir + renamed.getFile_name() + ".mp4").exists());
        assertFalse(new File(AppConfig.wkbDir + oldName + ".mp4").exists());

        // The list is fetched again after the rename. Row 0 is still "decimals", and deleting it
        // must remove both its database row and its file.
        Steps.click(LibraryKit.buttonsOf(row(list(screen), 0).itemView).findViewById(R.id.weike_delete));
        clickInDialog(screen.getString(R.string.delete));
        assertNull(WeikeBeanDaoHelper.getInstance().getDataById(gone.getId()));
        assertFalse(new File(AppConfig.wkbDir + gone.getFile_name() + ".mp4").exists());
        assertEquals(1, list(screen).getAdapter().getItemCount());
    }

    @Test
    public void noticeOpensTheCompanionAppOrOffersItsDownload() throws Exception {
        addLesson("fractions", 65000, new byte[]{1, 2, 3});
        Library2 screen = Robolectric.buildActivity(Library2.class, new Intent()).setup().get();
        idle();
        Steps.click(screen.findViewById(R.id.weike_storenotice_bar));
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Wkzj.class.getName(), open.getComponent().getClassName());
        // recreate() rebuilds the activity as a configuration change would. A count of 1 shows
        // that the fragment was not added a second time.
        Wkzj wkzj = Robolectric.buildActivity(Wkzj.class, open).setup().recreate().get();
        assertEquals(1, wkzj.getSupportFragmentManager().getFragments().size());
        // With no companion package registered, the tap shows a dialog and starts no activity.
        Steps.click(wkzj.findViewById(R.id.librmt_wkzj));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(wkzj).getNextStartedActivity());

        // Registers a package whose main activity has a MAIN/LAUNCHER filter, so a launch lookup
        // for that package finds the activity.
        PackageInfo teacher = new PackageInfo();
        teacher.packageName = "net.ixrito.wkzjapp.teacher";
        ComponentName main = new ComponentName(teacher.packageName, teacher.packageName + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(teacher);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
        // The same tap now starts that launcher activity.
        Steps.click(wkzj.findViewById(R.id.librmt_wkzj));
        assertEquals(main, shadowOf(wkzj).getNextStartedActivity().getComponent());
    }
}
