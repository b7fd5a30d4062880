package com.lordanor.wkb.payment.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Pays a server-made Alipay order string with the Alipay SDK, off the main thread, and reports
 * the outcome on the main thread.
 */
public class OrderPayTask {
    private final Activity activity;
    private final String orderString;
    private final OrderPayCallback callback;

    public OrderPayTask(Activity activity, String orderString, OrderPayCallback callback) {
        this.activity = activity;
        this.orderString = orderString;
        this.callback = callback;
    }

    public void pay() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderString, true);
                final String status = result == null ? null : result.get("resultStatus");
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        report(status);
                    }
                });
            }
        }, "OrderPayTask").start();
    }

    // Alipay result codes: 9000 paid, 8000/6004 still being confirmed, 6001 cancelled by the
    // user, 6002 network error; anything else failed.
    private void report(String status) {
        if ("9000".equals(status)) {
            callback.onSuccess();
        } else if ("8000".equals(status) || "6004".equals(status)) {
            callback.onPaying();
        } else if ("6001".equals(status)) {
            callback.onCancel();
        } else if ("6002".equals(status)) {
            callback.onError(3);
        } else {
            callback.onError(1);
        }
    }

    public interface OrderPayCallback {
        void onSuccess();

        void onPaying();

        void onError(int code);

        void onCancel();
    }
}
