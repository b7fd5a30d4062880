package com.lordanor.wkb.lessonplan;

import static com.lordanor.wkb.library.LibraryKit.findText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.account.ui.AccountInput;
import com.lordanor.wkb.account.ui.OrganLogin;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.THDatabaseLoader;
import com.lordanor.wkb.db.bean.LessonFile;
import com.lordanor.wkb.db.bean.LessonPlan;
import com.lordanor.wkb.db.bean.LessonQuestion;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.db.bean.TestPaper;
import com.lordanor.wkb.db.bean.TestRecord;
import com.lordanor.wkb.db.dao.LessonFileDaoHelper;
import com.lordanor.wkb.db.dao.LessonPlanDaoHelper;
import com.lordanor.wkb.db.dao.LessonQuestionDaoHelper;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.db.dao.TestPaperDaoHelper;
import com.lordanor.wkb.db.dao.TestRecordDaoHelper;
import com.lordanor.wkb.importer.Theme6Main;
import com.lordanor.wkb.library.LibraryKit;
import com.lordanor.wkb.offline.ClassroomPc;
import com.lordanor.wkb.offline.listener.ItemTouchHelperAdapter;
import com.lordanor.wkb.offline.SignedIn;
import com.lordanor.wkb.offline.utils.SyncUtils;
import com.lordanor.wkb.resources.LessonPlanList;
import com.lordanor.wkb.util.DeviceUtils;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.config.RequestSender;
import app.config.ServerConfig;
import stubs.server.StandInServer;

