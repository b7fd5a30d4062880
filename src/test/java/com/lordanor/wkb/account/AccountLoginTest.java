/*
 * Drives the three login screens against a local server, in the way a user would. setUp points the
 * app at the server, registers PHONE and PASSWORD under the name "Lin", and opens the entry screen
 * with the phone number typed in. Each test taps one way to log in, builds the screen that was
 * started, and fills it in. It then hands that screen's result back to the entry screen and checks
 * the user saved in BaseApplication.
 */
package com.lordanor.wkb.account;

import static com.lordanor.wkb.Steps.PASSWORD;
import static com.lordanor.wkb.Steps.PHONE;
import static com.lordanor.wkb.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.account.ui.OrganLogin;
import com.lordanor.wkb.account.ui.PasswardInput;
import com.lordanor.wkb.account.ui.SmsCodeInput;
import com.lordanor.wkb.base.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.config.ServerConfig;
import stubs.server.StandInServer;

// Log in with a password; log in with an SMS code; log in with a school (organisation) account.
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server.
     */
    private final StandInServer server = new StandInServer();
    private AccountInput entry;

    @Before
    public void setUp() throws Exception {
        // start returns the server's base URL. It has to be set before register, because
        // register's requests go to that URL.
        ServerConfig.setServerUrl(server.start());
        Steps.register(server, "Lin");
        entry = Robolectric.buildActivity(AccountInput.class).setup().get();
        type(entry, R.id.et_account, PHONE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs after giveBack: the entry screen must have handled the result it was given by setting
     * RESULT_OK and finishing. The logged-in user must be the "Lin" registered in setUp.
     */
    private void assertLoggedIn() {
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        assertTrue(entry.isFinishing());
        assertTrue(BaseApplication.getLoginUserBean().isLogin());
        assertEquals("Lin", BaseApplication.getLoginUserBean().getUsername());
    }

    @Test
    public void passwordLogin() throws Exception {
        Steps.click(entry.findViewById(R.id.bt_password_login));
        PasswardInput screen = Steps.follow(entry, PasswardInput.class);
        // A wrong password first: the app must show the server's refusal and keep the screen open.
        type(screen, R.id.et_passward, "wrong");
        Steps.click(screen.findViewById(R.id.bt_login));
        Steps.await(() -> "wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        type(screen, R.id.et_passward, PASSWORD);
        Steps.click(screen.findViewById(R.id.bt_login));
        Steps.await(screen::isFinishing);
        // Passes the finished screen's result code and intent to the entry screen's result
        // handling, which assertLoggedIn then checks.
        Steps.giveBack(entry, screen);
        assertLoggedIn();
    }

    @Test
    public void passwordLoginWithTheServerDownSaysSo() throws Exception {
        Steps.click(entry.findViewById(R.id.bt_password_login));
        PasswardInput screen = Steps.follow(entry, PasswardInput.class);
        // Stopped after the password screen is built but before the tap, so only the login request
        // fails.
        server.stop();
        type(screen, R.id.et_passward, PASSWORD);
        Steps.click(screen.findViewById(R.id.bt_login));
        Steps.await(() -> screen.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        // The progress dialog opened for the request must be closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void smsCodeLogin() throws Exception {
        // Registration already sent a code, so the tap must produce a new one.
        String old = server.lastSmsCode(PHONE);
        Steps.click(entry.findViewById(R.id.bt_smscode_login));
        // The SMS screen starts only once the request has been answered, so follow must wait for
        // it.
        Steps.await(() -> shadowOf(entry).peekNextStartedActivity() != null);
        assertNotEquals(old, server.lastSmsCode(PHONE));
        SmsCodeInput screen = Steps.follow(entry, SmsCodeInput.class);
        type(screen, R.id.et_sms_code, server.lastSmsCode(PHONE));
        Steps.click(screen.findViewById(R.id.bt_login));
        Steps.await(screen::isFinishing);
        Steps.giveBack(entry, screen);
        assertLoggedIn();
    }

    @Test
    public void schoolAccountLogin() throws Exception {
        // Only "sch7" is known to the server, so the first attempt with "nosuch" must be refused.
        server.addSchool("sch7");
        Steps.click(entry.findViewById(R.id.tv_organ_login));
        OrganLogin screen = Steps.follow(entry, OrganLogin.class);
        type(screen, R.id.et_schcode, "nosuch");
        type(screen, R.id.et_account, PHONE);
        type(screen, R.id.et_passward, PASSWORD);
        Steps.click(screen.findViewById(R.id.bt_login));
        Steps.await(() -> "no school with this code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        type(screen, R.id.et_schcode, "sch7");
        Steps.click(screen.findViewById(R.id.bt_login));
        Steps.await(screen::isFinishing);
        Steps.giveBack(entry, screen);
        assertLoggedIn();
        // A school login also stores the school code on the user.
        assertEquals("sch7", BaseApplication.getLoginUserBean().getSchcode());
    }
}
