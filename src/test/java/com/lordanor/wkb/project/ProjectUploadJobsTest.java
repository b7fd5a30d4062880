package com.lordanor.wkb.project;

import static com.lordanor.wkb.library.LibraryKit.idle;
import static com.lordanor.wkb.library.LibraryKit.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordanor.wkb.Steps;
import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.ProjectBean;
import com.lordanor.wkb.db.dao.ProjectBeanDaoHelper;
import com.lordanor.wkb.library.LibraryKit;
import com.lordanor.wkb.util.FileUtils2;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;

import app.config.ServerConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

/** A board project uploads to the cloud as a zip with its cover and form. */
@RunWith(RobolectricTestRunner.class)
public class ProjectUploadJobsTest {
    private final StandInServer server = new StandInServer();
    private String base;

    @Before
    public void start() throws Exception {
        base = server.start();
        ServerConfig.setServerUrl(base);
        LibraryKit.boardUnderneath();
        LibraryKit.appFolders();
        ProjectBeanDaoHelper.getInstance().deleteAll();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A finger on a form field: it takes the focus, as a touch does, and the form opens that field's choices. */
    private static void touch(View field) {
        Steps.assertOnScreen(field);
        long t = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, field.getWidth() / 2f, field.getHeight() / 2f, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, field.getWidth() / 2f, field.getHeight() / 2f, 0));
        idle();
    }

    /** Signs in, puts a board project in the list, opens its upload page from the cloud button and fills the form. */
    private Upload filledForm(String phone) throws Exception {
        LibraryKit.signIn(server, phone);
        String folder = "20240501_" + UUID.randomUUID();
        new File(AppConfig.workspaceDir + folder).mkdirs();
        try (FileWriter w = new FileWriter(AppConfig.workspaceDir + folder + "/manifest.json")) {
            w.write("{\"pages\":[\"p1\"]}");
        }
        try (FileOutputStream out = new FileOutputStream(AppConfig.workspaceDir + folder + "/cover.gnp")) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ProjectBean bean = new ProjectBean();
        bean.setGuid(UUID.randomUUID().toString());
        bean.setTitle("triangles");
        bean.setFilepath(folder);
        bean.setVersion("5");
        bean.setCreate_date("2024-05-01 10:00:00");
        bean.setPortrait("0");
        bean.setRemamrk3("0");
        ProjectBeanDaoHelper.getInstance().addData(bean);

        Project projects = Robolectric.buildActivity(Project.class, new Intent()).setup().get();
        idle();
        RecyclerView grid = ((PullLoadMoreRecyclerView) projects.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.pullLoadMoreRecyclerView)).getRecyclerView();
        grid.measure(2000, 2000);
        grid.layout(0, 0, 2000, 2000);
        Steps.click(LibraryKit.buttonsOf(grid.findViewHolderForAdapterPosition(0).itemView, R.id.project_info).findViewById(R.id.project_cloud));
        waitUntil("upload page opened", () -> shadowOf(projects).peekNextStartedActivity() != null);
        Intent open = shadowOf(projects).getNextStartedActivity();
        assertEquals(Upload.class.getName(), open.getComponent().getClassName());
        assertEquals((long) bean.getId(), open.getLongExtra("projectId", 0));

        Upload upload = Robolectric.buildActivity(Upload.class, open).setup().get();
        waitUntil("form filled from the server", () -> "triangles".equals(((android.widget.TextView) upload.findViewById(R.id.uploadvideo_title)).getText().toString()));
        touch(upload.findViewById(R.id.uploadvideo_grade));
        Steps.click(((ViewGroup) upload.findViewById(R.id.grade1)).getChildAt(6));
        touch(upload.findViewById(R.id.uploadvideo_subject));
        Steps.click(((ViewGroup) upload.findViewById(R.id.upload_subjects)).getChildAt(1));
        touch(upload.findViewById(R.id.uploadvideo_booklet));
        Steps.click(((ViewGroup) upload.findViewById(R.id.booklet_default)).getChildAt(0));
        return upload;
    }

    @Test
    public void projectUploadsAsZipWithItsForm() throws Exception {
        Upload upload = filledForm("13800000031");
        Steps.click(upload.findViewById(R.id.upload_done));
        waitUntil("uploaded and closed", upload::isFinishing);
        assertEquals(1050, shadowOf(upload).getResultCode());

        JSONArray mine = LibraryKit.callJson(base + "/service/project/list", new JSONObject().put("start", 0))
                .getJSONObject("data").getJSONArray("resource");
        assertEquals(1, mine.length());
        JSONObject saved = mine.getJSONObject(0);
        assertEquals("triangles", saved.getString("title"));
        assertEquals(upload.getString(R.string.grade_seven), saved.getString("gradedesc"));
        assertEquals(".zip", saved.getString("extension"));
        assertTrue(saved.getString("thumbnail").startsWith(base));
        String zip = new String(LibraryKit.call(base + "/service/download?resid=" + saved.getString("resid"), "text/plain", new byte[0]), "ISO-8859-1");
        assertTrue(zip.startsWith("PK\u0003\u0004") && zip.contains("manifest.json"));
    }

    @Test
    public void doneTappedAgainAfterARefusedSaveStartsAgainAndLeavesNoWaitDialog() throws Exception {
        Upload upload = filledForm("13800000032");
        Steps.click(upload.findViewById(R.id.upload_done));
        // The session ends while the project file goes up, so the save after it is refused.
        TextView progress = (TextView) upload.findViewById(R.id.upload_progress_desc);
        for (int i = 0; i < 2000 && !progress.getText().toString().matches("[1-9]\\d* %"); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        LibraryKit.callJson(base + "/service/user/logout", new JSONObject());
        waitUntil("save refused", () -> !BaseApplication.getLoginUserBean().isLogin());
        assertEquals(View.GONE, upload.findViewById(R.id.upload_frg_mask).getVisibility());
        ShadowToast.reset();
        Steps.click(upload.findViewById(R.id.upload_done));
        // Done starts the upload again; signed out, its cover is refused.
        waitUntil("upload started again", () -> ShadowToast.showedToast(upload.getString(R.string.upload_failed) + ": 1")
                && upload.findViewById(R.id.upload_frg_mask).getVisibility() == View.GONE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedUploadOrZipHidesTheMaskAndDoneStartsAgain() throws Exception {
        Upload upload = filledForm("13800000033");
        View mask = upload.findViewById(R.id.upload_frg_mask);
        // The server is gone, so the cover's upload fails.
        server.stop();
        Steps.click(upload.findViewById(R.id.upload_done));
        waitUntil("upload failed", () -> mask.getVisibility() == View.GONE);
        // The project folder is gone, so each zip fails; the second tap shows done starts again.
        ProjectBean bean = (ProjectBean) ProjectBeanDaoHelper.getInstance().getAllData().get(0);
        FileUtils2.deletePath(AppConfig.workspaceDir + bean.getFilepath());
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            Steps.click(upload.findViewById(R.id.upload_done));
            waitUntil("zip failed", () -> upload.getString(R.string.zip_failed).equals(ShadowToast.getTextOfLatestToast())
                    && mask.getVisibility() == View.GONE);
        }
    }
}
