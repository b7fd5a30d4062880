package com.lordanor.wkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lordanor.wkb.account.ui.PrivacyPolicy;
import com.lordanor.wkb.launch.Launch1Activity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

// A1: the splash asks for privacy consent on the first run, then goes on to the launch screen; later runs go straight on.
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        Steps.device();
    }

    private AppStart answerConsent(int button) {
        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
        ShadowActivity.IntentForResult consent = shadowOf(start).getNextStartedActivityForResult();
        assertEquals(PrivacyPolicy.class.getName(), consent.intent.getComponent().getClassName());
        assertEquals(9001, consent.requestCode);
        shadowOf(start).getNextStartedActivity();
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class, consent.intent).setup().get();
        Steps.click(policy.findViewById(button));
        assertTrue(policy.isFinishing());
        shadowOf(start).receiveResult(consent.intent, shadowOf(policy).getResultCode(), shadowOf(policy).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return start;
    }

    @Test
    public void firstRunAgreedGoesOnAndIsRemembered() {
        AppStart start = answerConsent(R.id.btnAgree);
        assertEquals(Launch1Activity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, AppContext.getHasReadPolicy());
    }

    @Test
    public void firstRunDeclinedCloses() {
        AppStart start = answerConsent(R.id.btnUnagree);
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
        assertEquals(0, AppContext.getHasReadPolicy());
    }

    @Test
    public void laterRunGoesStraightOn() {
        AppContext.setHasReadPolicy(1);
        AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(Launch1Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
    }
}
