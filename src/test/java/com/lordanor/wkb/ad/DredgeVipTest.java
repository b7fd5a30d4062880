/*
 * Tests the VIP screen after a user is registered and logged in. Paying by Alipay ends unpaid.
 * Paying by WeChat, with the server set to paid and a hand-built WeChat pay response, reaches the
 * success page. A wrong activation code is refused. The VIP web page's saveImage bridge saves
 * nothing when storage is denied and reports a failure for an image that cannot be loaded.
 * confirmPayment holds the order the screen needs: products loaded, VIP tapped, a payment row
 * picked, then confirm.
 */
package com.lordanor.wkb.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.ad.ui.DredgeSucceedActivity;
import com.lordanor.wkb.ad.ui.DredgeVipActivity;
import com.lordanor.wkb.ui.VipWebView;
import com.lordanor.wkb.util.LoginManager;
import com.lordanor.wkb.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.luck.picture.lib.permissions.RxPermissions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.config.ServerConfig;
import stubs.server.StandInServer;

// Buying VIP runs to the billing answer "unpaid" and grants nothing, or, billing set to paid, to the success page; a wrong activation code is refused.
@RunWith(RobolectricTestRunner.class)
public class DredgeVipTest {
    private final StandInServer server = new StandInServer();
    private DredgeVipActivity vip;

    @Before
    public void setUp() throws Exception {
        ServerConfig.setServerUrl(server.start());
        Steps.register(server, "Lin");
        // The VIP screen is opened only after the login has finished.
        Steps.login();
        vip = Robolectric.buildActivity(DredgeVipActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * No toast may have been shown yet, so a null toast counts as not matching.
     */
    private static boolean toastHas(String text) {
        String toast = ShadowToast.getTextOfLatestToast();
        return toast != null && toast.contains(text);
    }

    /** Once the products have loaded, the user opens VIP, picks the way to pay (its row) and confirms the payment. */
    private void confirmPayment(int way) throws Exception {
        // The latest dialog is the one shown while products load; the VIP tap must wait until it
        // closes.
        Dialog wait = ShadowDialog.getLatestDialog();
        Steps.await(() -> !wait.isShowing());
        Steps.click(vip.findViewById(R.id.tv_dredge_vip));
        // Runs the queued fragment work so the payment dialog tagged "df" can be found.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment pay = (DialogFragment) vip.getSupportFragmentManager().findFragmentByTag("df");
        Steps.click(pay.getDialog().findViewById(way));
        // Picking a row must check only that row's box, for example rl_wechat checks cb_wechat_pay
        // and unchecks cb_ail_pay.
        assertEquals(way == R.id.rl_alipay, ((CheckBox) pay.getDialog().findViewById(R.id.cb_ail_pay)).isChecked());
        assertEquals(way == R.id.rl_wechat, ((CheckBox) pay.getDialog().findViewById(R.id.cb_wechat_pay)).isChecked());
        Steps.click(pay.getDialog().findViewById(R.id.bt_confirm_pay));
    }

    @Test
    public void purchaseEndsUnpaid() throws Exception {
        confirmPayment(R.id.rl_alipay);
        Steps.await(() -> toastHas("unpaid"));
        // An unpaid result grants no VIP level, starts no screen and leaves the VIP screen open.
        assertEquals(0, LoginManager.getVipLevel());
        assertNull(shadowOf(vip).getNextStartedActivity());
        assertFalse(vip.isFinishing());
    }

    @Test
    public void paidPurchaseReachesTheSuccessPage() throws Exception {
        server.setPaid();
        confirmPayment(R.id.rl_wechat);
        // WeChat is not installed in the test, so the app shows that toast. The payment is then
        // answered by hand below, the way WeChat would answer.
        Steps.await(() -> toastHas(vip.getString(R.string.pay_no_wx_installed)));
        // A successful PayResp is written into a bundle addressed to the app's WXPayEntryActivity
        // and marked with the SDK's message token. MMessageActV2.send then starts that activity
        // from vip.
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = vip.getPackageName();
        answer.targetClassName = WXPayEntryActivity.class.getName();
        answer.bundle = new Bundle();
        paid.toBundle(answer.bundle);
        answer.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.send(vip, answer);
        Intent entry = shadowOf(vip).getNextStartedActivity();
        // The entry activity is built from the captured intent; it must handle the response and
        // finish.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, entry).setup().get().isFinishing());
        Steps.await(() -> vip.isFinishing());
        // The paid answer closes the VIP screen and starts DredgeSucceedActivity for a result. The
        // VIP level read here is still 0.
        assertEquals(DredgeSucceedActivity.class.getName(), shadowOf(vip).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertEquals(0, LoginManager.getVipLevel());
    }

    @Test
    public void wrongActivationCodeIsRefused() throws Exception {
        Steps.click(vip.findViewById(R.id.tv_key_convert));
        Dialog exchange = ShadowDialog.getLatestDialog();
        ((EditText) exchange.findViewById(app.dialog.ViewIds.alert_dialog_input_edittext)).setText("ABCD-1234");
        // Waits 100 ms for the dialog's button, finds it by its text and taps it.
        Steps.clickInDialog(vip.getString(R.string.exchange_now));
        Steps.await(() -> toastHas("activation code not accepted"));
        // The refused code leaves the exchange dialog open and grants no level.
        assertTrue(exchange.isShowing());
        assertEquals(0, LoginManager.getVipLevel());
    }

    @Test
    public void pageImageIsNotSavedWhenStorageIsDenied() throws Exception {
        // No grantStorage here, so the save must ask for storage permission.
        VipWebView page = Robolectric.buildActivity(VipWebView.class).setup().get();
        // Counts the toasts shown so far, so that any new one can be detected.
        int toasts = ShadowToast.shownToastCount();
        Steps.js(page.getWindow().getDecorView(), "jScript", "saveImage", ServerConfig.getWebBaseUrl() + "/card.png");
        // The fragment that asks for the permission; the denial is delivered to it directly.
        RxPermissions.RequestFragment ask = (RxPermissions.RequestFragment) page.getFragmentManager().findFragmentByTag("RxPermissionsStandIn");
        ask.onRequestPermissionsResult(42, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        Thread.sleep(500); // a save would run on its own thread and report on the UI thread
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount()); // no save was tried, so none is reported
    }

    @Test
    public void pageImageThatCannotBeLoadedIsReportedNotSaved() throws Exception {
        // Adds external storage and grants the storage permissions, so the save gets as far as
        // loading the image.
        Steps.grantStorage();
        VipWebView page = Robolectric.buildActivity(VipWebView.class).setup().get();
        Object bridge = shadowOf(Steps.webView(page.getWindow().getDecorView())).getJavascriptInterface("jScript");
        // The page's script reaches the bridge on a WebView background thread, not the UI thread.
        Thread script = new Thread(() -> ReflectionHelpers.callInstanceMethod(bridge, "saveImage", ClassParameter.from(String.class, ServerConfig.getWebBaseUrl() + "/no-such-card.png")));
        script.start();
        // join makes sure the bridge call has returned before waiting for its toast on the main
        // looper.
        script.join();
        // The server has no such image, so the load fails and save_fail is shown.
        Steps.await(() -> page.getString(R.string.save_fail).equals(ShadowToast.getTextOfLatestToast()));
    }
}
