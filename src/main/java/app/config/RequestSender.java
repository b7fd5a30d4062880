/*
 * Maps each server endpoint to a static method and keeps no state of its own. Every public method
 * ends in one of three private helpers: postForm for form fields, postBody for a caller-built
 * entity, and postText for JSON text. Many public methods are plain aliases that forward to
 * another method with the same arguments, so several names reach one endpoint. The five send
 * overloads go to five different endpoints, chosen only by their parameter lists, so a change in
 * argument types or count silently changes the URL.
 */
package app.config;

import android.content.Context;

import app.api.ApiClient;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.nio.charset.Charset;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends each request to its path under ServerConfig's current base URL and hands the reply to
 * the caller's handler as it comes. Parameters go as a form, or as the JSON body the caller built.
 * The token, where the caller passes one, goes in the Authorization header; calls without one
 * rely on the session cookie.
 */
public class RequestSender {

    /**
     * The base URL is read again on every call, so a server switch in ServerConfig applies from
     * the next request on. The path is joined after a slash, so paths are written without a
     * leading one: base B and service/ping give B/service/ping.
     */
    private static void postForm(String path, String token, RequestParams params, AsyncHttpResponseHandler handler) {
        ApiClient.postAsync(ServerConfig.getCurrentBaseUrl() + "/" + path, token, params, handler);
    }

    /**
     * Follows the same URL rule as postForm, for bodies that are already an HttpEntity; the
     * Context and token go through to ApiClient.postJson.
     */
    private static void postBody(Context context, String path, String token, HttpEntity body, AsyncHttpResponseHandler handler) {
        ApiClient.postJson(context, ServerConfig.getCurrentBaseUrl() + "/" + path, token, body, handler);
    }

    /**
     * Encodes the text as UTF-8 bytes, so a non-ASCII character such as a Chinese one takes three
     * bytes. The text is sent exactly as given and is not checked as JSON here.
     */
    private static void postText(Context context, String path, String token, String json, AsyncHttpResponseHandler handler) {
        postBody(context, path, token, new ByteArrayEntity(json.getBytes(Charset.forName("UTF-8"))), handler);
    }

    // Name/value pairs; a null value is left out.
    private static RequestParams params(Object... pairs) {
        RequestParams params = new RequestParams();
        // Reads the arguments two at a time, with names in even slots and values in odd ones.
        // params("a", 1, "b", "c") gives a=1 and b=c, with the int boxed. An odd count throws
        // ArrayIndexOutOfBoundsException on the last name, and a non-String name throws
        // ClassCastException.
        for (int i = 0; i < pairs.length; i += 2) {
            params.put((String) pairs[i], pairs[i + 1]);
        }
        return params;
    }

    // ---- account and session ----

    public static void login(String schcode, String account, String password, AsyncHttpResponseHandler handler) {
        // The account goes under the form name username, next to schcode and password, and no
        // token is sent.
        postForm("service/user/login", null, params("schcode", schcode, "username", account, "password", password), handler);
    }

    public static void requestLogin(String schcode, String username, String password, AsyncHttpResponseHandler handler) {
        // Alias of login with the same endpoint and fields.
        login(schcode, username, password, handler);
    }

    public static void smsLogin(String phone, String smsCode, AsyncHttpResponseHandler handler) {
        // Logs in by phone and SMS code, with no school code and no token.
        postForm("service/user/smslogin", null, params("phone", phone, "smscode", smsCode), handler);
    }

    public static void sendSmsCode(String phone, String key, String service, AsyncHttpResponseHandler handler) {
        // The key and service values reach the server unchanged; this class adds nothing to them.
        postForm("service/user/smscode", null, params("phone", phone, "key", key, "service", service), handler);
    }

    public static void sendVerifyCode(String phone, String key, String service, AsyncHttpResponseHandler handler) {
        // Alias of sendSmsCode with the same endpoint and fields.
        sendSmsCode(phone, key, service, handler);
    }

