/*
 * Runs screen recording of the board end to end under Robolectric with native graphics. Before
 * each board is built, an AAC encoder is registered with ShadowMediaCodec, and a stub media
 * projection is handed to the board in the consent result. consentAsked() and allowCapture() are
 * public so other tests can reach the same state: the consent request is taken, clicking through a
 * confirm dialog if one comes first, then an OK result with the projection is delivered and the
 * RecordService the board starts is run. The tests cover pause rules, saving a lesson, a recreated
 * board, and which microphone bytes reach the encoder.
 */
package com.lordanor.wkb.ui6;

import static com.lordanor.wkb.library.LibraryKit.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.MediaFormat;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.importer.BoardHost;
import com.lordanor.wkb.importer.RecordService;
import com.lordanor.wkb.importer.Theme6Main;
import com.lordanor.wkb.ui6.edit.ScreenRecorder;
import com.lordanor.wkb.view.ImageIcon;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import app.dialog.ViewIds;

/** Record a lesson from the board's top bar: consent, foreground service, a cancelled clear that leaves the video running, pause, stop, title, record of type "10", report. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordTest {

    /**
     * Projection binder given to the board. It allows audio and video capture but not secure
     * video, passes display flags through unchanged, and is always valid. It ignores callbacks,
     * launch cookies and task ids.
     */
    public static class Projection extends IMediaProjection.Stub {
        public void start(IMediaProjectionCallback c) {}
        public void stop() {}
        public boolean canProjectAudio() { return true; }
        public boolean canProjectVideo() { return true; }
        public boolean canProjectSecureVideo() { return false; }
        public int applyVirtualDisplayFlags(int flags) { return flags; }
        public void registerCallback(IMediaProjectionCallback c) {}
        public void unregisterCallback(IMediaProjectionCallback c) {}
        public ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
        public int getTaskId() { return -1; }
        public void setLaunchCookie(ActivityOptions.LaunchCookie c) {}
        public void setTaskId(int id) {}
        public boolean isValid() { return true; }
        public void notifyVirtualDisplayCreated(int id) {}
    }

    /** The screen-capture consent a test-library board asks for, after its own confirm dialog when it shows one. */
    public static ShadowActivity.IntentForResult consentAsked(Activity board) throws Exception {
        // Waits until a start for result or a dialog is pending; peek leaves the start in place
        // for the check below.
        waitUntil("consent asked", () -> shadowOf(board).peekNextStartedActivityForResult() != null || ShadowDialog.getLatestDialog() != null);
        // No start yet means the board showed its confirm dialog first, and ensure leads on to the
        // consent request.
        if (shadowOf(board).peekNextStartedActivityForResult() == null) Steps.clickInDialog(board.getString(R.string.ensure));
        return shadowOf(board).getNextStartedActivityForResult();
    }

    /** The user allows the screen capture that the board asks for; the record service it starts runs. */
    public static void allowCapture(Activity board, ShadowActivity.IntentForResult consent) {
        assertEquals(4387, consent.requestCode);
        Bundle token = new Bundle();
        // The projection goes into the result data as a binder under the platform's media
        // projection extra key.
        token.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Projection());
        shadowOf(board).receiveResult(consent.intent, Activity.RESULT_OK, new Intent().putExtras(token));
        Intent service;
        // Robolectric records started services without running them; other services started
        // earlier are skipped, and a RecordService start must be queued.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!RecordService.class.getName().equals(service.getComponent().getClassName()));
        // Creating the service and sending it one start command runs the recording it was started
        // for.
        Robolectric.buildService(RecordService.class, service).create().startCommand(0, 1);
    }

    @After
    public void close() {
        BoardHost.close();
    }

    @Test
    public void recordingIsPausedStoppedAndSavedAsALesson() throws Exception {
        // Registers an AAC encoder that writes 16 bytes of output for any input, with buffers of 1
        // << 20 and 1 << 12 bytes.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 12, (in, out) -> out.put(new byte[16])));
        Theme6Main board = BoardHost.board("record");
        WeikeBeanDaoHelper.getInstance().deleteAll();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        BoardHost.click(board, R.id.record_init);
        if (shadowOf(board).peekNextStartedActivityForResult() == null) Steps.clickInDialog(board.getString(R.string.ensure));
        allowCapture(board, shadowOf(board).getNextStartedActivityForResult());
        DisplayManager screens = (DisplayManager) board.getSystemService(Context.DISPLAY_SERVICE);
        // Recording adds a virtual display, so more than one display marks the start; it is named
        // "Recording Display".
        Steps.await(() -> screens.getDisplays().length > 1);
        assertEquals(ScreenRecorder.RecordState.RECORDING, ScreenRecorder.getInstance().getState());
        assertEquals(View.GONE, board.findViewById(R.id.record_init).getVisibility());
        assertEquals("Recording Display", screens.getDisplays()[1].getName());

        // Cancelling a clear from the eraser popup leaves the video running.
        BoardHost.click(board, R.id.tbar_eraser);
        // Opens the eraser popup for each clear action and cancels its confirm dialog; neither
        // cancel may pause the video encoder.
        for (int clear : new int[] {R.id.eraser_clear_all, R.id.eraser_clear_lines}) {
            BoardHost.click(board, R.id.tbar_eraser);
            Steps.click(BoardHost.inPopup(clear));
            Steps.clickInDialog(board.getString(R.string.cancel));
        }
        Object encoder = ReflectionHelpers.getField(ReflectionHelpers.getField(ScreenRecorder.getInstance(), "recorder"), "mVideoEncoder");
        assertFalse(((AtomicBoolean) ReflectionHelpers.getField(encoder, "videoPause")).get());

        // Paused on leaving the board, then continued by hand: a later pause by hand stays when the board returns.
        ScreenRecorder.getInstance().autoPause();
        BoardHost.click(board, R.id.record_pause);
        // After autoPause, a pause press by hand continues recording; the next press pauses, and
        // resumeIfAutoPaused keeps that pause.
        assertEquals(ScreenRecorder.RecordState.RECORDING, ScreenRecorder.getInstance().getState());
        BoardHost.click(board, R.id.record_pause);
        assertEquals(ScreenRecorder.RecordState.PAUSE, ScreenRecorder.getInstance().getState());
        ScreenRecorder.getInstance().resumeIfAutoPaused();
        assertEquals(ScreenRecorder.RecordState.PAUSE, ScreenRecorder.getInstance().getState());
        BoardHost.click(board, R.id.record);
        // Stopping asks first whether to save, then for a title; saving ends in STOP with the
        // start button shown again.
        Steps.clickInDialog(board.getString(R.string.save));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(ViewIds.alert_dialog_input_edittext)).setText("Fractions");
        Steps.clickInDialog(board.getString(R.string.save));
        assertEquals(ScreenRecorder.RecordState.STOP, ScreenRecorder.getInstance().getState());
        assertEquals(View.VISIBLE, board.findViewById(R.id.record_init).getVisibility());

        // The lesson is stored with type "10", its video in wkbDir named by the title, and its
        // size equal to the file's length.
        List<WeikeBean> lessons = WeikeBeanDaoHelper.getInstance().queryByType("10");
        assertEquals(1, lessons.size());
        assertEquals("Fractions", lessons.get(0).getTitle());
        File video = new File(AppConfig.wkbDir + "Fractions.mp4");
        assertTrue(video.exists());
        assertEquals(video.length(), (long) lessons.get(0).getFile_size());
        // The server's logs are read by reflection; at least two entries are awaited, and the
        // newest must be the record report with the title.
        List<JSONObject> logs = ReflectionHelpers.getField(BoardHost.server, "logs");
        Steps.await(() -> logs.size() > 1);
        JSONObject report = logs.get(logs.size() - 1);
        assertEquals("service/log/record", report.getString("path"));
        assertEquals("Fractions", report.getJSONObject("params").getString("title"));
    }

    @Test
    public void theBarsOfARecreatedBoardNoLongerFollowTheRecorder() throws Exception {
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 12, (in, out) -> out.put(new byte[16])));
        Theme6Main old = BoardHost.board("record");
        // Recreates the board activity; old keeps the first instance, which must no longer follow
        // the recorder.
        BoardHost.controller.recreate();
        BoardHost.idle(500);
        Activity board = BoardHost.controller.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        BoardHost.click(board, R.id.record_init);
        allowCapture(board, consentAsked(board));
        Steps.await(() -> ScreenRecorder.getInstance().getState() == ScreenRecorder.RecordState.RECORDING);
        assertEquals(View.GONE, board.findViewById(R.id.record_init).getVisibility());
        // Only the new board hides its start button; the old one keeps it and its menu icon stays
        // enabled.
        assertEquals(View.VISIBLE, old.findViewById(R.id.record_init).getVisibility());
        assertFalse(((ImageIcon) old.findViewById(R.id.tbar_menu)).isDisabled());

        BoardHost.click(board, R.id.record);
        // give_up and then main_save_cancel2 stop the recording without saving a lesson.
        Steps.clickInDialog(board.getString(R.string.give_up));
        Steps.clickInDialog(board.getString(R.string.main_save_cancel2));
        assertEquals(ScreenRecorder.RecordState.STOP, ScreenRecorder.getInstance().getState());
    }

    @Test
    public void onlyTheSoundTheMicrophoneGivesIsEncoded() throws Exception {
        // Each input buffer the encoder takes is copied here in order, so every byte can be
        // checked.
        List<byte[]> encoded = new CopyOnWriteArrayList<>();
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 12, (in, out) -> {
            byte[] pcm = new byte[in.remaining()];
            in.get(pcm);
            encoded.add(pcm);
            out.put(new byte[16]);
        }));
        // The microphone gives half a buffer on each read.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offset, int size, boolean blocking) {
                // Half the requested size, rounded down to an even count: 4096 gives 2048, and 10
                // gives 4 (10 / 4 = 2, times 2); only those bytes are set to 7.
                int read = size / 4 * 2;
                Arrays.fill(audioData, offset, offset + read, (byte) 7);
                return read;
            }
        });
        Theme6Main board = BoardHost.board("record");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        BoardHost.click(board, R.id.record_init);
        if (shadowOf(board).peekNextStartedActivityForResult() == null) Steps.clickInDialog(board.getString(R.string.ensure));
        allowCapture(board, shadowOf(board).getNextStartedActivityForResult());
        // More than three encoded buffers mean several reads have passed through the encoder.
        Steps.await(() -> encoded.size() > 3);

        BoardHost.click(board, R.id.record);
        Steps.clickInDialog(board.getString(R.string.give_up));
        Steps.clickInDialog(board.getString(R.string.main_save_cancel2));
        assertEquals(ScreenRecorder.RecordState.STOP, ScreenRecorder.getInstance().getState());
        // Every encoded byte must be 7, so the unfilled part of a read buffer never reaches the
        // encoder.
        for (byte[] pcm : encoded) {
            for (byte b : pcm) assertEquals(7, b);
        }
    }
}
