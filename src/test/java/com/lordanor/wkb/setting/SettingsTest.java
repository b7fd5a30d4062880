/*
 * Opens Settings from Launch1Activity's settings button and taps its options, checking the stored
 * values through AppContext, Wkb and BaseApplication. The first test also opens a whiteboard after
 * turning on the hotkeys and double-taps it to see the board change its action. The second test
 * registers and signs in, deregisters from the account tab, and then expects the server to answer
 * a sign-in with the same phone and password with code 9. Every test points ServerConfig at its
 * own started server before building any screen.
 */
package com.lordanor.wkb.setting;

import static com.lordanor.wkb.Steps.PASSWORD;
import static com.lordanor.wkb.Steps.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.importer.BoardHost;
import com.lordanor.wkb.launch.Launch1Activity;
import com.lordanor.wkb.portrait.Whiteboard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.config.RequestSender;
import app.config.ServerConfig;
import stubs.server.StandInServer;
import wkb.core2.export.Wkb;

// Settings save the recording quality the board's recorder reads and the board's aspect, the tablet soft keys and the board's double-tap hotkeys, which the whiteboard then obeys; deregistering the account.
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * JUnit creates a new test instance for each test, so every test gets its own server.
     */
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
     * Builds the launch menu and idles it, then taps settings and follows the started intent to a
     * live Settings screen. It idles again so the settings pages finish loading before any option
     * is tapped.
     */
    private Settings openFromMenu() {
        Launch1Activity menu = Robolectric.buildActivity(Launch1Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Steps.click(menu.findViewById(R.id.settings));
        Settings settings = Steps.follow(menu, Settings.class);
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** The user taps the settings tab with that title and its page slides in. */
    public static void tab(Settings settings, int title) {
        // Looks the title up only inside the tab menu. Running frames afterwards lets the page's
        // slide-in finish before its views are clicked.
        Steps.click(Steps.withText(settings.findViewById(R.id.tab_settings_menu), settings.getString(title)));
        Steps.frames(settings.getWindow().getDecorView());
    }

    @Test
    public void boardAndTabletSettingsAreSaved() throws Exception {
        Settings settings = openFromMenu();
        // Quality option q3 must store "03" and a recording width of 960.
        Steps.click(settings.findViewById(R.id.record_q3));
        assertEquals("03", AppContext.getRecordQuality());
        assertEquals(960, AppContext.getRecordSizeWidth());
        // The 4:3 option is stored as the number 43.
        Steps.click(settings.findViewById(R.id.display_43));
        assertEquals(43, Wkb.getCanvasAspectratio());
        tab(settings, R.string.tablet);
        // Tapping soft key A opens a dialog of actions. Picking the pointer entry must store 3310
        // for key "A" and show that entry's label in the row.
        Steps.click(settings.findViewById(R.id.softkey_a));
        shadowOf(Looper.getMainLooper()).idle();
        String pointer = settings.getString(R.string.ferule);
        Steps.clickInDialog(pointer);
        assertEquals(3310, BaseApplication.getSoftkey("A"));
        assertEquals(pointer, ((TextView) settings.findViewById(R.id.softkey_a_value)).getText().toString());

        tab(settings, R.string.whiteboard);
        // Turns the hotkeys on. The screen model is set to 2 before the whiteboard opens, so the
        // board starts with it.
        Steps.click(settings.findViewById(R.id.hk_check));
        AppContext.setScreenModel(2);
        BoardHost.open(Whiteboard.class, new Intent(settings, Whiteboard.class));
        // Taps at three quarters of the width and an eighth of the height: a 1600x900 container
        // gives (1200, 112.5). The two 40 ms taps start 100 ms apart, which makes a double tap,
        // and the board's action type must then be 3000002.
        float x = Wkb.getCanvasContainerWidth() * 3 / 4f, y = Wkb.getCanvasContainerHeight() / 8f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            BoardHost.touch(MotionEvent.ACTION_DOWN, t + 100 * i, x, y);
            BoardHost.touch(MotionEvent.ACTION_UP, t + 100 * i + 40, x, y);
        }
        // Idling 300 ms gives the board time to handle the taps before its action type is read.
        BoardHost.idle(300);
        assertEquals(3000002, Wkb.getCurActionType());
        BoardHost.close();
    }

    @Test
    public void deregisterRemovesTheAccount() throws Exception {
        Steps.register(server, "Lin");
        Steps.login();
        Settings settings = openFromMenu();
        tab(settings, R.string.accountmanager);
        // Taps the account tab's two labelled buttons in order, then waits for the toast with the
        // expected text.
        Steps.click(Steps.withText(settings.getWindow().getDecorView(), "注销账号"));
        Steps.click(Steps.withText(settings.getWindow().getDecorView(), "确认注销账号"));
        Steps.await(() -> "已注销".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(BaseApplication.getLoginUserBean().isLogin());
        // Signing in again with the registered phone and password must now return code 9.
        assertEquals(9, Steps.reply(h -> RequestSender.login("", PHONE, PASSWORD, h)).getInt("code"));
    }
}
