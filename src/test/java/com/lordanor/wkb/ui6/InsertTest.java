/*
 * Drives a recording board through its insert features: page background colour and picture, an
 * album photo through the crop step, the camera activity and the on-board camera, a PDF and an
 * animated deck from the courseware list, audio lists, and video import gated by login and VIP.
 * Each test gets a new board from open() and releases it in close(). Most features are reached
 * through more(). Picked results are faked by writing small PNG files with file() and delivering
 * intents with Robolectric's receiveResult, and the tests idle the board before reading Wkb's
 * state.
 */
package com.lordanor.wkb.ui6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.db.bean.AudioBean;
import com.lordanor.wkb.db.bean.PdfBean;
import com.lordanor.wkb.db.dao.AudioBeanDaoHelper;
import com.lordanor.wkb.db.dao.PdfBeanDaoHelper;
import com.lordanor.wkb.importer.BoardHost;
import com.lordanor.wkb.importer.Theme6Main;
import com.lordanor.wkb.library.LibraryKit;
import com.lordanor.wkb.resources.PPTList;
import com.lordanor.wkb.ui.CameraPreviewActivity;
import com.lordanor.wkb.view.OpenVipDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.draw.shape.ImageCanvasItem;
import wkb.core2.export.Wkb;

/** Page background, album picture and camera, PDF and audio import and the VIP-gated video import. */
@RunWith(RobolectricTestRunner.class)
public class InsertTest {
    /**
     * Built again for each test by open(); every test and helper here acts on it.
     */
    private Theme6Main board;

