package com.lordanor.wkb.hbtestlib;

import static com.lordanor.wkb.library.LibraryKit.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.ui6.RecordTest;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.launch.Launch1Activity;
import com.lordanor.wkb.library.LibraryKit;
import com.lordanor.wkb.ui6.edit.ScreenRecorder;
import com.lordanor.wkb.view.PullLoadMoreRecyclerView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.config.ServerConfig;
import com.lordanor.wkb.Frames;
import stubs.server.StandInServer;

/** The menu's fourth tile opens the HB test library; a question from the list is locked, explained on the board, submitted, uploaded and listed; a question another teacher holds is refused; a cropped question asks for the copyright agreement first; a board started again takes the new question. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "wkb.core2.recorderutil2", shadows = Frames.class)
public class HBTestLibJobTest {
    private final StandInServer server = new StandInServer();
    private String base;
    private HBTestLib lib;
    /**
     * Controller of the board last opened by openBoard, kept so a test can drive that board
     * through pause, stop and destroy.
     */
    private ActivityController<HBRecording> boardScreen;

    @Before
    public void start() throws Exception {
        base = server.start();
        ServerConfig.setServerUrl(base);
        Steps.grantStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        LibraryKit.appFolders();
        // Emptied so that queryByType("20").get(0) finds the video this test records.
        WeikeBeanDaoHelper.getInstance().deleteAll();
        Frames.made.clear();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Lays the list out at a fixed 1200 by 2000 so the first row gets a view holder;
     * findViewHolderForAdapterPosition returns null when there is no row at position 0, so callers
     * wait for items first.
     */
    private static View row(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1200, 2000);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private void openLibrary() throws Exception {
        Launch1Activity menu = Robolectric.buildActivity(Launch1Activity.class).setup().get();
        Steps.click(((ViewGroup) menu.findViewById(R.id.main)).getChildAt(3));
        lib = Steps.follow(menu, HBTestLib.class);
        // Tests read the HB user id right after opening, so the wait ends only once the library
        // has set it.
        waitUntil("teacher known", () -> BaseApplication.getLoginUserBean().getHbUserId() != null);
    }

    private HBRecording openBoard() throws Exception {
        openLibrary();
        WebView list = Steps.webView(lib.getWindow().getDecorView());
        // Fetches the page the WebView last loaded as text, because the shadow WebView runs no
        // script and the page's calls have to be made by hand.
        String page = new String(LibraryKit.call(shadowOf(list).getLastLoadedUrl(), "text/plain", new byte[0]), "UTF-8");
        // Matches the first takeRecord call in the page; for example
        // jScript.takeRecord(12,'a','b') gives 12, a and b, which are passed on as an int and two
        // strings.
        Matcher item = Pattern.compile("jScript\\.takeRecord\\((\\d+),'([^']*)','([^']*)'\\)").matcher(page);
        assertTrue(page, item.find());
        Object bridge = shadowOf(list).getJavascriptInterface("jScript");
        Method take = bridge.getClass().getMethod("takeRecord", int.class, String.class, String.class);
        // Lets the reflective call through even when the bridge class is not public.
        take.setAccessible(true);
        take.invoke(bridge, Integer.parseInt(item.group(1)), item.group(2), item.group(3));
        LibraryKit.idle();
        ShadowActivity.IntentForResult open = shadowOf(lib).getNextStartedActivityForResult();
        assertEquals(HBRecording.class.getName(), open.intent.getComponent().getClassName());
        boardScreen = Robolectric.buildActivity(HBRecording.class, open.intent).setup();
        HBRecording board = boardScreen.get();
        // Half a second of main-thread time lets the board finish its start-up work, and the loop
        // below drains what it started for result, so later checks see only new requests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        while (shadowOf(board).getNextStartedActivityForResult() != null) ;
        return board;
    }

    /** The recorder's frames are drawn and its file is written. */
    private static boolean screenRecorded() {
        // The recording name is read from a private field of the recorder by reflection; a file
        // that exists but is empty does not count.
        return Frames.drawn()
                && new File(AppConfig.wkbDir + ReflectionHelpers.getField(ScreenRecorder.getInstance(), "recordName") + ".mp4").length() > 0;
    }

    @Test
    public void questionIsLockedExplainedUploadedAndListed() throws Exception {
        int question = server.addQuestion("x + 2 = 5", "5.00", new byte[]{1, 2, 3});
        LibraryKit.signIn(server, "13800000071");
        HBRecording board = openBoard();
        int teacher = BaseApplication.getLoginUserBean().getHbUserId();
        // Robolectric has no real codec, so this fake AAC encoder, with 1 MiB input and 4 KiB
        // output buffers, writes 16 bytes per output buffer and lets the audio side of the
        // recording run.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 12, (in, out) -> out.put(new byte[16])));
        Steps.click(board.findViewById(R.id.record));
        RecordTest.allowCapture(board, RecordTest.consentAsked(board));
        waitUntil("screen recorded", HBTestLibJobTest::screenRecorded);
        // Advancing the main-thread clock 61 seconds puts the recording past one minute; the
        // under-a-minute test skips this step and expects the question to be released instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Steps.click(board.findViewById(R.id.recording_wrap));
        Steps.clickInDialog(board.getString(R.string.save));
        assertTrue(board.isFinishing());
        Steps.giveBack(lib, board);
        Steps.frames(lib.getWindow().getDecorView());

        // The table was emptied in start, so the only type-20 row is this recording, and its tlid
        // must be the question's id.
        WeikeBean video = WeikeBeanDaoHelper.getInstance().queryByType("20").get(0);
        assertEquals(String.valueOf(question), video.getTlid());
        RecyclerView rows = ((PullLoadMoreRecyclerView) lib.findViewById(R.id.pullLoadMoreRecyclerView)).getRecyclerView();
        waitUntil("listed", () -> rows.getAdapter().getItemCount() == 1);
        Steps.click(row(rows).findViewById(R.id.video_info));
        assertEquals(View.VISIBLE, lib.findViewById(R.id.submit).getVisibility());
        Steps.click(lib.findViewById(R.id.submit));
        // The upload is done once the stored video's state becomes 90, and the list must then show
        // the row without its delete button.
        waitUntil("uploaded", () -> "90".equals(WeikeBeanDaoHelper.getInstance().getDataById(video.getId()).getState()));
        waitUntil("my videos list it as sent", () -> rows.getAdapter().getItemCount() == 1 && row(rows).findViewById(R.id.video_delete).getVisibility() == View.GONE);
        JSONObject mine = LibraryKit.callJson(base + "/wkb/user/video_lists", new JSONObject().put("user_id", teacher).put("page", 1).put("count", 8))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0);
        assertEquals(question, mine.getInt("cid"));
        byte[] recorded = Files.readAllBytes(new File(AppConfig.wkbDir + video.getFile_name() + ".mp4").toPath());
        assertTrue(recorded.length > 0);
        assertArrayEquals(recorded, LibraryKit.call(mine.getString("url"), "text/plain", new byte[0]));
        assertEquals(mine.getString("title"), ((TextView) row(rows).findViewById(R.id.video_title)).getText().toString());
    }

    @Test
    public void questionTakenByAnotherTeacherIsRefusedUntilReleased() throws Exception {
        int question = server.addQuestion("3 x 4 = ?", "2.00", new byte[]{4, 5});
        JSONObject other = new JSONObject().put("id", question).put("user_id", 1);
        assertEquals(1, LibraryKit.callJson(base + "/wkb/question/take_record", other).getInt("success"));
        LibraryKit.signIn(server, "13800000072");
        HBRecording board = openBoard();
        Steps.click(board.findViewById(R.id.record));
        waitUntil("refused", () -> ShadowToast.showedToast(board.getString(R.string.testlib_tips4)));
        // No capture consent may be requested while the question is held by another teacher.
        assertNull(shadowOf(board).peekNextStartedActivityForResult());
        // Once user 1 releases the question, a second tap reaches the capture consent request with
        // code 4387.
        LibraryKit.callJson(base + "/wkb/question/revert", other);
        Steps.click(board.findViewById(R.id.record));
        assertEquals(4387, RecordTest.consentAsked(board).requestCode);
    }

    @Test
    public void anExplanationUnderAMinuteReleasesTheQuestion() throws Exception {
        int question = server.addQuestion("9 - 4 = ?", "1.00", new byte[]{7});
        LibraryKit.signIn(server, "13800000074");
        HBRecording board = openBoard();
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 12, (in, out) -> out.put(new byte[16])));
        Steps.click(board.findViewById(R.id.record));
        RecordTest.allowCapture(board, RecordTest.consentAsked(board));
        waitUntil("screen recorded", HBTestLibJobTest::screenRecorded);
        Steps.click(board.findViewById(R.id.recording_wrap));
        Steps.clickInDialog(board.getString(R.string.save));
        // Saved under a minute, the video ends in state 101. The take by user 1 is polled because
        // the release can land after the save returns.
        assertEquals("101", WeikeBeanDaoHelper.getInstance().queryByType("20").get(0).getState());
        JSONObject other = new JSONObject().put("id", question).put("user_id", 1);
        waitUntil("released", () -> LibraryKit.callJson(base + "/wkb/question/take_record", other).getInt("success") == 1);
    }

    @Test
    public void aClosedBoardKeepsItsRecordButtonWhileAnotherBoardRecords() throws Exception {
        server.addQuestion("6 + 1 = ?", "1.00", new byte[]{9});
        LibraryKit.signIn(server, "13800000076");
        HBRecording closed = openBoard();
        // The question image arrives from its own thread; the board is closed once it is placed.
        waitUntil("question image placed", () -> app.core.BoardController.getInstance().getCurActionSize(300001) > 0);
        // Runs the closed board through its remaining lifecycle steps before a second board opens.
        boardScreen.pause().stop().destroy();
        HBRecording board = openBoard();
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 12, (in, out) -> out.put(new byte[16])));
        Steps.click(board.findViewById(R.id.record));
        RecordTest.allowCapture(board, RecordTest.consentAsked(board));
        waitUntil("screen recorded", HBTestLibJobTest::screenRecorded);
        // The destroyed board's record button must stay as it was while the second board records.
        assertEquals(View.VISIBLE, closed.findViewById(R.id.record).getVisibility());
        // Stopping and saving ends the recording this test started.
        Steps.click(board.findViewById(R.id.recording_wrap));
        Steps.clickInDialog(board.getString(R.string.save));
    }

    @Test
    public void aBoardStartedAgainTakesTheNewQuestion() throws Exception {
        // Opened without the library, so tlid and isLocal come straight from the intent.
        ActivityController<HBRecording> board = Robolectric.buildActivity(HBRecording.class, new Intent().putExtra("tlid", "16").putExtra("isLocal", true)).setup();
        // A new intent delivered while paused carries a different tlid, and after resume the
        // toolbar's private tlid field must hold the new one.
        board.pause().newIntent(new Intent().putExtra("tlid", "22").putExtra("isLocal", true)).resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("22", ReflectionHelpers.getField(board.get().findViewById(R.id.top_tbar), "tlid"));
    }

    @Test
    public void aCroppedQuestionAsksForTheCopyrightAgreementFirst() throws Exception {
        LibraryKit.signIn(server, "13800000075");
        openLibrary();
        Object bridge = shadowOf(Steps.webView(lib.getWindow().getDecorView())).getJavascriptInterface("jScript");
        // The signature is matched exactly so getMethod finds it; the call stands in for the page
        // reporting a cropped question.
        Method crop = bridge.getClass().getMethod("testinfo", String.class, String.class, String.class, int.class, int.class, int.class, int.class, float.class);
        crop.setAccessible(true);
        crop.invoke(bridge, "1", "1.00", "0", 0, 0, 10, 10, 1f);
        LibraryKit.idle();
        assertEquals(Copyright.class.getName(), shadowOf(lib).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myVideosLoadTheirNextPageBelowTheFirst() throws Exception {
        int question = server.addQuestion("7 - 3 = ?", "1.00", new byte[]{6});
        LibraryKit.signIn(server, "13800000073");
        int teacher = LibraryKit.callJson(base + "/wkb/user/info", new JSONObject().put("mobile", "13800000073")).getJSONObject("data").getInt("user_id");
        // Nine uploads against a first page of eight leave one for the next page, so 8 + 1 = 9
        // rows after loading more.
        for (int i = 0; i < 9; i++) {
            LibraryKit.callJson(base + "/wkb/question/upload", new JSONObject().put("id", question).put("user_id", teacher)
                    .put("title", "take " + i).put("video_time", 90000).put("url", base + "/take" + i));
        }
        Launch1Activity menu = Robolectric.buildActivity(Launch1Activity.class).setup().get();
        Steps.click(((ViewGroup) menu.findViewById(R.id.main)).getChildAt(3));
        lib = Steps.follow(menu, HBTestLib.class);
        PullLoadMoreRecyclerView pull = lib.findViewById(R.id.pullLoadMoreRecyclerView);
        RecyclerView rows = pull.getRecyclerView();
        Steps.click(LibraryKit.findText(lib.getWindow().getDecorView(), lib.getString(R.string.testlib_videos)));
        waitUntil("first page listed", () -> rows.getAdapter().getItemCount() == 8);
        // The list is laid out only 300 pixels tall so that the 10000-pixel scroll lands at its
        // bottom, which asks for the next page.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1200, 300);
        rows.scrollBy(0, 10000);
        waitUntil("next page listed below", () -> rows.getAdapter().getItemCount() == 9);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        // The refresh listener is read from the pull view's private mListener field and called
        // directly; it reloads from page one, so the list drops back to 8.
        waitUntil("a pull lists the first page again", () -> rows.getAdapter().getItemCount() == 8);
    }
}
