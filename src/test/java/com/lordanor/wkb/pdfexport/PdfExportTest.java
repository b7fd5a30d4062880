/*
 * Tests PDF export from the popup under the board's reset button, with PdfWriterHost in place of
 * PdfDocument so the file on disk holds one page object for each finished page. The first test
 * passes the two gates in order: signed out, the export opens AccountInput; signed in without
 * paying, it shows OpenVipDialog; once paid, it opens the export form, and the test checks the
 * form's output both in the project table and in the file. The second test checks that the form's
 * starting quality agrees with its label.
 */
package com.lordanor.wkb.pdfexport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.db.bean.ProjectBean;
import com.lordanor.wkb.db.dao.ProjectBeanDaoHelper;
import com.lordanor.wkb.importer.BoardHost;
import com.lordanor.wkb.importer.Theme6Main;
import com.lordanor.wkb.library.LibraryKit;
import com.lordanor.wkb.view.OpenVipDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.StoragePaths;

/** Export a two-page board as a PDF from the project menu, behind login and VIP. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PdfWriterHost.class)
public class PdfExportTest {

    @After
    public void close() {
        // Each test opens its own board through BoardHost, so the shared host is closed after
        // every test.
        BoardHost.close();
    }

    /**
     * Goes through the menu each time, because each gate is checked by running the whole path
     * again.
     */
    private void saveAsPdf(Theme6Main board) {
        BoardHost.click(board, R.id.tbar_reset);
        Steps.click(BoardHost.inPopup(R.id.project_save_as_pdf));
    }

    @Test
    public void twoPageBoardBecomesATwoPagePdfForAPaidUser() throws Exception {
        Theme6Main board = BoardHost.board("record");
        // The table is emptied so that records.get(0) below can only be the row this export adds.
        ProjectBeanDaoHelper.getInstance().deleteAll();
        BoardHost.stroke(40, 40, 80, 60, 120, 90);
        // One stroke on each of two pages is what makes the expected page count two.
        BoardHost.click(board, R.id.tbar_nextpage);
        BoardHost.stroke(60, 60, 100, 100, 160, 140);

        saveAsPdf(board);
        assertEquals(AccountInput.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
        LibraryKit.signIn(BoardHost.server, "13900000004");
        saveAsPdf(board);
        assertTrue(ShadowDialog.getLatestDialog() instanceof OpenVipDialog);
        ShadowDialog.getLatestDialog().dismiss();

        LibraryKit.setPaidInTest();
        saveAsPdf(board);
        Fragment form = board.getSupportFragmentManager().findFragmentByTag("PdfOutputProgressDialogFragment");
        ((EditText) form.getView().findViewById(R.id.edittext)).setText("Area notes");
        Steps.click(form.getView().findViewById(R.id.tv_start));
        // The export runs in the background; the test waits until its project row appears.
        Steps.await(() -> !ProjectBeanDaoHelper.getInstance().getAllData().isEmpty());

        List<ProjectBean> records = ProjectBeanDaoHelper.getInstance().getAllData();
        assertEquals("02", records.get(0).getType());
        assertEquals("Area notes", records.get(0).getTitle());
        // The file lives under workspaceDir in the outputpdf folder, named by the filepath stored
        // in the record.
        File pdf = new File(StoragePaths.workspaceDir + "outputpdf" + File.separator + records.get(0).getFilepath());
        // ISO_8859_1 maps each byte to exactly one char, so any bytes can be searched as text
        // without decode errors.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF"));
        // The pattern needs one character other than "s" after "Page", which skips "/Pages";
        // splitting with limit -1 keeps trailing pieces, so two page objects give 3 pieces and a
        // count of 2.
        assertEquals(2, text.split("/Type\\s*/Page[^s]", -1).length - 1);
    }

    @Test
    public void exportFormStartsAtTheQualityItShows() throws Exception {
        Theme6Main board = BoardHost.board("record");
        BoardHost.stroke(40, 40, 80, 60, 120, 90);
        LibraryKit.signIn(BoardHost.server, "13900000005");
        LibraryKit.setPaidInTest();
        saveAsPdf(board);
        View form = board.getSupportFragmentManager().findFragmentByTag("PdfOutputProgressDialogFragment").getView();
        // the export takes quality = bar progress + 1
        assertEquals(100, ((SeekBar) form.findViewById(R.id.seekbar_quality)).getProgress() + 1);
        assertEquals("100/100", ((TextView) form.findViewById(R.id.tv_quality)).getText().toString());
    }
}
