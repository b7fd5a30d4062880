package com.lordanor.wkb.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.ad.ui.InviteFriendActivity;
import com.lordanor.wkb.ad.ui.InviteWebViewDetailActivity;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.importer.FullscreenManager;
import com.lordanor.wkb.importer.Theme6Main;
import com.lordanor.wkb.launch.fragment.MenuFragment;
import com.lordanor.wkb.portrait.Whiteboard;
import com.lordanor.wkb.setting.Settings;
import com.lordanor.wkb.ui.AboutUs;
import com.lordanor.wkb.ui.Help;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.RequestSender;
import app.config.ServerConfig;
import stubs.server.StandInServer;

// Main-menu tiles and buttons open their screens (settings, help and About among them); the invite icon when invitations are on; logging out from the header; mode switch from the board's drawer menu.
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        ServerConfig.setServerUrl(server.start());
        Steps.grantStorage();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the class name of the next activity the menu started, or null when it started none.
     */
    private String next(Launch1Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void tilesAndButtonsOpenTheirScreens() {
        Launch1Activity menu = Robolectric.buildActivity(Launch1Activity.class).setup().get();
        // Work posted during setup runs here, before the tiles are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup tiles = menu.findViewById(R.id.main);
        // Tiles 0, 1 and 3 are clicked below, so at least four must exist.
        assertTrue(tiles.getChildCount() >= 4);
        Steps.click(tiles.getChildAt(0));
        // The first tile opens the board in record mode, shown by the launchmodel extra.
        Intent record = shadowOf(menu).getNextStartedActivity();
        assertEquals(Theme6Main.class.getName(), record.getComponent().getClassName());
        assertEquals("record", record.getStringExtra("launchmodel"));
        Steps.click(tiles.getChildAt(1));
        assertEquals(Whiteboard.class.getName(), next(menu));
        Steps.click(tiles.getChildAt(3));
        assertEquals(AccountInput.class.getName(), next(menu));
        Steps.click(menu.findViewById(R.id.settings));
        assertEquals(Settings.class.getName(), next(menu));
        Steps.click(menu.findViewById(R.id.help));
        assertEquals(Help.class.getName(), next(menu));
        Steps.click(menu.findViewById(R.id.about_us));
        assertEquals(AboutUs.class.getName(), next(menu));
    }

    @Test
    public void logoutClearsTheLogin() throws Exception {
        Steps.register(server, "Lin");
        Steps.login();
        // The token is kept before logout so it can still be sent to the server afterwards.
        String token = AppContext.getToken();
        Launch1Activity menu = Robolectric.buildActivity(Launch1Activity.class).setup().get();
        TextView name = menu.findViewById(R.id.leftmenu_header_name);
        assertEquals("Lin", name.getText().toString());
        Steps.click(menu.findViewById(R.id.leftmenu_header_exit));
        // Confirms in the dialog through the button that carries the exit string.
        Steps.clickInDialog(menu.getString(R.string.exit));
        Steps.await(() -> !BaseApplication.getLoginUserBean().isLogin());
        // Runs the UI updates posted after logout before the header name is read again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(menu.getString(R.string.login), name.getText().toString());
        // The old token is sent after logout, and the server's reply must carry data "1".
        assertEquals("1", Steps.reply(h -> RequestSender.send(token, h)).getString("data"));
    }

    @Test
    public void inviteIconShowsWhenInvitationsAreOnAndLeadsToTheirDetails() throws Exception {
        // openInvitations returns the detail page URL that the invite flow must hand on at its
        // end.
        String detail = server.openInvitations("<html><body>Invite a friend</body></html>".getBytes("UTF-8"));
        Steps.register(server, "Lin");
        Steps.login();
        Launch1Activity menu = Robolectric.buildActivity(Launch1Activity.class).setup().get();
        View invite = menu.findViewById(R.id.menu_vip);
        // The icon's click listener is set after setup returns, so the test waits for it before
        // checking visibility.
        Steps.await(invite::hasOnClickListeners);
        assertEquals(View.VISIBLE, invite.getVisibility());
        Steps.click(invite);
        InviteFriendActivity friends = Steps.follow(menu, InviteFriendActivity.class);
        // The pager's adapter is set later, so the test waits for it before clicking a page's
        // text.
        Steps.await(() -> ((ViewPager) friends.findViewById(R.id.vp_invite)).getAdapter() != null);
        Steps.click(friends.findViewById(R.id.tv_text));
        // The detail screen must receive the same URL the server gave for the invitations.
        assertEquals(detail, Steps.follow(friends, InviteWebViewDetailActivity.class).getIntent().getStringExtra("url"));
    }

    @Test
    public void drawerMenuSwitchesTheBoardMode() {
        Steps.grantStorage();
        // Starts at screen model 1 so the later change to 2 can be seen.
        AppContext.setScreenModel(1);
        Intent record = new Intent(RuntimeEnvironment.getApplication(), Theme6Main.class).putExtra("launchmodel", "record");
        Theme6Main board = Robolectric.buildActivity(Theme6Main.class, record).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The drawer is the MenuFragment in nav_view; its tiles are looked up before the toolbar
        // button opens it.
        MenuFragment drawer = (MenuFragment) board.getSupportFragmentManager().findFragmentById(R.id.nav_view);
        ViewGroup tiles = drawer.getView().findViewById(R.id.main);
        Steps.click(board.findViewById(R.id.tbar_menu));
        Steps.frames(board.getWindow().getDecorView());
        // Tile 2 of the drawer sets the share-screen launch mode; tile 1 then starts Whiteboard
        // and moves the screen model from 1 to 2.
        Steps.click(tiles.getChildAt(2));
        assertEquals(FullscreenManager.LaunchMode.SHARESCREEN, FullscreenManager.getInstance().getLaunchMode());
        Steps.click(tiles.getChildAt(1));
        assertEquals(Whiteboard.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, AppContext.getScreenModel());
    }

    @Test
    public void drawerHighlightsTheBoardsMode() {
        AppContext.setScreenModel(1);
        Intent record = new Intent(RuntimeEnvironment.getApplication(), Theme6Main.class).putExtra("launchmodel", "record");
        Theme6Main board = Robolectric.buildActivity(Theme6Main.class, record).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MenuFragment drawer = (MenuFragment) board.getSupportFragmentManager().findFragmentById(R.id.nav_view);
        ImageView recordTile = (ImageView) ((ViewGroup) drawer.getView().findViewById(R.id.main)).getChildAt(0);
        // The record tile at index 0 must show the checked drawable, because the board was
        // launched with launchmodel record.
        assertEquals(R.drawable.launch_record_checked, shadowOf(recordTile.getDrawable()).getCreatedFromResId());
    }
}
