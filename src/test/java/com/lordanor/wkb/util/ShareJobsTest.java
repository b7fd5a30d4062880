/*
 * Records every API call through the static ApiClient.listener hook, then opens the invitation
 * screen for ad 77 as a signed-in user. It checks that a view log was sent with the ad id, taps
 * the first share target, and waits for a share log whose params include type=10. The hook is
 * cleared in stop so later tests do not write into this list.
 */
package com.lordanor.wkb.util;

import static com.lordanor.wkb.library.LibraryKit.idle;
import static com.lordanor.wkb.library.LibraryKit.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.ad.ui.InviteFriendActivity;
import com.lordanor.wkb.library.LibraryKit;

import app.api.ApiClient;
import app.api.ApiListener;
import app.config.ServerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandInServer;

/** A page shared to WeChat from an ad's invitation is reported to the server with its log id. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {
    private final StandInServer server = new StandInServer();
    /**
     * One entry per request, in the order sent: the path from "/service/" onward, a space, then
     * the params map.
     */
    private final List<String> sent = new ArrayList<>();

    @Before
    public void start() throws Exception {
        ServerConfig.setServerUrl(server.start());
        LibraryKit.appFolders();
        // The hook is static, so it stays in place until stop sets it back to null.
        ApiClient.listener = new ApiListener() {
            @Override
            public void onParams(String url, Map<String, Object> params) {
                sent.add(url.substring(url.indexOf("/service/")) + " " + params);
            }

            @Override
            public void onHeaders(String url, Map<String, String> headers) {
            }
        };
    }

    @After
    public void stop() {
        ApiClient.listener = null;
        server.stop();
    }

    @Test
    public void shareToWechatIsReported() throws Exception {
        LibraryKit.signIn(server, "13800000041");
        Steps.grantStorage();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteFriendActivity.class)
                .putExtra("adid", "77").putExtra("type", 0);
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class, intent).setup().get();
        ViewPager posters = invite.findViewById(R.id.vp_invite);
        // The poster pager gets its adapter only after the page data has loaded, so the request
        // log is complete enough to check from here on.
        waitUntil("posters", () -> posters.getAdapter() != null);
        // If no view log was sent, the fallback is "" so that assertEquals reports both values
        // instead of the stream throwing.
        String viewLog = sent.stream().filter(s -> s.startsWith("/service/ad/viewlog")).findFirst().orElse("");
        assertEquals("/service/ad/viewlog {adid=77}", viewLog);
        RecyclerView share = invite.findViewById(R.id.rv_share);
        // Idling lets the share list bind its rows, so the holder at position 0 exists.
        idle();
        LibraryKit.tap(share.findViewHolderForAdapterPosition(0).itemView);
        // The share report is sent in the background, so the test polls the log instead of reading
        // it right after the tap.
        waitUntil("share reported", () -> sent.stream().anyMatch(s -> s.startsWith("/service/ad/sharelog")));
        String report = sent.stream().filter(s -> s.startsWith("/service/ad/sharelog")).findFirst().get();
        assertEquals(true, report.contains("type=10"));
    }
}
