/*
 * Tests the invite screen for a registered, logged-in user who has granted storage. It checks the
 * four poster templates and the QR code drawn on them. It taps save, which must report the saved
 * image, and copy link, which must put the user's invitation link on the clipboard. A second run
 * on a phone-sized screen checks that the posters and the share grid are laid out and visible.
 */
package com.lordanor.wkb.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.ad.ui.InviteFriendActivity;
import com.lordanor.wkb.base.BaseApplication;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.config.ServerConfig;
import stubs.server.StandInServer;

// Inviting friends shows the four poster templates with the user's own QR code, saves the shown poster, and copies the user's invitation link.
@RunWith(RobolectricTestRunner.class)
public class InviteFriendTest {
    private final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        ServerConfig.setServerUrl(server.start());
        Steps.register(server, "Lin");
        Steps.login();
        // Storage is granted so that saving the poster can succeed.
        Steps.grantStorage();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void postersAndTheUsersLink() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), InviteFriendActivity.class).putExtra("type", 0);
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class, start).setup().get();
        ViewPager posters = invite.findViewById(R.id.vp_invite);
        // The poster adapter is set only after the data arrives, so the count is read after it
        // appears.
        Steps.await(() -> posters.getAdapter() != null);
        assertEquals(4, posters.getAdapter().getCount());
        // Finds the first QR code view inside the pager, then waits for its image to be set.
        ImageView code = (ImageView) Steps.find(posters, v -> v.getId() == R.id.iv_qr_code);
        Steps.await(() -> code.getDrawable() != null);
        RecyclerView share = invite.findViewById(R.id.rv_share);
        // Gives the share list time to lay out; findViewHolderForAdapterPosition returns null for
        // items that are not laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Item 4 saves the shown poster, and item 5 copies the link.
        Steps.click(share.findViewHolderForAdapterPosition(4).itemView);
        assertEquals(invite.getString(R.string.img_success_save_to), ShadowToast.getTextOfLatestToast());
        Steps.click(share.findViewHolderForAdapterPosition(5).itemView);
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getText().toString();
        // The copied link must end with the logged-in user's id, for example "/invite?userid="
        // followed by that id.
        assertTrue(copied, copied.endsWith("/invite?userid=" + BaseApplication.getLoginUserBean().getUserid()));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-port-xhdpi")
    public void postersAndShareGridOnAPhone() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), InviteFriendActivity.class).putExtra("type", 0);
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class, start).setup().get();
        ViewPager posters = invite.findViewById(R.id.vp_invite);
        Steps.await(() -> posters.getAdapter() != null);
        // Fifty 16 ms frames, each drawing the window, so that the pager's slides and scrolls
        // settle before sizes are read.
        Steps.frames(posters);
        RecyclerView share = invite.findViewById(R.id.rv_share);
        assertTrue(posters.getWidth() > 0 && posters.getHeight() > 0 && share.getWidth() > 0);
        // The QR code must have a visible part on the screen, as a user would see it.
        Steps.assertOnScreen(Steps.find(posters, v -> v.getId() == R.id.iv_qr_code));
        Steps.click(share.findViewHolderForAdapterPosition(4).itemView);
        assertEquals(invite.getString(R.string.img_success_save_to), ShadowToast.getTextOfLatestToast());
    }
}
