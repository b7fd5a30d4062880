/*
 * Exercises the test library's TestLib list, its UplaodService and the Recording board against a
 * server started for each test, with the WeikeBean table emptied first so that only rows added in
 * the test exist. Video rows come from LibraryKit.addLesson and are then given test-library fields
 * before a screen or service reads them. Recording tests run with the Frames shadow over the
 * instrumented recorder package: recordOn starts a recording with capture allowed, and giveUp
 * discards it. ScreenRecorder's shared state is checked after giveUp. Several assertions read
 * private fields through ReflectionHelpers, so they depend on those field names.
 */
package com.lordanor.wkb.testlib;

import static android.os.Looper.getMainLooper;
import static com.lordanor.wkb.library.LibraryKit.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaFormat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.lordanor.wkb.Frames;
import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.library.LibraryKit;
import com.lordanor.wkb.testlib.fragment.BaseFragment;
import com.lordanor.wkb.testlib.service.UplaodService;
import com.lordanor.wkb.testlib.utils.MenuUtil;
import com.lordanor.wkb.ui6.RecordTest;
import com.lordanor.wkb.ui6.edit.ScreenRecorder;

import app.config.ServerConfig;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.StandInServer;

/** The test library's "my videos" reads the review of each submitted explanation video from the server; its upload service uploads a pending video, its progress shown in the video's row; the board keeps recording when the eraser's clear-all is cancelled; a new recording's preview waits for the screen's return when it is left right away; a board started again takes the new question. */
@RunWith(RobolectricTestRunner.class)
public class TestLibJobsTest {
    private final StandInServer server = new StandInServer();
    /**
     * Kept so tests can call the server's upload and download endpoints directly.
     */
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

    @Test
    public void myVideosTakeTheirReviewFromTheServer() throws Exception {
        LibraryKit.signIn(server, "13800000061");
        // Puts the resource on the server first, and the local row takes its resid with tlid 12,
        // state "90" and uploaded "1". Opening TestLib must then rewrite the row's state to "00"
        // and its fee to "0".
        String resid = LibraryKit.putResource(base, "service/testlib/upload", "question 12", "80", new byte[]{1, 2});
        WeikeBean video = LibraryKit.addLesson("question 12", 30000, new byte[]{1, 2});
        video.setTlid("12");
        video.setState("90");
        video.setIsUploaded("1");
        video.setResid(resid);
        WeikeBeanDaoHelper.getInstance().update(video);
        TestLib lib = Robolectric.buildActivity(TestLib.class, new Intent()).setup().get();
        waitUntil("review read", () -> "00".equals(WeikeBeanDaoHelper.getInstance().getDataById(video.getId()).getState()));
        assertEquals("0", WeikeBeanDaoHelper.getInstance().getDataById(video.getId()).getFee());
        // Finishes the screen, since it is still running when the test ends.
        lib.finish();
    }