    @Before
    public void open() throws Exception {
        // Robolectric grants no runtime permissions on its own, so CAMERA is granted here for the
        // tests' camera steps.
        board = BoardHost.board("record");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @After
    public void close() {
        BoardHost.close();
    }

    /**
     * Opens the toolbar's "more" popup, then clicks the entry with id item in it; the popup must
     * be open before the entry can be found.
     */
    private void more(int item) {
        BoardHost.click(board, R.id.tbar_more);
        Steps.click(BoardHost.inPopup(item));
    }

    /**
     * Writes a 40 by 30 PNG at path, creating missing parent directories, for every place the
     * board expects a picture, deck, audio or video file. The path must have a parent, or
     * getParentFile() returns null.
     */
    private static File file(String path) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void backgroundAlbumPictureAndCameras() throws Exception {
        more(R.id.more_background);
        // Child 1 of the colour row is the swatch clicked, and the board is expected to take on
        // its background colour.
        View colour = ((ViewGroup) BoardHost.inPopup(R.id.tbar_bg_color)).getChildAt(1);
        Steps.click(colour);
        assertEquals(((ColorDrawable) colour.getBackground()).getColor(), Wkb.getBackgroundColor());
        more(R.id.more_background);
        Steps.click(((ViewGroup) BoardHost.inPopup(R.id.tbar_bg_image)).getChildAt(1));
        assertEquals(R.drawable.bg_big_2, Wkb.getBackgroundResoure());
        more(R.id.more_background);
        // Child 5 of the picture row sets no background itself; it starts an activity for result
        // 131.
        Steps.click(((ViewGroup) BoardHost.inPopup(R.id.tbar_bg_image)).getChildAt(5));
        assertEquals(131, shadowOf(board).getNextStartedActivityForResult().requestCode);

        more(R.id.more_photos_from_liberary);
        // The album entry starts a picker for result 126, and the picked photo leads to a crop
        // request 127, so the two results are delivered in that order.
        ShadowActivity.IntentForResult pick = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(126, pick.requestCode);
        File photo = file(board.getCacheDir() + "/photo.png");
        shadowOf(board).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult crop = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(127, crop.requestCode);
        // The OK crop result carries no data, so the PNG is written at the crop's EXTRA_OUTPUT
        // path for the board to read.
        file(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shadowOf(board).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // Idles so the cropped picture is placed; on the fresh page it is the first item shown.
        BoardHost.idle(1000);
        assertTrue(BoardHost.shown().get(0) instanceof ImageCanvasItem);

        // The toolbar camera opens CameraPreviewActivity for result 125, while the more-popup
        // camera entry below shows the camera on the board itself.
        BoardHost.click(board, R.id.tbar_camera);
        ShadowActivity.IntentForResult camera = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(CameraPreviewActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(125, camera.requestCode);

        more(R.id.more_photos_showcamera);
        BoardHost.idle(500);
        assertTrue(Wkb.cameraVisible());
    }

    @Test
    public void pdfFromTheCoursewareListShowsItsPagesOnTheBoard() throws Exception {
        PdfBean pdf = new PdfBean();
        pdf.setGuid("deck-1");
        pdf.setTitle("Fractions");
        pdf.setPpttype("1");
        PdfBeanDaoHelper.getInstance().addData(pdf);
        // Built after addData, so pdf.getId() is read once the bean is stored; the same intent is
        // delivered twice below.
        Intent picked = new Intent().putExtra("result", pdf.getId()).putExtra("mode", 1);
        // The deck file holds only PNG bytes, so the first delivery fails with the import_fail
        // toast.
        file(AppConfig.resourcesDir + "deck-1.fdp");
        more(R.id.more_import_ppt);
        ShadowActivity.IntentForResult list = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(PPTList.class.getName(), list.intent.getComponent().getClassName());
        assertEquals(1010, list.requestCode);
        shadowOf(board).receiveResult(list.intent, 1010, picked);
        assertEquals(board.getString(R.string.import_fail), ShadowToast.getTextOfLatestToast());
        // BoardHost.pdf is given the same path and a count of 2; the same pick delivered again
        // then puts the board in PDF mode with two pages and a total of "2".
        BoardHost.pdf(AppConfig.resourcesDir + "deck-1.fdp", 2);
        shadowOf(board).receiveResult(list.intent, 1010, picked);
        BoardHost.idle(300);
        assertTrue(Wkb.isPdfModel());
        assertEquals(2, Wkb.pageList().size());
        assertEquals("2", ((TextView) board.findViewById(R.id.tbar_totalPage)).getText().toString());
    }

    @Test
    public void animatedDeckKeepsItsPageWhenThePageReportsNoNumber() throws Exception {
        // This deck is type "2" with three pages, and no deck file is written for it.
        LibraryKit.signIn(BoardHost.server, "13900000003");
        PdfBean ppt = new PdfBean();
        ppt.setGuid("deck-2");
        ppt.setPpttype("2");
        ppt.setTotalpage(3L);
        ppt.setWidth(1024L);
        ppt.setHeight(768L);
        PdfBeanDaoHelper.getInstance().addData(ppt);
        more(R.id.more_import_ppt);
        ShadowActivity.IntentForResult list = shadowOf(board).getNextStartedActivityForResult();
        shadowOf(board).receiveResult(list.intent, 1010, new Intent().putExtra("result", ppt.getId()).putExtra("mode", 0));
        BoardHost.idle(300);
        int shown = Wkb.getPageIndex();
        BoardHost.click(board, R.id.tbar_nextpage);
        android.webkit.WebView page = (android.webkit.WebView) Steps.find(board.getWindow().getDecorView(), v -> v instanceof android.webkit.WebView);
        // Answering the page's script callback with the JSON text null makes the board evaluate
        // getCurrPage(); that answer is null too, and the page index must not change.
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertEquals("javascript:getCurrPage()", shadowOf(page).getLastEvaluatedJavascript());
        shadowOf(page).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertEquals(shown, Wkb.getPageIndex());
    }

    @Test
    public void audioPlaysOnTheBoardAndVideoWaitsForLoginAndVip() throws Exception {
        AudioBean audio = new AudioBean();
        audio.setGuid("voice-1");
        audio.setTitle("Lesson voice");
        AudioBeanDaoHelper.getInstance().addData(audio);
        file(AppConfig.audioDir + "voice-1.3pm");
        more(R.id.more_import_audio);
        ShadowActivity.IntentForResult list = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(1011, list.requestCode);
        // The audio list returns ids as strings in an ArrayList under "result".
        ArrayList<String> ids = new ArrayList<>();
        ids.add(String.valueOf(audio.getId()));
        shadowOf(board).receiveResult(list.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", ids));
        BoardHost.idle(300);
        assertEquals(View.VISIBLE, Wkb.getUIMP3Player().getVisibility());
        assertTrue(Steps.withText(Wkb.getUIMP3Player(), "Lesson voice") != null);

        // Without a signed-in user the video entry starts AccountInput instead of a picker.
        more(R.id.more_import_video);
        assertEquals(AccountInput.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
        LibraryKit.signIn(BoardHost.server, "13900000003");
        // Signed in but not paid, the OpenVipDialog appears; it is dismissed so later dialogs are
        // new.
        more(R.id.more_import_video);
        assertTrue(ShadowDialog.getLatestDialog() instanceof OpenVipDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // Only after the user is marked paid does the video entry start a picker, with request
        // code 1014.
        LibraryKit.setPaidInTest();
        more(R.id.more_import_video);
        ShadowActivity.IntentForResult pick = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(1014, pick.requestCode);
        File video = file(AppConfig.wkbDir + "clip.mp4");
        shadowOf(board).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        BoardHost.idle(300);
        assertTrue(Wkb.getSuperMP4Player().hasMedia());
    }

    @Test
    public void aListOfMoreThanThreeAudiosShowsOnTheBoard() throws Exception {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            AudioBean audio = new AudioBean();
            audio.setGuid("voice-" + i);
            audio.setTitle("Lesson voice " + i);
            AudioBeanDaoHelper.getInstance().addData(audio);
            file(AppConfig.audioDir + "voice-" + i + ".3pm");
            ids.add(String.valueOf(audio.getId()));
        }
        more(R.id.more_import_audio);
        ShadowActivity.IntentForResult list = shadowOf(board).getNextStartedActivityForResult();
        shadowOf(board).receiveResult(list.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("result", ids));
        BoardHost.idle(300);
        assertEquals(View.VISIBLE, Wkb.getUIMP3Player().getVisibility());
        // The fourth title is looked for, so the player must show entries past the first three.
        assertTrue(Steps.withText(Wkb.getUIMP3Player(), "Lesson voice 4") != null);
    }
}
