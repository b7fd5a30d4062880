package com.lordanor.wkb.offline;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lordanor.wkb.AppContext;
import com.lordanor.wkb.util.LoginManager;

import java.util.concurrent.Callable;

import app.config.RequestSender;
import org.apache.http.Header;
import stubs.server.StandInServer;

/** Test helper: signs a user up at the backend stand-in and in through the app; bounded waits. */
public final class SignedIn {

    public static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }

    public static void as(StandInServer server, String phone, String name) throws Exception {
        final boolean[] sent = new boolean[1];
        RequestSender.sendSmsCode(phone, "", "register", done(sent));
        until(() -> sent[0]);
        RequestParams params = new RequestParams();
        params.put("phone", phone);
        params.put("smscode", server.lastSmsCode(phone));
        params.put("password", "pw" + phone);
        params.put("username", name);
        sent[0] = false;
        RequestSender.register(params, done(sent));
        until(() -> sent[0]);
        LoginManager.login("", phone, "pw" + phone, new Handler(Looper.getMainLooper()), false);
        until(() -> AppContext.getToken() != null);
    }

    /** The row at position of a list the user sees, laid out as on a screen. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1200, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static AsyncHttpResponseHandler done(final boolean[] flag) {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, byte[] body) {
                flag[0] = true;
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
                flag[0] = true;
            }
        };
    }
}
