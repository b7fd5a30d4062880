package app.math;

import org.json.JSONException;
import org.json.JSONObject;

import app.model.ValueHolder;

/**
 * Reads a server reply {code, msg, data} into a ValueHolder: code, msg as label, data as payload
 * (a JSONObject, JSONArray or plain value).
 */
public class ResponseParser {

    /**
     * Null when the text is not a JSON object.
     */
    public static ValueHolder parseResponse(String response) {
        try {
            JSONObject json = new JSONObject(response);
            ValueHolder holder = new ValueHolder();
            holder.setCode(json.optInt("code"));
            holder.setLabel(json.optString("msg"));
            holder.setPayload(json.opt("data"));
            return holder;
        } catch (JSONException e) {
            return null;
        }
    }
}
