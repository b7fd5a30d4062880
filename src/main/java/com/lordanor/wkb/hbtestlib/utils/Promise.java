/*
 * Turns loopj HTTP callbacks into Result callbacks. A successful body is parsed as JSON: success
 * equal to 1 passes the raw text to onResult, while any other value passes the body's message to
 * onError. A transport failure, a null body or a parse error also goes to onError. Each error is
 * logged, and unless silent it is also shown as a toast.
 */
package com.lordanor.wkb.hbtestlib.utils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.socks.library.KLog;

import com.lordanor.wkb.R;
import com.lordanor.wkb.base.BaseApplication;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Promise {
    private static final String TAG = "Promise";
    /**
     * Silent mode suppresses only the toast; errors are still logged.
     */
    private boolean silent = false;

    public Promise() {

    }

    public Promise(boolean silent) {
        this.silent = silent;
    }

    private void showError(String message) {
        // The "" + message concatenation turns a null message into the text "null" instead of
        // throwing.
        KLog.d(TAG, new Object[]{"" + message});
        if (!silent) {
            BaseApplication.showToast(message);
        }
    }

    public AsyncHttpResponseHandler get(final Promise.Result result) {
        return new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
                // A failure with a body calls result.onError with the body text and shows it.
                // A failure without a body calls onError("") and shows nothing.
                if (response != null) {
                    // Decodes the body with the platform default charset.
                    String res = new String(response);
                    result.onError(res);
                    showError(res);
                } else {
                    result.onError("");
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                if (response != null) {
                    String res = new String(response);
                    KLog.d(TAG, "" + res);
                    try {
                        JSONObject object = new JSONObject(res);

                        // A missing or non-numeric success field throws JSONException and lands in
                        // the catch. For example, {"success":0,"message":"x"} calls onError("x")
                        // and toasts "x".
                        if (1 == object.getInt("success")) {
                            result.onResult(res);
                        } else {
                            // If message is absent, getString throws, so onError receives the
                            // exception text instead.
                            String message = object.getString("message");
                            result.onError(message);
                            showError(message);
                        }
                    } catch (JSONException e) {
                        result.onError(e.getMessage());
                        e.printStackTrace();
                        showError(e.getMessage());
                    }
                } else {
                    // A successful status with no body is reported as the server_error string
                    // resource.
                    result.onError(BaseApplication.context().getString(R.string.server_error));
                    showError(BaseApplication.context().getString(R.string.server_error));
                }
            }
        };
    }

    /**
     * The handler built by get calls only onResult(String) and onError.
     */
    public interface Result {
        void onResult(String rawString);

        void onResult(JSONObject rawJson);

        void onError(String message);
    }
}
