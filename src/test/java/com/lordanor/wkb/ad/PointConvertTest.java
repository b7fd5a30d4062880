package com.lordanor.wkb.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.ad.ui.PointConvertActivity;
import com.lordanor.wkb.util.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.ServerConfig;
import stubs.server.StandInServer;

// Exchanging points for VIP from the points page runs to the unpaid order and grants nothing.
@RunWith(RobolectricTestRunner.class)
public class PointConvertTest {
    private final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        ServerConfig.setServerUrl(server.start());
        Steps.register(server, "Lin");
        Steps.login();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pointsExchangeEndsUnpaid() throws Exception {
        PointConvertActivity points = Robolectric.buildActivity(PointConvertActivity.class).setup().get();
        WebView page = Steps.webView(points.getWindow().getDecorView());
        // The bridge is registered while the page loads, so calling it earlier would find nothing
        // to run.
        Steps.await(() -> shadowOf(page).getJavascriptInterface("jScript") != null);
        // Calls the bridge's pay method with the JSON the page would pass, as if the user pressed
        // pay inside the page.
        Steps.js(page, "jScript", "pay", "{\"productno\":\"vip1\",\"price\":30,\"points\":300,\"allPoints\":500}");
        DialogFragment dialog = (DialogFragment) points.getSupportFragmentManager().findFragmentByTag("PointExchangeVipDialogFragment");
        assertNotNull(dialog);
        Steps.click(dialog.getDialog().findViewById(R.id.rl_alipay));
        assertTrue(((CheckBox) dialog.getDialog().findViewById(R.id.cb_ail_pay)).isChecked());
        Steps.click(dialog.getDialog().findViewById(R.id.bt_confirm_pay));
        // The pause gives any background request started by the confirm time to finish before
        // queued main-thread work runs, so the assertions below see its outcome.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(points.getSupportFragmentManager().findFragmentByTag("PointExchangeSuccessDialogFragment"));
        assertEquals(0, LoginManager.getVipLevel());
    }
}
