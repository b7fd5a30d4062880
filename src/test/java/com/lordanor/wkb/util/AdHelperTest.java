package com.lordanor.wkb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.ad.ui.AdDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// N2: an ad link opens the ad page, or the login first when it asks for one.
@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {
    private Activity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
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