    public static void sendForgetPasswordSmsCode(String phone, String key, AsyncHttpResponseHandler handler) {
        // The three password-reset calls that start here share the phone field. This class keeps
        // nothing between them, so the sign that resetPassword needs must come from the caller.
        postForm("service/user/pwdsmscode", null, params("phone", phone, "key", key), handler);
    }

    public static void verifyForgetPasswordSmsCode(String phone, String smsCode, AsyncHttpResponseHandler handler) {
        postForm("service/user/pwdsmsverify", null, params("phone", phone, "smscode", smsCode), handler);
    }

    public static void resetPassword(String phone, String password, String sign, AsyncHttpResponseHandler handler) {
        postForm("service/user/resetpwd", null, params("phone", phone, "password", password, "sign", sign), handler);
    }

    public static void register(RequestParams params, AsyncHttpResponseHandler handler) {
        // The form fields are whatever the caller put in params, and no token is added.
        postForm("service/user/register", null, params, handler);
    }

    public static void thirdPartRegister(RequestParams params, AsyncHttpResponseHandler handler) {
        // Works as register does, with caller-built fields and no token.
        postForm("service/user/thirdpartregister", null, params, handler);
    }

    public static void thirdPartBind(RequestParams params, AsyncHttpResponseHandler handler) {
        // Works as register does, with caller-built fields and no token.
        postForm("service/user/thirdpartbind", null, params, handler);
    }

    public static void fetchUserProfile(String token, String sign, String deviceModel, AsyncHttpResponseHandler handler) {
        // Carries the token in the header, plus sign and devicemodel in the form.
        postForm("service/user/info", token, params("sign", sign, "devicemodel", deviceModel), handler);
    }

    public static void logoutRequest(String token, AsyncHttpResponseHandler handler) {
        // Sends no form fields, so the header token is all that names the user.
        postForm("service/user/logout", token, null, handler);
    }

    public static void fetchSchoolId(String schcode, AsyncHttpResponseHandler handler) {
        // Looks up by schcode alone, with no token.
        postForm("service/school/id", null, params("schcode", schcode), handler);
    }

    public static void deregister(String token, AsyncHttpResponseHandler handler) {
        // Sends the token only, as logoutRequest does, but to the deregister endpoint.
        postForm("service/user/deregister", token, null, handler);
    }

    /** Whether the token is still valid: data "1" means it is not. */
    public static void send(String token, AsyncHttpResponseHandler handler) {
        // This overload is chosen by the (String, handler) signature. Adding a third String
        // argument picks the redirect-code send instead.
        postForm("service/user/checklogin", token, null, handler);
    }

    public static void sendUsageReport(String deviceId, String mac, String appVersion, String resolution, String screenSize,
                                       int userid, String usertitle, String username, AsyncHttpResponseHandler handler) {
        // userid is an int boxed into the Object pairs, so it is always sent; the String fields
        // drop out when null.
        postForm("service/log/access", null, params("deviceid", deviceId, "mac", mac, "appversion", appVersion,
                "resolution", resolution, "screensize", screenSize, "userid", userid, "usertitle", usertitle,
                "username", username), handler);
    }

    public static void sendRecordInfo(String deviceId, String mac, String appVersion, String resolution, int userid,
                                      String usertitle, String username, AsyncHttpResponseHandler handler, String title) {
        // Differs from sendUsageReport in taking title instead of screensize, with title placed
        // after the handler in the parameter list.
        postForm("service/log/record", null, params("deviceid", deviceId, "mac", mac, "appversion", appVersion,
                "resolution", resolution, "userid", userid, "usertitle", usertitle, "username", username,
                "title", title), handler);
    }

    // ---- ads, sharing, messages, redirects ----

    public static void getLaunchAd(AsyncHttpResponseHandler handler) {
        // The ad calls here send no token and no form fields.
        postForm("service/ad/launch", null, null, handler);
    }

    public static void requestMainAd(AsyncHttpResponseHandler handler) {
        postForm("service/ad/main", null, null, handler);
    }

    public static void getAdList(AsyncHttpResponseHandler handler) {
        postForm("service/ad/list", null, null, handler);
    }

