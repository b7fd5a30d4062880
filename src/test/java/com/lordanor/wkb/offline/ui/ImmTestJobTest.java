/*
 * Covers the instant test answered on cards from a board shared to a loopback classroom PC. The
 * first test checks that the test button refuses to open before sharing. After sharing, it checks
 * that the button opens the test screen with the class id and the PC's address. It then runs an
 * instant test with two card answers, ends it with A marked right, and checks the statistics both
 * at once and from the interaction records. The second test collapses the testing dialog and
 * checks that a PC error still reaches the panel. After ending the test, it checks that a late
 * card answer leaves the shown rate unchanged.
 */
package com.lordanor.wkb.offline.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.importer.Theme6Main;
import com.lordanor.wkb.offline.ClassroomPc;
import com.lordanor.wkb.offline.SignedIn;
import com.lordanor.wkb.offline.dialog.ImmTestCreateQuestOptimized1Dialog;
import com.lordanor.wkb.offline.dialog.ImmTestSelectRightAnswerDialog;
import com.lordanor.wkb.offline.dialog.ImmTestTestingDialog;
import com.lordanor.wkb.offline.view.ImmTestView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.config.RequestSender;
import app.config.ServerConfig;
import stubs.server.StandInServer;

// The card test (needs the share; opens for the class), the instant test answered on cards, and the interaction records
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ImmTestJobTest {
    private final StandInServer server = new StandInServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cardAnswersToAnInstantTestGiveItsStatistics() throws Exception {
        int clsid = classWithCards();
        Theme6Main board = SignedIn.board("sharescreen");
        Steps.click(board.findViewById(R.id.tbar_interactive));
        Steps.click(board.findViewById(R.id.screenshare_test));
        // Before any share, the test button only shows a toast.
        assertEquals(board.getString(R.string.can_be_used_after_screen_share), ShadowToast.getTextOfLatestToast());
        try (ClassroomPc pc = new ClassroomPc()) {
            pc.shareFrom(board);
            Steps.click(board.findViewById(R.id.screenshare_test));
            // After sharing, the button starts the test screen for result with the class id and
            // the PC's address.
            ShadowActivity.IntentForResult test = shadowOf(board).getNextStartedActivityForResult();
            assertEquals(com.lordanor.wkb.offline.ui.Test.class.getName(), test.intent.getComponent().getClassName());
            assertEquals(clsid, test.intent.getIntExtra("clsid", 0));
            assertEquals("127.0.0.1", test.intent.getStringExtra("serverIp"));
            // The test screen's request is answered with a cancel, and the instant test then
            // starts from the board.
            shadowOf(board).receiveResult(test.intent, Activity.RESULT_CANCELED, null);
            View running = startTest(board, pc);
            // Amy answers A and Ben answers B, so two submissions are counted.
            pc.says(answer("card-Amy", "A"));
            pc.says(answer("card-Ben", "B"));
            TextView rate = running.findViewById(R.id.tv_submit_rate);
            // A loose match: any 2 in the rate text passes.
            SignedIn.until(() -> rate.getText().toString().contains("2"));
            Steps.click(rate);
            Steps.click(dialog(board, ImmTestTestingDialog.class).findViewById(R.id.tv_end));
            View right = dialog(board, ImmTestSelectRightAnswerDialog.class);
            // A is marked as the right answer, which matches Amy's card but not Ben's.
            SignedIn.tapText(right, "A");
            // Screens started earlier (the test screen) are dropped, so the next one read is the detail.
            while (shadowOf(board).getNextStartedActivity() != null) ;
            Steps.click(right.findViewById(R.id.tv_see_data));
            Intent detail = null;
            // The detail screen may start later on the main looper, so the next started activity
            // is polled for about five seconds.
            for (int i = 0; i < 200 && detail == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
                detail = shadowOf(board).getNextStartedActivity();
            }
            assertResults(detail);
        }
        // By this point the PC is closed and the share is stopped.
        Steps.click(board.findViewById(R.id.tbar_interactive));
        Steps.click(board.findViewById(R.id.show_logs));
        ShadowActivity.IntentForResult logs = shadowOf(board).getNextStartedActivityForResult();
        InteractionRecord records = Robolectric.buildActivity(InteractionRecord.class, logs.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = records.findViewById(R.id.rv);
        // The single instant test run above must be the only record, and its row opens the same
        // statistics.
        assertEquals(1, list.getAdapter().getItemCount());
        Steps.click(SignedIn.row(list, 0));
        assertResults(shadowOf(records).getNextStartedActivity());
    }

    @Test
    public void closedTestScreensNoLongerHandleTheCardsMessages() throws Exception {
        classWithCards();
        Theme6Main board = SignedIn.board("sharescreen");
        try (ClassroomPc pc = new ClassroomPc()) {
            pc.shareFrom(board);
            TextView rate = startTest(board, pc).findViewById(R.id.tv_submit_rate);
            pc.says(answer("card-Amy", "A"));
            SignedIn.until(() -> rate.getText().toString().contains("1"));
            Steps.click(rate);
            // iv_collapse hides the testing dialog, and the wait confirms its fragment is removed.
            Steps.click(dialog(board, ImmTestTestingDialog.class).findViewById(R.id.iv_collapse));
            SignedIn.until(() -> board.getSupportFragmentManager().findFragmentByTag(ImmTestTestingDialog.class.getName()) == null);
            // The closed start and testing dialogs must not handle it; the panel still shown does.
            pc.says(new JSONObject("{\"action\":\"error\",\"data\":{\"errorcode\":1}}"));
            // The error with errorcode 1 must still show as the device-disconnected toast.
            SignedIn.until(() -> board.getString(R.string.device_disconnected).equals(ShadowToast.getTextOfLatestToast()));
            Steps.click(rate);
            Steps.click(dialog(board, ImmTestTestingDialog.class).findViewById(R.id.tv_end));
            // The rate text after the test ends is kept to compare against.
            String shown = rate.getText().toString();
            pc.says(answer("card-Ben", "B"));
            // Runs the main looper for about a second, as 40 × 25 ms, so a late update would have
            // time to change the text.
            for (int i = 0; i < 40; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(shown, rate.getText().toString());
        }
    }

    /** Signs in with a class of Amy and Ben, each given an answer card, and syncs it. */
    private int classWithCards() throws Exception {
        ServerConfig.setServerUrl(server.start());
        SignedIn.freshDevice();
        int clsid = SignedIn.classWith(server, "Class Ten", "Amy", "Ben");
        for (TeachClazzMember m : TeachClazzMemberDaoHelper.getInstance().queryByClazz(clsid)) {
            // Binds card- plus the username to each member, giving card-Amy and card-Ben.
            Steps.reply(h -> RequestSender.send(AppContext.getToken(), String.valueOf(m.getUserid()), "card-" + m.getUsername(), h));
        }
        // Syncs so the card bindings reach the local tables.
        SignedIn.synced();
        return clsid;
    }

    /**
     * Opens the instant test from the toolbar and passes the PC's device check. It then starts the
     * test, whose startexam message must carry a count of 1 in its first entry. After the PC
     * replies with state 1, the running ImmTestView appears on the board.
     */
    private static View startTest(Theme6Main board, ClassroomPc pc) throws Exception {
        Steps.click(board.findViewById(R.id.tbar_interactive));
        Steps.click(board.findViewById(R.id.imm_test));
        View create = dialog(board, ImmTestCreateQuestOptimized1Dialog.class);
        pc.heard("checkdevice");
        pc.says(new JSONObject("{\"action\":\"checkdevice\",\"data\":{\"state\":\"1\"}}"));
        TextView start = create.findViewById(R.id.tv_start);
        // Waits for the start button to become clickable after the device check reply.
        SignedIn.until(start::isClickable);
        Steps.click(start);
        assertEquals(1, pc.heard("startexam").getJSONArray("data").getJSONObject(0).getInt("count"));
        pc.says(new JSONObject("{\"action\":\"startexam\",\"data\":{\"state\":\"1\"}}"));
        SignedIn.until(() -> Steps.find(board.getWindow().getDecorView(), v -> v instanceof ImmTestView) != null);
        return Steps.find(board.getWindow().getDecorView(), v -> v instanceof ImmTestView);
    }

    private static void assertResults(Intent detail) {
        // Builds the detail screen from the intent and checks that its first row reads 1 and /2
        // for the two members.
        assertEquals(ImmTestAllDetail.class.getName(), detail.getComponent().getClassName());
        ImmTestAllDetail results = Robolectric.buildActivity(ImmTestAllDetail.class, detail).setup().get();
        View first = SignedIn.row(results.findViewById(R.id.rv), 0);
        assertEquals("1", ((TextView) first.findViewById(R.id.tv_sub_num)).getText().toString());
        assertEquals("/2", ((TextView) first.findViewById(R.id.tv_all_num)).getText().toString());
    }

    private static View dialog(Theme6Main board, Class<? extends DialogFragment> type) throws Exception {
        // Dialog fragments are looked up by their class name as tag, and the wait covers dialogs
        // shown after a posted transaction.
        SignedIn.until(() -> board.getSupportFragmentManager().findFragmentByTag(type.getName()) != null);
        return ((DialogFragment) board.getSupportFragmentManager().findFragmentByTag(type.getName())).getDialog().getWindow().getDecorView();
    }

    private static JSONObject answer(String card, String option) throws Exception {
        // An instant-test answer as a card would send it: the card id, bignum and smallnum both 0,
        // and a one-element answer array.
        return new JSONObject().put("action", "examanswer").put("data", new JSONObject().put("cardid", card)
                .put("bignum", 0).put("smallnum", 0).put("answer", new org.json.JSONArray().put(option)));
    }
}
