/*
 * Opens the help centre and reads the URL its web view loaded, which must contain "helplist". That
 * URL is passed to HelpDetail, whose JavaScript bridge is called with "play" and a local video
 * path. The test then expects LocalVideoPlay2 to start with that path in the "videouri" extra.
 */
package com.lordanor.wkb.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lordanor.wkb.Steps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The help centre opens the help list, and a help page's "play" plays its tutorial video.
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void helpListAndTutorialVideo() throws Exception {
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        // Finds the screen's web view and reads the last URL loaded into it.
        String helpList = shadowOf(Steps.webView(help.getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(helpList.contains("helplist"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), HelpDetail.class).putExtra("url", helpList);
        HelpDetail detail = Robolectric.buildActivity(HelpDetail.class, open).setup().get();
        // Calls the page bridge named "jScript" with method "play", as the help page's play button
        // would.
        Steps.js(detail.getWindow().getDecorView(), "jScript", "play", "file:///sdcard/tutorial.mp4");
        Intent video = shadowOf(detail).getNextStartedActivity();
        assertEquals(LocalVideoPlay2.class.getName(), video.getComponent().getClassName());
        assertEquals("file:///sdcard/tutorial.mp4", video.getStringExtra("videouri"));
    }
}
