package com.lordanor.wkb.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.launch.Launch1Activity;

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

// The profile is refreshed while the session lasts; once the server has ended it, the menu reports the login expired and asks to log in.
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * One server per test instance. It is started in setUp and stopped in tearDown.
     */
    private final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        ServerConfig.setServerUrl(server.start());
        Steps.grantStorage();
        Steps.register(server, "Lin");
        Steps.login();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void endedSessionLeadsToLoginAgain() throws Exception {
        // A one-slot array lets the Handler lambda write back the answer. Zero means no answer has
        // arrived yet.
        final int[] code = {0};
        Handler answer = new Handler(Looper.getMainLooper(), message -> {
            code[0] = message.getData().getInt("code");
            return true;
        });
        LoginManager.refreshUserData(answer);
        Steps.await(() -> code[0] != 0);
        // With a live session the refresh answers 1. A newly registered user's VIP level is 0.
        assertEquals(1, code[0]);
        assertEquals(0, LoginManager.getVipLevel());
        // Logging out with the current token ends the session on the server while the app still
        // holds the user as logged in.
        Steps.reply(h -> RequestSender.logoutRequest(AppContext.getToken(), h));
        // The slot is reset to zero so the wait below waits for the second answer, not the first.
        code[0] = 0;
        LoginManager.refreshUserData(answer);
        Steps.await(() -> code[0] != 0);
        // After the server-side logout, the same refresh answers 101.
        assertEquals(101, code[0]);
        Launch1Activity menu = Robolectric.buildActivity(Launch1Activity.class).setup().get();
        // The menu notices the ended session on its own. The wait lasts until the stored user bean
        // is no longer marked as logged in.
        Steps.await(() -> !BaseApplication.getLoginUserBean().isLogin());
        assertEquals(menu.getString(R.string.login_expire), ShadowToast.getTextOfLatestToast());
        Steps.click(menu.findViewById(R.id.leftmenu_header_name));
        assertEquals(AccountInput.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
