/*
 * Checks the About screen against a local server started before each test and stopped after it.
 * One test sees the up-to-date message, and another announces version 5.0.0 first and sees the
 * update offer. A third checks the version text, the complaint and privacy links, the seven-tap
 * title entry and the guide reset on a logo long press. Started activities are read from the
 * shadow's queue, so assertions must follow the order in which screens were launched.
 */
package com.lordanor.wkb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.mirage.MirageActivity;
import com.lordanor.wkb.util.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.config.ServerConfig;
import stubs.server.StandInServer;

// The update check in About reports the app up to date, or offers the newer version the server announces; About's version, links, guide reset and the 7-tap entry.
@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {
    private final StandInServer server = new StandInServer();
    private AboutUs about;

    @Before
    public void setUp() throws Exception {
        // Points the app at the local server before any activity is built, so the update check in
        // onCreate reaches it.
        ServerConfig.setServerUrl(server.start());
        DeviceUtils.initDeviceInfo();
        // Fails early if the device info did not yield a screen size above 7, so the later screen
        // checks are not misread.
        assertTrue(AppContext.getScreenSize() > 7);
        about = Robolectric.buildActivity(AboutUs.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Each call consumes one intent from the shadow's started-activity queue, so calls must match
     * launch order.
     */
    private String next() {
        return shadowOf(about).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void updateCheckReportsUpToDate() throws Exception {
        TextView version = about.findViewById(R.id.tv_newversion);
        // Waits because the update result arrives asynchronously after setup.
        Steps.await(() -> version.getVisibility() == View.VISIBLE);
        assertEquals(about.getString(R.string.current_is_newest), version.getText().toString());
        // With no newer version, the update button stays hidden.
        assertTrue(about.findViewById(R.id.tv_update).getVisibility() != View.VISIBLE);
    }

    @Test
    public void updateCheckOffersTheNewerVersion() throws Exception {
        // The announcement must come before a new activity is built, because the activity from
        // setUp already ran its check with nothing announced.
        server.announceVersion(2, "5.0.0", "Faster boards", new byte[4096]);
        AboutUs newer = Robolectric.buildActivity(AboutUs.class).setup().get();
        View update = newer.findViewById(R.id.tv_update);
        Steps.await(() -> update.getVisibility() == View.VISIBLE);
        TextView version = newer.findViewById(R.id.tv_newversion);
        assertTrue(version.getText().toString().endsWith(":5.0.0"));
        Steps.click(update);
        Intent offer = shadowOf(newer).getNextStartedActivity();
        assertEquals(Update.class.getName(), offer.getComponent().getClassName());
        // The size extra carries the announced payload length, 4096 bytes here.
        assertEquals(4096, offer.getIntExtra("size", 0));
    }

    @Test
    public void versionLinksGuideResetAndHiddenEntry() {
        assertEquals("1.0", ((TextView) about.findViewById(R.id.appversion)).getText().toString());
        // The top-right title button leads to the complaint screen.
        Steps.click(about.findViewById(R.id.title_right));
        assertEquals(ComplaintActivity.class.getName(), next());
        Steps.click(about.findViewById(R.id.privacy_policy));
        // The privacy link fires a plain ACTION_VIEW intent with no component, so it is read
        // directly instead of through next().
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
        View title = about.findViewById(R.id.title_center);
        // Seven ACTION_DOWN events with no ACTION_UP, so the entry counts touch-downs rather than
        // completed clicks.
        for (int i = 0; i < 7; i++) {
            title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        }
        assertEquals(MirageActivity.class.getName(), next());
        // Both guide flags start at 1 so that the reset shows as a change to 0.
        BaseApplication.set("page_guide", 1);
        BaseApplication.set("menu_guide", 1);
        // Runs main-looper tasks due within the next 200 ms before the logo is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        View logo = about.findViewById(R.id.iv_img);
        Steps.assertOnScreen(logo);
        logo.performLongClick();
        // The long press opens a confirmation dialog, and the reset only happens after the confirm
        // button.
        Steps.clickInDialog(about.getString(R.string.ensure));
        // Reading with default 1 and getting 0 proves a 0 was written, not that the key is
        // missing.
        assertEquals(0, BaseApplication.get("page_guide", 1));
        assertEquals(0, BaseApplication.get("menu_guide", 1));
    }
}