    public static void getShareInfo(String token, String adid, AsyncHttpResponseHandler handler) {
        // Posts adid with the token.
        postForm("service/ad/shareinfo", token, params("adid", adid), handler);
    }

    public static void sendLogRequest(String token, String adid, AsyncHttpResponseHandler handler) {
        postForm("service/ad/viewlog", token, params("adid", adid), handler);
    }

    public static void sendShareRequest(String token, String logid, String type, AsyncHttpResponseHandler handler) {
        // Posts logid and type with the token.
        postForm("service/ad/sharelog", token, params("logid", logid, "type", type), handler);
    }

    /** A one-time code that opens a web page signed in as this user. */
    public static void send(String token, AsyncHttpResponseHandler handler, String type) {
        // Reached by the three-argument form (token, handler, type); sendRequest with the same
        // arguments is an alias.
        postForm("service/user/redirectcode", token, params("type", type), handler);
    }

    public static void sendRequest(String token, AsyncHttpResponseHandler handler, String type) {
        // Alias of the redirect-code send. The two-argument sendRequest further down goes to
        // unread messages instead.
        send(token, handler, type);
    }

    public static void queryInviteStatus(AsyncHttpResponseHandler handler) {
        // Asks for invite status without a token, while requestInviteInfo carries one.
        postForm("service/invite/status", null, null, handler);
    }

    public static void requestInviteInfo(String token, AsyncHttpResponseHandler handler) {
        postForm("service/invite/info", token, null, handler);
    }

    public static void queryUnreadMessages(String token, AsyncHttpResponseHandler handler) {
        postForm("service/message/unread", token, null, handler);
    }

    public static void sendRequest(String token, AsyncHttpResponseHandler handler) {
        // The two-argument sendRequest is an alias of queryUnreadMessages.
        queryUnreadMessages(token, handler);
    }

    // ---- VIP, orders, activation codes, board serial numbers ----

    public static void getVipProducts(AsyncHttpResponseHandler handler) {
        // Lists VIP products without a token.
        postForm("service/vip/products", null, null, handler);
    }

    public static void createPayOrder(String token, String productNo, String payMethod, AsyncHttpResponseHandler handler) {
        // The payment method goes under the form name paytype.
        postForm("service/vip/order", token, params("productno", productNo, "paytype", payMethod), handler);
    }

    public static void exchangeActivationCode(String code, String sign, AsyncHttpResponseHandler handler) {
        // Activation codes are exchanged without a token; code and sign are the only fields.
        postForm("service/vip/activationcode", null, params("code", code, "sign", sign), handler);
    }

    public static void fetchPageConfig(String token, AsyncHttpResponseHandler handler) {
        postForm("service/points/config", token, null, handler);
    }

    public static void createOrder(String token, String productNo, String payType, AsyncHttpResponseHandler handler) {
        // Uses the same field names as createPayOrder but posts to points/order rather than
        // vip/order, so the two calls are not interchangeable.
        postForm("service/points/order", token, params("productno", productNo, "paytype", payType), handler);
    }

    public static void activateSn(String token, String sn, String sign, AsyncHttpResponseHandler handler) {
        // Activation sends sn and sign; querySnInfo below sends sn alone.
        postForm("service/sn/activate", token, params("sn", sn, "sign", sign), handler);
    }

    public static void querySnInfo(String token, String sn, AsyncHttpResponseHandler handler) {
        postForm("service/sn/info", token, params("sn", sn), handler);
    }

    // ---- version, feedback ----

    public static void sendVersionCheck(int versionCode, AsyncHttpResponseHandler handler) {
        // versioncode is a boxed int and is always sent.
        postForm("service/version/check", null, params("versioncode", versionCode), handler);
    }

    public static void checkVersion(int versionCode, AsyncHttpResponseHandler handler) {
        // Alias of sendVersionCheck.
        sendVersionCheck(versionCode, handler);
    }

    public static void checkStartScreen(String version, AsyncHttpResponseHandler handler) {
        // The version goes as a String here, unlike the int versioncode above.
        postForm("service/startscreen/check", null, params("version", version), handler);
    }

