package com.lordanor.wkb.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lordanor.wkb.AppConfig;
import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.db.bean.WeikeBean;
import com.lordanor.wkb.db.dao.WeikeBeanDaoHelper;
import com.lordanor.wkb.entity.LoginUserBean;
import com.lordanor.wkb.util.LoginManager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import app.config.RequestSender;
import app.math.DesCipher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StandInServer;

/** Shared steps of the library, upload, resource and test-library job tests. */
public class LibraryKit {

    public static void waitUntil(String what, Callable<Boolean> done) throws Exception {
        // Checks up to 200 times, with a 50 ms sleep and 20 ms of looper time between checks,
        // which is about 10 s of wall time. It then asserts once more, using `what` as the failure
        // message.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(what, done.call());
    }

    public static void idle() {
        // Advances the paused main looper by 20 ms of fake time, running everything that falls due
        // in that window, including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    public static void signIn(StandInServer server, String phone) throws Exception {
        // Registers and logs in a new user in three steps, waiting on each: request an SMS code,
        // register with the code the server recorded for that phone, then log in.
        final boolean[] sent = {false};
        // One handler serves both requests. Success and failure alike only mark the request as
        // answered; the later steps show whether it worked.
        AsyncHttpResponseHandler mark = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                sent[0] = true;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                sent[0] = true;
            }
        };
        RequestSender.sendSmsCode(phone, "", "register", mark);
        waitUntil("sms code sent", () -> sent[0]);
        // Reset so the flag can be reused for the register request.
        sent[0] = false;
        RequestParams p = new RequestParams();
        p.put("phone", phone);
        p.put("smscode", server.lastSmsCode(phone));
        p.put("password", "secret1");
        p.put("username", "Teacher " + phone);
        p.put("usertype", "60");
        RequestSender.register(p, mark);
        waitUntil("registered", () -> sent[0]);
        // login gets a main-looper Handler, so its replies run during idle() inside waitUntil.
        LoginManager.login("", phone, "secret1", new android.os.Handler(Looper.getMainLooper()), false);
        // A non-null live-access value is taken as the sign that the logged-in profile has been
        // read.
        waitUntil("signed in, profile read", () -> BaseApplication.getLoginUserBean().getLiveaccess() != null);
    }

    public static void setPaidInTest() {
        // Needs a signed-in user, because the bean is used without a null check.
        LoginUserBean user = BaseApplication.getLoginUserBean();
        // Stores an encrypted membership record with vip set to 1 in the user's other field, then
        // saves the user.
        user.setOther(DesCipher.desEncrypt("YOUR_KEY", "YOUR_KEY", "{\"vip\":1,\"endtime\":\"2999-01-01 00:00:00\"}"));
        BaseApplication.saveLoginUserInfo(user);
    }

    public static WeikeBean addLesson(String title, long durationMs, byte[] video) throws Exception {
        new File(AppConfig.wkbDir).mkdirs();
        // The title plus the first 8 characters of a random UUID, so repeated titles do not
        // collide; for example, "vectors_1a2b3c4d".
        String name = title + "_" + UUID.randomUUID().toString().substring(0, 8);
        // With null video no file is written and the size is recorded as 0.
        if (video != null) {
            try (FileOutputStream out = new FileOutputStream(AppConfig.wkbDir + name + ".mp4")) {
                out.write(video);
            }
        }
        WeikeBean bean = new WeikeBean();
        bean.setGuid(UUID.randomUUID().toString());
        bean.setTitle(title);
        bean.setFile_name(name);
        // The duration is stored as a string of milliseconds, for example "12000".
        bean.setDuration(String.valueOf(durationMs));
        bean.setFile_size(video == null ? 0L : (long) video.length);
        bean.setCreate_date("2024-05-01 10:00");
        bean.setType("10");
        WeikeBeanDaoHelper.getInstance().addData(bean);
        return bean;
    }

    public static View findText(View root, String text) {
        // Depth first, checking each node before its children, and returns the first TextView
        // whose text equals `text`, or null if there is none. contentEquals also matches text that
        // is not a plain String.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idles after fetching the latest dialog and before searching it, so pending UI work runs
        // before the text is looked up.
        idle();
        View v = findText(dialog.getWindow().getDecorView(), text);
        assertTrue("no \"" + text + "\" in the dialog", v != null);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        Steps.click(v);
        idle();
    }

    public static byte[] call(String url, String type, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Sends a POST with the given content type and body, and returns the whole response body.
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        String token = BaseApplication.getLoginUserBean().getToken();
        // The signed-in user's token is sent as Authorization only when there is one.
        // getLoginUserBean must not be null here.
        if (token != null) c.setRequestProperty("Authorization", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // HttpURLConnection throws on a 4xx or 5xx status, so a failed call fails the test.
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[8192];
            // read returns -1 at end of stream, and the loop stops on anything that is not
            // positive.
            for (int n; (n = in.read(buf)) > 0; ) got.write(buf, 0, n);
        }
        return got.toByteArray();
    }

    public static JSONObject callJson(String url, JSONObject body) throws Exception {
        // Both the request and the reply are UTF-8 JSON.
        return new JSONObject(new String(call(url, "application/json", body.toString().getBytes("UTF-8")), "UTF-8"));
    }

    public static String putResource(String base, String savePath, String title, String restype, byte[] file) throws Exception {
        // A two-step upload. First it posts a hand-built multipart body with one part, "file", and
        // reads data.fileid. Then it saves a resource at base/savePath with that fileid and an
        // empty thumbnail, and returns data.resid.
        ByteArrayOutputStream form = new ByteArrayOutputStream();
        // The boundary in the body must match the one in the Content-Type header. The closing
        // delimiter adds a trailing "--".
        form.write("--standin-form\r\nContent-Disposition: form-data; name=\"file\"; filename=\"f\"\r\n\r\n".getBytes("UTF-8"));
        form.write(file);
        form.write("\r\n--standin-form--\r\n".getBytes("UTF-8"));
        String fileid = new JSONObject(new String(call(base + "/service/upload/form", "multipart/form-data; boundary=standin-form",
                form.toByteArray()), "UTF-8")).getJSONObject("data").getString("fileid");
        return callJson(base + "/" + savePath, new JSONObject().put("title", title).put("fileid", fileid)
                .put("restype", restype).put("thumbnail", "")).getJSONObject("data").getString("resid");
    }

    public static void hostDownloadService() {
        Class<?> type = com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService.class;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // Creates the downloader's separate-process service inside this process. Its binder is
        // registered so that bindService to that component connects to it directly.
        android.app.Service service = Robolectric.buildService(
                com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService.class, intent).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), type), service.onBind(intent));
    }

    public static void boardUnderneath() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Binds Wkb to "board", then initialises it on a FrameLayout attached to no window, with a
        // main-looper Handler.
        wkb.core2.export.Wkb.bind("board");
        wkb.core2.export.Wkb.init(app, new android.widget.FrameLayout(app), 1280, 800, 1280, 800, 0, 0,
                new android.os.Handler(Looper.getMainLooper()));
    }

    public static void appFolders() {
        // Sets Butter Knife's debounce flag back to true, so a click is not dropped when an
        // earlier click's re-enable post has not yet run on the paused looper.
        org.robolectric.util.ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        // Creates every app folder the tests write into. mkdirs does nothing for folders that
        // already exist.
        for (String dir : new String[]{AppConfig.wkbDir, AppConfig.downloadDir, AppConfig.workspaceDir, AppConfig.imagesDir,
                AppConfig.cacheDir, AppConfig.cacheImagesDir, AppConfig.resourcesDir, AppConfig.audioDir}) {
            new File(dir).mkdirs();
        }
    }

    /** What a user does to reach a library row's buttons. */
    public static View buttonsOf(View row) {
        // Uses the library card's info view as the cover.
        return buttonsOf(row, R.id.weike_info);
    }

    /** A card whose info (that id) covers its buttons: while the info shows, tap it, and the buttons slide in. */
    public static View buttonsOf(View row, int info) {
        View shown = row.findViewById(info);
        // getGlobalVisibleRect is false when the info view is hidden or off screen, so a card that
        // already shows its buttons is left alone.
        if (shown.getGlobalVisibleRect(new android.graphics.Rect())) {
            Steps.click(shown);
            // Steps the row through frames so the slide-in can finish before the caller looks up a
            // button.
            Steps.frames(row);
        }
        // Returns the row itself; callers find the buttons inside it by id.
        return row;
    }

    public static void tap(View root) {
        Steps.click(root);
        // Runs the looper after the click, so the work the click posted has run before the next
        // step.
        idle();
    }
}
