package com.lordanor.wkb.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.ad.ui.MainAdPop;
import com.lordanor.wkb.ui.Update;
import com.lordanor.wkb.util.AdHelper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.RequestSender;
import app.config.ServerConfig;
import stubs.server.StandInServer;

// The main-screen pop-up ad held by the server shows once, its show and tap counted; a newer version is offered on launch.
@RunWith(RobolectricTestRunner.class)
public class LaunchOffersTest {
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
     * Takes started intents off the activity one at a time until one names type, with the check
     * run under Steps.await. Intents of other types are consumed and dropped. The one-slot array
     * lets the lambda store the match, since a lambda can only capture effectively final locals.
     */
    private static Intent started(Launch1Activity menu, Class<?> type) throws InterruptedException {
        Intent[] found = {null};
        Steps.await(() -> {
            for (Intent next; found[0] == null && (next = shadowOf(menu).getNextStartedActivity()) != null; ) {
                if (next.getComponent().getClassName().equals(type.getName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void popUpAdShowsOnceAndCountsItsTap() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 120 by 140 PNG is the ad image the server hands out.
        ImageIO.write(new BufferedImage(120, 140, BufferedImage.TYPE_INT_RGB), "png", png);
        String page = ServerConfig.getCurrentBaseUrl() + "/summer";
        String adid = server.addAd("main", "30", "Summer course", page, png.toByteArray());
        Intent pop = started(Robolectric.buildActivity(Launch1Activity.class).setup().get(), MainAdPop.class);
        assertEquals(Integer.parseInt(adid), AdHelper.getShowTimes("sp_main_ad_show_times"));
        assertEquals(1, AdHelper.getClickTimes("sp_main_ad_show_times"));

        // A second launch of the menu: the ad it fetches again must not open another pop-up.
        Launch1Activity again = Robolectric.buildActivity(Launch1Activity.class).setup().get();
        Steps.reply(h -> RequestSender.requestMainAd(h));
        // The real-time sleep gives the reply to requestMainAd time to arrive before idling the
        // main looper runs what it posted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every intent this launch started; none may be the pop-up.
        for (Intent next; (next = shadowOf(again).getNextStartedActivity()) != null; ) {
            assertTrue(!next.getComponent().getClassName().equals(MainAdPop.class.getName()));
        }

        // The pop-up is built from the intent the first launch produced, and a tap on its image
        // must raise the stored click count to 1.
        MainAdPop ad = Robolectric.buildActivity(MainAdPop.class, pop).setup().get();
        View image = Steps.find(ad.getWindow().getDecorView(), v -> v.getId() == R.id.iv_item);
        Steps.click(image);
        assertEquals(1, AdHelper.getClickTimes("sp_main_ad_click_times"));
    }

    @Test
    public void newerVersionIsOfferedOnLaunch() throws Exception {
        // Announces version 5.0.0 with a 4096-byte zero payload; only the version string and the
        // description are checked on the Update screen.
        server.announceVersion(2, "5.0.0", "Faster boards", new byte[4096]);
        Intent offer = started(Robolectric.buildActivity(Launch1Activity.class).setup().get(), Update.class);
        Update update = Robolectric.buildActivity(Update.class, offer).setup().get();
        // Only the ending is compared, because the version after the colon is what the test
        // controls.
        assertTrue(((TextView) update.findViewById(R.id.update_version)).getText().toString().endsWith(":5.0.0"));
        assertEquals("Faster boards", ((TextView) update.findViewById(R.id.update_desc)).getText().toString());
    }
}