    @Test
    public void uploadServiceSendsAPendingVideo() throws Exception {
        ServerConfig.setServerUrl(base.replace("127.0.0.1", "localhost"));
        LibraryKit.signIn(server, "13800000062");
        WeikeBean video = LibraryKit.addLesson("question 14", 30000, new byte[]{4, 5, 6});
        video.setTlid("14");
        video.setType("20");
        video.setState("90");
        video.setIsUploaded("0");
        WeikeBeanDaoHelper.getInstance().update(video);
        // The service is built by hand, and Robolectric is told to hand its binder to any
        // bindService call for UplaodService. The activity and the test therefore share this one
        // instance.
        ServiceController<UplaodService> service = Robolectric.buildService(UplaodService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UplaodService.class), service.get().onBind(null));
        TestLib lib = Robolectric.buildActivity(TestLib.class, new Intent()).setup().get();
        // A second of looper time lets TestLib bind and start the service before its intent is
        // read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        ProgressBar progress = lib.findViewById(R.id.video_upload_progress);
        // The intent TestLib started is delivered to the hand-built service, with flags 0 and
        // start id 1.
        service.withIntent(shadowOf(lib).getNextStartedService()).startCommand(0, 1);
        // Once the row reads uploaded "1", the row's progress bar must show 100. The server's copy
        // must also hold exactly the bytes 4, 5, 6.
        waitUntil("video uploaded", () -> "1".equals(WeikeBeanDaoHelper.getInstance().getDataById(video.getId()).isUploaded()));
        assertEquals(100, progress.getProgress());
        String resid = WeikeBeanDaoHelper.getInstance().getDataById(video.getId()).getResid();
        assertArrayEquals(new byte[]{4, 5, 6}, LibraryKit.call(base + "/service/download?resid=" + resid, "text/plain", new byte[0]));
    }

    @Test
    public void closingRightAwayLeavesNoUploadServiceBound() throws Exception {
        LibraryKit.signIn(server, "13800000063");
        // The screen is torn down right after setup. Idling a second lets any delayed bind run,
        // and no service connection may remain bound.
        Robolectric.buildActivity(TestLib.class, new Intent()).setup().pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    @Config(instrumentedPackages = "wkb.core2.recorderutil2", shadows = Frames.class)
    public void cancellingClearAllKeepsTheBoardRecorded() throws Exception {
        // Storage, audio and camera are granted so the board can record.
        Steps.grantStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        LibraryKit.signIn(server, "13800000064");
        Recording board = Robolectric.buildActivity(Recording.class, new Intent().putExtra("tlid", "16")).setup().get();
        recordOn(board);
        // The eraser button is tapped twice before its settings window, read from MenuUtil's
        // private field, is used to reach clear-all.
        Steps.click(board.findViewById(R.id.tbar_eraser));
        Steps.click(board.findViewById(R.id.tbar_eraser));
        PopupWindow eraser = ReflectionHelpers.getField(MenuUtil.getInstance(), "eraserSettingsWindow");
        Steps.click(eraser.getContentView().findViewById(R.id.eraser_clear_all));
        // Cancelling clear-all must leave the video encoder's pause flag, reached through
        // recorder.mVideoEncoder.videoPause, false.
        Steps.clickInDialog(board.getString(R.string.cancel));
        Object video = ReflectionHelpers.getField(ReflectionHelpers.getField(ScreenRecorder.getInstance(), "recorder"), "mVideoEncoder");
        assertFalse(((AtomicBoolean) ReflectionHelpers.getField(video, "videoPause")).get());
        // ScreenRecorder is a shared instance, so the recording is given up before the test
        // returns.
        giveUp(board);
    }

    @Test
    @Config(instrumentedPackages = "wkb.core2.recorderutil2", shadows = Frames.class)
    public void aClosedBoardKeepsItsRecordButtonWhileAnotherBoardRecords() throws Exception {
        Steps.grantStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        LibraryKit.signIn(server, "13800000066");
        // The first board goes through its full lifecycle to destroy before a second board with
        // the same tlid starts recording. The destroyed board's record button must stay visible.
        Recording closed = Robolectric.buildActivity(Recording.class, new Intent().putExtra("tlid", "20")).setup().pause().stop().destroy().get();
        Recording board = Robolectric.buildActivity(Recording.class, new Intent().putExtra("tlid", "20")).setup().get();
        recordOn(board);
        assertEquals(View.VISIBLE, closed.findViewById(R.id.record).getVisibility());
        giveUp(board);
        // After giving up, the shared recorder must be in STOP.
        assertEquals(ScreenRecorder.RecordState.STOP, ScreenRecorder.getInstance().getState());
    }

    /** Starts recording on a test-library board, with its capture allowed, and waits until frames are written. */
    private static void recordOn(Recording board) throws Exception {
        // After half a second of looper time, an AAC encoder is registered with buffer sizes of 1
        // MiB and 4 KiB. It writes 16 zero bytes per call, so audio encoding has an encoder to
        // find.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 12, (in, out) -> out.put(new byte[16])));
        Steps.click(board.findViewById(R.id.record));
        // The capture-consent request is looked up, then granted, so recording can start.
        RecordTest.allowCapture(board, RecordTest.consentAsked(board));
        // Waits until the shadowed frames have been drawn and the recorder reports running.
        waitUntil("recording", () -> Frames.drawn() && ScreenRecorder.getInstance().isRunning());
    }

    /** Gives up the board's recording without saving it. */
    private static void giveUp(Recording board) {
        // Opens the recording menu, picks give up, then presses the second cancel option to
        // discard without saving.
        Steps.click(board.findViewById(R.id.recording_wrap));
        Steps.clickInDialog(board.getString(R.string.give_up));
        Steps.clickInDialog(board.getString(R.string.main_save_cancel2));
    }

    @Test
    public void aBoardStartedAgainTakesTheNewQuestion() throws Exception {
        // A board for question 16 is paused and handed a new intent for 22, then resumed. After
        // half a second, the top bar's private tlid must read "22".
        ActivityController<Recording> board = Robolectric.buildActivity(Recording.class, new Intent().putExtra("tlid", "16")).setup();
        board.pause().newIntent(new Intent().putExtra("tlid", "22")).resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("22", ReflectionHelpers.getField(board.get().findViewById(R.id.top_tbar), "tlid"));
    }

    @Test
    public void leavingRightAfterARecordingShowsItsPreviewOnReturn() throws Exception {
        LibraryKit.signIn(server, "13800000065");
        WeikeBean video = LibraryKit.addLesson("question 18", 30000, new byte[]{7, 8});
        video.setTlid("18");
        video.setType(TestInfo.STATE_4);
        video.setState(TestInfo.STATE_1);
        // Fee "0.00" and vipday "0" are set with the type and state constants before the list
        // screen reads the row.
        video.setFee("0.00");
        video.setVipday("0");
        WeikeBeanDaoHelper.getInstance().update(video);
        ActivityController<TestLib> lib = Robolectric.buildActivity(TestLib.class, new Intent()).setup().pause().stop();
        // endRecording is called on the private listener while the screen is stopped, as when a
        // recording ends in the background.
        ReflectionHelpers.<BaseFragment.EventListener>getField(lib.get(), "eventListener").endRecording(video.getGuid());
        // The screen comes back and leaves again at once.
        lib.restart().start().resume().pause().stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400)); // past the preview's delay, short of the upload bind
        lib.restart().start().resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        // After the final return, the video fragment's mPreview fragment must have been added.
        assertTrue(ReflectionHelpers.<Fragment>getField(ReflectionHelpers.getField(lib.get(), "mVideoFragment"), "mPreview").isAdded());
    }
}
