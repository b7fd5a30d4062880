package com.lordanor.wkb.offline.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.db.bean.TestAnswer;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.db.dao.TestAnswerDaoHelper;
import com.lordanor.wkb.importer.Theme6Main;
import com.lordanor.wkb.offline.ClassroomPc;
import com.lordanor.wkb.offline.SignedIn;
import com.lordanor.wkb.offline.adapter.TeachQuestionAdapter;
import com.lordanor.wkb.offline.adapter.TeachSortAdapter;
import com.lordanor.wkb.offline.adapter.TestQuestionAdapter;
import com.lordanor.wkb.offline.helper.TestingHelper;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import app.config.RequestSender;
import app.config.ServerConfig;
import stubs.server.StandInServer;

// A question from the class question bank is downloaded in the test screen, answered on cards, and its answers recorded
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class CardTestJobTest {
    private final StandInServer server = new StandInServer();

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadedQuestionIsAnsweredOnCards() throws Exception {
        classWithCards();
        // The starttest message and the answers must carry the returned question id.
        String questid = server.addClassQuestion("2 + 2 = ?", "01", 4, "B");
        Theme6Main board = SignedIn.board("sharescreen");
        Steps.click(board.findViewById(R.id.tbar_interactive));
        // The PC exists only inside this block, and closing it stops the share and its sockets.
        try (ClassroomPc pc = new ClassroomPc()) {
            com.lordanor.wkb.offline.ui.Test test = openOnOnlineQuestions(board, pc);
            RecyclerView online = list(test, TestQuestionAdapter.class);
            // The online list fills from the backend asynchronously, so the wait comes before
            // taking the row.
            SignedIn.until(() -> online.getAdapter().getItemCount() == 1);
            Steps.click(SignedIn.row(online, 0).findViewById(R.id.qst_download));
            ((ViewPager) test.findViewById(R.id.vp_pager)).setCurrentItem(0, false);
            RecyclerView local = list(test, TeachQuestionAdapter.class);
            SignedIn.until(() -> local.getAdapter().getItemCount() == 1);
            Steps.click(SignedIn.row(local, 0).findViewById(R.id.fl_check));
            Steps.click(test.findViewById(R.id.tv_nex));

            // Tapping tv_nex should make the app send starttest over the relay with the checked
            // question's id.
            JSONObject start = pc.heard("starttest").getJSONObject("data");
            assertEquals(questid, start.getString("id"));
            // Replies to starttest with state 1, then sends one answer per bound card: B from Amy
            // and C from Ben.
            pc.says(new JSONObject("{\"action\":\"starttest\",\"data\":{\"state\":\"1\"}}"));
            pc.says(answer("card-Amy", "B", questid));
            pc.says(answer("card-Ben", "C", questid));
            TextView count = test.findViewById(R.id.tv_answer_num);
            SignedIn.until(() -> count.getText().toString().contains("2/2"));
            Steps.clickInDialog(test.getString(R.string.test_ensure));
            // Reads the testing helper from the topmost fragment through reflection, to get the id
            // of the record the answers were stored under.
            TestingHelper helper = ReflectionHelpers.getField(test.getSupportFragmentManager().getFragments().get(
                    test.getSupportFragmentManager().getFragments().size() - 1), "testingHelper");
            long record = helper.getRecordid();
            // A TreeMap sorts entries by username, so the printed map has a fixed order.
            Map<String, String> answers = new TreeMap<>();
            for (Object a : TestAnswerDaoHelper.getInstance().queryByRecordId(record)) {
                answers.put(((TestAnswer) a).getUsername(), ((TestAnswer) a).getAnswer());
            }
            assertEquals("{Amy=B, Ben=C}", answers.toString());
        }
    }

    @Test
    public void aPaperCutToOneQuestionInTheSortStartsOnTheCards() throws Exception {
        classWithCards();
        server.addClassQuestion("2 + 2 = ?", "01", 4, "B");
        server.addClassQuestion("3 + 3 = ?", "01", 4, "C");
        Theme6Main board = SignedIn.board("sharescreen");
        Steps.click(board.findViewById(R.id.tbar_interactive));
        try (ClassroomPc pc = new ClassroomPc()) {
            com.lordanor.wkb.offline.ui.Test test = openOnOnlineQuestions(board, pc);
            RecyclerView online = list(test, TestQuestionAdapter.class);
            RecyclerView local = list(test, TeachQuestionAdapter.class);
            SignedIn.until(() -> online.getAdapter().getItemCount() == 2);
            for (int i = 0; i < 2; i++) {
                // n is a final copy of i + 1 for the lambda. Each download must reach the local
                // list before the next tap.
                int n = i + 1;
                Steps.click(SignedIn.row(online, i).findViewById(R.id.qst_download));
                SignedIn.until(() -> local.getAdapter().getItemCount() == n);
            }
            ((ViewPager) test.findViewById(R.id.vp_pager)).setCurrentItem(0, false);
            Steps.click(SignedIn.row(local, 0).findViewById(R.id.fl_check));
            Steps.click(SignedIn.row(local, 1).findViewById(R.id.fl_check));
            Steps.click(test.findViewById(R.id.tv_nex));
            // The sort list exists only after tv_nex, and the wait relies on list returning null
            // until then.
            SignedIn.until(() -> list(test, TeachSortAdapter.class) != null);
            View delete = SignedIn.row(list(test, TeachSortAdapter.class), 0).findViewById(R.id.iv_delete);
            Steps.assertOnScreen(delete);
            delete.performClick();
            delete.performClick(); // a quick second tap, before the list is laid out again, is ignored
            Steps.click(test.findViewById(R.id.tv_start_answer));
            // Two questions were checked and one deleted, so the startexam payload must list
            // exactly one.
            assertEquals(1, pc.heard("startexam").getJSONArray("data").length());
        }
    }

    /** Signs in with a class of two members, Amy and Ben, each bound to an answer card. */
    private void classWithCards() throws Exception {
        ServerConfig.setServerUrl(server.start());
        SignedIn.freshDevice();
        int clsid = SignedIn.classWith(server, "Class Eight", "Amy", "Ben");
        for (TeachClazzMember m : TeachClazzMemberDaoHelper.getInstance().queryByClazz(clsid)) {
            // Binds a card named card- plus the username to each member, giving card-Amy and
            // card-Ben, the ids the PC's answers carry.
            Steps.reply(h -> RequestSender.send(AppContext.getToken(), String.valueOf(m.getUserid()), "card-" + m.getUsername(), h));
        }
        // Syncs again so the card bindings reach the local tables.
        SignedIn.synced();
    }

    /** Opens the test screen from the shared board, past the PC's device check, on its online questions. */
    private static com.lordanor.wkb.offline.ui.Test openOnOnlineQuestions(Theme6Main board, ClassroomPc pc) throws Exception {
        pc.shareFrom(board);
        Steps.click(board.findViewById(R.id.screenshare_test));
        ShadowActivity.IntentForResult open = shadowOf(board).getNextStartedActivityForResult();
        com.lordanor.wkb.offline.ui.Test test = Robolectric.buildActivity(com.lordanor.wkb.offline.ui.Test.class, open.intent).setup().get();
        // The test screen asks the PC to check devices, and a reply with state 1 lets it go on.
        pc.heard("checkdevice");
        pc.says(new JSONObject("{\"action\":\"checkdevice\",\"data\":{\"state\":\"1\"}}"));
        ((ViewPager) test.findViewById(R.id.vp_pager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        return test;
    }

    private static RecyclerView list(android.app.Activity screen, Class<?> adapter) {
        // The pages hold several lists, so the list is picked by the class of its adapter.
        return (RecyclerView) Steps.find(screen.getWindow().getDecorView(),
                v -> v instanceof RecyclerView && adapter.isInstance(((RecyclerView) v).getAdapter()));
    }

    private static JSONObject answer(String card, String option, String questid) throws Exception {
        // An answer message as a card would send it: the card id, the question id and a
        // one-element answer array.
        return new JSONObject().put("action", "answer").put("data", new JSONObject().put("cardid", card)
                .put("id", questid).put("answer", new org.json.JSONArray().put(option)));
    }
}
