package com.lordanor.wkb.library;

import static com.lordanor.wkb.library.LibraryKit.addLesson;
import static com.lordanor.wkb.library.LibraryKit.idle;
import static com.lordanor.wkb.library.LibraryKit.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.library.wxupload.WxVideoUpload;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;

import app.config.ServerConfig;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import stubs.server.StandInServer;

/** Upload a lesson from the library (sign-in first, the form the server fills, file, cover and form sent) and its QR page; the WeChat-edition form takes a grade. */
@RunWith(RobolectricTestRunner.class)
public class LessonUploadJobsTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own server.
     */
    private final StandInServer server = new StandInServer();
    /**
     * The URL that start() returns. Tests keep it so they can call endpoints directly and build
     * the download links they expect.
     */
    private String base;

    @Before
    public void start() throws Exception {
        // The server is started and set as the app's URL before any activity is built in a test.
        base = server.start();
        ServerConfig.setServerUrl(base);
        LibraryKit.appFolders();
        // Clears lessons left by earlier tests, so row 0 in tapUpload is the lesson this test
        // added.
        WeikeBeanDaoHelper.getInstance().deleteAll();
    }

    @After
    public void stop() {
        // Runs after every test, so no server outlives its test.
        server.stop();
    }

    /** A 12-second lesson as the device reads it: its length, a frame every 3.5 s and its video track. */
    private static WeikeBean recorded(String title) throws Exception {
        // The video file holds only three bytes, not a real MP4. The duration, frames and track
        // below are registered for its path in Robolectric's media shadows.
        WeikeBean lesson = addLesson(title, 12000, new byte[]{1, 2, 3});
        // The key must be the same path addLesson wrote to: wkbDir + file name + ".mp4".
        DataSource video = DataSource.toDataSource(AppConfig.wkbDir + lesson.getFile_name() + ".mp4");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        // Four frames 3.5 s apart over the 12 s lesson. addFrame takes microseconds, so each value
        // is multiplied by 1000; for example 3500 ms becomes 3,500,000 µs.
        for (long ms : new long[]{0, 3500, 7000, 10500}) {
            ShadowMediaMetadataRetriever.addFrame(video, ms * 1000, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        }
        // One 320x180 AVC track lasting 12,000,000 µs, which is 12 s, with 64 zero bytes as sample
        // data.
        MediaFormat track = MediaFormat.createVideoFormat("video/avc", 320, 180);
        track.setLong(MediaFormat.KEY_DURATION, 12000000L);
        ShadowMediaExtractor.addTrack(video, track, new byte[64]);
        return lesson;
    }

    private Library2 tapUpload() {
        Library2 library = Robolectric.buildActivity(Library2.class, new Intent()).setup().get();
        idle();
        RecyclerView list = ((PullLoadMoreRecyclerView) library.findViewById(R.id.weike_list)).getRecyclerView();
        // Forces a 2000x2000 measure and layout so that row 0 has a bound view holder. Without a
        // layout, findViewHolderForAdapterPosition can return null.
        list.measure(2000, 2000);
        list.layout(0, 0, 2000, 2000);
        // Reveals row 0's buttons and taps its cloud button.
        Steps.click(LibraryKit.buttonsOf(list.findViewHolderForAdapterPosition(0).itemView).findViewById(R.id.library_cloud));
        return library;
    }

    @Test
    public void uploadAsksForSignInThenOpensTheForm() throws Exception {
        // No user is signed in here, so the upload tap must first start the sign-in screen,
        // passing the lesson id under "LoginParams".
        WeikeBean lesson = addLesson("vectors", 12000, new byte[]{1, 2, 3});
        Library2 library = tapUpload();
        Intent signIn = shadowOf(library).getNextStartedActivity();
        assertEquals(AccountInput.class.getName(), signIn.getComponent().getClassName());
        assertEquals((long) lesson.getId(), signIn.getLongExtra("LoginParams", 0));
        // A result of RESULT_OK with result 1 echoes the id back. The library must then open the
        // upload form for that same lesson under "WeikeId".
        shadowOf(library).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("result", 1).putExtra("LoginParams", lesson.getId().longValue()));
        Intent form = shadowOf(library).getNextStartedActivity();
        assertEquals(VideoUpload.class.getName(), form.getComponent().getClassName());
        assertEquals((long) lesson.getId(), form.getLongExtra("WeikeId", 0));
    }

    @Test
    public void signedInUploadSendsFileAndFormThenTheQrPageSaves() throws Exception {
        // The same server, addressed by host name instead of the loopback address. The assertions
        // below still use base as it was.
        ServerConfig.setServerUrl(base.replace("127.0.0.1", "localhost"));
        LibraryKit.signIn(server, "13800000021");
        WeikeBean lesson = recorded("vectors");
        Library2 library = tapUpload();
        // The library starts the form only after the server replies. Peeking leaves the queued
        // intent in place for the next line to take.
        waitUntil("server let the upload through", () -> shadowOf(library).peekNextStartedActivity() != null);
        Intent open = shadowOf(library).getNextStartedActivityForResult().intent;
        assertEquals(VideoUpload.class.getName(), open.getComponent().getClassName());
        // Robolectric does not launch started activities, so the form is built by hand from the
        // intent.
        VideoUpload upload = Robolectric.buildActivity(VideoUpload.class, open).setup().get();
        // The title field is filled from the server's form reply.
        waitUntil("form from the server", () -> "vectors".equals(((TextView) upload.findViewById(R.id.uploadvideo_title)).getText().toString()));
        // Each field is focused so that its option panel shows, then a child of the panel is
        // tapped: grade child 6, subject child 1, booklet child 0. Grade child 6 is checked below
        // as grade seven.
        upload.findViewById(R.id.uploadvideo_grade).requestFocus();
        Steps.click(((ViewGroup) upload.findViewById(R.id.grade1)).getChildAt(6));
        upload.findViewById(R.id.uploadvideo_subject).requestFocus();
        Steps.click(((ViewGroup) upload.findViewById(R.id.upload_subjects)).getChildAt(1));
        upload.findViewById(R.id.uploadvideo_booklet).requestFocus();
        Steps.click(((ViewGroup) upload.findViewById(R.id.booklet_default)).getChildAt(0));
        // Next, then the permit confirmation, send the upload. The QR page is started for result
        // once the server answers.
        Steps.click(upload.findViewById(R.id.upload_next));
        Steps.click(upload.findViewById(R.id.upload_permit_done));
        waitUntil("QR page opened", () -> shadowOf(upload).peekNextStartedActivityForResult() != null);

        // Reads this user's resources straight from the server, starting at 0. The newly
        // registered user has uploaded only this lesson, so index 0 is that lesson.
        JSONObject listed = LibraryKit.callJson(base + "/service/resource/mine", new JSONObject().put("start", 0))
                .getJSONObject("data").getJSONArray("resource").getJSONObject(0);
        assertEquals("vectors", listed.getString("title"));
        assertEquals(upload.getString(R.string.grade_seven), listed.getString("gradedesc"));
        String resid = listed.getString("resid");
        // The download returns exactly the three bytes addLesson wrote.
        assertArrayEquals(new byte[]{1, 2, 3}, LibraryKit.call(base + "/service/download?resid=" + resid, "text/plain", new byte[0]));
        // The app stored the server's resid on the local lesson record.
        assertEquals(resid, WeikeBeanDaoHelper.getInstance().getDataById(lesson.getId()).getResid());
        // The thumblarge URL must serve an image that decodes, so a cover was uploaded.
        assertTrue(ImageIO.read(new ByteArrayInputStream(LibraryKit.call(listed.getString("thumblarge"), "text/plain", new byte[0]))) != null);

        ShadowActivity.IntentForResult qr = shadowOf(upload).getNextStartedActivityForResult();
        // The QR page's request code. The page later returns this same value as its result code.
        assertEquals(1049, qr.requestCode);
        assertEquals(resid, qr.intent.getStringExtra("ResId"));
        WeikeQrCode page = Robolectric.buildActivity(WeikeQrCode.class, qr.intent).setup().get();
        waitUntil("QR code shown", () -> ((ImageView) page.findViewById(R.id.upload_qrcode)).getDrawable() != null);
        // ImgUrl points at the QR image on the server. ZXing decodes it as a pure barcode, and the
        // text must be this resid's download link.
        BufferedImage code = ImageIO.read(new ByteArrayInputStream(LibraryKit.call(qr.intent.getStringExtra("ImgUrl"), "text/plain", new byte[0])));
        int[] pixels = code.getRGB(0, 0, code.getWidth(), code.getHeight(), null, 0, code.getWidth());
        assertEquals(base + "/service/download?resid=" + resid, new QRCodeReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
        // Created first so that list() does not return null and the count before saving is known.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        int before = camera.list().length;
        // Saving adds exactly one file to the folder, finishes the page and sets result 1049.
        Steps.click(page.findViewById(R.id.upload_qrcode_save));
        assertEquals(before + 1, camera.list().length);
        assertTrue(page.isFinishing());
        assertEquals(1049, shadowOf(page).getResultCode());
    }

    @Test
    public void uploadFormOpensForALessonWithNoReadableFrame() throws Exception {
        LibraryKit.signIn(server, "13800000023");
        // This lesson has a duration but no registered frames or track.
        WeikeBean lesson = addLesson("vectors", 12000, new byte[]{1, 2, 3});
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(AppConfig.wkbDir + lesson.getFile_name() + ".mp4"),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "12000");
        VideoUpload upload = Robolectric.buildActivity(VideoUpload.class, new Intent().putExtra("WeikeId", lesson.getId().longValue())).setup().get();
        waitUntil("form from the server", () -> "vectors".equals(((TextView) upload.findViewById(R.id.uploadvideo_title)).getText().toString()));
        // One more looper pass, so callbacks that arrive late have run before checking that the
        // form stayed open.
        idle();
        assertFalse(upload.isFinishing());
    }

    @Test
    public void wxUploadFormTakesAGradeFromTheServersLists() throws Exception {
        LibraryKit.signIn(server, "13800000022");
        // Adds an option with the display text "Grade 7" to the server's upload lists. The form
        // fetches these lists once the grade field is focused.
        server.addUploadOption("grade", "基教", "Grade 7");
        WeikeBean lesson = recorded("vectors");
        WxVideoUpload upload = Robolectric.buildActivity(WxVideoUpload.class, new Intent().putExtra("WeikeId", lesson.getId().longValue())).setup().get();
        idle();
        TextView grade = upload.findViewById(R.id.uploadvideo_grade);
        grade.requestFocus();
        // The options arrive asynchronously, so the test polls the whole window for that text.
        waitUntil("grades from the server", () -> LibraryKit.findText(upload.getWindow().getDecorView(), "Grade 7") != null);
        Steps.click(LibraryKit.findText(upload.getWindow().getDecorView(), "Grade 7"));
        ViewGroup steps = upload.findViewById(R.id.upload_frg_main);
        // Confirms by tapping the left toolbar button of the last child of the step container,
        // which is the panel shown on top.
        Steps.click(steps.getChildAt(steps.getChildCount() - 1).findViewById(R.id.tbar_left));
        // A single pick shows as its name followed by a comma and a space.
        assertEquals("Grade 7, ", grade.getText().toString());
    }
}
