/*
 * Robolectric tests of the live RTC room against a per-test server. The main test logs a second IM
 * client in as a student so that chat can be checked in both directions. It creates a class and a
 * course on the server, gets the student's token and usersig through the app's RequestSender
 * calls, and joins the course's group conversation, recording every message the student hears. It
 * then drives the teacher's room through start with screen-capture consent, chat both ways, an
 * accepted mic-link request and end, checking the server status and the student's messages as it
 * goes. The second test checks that starting an unknown course leaves the room unchanged.
 */
package com.lordanor.wkb.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.offline.SignedIn;
import com.lordanor.wkb.offline.utils.TimeUtils;
import com.lordanor.wkb.ui6.RecordTest;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.config.RequestSender;
import app.config.ServerConfig;
import stubs.server.StandInServer;

// Teach a live class: start, chat both ways, a student's mic-link request accepted, end; a class the server does not hold
@RunWith(RobolectricTestRunner.class)
public class LiveRoomJobTest {
    private final StandInServer server = new StandInServer();

    @Before
    public void device() throws Exception {
        ServerConfig.setServerUrl(server.start());
        SignedIn.freshDevice();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void liveClassStartsTakesAStudentsChatAndMicLinkAndEnds() throws Exception {
        int clsid = SignedIn.classWith(server, "Class 1", "Li Lei");
        // The course has rtcnum 1, is tied to the class just created through its clsid, and starts
        // now, so the room can start it at once.
        String liveid = server.addLiveClass("13900000090", new JSONObject().put("title", "Math").put("duration", 45)
                .put("type", "10").put("rtcnum", 1).put("clsid", new JSONArray().put(clsid)).put("starttime", now()));
        // Steps.reply returns the JSON reply passed to the handler. The student's access_token is
        // then exchanged for the usersig the IM login needs.
        JSONObject student = Steps.reply(h -> RequestSender.login("", "13900000100", "pw13900000100", h)).getJSONObject("data");
        String token = student.getString("access_token");
        String usersig = Steps.reply(h -> RequestSender.getUserSig(token, h)).getJSONObject("data").getString("usersig");
        TIMManager im = TIMManager.newClient();
        im.login(student.getString("userid"), usersig, null);
        // The group id is "live" plus liveid, the same groupid the room below is built with, so
        // both clients share one conversation.
        TIMConversation group = im.getConversation(TIMConversationType.Group, "live" + liveid);
        List<String> heard = new ArrayList<>();
        // Reads only the first element of the first message in each batch. A text element gives
        // its text, and a custom element gives its data bytes decoded with the platform default
        // charset.
        im.addMessageListener(msgs -> heard.add(msgs.get(0).getElement(0) instanceof TIMTextElem
                ? ((TIMTextElem) msgs.get(0).getElement(0)).getText() : new String(((TIMCustomElem) msgs.get(0).getElement(0)).getData())));

        List<Throwable> crashes = new ArrayList<>();
        // Collects uncaught exceptions from any thread for the room's whole life. The previous
        // handler is restored near the end, and the crash list must then print as "[]".
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        ActivityController<LivingRtcActivity> screen = Robolectric.buildActivity(LivingRtcActivity.class, room("live" + liveid, liveid, "10")).setup();
        LivingRtcActivity live = screen.get();
        RecyclerView members = live.findViewById(R.id.rv_rtc);
        // The member list must settle at one row, matching the class's single student.
        Steps.await(() -> members.getAdapter().getItemCount() == 1);
        View board = live.findViewById(R.id.wkbwrapper);
        // The board wrapper must already have been laid out with a non-zero width and height.
        assertTrue(board.getWidth() > 0 && board.getHeight() > 0);
        Steps.click(live.findViewById(R.id.tv_start));
        // Start asks for screen-capture consent through an activity started for a result. The test
        // answers RESULT_OK with a RecordTest.Projection binder under the platform's
        // media-projection extra key, after which the server reports status "10".
        Steps.await(() -> shadowOf(live).peekNextStartedActivityForResult() != null);
        Bundle consent = new Bundle();
        consent.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new RecordTest.Projection());
        shadowOf(live).receiveResult(shadowOf(live).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtras(consent));
        assertEquals("10", server.liveClass(liveid).getString("status"));

        TIMTextElem text = new TIMTextElem();
        text.setText("hello");
        // The student's "hello" must show in the teacher's chat as row 0 labelled "Li Lei:".
        say(group, text);
        RecyclerView chat = live.findViewById(R.id.rv);
        Steps.await(() -> chat.getAdapter().getItemCount() == 1);
        assertEquals("Li Lei:", ((TextView) SignedIn.row(chat, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("hello", ((TextView) SignedIn.row(chat, 0).findViewById(R.id.tv_msg)).getText().toString());
        // The teacher's "welcome" must reach the student client and also appear as chat row 1
        // labelled "Teacher:".
        Steps.type(live, R.id.et_msg, "welcome");
        Steps.click(live.findViewById(R.id.tv_send));
        Steps.await(() -> heard.size() == 1 && chat.getAdapter().getItemCount() == 2);
        assertEquals("welcome", heard.get(0));
        assertEquals("Teacher:", ((TextView) SignedIn.row(chat, 1).findViewById(R.id.tv_name)).getText().toString());

        TIMCustomElem apply = new TIMCustomElem();
        // A hand-built custom message with action applyrtc, the student's userid and name, and the
        // current time as optime.
        apply.setData(("{\"action\":\"applyrtc\",\"data\":{\"userid\":\"" + student.getString("userid") + "\",\"username\":\"Li Lei\",\"optime\":\"" + now() + "\"}}").getBytes());
        say(group, apply);
        // The request turns the member row's state to the applying string. Opening the member
        // panel and tapping iv_connect must then send a message containing allowrtc.
        Steps.await(() -> live.getString(R.string.applying).equals(((TextView) SignedIn.row(members, 0).findViewById(R.id.tv_state)).getText().toString()));
        Steps.click(live.findViewById(R.id.member));
        Steps.click(members.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_connect));
        Steps.await(() -> heard.size() == 2 && heard.get(1).contains("\"allowrtc\""));

        // A further tap on start ends the class. After confirming with ensure, the student hears
        // stoplive and the server status becomes "90". One more tap finishes the activity.
        Steps.click(live.findViewById(R.id.tv_start));
        Steps.clickInDialog(live.getString(R.string.ensure));
        Steps.await(() -> heard.size() == 3 && heard.get(2).contains("\"stoplive\""));
        assertEquals("90", server.liveClass(liveid).getString("status"));
        Steps.click(live.findViewById(R.id.tv_start));
        assertTrue(live.isFinishing());
        // The lifecycle is run down before the handler is restored, so exceptions thrown during
        // teardown are still collected.
        screen.pause().stop().destroy();
        Thread.setDefaultUncaughtExceptionHandler(before);
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void liveRoomDoesNotStartAClassTheServerDoesNotHold() throws Exception {
        // Builds a room for group g1 and liveid 7, a course that was never added to the server.
        SignedIn.as(server, "13900000001", "Teacher");
        ActivityController<LivingRtcActivity> screen = Robolectric.buildActivity(LivingRtcActivity.class, room("g1", "7", "20")).setup();
        LivingRtcActivity live = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView start = live.findViewById(R.id.tv_start);
        // The label is read before the tap. The start must fail with the toast "no such live
        // class" and leave the label unchanged.
        String before = start.getText().toString();
        Steps.click(start);
        Steps.await(() -> "no such live class".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, start.getText().toString());
        screen.pause().stop().destroy();
    }

    private static Intent room(String groupid, String liveid, String rtctype) {
        // Every room starts now, runs 45 and is titled Math. Only the groupid, liveid and rtctype
        // differ between rooms.
        return new Intent(RuntimeEnvironment.getApplication(), LivingRtcActivity.class).putExtra("groupid", groupid)
                .putExtra("liveid", liveid).putExtra("starttime", now()).putExtra("title", "Math").putExtra("duration", 45)
                .putExtra("rtctype", rtctype);
    }

    private static String now() {
        return TimeUtils.getStringByFormat(System.currentTimeMillis(), TimeUtils.dateFormatYMDHMS);
    }

    /**
     * Sends one element as a group message with a null callback, so delivery is only seen through
     * the room's views and the student listener.
     */
    private static void say(TIMConversation group, TIMElem elem) {
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        group.sendMessage(msg, null);
    }
}