    public static void submitComplaint(String uname, String content, String contacts, String reportUserId,
                                       String reportUsername, AsyncHttpResponseHandler handler) {
        // Sent without a token; each camel-case argument goes under an all-lowercase form name.
        postForm("service/complaint/submit", null, params("uname", uname, "content", content, "contacts", contacts,
                "reportuserid", reportUserId, "reportusername", reportUsername), handler);
    }

    // ---- classes, groups and their resources ----

    public static void getClassList(String token, AsyncHttpResponseHandler handler) {
        postForm("service/classes/list", token, null, handler);
    }

    public static void requestClasses(String token, AsyncHttpResponseHandler handler) {
        // Alias of getClassList.
        getClassList(token, handler);
    }

    public static void getGroupList(String token, AsyncHttpResponseHandler handler) {
        postForm("service/groups/list", token, null, handler);
    }

    public static void requestGroups(String token, AsyncHttpResponseHandler handler) {
        // Alias of getGroupList.
        getGroupList(token, handler);
    }

    public static void getClassMembers(String token, String clsid, AsyncHttpResponseHandler handler) {
        // clsid goes as a String here, while dismissGroup and addTeachRule send ints.
        postForm("service/classes/members", token, params("clsid", clsid), handler);
    }

    public static void getClassResources(String token, RequestParams params, AsyncHttpResponseHandler handler) {
        // Paging and filter fields come prebuilt in params. fetchClsResources and
        // requestFolderResources both route here, to resource/class.
        postForm("service/resource/class", token, params, handler);
    }

    public static void fetchClsResources(String token, RequestParams params, AsyncHttpResponseHandler handler) {
        getClassResources(token, params, handler);
    }

    public static void requestFolderResources(String token, RequestParams params, AsyncHttpResponseHandler handler) {
        // Routes to resource/class through getClassResources; fetchFolderResources, by contrast,
        // routes to resource/mine.
        getClassResources(token, params, handler);
    }

    public static void getGroupResources(String token, RequestParams params, AsyncHttpResponseHandler handler) {
        postForm("service/resource/group", token, params, handler);
    }

    public static void requestGroupResources(String token, RequestParams params, AsyncHttpResponseHandler handler) {
        // This and fetchTgResources are aliases of getGroupResources, at resource/group.
        getGroupResources(token, params, handler);
    }

    public static void fetchTgResources(String token, RequestParams params, AsyncHttpResponseHandler handler) {
        getGroupResources(token, params, handler);
    }

    public static void getResourceList(String token, RequestParams params, AsyncHttpResponseHandler handler) {
        postForm("service/resource/mine", token, params, handler);
    }

    public static void fetchFolderResources(String token, RequestParams params, AsyncHttpResponseHandler handler) {
        // Alias of getResourceList, at resource/mine.
        getResourceList(token, params, handler);
    }

    public static void fetchFavourites(String token, RequestParams params, AsyncHttpResponseHandler handler) {
        postForm("service/resource/favourite", token, params, handler);
    }

    public static void requestFavourites(String token, RequestParams params, AsyncHttpResponseHandler handler) {
        // Alias of fetchFavourites.
        fetchFavourites(token, params, handler);
    }

    public static void getAudioUrl(String token, String resid, AsyncHttpResponseHandler handler) {
        // getAudioUrl and getPptZipInfo both send a single resid field, to different endpoints.
        postForm("service/resource/url", token, params("resid", resid), handler);
    }

    public static void getPptZipInfo(String token, String resid, AsyncHttpResponseHandler handler) {
        postForm("service/resource/pptzip", token, params("resid", resid), handler);
    }

    public static void getLessonPlanList(String token, RequestParams params, AsyncHttpResponseHandler handler) {
        // Filters for the list come prebuilt in params; the detail call below sends lppid alone.
        postForm("service/lessonplan/list", token, params, handler);
    }

    public static void getLessonPlanDetail(String token, String lppid, AsyncHttpResponseHandler handler) {
        postForm("service/lessonplan/detail", token, params("lppid", lppid), handler);
    }

