/*
 * Tests the two ways a new account is made. The first goes from the entry screen, where a code is
 * sent to the phone, through the register form to a later password login. The second is a first
 * third-party login that verifies the phone and then registers. Each test starts its own server
 * and registers nothing beforehand, so PHONE is new to the server.
 */
package com.lordanor.wkb.account;

import static com.lordanor.wkb.Steps.PASSWORD;
import static com.lordanor.wkb.Steps.PHONE;
import static com.lordanor.wkb.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.account.ui.AccountToRegiste;
import com.lordanor.wkb.account.ui.ThirdPartRegiste;
import com.lordanor.wkb.account.ui.ThirdPartVerifyPhone;
import com.lordanor.wkb.base.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.config.ServerConfig;
import stubs.server.StandInServer;

// Register a new account with phone and SMS code; a first third-party login verifies the phone and registers.
@RunWith(RobolectricTestRunner.class)
public class AccountRegisterTest {
    private final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        ServerConfig.setServerUrl(server.start());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registerThenLogIn() throws Exception {
        AccountInput entry = Robolectric.buildActivity(AccountInput.class).setup().get();
        type(entry, R.id.et_account, PHONE);
        // Tapping register sends an SMS code, and the register screen starts only after that,
        // hence the await.
        Steps.click(entry.findViewById(R.id.tv_registe));
        Steps.await(() -> shadowOf(entry).peekNextStartedActivity() != null);
        AccountToRegiste screen = Steps.follow(entry, AccountToRegiste.class);
        type(screen, R.id.et_sms_code, server.lastSmsCode(PHONE));
        type(screen, R.id.et_passward, PASSWORD);
        type(screen, R.id.et_name, "Lin");
        type(screen, R.id.et_school, "No. 1 School");
        // The first submit is made before the policy is agreed to. It is refused at once without a
        // request, so the toast is checked without waiting.
        Steps.click(screen.findViewById(R.id.bt_submit));
        assertEquals(screen.getString(R.string.please_read_policy), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Ticking the policy image is what lets the next submit go through.
        Steps.click(screen.findViewById(R.id.agree_wkb_privacy_policy_image));
        Steps.click(screen.findViewById(R.id.bt_submit));
        Steps.await(screen::isFinishing);
        Steps.giveBack(entry, screen);
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        // Logs in with PHONE and PASSWORD, which proves the server stored what the form sent.
        Steps.login();
        assertEquals("Lin", BaseApplication.getLoginUserBean().getUsername());
    }

    @Test
    public void thirdPartyFirstLoginRegisters() throws Exception {
        // The extras a third-party login hands over: the account's openid and the provider type.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ThirdPartVerifyPhone.class)
                .putExtra("openid", "wx-openid-1").putExtra("type", "wechat");
        ThirdPartVerifyPhone verify = Robolectric.buildActivity(ThirdPartVerifyPhone.class, start).setup().get();
        type(verify, R.id.et_phone, PHONE);
        Steps.click(verify.findViewById(R.id.tv_send_smscode));
        Steps.await(() -> server.lastSmsCode(PHONE) != null);
        // A wrong code. follow runs right after the tap with no wait, so the code is not checked
        // on this screen but on the next screen's submit.
        type(verify, R.id.et_sms_code, "0");
        Steps.click(verify.findViewById(R.id.bt_next));
        ThirdPartRegiste wrong = Steps.follow(verify, ThirdPartRegiste.class);
        type(wrong, R.id.et_name, "Lin");
        type(wrong, R.id.et_school, "No. 1 School");
        Steps.click(wrong.findViewById(R.id.bt_submit));
        Steps.await(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        // The wrong code must leave nobody logged in.
        assertFalse(BaseApplication.getLoginUserBean().isLogin());
        // The verify screen is still open, so the right code is typed there and a fresh register
        // screen is followed.
        type(verify, R.id.et_sms_code, server.lastSmsCode(PHONE));
        Steps.click(verify.findViewById(R.id.bt_next));
        ThirdPartRegiste screen = Steps.follow(verify, ThirdPartRegiste.class);
        type(screen, R.id.et_name, "Lin");
        type(screen, R.id.et_school, "No. 1 School");
        Steps.click(screen.findViewById(R.id.bt_submit));
        Steps.await(screen::isFinishing);
        // This register screen sets RESULT_OK itself and logs the user in, with the phone as the
        // user's title.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(BaseApplication.getLoginUserBean().isLogin());
        assertEquals(PHONE, BaseApplication.getLoginUserBean().getUsertitle());
    }
}
