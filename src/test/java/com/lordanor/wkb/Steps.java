package com.lordanor.wkb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.util.LoginManager;

import org.apache.http.Header;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import app.config.RequestSender;
import stubs.server.StandInServer;

/** Steps the account, menu and VIP tests share: wait for replies, sign up and sign in as a user would. */
public final class Steps {
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "secret1";

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer in time; last toast: " + ShadowToast.getTextOfLatestToast(), done.getAsBoolean());
    }

    /** What a device has: a primary external storage volume (Environment.isExternalStorageManager reads it). */
    public static void device() {
        ShadowEnvironment.addExternalDir("sdcard");
    }

    public static void grantStorage() {
        device();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    /** The stand-in's reply to a request the caller sends with the given handler. */
    public static JSONObject reply(Consumer<AsyncHttpResponseHandler> request) throws Exception {
        final String[] body = {null};
        request.accept(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, byte[] bytes) {
                body[0] = new String(bytes);
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] bytes, Throwable error) {
                body[0] = "{\"code\":-1}";
            }
        });
        await(() -> body[0] != null);
        return new JSONObject(body[0]);
    }

    /** Registers PHONE with PASSWORD at the stand-in, reading the SMS code off the "phone". */
    public static void register(StandInServer server, String name) throws Exception {
        reply(h -> RequestSender.sendSmsCode(PHONE, "k", "10", h));
        RequestParams params = new RequestParams();
        params.put("phone", PHONE);
        params.put("smscode", server.lastSmsCode(PHONE));
        params.put("password", PASSWORD);
        params.put("username", name);
        params.put("schname", "No. 1 School");
        assertEquals(1, reply(h -> RequestSender.register(params, h)).getInt("code"));
    }

    public static void login() throws InterruptedException {
        LoginManager.login("", PHONE, PASSWORD, new Handler(Looper.getMainLooper()), false);
        await(() -> BaseApplication.getLoginUserBean().isLogin());
    }

    /** Builds the screen that the given one started last, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Hands the result of a finished screen back to the screen that started it. */
    public static void giveBack(Activity from, Activity to) {
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    /**
     * A user's tap: only on a control with a visible part on the screen, laid out as the next frame lays it out; it comes a
     * frame after the last one (ButterKnife drops taps within a frame), then the app runs.
     */
    public static void click(View view) {
        try {
            Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        assertTrue("nothing to tap", view != null);
        View target = find(view, View::hasOnClickListeners);
        target = target == null ? view : target;
        assertOnScreen(target);
        target.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the view's window out as the next frame would, if anything asked for a layout. */
    public static void layOut(View view) {
        View root = view.getRootView();
        if (root.isLayoutRequested() && root.getWidth() > 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
        }
    }

    /** What a user's finger needs: the view, laid out as the next frame lays it out, has a visible part on the screen. */
    public static void assertOnScreen(View view) {
        layOut(view);
        assertTrue(name(view) + " has no visible part on the screen", view.isShown() && view.getGlobalVisibleRect(new Rect()));
    }

    /** Time passing on the display: a frame every 16 ms, each drawing the view's window, so slides and page scrolls step on. */
    public static void frames(View view) {
        View root = view.getRootView();
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(frame);
        }
    }

    private static String name(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException noName) {
            return view.getClass().getSimpleName();
        }
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static View find(View root, Predicate<View> match) {
        if (match.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static View withText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    public static WebView webView(View root) {
        return (WebView) find(root, v -> v instanceof WebView);
    }

    /** What the page's script does: call a method of the app's JavaScript bridge on the page. */
    public static void js(View root, String bridge, String method, String argument) throws Exception {
        Object target = shadowOf(webView(root)).getJavascriptInterface(bridge);
        Method call = target.getClass().getMethod(method, String.class);
        call.setAccessible(true);
        call.invoke(target, argument);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void clickInDialog(String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = withText(dialog.getWindow().getDecorView(), text);
        assertTrue("no \"" + text + "\" in the dialog", button != null);
        while (!button.hasOnClickListeners() && button.getParent() instanceof View) button = (View) button.getParent();
        click(button);
    }
}
