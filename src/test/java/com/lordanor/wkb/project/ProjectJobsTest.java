package com.lordanor.wkb.project;

import static com.lordanor.wkb.library.LibraryKit.clickInDialog;
import static com.lordanor.wkb.library.LibraryKit.findText;
import static com.lordanor.wkb.library.LibraryKit.idle;
import static com.lordanor.wkb.library.LibraryKit.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.lordanor.wkb.Steps;
import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.db.bean.ProjectBean;
import com.lordanor.wkb.db.dao.ProjectBeanDaoHelper;
import com.lordanor.wkb.library.LibraryKit;
import com.lordanor.wkb.thumbnail.Thumb;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;

import app.StoragePaths;
import app.config.ServerConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

/** Board projects, local (list by orientation, rename, delete) and cloud (list, download). */
@RunWith(RobolectricTestRunner.class)
public class ProjectJobsTest {
    private final StandInServer server = new StandInServer();
    /**
     * Holds the server's base URL; the cloud test needs it to upload a resource.
     */
    private String base;

    @Before
    public void start() throws Exception {
        base = server.start();
        ServerConfig.setServerUrl(base);
        LibraryKit.boardUnderneath();
        LibraryKit.appFolders();
        // Starting from an empty table lets the tests compare exact item counts.
        ProjectBeanDaoHelper.getInstance().deleteAll();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The fragment list is read again on every call, and a fresh layout runs each time, so rows
     * rebuilt after an edit or delete are found.
     */
    private RecyclerView grid(Project screen, int page) {
        idle();
        List<android.support.v4.app.Fragment> pages = screen.getSupportFragmentManager().getFragments();
        RecyclerView list = ((PullLoadMoreRecyclerView) pages.get(page).getView()
                .findViewById(R.id.pullLoadMoreRecyclerView)).getRecyclerView();
        // A raw 2000 used as a measure spec has no mode bits set, so its mode is UNSPECIFIED; the
        // layout call then fixes the bounds at 2000 × 2000, so rows get bound.
        list.measure(2000, 2000);
        list.layout(0, 0, 2000, 2000);
        return list;
    }

    private ProjectBean addProject(String title, String portrait) throws Exception {
        // The random suffix keeps folder names unique when one test adds several projects.
        String folder = "20240501_" + UUID.randomUUID();
        new File(StoragePaths.workspaceDir + folder).mkdirs();
        // Each project folder gets a manifest.json holding "{}", so it exists on disk along with
        // its row.
        try (FileWriter w = new FileWriter(StoragePaths.workspaceDir + folder + "/manifest.json")) {
            w.write("{}");
        }
        ProjectBean bean = new ProjectBean();
        bean.setGuid(UUID.randomUUID().toString());
        bean.setTitle(title);
        bean.setFilepath(folder);
        bean.setVersion("5");
        bean.setCreate_date("2024-05-01 10:00:00");
        bean.setPortrait(portrait);
        ProjectBeanDaoHelper.getInstance().addData(bean);
        return bean;
    }

    @Test
    public void localProjectsOfThisOrientationRenameAndDelete() throws Exception {
        ProjectBean area = addProject("area", "0");
        addProject("upright", "1");
        Project screen = Robolectric.buildActivity(Project.class, new Intent()).setup().get();
        RecyclerView grid = grid(screen, 0);
        // Of the projects marked "0" and "1", only one is listed, and the rename below acts on the
        // "0" project.
        assertEquals(1, grid.getAdapter().getItemCount());

        // buttonsOf gives the item's button group under project_info, where the edit button is
        // found.
        Steps.click(LibraryKit.buttonsOf(grid.findViewHolderForAdapterPosition(0).itemView, R.id.project_info).findViewById(R.id.project_edit));
        idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(app.dialog.ViewIds.alert_dialog_input_edittext)).setText("volume");
        clickInDialog(screen.getString(R.string.save));
        assertEquals("volume", ProjectBeanDaoHelper.getInstance().getDataById(area.getId()).getTitle());

        // The grid is fetched again because the rename rebuilt the list's rows.
        Steps.click(LibraryKit.buttonsOf(grid(screen, 0).findViewHolderForAdapterPosition(0).itemView, R.id.project_info).findViewById(R.id.project_delete));
        clickInDialog(screen.getString(R.string.delete));
        assertNull(ProjectBeanDaoHelper.getInstance().getDataById(area.getId()));
        // Deleting removes both the table row and the project's folder under the workspace.
        assertFalse(new File(StoragePaths.workspaceDir + area.getFilepath()).exists());
        assertEquals(0, grid(screen, 0).getAdapter().getItemCount());
    }

