/*
 * Gives each request a fluent callback holder. The Promise handler it wraps forwards errors to the
 * Error callback, and it parses successful raw text with Gson into a Response before passing it to
 * the Success callback. The callbacks are read when the response arrives, and a null callback is
 * skipped. Because the Promise is not silent, errors are also toasted.
 */
package com.lordanor.wkb.hbtestlib.utils;

import com.loopj.android.http.AsyncHttpResponseHandler;

import com.lordanor.wkb.hbtestlib.model.Response;
import com.lordanor.wkb.util.GsonUtils;

import org.json.JSONObject;

public class Receiver {
    private Error error;
    private Success success;

    /**
     * Built once when the Receiver is constructed, using a non-silent Promise.
     */
    private AsyncHttpResponseHandler handler = new Promise().get(new Promise.Result() {
        @Override
        public void onResult(String rawString) {
            if (success != null) {
                // Parsing happens only when a Success callback is set; otherwise the body is
                // dropped.
                Response response = GsonUtils.fromJson(rawString, Response.class);
                success.onSuccess(response);
            }
        }

        @Override
        public void onResult(JSONObject rawJson) {
            if (success != null) {
                success.onSuccess(rawJson);
            }
        }

        @Override
        public void onError(String message) {
            if (error != null) {
                error.onError(message);
            }
        }
    });

    /**
     * Replaces any earlier callback, so the last then call wins; error behaves the same way.
     */
    public Receiver then(Success success) {
        this.success = success;
        return this;
    }

    public Receiver error(Error error) {
        this.error = error;
        return this;
    }

    public AsyncHttpResponseHandler getHandler() {
        return this.handler;
    }

    public static interface Success {
        void onSuccess(Object response);
    }

    public static interface Error {
        void onError(String message);
    }
}
