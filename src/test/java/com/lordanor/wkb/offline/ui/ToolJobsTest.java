package com.lordanor.wkb.offline.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.db.bean.TeachClazzMember;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.importer.Theme6Main;
import com.lordanor.wkb.offline.SignedIn;
import com.lordanor.wkb.offline.adapter.RuleItemAdapter;
import com.lordanor.wkb.offline.dialog.QuickScoreSuccessDialog;
import com.lordanor.wkb.offline.dialog.RaceSuccessDialog;
import com.lordanor.wkb.offline.view.countdown.FloatingCountDown;
import com.lordanor.wkb.offline.view.selection.FloatingSelection;
import com.lordanor.wkb.offline.view.timer.FloatingTimer;
import com.lordanor.wkb.offline.view.timer.MiniTimerView;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.config.ServerConfig;
import stubs.server.StandInServer;

// Classroom tools: praise with a scored rule, random pick, stopwatch and countdown, success dialogs
@RunWith(RobolectricTestRunner.class)
public class ToolJobsTest {
    /**
     * JUnit makes a new instance for every test, so each test starts its own server in setUp and
     * stops it in tearDown.
     */
    private final StandInServer server = new StandInServer();
    /**
     * Holds the class id returned by SignedIn.classWith; amy() uses it to read the class roster
     * back from the local database.
     */
    private int clsid;
    private Theme6Main board;

