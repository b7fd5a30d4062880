/*
 * Robolectric tests of answer-card binding and the buzzer race. They use a ClassroomPc that the
 * board shares its screen with; it returns the actions the board sends and injects the PC's
 * replies. setUp creates a class of two students, opens the board in sharescreen mode and switches
 * to the interactive toolbar, so each test starts there. The binding test has the PC report two
 * card presses through the mirage screen, then checks the members' stored card ids after sync. The
 * race test first gives each member a card id on the server, then runs a race in which the first
 * card pressed wins.
 */
package com.lordanor.wkb.offline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.db.dao.TeachUserClazzDaoHelper;
import com.lordanor.wkb.importer.Theme6Main;
import com.lordanor.wkb.mirage.MirageActivity;
import com.lordanor.wkb.offline.ui.Evaluate;
import com.lordanor.wkb.offline.view.race.FloatingRace;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.RequestSender;
import app.config.ServerConfig;
import stubs.server.StandInServer;

// Binding answer cards and the buzzer race, with a loopback classroom PC relaying the cards
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {
    private final StandInServer server = new StandInServer();
    /**
     * The server-side id of the class that setUp builds, used to query its members.
     */
    private int clsid;
    /**
     * The board opened in setUp in sharescreen mode, shared to the PC in each test.
     */
    private Theme6Main board;

    @Before
    public void setUp() throws Exception {
        ServerConfig.setServerUrl(server.start());
        SignedIn.freshDevice();
        clsid = SignedIn.classWith(server, "Class Nine", "Amy", "Ben");
        board = SignedIn.board("sharescreen");
        Steps.click(board.findViewById(R.id.tbar_interactive));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cardsPressedAtThePcAreBoundToTheStudents() throws Exception {
        // try-with-resources closes the PC before the stored members are read.
        try (ClassroomPc pc = new ClassroomPc()) {
            pc.shareFrom(board);
            MirageActivity mirage = Robolectric.buildActivity(MirageActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The class list labels each class as name(classid), where classid comes from the
            // local record for clsid.
            String classid = TeachUserClazzDaoHelper.getInstance().queryByClsid(clsid).getClassid();
            SignedIn.tapText(mirage.findViewById(R.id.clazz_list), "Class Nine(" + classid + ")");
            // pc.heard returns the message the board sent with that action. Replying checkdevice
            // state "1" moves the board on to autotest, after which each answer message reports
            // one card.
            pc.heard("checkdevice");
            pc.says(new JSONObject("{\"action\":\"checkdevice\",\"data\":{\"state\":\"1\"}}"));
            pc.heard("autotest");
            pc.says(new JSONObject("{\"action\":\"answer\",\"data\":{\"cardid\":\"C1\"}}"));
            pc.says(new JSONObject("{\"action\":\"answer\",\"data\":{\"cardid\":\"C2\"}}"));
            View status = ((ViewGroup) mirage.findViewById(R.id.cards_list)).getChildAt(0);
            // check_device_tip is formatted with 2, the number of cards answered. The two taps on
            // the status row must bring it to complete.
            String scanned = String.format(mirage.getString(R.string.check_device_tip), 2);
            SignedIn.until(() -> scanned.equals(((TextView) ((ViewGroup) status).getChildAt(0)).getText().toString()));
            Steps.click(status);
            Steps.click(status);
            SignedIn.until(() -> mirage.getString(R.string.complete).equals(((TextView) ((ViewGroup) status).getChildAt(0)).getText().toString()));
        }
        // Sync must finish before the members are read. Across the two students, the card ids must
        // be exactly C1 and C2.
        SignedIn.synced();
        Set<String> cards = new HashSet<>();
        for (TeachClazzMember m : TeachClazzMemberDaoHelper.getInstance().queryByClazz(clsid)) cards.add(m.getCardid());
        assertEquals(new HashSet<>(Arrays.asList("C1", "C2")), cards);
    }

    @Test
    public void firstCardPressedWinsTheRaceAndIsEvaluated() throws Exception {
        // Gives each member the card id "card-" plus their username on the server, then syncs so
        // the board's members carry those ids.
        for (TeachClazzMember m : TeachClazzMemberDaoHelper.getInstance().queryByClazz(clsid)) {
            Steps.reply(h -> RequestSender.send(AppContext.getToken(), String.valueOf(m.getUserid()), "card-" + m.getUsername(), h));
        }
        SignedIn.synced();
        try (ClassroomPc pc = new ClassroomPc()) {
            pc.shareFrom(board);
            Steps.click(board.findViewById(R.id.screenshare_race));
            View race = Steps.find(board.getWindow().getDecorView(), v -> v instanceof FloatingRace);
            // The board's checkdevice must list both bound cards. The start text only turns
            // theme2_green once the PC answers state "1".
            assertEquals(2, pc.heard("checkdevice").getJSONObject("data").getJSONArray("cardlist").length());
            pc.says(new JSONObject("{\"action\":\"checkdevice\",\"data\":{\"state\":\"1\"}}"));
            TextView start = race.findViewById(R.id.race_start_text);
            int ready = board.getResources().getColor(R.color.theme2_green);
            SignedIn.until(() -> start.getCurrentTextColor() == ready);
            Steps.click(start);
            pc.heard("startrace");
            // Ben's card arrives before Amy's, so Ben must win. The evaluate button then opens
            // Evaluate with Ben as the first userName.
            pc.says(new JSONObject("{\"action\":\"race\",\"data\":{\"cardid\":\"card-Ben\"}}"));
            pc.says(new JSONObject("{\"action\":\"race\",\"data\":{\"cardid\":\"card-Amy\"}}"));
            TextView winner = race.findViewById(R.id.race_user_name);
            SignedIn.until(() -> "Ben".equals(winner.getText().toString()));
            Steps.click(race.findViewById(R.id.evaluate_text));
            Intent evaluate = shadowOf(board).getNextStartedActivityForResult().intent;
            assertEquals(Evaluate.class.getName(), evaluate.getComponent().getClassName());
            assertEquals("Ben", evaluate.getStringArrayExtra("userName")[0]);
            Steps.click(race.findViewById(R.id.iv_close));
        }
    }
}