    public static void queryBookmarks(String token, AsyncHttpResponseHandler handler) {
        postForm("service/bookmark/list", token, null, handler);
    }

    public static void addBookmark(String token, AsyncHttpResponseHandler handler, RequestParams params) {
        // Takes the handler before params, unlike the other params-taking methods here.
        postForm("service/bookmark/add", token, params, handler);
    }

    public static void deleteBookmark(String token, String bmid, AsyncHttpResponseHandler handler) {
        // Deletes one bookmark by bmid.
        postForm("service/bookmark/delete", token, params("bmid", bmid), handler);
    }

    // ---- board projects, uploads ----

    public static void requestResources(String token, RequestParams params, AsyncHttpResponseHandler handler) {
        // Lists board projects from caller-built params.
        postForm("service/project/list", token, params, handler);
    }

    public static void requestInternationalResources(String token, RequestParams params, AsyncHttpResponseHandler handler) {
        // Alias of requestResources.
        requestResources(token, params, handler);
    }

    public static void deleteProjects(Context context, String token, String[] resids, AsyncHttpResponseHandler handler) {
        // The ids are wrapped in one JSONArray in their given order, so {"7","9"} becomes
        // ["7","9"], and sent as a single resid value.
        postForm("service/project/delete", token, params("resid", new JSONArray(Arrays.asList(resids))), handler);
    }

    public static void requestUploadInfo(AsyncHttpResponseHandler handler) {
        postForm("service/upload/info", null, null, handler);
    }

    public static void getUploadInfo(AsyncHttpResponseHandler handler) {
        // Alias of requestUploadInfo, sent without a token.
        requestUploadInfo(handler);
    }

    public static void requestSignature(String token, String method, AsyncHttpResponseHandler handler) {
        // Sends the method name with the token.
        postForm("service/upload/signature", token, params("method", method), handler);
    }

    public static void getVideoSignature(String token, RequestParams params, AsyncHttpResponseHandler handler) {
        // Sends the caller's params with the token.
        postForm("service/upload/videosignature", token, params, handler);
    }

    public static void postEntity(Context context, String token, HttpEntity json, AsyncHttpResponseHandler handler) {
        // Posts the caller's entity as the body, so its encoding and content type are whatever the
        // caller gave it.
        postBody(context, "service/project/save", token, json, handler);
    }

    public static void sendUploadRequest(Context context, String token, HttpEntity json, AsyncHttpResponseHandler handler) {
        // Posts the caller's entity to resource/save, as postEntity does for project/save.
        postBody(context, "service/resource/save", token, json, handler);
    }

    public static void getResTags(String token, AsyncHttpResponseHandler handler) {
        postForm("service/resource/tags", token, null, handler);
    }

    public static void sendVideoInfo(AsyncHttpResponseHandler handler) {
        // Sent without a token or fields.
        postForm("service/wx/videoinfo", null, null, handler);
    }

    public static void sendSaveVideo(Context context, String token, HttpEntity json, AsyncHttpResponseHandler handler) {
        // savevideo and permission both take a caller-built entity body.
        postBody(context, "service/wx/savevideo", token, json, handler);
    }

    public static void sendPermission(Context context, String token, HttpEntity json, AsyncHttpResponseHandler handler) {
        postBody(context, "service/wx/permission", token, json, handler);
    }

    // ---- test library ----

    public static void checkAuditStatus(Context context, String token, String[] resids, AsyncHttpResponseHandler handler) {
        // Wraps the ids into one JSONArray, as deleteProjects does.
        postForm("service/testlib/auditstatus", token, params("resid", new JSONArray(Arrays.asList(resids))), handler);
    }

    public static void queryAuditStatus(Context context, String token, String[] resids, AsyncHttpResponseHandler handler) {
        // Alias of checkAuditStatus.
        checkAuditStatus(context, token, resids, handler);
    }

    public static void post(String token, RequestParams params, AsyncHttpResponseHandler handler) {
        // Sends the caller's form to testlib/upload.
        postForm("service/testlib/upload", token, params, handler);
    }

