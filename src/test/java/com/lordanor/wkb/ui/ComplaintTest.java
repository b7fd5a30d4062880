/*
 * Fills in the complaint form against a local server: submitting without content shows a
 * validation toast, and a full form is sent. After success the submit button is disabled and a
 * success toast shows. The screen closes on a delay, not at once.
 */
package com.lordanor.wkb.ui;

import static com.lordanor.wkb.Steps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.config.ServerConfig;
import stubs.server.StandInServer;

// A complaint is checked for its fields, sent to the server, and the screen closes once it is received.
@RunWith(RobolectricTestRunner.class)
public class ComplaintTest {
    private final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        ServerConfig.setServerUrl(server.start());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void complaintIsSubmitted() throws Exception {
        ComplaintActivity screen = Robolectric.buildActivity(ComplaintActivity.class).setup().get();
        type(screen, R.id.et_uname, "Lin");
        type(screen, R.id.et_contacts, "13800000001");
        Steps.click(screen.findViewById(R.id.bt_submit));
        // Name and contact are filled but content is empty, so the content check rejects the form.
        assertEquals("投诉举报内容不能为空", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_content, "An ad shows wrong prices.");
        Steps.click(screen.findViewById(R.id.bt_submit));
        // The button disables once the server has accepted the complaint, which is the signal the
        // request finished.
        Steps.await(() -> !screen.findViewById(R.id.bt_submit).isEnabled());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("您的投诉举报已提交成功"));
        // Right after success the screen is still open, so the close is scheduled rather than
        // immediate.
        assertFalse(screen.isFinishing());
        // Advancing the main looper by 3 seconds runs the delayed finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(screen.isFinishing());
    }
}
