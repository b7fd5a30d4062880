/*
 * Tests the forgotten-password path from the password screen: verify the phone by SMS code, then
 * set a new password. Sending login requests straight to the server confirms that the new password
 * is accepted and the old one is not.
 */
package com.lordanor.wkb.account;

import static com.lordanor.wkb.Steps.PASSWORD;
import static com.lordanor.wkb.Steps.PHONE;
import static com.lordanor.wkb.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.account.ui.ForgetPasswordVerifyPhone;
import com.lordanor.wkb.account.ui.PasswardInput;
import com.lordanor.wkb.account.ui.PasswordReset;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.config.RequestSender;
import app.config.ServerConfig;
import stubs.server.StandInServer;

// Reset a forgotten password by SMS; the new password logs in, the old one no longer does.
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
    private final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        ServerConfig.setServerUrl(server.start());
        // Registers PHONE with PASSWORD; that registration already stored an SMS code for PHONE.
        Steps.register(server, "Lin");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void resetPasswordLogsIn() throws Exception {
        // Opens the password screen directly, with the phone passed in as the "account" extra.
        Intent login = new Intent(RuntimeEnvironment.getApplication(), PasswardInput.class).putExtra("account", PHONE);
        PasswardInput passwordScreen = Robolectric.buildActivity(PasswardInput.class, login).setup().get();
        Steps.click(passwordScreen.findViewById(R.id.tv_forget));
        ForgetPasswordVerifyPhone verify = Steps.follow(passwordScreen, ForgetPasswordVerifyPhone.class);
        type(verify, R.id.et_phone, PHONE);
        String old = server.lastSmsCode(PHONE);
        Steps.click(verify.findViewById(R.id.tv_send_smscode));
        // Waits for a code that differs from the registration's, so the one typed next is the
        // reset code.
        Steps.await(() -> !old.equals(server.lastSmsCode(PHONE)));
        type(verify, R.id.et_sms_code, server.lastSmsCode(PHONE));
        Steps.click(verify.findViewById(R.id.bt_next));
        Steps.await(() -> shadowOf(verify).peekNextStartedActivity() != null);
        PasswordReset reset = Steps.follow(verify, PasswordReset.class);
        type(reset, R.id.et_passward, "newpass");
        // The confirmation differs from the new password by one letter. This is refused on the
        // screen itself, so the toast is checked with no wait.
        type(reset, R.id.et_passward_ensure, "newpas");
        Steps.click(reset.findViewById(R.id.bt_complete));
        assertEquals(reset.getString(R.string.account_two_pwd_is_not_the_same), ShadowToast.getTextOfLatestToast());
        assertFalse(reset.isFinishing());
        type(reset, R.id.et_passward_ensure, "newpass");
        Steps.click(reset.findViewById(R.id.bt_complete));
        Steps.await(reset::isFinishing);
        // The server answers 1 for the new password, the same code a successful register returns,
        // and 9 for the old one.
        assertEquals(1, Steps.reply(h -> RequestSender.login("", PHONE, "newpass", h)).getInt("code"));
        assertEquals(9, Steps.reply(h -> RequestSender.login("", PHONE, PASSWORD, h)).getInt("code"));
    }
}