    public static void lock(String token, String tlid, AsyncHttpResponseHandler handler) {
        // lock and unlock each send only tlid with the token.
        postForm("service/testlib/lock", token, params("tlid", tlid), handler);
    }

    public static void unlock(String token, String tlid, AsyncHttpResponseHandler handler) {
        postForm("service/testlib/unlock", token, params("tlid", tlid), handler);
    }

    // ---- live classes ----

    public static void sendLiveListRequest(Context context, String token, int start, int status, String type,
                                           AsyncHttpResponseHandler handler) {
        // start and status are boxed ints and always sent, while type drops out when null.
        postForm("service/live/list", token, params("start", start, "status", status, "type", type), handler);
    }

    public static void sendRemainDurationRequest(String token, AsyncHttpResponseHandler handler) {
        postForm("service/live/remain", token, null, handler);
    }

    public static void getChannelInfo(String token, String liveid, AsyncHttpResponseHandler handler) {
        postForm("service/live/channel", token, params("liveid", liveid), handler);
    }

    public static void startLive(String token, String liveid, String pushType, AsyncHttpResponseHandler handler) {
        // The push type goes under the form name pushtype.
        postForm("service/live/start", token, params("liveid", liveid, "pushtype", pushType), handler);
    }

    public static void endLive(String token, String liveid, AsyncHttpResponseHandler handler) {
        postForm("service/live/end", token, params("liveid", liveid), handler);
    }

    public static void removeRtcUsers(Context context, String token, String liveid, JSONArray userids,
                                      AsyncHttpResponseHandler handler) {
        // The whole JSONArray goes as one value under the singular name userid.
        postForm("service/live/removeusers", token, params("liveid", liveid, "userid", userids), handler);
    }

    public static void getMemberList(String token, String liveid, AsyncHttpResponseHandler handler) {
        postForm("service/live/members", token, params("liveid", liveid), handler);
    }

    public static void getSilenceSetting(String token, String liveid, AsyncHttpResponseHandler handler) {
        postForm("service/live/silence", token, params("liveid", liveid), handler);
    }

    public static void updateSilence(String token, String liveid, String silence, AsyncHttpResponseHandler handler) {
        // silence goes as a String value.
        postForm("service/live/setsilence", token, params("liveid", liveid, "silence", silence), handler);
    }

    public static void sendFlower(Context context, String token, JSONObject json, AsyncHttpResponseHandler handler) {
        // The JSONObject becomes text through toString, and postText then sends it as UTF-8.
        postText(context, "service/live/remark", token, json.toString(), handler);
    }

    public static void getUserSig(String token, AsyncHttpResponseHandler handler) {
        postForm("service/live/usersig", token, null, handler);
    }

    /**
     * A classroom remark, or a live-class answer sync: both come in this form, and the live sync
     * is the one that names its liveid.
     */
    public static void send(Context context, String token, String json, AsyncHttpResponseHandler handler) {
        boolean liveTest;
        try {
            // Parses only to look for a top-level liveid key; the original text, not a
            // re-serialised copy, is what gets sent.
            liveTest = new JSONObject(json).has("liveid");
        } catch (JSONException e) {
            // Text that is not a JSON object falls back to the remark path and is still sent
            // unchanged.
            liveTest = false;
        }
        // {"liveid":"12","answers":[]} goes to service/live/testresult, while {"clsid":4} goes to
        // service/classes/remark.
        postText(context, liveTest ? "service/live/testresult" : "service/classes/remark", token, json, handler);
    }

    // ---- interactive classroom and offline sync ----

    public static void ping(String token, AsyncHttpResponseHandler handler) {
        postForm("service/ping", token, null, handler);
    }

    public static void queryClazzInfo(String token, int pageIndex, int sid, AsyncHttpResponseHandler handler) {
        // pageindex and sid are boxed ints and always sent.
        postForm("service/classes/info", token, params("pageindex", pageIndex, "sid", sid), handler);
    }

