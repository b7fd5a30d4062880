/*
 * Sends JSON-body POST requests to the test-library server and hands back a Receiver for each one.
 * Every public request method follows the same pattern: it fills a RequestParams, switches on JSON
 * streaming, creates a Receiver, posts asynchronously to host() plus a path with the receiver's
 * handler, and returns the receiver at once. The caller then chains then/error on the returned
 * Receiver. The Receiver reads those callbacks only when the response is handled, so callbacks
 * attached right after the call are the ones used.
 */
package com.lordanor.wkb.hbtestlib.utils;

import com.loopj.android.http.RequestParams;

import app.api.ApiClient;
import app.config.ServerConfig;

public class HBApi {
    /**
     * Reads the base URL from ServerConfig on every call, so a changed server setting applies to
     * the next request built here.
     */
    private static String host() {
        return ServerConfig.getTestlibUrl();
    }

    /**
     * This and recordIllustrate give complete URLs on host, unlike the relative paths.
     */
    public static String libList() { return host() + "?"; }
    /**
     * Relative paths. Each one is appended to host() when posting, giving host() + UP_VIDEO and so
     * on.
     */
    public static final String UP_VIDEO = "/wkb/question/upload";
    public static final String SUBMIT_VIDEO = "/wkb/question/submit";
    public static final String REMOVE_VIDEO = "/wkb/user/del_video";
    public static final String VIDEO_LIST = "/wkb/user/video_lists";
    public static final String STATISTICS = "/wkb/user/statistics";
    public static final String GET_SIGNATURE = "/common/upload/signature";
    public static String recordIllustrate() { return host() + "/RecordingInstruction"; }

    /**
     * Paths for the record-locking and user-info requests below. Being private, only this class
     * can build URLs from them.
     */
    private static final String agreement = "/wkb/user/agreement";
    private static final String takeRecord = "/wkb/question/take_record";
    private static final String releaseRecord = "/wkb/question/revert";
    private static final String getUserInfo = "/wkb/user/info";

    /**
     * Posts the video's metadata to UP_VIDEO: the remote url, title, duration, size and local id,
     * plus the question id and user id. The long values are sent as JSON numbers.
     */
    public static Receiver uplodetestlibvideo(int id, int user_id, String title, String url, long videoTime, long local_video_id, int video_size) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("user_id", user_id);
        params.put("url", url);
        params.put("title", title);
        params.put("video_time", videoTime);
        params.put("video_size", video_size);
        params.put("local_video_id", local_video_id);
        // Makes loopj send the parameters as a JSON object in the body instead of form fields, and
        // every request here relies on that.
        params.setUseJsonStreamer(true);
        Receiver receiver = new Receiver();
        // Returns before any response arrives; the Receiver's callbacks run later on the handler.
        ApiClient.postAsync(host() + UP_VIDEO, params, receiver.getHandler());
        return receiver;
    }

    /**
     * Asks for an upload signature, always with the fixed type value "wkb_video".
     */
    public static Receiver getVideoSignature() {
        RequestParams params = new RequestParams();
        params.put("type", "wkb_video");
        params.setUseJsonStreamer(true);
        Receiver receiver = new Receiver();
        ApiClient.postAsync(host() + GET_SIGNATURE, params, receiver.getHandler());
        return receiver;
    }


    public static Receiver submitVideo(int user_id, long id,int cid) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("cid", cid);
        params.put("user_id", user_id);
        params.setUseJsonStreamer(true);
        Receiver receiver = new Receiver();
        ApiClient.postAsync(host() + SUBMIT_VIDEO, params, receiver.getHandler());
        return receiver;
    }

    public static Receiver removeVideo(int user_id, int id) {
        RequestParams params = new RequestParams();
        params.put("id", id);
        params.put("user_id", user_id);
        params.setUseJsonStreamer(true);
        Receiver receiver = new Receiver();
        ApiClient.postAsync(host() + REMOVE_VIDEO, params, receiver.getHandler());
        return receiver;
    }

    /**
     * The caller's offset is sent as "page" and limit as "count". For example, getMyVideo(5, 10,
     * 2) posts user_id=5, page=2, count=10.
     */
    public static Receiver getMyVideo(int user_id, int limit, int offset) {
        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        params.put("page", offset);
        params.put("count", limit);
        params.setUseJsonStreamer(true);
        Receiver receiver = new Receiver();
        ApiClient.postAsync(host() + VIDEO_LIST, params, receiver.getHandler());
        return receiver;
    }

    public static Receiver getStatistics(int user_id) {
        RequestParams params = new RequestParams();
        params.put("user_id", user_id);
        params.setUseJsonStreamer(true);
        Receiver receiver = new Receiver();
        ApiClient.postAsync(host() + STATISTICS, params, receiver.getHandler());
        return receiver;
    }

    /**
     * Sends the question id under the key "id", together with the user id, to the take-record path
     * that TestlibUtil.lock uses.
     */
    public static Receiver takeRecord(Integer question_id, Integer user_id) {
        RequestParams params = new RequestParams();
        params.put("id", question_id);
        params.put("user_id", user_id);
        params.setUseJsonStreamer(true);
        Receiver receiver = new Receiver();
        ApiClient.postAsync(host() + takeRecord, params, receiver.getHandler());
        return receiver;
    }

    /**
     * Sends the same two fields as takeRecord, but to the revert path.
     */
    public static Receiver releaseRecord(Integer question_id, Integer user_id) {
        RequestParams params = new RequestParams();
        params.put("id", question_id);
        params.put("user_id", user_id);
        params.setUseJsonStreamer(true);
        Receiver receiver = new Receiver();
        ApiClient.postAsync(host() + releaseRecord, params, receiver.getHandler());
        return receiver;
    }

    /**
     * Unlike the other requests, this one sends no user id; it identifies the user only by
     * nickname, mobile and school.
     */
    public static Receiver getUserInfo(String nickname,String mobile,String school) {
        RequestParams params = new RequestParams();
        params.put("nickname", nickname);
        params.put("mobile", mobile);
        params.put("school", school);
        params.setUseJsonStreamer(true);
        Receiver receiver = new Receiver();
        ApiClient.postAsync(host() + getUserInfo, params, receiver.getHandler());
        return receiver;
    }
}
