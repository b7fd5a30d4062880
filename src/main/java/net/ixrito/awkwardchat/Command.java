/*
 * Defines the action names and JSON message templates used as chat commands, and parses incoming
 * command text. Each template is an object with an "action" string and a "data" object. The %s
 * placeholders take a user id and then a user name, while TEST_START_JSON inserts its argument
 * verbatim as the data value. getMsg splits a message into its action and data, and getMember and
 * getField then read values out of that data object. All three parsers return null instead of
 * throwing.
 */
package net.ixrito.awkwardchat;

import java.util.HashMap;
import java.util.Map;

import app.math.StringUtils;
import net.ixrito.awkwardchat.bean.Member;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指令
 */
public class Command {
    public static final String MEMBER_JOIN = "join";
    public static final String MEMBER_QUIT = "quit";
    public static final String MIC_OPEN = "openmic";
    public static final String MIC_CLOSE = "closemic";
    public static final String MIC_APPLY = "applymic";
    public static final String MIC_CANCEL = "cancelmic";
    public static final String MIC_START = "startmic";
    public static final String MIC_STOP = "stopmic";
    public static final String MIC_STOP_STREAM = "stopstream";
    /**
     * Formatted with two arguments in the order user id, user name, which fill the data object's
     * userid and username fields.
     */
    public static final String MIC_START_JSON = "{\"action\":\"startmic\", \"data\":{\"userid\":\"%s\", \"username\":\"%s\"}}";

    public static final String BAN = "setnospeaking";
    public static final String BAN_CANCEL = "setspeaking";
    public static final String BAN_JSON = "{\"action\":\"setnospeaking\",\"data\":{}}";
    public static final String BAN_CANCEL_JSON = "{\"action\":\"setspeaking\",\"data\":{}}";
    public static final String MIC_ALLOW = "allowmic";
    public static final String MIC_OPEN_JSON = "{\"action\":\"openmic\", \"data\":{}}";
    public static final String MIC_ALLOW_JSON = "{\"action\":\"allowmic\", \"data\":{\"userid\":\"%s\", \"username\":\"%s\"}}";
    public static final String MIC_STOP_JSON = "{\"action\":\"stopmic\", \"data\":{\"userid\":\"%s\", \"username\":\"%s\"}}";
    public static final String MIC_STOP_STREAM_JSON = "{\"action\":\"stopstream\", \"data\":{\"userid\":\"%s\", \"username\":\"%s\"}}";
    public static final String MIC_CLOSE_JSON = "{\"action\":\"closemic\", \"data\":{}}";
    public static final String LIVE_START = "startlive";
    public static final String LIVE_STOP = "stoplive";
    public static final String LIVE_START_JSON = "{\"action\":\"startlive\",\"data\":{}}";
    public static final String LIVE_STOP_JSON = "{\"action\":\"stoplive\",\"data\":{}}";
    public static final String WARMUP_START = "startwarmup";
    public static final String WARMUP_STOP = "stopwarmup";
    public static final String WARMUP_STOP_JSON = "{\"action\":\"stopwarmup\",\"data\":{}}";
    public static final String WARMUP_START_JSON = "{\"action\":\"startwarmup\",\"data\":{}}";
    public static final String TEST_START = "starttest";
    public static final String TEST_STOP = "stoptest";
    public static final String TEST_ANSWER = "answertest";
    /**
     * The argument replaces the whole data value unquoted, so it must already be JSON; for
     * example, passing {"id":1} yields {"action":"starttest", "data":{"id":1}}.
     */
    public static final String TEST_START_JSON = "{\"action\":\"starttest\", \"data\":%s}";
    public static final String TEST_CANCEL_JSON = "{\"action\":\"canceltest\", \"data\":{}}";
    public static final String TEST_STOP_JSON = "{\"action\":\"stoptest\", \"data\":{}}";

    /**
     * Returns a map whose "action" key holds a String and whose "data" key holds a JSONObject.
     * Null input, malformed text, a missing action, or a data value that is missing or not an
     * object all give null after the stack trace is printed.
     */
    public static Map<String, Object> getMsg(String msg) {
        if (msg == null) return null;
        try {
            JSONObject jsonMsgObject = new JSONObject(msg);
            String action = jsonMsgObject.getString("action");
            JSONObject jsonData = jsonMsgObject.getJSONObject("data");
            Map<String, Object> args = new HashMap<>();
            args.put("action", action);
            args.put("data", jsonData);
            return args;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads a member from a data object: {"userid":"u1","username":"Ann"} gives new Member("u1",
     * "u1", "Ann"), so the user id fills both of the first two constructor arguments. Without a
     * userid key the result is null. With a userid but no readable username, the JSONException
     * path also yields null.
     */
    public static Member getMember(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        try {
            if (jsonObject.has("userid")) {
                String userid = jsonObject.getString("userid");
                String username = jsonObject.getString("username");
                return new Member(userid, userid, username);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the named value as a string. It returns null when the object is null, when the field
     * name is empty per StringUtils.isEmpty, or when the key is missing or cannot be read as a
     * string.
     */
    public static String getField(JSONObject jsonObject, String field) {
        if (jsonObject == null || StringUtils.isEmpty(field)) return null;
        try {
            return jsonObject.getString(field);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