    /** Replays a queued operation to the relative url it was stored with. */
    public static void sendOperation(Context context, String token, String url, String json, AsyncHttpResponseHandler handler) {
        // url gets the same base-and-slash prefix, so it must be stored relative, such as
        // service/classes/remark.
        postText(context, url, token, json, handler);
    }

    public static void remark(Context context, String token, String json, AsyncHttpResponseHandler handler) {
        // Always uses the remark path, without the liveid check of the four-argument send.
        postText(context, "service/classes/remark", token, json, handler);
    }

    public static void deleteRule(Context context, String token, String json, AsyncHttpResponseHandler handler) {
        postText(context, "service/classes/deleterule", token, json, handler);
    }

    public static void postJson(Context context, String token, String path, String json, AsyncHttpResponseHandler handler) {
        // Public form of postText with the token before the path; both are Strings, so swapping
        // them compiles but posts to the wrong URL.
        postText(context, path, token, json, handler);
    }

    public static void dismissGroup(String token, int groupid, AsyncHttpResponseHandler handler) {
        postForm("service/classes/dismissgroup", token, params("groupid", groupid), handler);
    }

    public static void addTeachRule(String token, String rulename, Integer score, String type, int clsid, String icon,
                                    String ruletype, AsyncHttpResponseHandler handler) {
        // score is an Integer and drops out when null; clsid is an int and is always sent.
        postForm("service/classes/addrule", token, params("rulename", rulename, "score", score, "type", type,
                "clsid", clsid, "icon", icon, "ruletype", ruletype), handler);
    }

    public static void getRuleIcons(String token, AsyncHttpResponseHandler handler) {
        postForm("service/classes/ruleicons", token, null, handler);
    }

    public static void requestAllData(String token, AsyncHttpResponseHandler handler) {
        // Sends the token only.
        postForm("service/classes/all", token, null, handler);
    }

    public static void createClass(Context context, String classname, String grade, String subject,
                                   AsyncHttpResponseHandler handler) {
        // createClass and searchClass send no token.
        postForm("service/classes/create", null, params("classname", classname, "grade", grade, "subject", subject), handler);
    }

    public static void searchClass(Context context, String classid, AsyncHttpResponseHandler handler) {
        postForm("service/classes/search", null, params("classid", classid), handler);
    }

    public static void joinClass(Context context, String classid, String subject, String note, AsyncHttpResponseHandler handler) {
        // The cast picks the token overload. An uncast null would match both joinClass overloads
        // and not compile. The request therefore carries no token.
        joinClass((String) null, classid, subject, note, handler);
    }

    public static void joinClass(String token, String classid, String subject, String note, AsyncHttpResponseHandler handler) {
        postForm("service/classes/join", token, params("classid", classid, "subject", subject, "note", note), handler);
    }

    /** Binds an answer card to a class member. */
    public static void send(String token, String userid, String cardid, AsyncHttpResponseHandler handler) {
        // The four-String send (token, userid, cardid, handler) binds a card. userid and cardid
        // are told apart only by their position.
        postForm("service/classes/bindcard", token, params("userid", userid, "cardid", cardid), handler);
    }

    public static void requestFileList(String token, int start, String questkindid, String keyword, String types,
                                       AsyncHttpResponseHandler handler) {
        // start is a boxed int and always sent; the String filters drop out when null.
        postForm("service/question/list", token, params("start", start, "questkindid", questkindid,
                "keyword", keyword, "types", types), handler);
    }

    // ---- test papers, answer records, tracking ----

    public static void uploadPaper(String token, String title, String uuid, Integer clsid, String starttime,
                                   String endtime, Integer allnum, Integer answernum, Integer correctnum,
                                   int questionnum, String ttid, String lpid, String lpfileid,
                                   AsyncHttpResponseHandler handler) {
        // The Integer counts and clsid drop out when null; questionnum is an int and is always
        // sent.
        postForm("service/test/paper", token, params("title", title, "uuid", uuid, "clsid", clsid,
                "starttime", starttime, "endtime", endtime, "allnum", allnum, "answernum", answernum,
                "correctnum", correctnum, "questionnum", questionnum, "ttid", ttid, "lpid", lpid,
                "lpfileid", lpfileid), handler);
    }