    @Before
    public void setUp() throws Exception {
        ServerConfig.setServerUrl(server.start());
        SignedIn.freshDevice();
        clsid = SignedIn.classWith(server, "Class Six", "Amy", "Ben", "Cai");
        board = SignedIn.board("sharescreen");
        // Every test's first tap on a screenshare_* tool relies on this toolbar being open; the
        // stopwatch test taps it again before reaching the countdown.
        Steps.click(board.findViewById(R.id.tbar_interactive));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void praiseWithANewRuleScoresTheStudent() throws Exception {
        Steps.click(board.findViewById(R.id.screenshare_review));
        ShadowActivity.IntentForResult open = shadowOf(board).getNextStartedActivityForResult();
        Review review = Robolectric.buildActivity(Review.class, open.intent).setup().get();
        // Runs the main looper's pending work so the roster has loaded before "Amy" is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        SignedIn.tapText(review.getWindow().getDecorView(), "Amy");
        Evaluate evaluate = Steps.follow(review, Evaluate.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Several rule lists can exist in the tree, so the search takes only the one that is shown
        // and backed by RuleItemAdapter.
        RecyclerView rules = (RecyclerView) Steps.find(evaluate.getWindow().getDecorView(),
                v -> v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof RuleItemAdapter && v.isShown());
        // The last row opens the form for a new rule; before a rule is created the list holds one
        // item, and after creation it holds two (see the wait below).
        Steps.click(SignedIn.row(rules, rules.getAdapter().getItemCount() - 1).findViewById(R.id.item_wrapper));
        EditText name = evaluate.findViewById(R.id.rule_name);
        // Focus is given and then taken away around setText, so the name goes through the same
        // focus change as a name typed by hand.
        name.requestFocus();
        name.setText("Tidy desk");
        name.clearFocus();
        ViewGroup scores = evaluate.findViewById(R.id.rule_score_wrapper);
        Steps.click(scores.getChildAt(1));
        // Selecting the second score button must change the fill colour of its background layer,
        // so its colour can no longer match the first button's.
        assertNotEquals(layer(scores.getChildAt(0)), layer(scores.getChildAt(1)));
        SignedIn.tapText(evaluate.findViewById(R.id.frg_wrapper), evaluate.getString(R.string.create));
        // The new rule appears at row 0, ahead of the row used for adding, which is why row 0 is
        // tapped next to score Amy.
        SignedIn.until(() -> rules.getAdapter().getItemCount() == 2);
        Steps.click(SignedIn.row(rules, 0).findViewById(R.id.item_wrapper));
        // Evaluate finishes once a rule has been applied.
        SignedIn.until(evaluate::isFinishing);
        // The local database holds the rule's score of 2 straight away; the loop below keeps
        // syncing until the same value is still there after a round trip with the server.
        assertEquals(2, amy().getScore().intValue());
        SignedIn.until(() -> {
            SignedIn.synced();
            return amy().getScore() == 2;
        });
    }

    @Test
    public void randomPickNamesEveryStudentOnceBeforeRepeating() throws Exception {
        Steps.click(board.findViewById(R.id.screenshare_selection));
        ShadowActivity.IntentForResult open = shadowOf(board).getNextStartedActivityForResult();
        // Two of the three students are picked first; the board then opens Namelist with the same
        // names.
        Intent firstPick = pick(open.intent, 2);
        shadowOf(board).receiveResult(open.intent, Activity.RESULT_OK, firstPick);
        ShadowActivity.IntentForResult names = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(Namelist.class.getName(), names.intent.getComponent().getClassName());
        assertArrayEquals(firstPick.getStringArrayExtra("name"), names.intent.getStringArrayExtra("name"));
        Namelist namelist = Robolectric.buildActivity(Namelist.class, names.intent).setup().get();
        Steps.click(namelist.findViewById(R.id.namelist_close));
        // Namelist's own result code is handed back to the board, which should then show the
        // floating selection panel.
        shadowOf(board).receiveResult(names.intent, shadowOf(namelist).getResultCode(), null);
        assertTrue(Steps.find(board.getWindow().getDecorView(), v -> v instanceof FloatingSelection) != null);

        // With three students, a first pick of two plus a second pick of one fills the set to 3
        // only if the second pick avoids both ids already named.
        Set<Integer> picked = new HashSet<>();
        for (int id : firstPick.getIntArrayExtra("id")) picked.add(id);
        for (int id : pick(open.intent, 1).getIntArrayExtra("id")) picked.add(id);
        assertEquals(3, picked.size());
    }

    @Test
    public void stopwatchRunsPausesAndResetsAndCountdownCountsDown() throws Exception {
        Steps.click(board.findViewById(R.id.screenshare_timer));
        // The timer button opens a choice dialog, and this picks the stopwatch.
        Steps.clickInDialog(board.getString(R.string.timer));
        View timer = Steps.find(board.getWindow().getDecorView(), v -> v instanceof FloatingTimer);
        TextView sec = timer.findViewById(R.id.timer_sec);
        Steps.click(timer.findViewById(R.id.timer_start));
        SignedIn.until(() -> "01".equals(sec.getText().toString()));
        // A second tap on start pauses the stopwatch, and the 1200 ms sleep is longer than one
        // tick, so a stopwatch still running would have moved past "01" once the looper idles.
        Steps.click(timer.findViewById(R.id.timer_start));
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("01", sec.getText().toString());
        Steps.click(timer.findViewById(R.id.timer_reset));
        assertEquals("00", sec.getText().toString());
        Steps.click(timer.findViewById(R.id.iv_close));

        // Closing the stopwatch leaves the toolbar needing another tap before the timer button can
        // be reached again.
        Steps.click(board.findViewById(R.id.tbar_interactive));
        Steps.click(board.findViewById(R.id.screenshare_timer));
        Steps.clickInDialog(board.getString(R.string.count_down));
        View countdown = Steps.find(board.getWindow().getDecorView(), v -> v instanceof FloatingCountDown);
        Steps.click(countdown.findViewById(R.id.countdown_setting_30));
        Steps.click(countdown.findViewById(R.id.countdown_start));
        TextView left = countdown.findViewById(R.id.timer_sec);
        // Starting from the 30-second preset, the display reads "28" once two seconds have passed,
        // which shows that it counts down.
        SignedIn.until(() -> "28".equals(left.getText().toString()));
    }

    @Test
    public void slowDragOfTheCollapsedStopwatchMovesItAndLeavesItCollapsed() throws Exception {
        Steps.click(board.findViewById(R.id.screenshare_timer));
        Steps.clickInDialog(board.getString(R.string.timer));
        ViewGroup timer = (ViewGroup) Steps.find(board.getWindow().getDecorView(), v -> v instanceof FloatingTimer);
        // Collapsing the panel swaps in the mini view, and the layout pass gives it real bounds so
        // getLeft is measured after the collapse.
        Steps.click(timer.findViewById(R.id.iv_collapse));
        Steps.layOut(timer);
        int left = timer.getLeft();
        // A finger on the panel moves 2 px left a frame for 30 frames, a layout between moves, and lifts.
        View wrapper = (View) timer.getParent();
        float x = left + timer.getWidth() / 2f, y = timer.getTop() + timer.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 30; i++) {
            Steps.layOut(wrapper);
            // Move i is sent at t + 16·i and x − 2·i, so the thirtieth move is 60 px left of the
            // start at t + 480.
            wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x - 2 * i, y, 0));
        }
        // The finger lifts at the same spot as the last move, which makes the total travel 60 px.
        wrapper.dispatchTouchEvent(MotionEvent.obtain(t, t + 496, MotionEvent.ACTION_UP, x - 60, y, 0));
        Steps.layOut(wrapper);
        // A slow drag must not count as a tap: the panel stays collapsed and its left edge shifts
        // by the full 60 px.
        assertTrue(timer.getChildAt(0) instanceof MiniTimerView);
        assertEquals(left - 60, timer.getLeft());
    }

    @Test
    public void successDialogsCloseThemselvesAfterTurningAndInTheBackground() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        // showNow starts a dialog's timer at once; the timer runs out the next time the looper idles.
        RaceSuccessDialog.newInstance("Amy", "").showNow(screen.get().getSupportFragmentManager(), "race");
        // recreate rebuilds the activity, and each later show uses screen.get(), so the next
        // dialogs belong to the new instance.
        screen.recreate();
        RaceSuccessDialog.newInstance("Amy", "").showNow(screen.get().getSupportFragmentManager(), "race");
        QuickScoreSuccessDialog.newInStance("Ben", 1).showNow(screen.get().getSupportFragmentManager(), "score");
        // The dialogs' timers run out only after the activity has saved its state and stopped, so
        // they must still remove themselves while the screen is in the background.
        screen.pause().saveInstanceState(new Bundle()).stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("race"));
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("score"));
    }

    /**
     * Reads the colour of layer 1 in a button's LayerDrawable background; a background of any
     * other shape throws ClassCastException.
     */
    private static ColorStateList layer(View button) {
        return ((GradientDrawable) ((LayerDrawable) button.getBackground()).getDrawable(1)).getColor();
    }

    /**
     * Builds Selection from the board's captured intent, taps the label made of the count followed
     * by the unit_peron string, and returns the intent that carries the "id" and "name" extras;
     * for a count of 2 the label is "2" followed by that string.
     */
    private static Intent pick(Intent open, int count) {
        Selection selection = Robolectric.buildActivity(Selection.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SignedIn.tapText(selection.findViewById(R.id.fl_select_member), count + selection.getString(R.string.unit_peron));
        assertTrue(selection.isFinishing());
        return shadowOf(selection).getResultIntent();
    }

    /**
     * Reads Amy again from the database on every call, so each check sees the latest score;
     * returns null if the class has no member named Amy.
     */
    private TeachClazzMember amy() {
        for (TeachClazzMember m : TeachClazzMemberDaoHelper.getInstance().queryByClazz(clsid)) {
            if ("Amy".equals(m.getUsername())) return m;
        }
        return null;
    }
}
