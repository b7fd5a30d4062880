/*
 * Defines the action names and JSON templates of live-room commands carried as custom chat
 * messages, and helpers that read them back. Each command is an object with an action string and a
 * data object; templates with two %s slots take a user id and then a user name. getMsg splits a
 * received command into its action and data, and getField and getMember read values from that
 * data, returning null instead of throwing on bad or missing input.
 */
package com.lordanor.wkb.live.helper;

import com.lordanor.wkb.entity.Member;

import java.util.HashMap;
import java.util.Map;

import app.editbar.DateUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveCommand {

    //互动命令指令
    public static final String LIVE_START_JSON = "{\"action\":\"startlive\",\"data\":{}}";
    /**
     * A bare name is what getMsg returns under "action" and matches the action inside the
     * corresponding _JSON template; some actions have only a name and no template.
     */
    public static final String LIVE_START = "startlive";
    public static final String LIVE_PAUSE_JSON = "{\"action\":\"pauselive\",\"data\":{}}";
    public static final String LIVE_STOP_JSON = "{\"action\":\"stoplive\",\"data\":{}}";
    public static final String LIVE_STOP = "stoplive";



    public static final String BAN_JSON = "{\"action\":\"setnospeaking\",\"data\":{}}";
    public static final String BAN = "setnospeaking";
    public static final String BAN_CANCEL_JSON = "{\"action\":\"setspeaking\",\"data\":{}}";
    public static final String BAN_CANCEL = "setspeaking";
    public static final String MIC_APPLY = "applymic";
    public static final String MIC_CANCEL = "cancelmic";
    /**
     * The two %s slots are filled in order, user id then user name; for example, "7" and "Ann"
     * give action startmic with data userid 7 and username Ann.
     */
    public static final String MIC_START_JSON = "{\"action\":\"startmic\", \"data\":{\"userid\":\"%s\", \"username\":\"%s\"}}";
    public static final String MIC_START = "startmic";
    public static final String MIC_STOP_JSON = "{\"action\":\"stopmic\", \"data\":{\"userid\":\"%s\", \"username\":\"%s\"}}";
    public static final String MIC_STOP = "stopmic";
    public static final String MIC_STOP_STREAM_JSON = "{\"action\":\"stopstream\", \"data\":{\"userid\":\"%s\", \"username\":\"%s\"}}";
    public static final String MIC_STOP_STREAM = "stopstream";
    public static final String MIC_ALLOW_JSON = "{\"action\":\"allowmic\", \"data\":{\"userid\":\"%s\", \"username\":\"%s\"}}";
    public static final String MIC_ALLOW = "allowmic";
    public static final String MIC_OPEN_JSON = "{\"action\":\"openmic\", \"data\":{}}";
    public static final String MIC_OPEN = "openmic";
    public static final String MIC_CLOSE_JSON = "{\"action\":\"closemic\", \"data\":{}}";
    public static final String MIC_CLOSE = "closemic";
    public static final String RTC_APPLY = "applyrtc";
    public static final String RTC_ALLOW = "allowrtc";
    public static final String RTC_FORCE = "forcertc";
    public static final String RTC_FORCE_REPLY = "forcertcreply";
    public static final String RTC_OPEN_CAMERA = "opencamera";
    public static final String RTC_CLOSE_CAMERA = "closecamera";
    public static final String RTC_VIDEO_APPLY = "applyvideortc";
    public static final String RTC_VIDEO_ALLOW = "allowvideortc";
    public static final String RTC_VIDEO_FORCE = "forcevideortc";
    public static final String RTC_STOP = "stoprtc";
    public static final String MEMBER_JOIN = "join";
    public static final String MEMBER_QUIT = "quit";
    /**
     * The %s stands for the whole data value and is inserted unquoted, so the caller supplies the
     * complete JSON object text.
     */
    public static final String TEST_START_JSON = "{\"action\":\"starttest\", \"data\":%s}";
    public static final String TEST_START = "starttest";
    public static final String TEST_CANCEL_JSON = "{\"action\":\"canceltest\", \"data\":{}}";
    public static final String TEST_STOP_JSON = "{\"action\":\"stoptest\", \"data\":{}}";
    public static final String TEST_STOP = "stoptest";
    public static final String TEST_ANSWER = "answertest";
    /**
     * Question type codes, kept as two-digit strings.
     */
    public static final String TYPE_SINGLE = "01";
    public static final String TYPE_MUTIL = "02";
    public static final String TYPE_ESSAY = "03";
    public static final String TYPE_JUDGE = "04";
    public static final String WARMUP_START  = "startwarmup";
    public static final String WARMUP_STOP  = "stopwarmup";
    public static final String WARMUP_START_JSON = "{\"action\":\"startwarmup\",\"data\":{}}";
    public static final String WARMUP_STOP_JSON = "{\"action\":\"stopwarmup\",\"data\":{}}";


    /**
     * Returns a map with "action" as a String and "data" as a JSONObject. It returns null for null
     * input, invalid JSON, a missing key or a data value that is not an object. For example,
     * LIVE_START_JSON gives action startlive with an empty data object.
     */
    public static Map<String, Object> getMsg(String msg) {
        if (msg == null) {
            return null;
        }
        try {
            JSONObject msgJson = new JSONObject(msg);
            String action = msgJson.getString("action");
            JSONObject data = msgJson.getJSONObject("data");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("action", action);
            map.put("data", data);
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the value as a string (a number comes back in string form), or null when data is
     * null, the name is blank per DateUtils.isBlank, or the field is absent.
     */
    public static String getField(JSONObject data, String field) {
        if (data == null || DateUtils.isBlank(field)) {
            return null;
        }
        try {
            return data.getString(field);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Member getMember(JSONObject data) {
        if (data == null) {
            return null;
        }
        try {
            // A missing userid returns null without an exception; a missing username throws
            // instead, which also ends in null.
            if (!data.has("userid")) {
                return null;
            }
            String userid = data.getString("userid");
            String username = data.getString("username");
            // The userid fills both of the first two constructor arguments.
            return new Member(userid, userid, username);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
