package com.lordanor.wkb.offline;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.dao.TeachClazzGroupDaoHelper;
import com.lordanor.wkb.db.dao.TeachClazzMemberDaoHelper;
import com.lordanor.wkb.db.dao.TeachOperationDaoHelper;
import com.lordanor.wkb.db.dao.TeachRuleDaoHelper;
import com.lordanor.wkb.db.dao.TeachUserClazzDaoHelper;
import com.lordanor.wkb.db.dao.TestAnswerDaoHelper;
import com.lordanor.wkb.db.dao.TestPaperDaoHelper;
import com.lordanor.wkb.db.dao.TestRecordDaoHelper;
import com.lordanor.wkb.db.dao.TrackDaoHelper;
import com.lordanor.wkb.importer.Theme6Main;
import com.lordanor.wkb.offline.helper.SelectionHelper;
import com.lordanor.wkb.offline.utils.OfflineUtil;
import com.lordanor.wkb.offline.utils.SyncCallback;
import com.lordanor.wkb.offline.utils.SyncUtils;
import com.lordanor.wkb.util.LoginManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.config.RequestSender;
import stubs.server.StandInServer;

/** Test helper: users signed up at the backend stand-in, a class with students, bounded waits. */
public final class SignedIn {

    /**
     * Waits for up to five seconds.
     */
    public static void until(Callable<Boolean> done) throws Exception {
        until(done, 5);
    }

    /**
     * Makes seconds × 40 tries with a 25 ms sleep after each miss, so the default of 5 seconds
     * gives 200 tries, plus idle time. The main looper is idled before each check so the condition
     * sees results posted to the main thread.
     */
    public static void until(Callable<Boolean> done, int seconds) throws Exception {
        for (int i = 0; i < seconds * 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Grants the storage, microphone and camera permissions, then empties the sync state and nine
     * offline tables.
     */
    public static void freshDevice() {
        Steps.grantStorage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        OfflineUtil.getInstance().reset();
        try {
            // Reaches the private syncing flag and the radomMap pool through reflection. A missing
            // field fails the test as an AssertionError and is not skipped.
            Field syncing = SyncUtils.class.getDeclaredField("syncing");
            syncing.setAccessible(true);
            ((AtomicBoolean) syncing.get(SyncUtils.getInstance())).set(false);
            Field pools = SelectionHelper.class.getDeclaredField("radomMap");
            pools.setAccessible(true);
            ((Map<?, ?>) pools.get(SelectionHelper.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        TeachUserClazzDaoHelper.getInstance().deleteAll();
        TeachClazzMemberDaoHelper.getInstance().deleteAll();
        TeachClazzGroupDaoHelper.getInstance().deleteAll();
        TeachRuleDaoHelper.getInstance().deleteAll();
        TrackDaoHelper.getInstance().deleteAll();
        TeachOperationDaoHelper.getInstance().deleteAll();
        TestPaperDaoHelper.getInstance().deleteAll();
        TestRecordDaoHelper.getInstance().deleteAll();
        TestAnswerDaoHelper.getInstance().deleteAll();
    }

    public static void as(StandInServer server, String phone, String name) throws Exception {
        register(server, phone, name);
        // Logs in through LoginManager with the password pw plus the phone, then waits until a
        // token exists and the logged-in user's usertitle equals the phone.
        LoginManager.login("", phone, "pw" + phone, new Handler(Looper.getMainLooper()), false);
        until(() -> AppContext.getToken() != null && phone.equals(BaseApplication.getLoginUserBean().getUsertitle()));
        // Then waits about ten seconds for the sync that follows login. Unlike until, this wait
        // does not fail if the sync is still running.
        for (int i = 0; i < 400 && SyncUtils.getInstance().isSyncing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Signs in as a fixed teacher, creates the class and makes each student join it. It returns
     * the int clsid, while joining uses the string classid from the same reply.
     */
    public static int classWith(StandInServer server, String className, String... students) throws Exception {
        as(server, "13900000090", "Teacher");
        JSONObject made = Steps.reply(h -> RequestSender.createClass(AppContext.getInstance(), className, "一年级", "语文", h));
        String classid = made.getJSONObject("data").getString("classid");
        for (int i = 0; i < students.length; i++) {
            // Each student's phone is 1390000010 followed by their index, so Amy and Ben get
            // 13900000100 and 13900000101.
            String phone = "1390000010" + i;
            register(server, phone, students[i]);
            // Students log in through RequestSender and not LoginManager, so the app stays signed
            // in as the teacher; each student's token is used only to join.
            String token = Steps.reply(h -> RequestSender.login("", phone, "pw" + phone, h)).getJSONObject("data").getString("access_token");
            Steps.reply(h -> RequestSender.joinClass(token, classid, "", "", h));
        }
        // Syncs so the joined members reach the local tables before the id is returned.
        synced();
        return made.getJSONObject("data").getInt("clsid");
    }

    private static void register(StandInServer server, String phone, String name) throws Exception {
        Steps.reply(h -> RequestSender.sendSmsCode(phone, "", "register", h));
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("smscode", server.lastSmsCode(phone));
        params.put("password", "pw" + phone);
        params.put("username", name);
        Steps.reply(h -> RequestSender.register(params, h));
    }

    public static Theme6Main board(String mode) {
        // Sets up the main board activity with the given launchmodel extra.
        Theme6Main board = Robolectric.buildActivity(Theme6Main.class, new Intent(RuntimeEnvironment.getApplication(),
                Theme6Main.class).putExtra("launchmodel", mode)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The board syncs the classes on a thread of its own, emptying the class table while it
        // writes it again; a tap waits for that sync to end.
        try {
            until(() -> !SyncUtils.getInstance().isSyncing(), 10);
        } catch (Exception e) {
            // Wrapped, because board declares no checked exceptions.
            throw new AssertionError(e);
        }
        return board;
    }

    public static void synced() throws Exception {
        // A one-element array, so the callback can set it. onError leaves it false, so a failed
        // sync shows up as until's timeout.
        boolean[] done = new boolean[1];
        SyncUtils.getInstance().syncClazzInfo(new SyncCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError() {
            }
        });
        until(() -> done[0]);
    }

    public static void tapText(View root, String text) {
        // Waits about five seconds for a view with the text, as 200 pauses of 25 ms each. It then
        // climbs to the nearest ancestor with a click listener and clicks that, so a label inside
        // a clickable row still triggers the row.
        View v = Steps.withText(root, text);
        for (int i = 0; v == null && i < 200; i++) {
            java.util.concurrent.locks.LockSupport.parkNanos(25_000_000);
            shadowOf(Looper.getMainLooper()).idle();
            v = Steps.withText(root, text);
        }
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        Steps.click(v);
    }

    public static View row(RecyclerView list, int position) {
        // Measures and lays out the list at 1200 × 2000 px so its view holders are bound. A
        // position outside the laid-out rows has no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1200, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
