package com.lordanor.wkb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lordanor.wkb.Steps;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.ad.ui.AdDetail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.RequestSender;
import app.config.ServerConfig;
import stubs.server.StandInServer;

// An ad link opens the ad page, or the login first when it asks for one. A new launch ad replaces the cached one.
@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {
    /**
     * A fresh bare activity is built before each test. Its shadow records every intent started
     * from it, and getNextStartedActivity hands them back one at a time in order.
     */
    private Activity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void adLinkOpensItsPageOrLoginFirst() {
        // The query carries activity=5 and share=1. The assertions below show these arriving on
        // AdDetail as messageId "5" and isshare true.
        assertTrue(AdHelper.openAdUrl(host, "https://ad.test/page?activity=5&share=1", "42", false));
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(AdDetail.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getBooleanExtra("isshare", false));
        assertEquals("5", page.getStringExtra("messageId"));
        // The same URL with login=1 added starts the login screen instead of AdDetail.
        AdHelper.openAdUrl(host, "https://ad.test/page?activity=5&login=1", "42", false);
        assertEquals(AccountInput.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newLaunchAdIsFetchedInPlaceOfTheCachedOne() throws Exception {
        StandInServer server = new StandInServer();
        // The server URL must be set before any request is built, so it comes first.
        ServerConfig.setServerUrl(server.start());
        try {
            // Storage access is granted so the helper can write ad images under the external cache
            // directory.
            Steps.grantStorage();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // A blank 90x160 PNG is the image for both ads. Only where it is stored matters, not
            // what it shows.
            ImageIO.write(new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB), "png", png);
            File cache = new File(host.getExternalCacheDir(), "launch_ad");
            String spring = server.addAd("launch", "10", "Spring course", "https://ad.test/spring", png.toByteArray());
            new AdHelper(host).handleLaunchAdResponse(Steps.reply(RequestSender::getLaunchAd).toString().getBytes());
            Steps.await(() -> new File(cache, spring + ".png").exists());
            String summer = server.addAd("launch", "10", "Summer course", "https://ad.test/summer", png.toByteArray());
            // A second helper plays the part of a later app start. After the summer ad arrives,
            // getAdFile must point at the summer image, not the spring one.
            AdHelper next = new AdHelper(host);
            next.handleLaunchAdResponse(Steps.reply(RequestSender::getLaunchAd).toString().getBytes());
            Steps.await(() -> new File(cache, summer + ".png").exists());
            assertEquals(new File(cache, summer + ".png"), next.getAdFile());
        } finally {
            server.stop();
        }
    }
}
