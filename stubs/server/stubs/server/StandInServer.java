package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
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
 * resources, classes with members, groups and rules, bookmarks, locks, logs.
 * Sign-in, ads, live classes and billing are plain stand-ins: no SMS leaves it (lastSmsCode reads
 * the code), it holds no ads and no live classes, and billing answers unpaid: no order is made,
 * no activation code or serial number is accepted, VIP is never granted.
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
        String cookie;
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Route> userRoutes = new HashMap<>();
    private HttpServer http;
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
        routes.put("service/ad/launch", r -> ok(new JSONObject()));
        routes.put("service/ad/main", r -> ok(new JSONObject()));
        routes.put("service/ad/list", r -> ok(new JSONArray()));
        routes.put("service/ad/shareinfo", r -> fail("no such ad"));
        routes.put("service/invite/status", r -> ok("0"));
        routes.put("service/version/check", r -> fail("this is the newest version"));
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
            files.put(fileid, r.body);
            return new JSONObject().put("code", 1).put("data", new JSONObject().put("fileid", fileid)
                    .put("path", base + "/service/upload/file?fileid=" + fileid).put("filename", fileid));
        });
        routes.put("service/upload/file", r -> files.get(r.p.optString("fileid")));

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
        userRoutes.put("service/invite/info", r -> ok(new JSONObject().put("qrcode", "").put("inviteNum", 0)
                .put("url", base + "/invite?userid=" + r.user.getInt("userid")).put("inviteviptime", 0)
                .put("myviptime", 0).put("invitedetail", "")));
        userRoutes.put("service/vip/order", r -> fail("payment is not available: the order stays unpaid"));
        userRoutes.put("service/points/order", r -> fail("payment is not available: the order stays unpaid"));
        userRoutes.put("service/points/config", r -> ok(new JSONObject()));
        userRoutes.put("service/sn/info", r -> fail("no membership comes with this serial number"));
        userRoutes.put("service/sn/activate", r -> fail("serial number not accepted"));
        // resources: uploads, lists, downloads
        userRoutes.put("service/upload/info", r -> ok(new JSONObject().put("public", new JSONObject()
                .put("platform", "0").put("school", "0").put("class", classRefs(r.user, "name")).put("group", new JSONArray()))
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
        userRoutes.put("service/wx/videoinfo", r -> ok(new JSONObject()
                .put("public", new JSONObject().put("class", classRefs(r.user, "name")))
                .put("lastselect", new JSONObject().put("share", "0").put("subjectdesc", "")
                        .put("permission", new JSONObject().put("value", "0").put("classes", new JSONArray()))
                        .put("gradedesc", new JSONArray()))));
        userRoutes.put("service/resource/tags", r -> ok(new JSONArray()));
        userRoutes.put("service/resource/mine", r -> folderPage(r, mine(r, list(r.p, "restype"))));
        userRoutes.put("service/project/list", r -> folderPage(r, mine(r, list(r.p, "restype"))));
        userRoutes.put("service/resource/class", r -> folderPage(r, shared(r, "class", r.p.optString("clsid"))));
        userRoutes.put("service/resource/group", r -> folderPage(r, shared(r, "group", r.p.optString("tgid"))));
        userRoutes.put("service/resource/favourite", r -> ok(new JSONArray()).put("itemcount", 0));
        userRoutes.put("service/lessonplan/list", r -> ok(new JSONArray()).put("itemcount", 0));
        userRoutes.put("service/lessonplan/detail", r -> fail("no such lesson plan"));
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
        userRoutes.put("service/classes/list", r -> ok(classRefs(r.user, "classname")));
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
        userRoutes.put("service/question/list", r -> ok(new JSONObject().put("kind", new JSONArray())
                .put("questions", new JSONArray())).put("itemcount", 0));
        // live classes: none is held
        userRoutes.put("service/live/list", r -> ok(new JSONArray()).put("itemcount", 0));
        userRoutes.put("service/live/remain", r -> ok(new JSONObject().put("time", 0)));
        userRoutes.put("service/live/usersig", r -> fail("chat service not available"));
        for (String path : new String[]{"service/live/channel", "service/live/start", "service/live/end",
                "service/live/members", "service/live/silence", "service/live/setsilence", "service/live/removeusers",
                "service/live/remark", "service/live/setmic"}) {
            userRoutes.put(path, r -> fail("no such live class"));
        }
    }

    /** Starts on a free loopback port and returns the base URL to give ServerConfig. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        return base;
    }

    public void stop() {
        http.stop(0);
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

    private synchronized void serve(HttpExchange ex) throws IOException {
        byte[] out;
        int status = 200;
        String type = "application/json;charset=utf-8";
        try {
            Req r = new Req();
            // A school's own address is the base URL plus /schools/<id> (ServerConfig.setSchoolCode).
            r.path = ex.getRequestURI().getPath().replaceAll("^/+", "").replaceFirst("^schools/[^/]+/", "");
            r.body = readAll(ex.getRequestBody());
            r.p = new JSONObject();
            readForm(ex.getRequestURI().getRawQuery(), r.p);
            String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (contentType.contains("json") && r.body.length > 0) {
                JSONObject json = new JSONObject(new String(r.body, StandardCharsets.UTF_8));
                for (String key : toKeys(json)) r.p.put(key, json.get(key));
            } else if (contentType.contains("form-urlencoded")) {
                readForm(new String(r.body, StandardCharsets.UTF_8), r.p);
            }
            r.token = token(ex);
            r.user = tokens.get(r.token);
            Route route = routes.get(r.path);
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
                if (r.cookie != null) ex.getResponseHeaders().add("Set-Cookie", "token=" + r.cookie + "; Path=/");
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
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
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

    private JSONObject saveResource(Req r, String restype) throws JSONException {
        JSONObject res = new JSONObject(r.p.toString()).put("resid", String.valueOf(nextId++))
                .put("owner", r.user.getInt("userid")).put("restype", r.p.optString("restype", restype))
                .put("username", r.user.optString("username"))
                .put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        res.put("addtime", res.getString("createtime")).put("qrcode", base + "/service/download?resid=" + res.getString("resid"));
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

    private JSONArray classRefs(JSONObject user, String nameKey) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject cls : visibleClasses(user)) {
            out.put(new JSONObject().put("clsid", cls.getInt("clsid")).put(nameKey, cls.getString("classname")));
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

    private static String token(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null) return auth.substring(auth.lastIndexOf(' ') + 1);
        // The app may send more than one Cookie header (its fixed session header and its cookie store's).
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        for (String cookies : headers == null ? new ArrayList<String>() : headers) {
            for (String c : cookies.split(";")) {
                if (c.trim().startsWith("token=")) return c.trim().substring(6);
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
