package com.lordanor.wkb.library;

import static com.lordanor.wkb.library.LibraryKit.addLesson;
import static com.lordanor.wkb.library.LibraryKit.idle;
import static com.lordanor.wkb.library.LibraryKit.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;

import app.config.ServerConfig;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import stubs.server.StandInServer;

/** Job G1: upload a lesson from the library (sign-in first, the form the server fills, file and form sent) and its QR page. */
@RunWith(RobolectricTestRunner.class)
public class LessonUploadJobsTest {
    private final StandInServer server = new StandInServer();
    private String base;

    @Before
    public void start() throws Exception {
        base = server.start();
        ServerConfig.setServerUrl(base);
        LibraryKit.appFolders();
        WeikeBeanDaoHelper.getInstance().deleteAll();
    }

    @After
    public void stop() {
        server.stop();
    }

    private Library2 tapUpload() {
        Library2 library = Robolectric.buildActivity(Library2.class, new Intent()).setup().get();
        idle();
        RecyclerView list = ((PullLoadMoreRecyclerView) library.findViewById(R.id.weike_list)).getRecyclerView();
        list.measure(2000, 2000);
        list.layout(0, 0, 2000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.library_cloud).performClick();
        return library;
    }

    @Test
    public void uploadAsksForSignInThenOpensTheForm() throws Exception {
        WeikeBean lesson = addLesson("vectors", 12000, new byte[]{1, 2, 3});
        Library2 library = tapUpload();
        Intent signIn = shadowOf(library).getNextStartedActivity();
        assertEquals(AccountInput.class.getName(), signIn.getComponent().getClassName());
        assertEquals((long) lesson.getId(), signIn.getLongExtra("LoginParams", 0));
        shadowOf(library).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("result", 1).putExtra("LoginParams", lesson.getId().longValue()));
        Intent form = shadowOf(library).getNextStartedActivity();
        assertEquals(VideoUpload.class.getName(), form.getComponent().getClassName());
        assertEquals((long) lesson.getId(), form.getLongExtra("WeikeId", 0));
    }

    @Test
    public void signedInUploadSendsFileAndFormThenTheQrPageSaves() throws Exception {
        ServerConfig.setServerUrl(base.replace("127.0.0.1", "localhost"));
        LibraryKit.signIn(server, "13800000021");
        WeikeBean lesson = addLesson("vectors", 12000, new byte[]{1, 2, 3});
        DataSource video = DataSource.toDataSource(AppConfig.wkbDir + lesson.getFile_name() + ".mp4");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        for (long ms : new long[]{0, 3500, 7000, 10500}) {
            ShadowMediaMetadataRetriever.addFrame(video, ms * 1000, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        }
        Library2 library = tapUpload();
        waitUntil("server let the upload through", () -> shadowOf(library).peekNextStartedActivity() != null);
        Intent open = shadowOf(library).getNextStartedActivityForResult().intent;
        assertEquals(VideoUpload.class.getName(), open.getComponent().getClassName());
        VideoUpload upload = Robolectric.buildActivity(VideoUpload.class, open).setup().get();
        waitUntil("form from the server", () -> "vectors".equals(((TextView) upload.findViewById(R.id.uploadvideo_title)).getText().toString()));
        ((ViewGroup) upload.findViewById(R.id.grade1)).getChildAt(6).performClick();
        ((ViewGroup) upload.findViewById(R.id.upload_subjects)).getChildAt(1).performClick();
        ((ViewGroup) upload.findViewById(R.id.booklet_default)).getChildAt(0).performClick();
        upload.findViewById(R.id.upload_next).performClick();
        upload.findViewById(R.id.upload_permit_done).performClick();
        waitUntil("QR page opened", () -> shadowOf(upload).peekNextStartedActivityForResult() != null);

        JSONObject listed = LibraryKit.callJson(base + "/service/resource/mine", new JSONObject().put("start", 0))
                .getJSONObject("data").getJSONArray("resource").getJSONObject(0);
        assertEquals("vectors", listed.getString("title"));
        assertEquals(upload.getString(R.string.grade_seven), listed.getString("gradedesc"));
        String resid = listed.getString("resid");
        assertArrayEquals(new byte[]{1, 2, 3}, LibraryKit.call(base + "/service/download?resid=" + resid, "text/plain", new byte[0]));
        assertEquals(resid, WeikeBeanDaoHelper.getInstance().getDataById(lesson.getId()).getResid());

        ShadowActivity.IntentForResult qr = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(1049, qr.requestCode);
        assertEquals(resid, qr.intent.getStringExtra("ResId"));
        WeikeQrCode page = Robolectric.buildActivity(WeikeQrCode.class, qr.intent).setup().get();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        int before = camera.list().length;
        page.findViewById(R.id.upload_qrcode_save).performClick();
        assertEquals(before + 1, camera.list().length);
        assertTrue(page.isFinishing());
        assertEquals(1049, shadowOf(page).getResultCode());
    }
}