    @Test
    public void signInLeftFromTheCloudTabReturnsToLocalProjectsWithMultiSelect() throws Exception {
        Project screen = Robolectric.buildActivity(Project.class, new Intent()).setup().get();
        idle();
        View cloud = findText(screen.getWindow().getDecorView(), screen.getString(R.string.project_title_remote));
        Steps.click(cloud);
        // Opening the cloud tab while signed out starts sign-in for a result.
        ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AccountInput.class.getName(), login.intent.getComponent().getClassName());
        // When sign-in is cancelled, the cloud tab must be deselected and tbar_edit, the
        // multi-select control of the local page, must show again.
        shadowOf(screen).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertFalse(cloud.isSelected());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tbar_edit).getVisibility());
    }

    @Test
    public void cloudProjectListsAndDownloadsIntoLocalProjects() throws Exception {
        LibraryKit.signIn(server, "13800000005");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The zip holds only a manifest with an empty pages array, the same text checked after
        // download.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("manifest.json"));
            out.write("{\"pages\":[]}".getBytes("UTF-8"));
        }
        // Places the zip on the server as a resource titled "cloud area", so the cloud list has
        // one item.
        LibraryKit.putResource(base, "service/project/save", "cloud area", "60", zip.toByteArray());
        LibraryKit.hostDownloadService();

        Project screen = Robolectric.buildActivity(Project.class, new Intent()).setup().get();
        idle();
        Steps.click(findText(screen.getWindow().getDecorView(), screen.getString(R.string.project_title_remote)));
        Steps.frames(screen.getWindow().getDecorView());
        // The cloud list loads in the background, so the test waits until page 1 has at least one
        // row.
        waitUntil("cloud list", () -> grid(screen, 1).getAdapter().getItemCount() > 0);
        Steps.click(grid(screen, 1).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.project_download));
        // Completion shows up only as a toast, so the test waits for the downloaded text.
        waitUntil("downloaded", () -> screen.getString(R.string.downloaded).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, ProjectBeanDaoHelper.getInstance().getAllData().size());
        ProjectBean local = (ProjectBean) ProjectBeanDaoHelper.getInstance().getAllData().get(0);
        assertEquals("cloud area", local.getTitle());
        assertEquals("{\"pages\":[]}", new String(Files.readAllBytes(
                new File(AppConfig.workspaceDir + local.getFilepath() + "/manifest.json").toPath()), "UTF-8"));
        // The downloaded project is stored with portrait "0".
        assertTrue(ProjectBeanDaoHelper.getInstance().queryByPortrait("0").size() == 1);
    }

    @Test
    public void thumbnailsFetchedForAResourceIdAreFoundInTheirFolder() throws Exception {
        // A folder named after resource id res42 gets two files with the .gnp extension that hold
        // PNG data.
        File fetched = new File(AppConfig.resourcesDir + "res42");
        fetched.mkdirs();
        for (int i = 0; i < 2; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(fetched, i + ".gnp"))) {
                Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Thumb is given the resource id through its "path" extra and must list both files in that
        // folder.
        Thumb thumbs = Robolectric.buildActivity(Thumb.class, new Intent().putExtra("path", "res42")).create().start().resume().get();
        RecyclerView list = thumbs.findViewById(R.id.recycler);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
