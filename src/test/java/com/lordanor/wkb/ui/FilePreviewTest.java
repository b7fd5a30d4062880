/*
 * Opens a two-page PDF in FilePreview through an external VIEW intent and checks the access gate.
 * A logged-in user without VIP gets a toast and is sent to LaunchActivity without the file. After
 * being marked paid, the user goes through LaunchActivity onto the board in PDF mode with both
 * pages. Without a login, FilePreview first asks for one, then offers the VIP dialog, whose button
 * starts the purchase screen.
 */
package com.lordanor.wkb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.ad.ui.DredgeVipActivity;
import com.lordanor.wkb.importer.BoardHost;
import com.lordanor.wkb.importer.Theme6Main;
import com.lordanor.wkb.launch.LaunchActivity;
import com.lordanor.wkb.library.LibraryKit;
import com.lordanor.wkb.view.OpenVipDialog;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.ServerConfig;
import stubs.server.StandInServer;
import wkb.core2.export.Wkb;

// A PDF opened from another app is held back by the login and VIP check, and a VIP's PDF opens with its pages on the board; the upgrade prompt opens VIP purchase.
@RunWith(RobolectricTestRunner.class)
public class FilePreviewTest {
    private final StandInServer server = new StandInServer();
    private Intent open;

    @Before
    public void setUp() throws Exception {
        ServerConfig.setServerUrl(server.start());
        // Registers the account "Lin" on the local server so the later logins succeed.
        Steps.register(server, "Lin");
        File pdf = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "lesson.pdf");
        // Writes a two-page PDF into the app's external files directory, and the page-count
        // assertion below relies on this count.
        BoardHost.pdf(pdf.getPath(), 2);
        // The intent names FilePreview explicitly and carries the PDF MIME type, the way another
        // app would hand over a file.
        open = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf")
                .setClass(RuntimeEnvironment.getApplication(), FilePreview.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void nonVipImportIsRefusedAndAVipsPdfOpensItsPagesOnTheBoard() throws Exception {
        // Logs in without paying, so the VIP check is what refuses the import.
        Steps.login();
        FilePreview preview = Robolectric.buildActivity(FilePreview.class, open).setup().get();
        assertEquals(preview.getString(R.string.import_local_file_need_vip), ShadowToast.getTextOfLatestToast());
        Intent launch = shadowOf(preview).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
        // The refused file's URI is not passed on to the launch screen.
        assertNull(launch.getStringExtra(FilePreview.URI));
        assertTrue(preview.isFinishing());
        // Marks the user as paid, so the same intent now gets past the gate.
        LibraryKit.setPaidInTest();
        LaunchActivity start = Steps.follow(Robolectric.buildActivity(FilePreview.class, open).setup().get(), LaunchActivity.class);
        // Picking the landscape layout starts the board with the file.
        Steps.click(start.findViewById(R.id.iv_landscape));
        Intent board = shadowOf(start).getNextStartedActivity();
        assertEquals(Theme6Main.class.getName(), board.getComponent().getClassName());
        BoardHost.open(Theme6Main.class, board);
        assertTrue(Wkb.isPdfModel());
        // Two pages, matching the PDF created in setUp.
        assertEquals(2, Wkb.pageList().size());
        BoardHost.close();
    }

    @Test
    public void loginThenUpgradePromptOpensVipPurchase() throws Exception {
        FilePreview preview = Robolectric.buildActivity(FilePreview.class, open).setup().get();
        // With no login, FilePreview first starts the account screen for a result.
        ShadowActivity.IntentForResult login = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(AccountInput.class.getName(), login.intent.getComponent().getClassName());
        Steps.login();
        // -1 is Activity.RESULT_OK, and result 1 in the extras reports the login as done.
        shadowOf(preview).receiveResult(login.intent, -1, new Intent().putExtra("result", 1));
        // The logged-in user is not paid, so the VIP prompt appears.
        Steps.await(() -> ShadowDialog.getLatestDialog() instanceof OpenVipDialog);
        Steps.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_open));
        ShadowActivity.IntentForResult purchase = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(DredgeVipActivity.class.getName(), purchase.intent.getComponent().getClassName());
        // Purchase is started for a result with request code 2020.
        assertEquals(2020, purchase.requestCode);
    }
}
