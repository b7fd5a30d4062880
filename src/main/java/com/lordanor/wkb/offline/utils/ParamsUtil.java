/*
 * Builds the text messages exchanged with answer devices and remote services. Most methods return
 * a JSON string with an "action" field and a "data" part. getRemarkJson returns a flat object with
 * no action, and getLiveRemarkJson returns the JSONObject itself. The first builders splice fixed
 * text together with StringBuilder, getStartExamJson uses Gson, and the last three use org.json.
 * Every method is static and keeps no state.
 */
package com.lordanor.wkb.offline.utils;

import com.google.gson.Gson;
import com.lordanor.wkb.offline.entity.StartExamParams;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParamsUtil {
    /**
     * Values of the "action" field, which tells the device which command a message carries.
     */
    public static final String ACTION_ERROR = "error";
    public static final String ACTION_START_EXAM = "startexam";
    public static final String ACTION_START_TEST = "starttest";
    public static final String ACTION_ANSWER = "answer";
    public static final String ACTION_EXAM_ANSWER = "examanswer";
    public static final String ACTION_START_RACE = "startrace";
    public static final String ACTION_RACE = "race";
    public static final String ACTION_STOP_TEST = "stoptest";
    public static final String ACTION_CHECK_DEVICE = "checkdevice";
    public static final String ACTION_STOP_RACE = "stoprace";
    public static final String ACTION_AUTO_TEST = "autotest";

    /**
     * 自动检测答题器
     *
     * @param state
     * @return
     */
    public static String getAutoTestJson(int state) {
        // With state 1 the result is
        // {"action":"autotest","data":{"state":"1","id":"1","type":"01","optioncount":4}}: state,
        // id and type go out as quoted strings, and optioncount goes out as a number.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"action\":").append("\"" + ACTION_AUTO_TEST + "\",");
        sb.append("\"data\":{");
        sb.append("\"state\":").append("\"" + state + "\"").append(",");
        sb.append("\"id\":").append("\"" + 1 + "\"").append(",");
        sb.append("\"type\":").append("\"" + "01" + "\"").append(",");
        sb.append("\"optioncount\":").append(4);
        sb.append("}");
        sb.append("}");
        return sb.toString();
    }

    /**
     * 获取开始涨知-抢答器设备开题的json报文
     *
     * @return
     */
    public static String getStartRaceJson(String ownerId) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // The action literal equals ACTION_START_RACE. With ownerId "7" the text is
        // {"action":"startrace", "data":{"id":"7"}}, and a null ownerId is written as the id
        // "null".
        sb.append("\"action\":").append("\"startrace\", ");
        sb.append("\"data\":{");
        sb.append("\"id\":").append("\"").append(ownerId).append("\"");
        sb.append("}");
        sb.append("}");
        return sb.toString();
    }

    public static String getStopRaceJson() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        // Sends the stop-test action with data as the quoted string "{}" rather than a nested
        // object: {"action":"stoptest", "data":"{}"}.
        sb.append("\"action\":").append("\"" + ACTION_STOP_TEST + "\", ");
        sb.append("\"data\":").append("\"{}\"");
        sb.append("}");
        return sb.toString();
    }

    public static String getStartTestJson(String questid, String qtype, int optioncount) {
        // For questid "12", qtype "01" and optioncount 4 the text is
        // {"action":"starttest","data":{"id":"12","type":"01","optioncount":4}}; only optioncount
        // is unquoted.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"action\":").append("\"").append(ACTION_START_TEST).append("\",");
        sb.append("\"data\":{");
        sb.append("\"id\":").append("\"" + questid + "\"").append(",");
        sb.append("\"type\":").append("\"" + qtype + "\"").append(",");
        sb.append("\"optioncount\":").append(optioncount);
        sb.append("}");
        sb.append("}");
        return sb.toString();
    }


    /**
     * 构建并返回考试开始命令的json对象,
     * 根据传入的单个或者多个考试项目生成开始考试的报文
     *
     * @param items
     * @return
     */
    public static String getStartExamJson(List<StartExamParams.ExamItem> items) {
        // Gson derives the JSON layout from the fields of StartExamParams, so the items become the
        // data part as an array in list order. A null list leaves data out, because Gson skips
        // null fields by default.
        StartExamParams startExamParams = new StartExamParams();
        startExamParams.setAction(ACTION_START_EXAM);
        startExamParams.setData(items);
        Gson gson = new Gson();
        return gson.toJson(startExamParams);
    }


    /**
     * 返回远程涨知状态
     *
     * @param clsid
     * @param groupid
     * @param optionType //"0"涨知，”1“终结涨知，”2“开启下次抢答，”3“发红包
     * @param lpcid
     * @return
     */
    public static String getRemarkJson(final int clsid, final int groupid, final String optionType, final int[] ruleid, final int rewardScore, final long lpcid) {
        // Keys do not match the parameter names one to one. groupid is written under "ruleid", the
        // ruleid array under "userid", and rewardScore under "groupid"; clsid, optype and lpcid
        // keep their names. Any exception makes the method return null.
        JSONObject jsonObj = null;
        String content = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("clsid", clsid);
            jsonObj.put("ruleid", groupid);
            jsonObj.put("optype", optionType);
            // A null ruleid array leaves out the "userid" key, while an empty array writes
            // "userid":[].
            if (ruleid != null) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < ruleid.length; i++) {
                    jsonArray.put(ruleid[i]);
                }
                jsonObj.put("userid", jsonArray);
            }
            jsonObj.put("groupid", rewardScore);
            jsonObj.put("lpcid", lpcid);

            // The text is encoded as UTF-8 bytes and turned back into a String with the platform
            // default charset before it is returned.
            content = new String(jsonObj.toString().getBytes("utf-8"));//取出请求体

        } catch (Exception exception) {
            return null;
        }
        return content;
    }


    /**
     * Returns the JSONObject itself, not text, with the fixed values optype "6" and sourcetype
     * "3". A null userid leaves out the "userid" key, and any exception gives null.
     */
    public static JSONObject getLiveRemarkJson(final String sourceid, final String[] userid) {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("sourceid", sourceid);
            jsonObj.put("optype", "6");
            jsonObj.put("sourcetype", "3");
            if (userid != null) {
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < userid.length; i++) {
                    jsonArray.put(userid[i]);
                }
                jsonObj.put("userid", jsonArray);
            }
        } catch (Exception exception) {
            return null;
        }
        return jsonObj;
    }


    /**
     * cards must not be null, because its length is read and only JSONException is caught. An
     * empty array gives {"action":"checkdevice","data":{"cardlist":[]}}.
     */
    public static String getCheckdeviceJson(String[] cards) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("action", ACTION_CHECK_DEVICE);
            JSONObject jsonData = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < cards.length; i++) {
                jsonArray.put(cards[i]);
            }
            jsonData.put("cardlist", jsonArray);
            jsonObj.put("data", jsonData);
            return jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when building the JSON threw JSONException.
        return null;
    }
}
