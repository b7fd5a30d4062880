/*
 * Wraps one school-id request. The three callbacks of the response handler are mapped onto
 * Listener.onId and Listener.onError.
 */
package com.lordanor.wkb.request;

import com.lordanor.wkb.util.ResponseHandler;

import app.config.RequestSender;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the id of the school with the given school code. The answer comes back on
 * the thread that called execute.
 */
public class IdFetcher {
    private final String schcode;
    private final Listener listener;

    public IdFetcher(String schcode, Listener listener) {
        this.schcode = schcode;
        this.listener = listener;
    }

    public void execute() {
        RequestSender.fetchSchoolId(schcode, new ResponseHandler().setResultListener(new ResponseHandler.ResultListener() {
            @Override
            public void onResult(JSONObject result) {
                try {
                    // The id is read as a string from "data". If that key is missing, the
                    // JSONException message goes to onError.
                    listener.onId(result.getString("data"));
                } catch (JSONException e) {
                    listener.onError(e.getMessage());
                }
            }

            @Override
            public void onResult(String msg) {
                // A text result is passed on as the error message.
                listener.onError(msg);
            }

            @Override
            public void onError() {
                // The no-argument error gives onError a null message.
                listener.onError(null);
            }
        }));
    }

    public interface Listener {
        void onId(String id);

        void onError(String msg);
    }
}
