/*
 * Drives AppStart under Robolectric and reads the activities it starts from its shadow.
 * answerConsent() covers the first-run round trip: it expects PrivacyPolicy to be started for
 * result, builds that screen from the same intent, clicks a button and hands that screen's result
 * back to AppStart. The policy flag in AppContext is the state the tests set up or check. The ad
 * test also runs a local server, which is stopped in finally.
 */
package com.lordanor.wkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.lordanor.wkb.account.ui.PrivacyPolicy;
import com.lordanor.wkb.ad.ui.AdDetail;
import com.lordanor.wkb.importer.Theme6Main;
import com.lordanor.wkb.launch.Launch1Activity;
import com.lordanor.wkb.util.AdHelper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.config.ServerConfig;
import stubs.server.StandInServer;

// The splash asks for privacy consent on the first run, then goes on to the launch screen; later runs go straight on.
// The launch ad held by the server is fetched, shows on the next start (its show counted) and a tap opens its page over the board.
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        Steps.device();
    }

    private AppStart answerConsent(int button) {
        // setup() takes the activity through create, start and resume.
        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
        ShadowActivity.IntentForResult consent = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(PrivacyPolicy.class.getName(), consent.intent.getComponent().getClassName());
        assertEquals(9001, consent.requestCode);
        // Drops the next plain started-activity entry, so later getNextStartedActivity calls see
        // only what follows the consent request.
        shadowOf(start).getNextStartedActivity();
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class, consent.intent).setup().get();
        Steps.click(policy.findViewById(button));
        // Either button must finish the policy screen.
        assertTrue(policy.isFinishing());
        // The policy's own result code and intent are passed back as AppStart's activity result;
        // the 2 s idle then lets its delayed navigation run.
        shadowOf(start).receiveResult(consent.intent, shadowOf(policy).getResultCode(), shadowOf(policy).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return start;
    }

    @Test
    public void firstRunAgreedGoesOnAndIsRemembered() {
        AppStart start = answerConsent(R.id.btnAgree);
        // Agreeing leads on to Launch1Activity and stores 1 as the policy flag.
        assertEquals(Launch1Activity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, AppContext.getHasReadPolicy());
    }

    @Test
    public void firstRunDeclinedCloses() {
        AppStart start = answerConsent(R.id.btnUnagree);
        // Declining finishes AppStart without starting anything and leaves the flag at 0.
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
        assertEquals(0, AppContext.getHasReadPolicy());
    }

    @Test
    public void laterRunGoesStraightOn() {
        // With the flag already 1, no consent screen is requested.
        AppContext.setHasReadPolicy(1);
        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(Launch1Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void networkBackDuringTheFadeGoesOn() {
        Steps.grantStorage();
        AppContext.setHasReadPolicy(1);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network leaves the device offline when AppStart is created.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Only create() runs here, so the network can come back before the rest of the lifecycle.
        ActivityController<AppStart> controller = Robolectric.buildActivity(AppStart.class).create();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The remaining lifecycle steps run by hand with Wi-Fi connected.
        AppStart start = controller.start().postCreate(null).resume().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Launch1Activity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchAdShowsAndOpensItsPage() throws Exception {
        StandInServer server = new StandInServer();
        ServerConfig.setServerUrl(server.start());
        try {
            Steps.grantStorage();
            AppContext.setHasReadPolicy(1);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // A blank 90x160 PNG serves as the ad image.
            ImageIO.write(new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB), "png", png);
            // The ad's page link carries activity=8, which the page intent must later pass on as
            // messageId "8".
            String adid = server.addAd("launch", "30", "Spring course", ServerConfig.getCurrentBaseUrl() + "/spring?activity=8", png.toByteArray());
            AppStart first = Robolectric.buildActivity(AppStart.class).setup().get();
            // The first start is expected to download the image to launch_ad/<adid>.png in the
            // external cache.
            File cached = new File(first.getExternalCacheDir(), "launch_ad/" + adid + ".png");
            Steps.await(cached::exists);
            // The first start still goes straight on to Launch1Activity.
            assertEquals(Launch1Activity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
            // A second start finds the cached ad and shows it in fl_ad.
            AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(View.VISIBLE, start.findViewById(R.id.fl_ad).getVisibility());
            assertEquals(Integer.parseInt(adid), AdHelper.getShowTimes("sp_launch_ad_show_times"));
            assertEquals(1, AdHelper.getClickTimes("sp_launch_ad_show_times"));
            Steps.click(start.findViewById(R.id.fl_ad));
            // Two intents are started in order: the ad page first, then the board.
            Intent page = shadowOf(start).getNextStartedActivity();
            Intent board = shadowOf(start).getNextStartedActivity();
            assertEquals(Theme6Main.class.getName(), board.getComponent().getClassName());
            assertEquals(AdDetail.class.getName(), page.getComponent().getClassName());
            assertEquals("8", page.getStringExtra("messageId"));
            assertEquals(1, AdHelper.getClickTimes("sp_launch_ad_click_times"));
            // The tap also finishes AppStart.
            assertTrue(start.isFinishing());
        } finally {
            server.stop();
        }
    }
}
