package com.lordanor.wkb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.ad.ui.AdDetail;
import com.lordanor.wkb.ad.ui.MainAdPop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// N1: the main-screen pop-up ad and its show quota; N2: an ad link opens the ad page, or the login first when it asks for one.
@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {
    private Activity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static byte[] mainAd(String adid) {
        return ("{\"code\":1,\"msg\":\"ok\",\"data\":{\"adid\":\"" + adid + "\",\"showtype\":\"30\","
                + "\"jumpurl\":\"https://ad.test/page?activity=5\",\"images\":[]}}").getBytes();
    }

    @Test
    public void popUpAdShowsOncePerAd() {
        AdHelper ads = new AdHelper(host);
        ads.handleMainAdResponse(mainAd("42"));
        Intent pop = shadowOf(host).getNextStartedActivity();
        assertEquals(MainAdPop.class.getName(), pop.getComponent().getClassName());
        assertTrue(pop.getStringExtra("json").contains("\"42\""));
        assertEquals(42, AdHelper.getShowTimes("sp_main_ad_show_times"));
        assertEquals(1, AdHelper.getClickTimes("sp_main_ad_show_times"));
        ads.handleMainAdResponse(mainAd("42"));
        assertNull(shadowOf(host).getNextStartedActivity());
        ads.handleMainAdResponse(mainAd("43"));
        assertEquals(MainAdPop.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        Robolectric.buildActivity(MainAdPop.class, pop).setup();
    }

    @Test
    public void adLinkOpensItsPageOrLoginFirst() {
        assertTrue(AdHelper.openAdUrl(host, "https://ad.test/page?activity=5&share=1", "42", false));
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(AdDetail.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getBooleanExtra("isshare", false));
        assertEquals("5", page.getStringExtra("messageId"));
        AdHelper.openAdUrl(host, "https://ad.test/page?activity=5&login=1", "42", false);
        assertEquals(AccountInput.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
