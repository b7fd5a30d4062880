package com.lordanor.wkb.track.bean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject for request bodies that writes a List as a JSON array (a plain JSONObject writes
 * it as a quoted string).
 */
public class PostJSONObject extends JSONObject {

    public JSONObject put(String name, List<?> value) throws JSONException {
        return super.put(name, new JSONArray(value));
    }
}
