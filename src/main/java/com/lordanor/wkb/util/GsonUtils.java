/*
 * Wraps one shared Gson instance. The JSONObject and JSONArray methods turn org.json values back
 * into text and parse that text with fromJson.
 */
package com.lordanor.wkb.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON to bean and back with Gson.
 */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * Null for a null or empty string.
     */
    public static <T> T fromJsonIfNotEmpty(String json, Class<T> clazz) {
        return TextUtils.isEmpty(json) ? null : fromJson(json, clazz);
    }

    public static <T> T fromJsonObject(JSONObject json, Class<T> clazz) {
        return fromJson(json.toString(), clazz);
    }

    public static <T> List<T> fromJsonArray(JSONArray array, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Each element is parsed on its own from its toString text, so an array of two objects
            // gives a list of two beans in the same order.
            list.add(fromJson(array.opt(i).toString(), clazz));
        }
        return list;
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
