/*
 * Robolectric tests that drive the live-teaching screens against a server started for each test:
 * the course list, the guide room, its quiz dialog and floating quiz window, the quiz result and
 * essay-detail pages, and the toolbar popups. signIn points the app at the server and signs a
 * teacher in, and stop shuts the server down. Each test adds its server data, such as live minutes
 * or a course, before building the screen. guideRoom and guideRoomWithQuizDialog build the guide
 * activity after guidePackageCached has created its package file. Quiz state sits in the shared
 * LivingTestHelper instance, which some tests fill directly before opening a result screen.
 */
package com.lordanor.wkb.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.importer.BoardHost;
import com.lordanor.wkb.live.bean.MessageData;
import com.lordanor.wkb.live.helper.LivingTestHelper;
import com.lordanor.wkb.live.view.FloatingLiveTestView;
import com.lordanor.wkb.live.view.MiniLiveTestView;
import com.lordanor.wkb.live.guide.GuideFakeDataProvider;
import com.lordanor.wkb.offline.SignedIn;
import com.lordanor.wkb.offline.utils.TimeUtils;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.config.ServerConfig;
import app.math.Md5Utils;
import stubs.server.StandInServer;

// The live list (the guide row, then a course the server holds; remaining minutes), the guided tutorial, its tools popup, and quiz results
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {

    /**
     * JUnit creates a new test instance for every test method, so each test gets its own server
     * and no server data carries over between tests.
     */
    private final StandInServer server = new StandInServer();

    @Before
    public void signIn() throws Exception {
        // The base URL must be set before any request or screen is built, because every later call
        // goes to the address that start returns.
        ServerConfig.setServerUrl(server.start());
        SignedIn.freshDevice();
        SignedIn.as(server, "13900000001", "Teacher");
    }

    /**
     * Stops the server that signIn started, so it does not outlive the test.
     */
    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void liveListShowsRemainingMinutesAndOpensTheGuide() throws Exception {
        // Gives the signed-in account 90 minutes, which the header must show through
        // TimeUtils.formatMinuteToHours, the same formatter the assertion uses.
        server.addLiveMinutes("13900000001", 90);
        ActivityController<LiveListActivity> screen = Robolectric.buildActivity(LiveListActivity.class).setup();
        LiveListActivity list = screen.get();
        TextView duration = list.findViewById(R.id.tv_duration);
        RecyclerView rv = ((PullLoadMoreRecyclerView) list.findViewById(R.id.rv)).getRecyclerView();
        // Both the duration text and the list arrive asynchronously, so the test polls for both.
        // With no course on the server yet, the adapter holds exactly one row.
        SignedIn.until(() -> duration.getText().length() > 0 && rv.getAdapter().getItemCount() == 1);
        assertEquals("剩余直播时长:" + TimeUtils.formatMinuteToHours(90), duration.getText().toString());
        // Entering row 0 must start LivingGuideActivity with rtctype "20". That intent is kept and
        // used later to build the guide room itself.
        Steps.click(SignedIn.row(rv, 0).findViewById(R.id.tv_enter));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(LivingGuideActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20", next.getStringExtra("rtctype"));

        // Adds a course that starts now. The pause then resume is what the test relies on to
        // refetch the list, after which row 0 must be the new Math course.
        String liveid = server.addLiveClass("13900000001", new JSONObject().put("title", "Math").put("duration", 45).put("type", "10")
                .put("starttime", TimeUtils.getStringByFormat(System.currentTimeMillis(), TimeUtils.dateFormatYMDHMS)));
        screen.pause().resume();
        SignedIn.until(() -> rv.getAdapter().getItemCount() > 0 && "Math".equals(((TextView) SignedIn.row(rv, 0).findViewById(R.id.tv_title)).getText().toString()));
        Steps.click(SignedIn.row(rv, 0).findViewById(R.id.tv_enter));
        // A course whose start time has come opens LivingRtcActivity, and the intent carries the
        // liveid that the server returned.
        Intent room = shadowOf(list).getNextStartedActivity();
        assertEquals(LivingRtcActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(liveid, room.getStringExtra("liveid"));

        // The guide room is built from the intent captured earlier, after its package file exists.
        // Idling the main looper runs the work the activity posted during setup.
        guidePackageCached();
        LivingGuideActivity guide = Robolectric.buildActivity(LivingGuideActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView start = guide.findViewById(R.id.tv_start);
        // The member counter reads online/all, and both values come from GuideFakeDataProvider.
        assertEquals(GuideFakeDataProvider.getOnlineNum() + "/" + GuideFakeDataProvider.getAllNum(),
                ((TextView) guide.findViewById(R.id.tv_member)).getText().toString());
        // The start button moves through three states. The first tap plus tv_continue relabels it
        // stop_live, the second tap plus tv_continue relabels it exit_live_room_1, and the third
        // tap finishes the activity.
        Steps.click(start);
        shadowOf(Looper.getMainLooper()).idle();
        Steps.click(guide.getWindow().getDecorView().findViewById(R.id.tv_continue));
        assertEquals(guide.getString(R.string.stop_live), start.getText().toString());
        Steps.click(start);
        shadowOf(Looper.getMainLooper()).idle();
        Steps.click(guide.getWindow().getDecorView().findViewById(R.id.tv_continue));
        assertEquals(guide.getString(R.string.exit_live_room_1), start.getText().toString());
        Steps.click(start);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void aCourseStartingInTwoHoursCannotBeEnteredYet() throws Exception {
        // The start time is 2 * 3600 * 1000 = 7,200,000 ms after now, so the course has not begun
        // when the list loads.
        server.addLiveClass("13900000001", new JSONObject().put("title", "Math").put("duration", 45).put("type", "10")
                .put("starttime", TimeUtils.getStringByFormat(System.currentTimeMillis() + 2 * 3600 * 1000L, TimeUtils.dateFormatYMDHMS)));
        LiveListActivity list = Robolectric.buildActivity(LiveListActivity.class).setup().get();
        RecyclerView rv = ((PullLoadMoreRecyclerView) list.findViewById(R.id.rv)).getRecyclerView();
        SignedIn.until(() -> rv.getAdapter().getItemCount() > 0
                && "Math".equals(((TextView) SignedIn.row(rv, 0).findViewById(R.id.tv_title)).getText().toString()));
        // A course that has not started shows live_not_start on its enter button, and tapping that
        // button starts no activity at all.
        TextView enter = SignedIn.row(rv, 0).findViewById(R.id.tv_enter);
        assertEquals(list.getString(R.string.live_not_start), enter.getText().toString());
        Steps.click(enter);
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void guideQuizAnswersGiveResults() throws Exception {
        // The quiz dialog is opened from the toolbar and then looked up by its fragment tag,
        // "CreateLiveQuestionDialogFragment".
        LivingGuideActivity guide = guideRoomWithQuizDialog();
        DialogFragment create = (DialogFragment) guide.getSupportFragmentManager().findFragmentByTag("CreateLiveQuestionDialogFragment");
        // Ticks the first CheckBox under im_options, the option the results later show as the
        // right answer A, then starts the quiz.
        Steps.click(Steps.find(create.getView().findViewById(R.id.im_options), v -> v instanceof CheckBox));
        Steps.click(create.getView().findViewById(R.id.tv_start));
        // User 1 answers A and user 2 answers B, so exactly one of the two answers is right.
        LivingTestHelper.getInstance().handleTestAnswer(answer("1", "A"));
        LivingTestHelper.getInstance().handleTestAnswer(answer("2", "B"));
        // Two taps on tv_end are needed before the result activity is started for a result. Its
        // intent is then used to build that page.
        Steps.click(guide.findViewById(R.id.tv_end));
        Steps.click(guide.findViewById(R.id.tv_end));
        Intent results = shadowOf(guide).getNextStartedActivityForResult().intent;
        LivingTestResultActivity result = Robolectric.buildActivity(LivingTestResultActivity.class, results).setup().get();
        // The top result row must show A as the right answer and "(1/2)", meaning one correct out
        // of two answers.
        View top = SignedIn.row(result.findViewById(R.id.rv), 0);
        assertEquals("A", ((TextView) top.findViewById(R.id.tv_right_answer)).getText().toString());
        assertEquals("(1/2)", ((TextView) top.findViewById(R.id.tv_right_num)).getText().toString());
    }

    @Test
    public void runningQuizWindowCollapsesToItsMiniView() throws Exception {
        LivingGuideActivity guide = guideRoomWithQuizDialog();
        DialogFragment create = (DialogFragment) guide.getSupportFragmentManager().findFragmentByTag("CreateLiveQuestionDialogFragment");
        Steps.click(Steps.find(create.getView().findViewById(R.id.im_options), v -> v instanceof CheckBox));
        Steps.click(create.getView().findViewById(R.id.tv_start));
        // Starting the quiz adds a FloatingLiveTestView to the window. Tapping tv_submit_rate must
        // replace its first child with a MiniLiveTestView.
        ViewGroup floating = (ViewGroup) Steps.find(guide.getWindow().getDecorView(), v -> v instanceof FloatingLiveTestView);
        Steps.click(floating.findViewById(R.id.tv_submit_rate));
        assertTrue(floating.getChildAt(0) instanceof MiniLiveTestView);
    }

    @Test
    public void judgeQuizAfterTickingAChoiceStartsWithNoChoiceAnswers() throws Exception {
        LivingGuideActivity guide = guideRoomWithQuizDialog();
        View create = ((DialogFragment) guide.getSupportFragmentManager().findFragmentByTag("CreateLiveQuestionDialogFragment")).getView();
        Steps.click(Steps.find(create.findViewById(R.id.im_options), v -> v instanceof CheckBox));
        // The test ticks a choice option, switches the stl tab strip to the judge tab and ticks a
        // judge option. The question type must become "04" and no correct answers from the choice
        // tab may carry over.
        Steps.click(Steps.withText(create.findViewById(R.id.stl), guide.getString(R.string.judge)));
        Steps.click(Steps.find(create.findViewById(R.id.im_judge), v -> v instanceof CheckBox));
        Steps.click(create.findViewById(R.id.tv_start));
        assertEquals("04", LivingTestHelper.getInstance().getQuestType());
        assertEquals(Collections.emptyList(), LivingTestHelper.getInstance().getCorrect());
    }

    @Test
    public void resultsOfAQuizWithNobodyInTheClassShowNoShare() throws Exception {
        // Seeds the helper with type "01", 4 options and the correct answer A, then ends the quiz
        // without handling any answer.
        LivingTestHelper.getInstance().initParams("01", 4, Collections.singletonList("A"), "", null, new ArrayList<>(), "0", true, false);
        LivingTestHelper.getInstance().endTest();
        LivingTestResultActivity result = Robolectric.buildActivity(LivingTestResultActivity.class).setup().get();
        // Row 4 follows the four option rows. With nobody counted, its percentage must still
        // render as "0%".
        View unanswered = SignedIn.row(result.findViewById(R.id.rv), 4);
        assertEquals("0%", ((TextView) unanswered.findViewById(R.id.tv_percent)).getText().toString());
    }

    @Test
    public void essayAnswerPageSurvivesRotation() throws Exception {
        // Sets up an essay quiz, type "03" with zero options. answer() builds type "01" messages,
        // so the type is overwritten before the helper handles the answer.
        LivingTestHelper.getInstance().initParams("03", 0, new ArrayList<>(), "", null, new ArrayList<>(), "0", true, false);
        MessageData essay = answer("1", "");
        essay.setQuestiontype("03");
        LivingTestHelper.getInstance().handleTestAnswer(essay);
        // recreate runs the configuration-change path used on rotation, and the detail image view
        // must still exist afterwards.
        ActivityController<LivingTestEssayDetailActivity> detail = Robolectric.buildActivity(LivingTestEssayDetailActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        detail.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.get().findViewById(R.id.iv_detail) != null);
    }

    @Test
    public void shapePopupTabsShowTheirOwnSwitchLabel() throws Exception {
        LivingGuideActivity guide = guideRoom();
        // Two taps on tbar_shape are needed to show the shape popup. BoardHost.inPopup finds views
        // inside it. The shared switch label must change with the tab: "网格" on the images tab and
        // empty on the physical tab.
        Steps.click(guide.findViewById(R.id.tbar_shape));
        Steps.click(guide.findViewById(R.id.tbar_shape));
        TextView label = (TextView) BoardHost.inPopup(R.id.switchtitle);
        Steps.click(BoardHost.inPopup(R.id.tbar_tab_funcimages));
        assertEquals("网格", label.getText().toString());
        Steps.click(BoardHost.inPopup(R.id.tbar_tab_funcphysical));
        assertEquals("", label.getText().toString());
    }

    @Test
    public void aWidgetPickedFromTheToolsPopupClosesIt() throws Exception {
        LivingGuideActivity guide = guideRoom();
        // more_tools opens a second popup, which is taken as the latest PopupWindow the shadow
        // application recorded. Picking more_periodic must dismiss it.
        Steps.click(guide.findViewById(R.id.tbar_more));
        Steps.click(BoardHost.inPopup(R.id.more_tools));
        // The tools popup is found through the shadow application and not the activity's views,
        // because it has its own window.
        PopupWindow tools = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Steps.click(tools.getContentView().findViewById(R.id.more_periodic));
        assertFalse(tools.isShowing());
    }

    /** A guide room that has just begun. */
    private static LivingGuideActivity guideRoom() throws Exception {
        // Builds a room that starts now, lasts 60 and uses rtctype "20", the same extra the list
        // passes when opening the guide.
        Intent room = new Intent(RuntimeEnvironment.getApplication(), LivingGuideActivity.class)
                .putExtra("starttime", TimeUtils.getStringByFormat(System.currentTimeMillis(), TimeUtils.dateFormatYMDHMS))
                .putExtra("title", "Guide").putExtra("duration", 60).putExtra("rtctype", "20");
        guidePackageCached();
        LivingGuideActivity guide = Robolectric.buildActivity(LivingGuideActivity.class, room).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return guide;
    }

    /** A guide room that has just begun, with the quiz dialog opened from its toolbar. */
    private static LivingGuideActivity guideRoomWithQuizDialog() throws Exception {
        LivingGuideActivity guide = guideRoom();
        Steps.click(guide.findViewById(R.id.tbar_test));
        return guide;
    }

    private static void guidePackageCached() throws Exception {
        // The file name is the MD5 of the web base URL plus the encoded guidance.zip path, with
        // ".fdp" appended, placed under AppConfig.downloadDir. mkdirs runs first because the
        // directory may not exist on a fresh device, and createNewFile leaves an existing file as
        // it is.
        File cached = new File(AppConfig.downloadDir + Md5Utils.md5(ServerConfig.getWebBaseUrl() + "/web%2Fsitestatic%2Fapp%2Fguidance.zip") + ".fdp");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
    }

    /**
     * Builds a one-option choice answer (type "01") from the given user, stamped with the current
     * time in the app's date format. The essay test passes an empty option.
     */
    private static MessageData answer(String userid, String option) {
        MessageData data = new MessageData();
        data.setUserid(userid);
        data.setQuestiontype("01");
        data.setAnswer(Collections.singletonList(option));
        data.setCreatetime(TimeUtils.getStringByFormat(System.currentTimeMillis(), TimeUtils.dateFormatYMDHMS));
        return data;
    }
}
