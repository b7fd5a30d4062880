/*
 * Checks the lesson list's save and share actions for a free user: with one save left, saving to
 * the gallery copies the lesson video into DCIM/Camera, the next save asks for VIP and writes
 * nothing, and sharing still offers the video through a chooser. saveButton() idles the screen and
 * finds the action button of the list's first row, and it is called again before each action.
 */
package com.lordanor.wkb.ui6;

import static com.lordanor.wkb.library.LibraryKit.addLesson;
import static com.lordanor.wkb.library.LibraryKit.clickInDialog;
import static com.lordanor.wkb.library.LibraryKit.findText;
import static com.lordanor.wkb.library.LibraryKit.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lordanor.wkb.Steps;
import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.library.Library2;
import com.lordanor.wkb.library.LibraryKit;
import com.lordanor.wkb.util.LocalDataStore;
import com.lordanor.wkb.view.OpenVipDialog;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A recorded lesson is saved to the gallery or shared, free users on a counted trial, then asked for VIP. */
@RunWith(RobolectricTestRunner.class)
public class LessonSaveShareTest {

    /**
     * Idles first so the list has bound its rows; position 0 is the only lesson, since all lessons
     * are deleted before it is added.
     */
    private View saveButton(Library2 screen) {
        idle();
        RecyclerView list = ((PullLoadMoreRecyclerView) screen.findViewById(R.id.weike_list)).getRecyclerView();
        return LibraryKit.buttonsOf(list.findViewHolderForAdapterPosition(0).itemView).findViewById(R.id.weike_share);
    }

    @Test
    public void lastFreeSaveCopiesToTheGalleryThenVipIsAskedAndShareOffersTheFile() throws Exception {
        LibraryKit.appFolders();
        WeikeBeanDaoHelper.getInstance().deleteAll();
        // The two stored values go with the balance of 1 that the save dialog is expected to show
        // below.
        new LocalDataStore().put("anonymous_201001", "1");
        new LocalDataStore().put("anonymous_201002", "10");
        // The lesson's video holds the three bytes 7, 8, 9, which the gallery copy must match
        // exactly.
        WeikeBean lesson = addLesson("fractions", 65000, new byte[]{7, 8, 9});
        Library2 screen = Robolectric.buildActivity(Library2.class, new Intent()).setup().get();

        Steps.click(saveButton(screen));
        idle();
        assertTrue(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.func_balance, 1)) != null);
        clickInDialog(screen.getString(R.string.save_to_dcim));
        clickInDialog(screen.getString(R.string.ensure));
        File copy = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/fractions.mp4");
        assertArrayEquals(new byte[]{7, 8, 9}, Files.readAllBytes(copy.toPath()));

        Steps.click(saveButton(screen));
        clickInDialog(screen.getString(R.string.save_to_dcim));
        // With the balance used up, the VIP dialog appears and no second copy such as
        // fractions(1).mp4 is written.
        assertTrue(ShadowDialog.getLatestDialog() instanceof OpenVipDialog);
        assertFalse(new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/fractions(1).mp4").exists());
        ShadowDialog.getLatestDialog().dismiss();

        Steps.click(saveButton(screen));
        clickInDialog(screen.getString(R.string.share_to_friends));
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT; its stream is the lesson's file in
        // wkbDir, not the gallery copy.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", send.getType());
        assertEquals(Uri.fromFile(new File(AppConfig.wkbDir + lesson.getFile_name() + ".mp4")), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
