/*
 * Checks that a tracking post made while the server is down stays in the local track table and
 * reaches a new server once a teacher signs in. Waiting for a nonzero TrackDaoHelper count shows
 * the failed post was kept; waiting for zero shows it was sent.
 */
package com.lordanor.wkb.interaction;

import static org.junit.Assert.assertTrue;

import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.db.dao.TrackDaoHelper;
import com.lordanor.wkb.importer.Theme6Main;
import com.lordanor.wkb.offline.SignedIn;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import app.config.ServerConfig;
import stubs.server.StandInServer;

// Classroom actions are tracked; a post that fails is kept and sent by the next sync
@RunWith(RobolectricTestRunner.class)
public class TrackingJobTest {
    private StandInServer server = new StandInServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void trackingPostKeptOfflineIsSentAfterSignIn() throws Exception {
        ServerConfig.setServerUrl(server.start());
        SignedIn.freshDevice();
        SignedIn.classWith(server, "Class Seven", "Amy");
        Theme6Main board = SignedIn.board("sharescreen");
        Steps.click(board.findViewById(R.id.tbar_interactive));
        // The server is stopped before the review click, so the post that click triggers cannot
        // reach it.
        server.stop();
        Steps.click(board.findViewById(R.id.screenshare_review));
        SignedIn.until(() -> TrackDaoHelper.getInstance().getTotalCount() > 0, 20);

        // A fresh server and URL, so its logs hold only what arrives after the restart.
        server = new StandInServer();
        ServerConfig.setServerUrl(server.start());
        SignedIn.as(server, "13900000090", "Teacher");
        SignedIn.until(() -> TrackDaoHelper.getInstance().getTotalCount() == 0);
        List<JSONObject> logs = ReflectionHelpers.getField(server, "logs");
        assertTrue(logs.stream().anyMatch(l -> "service/track/log".equals(l.optString("path"))));
    }
}