// Lesson plans: download, import, materials list; a lesson-plan test answered on cards, and its results
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LessonPlanJobsTest {
    /**
     * One server per test instance; each test starts it itself, either directly or through
     * teacherSignedIn.
     */
    private final StandInServer server = new StandInServer();

    @After
    public void tearDown() {
        server.stop();
        DeviceUtils.setLoginMode(1);
        THDatabaseLoader.reInit();
    }

    /**
     * Adds school sch11 to the server, then signs in on the school-code login screen. It waits
     * until that screen is finishing and no sync is running, so the test goes on only after
     * sign-in and its sync have both ended.
     */
    private void schoolSignIn(String phone, String password) throws Exception {
        server.addSchool("sch11");
        AccountInput entry = Robolectric.buildActivity(AccountInput.class).setup().get();
        Steps.click(entry.findViewById(R.id.tv_organ_login));
        OrganLogin login = Steps.follow(entry, OrganLogin.class);
        Steps.type(login, R.id.et_schcode, "sch11");
        Steps.type(login, R.id.et_account, phone);
        Steps.type(login, R.id.et_passward, password);
        Steps.click(login.findViewById(R.id.bt_login));
        SignedIn.until(() -> login.isFinishing() && !SyncUtils.getInstance().isSyncing());
        Steps.giveBack(entry, login);
    }

    /** A fresh device with a teacher registered and signed in through the school login. */
    private void teacherSignedIn() throws Exception {
        ServerConfig.setServerUrl(server.start());
        SignedIn.freshDevice();
        LibraryKit.appFolders();
        Steps.register(server, "Teacher");
        schoolSignIn(Steps.PHONE, Steps.PASSWORD);
    }

    @Test
    public void planDownloadsWithItsFilesAndOpensItsMaterialsOnTheBoard() throws Exception {
        teacherSignedIn();
        // The plan's other fields are sent empty; addLessonPlan returns the lppid that names the
        // files' plan and the download folder.
        String lppid = server.addLessonPlan(new JSONObject().put("title", "Fractions").put("grade", "Grade 3")
                .put("subject", "Maths").put("classname", "").put("booklet", "").put("version", ""));
        byte[] slides = "%PDF-1.4 fractions".getBytes("UTF-8");
        // Each addLessonFile returns the file id the download is stored under, which is why the
        // checks read dir + id + ".pdf" and dir + id + "/index.html".
        String pdf = server.addLessonFile(lppid, new JSONObject().put("filename", "Slides").put("filetype", "20").put("ext", "pdf"), slides);
        String quiz = server.addLessonFile(lppid, new JSONObject().put("filename", "Quick quiz").put("filetype", "40")
                .put("resdetail", choice("601", "4", "A")), "<html>1/2 or 1/3?</html>".getBytes("UTF-8"));
        LibraryKit.hostDownloadService();
        Theme6Main board = SignedIn.board("record");
        // The board's more popup offers lesson plans only in lesson-plan builds (DeviceUtils.isLessonPlanVersion()),
        // which this build is not: the list opens as its own screen, and its pick goes to the board as the board takes it.
        LessonPlanList plans = Robolectric.buildActivity(LessonPlanList.class, new Intent(board, LessonPlanList.class)).setup().get();
        Steps.click(findText(plans.getWindow().getDecorView(), plans.getString(R.string.lessonplan_title_remote)));
        Steps.frames(plans.getWindow().getDecorView());
        RecyclerView remote = ((PullLoadMoreRecyclerView) plans.findViewById(R.id.pullLoadMoreRecyclerView)).getRecyclerView();
        // The remote list fills only after the server replies, so the test waits for its single
        // row before clicking download.
        SignedIn.until(() -> remote.getAdapter().getItemCount() == 1);
        Steps.click(shownRow(remote, 0).findViewById(R.id.lesson_download));
        // The download counts as done once the plan row exists locally; its PDF must then match
        // the bytes the server held.
        LibraryKit.waitUntil("downloaded", () -> LessonPlanDaoHelper.getInstance().queryByLppid(lppid) != null);
        String dir = AppConfig.lessonPackDir + lppid + File.separator;
        assertArrayEquals(slides, Files.readAllBytes(new File(dir + pdf + ".pdf").toPath()));

        Steps.click(findText(plans.getWindow().getDecorView(), plans.getString(R.string.lessonplan_title_local)));
        Steps.frames(plans.getWindow().getDecorView());
        // Picking a local plan finishes the list with result code 1031 and the plan's database id
        // in the "result" extra; that id is then passed to importLesson.
        Steps.click(shownRow(plans.findViewById(R.id.lessonplan_local_list), 0).findViewById(R.id.lesson_item));
        assertEquals(1031, shadowOf(plans).getResultCode());
        LessonUtil.getInstance().importLesson(shadowOf(plans).getResultIntent().getLongExtra("result", 0));
        View lesson = Steps.find(board.getWindow().getDecorView(), v -> v instanceof LessonView);
        RecyclerView materials = lesson.findViewById(R.id.files);
        // The materials list must show both files in the order the server added them.
        SignedIn.until(() -> materials.getAdapter().getItemCount() == 2);
        assertEquals("Slides", ((TextView) SignedIn.row(materials, 0).findViewById(R.id.name)).getText().toString());
        assertEquals("Quick quiz", ((TextView) SignedIn.row(materials, 1).findViewById(R.id.name)).getText().toString());
        assertEquals("<html>1/2 or 1/3?</html>", new String(Files.readAllBytes(new File(dir + quiz + "/index.html").toPath()), "UTF-8"));
    }

    @Test
    public void plansReorderedInSelectModeAreStoredInTheirNewOrder() throws Exception {
        teacherSignedIn();
        LessonPlanDaoHelper.getInstance().deleteAll();
        for (String lppid : new String[]{"7005", "7006"}) {
            LessonPlan plan = new LessonPlan();
            plan.setLppid(lppid);
            plan.setOwnerid(BaseApplication.getLoginUserBean().getUserid());
            LessonPlanDaoHelper.getInstance().addData(plan);
        }
        LessonPlanList plans = Robolectric.buildActivity(LessonPlanList.class).setup().get();
        // The first tv_edit click enters select mode and the second leaves it; the stored ordernum
        // values are checked only after leaving.
        Steps.click(plans.findViewById(R.id.tv_edit));
        RecyclerView local = plans.findViewById(R.id.lessonplan_local_list);
        ((ItemTouchHelperAdapter) local.getAdapter()).onItemMove(1, 0); // the older plan dragged above the newer
        Steps.click(plans.findViewById(R.id.tv_edit));
        assertEquals(Long.valueOf(2), LessonPlanDaoHelper.getInstance().queryByLppid("7005").getOrdernum());
        assertEquals(Long.valueOf(1), LessonPlanDaoHelper.getInstance().queryByLppid("7006").getOrdernum());
    }

    @Test
    public void cardAnswersToAPlanTestShowInItsResults() throws Exception {
        ServerConfig.setServerUrl(server.start());
        SignedIn.freshDevice();
        LibraryKit.appFolders();
        // A class of two, Amy and Ben, so the exam below expects a count of 2.
        int clsid = SignedIn.classWith(server, "Class Eleven", "Amy", "Ben");
        schoolSignIn("13900000090", "pw13900000090");
        SignedIn.synced();
        for (TeachClazzMember m : TeachClazzMemberDaoHelper.getInstance().queryByClazz(clsid)) {
            // Registers a card id of "card-" plus the username for each member through the server.
            // The second sync follows, so the device reads the bindings after they exist on the
            // server and can match answers by card id.
            Steps.reply(h -> RequestSender.send(AppContext.getToken(), String.valueOf(m.getUserid()), "card-" + m.getUsername(), h));
        }
        SignedIn.synced();
        // Two questions built by choice: 701 with 2 options and answer A, and 702 with 4 options
        // and answer C.
        long planId = planWithTest("7001", "77", choice("701", "2", "A"), choice("702", "4", "C"));
        Theme6Main board = SignedIn.board("sharescreen");
        Steps.click(board.findViewById(R.id.tbar_interactive));
        // try-with-resources closes the ClassroomPc once the test has been stopped.
        try (ClassroomPc pc = new ClassroomPc()) {
            pc.shareFrom(board);
            LessonUtil.getInstance().importLesson(planId);
            View lesson = Steps.find(board.getWindow().getDecorView(), v -> v instanceof LessonView);
            Steps.click(SignedIn.row(lesson.findViewById(R.id.files), 0).findViewById(R.id.lfile_item));
            View test = Steps.find(board.getWindow().getDecorView(), v -> v instanceof TestView);
            Steps.click(test.findViewById(R.id.starttest));
            // The PC must first hear checkdevice and reply with state 1 before the board sends
            // startexam.
            pc.heard("checkdevice");
            pc.says(new JSONObject("{\"action\":\"checkdevice\",\"data\":{\"state\":\"1\"}}"));
            // count is 2, one for each class member.
            assertEquals(2, pc.heard("startexam").getJSONArray("data").getJSONObject(0).getInt("count"));
            pc.says(new JSONObject("{\"action\":\"startexam\",\"data\":{\"state\":\"1\"}}"));
            // Worked answers: question 0 gets A from Amy (right) and B from Ben (wrong), and
            // question 1 gets C from both (right). With all four answers in, the submit rate reads
            // 100%, and the results show 1 of 2 right for question 0 and 2 of 2 for question 1.
            pc.says(answer("card-Amy", 0, "A"));
            pc.says(answer("card-Ben", 0, "B"));
            pc.says(answer("card-Amy", 1, "C"));
            pc.says(answer("card-Ben", 1, "C"));
            TextView rate = test.findViewById(R.id.tv_submit_rate);
            SignedIn.until(() -> rate.getText().toString().equals("100%"));
            Steps.click(test.findViewById(R.id.stoptest));
            pc.heard("stoptest");
        }
        // Stopping the test starts TestResult, which is built here from the same intent.
        Intent shown = shadowOf(board).getNextStartedActivity();
        assertEquals(TestResult.class.getName(), shown.getComponent().getClassName());
        TestResult results = Robolectric.buildActivity(TestResult.class, shown).setup().get();
        ViewPager pages = results.findViewById(R.id.vp);
        assertEquals("(1/2)", rightOfAnswered(pages.getChildAt(0)));
        assertEquals("(2/2)", rightOfAnswered(pages.getChildAt(1)));
    }

    @Test
    public void planWithoutTitleOpensOnceWhenImportedAgain() throws Exception {
        teacherSignedIn();
        long planId = planWithTest("7002", "78", choice("703", "2", "A"));
        LessonPlan plan = LessonPlanDaoHelper.getInstance().getDataById(planId);
        // The title is cleared and saved, and the plan is then imported twice; only one LessonView
        // may sit under the parent of the one found.
        plan.setTitle(null);
        LessonPlanDaoHelper.getInstance().update(plan);
        Theme6Main board = SignedIn.board("record");
        LessonUtil.getInstance().importLesson(planId);
        LessonUtil.getInstance().importLesson(planId);
        View lesson = Steps.find(board.getWindow().getDecorView(), v -> v instanceof LessonView);
        ViewGroup wrapper = (ViewGroup) lesson.getParent();
        int shown = 0;
        for (int i = 0; i < wrapper.getChildCount(); i++) if (wrapper.getChildAt(i) instanceof LessonView) shown++;
        assertEquals(1, shown);
    }

    @Test
    public void resultsShowTheRecordOfAStoredQuestionWhenAnotherIsGone() throws Exception {
        teacherSignedIn();
        // Only question 802 is stored as a LessonQuestion, yet the paper lists 801 and 802 and
        // both get records; the results pager must keep just one page.
        planWithTest("7003", "79", choice("802", "4", "B"));
        TestPaper paper = new TestPaper();
        paper.setQuestions("801,802");
        TestPaperDaoHelper.getInstance().addData(paper);
        // queryLastInsertId gives the paper's row id, which links the two records to it.
        long paperid = TestPaperDaoHelper.getInstance().queryLastInsertId();
        for (int questid : new int[]{801, 802}) {
            TestRecord record = new TestRecord();
            record.setPaperid(paperid);
            record.setQuestid(questid);
            record.setAllnum(2);
            record.setAnswernum(2);
            record.setCorrectnum(1);
            TestRecordDaoHelper.getInstance().addData(record);
        }
        TestResult results = Robolectric.buildActivity(TestResult.class, new Intent().putExtra("paperid", paperid)).setup().get();
        assertEquals(1, ((ViewPager) results.findViewById(R.id.vp)).getAdapter().getCount());
    }

    @Test
    public void testOfOnlyACompositeQuestionWithoutPartsOpensWithoutStart() throws Exception {
        teacherSignedIn();
        // The plan's only question gets questiontype 70 and no question names it as its parent, so
        // it has no parts; the start button must then be GONE.
        long planId = planWithTest("7004", "80", choice("804", "4", "A").put("questiontype", "70"));
        Theme6Main board = SignedIn.board("record");
        LessonUtil.getInstance().importLesson(planId);
        View lesson = Steps.find(board.getWindow().getDecorView(), v -> v instanceof LessonView);
        Steps.click(SignedIn.row(lesson.findViewById(R.id.files), 0).findViewById(R.id.lfile_item));
        View test = Steps.find(board.getWindow().getDecorView(), v -> v instanceof TestView);
        assertEquals(View.GONE, test.findViewById(R.id.starttest).getVisibility());
    }

    /** A row of a list as the screen shows it, laid out at the screen's own size. */
    private static View shownRow(RecyclerView list, int position) {
        // The list is laid out first because findViewHolderForAdapterPosition returns null for a
        // position not laid out, and the next step would then throw.
        Steps.layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the right-of-answered text, such as "(1/2)", from the first row of a result page's
     * list.
     */
    private static String rightOfAnswered(View page) {
        return ((TextView) SignedIn.row(page.findViewById(R.id.rv), 0).findViewById(R.id.tv_right_num)).getText().toString();
    }

    /**
     * Builds a question JSON. planWithTest reads only tlid, questiontype, choiceoptionnum and
     * choiceanswer from it, while the first test sends the whole object to the server as
     * resdetail.
     */
    private static JSONObject choice(String tlid, String options, String right) throws Exception {
        return new JSONObject().put("tlid", tlid).put("questiontype", "10").put("choiceoptionnum", options)
                .put("choiceanswer", right).put("torfanswer", "").put("sortnum", "1");
    }

    /**
     * Stores one plan with one quiz file and its questions directly in the database, and writes
     * the quiz page to lessonPackDir/lppid/fileid/index.html. A random guid links the plan, the
     * file and the questions, and filepath is stored relative to the plan's folder.
     */
    private static long planWithTest(String lppid, String fileid, JSONObject... questions) throws Exception {
        String guid = java.util.UUID.randomUUID().toString();
        File page = new File(AppConfig.lessonPackDir + lppid + File.separator + fileid + "/index.html");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), "<html>quiz</html>".getBytes("UTF-8"));
        LessonFile file = new LessonFile();
        file.setLessonid(lppid);
        file.setGuid(guid);
        file.setFileid(fileid);
        file.setFilename("Quiz");
        file.setFiletype("40");
        file.setFilepath(fileid + "/index.html");
        file.setOrdernum(1L);
        LessonFileDaoHelper.getInstance().addData(file);
        for (int i = 0; i < questions.length; i++) {
            LessonQuestion q = new LessonQuestion();
            q.setGuid(guid);
            q.setFileid(fileid);
            // Every question gets parenttlid "-1" and a 1-based ordernum that follows the order of
            // the arguments.
            q.setParenttlid("-1");
            q.setTlid(questions[i].getString("tlid"));
            q.setQuestiontype(questions[i].getString("questiontype"));
            q.setChoiceoptionnum(questions[i].getString("choiceoptionnum"));
            q.setChoiceanswer(questions[i].getString("choiceanswer"));
            q.setOrdernum(i + 1L);
            LessonQuestionDaoHelper.getInstance().addData(q);
        }
        LessonPlan plan = new LessonPlan();
        plan.setLppid(lppid);
        plan.setTtid(lppid);
        plan.setGuid(guid);
        plan.setTitle("Quiz plan");
        LessonPlanDaoHelper.getInstance().addData(plan);
        // Returns the id read from the plan after addData; the tests pass it to importLesson and
        // getDataById.
        return plan.getId();
    }

    /**
     * One card answer: bignum stays 0, smallnum is the question's index within the test, and the
     * chosen option goes in a one-element array.
     */
    private static JSONObject answer(String card, int question, String option) throws Exception {
        return new JSONObject().put("action", "examanswer").put("data", new JSONObject().put("cardid", card)
                .put("bignum", 0).put("smallnum", question).put("answer", new JSONArray().put(option)));
    }
}
