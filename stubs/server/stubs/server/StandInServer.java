/*
 * Each connection gets a daemon thread that reads one request and passes it to serve, which is
 * synchronized, as are the public test-side methods, so routes and tests change the shared lists
 * and maps one at a time. serve drops a schools/<id>/ prefix, merges query, JSON or url-encoded
 * parameters into one object, and finds the caller by the Authorization header's last word or a
 * token cookie. Open routes come first, then storage for OSS-signed requests, then the sound
 * paths, then signed-in routes, which answer code 101 without a known token. Byte answers go out
 * as octet-stream, null as 404, exceptions as 500.
 */
package stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend, for runs and tests only: a local HTTP server on a free loopback
 * port that answers the paths app.config.RequestSender calls, in the reply form its callers read
 * ({code, msg, data, itemcount}: 1 ok, 9 refused with msg, 101 login expired). Every answer comes
 * from what it was sent and keeps in memory: accounts and their tokens, uploaded files and
 * resources, classes with members, groups and rules, bookmarks, locks, logs, and the lesson plans
 * a test puts in (addLessonPlan, addLessonFile), their files and password-protected packs, and the
 * class question bank a test fills (addClassQuestion), the grades and subjects of the video upload form
 * (addUploadOption) and the crash logs sent (received). Fixed answers: the VIP product list, a short silent
 * MP3 for each widget sound path (audios/...), and the dictionary database made from a small word list held here.
 * Live classes are the courses a test puts in (addLiveClass) for the members of classes it holds;
 * their RTC media and group chat are not served here (the app's RTC and IM stand-ins in stubs/java).
 * The test library's own service (hbtestlib.utils.HBApi, {success, message, data}) serves the
 * questions a test puts in (addQuestion): its list page, locks, signed uploads and the videos sent.
 * Sign-in, ads and billing are plain stand-ins: no SMS leaves it (lastSmsCode reads the code), it
 * holds only the ads, invitations and the newer version a test puts up (addAd, openInvitations, announceVersion),
 * and billing answers unpaid: no order is made unless a test sets it to paid (setPaid), no activation code or
 * serial number is accepted, VIP is never granted, no live time is sold (a test may give minutes: addLiveMinutes).
 * Object storage at ServerConfig's OSS address: SDK credentials (service/upload/sts) and multipart
 * uploads signed "OSS id:signature", kept as files; completing answers as the backend's upload callback would.
 */
public class StandInServer {

    interface Route {
        Object answer(Req r) throws Exception;
    }

    static class Req {
        String path;
        JSONObject p;
        JSONObject user;
        String token;
        byte[] body;
        Map<String, List<String>> headers;
        String cookie;
        /** Reply headers a route sets, sent with their names as written here (object storage reads "ETag", "Content-Type"). */
        Map<String, String> reply = new LinkedHashMap<>();
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> userRoutes = new HashMap<>();
    private ServerSocket http;
    private String base;

    private final Random random = new Random();
    private int nextId = 1000;
    private final List<JSONObject> users = new ArrayList<>();
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> resetSigns = new HashMap<>();
    private final Map<String, String> schools = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<JSONObject> resources = new ArrayList<>();
    private final List<JSONObject> classes = new ArrayList<>();
    private final List<JSONObject> bookmarks = new ArrayList<>();
    private final Map<String, Integer> locks = new HashMap<>();
    private final List<JSONObject> logs = new ArrayList<>();

    public StandInServer() {
        // ---- accounts (no login needed) ----
        routes.put("service/user/smscode", r -> {
            smsCodes.put(r.p.optString("phone"), String.format("%06d", random.nextInt(1000000)));
            return ok("");
        });
        routes.put("service/user/pwdsmscode", r -> {
            if (userBy("usertitle", r.p.optString("phone")) == null) return fail("no account with this phone number");
            smsCodes.put(r.p.optString("phone"), String.format("%06d", random.nextInt(1000000)));
            return ok("");
        });
        routes.put("service/user/pwdsmsverify", r -> {
            if (!smsMatches(r.p)) return fail("wrong verification code");
            String sign = UUID.randomUUID().toString();
            resetSigns.put(r.p.optString("phone"), sign);
            return ok(sign);
        });
        routes.put("service/user/resetpwd", r -> {
            String phone = r.p.optString("phone");
            JSONObject user = userBy("usertitle", phone);
            if (user == null || !r.p.optString("sign").equals(resetSigns.remove(phone))) return fail("verification expired");
            user.put("password", r.p.optString("password"));
            return ok("");
        });
        routes.put("service/user/register", r -> {
            if (!smsMatches(r.p)) return fail("wrong verification code");
            if (userBy("usertitle", r.p.optString("phone")) != null) return fail("this phone number is already registered");
            newUser(r.p);
            return ok("");
        });
        routes.put("service/user/thirdpartregister", r -> {
            if (!smsMatches(r.p)) return fail("wrong verification code");
            JSONObject user = userBy("usertitle", r.p.optString("phone"));
            if (user == null) user = newUser(r.p);
            user.put("openid", r.p.optString("openid"));
            return signIn(r, user, r.p.optString("schcode"));
        });
        routes.put("service/user/thirdpartbind", r -> {
            JSONObject user = userBy("usertitle", r.p.optString("usertitle"));
            if (user == null || !user.optString("password").equals(r.p.optString("password")))
                return fail("wrong account or password");
            user.put("openid", r.p.optString("openid"));
            return signIn(r, user, "");
        });
        routes.put("service/user/login", r -> {
            JSONObject user = userBy("usertitle", r.p.optString("username"));
            if (user == null || !user.optString("password").equals(r.p.optString("password")))
                return fail("wrong account or password");
            return signIn(r, user, r.p.optString("schcode"));
        });
        routes.put("service/user/smslogin", r -> {
            JSONObject user = userBy("usertitle", r.p.optString("phone"));
            if (user == null || !smsMatches(r.p)) return fail("wrong phone number or verification code");
            return signIn(r, user, "");
        });
        routes.put("service/user/checklogin", r -> ok(r.user == null ? "1" : "0"));
        routes.put("service/school/id", r -> {
            String id = schools.get(r.p.optString("schcode"));
            return id == null ? fail("no school with this code") : ok(id);
        });
        // ---- logs, ads, version, feedback (no login needed) ----
        for (String path : new String[]{"service/log/access", "service/log/record", "service/ad/sharelog",
                "service/test/paper", "service/test/record", "service/track/log", "service/live/testresult"}) {
            routes.put(path, r -> log(r));
        }
        routes.put("service/ad/viewlog", r -> ok(new JSONObject().put("logid", String.valueOf(log(r).getInt("logid")))));
        routes.put("service/ad/launch", r -> ok(heldAd("launch")));
        routes.put("service/ad/main", r -> ok(heldAd("main")));
        routes.put("service/ad/list", r -> ok(new JSONArray(ads)));
        routes.put("service/ad/shareinfo", r -> {
            JSONObject ad = find(ads, "adid", r.p.optString("adid"));
            return ad == null ? fail("no such ad") : ok(new JSONObject().put("title", ad.getString("title")).put("desc", "")
                    .put("url", ad.getString("jumpurl")).put("images", ad.getString("image")).put("iscard", "0").put("cardimges", ""));
        });
        routes.put("service/invite/status", r -> ok(inviteDetail == null ? "0" : "1"));
        routes.put("service/version/check", r -> newVersion == null || newVersion.getInt("versioncode") <= r.p.optInt("versioncode")
                ? fail("this is the newest version") : ok(newVersion));
        // It holds no start-screen image.
        routes.put("service/startscreen/check", r -> new JSONObject().put("success", false).put("message", r.p.optString("version")));
        routes.put("service/complaint/submit", r -> {
            log(r);
            return new JSONObject().put("success", true).put("message", "received");
        });
        routes.put("service/vip/products", r -> ok(new JSONObject().put("productinfo", new JSONArray()
                .put(product("vip1", "1", "30.00")).put(product("vip3", "3", "88.00")).put(product("vip12", "12", "298.00")))
                .put("vipbanner", new JSONObject().put("images", new JSONArray()))));
        routes.put("service/vip/activationcode", r -> fail("activation code not accepted"));
        routes.put("service/download", r -> {
            JSONObject res = resource(r.p.optString("resid"));
            return res == null ? null : files.get(res.optString("fileid"));
        });
        routes.put("service/upload/form", r -> {
            String fileid = String.valueOf(nextId++);
            files.put(fileid, formParts(r.body).get("file"));
            return new JSONObject().put("code", 1).put("data", new JSONObject().put("fileid", fileid)
                    .put("path", base + "/service/upload/file?fileid=" + fileid).put("filename", fileid));
        });
        routes.put("service/upload/file", r -> files.get(r.p.optString("fileid")));
        routes.put("resources/Oxford_English-Chinese_Dictionary.db3", dictionary);
        // the crash log (crash/CrashHandler): its fields and report are kept as a log entry
        routes.put("service/product/errorlogfile", r -> {
            Map<String, byte[]> parts = formParts(r.body);
            for (String name : parts.keySet()) r.p.put(name, new String(parts.get(name), StandardCharsets.UTF_8));
            return log(r);
        });

        // ---- the rest needs a signed-in user ----
        userRoutes.put("service/ping", r -> ok(""));
        userRoutes.put("service/user/info", r -> ok(new JSONObject().put("balance", 0).put("videonum", mine(r, null).size())
                .put("liveaccess", "0").put("otherinfo", "")));
        userRoutes.put("service/user/logout", r -> {
            tokens.remove(r.token);
            return ok("");
        });
        userRoutes.put("service/user/deregister", r -> {
            users.remove(r.user);
            tokens.values().removeIf(u -> u == r.user);
            return ok("");
        });
        userRoutes.put("service/user/redirectcode", r -> ok("").put("redirectCode", UUID.randomUUID().toString()));
        userRoutes.put("service/message/unread", r -> ok("0"));
        userRoutes.put("service/invite/info", r -> ok(new JSONObject()
                .put("qrcode", qrCode("qr" + r.user.getInt("userid"), base + "/invite?userid=" + r.user.getInt("userid"))).put("inviteNum", 0)
                .put("url", base + "/invite?userid=" + r.user.getInt("userid")).put("inviteviptime", 0)
                .put("myviptime", 0).put("invitedetail", inviteDetail == null ? "" : inviteDetail)));
        userRoutes.put("service/vip/order", r -> paid ? ok(payOrder(r.p.optString("paytype")))
                : fail("payment is not available: the order stays unpaid"));
        userRoutes.put("service/points/order", r -> fail("payment is not available: the order stays unpaid"));
        userRoutes.put("service/points/config", r -> ok(new JSONObject()));
        userRoutes.put("service/sn/info", r -> fail("no membership comes with this serial number"));
        userRoutes.put("service/sn/activate", r -> fail("serial number not accepted"));
        // resources: uploads, lists, downloads
        userRoutes.put("service/upload/info", r -> ok(new JSONObject().put("public", new JSONObject()
                .put("platform", "0").put("school", "0").put("class", classRefs(r.user, "clsid", "name")).put("group", new JSONArray()))
                .put("lastselect", r.user.getJSONObject("lastselect"))));
        userRoutes.put("service/upload/signature", r -> ok(new JSONObject().put("accessid", "standin")
                .put("policy", r.p.optString("method")).put("signature", UUID.randomUUID().toString())
                .put("dir", "u" + r.user.getInt("userid")).put("host", base + "/service/upload/form").put("callback", "")));
        userRoutes.put("service/upload/videosignature", r -> ok(new JSONObject().put("accessid", "standin")
                .put("policy", r.p.optString("thumbtime")).put("signature", UUID.randomUUID().toString())
                .put("dir", "u" + r.user.getInt("userid")).put("host", base + "/service/upload/form").put("callback", "")));
        userRoutes.put("service/project/save", r -> ok(saveResource(r, "60")).put("msg", "saved"));
        userRoutes.put("service/resource/save", r -> ok(saveResource(r, "10")));
        userRoutes.put("service/wx/savevideo", r -> ok(new JSONObject().put("ref_id", saveResource(r, "10").getString("resid"))));
        userRoutes.put("service/testlib/upload", r -> ok(saveResource(r, "80")));
        userRoutes.put("service/wx/permission", r -> {
            JSONObject res = resource(r.p.optString("ref_id"));
            if (res == null) return fail("no such video");
            res.put("share", r.p.opt("share")).put("permission", r.p.opt("permission"));
            return ok("");
        });
        // the grades and subjects a test put in (addUploadOption)
        userRoutes.put("service/wx/videoinfo", r -> ok(new JSONObject(uploadOptions().toString())
                .put("public", new JSONObject().put("class", classRefs(r.user, "id", "name")))
                .put("lastselect", new JSONObject().put("share", "0").put("subjectdesc", "")
                        .put("permission", new JSONObject().put("value", "0").put("classes", new JSONArray()))
                        .put("gradedesc", new JSONArray()))));
        userRoutes.put("service/resource/tags", r -> ok(new JSONArray()));
        userRoutes.put("service/resource/mine", r -> folderPage(r, mine(r, list(r.p, "restype"))));
        userRoutes.put("service/project/list", r -> folderPage(r, mine(r, list(r.p, "restype"))));
        userRoutes.put("service/resource/class", r -> folderPage(r, shared(r, "class", r.p.optString("clsid"))));
        userRoutes.put("service/resource/group", r -> folderPage(r, shared(r, "group", r.p.optString("tgid"))));
        userRoutes.put("service/resource/favourite", r -> ok(new JSONArray()).put("itemcount", 0));
        userRoutes.put("service/lessonplan/list", r -> {
            JSONArray page = new JSONArray();
            for (int i = r.p.optInt("start"); i < lessonPlans.size() && page.length() < 20; i++) {
                JSONObject plan = lessonPlans.get(i);
                page.put(new JSONObject().put("lppid", plan.getString("lppid")).put("title", plan.optString("title"))
                        .put("classname", plan.optString("classname")).put("grade", plan.optString("grade"))
                        .put("subject", plan.optString("subject")).put("booklet", plan.optString("booklet"))
                        .put("version", plan.optString("version"))
                        .put("resourcenum", String.valueOf(plan.getJSONArray("resourcelist").length())));
            }
            return ok(page).put("itemcount", lessonPlans.size());
        });
        userRoutes.put("service/lessonplan/detail", r -> {
            JSONObject plan = find(lessonPlans, "lppid", r.p.optString("lppid"));
            if (plan == null) return fail("no such lesson plan");
            return ok(new JSONObject().put("resourcelist", plan.getJSONArray("resourcelist")).put("lppinfo", new JSONObject()
                    .put("filepassword", plan.getString("filepassword")).put("uri", lessonPack(plan))));
        });
        userRoutes.put("service/resource/url", r -> resource(r.p.optString("resid")) == null ? fail("no such resource")
                : ok(new JSONObject().put("url", base + "/service/download?resid=" + r.p.optString("resid"))));
        userRoutes.put("service/resource/pptzip", r -> resource(r.p.optString("resid")) == null ? fail("no such resource")
                : ok(new JSONObject().put("status", "10").put("zipurl", base + "/service/download?resid=" + r.p.optString("resid"))));
        userRoutes.put("service/project/delete", r -> {
            for (String resid : list(r.p, "resid")) {
                JSONObject res = resource(resid);
                if (res != null && res.getInt("owner") == r.user.getInt("userid")) resources.remove(res);
            }
            return ok("");
        });
        userRoutes.put("service/testlib/auditstatus", r -> {
            JSONArray items = new JSONArray();
            for (String resid : list(r.p, "resid")) {
                if (resource(resid) != null) items.put(new JSONObject().put("resid", resid).put("auditstatus", "00")
                        .put("auditcontent", "").put("score", "").put("money", "0").put("vipday", "0"));
            }
            return ok(new JSONObject().put("list", items).put("info", new JSONObject().put("countnum", String.valueOf(items.length()))
                    .put("passnum", "0").put("moneys", "0").put("vipdays", "0")));
        });
        userRoutes.put("service/testlib/lock", r -> {
            Integer holder = locks.get(r.p.optString("tlid"));
            if (holder != null && holder != r.user.getInt("userid")) return fail("another teacher is recording this question");
            locks.put(r.p.optString("tlid"), r.user.getInt("userid"));
            return ok("");
        });
        userRoutes.put("service/testlib/unlock", r -> {
            locks.remove(r.p.optString("tlid"), r.user.getInt("userid"));
            return ok("");
        });
        // bookmarks
        userRoutes.put("service/bookmark/list", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject b : bookmarks) if (b.getInt("owner") == r.user.getInt("userid")) out.put(b);
            return ok(out);
        });
        userRoutes.put("service/bookmark/add", r -> {
            bookmarks.add(new JSONObject().put("BMID", nextId++).put("URL", r.p.optString("URL"))
                    .put("DESC", r.p.optString("DESC")).put("owner", r.user.getInt("userid")));
            return ok("");
        });
        userRoutes.put("service/bookmark/delete", r -> {
            bookmarks.removeIf(b -> b.optString("BMID").equals(r.p.optString("bmid")) && b.optInt("owner") == r.user.optInt("userid"));
            return ok("");
        });
        // classes, members, groups, rules
        userRoutes.put("service/classes/create", r -> {
            JSONObject cls = new JSONObject().put("clsid", nextId++).put("classid", String.valueOf(100000 + random.nextInt(900000)))
                    .put("classname", r.p.optString("classname")).put("gradedesc", r.p.optString("grade"))
                    .put("subject", r.p.optString("subject")).put("owner", r.user.getInt("userid")).put("thumbsmall", "")
                    .put("member", new JSONArray()).put("group", new JSONArray()).put("rule", new JSONArray());
            classes.add(cls);
            return ok(new JSONObject().put("clsid", cls.getInt("clsid")).put("classid", cls.getString("classid")))
                    .put("msg", "class created");
        });
        userRoutes.put("service/classes/search", r -> {
            JSONArray found = new JSONArray();
            for (JSONObject cls : classes) {
                if (!cls.getString("classid").equals(r.p.optString("classid"))) continue;
                JSONObject owner = userBy("userid", cls.getInt("owner"));
                found.put(new JSONObject().put("classid", cls.getString("classid")).put("classname", cls.getString("classname"))
                        .put("userid", cls.getInt("owner")).put("username", owner == null ? "" : owner.optString("username"))
                        .put("gradedesc", cls.optString("gradedesc")).put("thumbsmall", "").put("valid", "1"));
            }
            return found.length() == 0 ? fail("no class with this number") : ok(found);
        });
        userRoutes.put("service/classes/join", r -> {
            JSONObject cls = find(classes, "classid", r.p.optString("classid"));
            if (cls == null) return fail("no class with this number");
            if (member(cls, r.user.getInt("userid")) == null) {
                cls.getJSONArray("member").put(new JSONObject().put("memid", nextId++).put("userid", r.user.getInt("userid"))
                        .put("username", r.user.optString("username")).put("useravatar", r.user.optString("useravatar"))
                        .put("score", 0).put("groupid", 0).put("cardid", "").put("alif", "").put("vvnum", "").put("pinyin", ""));
            }
            return ok(new JSONObject().put("type", "10").put("clsid", cls.getInt("clsid")));
        });
        userRoutes.put("service/classes/list", r -> ok(classRefs(r.user, "clsid", "classname")));
        userRoutes.put("service/classes/members", r -> {
            JSONObject cls = find(visibleClasses(r.user), "clsid", r.p.optString("clsid"));
            return cls == null ? fail("no such class") : ok(cls.getJSONArray("member"));
        });
        userRoutes.put("service/groups/list", r -> ok(new JSONArray()));
        userRoutes.put("service/classes/info", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject cls : visibleClasses(r.user)) {
                out.put(new JSONObject(cls.toString()).put("createflag", cls.getInt("owner") == r.user.getInt("userid") ? "1" : "0"));
            }
            return ok(out);
        });
        userRoutes.put("service/classes/all", r -> {
            JSONArray clazz = new JSONArray();
            for (JSONObject cls : visibleClasses(r.user)) {
                clazz.put(new JSONObject().put("clsid", cls.getInt("clsid")).put("classname", cls.getString("classname"))
                        .put("nowstudentnum", cls.getJSONArray("member").length()));
            }
            return ok(new JSONObject().put("classroom", new JSONArray()).put("clazz", clazz));
        });
        userRoutes.put("service/classes/addrule", r -> {
            JSONObject cls = ownClass(r.user, r.p.optInt("clsid"));
            if (cls == null) return fail("no such class");
            int ruleid = nextId++;
            cls.getJSONArray("rule").put(new JSONObject().put("ruleid", ruleid).put("rulename", r.p.optString("rulename"))
                    .put("score", r.p.optInt("score")).put("type", r.p.optString("type")).put("icon", r.p.optString("icon"))
                    .put("ruletype", r.p.optString("ruletype")));
            return ok(new JSONObject().put("ruleid", ruleid));
        });
        userRoutes.put("service/classes/ruleicons", r -> ok(new JSONArray()));
        userRoutes.put("service/classes/deleterule", r -> {
            for (JSONObject cls : visibleClasses(r.user)) removeWhere(cls.getJSONArray("rule"), "ruleid", r.p.optInt("ruleid"));
            return ok("");
        });
        userRoutes.put("service/classes/remark", r -> {
            JSONObject cls = ownClass(r.user, r.p.optInt("clsid"));
            if (cls == null) return fail("no such class");
            JSONObject rule = find(toList(cls.getJSONArray("rule")), "ruleid", r.p.optInt("ruleid"));
            int score = rule == null ? 1 : rule.optInt("score", 1);
            for (String uid : list(r.p, "userid")) {
                JSONObject m = member(cls, Integer.parseInt(uid));
                if (m != null) m.put("score", m.optInt("score") + score);
            }
            JSONObject group = find(toList(cls.getJSONArray("group")), "groupid", r.p.optInt("groupid"));
            if (group != null) group.put("score", group.optInt("score") + score);
            return log(r);
        });
        userRoutes.put("service/classes/creategroup", r -> {
            JSONObject cls = ownClass(r.user, r.p.optInt("clsid"));
            if (cls == null) return fail("no such class");
            JSONObject group = new JSONObject().put("groupid", nextId++).put("score", 0);
            cls.getJSONArray("group").put(group);
            return ok(editGroup(cls, group, r.p));
        });
        userRoutes.put("service/classes/editgroup", r -> {
            for (JSONObject cls : visibleClasses(r.user)) {
                JSONObject group = find(toList(cls.getJSONArray("group")), "groupid", r.p.optInt("groupid"));
                if (group != null) return ok(editGroup(cls, group, r.p));
            }
            return fail("no such group");
        });
        userRoutes.put("service/classes/dismissgroup", r -> {
            for (JSONObject cls : visibleClasses(r.user)) {
                removeWhere(cls.getJSONArray("group"), "groupid", r.p.optInt("groupid"));
                for (JSONObject m : toList(cls.getJSONArray("member")))
                    if (m.optInt("groupid") == r.p.optInt("groupid")) m.put("groupid", 0);
            }
            return ok("");
        });
        userRoutes.put("service/classes/bindcard", r -> {
            for (JSONObject cls : visibleClasses(r.user)) {
                JSONObject m = member(cls, r.p.optInt("userid"));
                if (m != null) m.put("cardid", r.p.optString("cardid"));
            }
            return ok("");
        });
        // the class question bank: the questions a test puts in (addClassQuestion), in no folder
        userRoutes.put("service/question/list", r -> ok(new JSONObject().put("kind", new JSONArray())
                .put("questions", new JSONArray(classQuestions))).put("itemcount", classQuestions.size()));
        // ---- test library (HB) ----
        // Its own service: replies {success, message, data}; a teacher is known by user_id, the id of the
        // account whose mobile getUserInfo names. The question list is a page whose items call the app's
        // JS bridge: jScript.takeRecord(id, picture, money).
        routes.put("", r -> {
            StringBuilder page = new StringBuilder("<html><body>");
            for (JSONObject q : questions) {
                page.append(String.format("<p onclick=\"jScript.takeRecord(%d,'%s','%s')\">%s</p>",
                        q.getInt("id"), q.getString("pic"), q.getString("money"), q.getString("title")));
            }
            return page.append("</body></html>").toString();
        });
        routes.put("wkb/user/info", r -> {
            JSONObject user = userBy("usertitle", r.p.optString("mobile"));
            return user == null ? hbReply(0, "no teacher with this mobile", "") : hbReply(1, "ok", new JSONObject()
                    .put("user_id", user.getInt("userid")).put("sign_up_status", 1).put("mc_status", 0).put("agreement", 0));
        });
        routes.put("wkb/question/take_record", r -> {
            JSONObject q = find(questions, "id", r.p.optString("id"));
            if (q == null) return hbReply(0, "no such question", "");
            if (q.has("holder") && q.getInt("holder") != r.p.optInt("user_id"))
                return hbReply(0, "another teacher is recording this question", "");
            q.put("holder", r.p.optInt("user_id")).put("revert_time", System.currentTimeMillis() / 1000 + 3600);
            return hbReply(1, "ok", "");
        });
        routes.put("wkb/question/revert", r -> {
            JSONObject q = find(questions, "id", r.p.optString("id"));
            if (q != null && q.optInt("holder") == r.p.optInt("user_id")) q.remove("holder");
            return hbReply(1, "ok", "");
        });
        routes.put("common/upload/signature", r -> hbReply(1, "ok", new JSONObject().put("accessid", "standin")
                .put("policy", r.p.optString("type")).put("signature", UUID.randomUUID().toString())
                .put("dir", r.p.optString("type")).put("host", base + "/common/upload/form").put("callback", "")));
        // The signed form: its "file" part is kept and served like any uploaded file.
        routes.put("common/upload/form", r -> new JSONObject().put("Status", "OK").put("Path", held(formParts(r.body).get("file"))));
        routes.put("wkb/question/upload", r -> {
            JSONObject q = find(questions, "id", r.p.optString("id"));
            if (q == null) return hbReply(0, "no such question", "");
            JSONObject video = new JSONObject().put("id", nextId++).put("cid", q.getInt("id")).put("user_id", r.p.optInt("user_id"))
                    .put("url", r.p.optString("url")).put("title", r.p.optString("title")).put("video_time", r.p.optLong("video_time"))
                    .put("video_size", r.p.optInt("video_size")).put("local_video_id", r.p.optLong("local_video_id"))
                    .put("submit", 0).put("status", 1).put("grade", 0).put("comment", "").put("amount", "0.00")
                    .put("original_amount", q.getString("money")).put("pic", q.getString("pic")).put("can_record", 1)
                    .put("revert_time", q.optLong("revert_time"))
                    .put("create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            hbVideos.add(video);
            return hbReply(1, "ok", new JSONObject().put("id", video.getInt("id")));
        });
        routes.put("wkb/question/submit", r -> {
            JSONObject video = hbVideo(r.p);
            if (video == null) return hbReply(0, "no such video", "");
            video.put("submit", 1);
            return hbReply(1, "ok", "");
        });
        routes.put("wkb/user/del_video", r -> {
            JSONObject video = hbVideo(r.p);
            if (video == null) return hbReply(0, "no such video", "");
            hbVideos.remove(video);
            return hbReply(1, "ok", "");
        });
        routes.put("wkb/user/video_lists", r -> {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject v : hbVideos) if (v.getInt("user_id") == r.p.optInt("user_id")) mine.add(0, v);
            int count = r.p.optInt("count", 10), from = Math.min(mine.size(), Math.max(0, r.p.optInt("page", 1) - 1) * count);
            return hbReply(1, "ok", new JSONObject().put("list", new JSONArray(mine.subList(from, Math.min(from + count, mine.size()))))
                    .put("total", mine.size()));
        });
        routes.put("wkb/user/statistics", r -> {
            int total = 0, pass = 0;
            java.math.BigDecimal amount = java.math.BigDecimal.ZERO;
            for (JSONObject v : hbVideos) {
                if (v.getInt("user_id") != r.p.optInt("user_id")) continue;
                total++;
                if (v.getInt("status") == 2) {
                    pass++;
                    amount = amount.add(new java.math.BigDecimal(v.getString("amount")));
                }
            }
            return hbReply(1, "ok", new JSONObject().put("total", total).put("pass", pass).put("amount", amount.setScale(2).toString()));
        });
        // ---- storage (OSS) for the test-library upload service ----
        // ServerConfig's OSS address: credentials for the SDK, then a multipart upload of the object key.
        routes.put("service/upload/sts", r -> new JSONObject().put("StatusCode", 200).put("AccessKeyId", "standin")
                .put("AccessKeySecret", UUID.randomUUID().toString()).put("SecurityToken", UUID.randomUUID().toString())
                .put("Expiration", "2999-01-01T00:00:00Z"));
        // Requests signed "OSS id:signature" name an object key: start (?uploads), parts (?partNumber&uploadId) kept
        // as files "uploadId/part", then complete (?uploadId), which joins the listed parts into one file and answers
        // as the backend's upload callback would: the cover is the held file the callback body names as "thumbnail".
        storage = r -> {
            if (r.p.has("uploads")) {
                r.reply.put("Content-Type", "application/xml");
                return "<InitiateMultipartUploadResult><UploadId>" + UUID.randomUUID() + "</UploadId></InitiateMultipartUploadResult>";
            }
            if (r.p.has("partNumber")) {
                files.put(r.p.getString("uploadId") + "/" + r.p.getString("partNumber"), r.body);
                r.reply.put("ETag", "\"" + UUID.randomUUID() + "\"");
                return "";
            }
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            java.util.regex.Matcher part = java.util.regex.Pattern.compile("<PartNumber>(\\d+)</PartNumber>")
                    .matcher(new String(r.body, StandardCharsets.UTF_8));
            while (part.find()) whole.write(files.remove(r.p.getString("uploadId") + "/" + part.group(1)));
            String fileid = String.valueOf(nextId++);
            files.put(fileid, whole.toByteArray());
            JSONObject callback = new JSONObject();
            String sent = first(r.headers, "x-oss-callback");
            if (sent != null) readForm(new JSONObject(new String(java.util.Base64.getDecoder().decode(sent), StandardCharsets.UTF_8))
                    .optString("callbackBody"), callback);
            String cover = files.containsKey(callback.optString("thumbnail"))
                    ? base + "/service/upload/file?fileid=" + callback.getString("thumbnail") : "";
            return ok(new JSONObject().put("fileid", fileid).put("thumb_big", cover).put("thumb_small", cover));
        };
        // live classes: the courses a test put in (addLiveClass), taught by their owner
        userRoutes.put("service/live/list", r -> {
            List<JSONObject> mine = new ArrayList<>();
            for (JSONObject live : liveClasses) if (live.getInt("owner") == r.user.getInt("userid")) mine.add(live);
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            JSONArray page = new JSONArray();
            for (int i = r.p.optInt("start"); i < Math.min(mine.size(), r.p.optInt("start") + 20); i++) {
                JSONObject live = mine.get(i);
                page.put(new JSONObject().put("liveid", live.getString("liveid")).put("groupid", live.getString("groupid"))
                        .put("title", live.optString("title")).put("starttime", live.optString("starttime")).put("servertime", now)
                        .put("status", live.getString("status")).put("duration", live.optInt("duration")).put("type", live.optString("type")));
            }
            return ok(page).put("itemcount", mine.size());
        });
        // No live time is sold (billing answers unpaid): only the minutes a test gives (addLiveMinutes) remain.
        userRoutes.put("service/live/remain", r -> ok(new JSONObject().put("time", r.user.optInt("liveminutes"))));
        userRoutes.put("service/live/usersig", r -> ok(new JSONObject().put("usersig", UUID.randomUUID().toString())));
        userRoutes.put("service/live/channel", liveRoute((r, live) -> ok(new JSONObject().put("userid", String.valueOf(r.user.getInt("userid")))
                    .put("appid", "standin").put("nonce", UUID.randomUUID().toString()).put("timestamp", System.currentTimeMillis() / 1000 + 86400)
                    .put("token", UUID.randomUUID().toString()).put("gslb", new JSONArray())
                    .put("turn", new JSONObject().put("username", r.user.getInt("userid")).put("password", "")))));
        userRoutes.put("service/live/start", liveRoute((r, live) -> {
            if ("90".equals(live.getString("status"))) return fail("no such live class");
            live.put("status", "10").put("pushtype", r.p.optString("pushtype"));
            return ok(new JSONObject().put("rtcnum", live.optInt("rtcnum", 1)));
        }));
        userRoutes.put("service/live/end", liveRoute((r, live) -> {
            live.put("status", "90");
            return ok("");
        }));
        userRoutes.put("service/live/members", liveRoute((r, live) -> {
            JSONArray list = new JSONArray();
            int students = 0;
            for (String clsid : list(live, "clsid")) {
                JSONObject cls = find(classes, "clsid", clsid);
                JSONArray members = new JSONArray();
                for (JSONObject m : toList(cls.getJSONArray("member"))) {
                    members.put(new JSONObject().put("userid", m.getInt("userid")).put("username", m.optString("username"))
                            .put("score", live.getJSONObject("scores").optInt(m.optString("userid"))).put("permit", "").put("online", false));
                }
                students += members.length();
                list.put(new JSONObject().put("classname", cls.optString("classname")).put("clsid", cls.getInt("clsid")).put("memberlist", members));
            }
            return ok(new JSONObject().put("studentNum", students).put("list", list));
        }));
        userRoutes.put("service/live/silence", liveRoute((r, live) -> ok(new JSONObject().put("silence", live.getString("silence")))));
        userRoutes.put("service/live/setsilence", liveRoute((r, live) -> {
            live.put("silence", r.p.optString("silence"));
            return ok("");
        }));
        userRoutes.put("service/live/setmic", liveRoute((r, live) -> {
            live.put("mic", r.p.optString("mic"));
            return ok("");
        }));
        userRoutes.put("service/live/removeusers", liveRoute((r, live) -> {
            for (String uid : list(r.p, "userid")) live.getJSONArray("removed").put(uid);
            return ok("");
        }));
        Route remark = liveRoute((r, live) -> {
            JSONObject scores = live.getJSONObject("scores");
            for (String uid : list(r.p, "userid")) scores.put(uid, scores.optInt(uid) + 1);
            return ok("");
        });
        userRoutes.put("service/live/remark", r -> {
            r.p.put("liveid", r.p.optString("sourceid"));
            return remark.answer(r);
        });
    }

    /**
     * Starts on a free loopback port and returns the base URL to give ServerConfig. Plain HTTP/1.1, one request a
     * connection, each on its own thread.
     */
    public String start() throws IOException {
        http = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!http.isClosed()) {
                try {
                    Socket socket = http.accept();
                    Thread exchange = new Thread(() -> exchange(socket));
                    exchange.setDaemon(true);
                    exchange.start();
                } catch (IOException closed) {
                    // stop() closed the socket
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        base = "http://127.0.0.1:" + http.getLocalPort();
        return base;
    }

    public void stop() {
        try {
            http.close();
        } catch (IOException ignored) {
        }
    }

    /** The code last "sent by SMS" to this phone number, as a person would read it off the phone. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Makes a school known under its code (for organisation sign-in); returns its id. */
    public synchronized String addSchool(String schcode) {
        String id = String.valueOf(nextId++);
        schools.put(schcode, id);
        return id;
    }

    // ---- test-side: live classes ----

    private final List<JSONObject> liveClasses = new ArrayList<>();

    /**
     * Puts a live course in the list of the teacher signed up under this phone number (info: title, starttime
     * "yyyy-MM-dd HH:mm:ss", duration in minutes, type "10" audio or "20" video, rtcnum: members on the line at
     * once, clsid: the classes whose members attend); returns its liveid. Its chat group is "live" + liveid.
     */
    public synchronized String addLiveClass(String teacherPhone, JSONObject info) throws JSONException {
        String liveid = String.valueOf(nextId++);
        liveClasses.add(new JSONObject(info.toString()).put("liveid", liveid).put("groupid", "live" + liveid)
                .put("owner", userBy("usertitle", teacherPhone).getInt("userid")).put("status", "01").put("silence", "0")
                .put("scores", new JSONObject()).put("removed", new JSONArray()));
        return liveid;
    }

    /** A live course as held: status "01" not started, "10" live, "90" ended; silence, mic, scores, removed. */
    public synchronized JSONObject liveClass(String liveid) {
        return find(liveClasses, "liveid", liveid);
    }

    private JSONObject ownLive(Req r) throws JSONException {
        JSONObject live = find(liveClasses, "liveid", r.p.optString("liveid"));
        return live != null && live.getInt("owner") == r.user.getInt("userid") ? live : null;
    }

    interface LiveRoute {
        Object answer(Req r, JSONObject live) throws Exception;
    }

    /** A route about the signed-in teacher's own live course named by "liveid"; any other is refused. */
    private Route liveRoute(LiveRoute route) {
        return r -> {
            JSONObject live = ownLive(r);
            return live == null ? fail("no such live class") : route.answer(r, live);
        };
    }

    // ---- test-side: lesson plans ----

    private final List<JSONObject> lessonPlans = new ArrayList<>();

    /** Puts a lesson plan in the list every signed-in user sees (info: title, classname, grade, subject, booklet, version); returns its lppid. */
    public synchronized String addLessonPlan(JSONObject info) throws JSONException {
        String lppid = String.valueOf(nextId++);
        lessonPlans.add(new JSONObject(info.toString()).put("lppid", lppid).put("resourcelist", new JSONArray())
                .put("pages", new JSONObject()).put("filepassword", UUID.randomUUID().toString().substring(0, 8)));
        return lppid;
    }

    /**
     * Adds a material to a lesson plan (resource: filename, filetype, ext, and resdetail for a question or paper);
     * returns its resid. A question (40) or paper (60) page goes into the plan's password-protected pack, any other
     * content is held like an upload and served from the material's url.
     */
    public synchronized String addLessonFile(String lppid, JSONObject resource, byte[] content) throws JSONException {
        JSONObject plan = find(lessonPlans, "lppid", lppid);
        String resid = String.valueOf(nextId++);
        JSONObject res = new JSONObject(resource.toString()).put("resid", resid);
        String type = res.getString("filetype");
        if ("40".equals(type) || "60".equals(type)) {
            plan.getJSONObject("pages").put(lppid + "/" + resid + ("60".equals(type) ? "_paper" : "") + "/index.html",
                    new String(content, StandardCharsets.ISO_8859_1));
        } else {
            res.put("url", held(content));
        }
        plan.getJSONArray("resourcelist").put(res);
        return resid;
    }

    private String lessonPack(JSONObject plan) throws Exception {
        java.io.File zip = java.io.File.createTempFile("pack", ".zip");
        JSONObject pages = plan.getJSONObject("pages");
        if (pages.length() > 0) zip.delete();
        else new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip)).close();
        net.lingala.zip4j.core.ZipFile pack = new net.lingala.zip4j.core.ZipFile(zip);
        for (String name : toKeys(pages)) {
            net.lingala.zip4j.model.ZipParameters entry = new net.lingala.zip4j.model.ZipParameters();
            entry.setFileNameInZip(name);
            entry.setSourceExternalStream(true);
            entry.setEncryptFiles(true);
            entry.setEncryptionMethod(net.lingala.zip4j.util.Zip4jConstants.ENC_METHOD_AES);
            entry.setAesKeyStrength(net.lingala.zip4j.util.Zip4jConstants.AES_STRENGTH_256);
            entry.setPassword(plan.getString("filepassword"));
            pack.addStream(new java.io.ByteArrayInputStream(pages.getString(name).getBytes(StandardCharsets.ISO_8859_1)), entry);
        }
        String url = held(java.nio.file.Files.readAllBytes(zip.toPath()));
        zip.delete();
        return url;
    }

    // ---- test-side: test library ----

    private final List<JSONObject> questions = new ArrayList<>();
    private final List<JSONObject> classQuestions = new ArrayList<>();

    /** Puts a question in the class question bank (card tests): its type code, option count and right options ("A,C"). */
    public synchronized String addClassQuestion(String desc, String type, int optionnum, String correct) throws JSONException {
        String questid = String.valueOf(nextId++);
        classQuestions.add(new JSONObject().put("questid", questid).put("type", type).put("questdesc", desc)
                .put("optionnum", optionnum).put("correct", new JSONArray(correct.split(","))).put("images", new JSONArray()));
        return questid;
    }
    private final List<JSONObject> hbVideos = new ArrayList<>();

    /** Puts a question in the test library (HB); its picture is served like an uploaded file. Returns its id. */
    public synchronized int addQuestion(String title, String money, byte[] picture) throws JSONException {
        JSONObject q = new JSONObject().put("pic", held(picture)).put("id", nextId++).put("title", title).put("money", money);
        questions.add(q);
        return q.getInt("id");
    }

    private static JSONObject hbReply(int success, String message, Object data) throws JSONException {
        return new JSONObject().put("success", success).put("message", message).put("data", data);
    }

    private JSONObject hbVideo(JSONObject p) {
        for (JSONObject v : hbVideos) if (v.optInt("id") == p.optInt("id") && v.optInt("user_id") == p.optInt("user_id")) return v;
        return null;
    }

    // ---- test-side: ads and versions ----

    private final List<JSONObject> ads = new ArrayList<>();
    private JSONObject newVersion;
    private boolean paid;

    /**
     * Puts up an ad at a place ("launch": the start screen, "main": the main-screen pop-up) with its
     * image, shown by showtype ("10" always, "20" until clicked, "30" once); returns its id.
     */
    public synchronized String addAd(String place, String showtype, String title, String jumpurl, byte[] image) throws JSONException {
        String url = held(image);
        String adid = String.valueOf(nextId++);
        ads.add(new JSONObject().put("adid", adid).put("place", place).put("showtype", showtype).put("jumptype", "10")
                .put("title", title).put("jumpurl", jumpurl).put("times", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()))
                .put("isreddot", "1").put("image", url).put("images", new JSONArray().put(new JSONObject().put("type", "10").put("url", url))
                        .put(new JSONObject().put("type", "12").put("url", url))));
        return adid;
    }

    /** Announces a newer app version: its versionCode, name, notes and the package to download. */
    public synchronized void announceVersion(int versionCode, String version, String desc, byte[] apk) throws JSONException {
        newVersion = new JSONObject().put("versioncode", versionCode).put("version", version).put("desc", desc)
                .put("size", apk.length).put("url", held(apk));
    }

    private String inviteDetail;
    private JSONObject uploadOptions;

    /** Turns invitations on (the main menu shows its invite icon), with the page that details them; returns its address. */
    public synchronized String openInvitations(byte[] detailPage) {
        inviteDetail = held(detailPage);
        return inviteDetail;
    }

    /** Gives the teacher signed up under this phone number live minutes (no live time is sold here). */
    public synchronized void addLiveMinutes(String teacherPhone, int minutes) throws JSONException {
        JSONObject user = userBy("usertitle", teacherPhone);
        user.put("liveminutes", user.optInt("liveminutes") + minutes);
    }

    /**
     * Puts an option in the video upload form's lists (service/wx/videoinfo): list "grade" (groups 基教, 职教, 高教,
     * 其他) or "subject" (groups 基础, 自定); returns its id.
     */
    public synchronized int addUploadOption(String list, String group, String name) throws JSONException {
        int id = nextId++;
        uploadOptions().getJSONObject(list).getJSONArray(group).put(new JSONObject().put("id", id).put(list, name));
        return id;
    }

    private JSONObject uploadOptions() throws JSONException {
        if (uploadOptions == null) {
            uploadOptions = new JSONObject().put("grade", new JSONObject().put("基教", new JSONArray()).put("职教", new JSONArray())
                    .put("高教", new JSONArray()).put("其他", new JSONArray()))
                    .put("subject", new JSONObject().put("基础", new JSONArray()).put("自定", new JSONArray()));
        }
        return uploadOptions;
    }

    /** What was sent to this log path (each request's parameters and form parts, oldest first), e.g. service/product/errorlogfile. */
    public synchronized List<JSONObject> received(String path) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject entry : logs) if (path.equals(entry.optString("path"))) out.add(entry.optJSONObject("params"));
        return out;
    }

    /** Billing set to paid (tests only): orders are made and answered with their pay parameters. */
    public synchronized void setPaid() {
        paid = true;
    }

    private JSONObject heldAd(String place) {
        for (int i = ads.size() - 1; i >= 0; i--) if (place.equals(ads.get(i).optString("place"))) return ads.get(i);
        return new JSONObject();
    }

    private JSONObject payOrder(String paytype) throws JSONException {
        String order = String.valueOf(nextId++);
        if (!"wxpay".equals(paytype)) return new JSONObject().put("orderString", "out_trade_no=" + order);
        return new JSONObject().put("appid", "standin").put("partnerid", "standin").put("prepayid", order)
                .put("package", "Sign=WXPay").put("noncestr", UUID.randomUUID().toString().replace("-", ""))
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("sign", UUID.randomUUID().toString());
    }

    /** A QR code (a PNG of this text), held as a file under this id; returns its address. */
    private String qrCode(String fileid, String text) throws Exception {
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(
                text, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
        java.awt.image.BufferedImage png = new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) png.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(png, "png", out);
        files.put(fileid, out.toByteArray());
        return base + "/service/upload/file?fileid=" + fileid;
    }

    /** Object storage: answers the requests the storage SDK signs (set with the storage routes). */
    private Route storage;

    /**
     * The web server's sound files that the board widgets read aloud (audios/english/<kind>/<text>.mp3,
     * audios/article/<id>.mp3, web/sitestatic/audios/pinyin/<syllable>.mp3): each is a short silent MP3
     * made here, ten MPEG-1 layer III frames.
     */
    private final Route sounds = r -> {
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = 0x64;
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        for (int i = 0; i < 10; i++) mp3.write(frame);
        return mp3.toByteArray();
    };

    /** The dictionary's words (word, phonetic, part of speech, meaning). */
    private static final String[][] WORDS = {{"apple", "ˈæpl", "n.", "苹果"}, {"banana", "bəˈnɑːnə", "n.", "香蕉"}, {"book", "bʊk", "n.", "书"}};

    /** The dictionary database the app downloads (DictUtil): its Words table, made here from WORDS. */
    private final Route dictionary = r -> {
        java.io.File file = java.io.File.createTempFile("dict", ".db3");
        file.delete();
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("create table Words (word text, interpretation text, phonetic text, phrase text, synonym text)");
        for (String[] w : WORDS) {
            db.execSQL("insert into Words values (?, ?, ?, '[]', '[]')", new Object[]{w[0],
                    new JSONArray().put(new JSONObject().put("PartOfSpeech", w[2]).put("Semantic", w[3])).toString(), w[1]});
        }
        db.close();
        byte[] out = java.nio.file.Files.readAllBytes(file.toPath());
        file.delete();
        return out;
    };

    /** Reads one request (request line, headers, a Content-Length or chunked body), serves it and closes. */
    private void exchange(Socket socket) {
        try (Socket s = socket; InputStream in = new BufferedInputStream(s.getInputStream()); OutputStream os = s.getOutputStream()) {
            String target = "";
            for (char c : readLine(in).split(" ")[1].toCharArray()) target += c < 0x80 ? String.valueOf(c) : String.format("%%%02X", (int) c);
            Map<String, List<String>> headers = new HashMap<>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                headers.computeIfAbsent(h.substring(0, h.indexOf(':')).trim().toLowerCase(Locale.ROOT), k -> new ArrayList<>())
                        .add(h.substring(h.indexOf(':') + 1).trim());
            }
            if (headers.containsKey("expect")) os.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (headers.containsKey("content-length")) {
                body.write(readBytes(in, Integer.parseInt(headers.get("content-length").get(0))));
            } else if (headers.containsKey("transfer-encoding")) {
                for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) body.write(readBytes(in, n));
                while (!readLine(in).isEmpty()) ;
            }
            serve(URI.create(target), headers, body.toByteArray(), os);
        } catch (IOException | RuntimeException e) {
            // the client went away
        }
    }

    private synchronized void serve(URI uri, Map<String, List<String>> headers, byte[] body, OutputStream os) throws IOException {
        byte[] out;
        int status = 200;
        String type = "application/json;charset=utf-8";
        Req r = new Req();
        try {
            // A school's own address is the base URL plus /schools/<id> (ServerConfig.setSchoolCode).
            r.path = uri.getPath().replaceAll("^/+", "").replaceFirst("^schools/[^/]+/", "");
            r.body = body;
            r.headers = headers;
            r.p = new JSONObject();
            readForm(uri.getRawQuery(), r.p);
            String contentType = String.valueOf(first(headers, "content-type"));
            if (contentType.contains("json") && r.body.length > 0) {
                JSONObject json = new JSONObject(new String(r.body, StandardCharsets.UTF_8));
                for (String key : toKeys(json)) r.p.put(key, json.get(key));
            } else if (contentType.contains("form-urlencoded")) {
                readForm(new String(r.body, StandardCharsets.UTF_8), r.p);
            }
            r.token = token(headers);
            r.user = tokens.get(r.token);
            Route route = routes.get(r.path);
            if (route == null && String.valueOf(first(headers, "authorization")).startsWith("OSS ")) route = storage;
            if (route == null && r.path.matches("(web/sitestatic/)?audios/.+")) route = sounds;
            Object answer;
            if (route != null) {
                answer = route.answer(r);
            } else if ((route = userRoutes.get(r.path)) != null) {
                answer = r.user == null ? new JSONObject().put("code", 101).put("msg", "login expired") : route.answer(r);
            } else {
                answer = null;
            }
            if (answer instanceof byte[]) {
                out = (byte[]) answer;
                type = "application/octet-stream";
            } else if (answer != null) {
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
                if (r.cookie != null) r.reply.put("Set-Cookie", "token=" + r.cookie + "; Path=/");
            } else {
                status = 404;
                out = ("no such path: " + r.path).getBytes(StandardCharsets.UTF_8);
                type = "text/plain;charset=utf-8";
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain;charset=utf-8";
        }
        r.reply.putIfAbsent("Content-Type", type);
        StringBuilder head = new StringBuilder("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n");
        for (Map.Entry<String, String> h : r.reply.entrySet()) head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        head.append("Content-Length: ").append(out.length).append("\r\nConnection: close\r\n\r\n");
        os.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        os.write(out);
        os.flush();
    }

    // ---- replies ----

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 1).put("msg", "ok").put("data", data);
    }

    private static JSONObject fail(String msg) throws JSONException {
        return new JSONObject().put("code", 9).put("msg", msg).put("data", "");
    }

    private JSONObject log(Req r) throws JSONException {
        JSONObject entry = new JSONObject().put("logid", nextId++).put("path", r.path).put("params", r.p)
                .put("userid", r.user == null ? 0 : r.user.getInt("userid"));
        logs.add(entry);
        return ok("").put("logid", entry.getInt("logid"));
    }

    // The token also goes in a session cookie, for the calls that send no token.
    private JSONObject signIn(Req r, JSONObject user, String schcode) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user);
        r.cookie = token;
        return ok(new JSONObject().put("userid", String.valueOf(user.getInt("userid"))).put("usertitle", user.getString("usertitle"))
                .put("username", user.optString("username")).put("usertype", user.optString("usertype", "10"))
                .put("schname", user.optString("schname")).put("schcode", schcode).put("schid", schools.containsKey(schcode) ? schools.get(schcode) : "")
                .put("access_token", token).put("token_type", "Bearer").put("balance", 0)
                .put("videonum", countOwned(user)).put("useravatar", user.optString("useravatar")));
    }

    private static JSONObject product(String no, String months, String price) throws JSONException {
        return new JSONObject().put("productno", no).put("month", months).put("price", price).put("originalPrice", price)
                .put("discount", "").put("extraLiveTime", "0").put("extraMonth", "0").put("offerDescription", "");
    }

    private JSONObject folderPage(Req r, List<JSONObject> items) throws JSONException {
        int start = r.p.optInt("start"), end = Math.min(items.size(), start + 20);
        JSONArray page = new JSONArray();
        for (int i = start; i < end; i++) page.put(items.get(i));
        return ok(new JSONObject().put("folder", new JSONArray()).put("resource", page)).put("itemcount", items.size());
    }

    // ---- state ----

    private JSONObject newUser(JSONObject p) throws JSONException {
        JSONObject user = new JSONObject().put("userid", nextId++).put("usertitle", p.optString("phone"))
                .put("password", p.optString("password")).put("username", p.optString("username"))
                .put("usertype", p.optString("usertype", "10")).put("schname", p.optString("schname"))
                .put("useravatar", p.optString("useravatar"))
                .put("lastselect", new JSONObject().put("gradedesc", "").put("subjectdesc", "").put("bookletdesc", ""));
        users.add(user);
        return user;
    }

    private boolean smsMatches(JSONObject p) {
        String sent = smsCodes.get(p.optString("phone"));
        return sent != null && sent.equals(p.optString("smscode"));
    }

    private JSONObject userBy(String key, Object value) {
        return find(users, key, value);
    }

    private JSONObject saveResource(Req r, String restype) throws Exception {
        JSONObject res = new JSONObject(r.p.toString()).put("resid", String.valueOf(nextId++))
                .put("owner", r.user.getInt("userid")).put("restype", r.p.optString("restype", restype))
                .put("username", r.user.optString("username"))
                .put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        res.put("addtime", res.getString("createtime"))
                .put("qrcode", qrCode("qr" + res.getString("resid"), base + "/service/download?resid=" + res.getString("resid")));
        resources.add(res);
        if (r.p.has("gradedesc")) {
            r.user.put("lastselect", new JSONObject().put("gradedesc", r.p.optString("gradedesc"))
                    .put("subjectdesc", r.p.optString("subjectdesc")).put("bookletdesc", r.p.optString("bookletdesc")));
        }
        return res;
    }

    private JSONObject resource(String resid) {
        return find(resources, "resid", resid);
    }

    private List<JSONObject> mine(Req r, List<String> restypes) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject res : resources) {
            if (res.optInt("owner") == r.user.optInt("userid")
                    && (restypes == null || restypes.isEmpty() || restypes.contains(res.optString("restype")))) {
                out.add(res);
            }
        }
        return out;
    }

    /** Resources whose sharing ("public") names this class or group. */
    private List<JSONObject> shared(Req r, String kind, String id) throws JSONException {
        List<String> restypes = list(r.p, "restype");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject res : resources) {
            JSONObject permit = res.optJSONObject("public");
            if (permit != null && list(permit, kind).contains(id)
                    && (restypes.isEmpty() || restypes.contains(res.optString("restype")))) {
                out.add(res);
            }
        }
        return out;
    }

    private int countOwned(JSONObject user) {
        int n = 0;
        for (JSONObject res : resources) if (res.optInt("owner") == user.optInt("userid")) n++;
        return n;
    }

    private List<JSONObject> visibleClasses(JSONObject user) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject cls : classes) {
            if (cls.getInt("owner") == user.getInt("userid") || member(cls, user.getInt("userid")) != null) out.add(cls);
        }
        return out;
    }

    private JSONObject ownClass(JSONObject user, int clsid) throws JSONException {
        JSONObject cls = find(classes, "clsid", clsid);
        return cls != null && cls.getInt("owner") == user.getInt("userid") ? cls : null;
    }

    private JSONArray classRefs(JSONObject user, String idKey, String nameKey) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject cls : visibleClasses(user)) {
            out.put(new JSONObject().put(idKey, cls.getInt("clsid")).put(nameKey, cls.getString("classname")));
        }
        return out;
    }

    private static JSONObject member(JSONObject cls, int userid) throws JSONException {
        return find(toList(cls.getJSONArray("member")), "userid", userid);
    }

    private static JSONObject editGroup(JSONObject cls, JSONObject group, JSONObject p) throws JSONException {
        group.put("groupname", p.optString("groupname")).put("logo", p.optString("logo"));
        List<String> uids = list(p, "userid");
        for (JSONObject m : toList(cls.getJSONArray("member"))) {
            if (uids.contains(m.optString("userid"))) m.put("groupid", group.getInt("groupid"));
            else if (m.optInt("groupid") == group.getInt("groupid")) m.put("groupid", 0);
        }
        return group;
    }

    // ---- small helpers ----

    private static JSONObject find(List<JSONObject> items, String key, Object value) {
        for (JSONObject item : items) if (String.valueOf(value).equals(item.optString(key))) return item;
        return null;
    }

    /** Holds these bytes as a new file; returns the address it is served at. */
    private String held(byte[] content) {
        String fileid = String.valueOf(nextId++);
        files.put(fileid, content);
        return base + "/service/upload/file?fileid=" + fileid;
    }

    /** The parts of a multipart form body by name (a file part's content as sent). */
    private static Map<String, byte[]> formParts(byte[] body) {
        String form = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : form.split(java.util.regex.Pattern.quote(form.substring(0, form.indexOf("\r\n"))))) {
            int head = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (head > 0 && name.find()) parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static void removeWhere(JSONArray array, String key, Object value) {
        for (int i = array.length() - 1; i >= 0; i--) {
            if (String.valueOf(value).equals(array.optJSONObject(i).optString(key))) array.remove(i);
        }
    }

    private static List<JSONObject> toList(JSONArray array) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.optJSONObject(i));
        return out;
    }

    private static List<String> toKeys(JSONObject json) {
        List<String> keys = new ArrayList<>();
        for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) keys.add(it.next());
        return keys;
    }

    /** A list parameter: a JSON array, a JSON array written as text, or one plain value. */
    private static List<String> list(JSONObject p, String key) throws JSONException {
        List<String> out = new ArrayList<>();
        Object value = p.opt(key);
        if (value instanceof String && ((String) value).startsWith("[")) value = new JSONArray((String) value);
        if (value instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) value).length(); i++) out.add(((JSONArray) value).getString(i));
        } else if (value != null && !"".equals(value)) {
            out.add(value.toString());
        }
        return out;
    }

    private static void readForm(String form, JSONObject into) throws Exception {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String token(Map<String, List<String>> requestHeaders) {
        String auth = first(requestHeaders, "authorization");
        if (auth != null) return auth.substring(auth.lastIndexOf(' ') + 1);
        // The app may send more than one Cookie header (its fixed session header and its cookie store's).
        List<String> headers = requestHeaders.get("cookie");
        for (String cookies : headers == null ? new ArrayList<String>() : headers) {
            for (String c : cookies.split(";")) {
                if (c.trim().startsWith("token=")) return c.trim().substring(6);
            }
        }
        return null;
    }

    /** A request header by its name in lower case (the first, if sent more than once). */
    private static String first(Map<String, List<String>> headers, String name) {
        List<String> values = headers.get(name);
        return values == null ? null : values.get(0);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) throw new IOException("connection closed");
            if (c != '\r') line.write(c);
        }
        return line.toString("ISO-8859-1");
    }

    private static byte[] readBytes(InputStream in, int n) throws IOException {
        byte[] bytes = new byte[n];
        for (int at = 0, got; at < n; at += got) {
            if ((got = in.read(bytes, at, n - at)) < 0) throw new IOException("connection closed");
        }
        return bytes;
    }
}
