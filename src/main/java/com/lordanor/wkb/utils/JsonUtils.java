/*
 * Wraps one shared Gson instance and org.json lookups so that bad input is logged and gives null,
 * or 0 for ints, instead of throwing.
 */
package com.lordanor.wkb.utils;

import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class JsonUtils {
    /**
     * Gson instances are thread-safe, so one static instance serves all callers.
     */
    private static Gson gson = new Gson();

    private JsonUtils() {
    }

    /**
     * 把对象转换成json字符串
     *
     * @param src
     */
    public static String toJson(Object src) {
        String result = null;
        try {
            if (src == null) {
                // A null object serialises as the JSON literal null.
                result = gson.toJson(JsonNull.INSTANCE);
            } else {
                result = gson.toJson(src);
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 把json字符串转换成对象
     *
     * @param json
     * @param classOfT
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        // Malformed JSON is logged and gives null.
        T t = null;
        try {
            t = gson.fromJson(json, (Type) classOfT);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * 把json字符串转换成对象
     *
     * @param json
     * @param type
     */
    public static Object fromJson(String json, Type type) {
        // Use this overload for generic types such as lists, where a Class object cannot carry the
        // element type; malformed input gives null.
        Object t = null;
        try {
            t = gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return t;
    }


    public static String getValue(String json, String key) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString turns non-string values into text, so a number 5 comes back as "5". A
            // missing key or invalid JSON is caught and gives null.
            result = jsonObject.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getListValue(String json) {
        String result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Returns the "list" member as raw JSON text, ready for a later fromJson call.
            result = jsonObject.getString("list");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static Double getDoubleValue(String json, String key) {
        Double result = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The result is boxed so that failure can return null, distinct from 0.0.
            result = jsonObject.getDouble(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int getIntValue(String json, String key) {
        // Failure returns 0, which cannot be told apart from a real 0 value.
        int result = 0;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getInt truncates fractional numbers, so 3.7 gives 3.
            result = jsonObject.getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
