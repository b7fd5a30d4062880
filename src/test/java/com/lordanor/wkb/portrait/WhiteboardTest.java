/*
 * Tests the portrait Whiteboard screen through BoardHost, which opens a board, feeds it strokes
 * and clicks, and is closed after every test. AppContext's screen model is set before each board
 * opens: 2 for Whiteboard, and 1 for the Theme6Main board in the recording test. One test swaps
 * PopupManager's callback to count how many dialogs open and close, and puts the original callback
 * back afterwards; another sends a new intent while the screen is paused and checks that a PDF is
 * imported.
 */
package com.lordanor.wkb.portrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaFormat;
import android.view.View;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.importer.BoardHost;
import com.lordanor.wkb.importer.Theme6Main;
import com.lordanor.wkb.library.LibraryKit;
import com.lordanor.wkb.portrait.colors.PopupManager;
import com.lordanor.wkb.ui6.RecordTest;
import com.lordanor.wkb.ui6.callback.PageNavListener;
import com.lordanor.wkb.ui6.edit.ScreenRecorder;
import com.lordanor.wkb.view.ImageIcon;
import com.lordanor.wkb.view.OpenVipDialog;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import app.draw.shape.FreehandShape;
import wkb.core2.export.Wkb;

/** The portrait whiteboard opens from the menu's tile and takes strokes; its recording asks for login, then VIP; a cancelled clear from its eraser reports its dialog closed; a new intent imports its file. */
@RunWith(RobolectricTestRunner.class)
public class WhiteboardTest {

    /**
     * Each test opens at least one board, so the shared host is closed after every test.
     */
    @After
    public void tearDown() {
        BoardHost.close();
    }

    @Test
    public void portraitBoardDrawsAndGatesRecording() throws Exception {
        AppContext.setScreenModel(2);
        Whiteboard board = BoardHost.open(Whiteboard.class, new Intent(RuntimeEnvironment.getApplication(), Whiteboard.class));
        BoardHost.stroke(60, 80, 90, 100, 120, 130);
        // A single stroke must produce exactly one shape on screen, and it must be a freehand one.
        assertEquals(1, BoardHost.shown().size());
        assertTrue(BoardHost.shown().get(0) instanceof FreehandShape);

        BoardHost.click(board, R.id.record_init);
        // Recording while signed out sends the user to sign in instead.
        assertEquals(AccountInput.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());

        LibraryKit.signIn(BoardHost.server, "13900000002");
        BoardHost.click(board, R.id.record_init);
        assertTrue(ShadowDialog.getLatestDialog() instanceof OpenVipDialog);
        // Once signed in but unpaid, the VIP dialog is the only response; no activity starts.
        assertEquals(null, shadowOf(board).getNextStartedActivity());
    }

    @Test
    public void aClosedBoardKeepsItsBarsWhileALandscapeBoardRecords() throws Exception {
        AppContext.setScreenModel(2);
        Whiteboard old = BoardHost.open(Whiteboard.class, new Intent(RuntimeEnvironment.getApplication(), Whiteboard.class));
        // The portrait board is closed, but the test keeps the reference so it can check that
        // board's bars later.
        BoardHost.close();
        AppContext.setScreenModel(1);
        // Registers an AAC encoder in the shadow codec list, with buffers of 1 << 20 = 1048576
        // bytes in and 1 << 12 = 4096 out, and writes 16 bytes of output per buffer, so audio
        // encoding can run while recording.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 12, (in, out) -> out.put(new byte[16])));
        Theme6Main board = BoardHost.board("record");
        // Granting the audio permission up front means recording starts without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        BoardHost.click(board, R.id.record_init);
        RecordTest.allowCapture(board, RecordTest.consentAsked(board));
        Steps.await(() -> ScreenRecorder.getInstance().getState() == ScreenRecorder.RecordState.RECORDING);
        // Recording on the new board must not disable the menu of the closed board or hide its
        // record button.
        assertFalse(((ImageIcon) old.findViewById(R.id.tbar_menu)).isDisabled());
        assertEquals(View.VISIBLE, old.findViewById(R.id.record_init).getVisibility());

        BoardHost.click(board, R.id.record);
        // Stopping takes two dialog choices, give up and then main_save_cancel2, after which the
        // recorder must be in STOP.
        Steps.clickInDialog(board.getString(R.string.give_up));
        Steps.clickInDialog(board.getString(R.string.main_save_cancel2));
        assertEquals(ScreenRecorder.RecordState.STOP, ScreenRecorder.getInstance().getState());
    }

    @Test
    public void cancelledEraserClearsReportTheirDialogsClosed() throws Exception {
        AppContext.setScreenModel(2);
        Whiteboard board = BoardHost.open(Whiteboard.class, new Intent(RuntimeEnvironment.getApplication(), Whiteboard.class));
        // The current callback is read through reflection so that the finally block can restore it
        // for later code.
        PageNavListener recorder = ReflectionHelpers.getField(PopupManager.getInstance(), "callback");
        int[] shown = {0};
        // onPrevious counts a dialog opening and onNext counts one closing, so the total returns
        // to 0 only if every cancelled dialog reports that it closed.
        PopupManager.getInstance().setCallback(new PageNavListener() {
            public void onNext() { shown[0]--; }
            public void onPrevious() { shown[0]++; }
        });
        try {
            // The eraser is tapped once before the loop and again at the start of each pass, so
            // each clear option is chosen from a freshly tapped eraser button.
            BoardHost.click(board, R.id.tbar_eraser);
            for (int clear : new int[] {R.id.eraser_clear_all, R.id.eraser_clear_lines}) {
                BoardHost.click(board, R.id.tbar_eraser);
                Steps.click(BoardHost.inPopup(clear));
                Steps.clickInDialog(board.getString(R.string.cancel));
            }
            assertEquals(0, shown[0]);
        } finally {
            PopupManager.getInstance().setCallback(recorder);
        }
    }

    @Test
    public void newIntentWhilePausedImportsItsFile() throws Exception {
        AppContext.setScreenModel(2);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), Whiteboard.class);
        BoardHost.open(Whiteboard.class, start);
        // Creates a three-page PDF file for the import to read.
        File pdf = BoardHost.pdf(AppConfig.resourcesDir + "deck-3.fdp", 3);
        BoardHost.controller.pause();
        // The import extras arrive through newIntent between pause and resume, which is the path
        // taken when the screen is already open.
        BoardHost.controller.newIntent(new Intent(start).putExtra("IMPORT_TYPE", "application/pdf").putExtra("IMPORT_URI", pdf.getPath()));
        BoardHost.controller.resume();
        // Gives the import 500 ms of idling to finish before its result is checked.
        BoardHost.idle(500);
        assertTrue(Wkb.isPdfModel());
        assertEquals(3, Wkb.pageList().size());
    }
}
