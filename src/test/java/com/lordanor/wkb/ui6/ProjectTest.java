/*
 * Saves a board as a named project, starts a new empty board, and reopens the saved project from
 * the project list, checking its pages, the current page, the drawn items and a video tag.
 * projectMenu() opens the project popup from the reset button and picks an entry, and saveAs()
 * uses it to enter a title and confirm. A second test saves a board whose background is a picked
 * picture.
 */
package com.lordanor.wkb.ui6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.db.bean.ProjectBean;
import com.lordanor.wkb.db.dao.ProjectBeanDaoHelper;
import com.lordanor.wkb.importer.BoardHost;
import com.lordanor.wkb.importer.Theme6Main;
import com.lordanor.wkb.library.LibraryKit;
import com.lordanor.wkb.project.Project;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.core.BoardController;
import app.dialog.ViewIds;
import app.draw.shape.FreehandShape;
import app.draw.shape.RectShape;
import net.calritix.vvview.TagData;
import wkb.core2.export.Wkb;

/** Save a two-page board as a project, start a new one, and open the saved project again. */
@RunWith(RobolectricTestRunner.class)
public class ProjectTest {

    @After
    public void close() {
        BoardHost.close();
    }

    private void projectMenu(Theme6Main board, int item) {
        BoardHost.click(board, R.id.tbar_reset);
        Steps.click(BoardHost.inPopup(item));
    }

    /**
     * Opens the save-as dialog, types the title into its input field and confirms with
     * project_dialog_save.
     */
    private void saveAs(Theme6Main board, String title) {
        projectMenu(board, R.id.project_save_as);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(ViewIds.alert_dialog_input_edittext)).setText(title);
        Steps.clickInDialog(board.getString(R.string.project_dialog_save));
    }

    @Test
    public void savedProjectOpensAgainWithItsPages() throws Exception {
        Theme6Main board = BoardHost.board("record");
        // Clears stored projects so the counts below see only this test's project.
        ProjectBeanDaoHelper.getInstance().deleteAll();
        BoardHost.stroke(40, 40, 80, 60, 120, 90);
        BoardHost.click(board, R.id.tbar_nextpage);
        BoardHost.click(board, R.id.tbar_shape);
        BoardHost.stroke(60, 60, 100, 100, 160, 140);
        // The tag is imported while page 1 is current, and the reopened project must still hold it
        // on that page.
        TagData tag = new TagData(701001);
        tag.tagId = "video-tag";
        BoardController.getInstance().importVVTags(tag);

        saveAs(board, "Area lesson");
        List<ProjectBean> saved = ProjectBeanDaoHelper.getInstance().getAllData();
        assertEquals(1, saved.size());
        assertEquals("Area lesson", saved.get(0).getTitle());
        // The saved project's guid becomes the board's current GUID.
        assertEquals(saved.get(0).getGuid(), Wkb.getGUID());

        projectMenu(board, R.id.project_new);
        // Confirming a new project leaves no actions and a single page.
        Steps.clickInDialog(board.getString(R.string.main_reset_ok));
        assertEquals(0, Wkb.getTotalActionSize());
        assertEquals(1, Wkb.pageList().size());

        projectMenu(board, R.id.project_import);
        ShadowActivity.IntentForResult open = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(7001, open.requestCode);
        Project projects = Robolectric.buildActivity(Project.class, open.intent).setup().get();
        BoardHost.idle(300);
        // The list lives in the activity's first fragment, and its first row is the only saved
        // project.
        RecyclerView grid = ((PullLoadMoreRecyclerView) projects.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.pullLoadMoreRecyclerView)).getRecyclerView();
        Steps.click(LibraryKit.buttonsOf(grid.findViewHolderForAdapterPosition(0).itemView, R.id.project_info).findViewById(R.id.project_import));
        assertTrue(projects.isFinishing());
        // No result is delivered to the board here, yet after idling it holds the project's two
        // pages, on page 1 where it was when saved.
        BoardHost.idle(500);
        assertEquals(2, Wkb.pageList().size());
        assertEquals(1, Wkb.getPageIndex());
        assertTrue(BoardHost.shown().get(0) instanceof RectShape);
        assertEquals("video-tag", Wkb.pageList().get(1).getVvViewList().get(0).tagId);
        BoardHost.click(board, R.id.tbar_prepage);
        assertTrue(BoardHost.shown().get(0) instanceof FreehandShape);
    }

    @Test
    public void projectWithAPictureBackgroundIsSaved() throws Exception {
        Theme6Main board = BoardHost.board("record");
        ProjectBeanDaoHelper.getInstance().deleteAll();
        BoardHost.stroke(40, 40, 80, 60, 120, 90);
        BoardHost.click(board, R.id.tbar_more);
        Steps.click(BoardHost.inPopup(R.id.more_background));
        // Child 5 of the picture row starts a picker, and a 40 by 30 PNG from the cache dir is
        // returned as the chosen background.
        Steps.click(((ViewGroup) BoardHost.inPopup(R.id.tbar_bg_image)).getChildAt(5));
        ShadowActivity.IntentForResult pick = shadowOf(board).getNextStartedActivityForResult();
        File photo = new File(board.getCacheDir(), "map.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(board).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        saveAs(board, "Map lesson");
        assertEquals(1, ProjectBeanDaoHelper.getInstance().getAllData().size());
    }
}