    public static void addTestPaper(String token, String title, String uuid, Integer clsid, String starttime,
                                    String endtime, Integer allnum, Integer answernum, Integer correctnum,
                                    int questionnum, String ttid, String lpid, String lpfileid,
                                    AsyncHttpResponseHandler handler) {
        // Alias of uploadPaper, as createTestPaper below is too.
        uploadPaper(token, title, uuid, clsid, starttime, endtime, allnum, answernum, correctnum, questionnum,
                ttid, lpid, lpfileid, handler);
    }

    public static void createTestPaper(String token, String title, String uuid, Integer clsid, String starttime,
                                       String endtime, Integer allnum, Integer answernum, Integer correctnum,
                                       int questionnum, String ttid, String lpid, String lpfileid,
                                       AsyncHttpResponseHandler handler) {
        uploadPaper(token, title, uuid, clsid, starttime, endtime, allnum, answernum, correctnum, questionnum,
                ttid, lpid, lpfileid, handler);
    }

    public static void uploadTestRecord(String token, Integer questid, String uuid, Integer clsid, String starttime,
                                        String endtime, Integer allnum, Integer answernum, Integer correctnum,
                                        String answers, String correct, String paperuuid, String ttid, String lpid,
                                        String lpfileid, AsyncHttpResponseHandler handler) {
        // Uses the paper's fields plus questid, answers, correct and paperuuid; the nullable
        // Integer fields drop out when null.
        postForm("service/test/record", token, params("questid", questid, "uuid", uuid, "clsid", clsid,
                "starttime", starttime, "endtime", endtime, "allnum", allnum, "answernum", answernum,
                "correctnum", correctnum, "answers", answers, "correct", correct, "paperuuid", paperuuid,
                "ttid", ttid, "lpid", lpid, "lpfileid", lpfileid), handler);
    }

    public static void addTestRecord(String token, Integer questid, String uuid, Integer clsid, String starttime,
                                     String endtime, Integer allnum, Integer answernum, Integer correctnum,
                                     String answers, String correct, String paperuuid, String ttid, String lpid,
                                     String lpfileid, AsyncHttpResponseHandler handler) {
        // Alias of uploadTestRecord, as syncTestRecord below is too.
        uploadTestRecord(token, questid, uuid, clsid, starttime, endtime, allnum, answernum, correctnum, answers,
                correct, paperuuid, ttid, lpid, lpfileid, handler);
    }

    public static void syncTestRecord(String token, Integer questid, String uuid, Integer clsid, String starttime,
                                      String endtime, Integer allnum, Integer answernum, Integer correctnum,
                                      String answers, String correct, String paperuuid, String ttid, String lpid,
                                      String lpfileid, AsyncHttpResponseHandler handler) {
        uploadTestRecord(token, questid, uuid, clsid, starttime, endtime, allnum, answernum, correctnum, answers,
                correct, paperuuid, ttid, lpid, lpfileid, handler);
    }

    public static void uploadTrackLog(String token, String recorduuid, String objuuid, Integer clsid,
                                      String subjectdesc, String opetime, String actionid, Object extra,
                                      AsyncHttpResponseHandler handler) {
        // extra is turned into text with toString, so a JSONObject goes as its JSON text; a null
        // extra stays null and extradata drops out.
        postForm("service/track/log", token, params("recorduuid", recorduuid, "objuuid", objuuid, "clsid", clsid,
                "subjectdesc", subjectdesc, "opetime", opetime, "actionid", actionid,
                "extradata", extra == null ? null : extra.toString()), handler);
    }

    public static void send(String token, String recorduuid, String objuuid, Integer clsid, String subjectdesc,
                            String opetime, String actionid, JSONObject extra, AsyncHttpResponseHandler handler) {
        // The JSONObject overload of send routes to uploadTrackLog; its nine parameters keep it
        // apart from the other send overloads.
        uploadTrackLog(token, recorduuid, objuuid, clsid, subjectdesc, opetime, actionid, extra, handler);
    }
}
